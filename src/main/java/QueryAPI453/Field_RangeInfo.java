/*
 * Holds a fieldbit, a range count and a fixed array of RangeInfo slots; the constructor creates an
 * object in each of the MAX_RANGE_NUM (6) slots, so none is null.
 */
package QueryAPI453;

public class Field_RangeInfo {
	public int fieldbit;
	public byte rangeCount;
	public RangeInfo[] range = new RangeInfo[JConst.MAX_RANGE_NUM];
	public Field_RangeInfo()
	{
		for(int i=0;i<JConst.MAX_RANGE_NUM;i++) range[i] = new RangeInfo();
	}
}
