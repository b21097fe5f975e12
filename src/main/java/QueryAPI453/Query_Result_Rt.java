/*
 * Decoded real-time reply: the keyword count and the comma-joined keyword list.
 */
package QueryAPI453;

public class Query_Result_Rt {
	public int numRtKeyword;
	public String keywordList;
}
