package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serialises one saved record. read, readAlt and write must keep the same field order, and
 * extraText appears in the stream only when type is 2.
 */
public final class SaveRecord
{

	private String name = null;
	public int type = 0;
	public String label = null;
	public String detail = null;
	public String note = null;
	private int version = 1;
	public byte[] data = null;
	public int sequence = 0;
	public int status = 0;
	public String extraText = "";
	
    /**
     * Reads the record from the stream and stores its name in Config.
     * @param in -
     */
	public final void read(DataInputStream in) throws Exception
	{
		name = in.readUTF();
		// The name is published to Config before the rest is read, so a failure later in read
		// still leaves Config.adId updated.
		Config.adId = name;
		label = in.readUTF();
		detail = in.readUTF();
		note = in.readUTF();
		version = in.readInt();
		type = in.readInt();
		
		// For any other type, extraText keeps its previous value, which is "" on a new record.
		if (type == 2)
		{
			extraText = in.readUTF();
		}
		
		byte[] tempData = readBytes(in, in.readInt());
		sequence = in.readInt();
		
		// data is assigned only after sequence is read, so a truncated stream leaves the old data
		// in place.
		data = tempData;
	} 

	/**
	 * Reads the given number of bytes, growing the buffer only as data arrives.
	 * @param in -
	 * @param length -
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException
	{
		if (length < 0)
		{
			throw new IOException("Invalid data length: " + length);
		}
		// The buffer starts at most 4096 bytes and grows as bytes arrive, so a large declared
		// length never triggers a large allocation up front. A length of 0 skips the loop and
		// returns an empty array.
		int chunkSize = Math.min(length, 4096);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0)
		{
			// read may return fewer bytes than asked, so the loop continues until the declared
			// count is reached.
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
			{
				throw new EOFException();
			}
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}

	/**
	 * Writes the record to the stream; an error is thrown on to the caller, as the stream then
	 * holds only part of the record.
	 * @param out -
	 */
	public final void write(DataOutputStream out) throws IOException
	{
		try
		{
			out.writeUTF(name);
			out.writeUTF(label);
			out.writeUTF(detail);
			out.writeUTF(note);
			out.writeInt(version);
			out.writeInt(type);
			
			if (type == 2)
			{
				out.writeUTF(extraText);
			}
			
			// The length prefix comes before the bytes, matching what readBytes expects.
			out.writeInt(data.length);
			out.write(data);
			out.writeInt(sequence);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}
    
    /**
     * Reads the record from the stream without updating Config.
     * @param in -
     */
    public final void readAlt(DataInputStream in) throws IOException
    {
		name = in.readUTF();
		label = in.readUTF();
		detail = in.readUTF();
		note = in.readUTF();
		version = in.readInt();
		type = in.readInt();
		
		if (type == 2)
		{
			extraText = in.readUTF();
		}
		
		data = readBytes(in, in.readInt());
		sequence = in.readInt();
    } 
}
