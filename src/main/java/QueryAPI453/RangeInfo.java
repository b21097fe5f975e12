/*
 * Plain holder of a range's start, end and count.
 */
package QueryAPI453;

public class RangeInfo {
	public int start;
	public int end;
	public int count;
}
