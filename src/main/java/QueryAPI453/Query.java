/*
 * Builds a search request for one or more collections and writes it into a byte buffer supplied by
 * the caller. Callers register names with AddQueryColl and fill the matching preallocated
 * Query_Coll slot through GetQueryCollInfo. They set the shared fields through SetQueryCommon,
 * then call one of the three encoders, each of which walks only the first m_collectionCount slots.
 * The shared Query_Common supplies the query string, the session values and the encoding passed to
 * every string append. init resets all slots and shared fields so one object can be reused for
 * another request.
 */
package QueryAPI453;

public class Query
{
	private Query_Common queryCommon = new Query_Common();
	/**
	 * Every slot is created up front in the constructor, so a slot exists before its name is
	 * registered; index i here pairs with collectionNames[i].
	 */
	private Query_Coll[] queryColl = new Query_Coll[JConst.MAX_COLL_NUM];
	private String[] collectionNames;        // count = collectionCount
	/**
	 * Number of names registered by AddQueryColl; held in a byte and capped at
	 * JConst.MAX_COLL_NUM.
	 */
	private byte m_collectionCount;
	/**
	 * Index of the last collection found by name; -1 until GetQueryCollInfo(String) succeeds.
	 */
	private int m_lastSelectedCol;

	public Query() 
	{
		int i; 

		for (i=0; i<JConst.MAX_COLL_NUM; i++) 
		{
			queryColl[i] = new Query_Coll();
		}

		collectionNames = new String[JConst.MAX_COLL_NUM];

		init();
	}

	public void init() 
	{
		int i; 

		for (i=0; i<JConst.MAX_COLL_NUM; i++) 
		{
			// Query_Coll.init runs first; the highlight and summary flags are cleared again below
			// so they start at zero whatever that init does.
			queryColl[i].init(); 
		}

		m_collectionCount = 0;
		m_lastSelectedCol = -1;

		queryCommon.queryString = null;
		// The query log flag defaults to 1; SetQueryCommon overwrites it.
		queryCommon.queryLog = 1;
		queryCommon.sessionIP = null;
		queryCommon.sessionUserID = null;
		queryCommon.sessionReserved = null;
		queryCommon.localEncoding = null;

		for (i=0; i<JConst.MAX_COLL_NUM; i++) 
		{
			queryColl[i].isHighlight = 0;
			queryColl[i].isSummary = 0;
		}
	}

	/**
	 * Returns 1 when a non-empty query string is set. Otherwise it returns 0 as soon as one
	 * registered collection has no extra query, no collection query, no filter and lacks a start
	 * or an end date. With no collections and no query string it returns 1.
	 */
	public int isReadyToRecv() 
	{
		int i;

		if (queryCommon.queryString != null && queryCommon.queryString.length() > 0)
		{
			return 1;
		}

		for (i=0; i<m_collectionCount; i++)
		{
			if (queryColl[i].searchExFieldCount <= 0 &&
				queryColl[i].searchCollQueryCount <= 0 &&
				(queryColl[i].startDate == 0 || queryColl[i].endDate == 0) &&
				queryColl[i].dfsFilterFieldCount <= 0)
			{
				return 0;
			}
		}

		return 1;
	}

	/**
	 * Writes the full search request: a metadata block with every real collection name and the
	 * shared session fields, then one data block per collection in slot order. Returns -1 with no
	 * collections, -69 if any step throws, otherwise the encoder's GetSize() result.
	 */
	public int encode(byte[] data)
	{
		Encode enc;
		int i, j;

		try
		{
			if (m_collectionCount < 1)
				return -1;

			enc = new Encode(data);

			enc.setCharSet(queryCommon.localEncoding);
            
			// metadata message
			enc.Append1( m_collectionCount );
			for (i=0; i<m_collectionCount; i++)
			{
				// An alias slot sends its real collection name here, and sends the alias name
				// later in its data block.
				if (queryColl[i].isAlias == 1) 
				{
					enc.AppendString( queryColl[i].realCollName, queryCommon.localEncoding );
				}
				else 
				{
					enc.AppendString( collectionNames[i], queryCommon.localEncoding );
				}
			}
			enc.AppendString( queryCommon.queryString, queryCommon.localEncoding );
			enc.Append1( queryCommon.queryLog );
			// The placeholder appends keep later fields at the positions the receiver reads them
			// from.
			enc.Append2( (short) 0 );  // dummy_int1
			enc.AppendString( queryCommon.localEncoding, queryCommon.localEncoding );
			enc.Append( null, 0 ); // dummy_string2
			enc.AppendString( queryCommon.sessionIP, queryCommon.localEncoding );
			enc.AppendString( queryCommon.sessionUserID, queryCommon.localEncoding );
			enc.AppendString( queryCommon.sessionReserved, queryCommon.localEncoding );
			enc.Append( null, 0 ); // dummy_string
			enc.Append( null, 0 ); // dummy_string3
			enc.Append( null, 0 ); // dummy_string4

			// data message
			for (i=0; i<m_collectionCount; i++)
			{
				enc.Append1( queryColl[i].isAlias );
				if (queryColl[i].isAlias == 1) 
				{
					enc.AppendString( queryColl[i].aliasCollName, queryCommon.localEncoding );
				}
				enc.Append1( queryColl[i].useKMA );
				// The flags are ORed into isCase itself, so the stored value keeps them after the
				// call. Example: isCase 1, isHighlight 1, isSummary 1 gives 1|2|4 = 7.
				queryColl[i].isCase |= (queryColl[i].isHighlight << 1);
				queryColl[i].isCase |= (queryColl[i].isSummary << 2);
				enc.Append1( queryColl[i].isCase );
				enc.Append1( queryColl[i].highlightSynonymNum );
				enc.Append4( queryColl[i].start );
				enc.Append2( queryColl[i].count );
				enc.Append1( queryColl[i].sortCount );
				for (j=0; j<queryColl[i].sortCount; j++)
				{
					enc.AppendString( queryColl[i].sortField[j], queryCommon.localEncoding);
					enc.Append1( queryColl[i].sortOrderList[j] );
				}
				enc.Append4( queryColl[i].rankRangeMin );
				enc.Append4( queryColl[i].rankRangeMax );
				enc.Append4( queryColl[i].startDate );
				enc.Append4( queryColl[i].endDate );
				enc.Append1( queryColl[i].searchFieldCount );
				for (j=0; j<queryColl[i].searchFieldCount; j++)
				{
					enc.AppendString( queryColl[i].searchFields[j], queryCommon.localEncoding );
				}
				// resultFieldCount is narrowed to a byte here; the reply decoder reads it back
				// with & 0xff, so counts up to 255 survive.
				enc.Append1( (byte) queryColl[i].resultFieldCount );
				for (j=0; j<queryColl[i].resultFieldCount; j++)
				{
					enc.AppendString( queryColl[i].resultFields[j], queryCommon.localEncoding );
				}
				enc.Append1( queryColl[i].searchExFieldCount );
				for (j=0; j<queryColl[i].searchExFieldCount; j++)
				{
					// The same exQueryString is written searchExFieldCount times; the boost,
					// collection-query and filter loops below repeat one string in the same way.
					enc.AppendString( queryColl[i].exQueryString, queryCommon.localEncoding );
				}
				enc.Append1( queryColl[i].searchBoostFieldCount );
				for (j=0; j<queryColl[i].searchBoostFieldCount; j++)
				{
					enc.AppendString( queryColl[i].boostQueryString, queryCommon.localEncoding );
					enc.Append1( queryColl[i].boostQueryOption );
				}
				enc.Append1( queryColl[i].searchCollQueryCount );
				for (j=0; j<queryColl[i].searchCollQueryCount; j++)
				{
					enc.AppendString( queryColl[i].collQueryString, queryCommon.localEncoding );
				}
				enc.Append1( queryColl[i].dfsFilterFieldCount );
				for (j=0; j<queryColl[i].dfsFilterFieldCount; j++)
				{
					enc.AppendString( queryColl[i].dfsFilterString, queryCommon.localEncoding );
				}
				enc.Append1( queryColl[i].propertyGroupCount );
				for (j=0; j<queryColl[i].propertyGroupCount; j++)
				{
					enc.AppendString( queryColl[i].propertyGroupField[j], queryCommon.localEncoding );
					enc.Append4( queryColl[i].rangeFrom[j] );
					enc.Append4( queryColl[i].rangeTo[j] );
				}
				enc.Append1( (byte) 0 ); // dummy_one
				enc.Append1( queryColl[i].isGroupBy );
				// Group name, per-group document count and in-group sort keys are sent only when
				// grouping is on; the receiver must branch on the same flag.
				if (queryColl[i].isGroupBy != 0)
				{
					enc.AppendString(queryColl[i].groupByField, queryCommon.localEncoding);
					enc.Append2( queryColl[i].groupDocListCount );
					enc.Append1( queryColl[i].sortCountInGroup );
					for (j=0; j<queryColl[i].sortCountInGroup; j++)
					{
						enc.AppendString( queryColl[i].sortFieldInGroup[j], queryCommon.localEncoding);
						enc.Append1( queryColl[i].sortOrderListInGroup[j] );
					}
				}
				enc.Append1( queryColl[i].multiGroupByFieldCount );
				for (j=0; j<queryColl[i].multiGroupByFieldCount; j++)
				{
					enc.AppendString(queryColl[i].multiGroupByField[j], queryCommon.localEncoding);
				}
				enc.Append1( queryColl[i].boostType );
				// The boost field, match type, ID and keyword follow only when boostType is 1.
				if (queryColl[i].boostType == 1)
				{
					enc.AppendString(queryColl[i].boostField, queryCommon.localEncoding);
					enc.Append1( queryColl[i].boostMatchType );
					enc.AppendString(queryColl[i].boostID, queryCommon.localEncoding);
					enc.AppendString(queryColl[i].boostKeyword, queryCommon.localEncoding);
				}
			}

			return enc.GetSize();
		}
		catch (Exception ex)
		{
			return -69;
		}
	}

	/**
	 * Writes a lookup by document IDs: encoding and query string first, then per collection its
	 * flags, real name, an optional collection query and the uidCount IDs. Returns -1 with no
	 * collections or if any append throws.
	 */
	public int encodeUid(byte[] encBuf)
	{
		Encode enc;
		int i, j;

		if (m_collectionCount < 1)
			return -1;

		enc = new Encode(encBuf);

		try
		{
			/* metadata */
			enc.AppendString( queryCommon.localEncoding, queryCommon.localEncoding );
			enc.AppendString( queryCommon.queryString, queryCommon.localEncoding );
			enc.Append1( m_collectionCount );

			for (i=0; i<m_collectionCount; i++)
			{
				enc.Append1( queryColl[i].isAlias );
				if (queryColl[i].isAlias == 1) 
				{
					enc.AppendString( queryColl[i].aliasCollName, queryCommon.localEncoding );
				}
				enc.Append1( queryColl[i].useKMA );
				// This repeats the flag merge from encode; ORing again yields the same bits.
				queryColl[i].isCase |= (queryColl[i].isHighlight << 1);
				queryColl[i].isCase |= (queryColl[i].isSummary << 2);
				enc.Append1( queryColl[i].isCase );
				enc.Append1( queryColl[i].highlightSynonymNum );

				// real_collection
				if (queryColl[i].isAlias == 1)
				{
					enc.AppendString( queryColl[i].realCollName, queryCommon.localEncoding );
				}
				else 
				{
					enc.AppendString( collectionNames[i], queryCommon.localEncoding );
				}
				enc.Append1( queryColl[i].searchCollQueryCount );
				// At most one collection query string is written here, however large the count is.
				if (queryColl[i].searchCollQueryCount > 0)
				{
					enc.AppendString(queryColl[i].collQueryString, queryCommon.localEncoding);
				}
				enc.Append2( queryColl[i].uidCount );
				for (j=0; j<queryColl[i].uidCount; j++)
				{
					enc.Append4( queryColl[i].uid[j] );
				}
				enc.Append1( queryColl[i].searchFieldCount );
				for (j=0; j<queryColl[i].searchFieldCount; j++)
				{
					enc.AppendString( queryColl[i].searchFields[j], queryCommon.localEncoding );
				}
				enc.Append1( (byte) queryColl[i].resultFieldCount );
				for (j=0; j<queryColl[i].resultFieldCount; j++)
				{
					enc.AppendString( queryColl[i].resultFields[j], queryCommon.localEncoding );
				}
			}

			return enc.GetSize();
		}
		catch (Exception ex)
		{
			return -1;
		}
	}


	/**
	 * Writes the smaller analyze request: real names, query string and encoding, then per
	 * collection the alias, the KMA flag and its search fields. Returns -1 with no collections, -2
	 * if an append throws.
	 */
	public int encodeAnalyzeQuery(byte[] enc_buff)
	{
		Encode enc;
		int i, j;

		try
		{
			if (m_collectionCount < 1)
				return -1;

			enc = new Encode(enc_buff);

			enc.setCharSet(queryCommon.localEncoding);
            
			// metadata message
			enc.Append1( m_collectionCount );
			for (i=0; i<m_collectionCount; i++)
			{
				// real_collection
				if (queryColl[i].isAlias == 1)
				{
					enc.AppendString( queryColl[i].realCollName, queryCommon.localEncoding );
				}
				else 
				{
					enc.AppendString( collectionNames[i], queryCommon.localEncoding );
				}
			}
			enc.AppendString( queryCommon.queryString, queryCommon.localEncoding );
			enc.AppendString( queryCommon.localEncoding, queryCommon.localEncoding );

			// data message
			for (i=0; i<m_collectionCount; i++)
			{
				enc.Append1( queryColl[i].isAlias );
				if (queryColl[i].isAlias == 1) 
				{
					enc.AppendString( queryColl[i].aliasCollName, queryCommon.localEncoding );
				}
				enc.Append1( queryColl[i].useKMA );
				enc.Append1( queryColl[i].searchFieldCount );
				for (j=0; j<queryColl[i].searchFieldCount; j++)
				{
					enc.AppendString( queryColl[i].searchFields[j], queryCommon.localEncoding );
				}
			}

			return enc.GetSize();
		}
		catch (Exception ex)
		{
			return -2;
		}
	}

	/**
	 * Registers one name in the next slot. Returns -2 when full and -3 for an exact
	 * (case-sensitive) duplicate. Otherwise returns 0, and the new slot's settings are reached
	 * through GetQueryCollInfo.
	 */
	public int AddQueryColl( String collName )
	{
		int i;

		if (m_collectionCount >= JConst.MAX_COLL_NUM)
		{
			return -2;
		}

		for (i=0; i<m_collectionCount; i++)
		{
			if (collectionNames[i].compareTo(collName) == 0)
				return -3;
		}

		collectionNames[m_collectionCount++] = collName;
		return 0;
	}

	/**
	 * Copies each shared field by reference from comm into the held Query_Common; always returns
	 * 0.
	 */
	public int SetQueryCommon( Query_Common comm)
	{
		queryCommon.queryString = comm.queryString;
		queryCommon.sessionIP = comm.sessionIP;
		queryCommon.sessionUserID = comm.sessionUserID;
		queryCommon.sessionReserved = comm.sessionReserved;
		queryCommon.queryLog = comm.queryLog;
		queryCommon.localEncoding = comm.localEncoding;

		return 0;
	}

	public int GetCollectionCount() 
	{
		return m_collectionCount;
    }

	public Query_Coll GetQueryCollInfo(int idx)
	{
		// Returns null only when idx is above the count, so idx equal to the count still returns a
		// preallocated, unregistered slot; this overload leaves m_lastSelectedCol unchanged.
		if (m_collectionCount < idx)
		{
			return null;
		}

		return (queryColl[idx]);
	}

	public Query_Coll GetQueryCollInfo(String name)
	{
		int i;

		if (name == null)
			return null;
    
		// Exact name match over the registered names; a hit records its index for
		// GetLastSelectedCol.
		for (i=0; i<this.m_collectionCount; i++)
		{
			if (collectionNames[i].compareTo(name) == 0)
			{
				this.m_lastSelectedCol = i;
				return (queryColl[i]);
			}
		}

		return null;
	}

	public Query_Common GetQueryCommonInfo()
	{
		return (queryCommon);
	}

	public int GetLastSelectedCol()
	{
		return (this.m_lastSelectedCol); 
	}

	/**
	 * Returns null for any index outside 0 to count-1.
	 */
	public String GetCollectionName(int i) 
	{
		if (i<0 || i>= this.m_collectionCount)
			return (null);

		return (collectionNames[i]);
	}
}
