/*
 * Tests each command-line program end to end by writing its input files, calling its main, and
 * checking the files it leaves behind. The helpers snapshot the directory listing before a run and
 * compare it afterwards, so a run passes only if it adds exactly the expected output. Every test
 * shares one working directory. Outputs are deleted after reading so later snapshots stay
 * comparable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Runs each program's main as the README does, in surefire's working directory target/work,
 * with ../../stubs/fim_all as the miner.
 */
public class JobsTest {

	private static final String MINER = "../../stubs/fim_all";

	// 40% of five rows is two; bread has no parent, fruit and dairy share the parent food
	private static final String BASKET = "apple milk\nbanana milk bread\napple banana\napple bread\nmilk\n";
	private static final String TAXONOMY = "apple => fruit\nbanana => fruit\nfruit => food\nmilk => dairy\ndairy => food\n";
	/**
	 * Each basket row counts once per itemset. For example, row three holds apple and banana but
	 * adds one to fruit, so fruit reaches 4. No expected itemset pairs an item with its own
	 * ancestor, such as fruit food.
	 */
	private static final Set<String> BASKET_ITEMSETS = new TreeSet<String>(Arrays.asList(
	            "apple (3)", "milk (3)", "banana (2)", "bread (2)",
	            "fruit (4)", "dairy (3)", "fruit dairy (2)", "fruit bread (2)",
	            "food (5)", "food bread (2)"));

	private static void write(String fileName, String text) throws Exception {
		Files.write(Paths.get(fileName), text.getBytes());
	}

	// outputs are deleted once read, so that no run checks what an earlier one left
	private static List<String> readAndDelete(String fileName) throws Exception {
		List<String> rows = Files.readAllLines(Paths.get(fileName));
		Files.delete(Paths.get(fileName));
		return rows;
	}

	private static Set<String> files() {
		// Only names in the working directory itself are listed, so a new file is detected but a
		// new file inside a subdirectory is not.
		return new TreeSet<String>(Arrays.asList(new File(".").list()));
	}

	// runs a miner on the basket and checks that it leaves the decoded itemsets and nothing else
	private static void assertMinesBasket(String stem, Runnable miner, String output) throws Exception {
		write(stem + ".dataset", BASKET);
		write(stem + ".taxonomy", TAXONOMY);
		Set<String> before = files();
		miner.run();
		// Adding the output to the earlier listing makes the equality demand exactly one new file.
		// Leftover intermediate files or removed inputs both fail the check.
		before.add(output);
		assertEquals(before, files());
		List<String> rows = readAndDelete(output);
		// The size is checked first because the TreeSet below would merge duplicate rows, hiding
		// an itemset written twice.
		assertEquals(BASKET_ITEMSETS.size(), rows.size());
		assertEquals(BASKET_ITEMSETS, new TreeSet<String>(rows));
	}

	@Test
	public void levelSharingMinerWritesTheItemsetsOfEveryLevelOnce() throws Exception {
		assertMinesBasket("basket", () -> LevelSharingMiner.main(new String[] {
			"basket.dataset", "basket.taxonomy", "3", "40", MINER, "basket.itemsets"}), "basket.itemsets");
	}

	@Test
	public void wellFormedWritesTheSameItemsets() throws Exception {
		// The miner path is set through a static field rather than an argument, and it stays set
		// for the rest of the JVM's tests.
		WellFormed.executableLCM = MINER;
		assertMinesBasket("wellformed", () -> WellFormed.main(new String[] {
			"wellformed.dataset", "wellformed.taxonomy", "3", "40", "wellformed.itemsets"}), "wellformed.itemsets");
	}

	@Test
	public void wellFormedMinerWritesLevelDatasetsAndMapping() throws Exception {
		write("shop.dataset", "apple bread\nbanana apple\n");
		write("shop.taxonomy", "apple => fruit\nbanana => fruit\n\nfruit => food\n");
		WellFormedMiner.main(new String[] {"shop", "shop.taxonomy", "3", "shop.mapping"});
		// With the expected mapping, "apple bread" encodes to "1 5 " and "banana apple" to "3 1 ".
		// Row order and the trailing space are kept.
		assertEquals(Arrays.asList("1 5 ", "3 1 "), readAndDelete("shopLevel1.dataset"));
		// At level two both apple and banana become fruit, so the duplicate "2 2 " is expected.
		// Bread has no parent and keeps code 5.
		assertEquals(Arrays.asList("2 5 ", "2 2 "), readAndDelete("shopLevel2.dataset"));
		assertEquals(Arrays.asList("4 5 ", "4 4 "), readAndDelete("shopLevel3.dataset"));
		// A HashSet is used so the order of the mapping lines is not checked.
		assertEquals(new HashSet<String>(Arrays.asList("apple->1", "fruit->2", "banana->3", "food->4", "bread->5")),
		             new HashSet<String>(readAndDelete("shop.mapping")));
	}

	@Test
	public void sortItemsOrdersCodesNumericallyAndKeepsTheSupport() throws Exception {
		// Sorting these codes as strings would give "10 2 9", so this input tells numeric sorting
		// from lexical sorting.
		write("unsorted.itemsets", "10 9 2 (3)\n7 (12)\n");
		SortItems.main(new String[] {"unsorted.itemsets", "sorted.itemsets"});
		assertEquals(Arrays.asList("2 9 10 (3)", "7 (12)"), readAndDelete("sorted.itemsets"));
	}

	@Test
	public void wrongArgumentCountPrintsTheUsageAndWritesNothing() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Set<String> before = files();
		System.setErr(new PrintStream(printed, true));
		try {
			// Each call below passes one argument too many or one too few for its program.
			LevelSharingMiner.main(new String[] {"basket.dataset", "basket.taxonomy", "3", "40", "out"});
			WellFormed.main(new String[] {"basket.dataset", "basket.taxonomy", "3", "40", MINER, "out"});
			WellFormedMiner.main(new String[] {"basket", "basket.taxonomy", "3"});
			SortItems.main(new String[] {"in"});
		} finally {
			System.setErr(err);
		}
		for (String program : new String[] {"LevelSharingMiner", "WellFormed", "WellFormedMiner", "SortItems"})
			assertTrue(printed.toString(), printed.toString().contains("Usage: " + program + " "));
		// A usage error must leave the directory exactly as it was.
		assertEquals(before, files());
	}

}
