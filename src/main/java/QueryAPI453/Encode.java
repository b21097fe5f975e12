/*
 * Writes values into a caller-supplied send buffer through a write cursor, in the same layout
 * Decode reads back. Strings are written zero-terminated, and numbers as big-endian 4-, 2- or
 * 1-byte values placed one after another. GetSize gives the number of bytes written, and reset
 * starts over on a new buffer. No bounds check is made, so writing past the array's end throws
 * ArrayIndexOutOfBoundsException.
 */
package QueryAPI453;

public class Encode {
	private  byte[]  buffer;
	private  int   offset;	
	private  String charset = null;
	
	public Encode(byte[] sendBuf){
		reset(sendBuf);
	}
	
	public void reset(byte[] sendBuf){
		charset = null;
		offset =0;
		buffer = sendBuf;		
	}

	// Writes the bytes zero-terminated; embedded zero bytes become spaces.
	public void Append(byte[] buf,int len){
		int i=0;
		for(i=0;i<len;i++)
		{
			// Replacing zeros with spaces keeps the value from ending early when Decode.Read scans
			// for the terminator.
			if(buf[i]==0) 
				buffer[offset++] = ' ';
			else
				buffer[offset++] = buf[i];
		}			
		// Written even when len is 0, so an empty value is a single zero byte.
		buffer[offset++]=(byte)0;
	}

	public void setCharSet(String codePage)
	{
		charset = codePage;
	}
	
	public void AppendString(String str,String codePage) throws Exception
	{
		// A null string becomes a lone terminator, which Decode.Read returns as null and
		// ReadString as "".
		if(str==null)
			Append(null,0);
		else {
			// Encodes with the codePage argument; the charset field set by setCharSet is not used
			// here.
			byte[] host = str.getBytes(codePage);
			Append(host,host.length);
		}
	}
	
	public void Append4(int n){
		int i=0;
		byte[] l_bytes = Conv.IntToBytes(n);
		for(i=0;i<4;i++)
			buffer[offset++] = l_bytes[i];
	    
	}
	
	public void Append2(short n){
		int i=0;
		byte[] l_bytes = Conv.ShortToBytes(n);
		for(i=0;i<2;i++)
			buffer[offset++]=l_bytes[i];
	    
	}
	
	public void Append1(byte b){
		buffer[offset++] = b;
		}

	public int GetSize(){return offset;}
}
