/*
 * Holds the query string, a log flag defaulting to 1, and session fields.
 */
package QueryAPI453;

public class Query_Common {
	public String queryString;
	public byte queryLog = 1;
	public String sessionIP;
	public String sessionUserID;
	public String sessionReserved;
	public String localEncoding;
}
