/*
 * Real-time request settings: how many ranked keywords to ask for.
 */
package QueryAPI453;

public class Query_Rt {
	public int numRtKeyword;
}
