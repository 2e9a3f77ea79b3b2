package app.resource;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.locale.DataHandle;
import app.locale.NamedDataSource;

/**
 * An opened zip archive: each getSource call gives the next entry, named as stored, and null after
 * the last one.
 */
public class StreamDataHandle implements DataHandle
{
	private final ZipInputStream zip;

	public StreamDataHandle(BufferedInputStream stream)
	{
		zip = new ZipInputStream(stream);
	}

	@Override
	public NamedDataSource getSource()
	{
		try
		{
			ZipEntry entry = zip.getNextEntry();
			if (entry == null)
				return null;
			// Closing an entry's source ends only that entry.
			FilterInputStream entryStream = new FilterInputStream(zip)
			{
				@Override
				public void close() throws IOException
				{
					zip.closeEntry();
				}
			};
			return new StreamDataSource(new BufferedInputStream(entryStream), true, entry.getName());
		}
		catch (IOException e)
		{
			return null;
		}
	}

	@Override
	public void close()
	{
		try
		{
			zip.close();
		}
		catch (IOException e)
		{
		}
	}
}
