import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 <p>Title: SortItems</p>
 <p>Description: this utility class sorts the numeric codes of the items in an itemset file.
 The items of each itemset are sorted in ascending numeric order; the support
 part of the row is kept unchanged.</p>
 *
 *
 */
public class SortItems {

	public static String sortItems(String row) {
		// The text before the first "(" is the item list; all tokens in it must parse as integers
		// or an exception ends the file.
		String set = row.replaceFirst("\\(.*", "").trim(); //itemset
		// Keeps the row from the first "(" onward, the support part; a row starting with "(" or
		// lacking one yields itself or nothing respectively.
		String freq = row.replaceFirst("^[^\\(][^\\(]*", ""); //frequency of the itemset
		Vector<Integer> items = new Vector<Integer> ();
		StringTokenizer st = new StringTokenizer(set, " ");
		while (st.hasMoreTokens())
			items.add(new Integer(st.nextToken()));
		// Numeric sort, so 10 follows 9 rather than 1.
		Collections.sort(items);
		String res = new String();// sorted items
		for (int i = 0; i < items.size(); i++) {
			res = res.concat(items.get(i).toString() + " ");
		}
		// Items end with a trailing space before the support text, matching the miner's own row
		// layout.
		return res.concat(freq);
	}

	public static void sortItemsinItemsets(String filename1, String filename2) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(filename2));
			BufferedReader reader = new BufferedReader(new FileReader(new File(filename1)));
			String row;
			while ((row = reader.readLine()) != null) {
				writer.write(sortItems(row)); //items are sorted
				writer.newLine();
			}
			reader.close();
			writer.close();
		}
		catch (Exception e) {
			System.err.println("Error in the dataset generation step");
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Usage: SortItems <input: itemsets> <output: sorted itemsets>");
			return;
		}
		sortItemsinItemsets(args[0],args[1]);
		System.out.println("The items in the itemsets have been sorted");
	}

}
