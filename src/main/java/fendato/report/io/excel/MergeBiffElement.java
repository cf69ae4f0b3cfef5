package fendato.report.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * MergeBiffElement is a Biff record whose content is split into several
 * records of at most 8192 content bytes each when it is too long.
 */

public class MergeBiffElement 
	extends BaseBiffElement
{

	/**
	 * Builds the record from bytes; the header length given to the superclass is bytes.length.
	 */
	public MergeBiffElement(int type, byte[] bytes)
	{
		super(type, bytes.length);
		
		setContent(bytes);
	}

	/**
	 * Get the whole BIFF Record including Continue-records.
	 */
	public byte[] toBinary()
		throws IOException
	{
		return getWorkedBytes();
	}

	/**
	 * Write the record header(s) and content into a byte array.
	 */
	private byte[] getWorkedBytes()
		throws IOException
	{
		byte[] returnValue = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStreamLfirst dos = new DataOutputStreamLfirst(baos);

		// Content of 8192 bytes or more is split into records of at most 8192 content bytes, each
		// with its own header.
		if (content.length >= CONTINUELENGTH)
		{
			int previousBound = 0;
			// Example: 20000 bytes give chunks of 8192, 8192 and 3616. Their length fields are
			// 8194, 8194 and 3618, and their leading shorts are 1024, 1024 and 452.
			for (int cnt = 1; cnt <= content.length; cnt++) 
			{
				// to be added Continue-Record
				if ((cnt % CONTINUELENGTH == 0) 
					|| (cnt == content.length)) 
				{
					dos.writeShort(getType());

					// cnt - pBound == length ; so its True size is...
					dos.writeShort((short) (2 + cnt - previousBound));
					
					dos.writeShort((short) ((cnt - previousBound) / 8));
					dos.write(content, previousBound, cnt - previousBound);
					
					previousBound = cnt;
				}
			}
		}
		else
		{
			dos.writeShort(getType());
			// Content shorter than 8192 bytes is written as a single record.
			dos.writeShort(content.length + 2);
			dos.writeShort((short) (getLength() / 8));
			dos.write(content);
		}

		returnValue = baos.toByteArray();

		// Closing after toByteArray() is harmless; the array has already been copied out.
		dos.close();
		baos.close();

		return returnValue;
	}

	public byte[] getContent()
	{
		if (content == null)
		{
			return new byte[0];
		}
		
		return content;
	}

	public void setContent(byte[] bytes)
	{
		this.content = bytes;
	}

	private byte[] content = new byte[0];
	private static int CONTINUELENGTH = 8192;
}
