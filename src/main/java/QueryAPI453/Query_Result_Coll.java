/*
 * Holds one collection's part of a search reply: counts, group layout, listed documents, keywords
 * by field, result and multi group-by field names, and property-group ranges. The constructor
 * creates every rangeByField entry, so init can zero each rangeCount without a null check. init
 * resets the counts and drops the per-reply arrays, so one object can hold successive results.
 */
package QueryAPI453;

public class Query_Result_Coll {
	public int timestamp;
	public byte isAlias;
	public String aliasCollName;
	public int totalcount;
	public int uidCountPrevFilter;
	public short count;
	public int groupTotalCount;
	public short groupCount;
	public int[] groupFirstDocIdx;
	public int[] groupDocListCount;
	public Query_Result_Data[] data;
	public byte kmaSearchFieldCount;
	public String[] kmaSearchField;
	public String[] KmaKeywordsByField;
	public int resultFieldCount;
	public String[] resultFields = new String[JConst.MAX_RF_NUM];
	public byte multiGroupByFieldCount;
	public String[] multiGroupByField = new String[JConst.MAX_MULTIGROUPBY_FIELD_NUM];
	public String[] multiGroupByData;
	public int rawDataLen;
	public byte propertyGroupCount;
	public String[] propertyGroupFields = new String[JConst.MAX_PROPERTYGROUP_NUM];
	public Field_RangeInfo[] rangeByField = new Field_RangeInfo[JConst.MAX_PROPERTYGROUP_NUM];

	public Query_Result_Coll()
	{
		for(int i=0;i<JConst.MAX_PROPERTYGROUP_NUM;i++) rangeByField[i] = new Field_RangeInfo();
	}

	public void init()
	{
		timestamp = 0;
		isAlias = 0;
		aliasCollName = null;
		totalcount = 0;
		uidCountPrevFilter = 0;
		count = 0;
		groupTotalCount = 0;
		groupCount = 0;
		groupFirstDocIdx = null;
		groupDocListCount = null;
		data = null;
		kmaSearchFieldCount = 0;
		kmaSearchField = null;
		KmaKeywordsByField = null;
		resultFieldCount = 0;
		multiGroupByFieldCount = 0;
		multiGroupByData = null;
		rawDataLen = 0;
		propertyGroupCount = 0;
		// Only the counts are reset here; the fixed-size name arrays and the Field_RangeInfo
		// objects stay allocated for the next result.
		for(int i=0;i<JConst.MAX_PROPERTYGROUP_NUM;i++) rangeByField[i].rangeCount = 0;
	}
}
