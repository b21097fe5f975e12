/*
 * Holds the reply to a search and fills it from a received byte buffer through one of three
 * decoders, each reading a different reply layout. Every decoder sets collectionCount from the
 * first value read, then writes the per-collection names and Query_Result_Coll slots that the
 * getters expose by index or name. Decoders return the decoder's GetSize() result, or a negative
 * code when a count read from the buffer exceeds its limit; on that early return the values
 * already read stay in place. init clears the slots and the searched-query strings between
 * replies.
 */
package QueryAPI453;

public class QueryResult
{
	private byte collectionCount;
	/**
	 * Filled by the decoders; an alias slot stores its alias name here so SelectCollection(String)
	 * matches the alias.
	 */
	private String[] collectionNames = new String[JConst.MAX_COLL_NUM];
	private Query_Result_Coll[] queryResultColl = new Query_Result_Coll[JConst.MAX_COLL_NUM];

	public String m_searchedQuery;
	public String m_kmaSearchedQuery; 
	
	public QueryResult() 
	{
		int i; 

		for (i=0; i<JConst.MAX_COLL_NUM; i++) 
		{
			queryResultColl[i] = new Query_Result_Coll();
		}
		init();
	}

	public void init() 
	{
		int i; 

		for (i=0; i<JConst.MAX_COLL_NUM; i++)
		{
			queryResultColl[i].init();
		}

		collectionCount = 0;	
		this.m_searchedQuery = null;
		this.m_kmaSearchedQuery = null;
	}

	/**
	 * Reads a search reply in fixed order: all timestamps, all names, the searched and KMA
	 * queries, then a header per collection, then the raw field data for every collection. Codes:
	 * -1 too many collections, -2 a count above res_count_limit, -3 too many KMA fields, -4 too
	 * many result or multi-group fields, -5 too many property groups, -6 too many ranges, -7 raw
	 * length mismatch.
	 */
	public int decode_body_data(byte[] bdat, String charSet, int res_count_limit) throws Exception
	{
		Decode dec = new Decode(bdat);
		dec.setCharSet(charSet);

		int i, j, k, data_len, data_len_sum;

		collectionCount = dec.Read1();
		if (collectionCount > JConst.MAX_COLL_NUM)
		{
			return -1;
		}
		for (i=0; i<collectionCount; i++)
		{
			queryResultColl[i].timestamp = dec.Read4();
		}
		for (i=0; i<collectionCount; i++)
		{
			collectionNames[i] = dec.ReadString();
		}

		this.m_searchedQuery = dec.ReadString();
		this.m_kmaSearchedQuery = dec.ReadString();

		int gidx;
		for (i=0; i<collectionCount; i++)
		{
			gidx = 0;
			queryResultColl[i].isAlias = dec.Read1();
			if (queryResultColl[i].isAlias == 1)
			{
				queryResultColl[i].aliasCollName = dec.ReadString();
				collectionNames[i] = queryResultColl[i].aliasCollName; 
			}
			queryResultColl[i].totalcount = dec.Read4();
			queryResultColl[i].uidCountPrevFilter = dec.Read4();
			queryResultColl[i].count = dec.Read2();

			queryResultColl[i].groupTotalCount = dec.Read4();
			queryResultColl[i].groupCount = dec.Read2();

			// The group arrays start at zero and are filled while records are read below.
			if (queryResultColl[i].groupCount > 0){
				queryResultColl[i].groupFirstDocIdx = new int[queryResultColl[i].groupCount];
				queryResultColl[i].groupDocListCount = new int[queryResultColl[i].groupCount];
				for (int t=0; t<queryResultColl[i].groupCount; t++){
					queryResultColl[i].groupFirstDocIdx[t] = 0;
					queryResultColl[i].groupDocListCount[t] = 0;
				}
			}
			if (queryResultColl[i].count > res_count_limit)
			{
				return -2;
			}
			// Record objects are created here, but their field strings arrive only in the raw data
			// pass after all headers.
			queryResultColl[i].data =
				new Query_Result_Data[queryResultColl[i].count];
			for (k=0; k<queryResultColl[i].count; k++)
			{
				queryResultColl[i].data[k] = new Query_Result_Data();
			}

			queryResultColl[i].kmaSearchFieldCount = dec.Read1();
			if (queryResultColl[i].kmaSearchFieldCount > JConst.MAX_SF_NUM)
			{
				return -3;
			}
			if (queryResultColl[i].kmaSearchFieldCount > 0)
			{
				queryResultColl[i].kmaSearchField = new String[queryResultColl[i].kmaSearchFieldCount];
				queryResultColl[i].KmaKeywordsByField = new String[queryResultColl[i].kmaSearchFieldCount];
			}
			for (j=0; j<queryResultColl[i].kmaSearchFieldCount; j++)
			{
				queryResultColl[i].kmaSearchField[j] = dec.ReadString();
				queryResultColl[i].KmaKeywordsByField[j] = dec.ReadString();
			}
			// The mask reads the count as unsigned; a byte of -56 becomes 200 and is then checked
			// against JConst.MAX_RF_NUM.
			queryResultColl[i].resultFieldCount = dec.Read1() & 0xff;
			if (queryResultColl[i].resultFieldCount > JConst.MAX_RF_NUM)
			{
				return -4;
			}
			for (j=0; j<queryResultColl[i].resultFieldCount; j++)
			{
				queryResultColl[i].resultFields[j] = dec.ReadString();

			}

			queryResultColl[i].multiGroupByFieldCount = dec.Read1();
			if (queryResultColl[i].multiGroupByFieldCount > JConst.MAX_MULTIGROUPBY_FIELD_NUM)
			{
				return -4;
			}
			for (j=0; j<queryResultColl[i].multiGroupByFieldCount; j++)
			{
				queryResultColl[i].multiGroupByField[j] = dec.ReadString();
			}

			for (k=0; k<queryResultColl[i].count; k++)
			{
				queryResultColl[i].data[k].weight = dec.Read4();
				
				queryResultColl[i].data[k].metaInfo = dec.Read4();	
				queryResultColl[i].data[k].rank = dec.Read4();
				queryResultColl[i].data[k].date = dec.Read4();
				queryResultColl[i].data[k].uid = dec.Read4();
				// Each record with a non-zero metaInfo opens a group: its index and metaInfo are
				// stored until groupCount groups are filled. Example: groupCount 2 and metaInfo
				// 3,0,0,2,0 give first indexes 0,3 and counts 3,2.
				if (queryResultColl[i].groupCount > 0 && queryResultColl[i].data[k].metaInfo != 0 && gidx < queryResultColl[i].groupCount){
					queryResultColl[i].groupFirstDocIdx[gidx] = k;
					queryResultColl[i].groupDocListCount[gidx++] = queryResultColl[i].data[k].metaInfo;
				}
			}

			queryResultColl[i].rawDataLen = dec.Read4();
			queryResultColl[i].propertyGroupCount = dec.Read1();
			if (queryResultColl[i].propertyGroupCount > JConst.MAX_PROPERTYGROUP_NUM)
			{
				return -5;
			}
			for (j=0; j<queryResultColl[i].propertyGroupCount; j++)
			{
				queryResultColl[i].propertyGroupFields[j] = dec.ReadString();
				queryResultColl[i].rangeByField[j].rangeCount = dec.Read1();
				if (queryResultColl[i].rangeByField[j].rangeCount > JConst.MAX_RANGE_NUM)
				{
					return -6;
				}
				for (k=0; k<queryResultColl[i].rangeByField[j].rangeCount; k++)
				{
					queryResultColl[i].rangeByField[j].range[k].start = dec.Read4();
					queryResultColl[i].rangeByField[j].range[k].end = dec.Read4();
					queryResultColl[i].rangeByField[j].range[k].count = dec.Read4();
				}
			}
		}

		// rawdata area
		for (i=0; i<collectionCount; i++)
		{
			data_len_sum = 0;
			for (j=0; j<queryResultColl[i].count; j++)
			{
				// Each record's length prefix is only summed for the check below; its strings are
				// read one by one with ReadString.
				data_len = dec.Read4();
				queryResultColl[i].data[j].data =
					new String[queryResultColl[i].resultFieldCount];
				for (k=0; k<queryResultColl[i].resultFieldCount; k++)
				{
					queryResultColl[i].data[j].data[k] = dec.ReadString();
				}
				data_len_sum += (data_len + 4);
			}
			queryResultColl[i].multiGroupByData = new String[queryResultColl[i].multiGroupByFieldCount];
			for (j=0; j<queryResultColl[i].multiGroupByFieldCount; j++){
				data_len = dec.Read4();
				queryResultColl[i].multiGroupByData[j] = dec.ReadString();
				data_len_sum += (data_len + 4);
			}
			// Every record and multi-group value adds its prefix plus 4. Example: records of
			// length 10 and 20 give 14 + 24 = 38, which must equal rawDataLen.
			if (queryResultColl[i].rawDataLen != data_len_sum)
			{
				return -7;
			}
		}

		return dec.GetSize();
	}

	/**
	 * Reads an analyze reply: names, the searched query, then per collection the alias and the KMA
	 * field/keyword pairs. Returns -1 or -3 for too many collections or fields.
	 */
	public int decodeAnalyzeQuery(byte[] bdat, String charSet) throws Exception
	{
		Decode dec = new Decode(bdat);
		dec.setCharSet(charSet);

		int i, j;

		collectionCount = dec.Read1();
		if (collectionCount > JConst.MAX_COLL_NUM)
		{
			return -1;
		}
		for (i=0; i<collectionCount; i++)
		{
			collectionNames[i] = dec.ReadString();
		}
		this.m_searchedQuery = dec.ReadString();
		for (i=0; i<collectionCount; i++)
		{
			queryResultColl[i].isAlias = dec.Read1();
			if (queryResultColl[i].isAlias == 1)
			{
				queryResultColl[i].aliasCollName = dec.ReadString();
				collectionNames[i] = queryResultColl[i].aliasCollName; 
			}
			queryResultColl[i].kmaSearchFieldCount = dec.Read1();
			if (queryResultColl[i].kmaSearchFieldCount > JConst.MAX_SF_NUM)
			{
				return -3;
			}
			if (queryResultColl[i].kmaSearchFieldCount > 0)
			{
				queryResultColl[i].kmaSearchField = new String[queryResultColl[i].kmaSearchFieldCount];
				queryResultColl[i].KmaKeywordsByField = new String[queryResultColl[i].kmaSearchFieldCount];
			}
			for (j=0; j<queryResultColl[i].kmaSearchFieldCount; j++)
			{
				queryResultColl[i].kmaSearchField[j] = dec.ReadString();
				queryResultColl[i].KmaKeywordsByField[j] = dec.ReadString();
			}
		}

		return dec.GetSize();
	}

	/**
	 * Reads only names, total counts and returned counts; data is set to null, so no records are
	 * held after this decoder.
	 */
	public int decodeTotalCountResult(byte[] bdat, String charSet) throws Exception
	{
		Decode dec = new Decode(bdat);
		dec.setCharSet(charSet);

 		int i;

		collectionCount = dec.Read1();
		if (collectionCount > JConst.MAX_COLL_NUM)
		{
			return -1;
		}

		for (i=0; i<collectionCount; i++)
		{
			collectionNames[i] = dec.ReadString();
		}

		for (i=0; i<collectionCount; i++)
		{
			queryResultColl[i].totalcount = dec.Read4();
			queryResultColl[i].count = dec.Read2();
			queryResultColl[i].data = null;
		}

		return dec.GetSize();
	}

	/**
	 * Exact match against the stored names, aliases included; returns -1 when none matches.
	 */
	public int SelectCollection(String name)
	{
		int i;

		for (i=0; i<collectionCount; i++)
		{
			if (collectionNames[i].compareTo(name) == 0)
				return i;
		}

		return (-1);
	}

	/**
	 * Returns the index when valid, -1 for a negative one and -2 for one at or past
	 * collectionCount.
	 */
	public int SelectCollection(int colIdx)
	{
		if (colIdx < 0)
			return -1;

		if (colIdx >= collectionCount)
			return -2;

		return colIdx;
	}

	/**
	 * Copies collectionCount names into the caller's array, which must be at least that long, and
	 * returns the count.
	 */
	public int GetCollectionNames(String[] names)
	{
		int i;

		for (i=0; i<collectionCount; i++)
			names[i] = collectionNames[i];

		return i;
	}

	/**
	 * Timestamps are written only by decode_body_data, so after the other decoders these are the
	 * values of an earlier reply or of init.
	 */
	public int GetTimeStamps(int[] timeStamps)	
	{
		int i;

		for (i=0; i<collectionCount; i++)
			timeStamps[i] = queryResultColl[i].timestamp;

		return i;
	}

	public Query_Result_Coll GetQueryResult(int idx)
	{
		if (idx < 0)
			return null;

		if (idx >= collectionCount)
			return null;

		return queryResultColl[idx];
	}

	/**
	 * Checks idx against the record count read for this collection before indexing data.
	 */
	public static Query_Result_Data GetData(Query_Result_Coll queryResultColl, int idx)
	{
		if (idx < 0)
			return null;

		if (idx >= queryResultColl.count)
			return null;

		return queryResultColl.data[idx];
	}
}
