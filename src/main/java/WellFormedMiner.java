import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  <p>Title: WellFormedMiner</p>
 *  <p>Description: This class implements a generator of level-sharing dataset to perform
 *  well-formed itemset mining by means of standard frequent itemset algorithm.</p>
 *
 */
public class WellFormedMiner {

	private Hashtable<String,String> hierarchy;
	private int maxLevel;
	//items are recoded using numbers starting from 1
	private int nextItemNumber;
	private Hashtable<String,Integer> mapping;

	public void setMaxLevel(int mlevel) {
		this.maxLevel=mlevel;
	}

	public int getMaxLevel() {
		return this.maxLevel;
	}

	//adds a new item to the mapping table
	private void addItemToMapping(String i) {
		// Codes are given only on first sight, so each item keeps one code and codes stay dense
		// starting from 1.
		if (mapping.get(i) == null) {
			mapping.put(i,nextItemNumber);
			nextItemNumber++;
		}
	}

	public void readHierarchy(String filename) {
		hierarchy = new Hashtable<String,String>();
		mapping= new Hashtable<String,Integer>();
		nextItemNumber=1;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(filename)));
			String row;

			while ( (row = reader.readLine()) != null) {
				if (!row.trim().isEmpty()) {
					// Hierarchy lines read "child => parent"; a repeated child keeps only its last
					// parent.
					String key = row.replaceAll(" *=>.*", "").trim();
					String value = row.replaceAll("^.*=> *","").trim();
					hierarchy.put(key, value);
					// Both ends of each link get codes, so every ancestor reached by
					// applyHierarchy already has a code.
					addItemToMapping(key);
					addItemToMapping(value);
				}
			}
			reader.close();
		}
		catch (Exception e) {
			System.err.println("Error in the hiearchy read method");
			e.printStackTrace();
			System.exit(-1);
		}
	}

	//returns the item's ancestor mlevel-1 levels up
	private String applyHierarchy(String item, int mlevel) {
		// Level 1 is the item itself; each higher level climbs one parent.
		if (mlevel==1)
			// if we are at the initial level, the dataset already contains only its items
			return item;
		//get father
		String father=hierarchy.get(item);
		// An item with no parent stays as itself at all higher levels, so rows keep their length
		// at every level.
		if (father==null)
			//the item has been not found, it means that the father is the item itself
			return item;
		else
			return applyHierarchy(father, mlevel-1);
	}

	/**
	 * Projects each item of a dataset row at the given level and
	 * returns the numeric codes of the projected items
	 * @param row String a row of the dataset
	 * @param level int level of the hierarchy
	 * @return String the numeric codes separated by spaces
	 */
	private String levelNVersionNumeric(String row, int level) {
		String numericRow = new String();

		StringTokenizer st = new StringTokenizer(row, " ");
		while (st.hasMoreTokens()) {
			// the items of the current line in the datasets are processed one by one
			//each item is projected at the corresponding level
			String item = applyHierarchy(st.nextToken(), level);
			// Items must be in the mapping first; addItemsToMapping runs on the row before this is
			// called.
			numericRow = numericRow.concat(getItemFromMapping(item)+" ");
		}
		return numericRow;
	}

	// returns the numeric code associated to the item passed as an argument
	private Integer getItemFromMapping(String item) {
		return mapping.get(item);
	}

	/**
	 * This method adds the items present on the row
	 * to the mapping table
	 * @param row String
	 */
	private void addItemsToMapping(String row){
		StringTokenizer st = new StringTokenizer(row, " ");
		while (st.hasMoreTokens())
			addItemToMapping(st.nextToken());
	}

	public void generateLevelDatasets(String stemOfDataset) {
		Vector<BufferedWriter> writerOfDataset=new Vector<BufferedWriter>();
		//file opening
		try {
			// Writer i-1 holds level i; opening truncates any existing level file.
			for (int i=1; i<=maxLevel; i++)
				writerOfDataset.add(i-1, new BufferedWriter(new FileWriter(stemOfDataset+"Level" +i+".dataset")));
		} catch (IOException e) {
			System.err.println("The output files cannot be created/open");
			e.printStackTrace();
			System.exit(-1);
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(stemOfDataset + ".dataset")));
			String row;
			while ( (row = reader.readLine()) != null) {
				//all items are inserted in the mapping table
				addItemsToMapping(row);

				//For each row (i.e. transaction) there is a set of NUMERIC items with respect
				//to the considered level of the concept hierarchy
				for (int i=1; i<=maxLevel; i++) {
					writerOfDataset.elementAt(i-1).write(levelNVersionNumeric(row,i));
					writerOfDataset.elementAt(i-1).newLine();
				}


			}
			reader.close();

			//closing all the output files
			for (int i=1; i<=maxLevel; i++) {
				writerOfDataset.elementAt(i-1).close();
			}

		}
		catch (Exception e) {

			System.err.println("Error in the dataset generation step");
			e.printStackTrace();
			System.exit(-1);
		}

	}

	/**
	 * This method saves to a disk file the mapping table
	 * @param mappingFilename String
	 */
	public void saveMappingTable(String mappingFilename){
		try{
			BufferedWriter writer = new BufferedWriter(new FileWriter(mappingFilename));
			// Hashtable order is arbitrary, so the saved lines follow no code order; readers look
			// codes up by key.
			for (Enumeration keys=mapping.keys(); keys.hasMoreElements(); ) {
				String item=(String)keys.nextElement();
				writer.write(item+"->"+getItemFromMapping(item));
				writer.newLine();
			}
			writer.close();
		}catch(IOException e){
			System.err.println("Problem while saving mapping on disk");
			e.printStackTrace();
		}

	}

	/**
	 * The user will run this procedure to generate level-sharing datasets;
	 * having parameters as input
	 *
	 * @param dataset String stem of level datasets
	 * @param hierarchyPath String path of the file containing the taxonomy
	 * @param maxlevel Integer maximum level of the taxonomy
	 * @param mappingTablePath String path of the file containing the mapping from
	 * items to the positive integer codes encoding them
	 */
	public void runDatasetGeneration(String dataset,String hierarchyPath,
	                                      Integer maxlevel,String mappingTablePath){
		// The hierarchy must be read before generation, since readHierarchy also resets the
		// mapping and code counter.
		readHierarchy(hierarchyPath);
		setMaxLevel(maxlevel);
		generateLevelDatasets(dataset);
		// The table is saved last so it includes codes added while scanning the dataset rows.
		saveMappingTable(mappingTablePath);
	}

	public static void main(String[] args) {
		if (args.length != 4) {
			System.err.println(
			    "Usage: WellFormedMiner <input: stem dataset> <input: hierarchy> <input: max level>" +
			    " <output: mapping items>");
			return;
		}
		WellFormedMiner datasetGenerator = new WellFormedMiner();
		datasetGenerator.runDatasetGeneration(args[0],args[1],Integer.parseInt(args[2]),args[3]);
		System.out.println("The level datasets have been generated");
	}

}
