/*
 * Gathers the package's limits, protocol version number, request type codes, filter operator codes
 * and boost values as package-private statics. The int and short values are final. The byte filter
 * and boost values are declared without final. Several limits here are also written out as plain
 * numbers in the JErrorCode message texts, so changing a limit here does not change those
 * messages.
 */
package QueryAPI453;

public class JConst {

	static final int	SF1_MAX_FIELD_NUM					=256;
	static final short	VERSION_NUM							=4503;
	static final int	MAX_KEYWORD_NUM						=20;
	/**
	 * 512000 bytes is 500 × 1024, the "500k bytes" named in the query-length message of
	 * JErrorCode.
	 */
	static final int	MAX_QUERY_LEN						=512000;	
	static final int	MAX_COLL_NUM						=64;
	static final int	MAX_NAME_LEN						=64;
	static final int	MAX_SESSION_VALUE_LEN				=100;
	static final int	MAX_SF_NUM							=32;
	static final int	MAX_RF_NUM							=256;
	static final int	MAX_MULTIGROUPBY_FIELD_NUM			=256;
	static final int	MAX_SORT_FIELD_NUM					=10;
	static final int	MAX_ADDEXQUERY_LEN					=512000;
	static final int	MIN_ADDEXQUERY_LEN					=5;
	static final int	MAX_ADDEXQUERY_NUM					=1;
	static final int	MAX_ADDCOLLQUERY_LEN				=512000;
	static final int	MIN_ADDCOLLQUERY_LEN				=5;
	static final int	MAX_ADDCOLLQUERY_NUM				=1;

	static final int	MAX_PROPERTYGROUP_NUM				=6;
	static final int	MAX_DFSFILTERCOUNT_NUM				=1;
	static final int    MAX_DFSFILTER_LEN					=512000;
	/**
	 * Sizes the RangeInfo array that each Field_RangeInfo fills in its constructor, so changing it
	 * changes the slot count of every instance.
	 */
	static final int    MAX_RANGE_NUM						=6;
	static final int    MAX_HIGHLIGHT_KEYWORD_LEN   		=1024;
	/**
	 * 102400 bytes is 100 × 1024.
	 */
	static final int    MAX_RECV_BUF_SIZE           		=102400; 		
	static final int    MAX_GROUP_DOC_LIST_COUNT           = 100;
	
	/**
	 * 10 × 1024 × 1024 = 10485760 bytes, the "10MB" in the E_EXCEED_MAX_RESULT_SIZE message.
	 */
	static final int   	MAX_API_RESULT_BUF_SIZE       = 10*1024*1024;
	
	static final short  REQ_EX_QUERY            =3; 
	static final short  REQ_UID_QUERY           =5; 
	static final short  REQ_TOTALCOUNT_QUERY    =6;
	static final short  REQ_RT_KWD_QUERY        =7;
	static final short  REQ_ANALYZE_QUERY       =8;
	
	
	
	/**
	 * Filter operator codes run from 0 to 10 in sequence.
	 */
	static byte   DFSFILTER_MATCH			=0 ;
	static byte   DFSFILTER_NOTMATCH		=1 ;
	static byte   DFSFILTER_GREATER		    =2 ; 
	static byte   DFSFILTER_SMALLER		    =3 ; 
	static byte   DFSFILTER_GREATEREQ		=4 ; 
	static byte   DFSFILTER_SMALLEREQ		=5 ; 
	static byte   DFSFILTER_START			=6 ; 
	static byte   DFSFILTER_END			    =7 ; 
	static byte   DFSFILTER_SUBSTRING     	=8 ;
	static byte   DFSFILTER_INValue       	=9 ;
	static byte   DFSFILTER_INSTRValue    	=10 ;
	/**
	 * 1000 is also the uid count written into the E_EXCEED_UID_NUM_LIMIT message.
	 */
	static final int   MAX_RESULT_LIMIT       	=1000;
	static final int   MAX_UIDLIST_LIMIT       	=1000;
	
	static final int   MAX_CODEPAGE_NUM 	    =9;
	/**
	 * 5 is the upper end of the 0 ~ 5 range quoted in the E_INVALID_MAX_HIGHLIGHT_SYNONYM message.
	 */
	static byte   MAX_HIGHLIGHT_SYNONYM =5;
	
	/**
	 * One declaration sets three byte values. BOOST_MATCH and BOOST_SUB_MATCH share their names
	 * with the "MATCH" and "SUB_MATCH" values quoted in the E_INVALID_MATCH_TYPE message.
	 */
	static byte
	CATEGORY_BOOST          		= 1     ,
	BOOST_MATCH                      =0     ,
	BOOST_SUB_MATCH                  =1  ;
	
	static final int   MAX_BF_NUM                			=32;
	static final int   MAX_ADDBOOSTQUERY_LEN     	=512000;
	static final int   MIN_ADDBOOSTQUERY_LEN     	=5;
	static final int   MAX_ADDBOOSTQUERY_NUM     	=1;
}
