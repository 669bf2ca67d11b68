/*
 * Encodes and decodes a binary wire format: big-endian 4-byte ints, and strings and images as a
 * 4-byte length followed by that many bytes, strings in UTF-8. Reads go through a 4096-byte chunk
 * whose fill level (bytesRead) and cursor (readPos) persist between calls, so one instance must
 * read one stream in order and bytes it prefetched are not left in the stream. readImage keeps the
 * raw image bytes in buffer so writeBuffer can later write them with their length prefix.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class StreamCodec {
  private byte[] buffer = null;
  public int dataLength = 0;  
  /**
   * Next unread position in chunk; bytes from readPos to bytesRead are already fetched.
   */
  public int readPos = 0;
  /**
   * Bytes in chunk from the last stream read, or -1 once the stream ended or failed.
   */
  public int bytesRead = 0;
  public byte[] chunk = new byte[4096];
  
  /**
   * String codec functions
   */
  
  public final void writeString(ByteArrayOutputStream ostream, String data) throws IOException
  {
    // null and "" both encode as length 0, and both decode as "".
    if (data == null || data.length() == 0) {
      writeInt(ostream, 0);
      return;
    }
    byte[] buf = data.getBytes("UTF-8");
    writeInt(ostream, buf.length);
    ostream.write(buf);
    ostream.flush();
  }
  
  public final void writeInt(ByteArrayOutputStream ostream, int data) throws IOException
  {
    ostream.write(intToBytes(data));
    ostream.flush();
  }
    
  public final void writeBuffer( ByteArrayOutputStream ostream ) throws IOException
  {
    // buffer is only set by readImage and is cleared after writing, so each write needs a fresh
    // readImage.
    writeInt(ostream, buffer.length);
    ostream.write(buffer);
    buffer = null;
    ostream.flush();
  }
  
  // Big-endian encoding
  private static byte[] intToBytes(final int number) 
  {
    byte[] intBytes = new byte[4];
    for (int i = 0; i < 4; i++) {
      // Example: 258 becomes 0, 0, 1, 2.
      intBytes[i] = (byte)((number >>> ((intBytes.length - 1 - i) * 8)) & 0xFF);
    }
    return intBytes;
  }
  
  /**
   * Read the data
   * 
   * @param istream
   * @return
   */  
  public final int readInt(InputStream istream) throws IOException
  {
    byte retValue[] = new byte[4];
    // If the stream ends early, the unread bytes of retValue stay 0.
    readFully(istream, retValue);
    return TextUtil.readInt(retValue);
  }
  
  public final String readString(InputStream istream)
   throws IOException {
    byte[] buffer = null;
    int length = readInt( istream );
    buffer = readBytes(istream, length);
    try 
    {     
      return length == 0 ? "" : new String(buffer, "UTF-8");        
    } 
    catch (Exception e) 
    {      
      // Falls back to the platform default charset if UTF-8 decoding throws.
      return length == 0 ? "" : new String(buffer);
    }
  }
  
  private void readFully(InputStream istream, byte b[])
      throws IOException {
    int len = b.length;
    int numRead = 0;
    while (true) {
      if( numRead == len )
        return;
      if( readPos < bytesRead )
      {
        b[numRead++] = chunk[readPos++];
        
      }else
      {
        try
        {
          // A read may return fewer bytes than asked; the loop refills chunk as often as needed.
          bytesRead = istream.read(chunk, 0,chunk.length);           
          // End of stream returns with b only partly filled; bytesRead = -1 lets readBytes detect
          // it.
          if( bytesRead == -1 )
            return;
          // count the downloaded bytes
          AppContext.getInstance().downloadedBytes += bytesRead;
        }catch(Exception e)
        {
          bytesRead = -1;
          return;
        }
        readPos = 0;        
      }
    }    
  }

  // Reads a length-prefixed block, growing the buffer only as data arrives
  private byte[] readBytes(InputStream istream, int length) throws IOException
  {
    if (length < 0)
      throw new IOException("Invalid length: " + length);
    // Example: length 5000 reads one 4096-byte piece, then a new 904-byte part.
    int step = Math.min(length, chunk.length);
    ByteArrayOutputStream out = new ByteArrayOutputStream(step);
    byte[] piece = new byte[step];
    int remaining = length;
    while (remaining > 0) {
      int n = Math.min(remaining, piece.length);
      // The full-size piece is reused for every full step; only a short final part gets its own
      // array.
      byte[] part = (n == piece.length) ? piece : new byte[n];
      readFully(istream, part);
      if (bytesRead == -1)
        throw new EOFException();
      out.write(part, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }
  
  /**
   * @param istream
   */  
  public final Image readImage(InputStream istream) throws IOException
  {
    dataLength = readInt( istream );
    buffer = readBytes(istream, dataLength);
    return Image.createImage(buffer, 0, buffer.length);
  }
}
