/*
 * Reads values out of a received byte array through a cursor that advances with each read. It
 * handles zero-terminated byte strings, which can be decoded with a chosen charset, and big-endian
 * 4-, 2- and 1-byte numbers. Values must be read in the order they were written. reset rewinds the
 * cursor, swaps the buffer and clears the charset, so setCharSet has to be called again after
 * every reset before ReadString is used.
 */
package QueryAPI453;

public class Decode {
	private  byte[]  buffer;
	private  long   offset;	
	private  String charset = null;
	
	public Decode(byte[] recvBuf){
		reset(recvBuf);
	}
	public void reset(byte[] recvBuf){
		charset = null;
		offset =0;
		buffer = recvBuf;		
	}

	public void setCharSet(String codePage)
	{
		charset = codePage;
	}
	
	// Reads a zero-terminated byte sequence; returns null for an empty one.
	public byte[] Read(){
	    int i = 0;
	    // Scans forward to the next zero byte; if the buffer has no terminator, indexing past its
	    // end throws ArrayIndexOutOfBoundsException.
	    while( buffer[(int)(offset+i)] !=(byte)0)
	       i++;
	    // The terminator is still consumed here, so the next read starts after it.
	    if (i==0) {offset++; return null;}
	    
	    byte[] l_bytes = new byte[i];
	    for (int index =0;index<i;index++)
	    	l_bytes[index] = buffer[(int)(offset+index)];
	    
	    // Skips the i content bytes plus the terminator; for "ab\0" at offset 0 the offset moves
	    // to 3.
	    offset += i+1;		        
	    
		return l_bytes;
	}
	public String ReadString() throws Exception
	{
		byte[] readByte = Read();

		// ReadString needs setCharSet first for non-empty strings, because String(byte[], String)
		// throws NullPointerException when the charset name is null.
		if(readByte == null) return new String("");
		else	return new String(readByte, charset);
	}

	public int Read4(){
	    byte[] l_bytes = new byte[4];
		
	    for(int i=0;i<4;i++)
	    	l_bytes[i] = buffer[(int)(offset+i)];
	    offset +=4;
	    return Conv.BytesToInt(l_bytes);
	}
	public  short Read2(){
	    byte[] l_bytes = new byte[2];
		
	    for(int i=0;i<2;i++)
	    	l_bytes[i] = buffer[(int)(offset+i)];
	    offset +=2;

	    return Conv.BytesToShort(l_bytes);
	}
	public byte Read1(){
		byte l_byte= buffer[(int)(offset)];
       	offset+=1;
       	return l_byte;
	}

	/**
	 * Reports the bytes consumed so far as an int, truncating the long cursor.
	 */
	public int GetSize(){return (int)offset;}
}
