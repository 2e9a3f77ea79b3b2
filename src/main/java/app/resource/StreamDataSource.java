package app.resource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.locale.NamedDataSource;
import app.locale.XorCodec;

/**
 * A data source over a stream. A plain source hands the bytes on as stored; otherwise read and
 * readChunk XOR each byte with XorCodec.xorKey, the encoding saved games are written in.
 */
public class StreamDataSource implements NamedDataSource
{
	private final BufferedInputStream stream;
	private final boolean plain;
	private String name;

	public StreamDataSource(BufferedInputStream stream, boolean plain)
	{
		this.stream = stream;
		this.plain = plain;
	}

	public StreamDataSource(BufferedInputStream stream, boolean plain, String name)
	{
		this(stream, plain);
		this.name = name;
	}

	InputStream getStream()
	{
		return stream;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int read(byte[] buffer) throws IOException
	{
		int count = stream.read(buffer);
		decode(buffer, 0, count);
		return count;
	}

	/**
	 * Moves the length unread bytes at offset to the start of the buffer, fills the rest from the
	 * stream and returns the new unread count; -1 when the stream fails.
	 */
	@Override
	public int readChunk(byte[] buffer, int offset, int length, int marker, boolean isLast)
	{
		System.arraycopy(buffer, offset, buffer, 0, length);
		try
		{
			int count;
			while (length < buffer.length && (count = stream.read(buffer, length, buffer.length - length)) > 0)
			{
				decode(buffer, length, count);
				length += count;
			}
			return length;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	private void decode(byte[] buffer, int offset, int count)
	{
		if (plain)
			return;
		for (int i = offset; i < offset + count; i++)
			buffer[i] ^= XorCodec.xorKey;
	}

	@Override
	public void close()
	{
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
		}
	}
}
