package app.resource;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Locale;

import app.core.BackHandler;
import app.core.ConnectionMonitor;
import app.core.ConsentManager;
import app.core.PromoManager;
import app.core.RetryCallback;
import app.core.Timer;
import app.locale.DataHandle;
import app.locale.DataSource;
import app.locale.EventListener;
import app.locale.LineReader;
import app.locale.StorageService;
import app.locale.StringTable;

/**
 * The one platform object's shared part: the string table behind getString, the device language
 * and country, timers on the main thread and file access. The host subclass supplies assets,
 * display, permissions and intents. GlobalContext.platform and PlatformHolder.platform are the same
 * object.
 */
public abstract class ResourceAccessor extends ConnectionMonitor implements StorageService
{
	/** Created on first use by getSettings. */
	protected PromoManager localPromoManager;

	/** Index = string id; set from LocaleLoader.selectLanguage. */
	private String[] strings;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void setStrings(String[] strings)
	{
		this.strings = strings;
	}

	@Override
	public String getString(int stringId)
	{
		return strings[stringId];
	}

	@Override
	public String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	@Override
	public String getCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	/**
	 * Runs the callback once on the main thread after timeoutMs; every caller passes true.
	 */
	@Override
	public Timer scheduleTask(RetryCallback timeoutCallback, int timeoutMs, boolean on)
	{
		return new Task(timeoutCallback, timeoutMs, false);
	}

	/**
	 * Runs the callback on the main thread every timeoutMs while repeat is true (once otherwise),
	 * until the timer is cancelled.
	 */
	@Override
	public Timer createTask(RetryCallback onTimeout, int timeoutMs, boolean repeat)
	{
		return new Task(onTimeout, timeoutMs, repeat);
	}

	private class Task implements Timer, Runnable
	{
		private final RetryCallback callback;
		private final int delayMs;
		private final boolean repeat;
		private boolean cancelled;

		Task(RetryCallback callback, int delayMs, boolean repeat)
		{
			this.callback = callback;
			this.delayMs = delayMs;
			this.repeat = repeat;
			handler.postDelayed(this, delayMs);
		}

		@Override
		public void run()
		{
			if (cancelled)
				return;
			if (repeat)
				handler.postDelayed(this, delayMs);
			callback.onTick();
		}

		@Override
		public void cancel()
		{
			cancelled = true;
			handler.removeCallbacks(this);
		}
	}

	/** The display name of a language code: "de" gives "German" in an English locale. */
	@Override
	public String getLocalizedName(String localizeId)
	{
		return new Locale(localizeId).getDisplayName();
	}

	/** A URL in its decoded form, as a loaded page reports it: "a%20b" gives "a b". */
	@Override
	public String getProperty(String key)
	{
		try
		{
			return URLDecoder.decode(key, "UTF-8");
		}
		catch (IOException e)
		{
			return key;
		}
	}

	/** Nothing on this platform depends on the app mode. */
	@Override
	public void setMode(int mode)
	{
	}

	/** Preferences are written as they change, so there is nothing left to save. */
	@Override
	public void saveState()
	{
	}

	@Override
	public boolean isRunning()
	{
		return true;
	}

	@Override
	public int getFrameCount()
	{
		return 0;
	}

	/** There is no in-app rating here: rating opens the store page. */
	@Override
	public boolean canRateApp()
	{
		return false;
	}

	/** BACK on the start screen goes to the host, which closes the app. */
	@Override
	public BackHandler getBackHandler()
	{
		return new BackHandler()
		{
			@Override
			public boolean consumeBack()
			{
				return false;
			}
		};
	}

	/** No consent form is installed, so none is required and none can be shown. */
	@Override
	public boolean isConsentManagerAvailable()
	{
		return false;
	}

	@Override
	public ConsentManager getConsentManager()
	{
		return new ConsentManager()
		{
			@Override
			public boolean isPrivacyOptionsRequired()
			{
				return false;
			}

			@Override
			public void showPrivacyOptions()
			{
			}
		};
	}

	/** Opens an asset as a stream; null when it cannot be opened. */
	protected abstract BufferedInputStream openAssetStream(String fileName);

	public abstract boolean isMultiWindow();

	public abstract void finish();

	@Override
	public DataSource openAsset(String name)
	{
		BufferedInputStream in = openAssetStream(name);
		return in == null ? null : new StreamDataSource(in, true);
	}

	/**
	 * A file as the app writes its games: read and readChunk undo XorCodec's encoding. Text read
	 * through createLineReader comes as stored.
	 */
	@Override
	public DataSource openFile(File file)
	{
		try
		{
			return new StreamDataSource(new BufferedInputStream(new FileInputStream(file)), false);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	@Override
	public DataHandle openFileSession(File file)
	{
		try
		{
			return new StreamDataHandle(new BufferedInputStream(new FileInputStream(file)));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	@Override
	public DataHandle openSession(String name)
	{
		return openFileSession(new File(name));
	}

	/**
	 * The downloader: a URL is fetched from the folder named by the system property
	 * "downloads.dir" on this machine (its path after the host), never from the network.
	 */
	@Override
	public StringTable createTranslator(final EventListener listener)
	{
		return new StringTable()
		{
			/**
			 * Copies url to target on a background thread, reporting progress through onUpdate
			 * and the end through onMessage (1 = done, 0 = failed), each with the request.
			 */
			@Override
			public void report(final int category, final String url, final String target, final Object request, boolean flag)
			{
				new Thread()
				{
					@Override
					public void run()
					{
						int status = 0;
						try
						{
							File source = new File(lookup(url));
							long total = source.length();
							long copied = 0;
							new File(target).getParentFile().mkdirs();
							InputStream in = new FileInputStream(source);
							try
							{
								OutputStream out = new FileOutputStream(target);
								try
								{
									byte[] buffer = new byte[8192];
									int count;
									while ((count = in.read(buffer)) > 0)
									{
										out.write(buffer, 0, count);
										copied += count;
										listener.onUpdate(category, (int) (copied * 100 / Math.max(total, 1)), request);
									}
								}
								finally
								{
									out.close();
								}
							}
							finally
							{
								in.close();
							}
							status = 1;
						}
						catch (Exception e)
						{
							System.out.println("Download of " + url + " failed: " + e.getMessage());
						}
						listener.onMessage(category, target, status, request);
					}
				}.start();
			}

			/** The local file that a URL is served from. */
			@Override
			public String lookup(String url)
			{
				String path = url.substring(url.indexOf('/', url.indexOf("//") + 2));
				return System.getProperty("downloads.dir") + path;
			}

			@Override
			public boolean contains(String url)
			{
				return new File(lookup(url)).exists();
			}
		};
	}

	/** Reads the source's text line by line, as stored. */
	@Override
	public LineReader createLineReader(DataSource src, String encoding)
	{
		final BufferedReader reader;
		try
		{
			reader = new BufferedReader(new InputStreamReader(((StreamDataSource) src).getStream(), encoding));
		}
		catch (IOException e)
		{
			return null;
		}
		return new LineReader()
		{
			@Override
			public String readLine() throws IOException
			{
				return reader.readLine();
			}
		};
	}
}
