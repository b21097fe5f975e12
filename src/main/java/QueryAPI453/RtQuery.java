/*
 * Builds the real-time keyword request from the charset and the wanted count, and reads the reply
 * into the Query_Result_Rt that getRtQueryResult returns. setCharSet must come first, because
 * encode writes the charset name in that charset and decodeResult reads the keyword list in it.
 */
package QueryAPI453;

// Real-time keyword ranking (request 7).
// request body : charset, numRtKeyword(4)
// reply body   : numRtKeyword(4), keywordList (the keywords, most frequent first, joined by ',')
public class RtQuery
{
	private Query_Rt rtQuery = new Query_Rt();
	private Query_Result_Rt rtQueryResult = new Query_Result_Rt();
	private String charset;

	public void setCharSet(String codePage)
	{
		charset = codePage;
	}

	public Query_Rt getRtQuery()
	{
		return rtQuery;
	}

	public Query_Result_Rt getRtQueryResult()
	{
		return rtQueryResult;
	}

	public int encode(byte[] data) throws Exception
	{
		Encode enc = new Encode(data);

		enc.AppendString( charset, charset );
		enc.Append4( rtQuery.numRtKeyword );

		return enc.GetSize();
	}

	public int decodeResult(byte[] bdat)
	{
		Decode dec = new Decode(bdat);
		dec.setCharSet(charset);

		try
		{
			rtQueryResult.numRtKeyword = dec.Read4();
			rtQueryResult.keywordList = dec.ReadString();
		}
		catch (Exception ex)
		{
			// Any exception while reading gives -1, a negative count gives -2, and success gives
			// the number of bytes read.
			return -1;
		}

		if (rtQueryResult.numRtKeyword < 0)
		{
			return -2;
		}

		return dec.GetSize();
	}
}
