/*
 * Runs the mining pipeline from the command line: WellFormedMiner writes one numeric dataset per
 * taxonomy level plus an item-to-code table, the percentage threshold becomes a row count, the
 * external miner runs on each level and SortItems orders each result, mergeItemsets joins the
 * level files keeping one copy of each row, and decodeItemsets turns codes back into item names.
 * Stages hand data on through fixed file names in the working directory, so they must run in this
 * order.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 <p>Title: LevelSharingMiner</p>
 <p>Description: This class implements the whole TD level-sharing itemset mining algorithm.
 * </p>
 *
 */
public class LevelSharingMiner {
	/**
	 * Miner command, set by main from the fifth argument before the mining loop uses it;
	 * WellFormed keeps its own fixed one.
	 */
	public static String executableLCM;

	/**
	 * Counts every line, empty ones included, and ends the program on a read error; main treats
	 * the count as the number of transactions.
	 */
	private static int numberOfRows(String fileName){
		//use the java stream reader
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
	 * Replaces each digit run before the first '(' with its mapped name and copies all other
	 * characters, and the rest from '(' on, unchanged: with 3 mapped to bread and 7 to milk, "3 7
	 * (12)" becomes "bread milk (12)". A code is replaced only once a non-digit follows it, here
	 * the space SortItems writes after each item.
	 */
	private static String decodeItemset(String itemset, Hashtable<String, String>
	                                    mapping) {
		String result = new String();
		String temp = new String("");
		int i = 0;
		//cycle is broken when the support value is found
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


	/**
	 * Reads and inverts the code table before decoding; an error is printed but does not stop
	 * main.
	 */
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
	 * Inverts the table WellFormedMiner saves as item->code: the row "bread->3" stores key "3"
	 * with value "bread", and a row without "->" maps to itself.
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

	/**
	 * Concatenates the per-level itemset files into tempMerge.txt and writes each row once
	 * to tempMergeAndSort.txt
	 */
	static void mergeItemsets(String stem, int minsup, int mlevel) {
		// concatenation of the results of the k levels
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(new File("tempMerge.txt")));
			Vector<String> toExecute = new Vector<String>();

			// cat prints the level files in order 1 to mlevel, and the loop below copies its
			// output into tempMerge.txt; cat and sort must be found on the system path.
			toExecute.add("cat");
			for (int i=1; i<=mlevel; i++) {
				toExecute.add("itemset"+stem+minsup+"Level"+i+".txt");

			}

			Process p = Runtime.getRuntime().exec(toExecute.toArray(new String[0]));


			BufferedReader in = new BufferedReader(new InputStreamReader(p.
			                                                             getInputStream()));
			String tmp;
			while ((tmp = in.readLine()) != null) {
				out.write(tmp + "\n");
			}
			p.waitFor();
			in.close();
			out.close();
			// duplicate elimination
			out = new BufferedWriter(new FileWriter(new File("tempMergeAndSort.txt")));
			toExecute = new Vector<String>();
			toExecute.add("sort");
			// Keeps one copy of each identical row, ordered as text rather than by code; the same
			// items with different supports stay as separate rows.
			toExecute.add("-u");
			toExecute.add("tempMerge.txt");
			p = Runtime.getRuntime().exec(toExecute.toArray(new String[0]));
			in = new BufferedReader(new InputStreamReader(p.
			                                              getInputStream()));
			while ((tmp = in.readLine()) != null) {
				out.write(tmp + "\n");
			}
			in.close();
			out.close();
			p.waitFor();
		}
		catch (Exception e) {
			System.err.println("Problem during itemset merge");
			e.printStackTrace();
			System.exit(-1);
		}
	}

	public static void main(String[] args) {
		if (args.length != 6) {
			System.err.println(
			    "Usage: LevelSharingMiner <input: dataset> <input: taxonomy> <input:taxonomy level>" +
			    " <input: minsup (%)> <input: path of the LCM executable> " +
			    " <output: file frequent Level-Sharing itemsets>");
			return;
		}

		WellFormedMiner datasetGenerator = new WellFormedMiner();
		String originalDataset=args[0];
		// Drops everything from the first dot, so sales.dataset gives stem sales and level files
		// salesLevel1.dataset and so on.
		String stem=args[0].replaceAll("\\..*","");
		String hierarchy=args[1];
		int mlevel = Integer.parseInt(args[2]);
		float percentMinsup = Float.parseFloat(args[3]);
		String mappingTableFilename=new String("temp.diz");
		executableLCM=new String(args[4]); // path of the LCM executable
		String levelSharingItemsetsFilename = args[5];

		// Level-sharing dataset generation
		datasetGenerator.runDatasetGeneration(stem,hierarchy,mlevel,mappingTableFilename);
		System.out.println("Dataset generation. Done");
		// Apply frequent itemset mining algorithm
		int numberRows=numberOfRows(originalDataset);
		// Rounded percentage of rows: 2.5 percent of 1000 rows is 25, while 0.04 percent is 0.4,
		// which rounds to 0 and is raised to 1 below.
		int minsup = Math.round(percentMinsup*numberRows/100);
		System.out.println("minsup%="+percentMinsup);
		System.out.println("absminsup="+minsup);
		if (minsup<1) minsup=1;

		if (minsup==1) System.out.println("Pay attention!!"+
		                                  " The absolute minimum support threshold is equal to 1\nA large amount of itemsets will be extracted");
		// Level-sharing itemset mining
		for (int i = 1; i<=mlevel; i++) {
			//call to the LCM algorithm
			try {
				// waitFor is needed because every level rewrites temp.txt, which must be complete
				// before it is sorted into the level's own file; the command string is split on
				// whitespace, so paths must not contain spaces.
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

		mergeItemsets(stem, minsup, mlevel);

		// The itemsets are decoded using the codes used in the recoding phase
		decodeItemsets("tempMergeAndSort.txt", mappingTableFilename,levelSharingItemsetsFilename);

		System.out.println("Level sharing itemset mining. Done");

		// removal of temporary files
		deleteFile("temp.txt");
		deleteFile("tempItemsets.txt");
		deleteFile("tempMergeAndSort.txt");
		deleteFile("tempMerge.txt");
		deleteFile(mappingTableFilename);
		// level files are removed
		for (int i = 1; i<=mlevel; i++) {
			// These names repeat the patterns used when writing, with the same stem and minsup.
			deleteFile(new String(stem+"Level" + i + ".dataset"));
			deleteFile(new String("itemset"+stem+minsup+"Level"+i+".txt"));
		}
	}

}
