/*
 * Runs the same pipeline as LevelSharingMiner with five arguments: the dataset becomes one numeric
 * file per taxonomy level, the external miner runs on each at an absolute threshold, SortItems
 * orders each result, LevelSharingMiner.mergeItemsets joins them, and this class decodes the codes
 * back to item names. Stages pass data through fixed file names in the working directory.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;

/**
 <p>Title: WellFormed</p>
 <p>Description: This class implements the whole level-sharing
 itemset mining algorithm.
 * </p>
 *
 */
public class WellFormed {
	/**
	 * The miner command is fixed here instead of taken from the arguments, so main has no
	 * executable parameter.
	 */
	public static String executableLCM="/opt/lcm/fim_all";

	/**
	 * Line count of the original dataset, used as the number of transactions; any read error ends
	 * the program.
	 */
	private static int numberOfRows(String fileName){
		int counter = 0;
		try{
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			while (reader.readLine() != null)
				counter++;
			reader.close();
		}catch(Exception e){
			System.err.println("Problem to count the number of rows of " + fileName);
			e.printStackTrace();
			System.exit(-1);
		}
		return counter;
	}

	/**
	 * A digit run becomes the mapped name only when a space or other non-digit ends it, and
	 * nothing from the first '(' on is decoded; each code met must be present in the mapping.
	 */
	private static String decodeItemset(String itemset, Hashtable<String, String>
	                                    mapping) {
		String result = new String();
		String temp = new String("");
		int i = 0;
		for (; i < itemset.length() && itemset.charAt(i) != '('; i++) {
			char value=itemset.charAt(i);
			if (Character.isDigit(value))
				temp = temp.concat("" + value);
			else {
				if (!temp.isEmpty()) {
					result = result.concat(mapping.get(temp));
					temp = new String("");
				}
				result = result.concat("" + value);
			}
		}
		return result.concat(itemset.substring(i));
	}


	private static void decodeItemsets(String fileName1, String mappingFileName, String fileName2) {
		Hashtable<String, String> mapping = readMapping(mappingFileName);
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(fileName2)));
			BufferedReader reader = new BufferedReader(new FileReader(new File(fileName1)));
			String row;
			while ((row = reader.readLine()) != null) {
				String decodedItemset = decodeItemset(row, mapping);
				writer.write(decodedItemset + '\n');
			}
			reader.close();
			writer.close();
		} catch (Exception e) {
			System.err.println("Error in the itemet operation. Filename: " + fileName1);
			e.printStackTrace();
		}
	}


	/**
	 * Splits each non-blank row at "->": the trimmed right side, the code, becomes the key and the
	 * left side, the item name, the value.
	 */
	private static Hashtable<String, String> readMapping(String fileName) {
		Hashtable<String, String> result = new Hashtable<String,String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
			String row;
			while ((row = reader.readLine()) != null) {
				if (!row.trim().isEmpty()) {
					String value = row.replaceAll("->.*", "").trim();
					String key = row.replaceAll("^.*->","").trim();
					result.put(key, value);
				}
			}
			reader.close();
		} catch (Exception e) {
			System.err.println("Error in the hiearchy read method");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes the file passed as an argument if it exists
	 * @param fileName String
	 */
	private static void deleteFile(String fileName){
		File file=new File(fileName);
		if (file.exists()) file.delete();
	}

	public static void main(String[] args) {
		if (args.length != 5) {
			System.err.println(
			    "Usage: WellFormed <input: dataset> <input: hierarchy> <input:number of levels>" +
			    " <input: minsup (%)> <output: file frequent WellFormed>");
			return;
		}

		WellFormedMiner datasetGenerator = new WellFormedMiner();
		String originalDataset=args[0];
		// The stem must be the dataset name without its extension, because the generator opens
		// stem plus .dataset to build the level files.
		String stem=args[0].replaceAll("\\..*","");
		String hierarchy=args[1];
		int mlevel = Integer.parseInt(args[2]);
		float percentMinsup = Float.parseFloat(args[3]);
		String mappingTableFilename=new String("temp.diz");
		String wellFormedItemsetsFilename = args[4];

		// Level-sharing dataset generation
		datasetGenerator.runDatasetGeneration(stem,hierarchy,mlevel,mappingTableFilename);
		System.out.println("Dataset generation. Done");
		// Apply frequent itemset mining algorithm
		int numberRows=numberOfRows(originalDataset);
		// Threshold as a number of rows: 5 percent of 200 rows rounds to 10; a result below 1 is
		// raised to 1 so the miner always gets a positive count.
		int minsup = Math.round(percentMinsup*numberRows/100);
		System.out.println("minsup%="+percentMinsup);
		System.out.println("absminsup="+minsup);
		if (minsup<1) minsup=1;

		if (minsup==1) System.out.println("Pay attention!!"+
		                                  " The absolute minimum support threshold is equal to 1\nA large amount of itemsets will be extracted");
		// Well-formed itemset mining
		for (int i = 1; i<=mlevel; i++) {
			//call to the LCM algorithm
			try {
				// The call blocks until the miner exits, since temp.txt is rewritten for every
				// level and must be complete before sorting.
				Runtime.getRuntime().exec(executableLCM+" "+ stem+ "Level" + i + ".dataset " + minsup + " temp.txt").waitFor();
			}
			catch (Exception e) {
				System.err.println("Problem during itemset mining step: ");
				e.printStackTrace();
				System.exit(-1);
			}
			// The items of the levels for each itemset are sorted
			SortItems.sortItemsinItemsets("temp.txt",new String("itemset"+stem+minsup+"Level"+i+".txt"));
		}

		// the results of the levels are merged, each itemset once, and decoded
		LevelSharingMiner.mergeItemsets(stem, minsup, mlevel);
		// Decoding reads tempMergeAndSort.txt, which mergeItemsets writes into the working
		// directory, so it must follow the merge.
		decodeItemsets("tempMergeAndSort.txt", mappingTableFilename, wellFormedItemsetsFilename);
		System.out.println("Well-formed itemset mining. Done");

		// removal of temporary files
		deleteFile("temp.txt");
		deleteFile("tempItemsets.txt");
		deleteFile("tempMergeAndSort.txt");
		deleteFile("tempMerge.txt");
		// The code table is removed only now, after decoding has used it.
		deleteFile(mappingTableFilename);
		// the level files are removed
		for (int i = 1; i<=mlevel; i++) {
			deleteFile(new String(stem+"Level" + i + ".dataset"));
			deleteFile(new String("itemset"+stem+minsup+"Level"+i+".txt"));
		}


	}

}
