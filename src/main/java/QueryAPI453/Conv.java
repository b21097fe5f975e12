/*
 * Converts ints and shorts to and from big-endian byte arrays, most significant byte first; Encode
 * and Decode use these helpers to write and read fixed-width numbers.
 */
package QueryAPI453;

public class Conv {
	static byte[] IntToBytes(int i)
	{
		byte[] buf = new byte[4];   
		// Unsigned shifts move each byte down in turn, so 0x12345678 becomes {0x12, 0x34, 0x56,
		// 0x78}.
		buf[0] =(byte) ((i >>> 24) & 0xFF);   
		buf[1] =(byte) ((i >>> 16) & 0xFF);   
		buf[2] =(byte) ((i >>> 8) & 0xFF);   
		buf[3] =(byte) (i & 0xFF);
		   
		return buf;
	}
	static byte[] ShortToBytes(short i)
	{
	       byte[] buf = new byte[2];
	 
	       buf[0] = (byte) ((i >>> 8) & 0xFF);
	       buf[1] = (byte) (i & 0xFF);
	 
	       return buf;
	  }
	static int BytesToInt(byte[] buf)
	{
		// Masking with 0xFF stops sign extension: without it, byte 0x80 would widen to 0xFFFFFF80
		// and overwrite the higher bytes.
		int i=((buf[0]&0xFF)<<24)|
			  ((buf[1]&0xFF)<<16)|	
			  ((buf[2]&0xFF)<< 8)|
			   (buf[3]&0xFF);
		return i;
	}
	static short BytesToShort(byte[] buf)
	{		
		// The cast keeps only the low 16 bits, so {0xFF, 0xFE} reads back as -2.
		short s=(short) (((buf[0]&0xFF)<< 8)|(buf[1]&0xFF));		
		return s;
	}
}
