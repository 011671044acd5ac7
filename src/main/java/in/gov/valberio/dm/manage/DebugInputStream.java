/*
 * Passes every read through to a wrapped stream and copies what was read into a text buffer.
 * debugAndClear returns and empties that buffer, so each call sees only data read since the last
 * one.
 */
package in.gov.valberio.dm.manage;

import java.io.IOException;
import java.io.InputStream;

public class DebugInputStream extends InputStream
{
	private final InputStream source;
	private final StringBuffer debugBuffer;
	
	public DebugInputStream(InputStream src)
	{
		this.source = src;
		this.debugBuffer = new StringBuffer();
	}
	
	@Override
	public int read() throws IOException
	{
		int result = source.read();
		debugBuffer.append((char)result);
		
		return result;
	}
	
	@Override
	public int read(byte[] buffer, int start, int length) throws IOException
	{
		int amt = source.read(buffer, start, length);
		if (amt > 0)
			debugBuffer.append(new String(buffer, start, amt));
		
		return amt;
	}
	
	@Override
	public int read(byte[] buffer) throws IOException
	{
		return read(buffer, 0, buffer.length);
	}
	
	public String debugAndClear()
	{
		String result = debugBuffer.toString();
		debugBuffer.delete(0, debugBuffer.length());
		
		return result;
	}
}
