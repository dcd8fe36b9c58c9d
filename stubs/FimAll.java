import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import smile.association.FPGrowth;
import smile.association.FPTree;
import smile.association.ItemSet;

/**
 <p>Title: FimAll</p>
 <p>Description: stand-in for LCM's fim_all. It writes every itemset held by at least minsup
 rows of the dataset, one a row: its codes separated by spaces, then the support in
 parentheses. The mining is handed to smile's FP-growth.</p>
 *
 */
public class FimAll {

	public static void main(String[] args) throws IOException {
		List<String> rows = Files.readAllLines(Paths.get(args[0]));
		int[][] transactions = new int[rows.size()][];
		for (int i = 0; i < rows.size(); i++) {
			String row = rows.get(i).trim();
			// a code repeated in a row counts once, as smile would count it twice
			transactions[i] = row.isEmpty() ? new int[0] :
			                  Arrays.stream(row.split(" +")).mapToInt(Integer::parseInt).distinct().toArray();
		}
		BufferedWriter writer = Files.newBufferedWriter(Paths.get(args[2]));
		Iterator<ItemSet> itemsets = FPGrowth.apply(FPTree.of(Integer.parseInt(args[1]), transactions)).iterator();
		while (itemsets.hasNext()) {
			ItemSet itemset = itemsets.next();
			for (int item : itemset.items)
				writer.write(item + " ");
			writer.write("(" + itemset.support + ")");
			writer.newLine();
		}
		writer.close();
	}

}
