import java.util.Vector;

/**
 <p>Title: Supports</p>
 <p>Description: auxiliary data structure holding the supports of an itemset</p>
 *
 */
public class Supports {

	/**
	 * Itemsets represented as strings.
	 */
	public Vector<String> S;

	//support of A
	public int supportX;
	//support of A together with the belonging itemset
	public int supportX_S;

}
