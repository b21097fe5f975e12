/*
 * One listed document: weight, meta, rank, date, uid and its field values.
 */
package QueryAPI453;

public class Query_Result_Data {
	public int weight;
	public int metaInfo;
	public int rank;
	public int date;
	public int uid;
	public String[] data;
}
