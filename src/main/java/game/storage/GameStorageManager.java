/*
 * Stores and loads game files (.hgf) and state files (.hgs) under a Games root and a GameStates
 * root. It also reads puzzle packs from bundled archives, zip files or extracted folders.
 * resolveDir builds each game's folder, adding a site or fixed segment on APP_ENGINE, and every
 * read or write goes through getFilePath to name the file. State writes can be handed to a
 * per-path StateSaveThread, and readGameCached serves that thread's in-memory arrays first so
 * readers see data not yet on disk. Pack downloads go through the translator made in the
 * constructor and finish in onUpdate/onMessage, which extract zip packs and fail over across
 * ServerHosts.
 */
package game.storage;

import app.catalog.AppInfo;
import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.catalog.KnownCodes;
import app.catalog.SessionFlags;
import app.core.GlobalContext;
import app.core.Platform;
import app.economy.CatalogSource;
import app.economy.Item;
import app.economy.PrefsAccess;
import app.economy.ProgressCallback;
import app.economy.SampleStats;
import app.economy.SaveFileInfo;
import app.iap.message.ProductBase;
import app.locale.BinaryStreamReader;
import app.locale.DataHandle;
import app.locale.DataSource;
import app.locale.EventListener;
import app.locale.FileUtils;
import app.locale.LineReader;
import app.locale.NamedDataSource;
import app.locale.PlatformHolder;
import app.locale.ServerHosts;
import app.locale.StoragePaths;
import app.locale.StringTable;
import app.locale.XorCodec;
import app.settings.DataBuffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class GameStorageManager extends BinaryStreamReader implements EventListener
{
	/**
	 * When true, writeGame writes to rootPath under nextId and post-increments it, instead of
	 * resolving per-game directories and the NextGameId.txt counter.
	 */
	private boolean sequentialIds;
	private StoragePaths gamesDir;		// root path of the Games directory
	private StoragePaths gameStatesDir;	// root path of the Game States directory
	
	private int nextId;					// next game ID to save
	/**
	 * Keyed by the full state file path; deleteGames stores null for a path, so a lookup returning
	 * null means either no thread or a removed one.
	 */
	private HashMap<String,StateSaveThread> saveThreads = new HashMap<>();
	/**
	 * Shared output buffer for synchronous writes in writeGameState; writeGameBytes grows it and
	 * hands it back, so it is reused across saves.
	 */
	private byte[] writeBuffer;
	private String rootPath;
	/**
	 * The 1000L factor makes the last multiply a long multiply: 31*24*60*60 is 2,678,400, and
	 * times 1000 gives 2,678,400,000, which is above Integer.MAX_VALUE.
	 */
	private static long staleAgeMillis = 31 * 24 * 60 * 60 * 1000L;	// 31 days
	private StringTable downloader;
	/**
	 * Set after the first getPackProgress call, so .bak recovery there runs at most once per
	 * manager instance.
	 */
	private boolean recovered;

	// Collects the progress of each pack from the saved state files.
	// On the first call, .bak files whose state file is missing are recovered.
	public SampleStats []getPackProgress(String gameName, String userName, String privilegeSite, int pNumber, double currProgress)
	{
		// An empty array, not null, is returned whenever storage or the feature check fails, so
		// callers can iterate the result without a null check.
		if (!isStorageReady() || !GlobalContext.platform.hasFeature(2))
			return new SampleStats [0];

		final AppInfo game = GameCatalog.findByCode(userName);
		// Files for this category start with a single digit character; for example, a group index
		// of 3 gives '3', matching names such as "3xxxxxx.hgs".
		final char cat = (char)('0' + CatalogSource.groupIndex(game.categoryId));
		String dir = resolveDir(gameStatesDir, privilegeSite, gameName);
		if (dir == null)
			return new SampleStats [0];

		HashMap<Integer,SampleStats> map = new HashMap<>();
		ArrayList<SampleStats> list = new ArrayList<>();
		File sdir = new File(dir);
		String [] files = sdir.list(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				// Length 11 means a 7-character id plus ".hgs". The first-character test runs
				// before the length test, and both are evaluated on every listed name.
				if (name.charAt(0) != cat|| name.length() != 11)
					return false;
				return name.endsWith(".hgs");
			}
		});
		
		// A .bak file has the same 11-character state name plus ".bak", giving length 14; recovery
		// renames those whose state file is missing.
		if (!recovered) {
			String [] backupFiles = sdir.list(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					if (name.charAt(0) != cat || name.length() != 14)
						return false;
					return name.endsWith(".bak");
				}
			});

			if (recoverBackups(dir, files, backupFiles)) {
				// After a rename the folder is listed again, this time without the length check,
				// so the renamed state files are picked up.
				files = sdir.list(new FilenameFilter()
				{
					@Override
					public boolean accept(File dir, String name)
					{
						if (name.charAt(0) != cat)
							return false;
						return name.endsWith(".hgs");
					}
				});
			}
			recovered = true;
		}
		
		if (files == null || files.length <= 0)
			return new SampleStats [0];

		CatalogSource source = CatalogSource.getSource(userName);
		boolean hasId = false;
		for (String name : files) {
			// A name that does not parse keeps id at -1, which the next test rejects.
			int id = -1;
			try {
				int pos = name.indexOf('.');
				id = Integer.parseInt(name.substring(0, pos));
			} catch (NumberFormatException e) {
			}

			// Only ids of at least 1000000 are treated as pack puzzles whose progress is
			// collected.
			if (id >= 1000000) {
				if (addGameProgress(gameName, userName, privilegeSite, source, id, map, list, pNumber, currProgress))
					hasId = true;
			}
		}

		// Add current pack with current progress for immediate update of the pie chart
		if (!hasId && pNumber > 0) {
			// When no listed file reported the current pack, pNumber is added directly, so the
			// chart reflects currProgress even before its state file exists.
			addGameProgress(gameName, userName, privilegeSite, source, pNumber, map, list, pNumber, currProgress);
		}

		SampleStats [] stats = list.toArray(new SampleStats [0]);
		// Divide the sum by the number of items in the pack
		if (CategoryChecks.isUsCrossword(game.categoryId)) {
			for (int i = 0, end = stats.length; i < end; i++) {
				ProductBase pack = source.findCatalogItem(stats[i].getCount()); 
				double total = stats[i].getTotal();
				stats[i].setTotal(total / pack.getItemCount());
			}
		}
		return stats;
	}
	
	/**
	 * Carries one pack download through the translator's callbacks. It is passed as the payload
	 * and read back in onUpdate and onMessage.
	 */
	class DownloadTask {
		String gameName;
		String url;
		String suffix;		// used to recreate the url when failover
		ProductBase product;
		/**
		 * Index into ServerHosts of the host used for the current try; onMessage advances it on
		 * failure.
		 */
		int attempt;
		ProgressCallback callback;
		
		DownloadTask(String name, String url, String suffix, ProductBase pack, ProgressCallback callback) {
			this.gameName = name;
			this.url = url;
			this.suffix = suffix;
			this.product = pack;
			this.callback = callback;
		}
	}
	
	public GameStorageManager()
	{
		gamesDir = new StoragePaths("Games");
		gameStatesDir = new StoragePaths("GameStates");
		// The manager registers itself as the listener, so download progress and completion arrive
		// in onUpdate and onMessage.
		downloader = PlatformHolder.platform.createTranslator(this);
	}

	/**
	 * Removes the folder named after the pack's product number under outdir, so a fresh extraction
	 * does not mix with old files. A null outdir is ignored.
	 */
	private void deleteOldPack(String outdir, ProductBase pack)
	{
		if (outdir != null) {
			String strId = Integer.toString(pack.getProductNumber());
			File oldDir = new File(outdir + "/" + strId);
			if (oldDir.exists())
				FileUtils.deleteRecursively(oldDir);
		}
	}

	/**
	 * Extracts the zip into <dir>/<productNumber>, preferring the shared cache Games folder and
	 * falling back to the storage folder. The zip file is deleted whether extraction succeeds or
	 * fails.
	 */
	private boolean extractZipPack(String name, String zipPath, ProductBase pack)
	{
		String outdir = gamesDir.getCacheSubdirectoryPath("Games");
		if (outdir != null) {
			outdir += "/" + name;
			FileUtils.ensureDirectory(outdir);
		}
		
		// delete old pack if present in the default directory
		deleteOldPack(outdir, pack);
		
		// The old pack folder is removed from both candidate locations before extraction, so at
		// most the newly extracted copy remains.
		String storageDir = resolveDir(gamesDir, null, name);
		deleteOldPack(storageDir, pack);
		if (outdir == null)
			outdir = storageDir;
		
		// Still could not figure out where to put the zip files
		if (outdir == null)
			return false;
		
		String packPath = outdir + "/" + pack.getProductNumber();
		FileUtils.ensureDirectory(packPath);
		
		File zipFile = new File(zipPath);
		DataHandle zipSrc = PlatformHolder.platform.openFileSession(zipFile);
		if (zipSrc == null) {
			System.out.println("Failed to find zip pack");
			return false;
		}
		NamedDataSource entry;
		// One 60000-byte buffer is shared by every entry of this zip.
		byte [] buffer = new byte [60000];
		while (true) {
			try {
				entry = zipSrc.getSource();
				if (entry == null) {
					zipSrc.close();
					break;
				}
				String entryPath = packPath + "/" + entry.getName();
				// Comparing canonical paths rejects entry names that resolve outside packPath, for
				// example ones containing "../". Such an entry throws and aborts the whole
				// extraction.
				String basePath = new File(packPath).getCanonicalPath() + File.separator;
				if (!new File(entryPath).getCanonicalPath().startsWith(basePath))
					throw new IOException("Zip entry is outside the pack directory: " + entry.getName());
				extractFile(entry, entryPath, buffer);
			} catch (Exception e) {
				System.out.println("Failed to extract files from zip pack: " + e.getMessage());
				// On any entry failure the source is closed and the zip removed; files already
				// extracted stay in the pack folder.
				zipSrc.close();
				zipFile.delete();
				return false;
			}
		}

		zipSrc.close();
		zipFile.delete();
		return true;
	}

	/**
	 * True when the file was last modified more than 31 days ago. A lastModified of 0, as File
	 * returns for a missing file, counts as stale.
	 */
	private boolean isStale(File f)
	{
		long elapsed = System.currentTimeMillis() - f.lastModified();
		return (elapsed > staleAgeMillis);
	}

	/**
	 * Returns the catalog's cached items when present, otherwise parses the CSV into the catalog
	 * source. It returns an empty list for games without a pack list and null when reading fails.
	 */
	private ArrayList<ProductBase> readPackList(String appName, String userName, String packListPath)
	{
		String getPackFilesBase = "pack_list";
		final AppInfo game = GameCatalog.findByCode(appName);
		final AppInfo pack = GameCatalog.findByCode(userName);
		
		if (!game.hasPackList)
			return new ArrayList<>();
		
		// Check to see if the pack information is already cached
		CatalogSource source = CatalogSource.getSource(userName);
		if (source.getItems() != null && source.getItems().size() > 0)
			return source.getItems();
		
		DataSource in = null;
		try {
			// Load the pack_list file for this particular game
			String s = GameCatalog.titleByLocale.get("pack_list");
			// The base name "pack_list" can be replaced by the locale title table entry of the
			// same key.
			if (s != null)
				getPackFilesBase = s;
			// Without an explicit path, the file "<base>_<userName>.csv" is opened from the
			// bundled "csv" packs of the pack's category.
			if (packListPath == null)
				in = PlatformHolder.platform.openPack(getPackFilesBase + '_' + userName + ".csv", "csv", pack.categoryId);
			else
				in = PlatformHolder.platform.openFile(new File(packListPath));
			LineReader text = PlatformHolder.platform.createLineReader(in, "UTF-8");
			
			ArrayList<ProductBase> items = source.readItems(text, game, pack);
			in.close();
			return items;
		} catch (Exception e) {
			System.out.println("GameStorageManager: Failed to read in pack list file: " + getPackFilesBase);
			e.printStackTrace();
			if (in != null)
				in.close();
		}
		return null;
	}

	/**
	 * Builds <storage root>/<segment>/<gameName>, creating each folder as it goes. The segment is
	 * only added on APP_ENGINE: a fixed folder once the catalog is initialized, otherwise the
	 * privilegeSite. Without a site there, null is returned.
	 */
	private String resolveDir(StoragePaths access, String privilegeSite, String gameName)
	{
		String dir = access.getStoragePath();
		if (dir == null)
			return null;
		if (GlobalContext.platform.getPlatform() == Platform.APP_ENGINE) {
			if (GameCatalog.isInitialized) {
				dir += "/9999999";
			} else {
				if (privilegeSite == null)
					return null;
				dir += "/" + privilegeSite;
			}
		}
		FileUtils.ensureDirectory(dir);
		dir += "/" + gameName;
		FileUtils.ensureDirectory(dir);
		return dir;
	}
	
	/**
	 * For known codes, game files live inside the pack's product-number folder; state files stay
	 * directly in dir. A pack id not in the catalog gives null.
	 */
	private PrefsAccess[] readGames(String dir, String ext, String gameName, String userName, int gameId, boolean keepHidden) 
	{
		final boolean isState = ext.equals("hgs");
		if (KnownCodes.isKnownCode(userName) && !isState) {
			CatalogSource source = CatalogSource.getSource(userName);
			ProductBase pack = source.getItem(gameId);
			if (pack == null)
				return null;
			dir += "/" + pack.getProductNumber();
		}
		if (dir != null) {
			String filePath = getFilePath(dir, ext, gameName, userName, gameId);
			return readGameCached(filePath, keepHidden, isState);
		}
		return null;
	}

	/**
	 * Resolves the folder for the given root, optionally its Archive subfolder, and reads one
	 * file. Null comes back when storage is not ready or the folder cannot be resolved.
	 */
	private PrefsAccess[] readGameFiles(StoragePaths access, String ext, String gameName, String userName, String privilegeSite, int gameId, boolean keepHidden, boolean archive)
	{
		if (!isStorageReady())
			return null;
		String dir = resolveDir(access, privilegeSite, gameName);
		if (archive && dir != null)
			dir += "/Archive";
		return readGames(dir, ext, gameName, userName, gameId, keepHidden);
	}

	/**
	 * Reads one puzzle "%07d.hgf" from a pack together with its saved state. On any failure it
	 * returns a SaveFileInfo with position -1 and null data.
	 */
	private SaveFileInfo loadPackGame(String gameName, String userName, String privilegeSite, ProductBase pack, int gameId)
	{
		int packNumber = pack.getProductId();
		DataSource in = null;
		try {
			String packStr = Integer.toString(pack.getProductNumber());
			String entryName = String.format(Locale.US, "%07d.hgf", gameId);
			// Selected packs are read from the bundled "packs" archive; other packs are read from
			// extracted folders on storage.
			if (pack.isSelected()) {
				AppInfo game = GameCatalog.findByCode(userName);
				in = PlatformHolder.platform.openPack(packStr + '/' + entryName, "packs", game.categoryId);
			} else {
				// The storage-side pack folder is tried first; if it is absent, the same relative
				// path under the shared cache Games folder is used.
				String packDir = gamesDir.getStoragePath() + "/" + gameName + "/" + packStr;
				File dir = new File(packDir);
				String filePath = packDir + "/" + entryName;
				if (dir.exists()) {
					in = PlatformHolder.platform.openFile(new File(filePath));
				} else {
					// check if game is located in the shared games directory
					String sharedDir = gamesDir.getCacheSubdirectoryPath("Games");
					if (sharedDir != null) {
						filePath = sharedDir + "/" + gameName + "/" + packStr + "/" + entryName;
						in = PlatformHolder.platform.openFile(new File(filePath));
					} else {
						System.out.println("ERROR: Cannot find pack file: " + filePath);
						return new SaveFileInfo(gameId, packNumber, userName, -1, null, null, false);
					}
				}
				if (in == null) {
					System.out.println("ERROR: Cannot find pack file: " + filePath);
					return new SaveFileInfo(gameId, packNumber, userName, -1, null, null, false);
				}
			}
			if (in != null) {
				// keepHidden is true here, so every piece in the game file is kept, including the
				// last.
				PrefsAccess [] games = readGameFile(in, true, true);
				PrefsAccess [] states = readGameFiles(gameStatesDir, "hgs", gameName, userName, privilegeSite, gameId, true, false);
				return new SaveFileInfo(gameId, packNumber, userName, pack.getDistanceFrom(gameId), games, states, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null)
				in.close();
		}

		return new SaveFileInfo(gameId, packNumber, userName, -1, null, null, false);
	}
	
	/**
	 * State files that have a save thread are answered from its pending array, then its current
	 * array, before the disk. Holding the thread's lock keeps the answer consistent with a write
	 * in progress.
	 */
	private PrefsAccess [] readGameCached(String filePath, boolean keepHidden, boolean isState)
	{
		StateSaveThread saver;
		if (isState)
			saver = saveThreads.get(filePath);
		else
			saver = null;

		if (saver != null) {
			synchronized (saver) {
				if (saver.pending != null)
					return saver.pending;
				if (saver.current != null)
					return saver.current;
				return readGameFromFile(filePath, keepHidden, isState);
			}
		}
		return readGameFromFile(filePath, keepHidden, isState);
	}
	
	/**
	 * Finds or creates the stats entry for the pack holding gameId, keyed by the pack's product id
	 * for that puzzle, and adds this puzzle's data. It returns true for quiz packs and for the
	 * puzzle equal to pNumber, which tells getPackProgress the current pack is covered.
	 */
	private boolean addGameProgress(String gameName, String userName, String privilegeSite, CatalogSource source, int gameId,
			HashMap<Integer,SampleStats> map, ArrayList<SampleStats> list, int pNumber, double currProgress)
	{
		ProductBase pack = source.findCatalogItem(gameId);
		if (pack == null)
			return false;
		
		int index = pack.getProductIdFor(gameId);
		SampleStats stats = map.get(index);
		if (stats == null) {
			stats = new SampleStats(index, pack.getProductId(), pack.getItemCount());
			map.put(index, stats);
			list.add(stats);
		}
		final AppInfo game = GameCatalog.findByCode(userName);

		// Quiz stats take raw bytes: the game file's first piece as key bytes, the state's first
		// piece as value bytes, and the state file's modification time as start time.
		if (CategoryChecks.isQuiz(game.categoryId)) {
			if (!pack.isSelected()) {
				// Non-selected quiz packs look for the game file in the per-game storage folder
				// first, then in the shared cache Games folder.
				PrefsAccess [] opieData = readGameFiles(gamesDir, "hgf", gameName, userName, privilegeSite, gameId, false, false);
				if (opieData != null)
					stats.setKeyBytes(opieData[0].data);
				else {
					String sharedDir = gamesDir.getCacheSubdirectoryPath("Games");
					if (sharedDir != null) {
						String packDir = sharedDir + "/" + gameName ;
						opieData = readGames(packDir, "hgf", gameName, userName, gameId, false);
						if (opieData != null)
							stats.setKeyBytes(opieData[0].data);
					}
				}
			}
			PrefsAccess [] states = readGameFiles(gameStatesDir, "hgs", gameName, userName, privilegeSite, gameId, false, false);
			if (states != null) {
				stats.setValueBytes(states[0].data);
				stats.setStartTime(getFileTimestamp(gameStatesDir, gameName, userName, privilegeSite, gameId));
			}
			updateProgress(stats, pack, gameName, game);
			return true;
		}
		
		// Special-group stats gather one sample per state file. The end time is only looked up
		// while it is still 0, so the folder check runs once per stats entry.
		if (CategoryChecks.isSpecialGroup(game.categoryId)) {
			PrefsAccess [] states = readGameFiles(gameStatesDir, "hgs", gameName, userName, privilegeSite, gameId, false, false);
			if (states != null)
				stats.addSample(states[0].data, gameId, getFileTimestamp(gameStatesDir, gameName, userName, privilegeSite, gameId));
			
			if (stats.getEndTime() == 0)
				updateProgress(stats, pack, gameName, game);
		} else if (gameId == pNumber) { // Regular puzzles
			stats.addValue(currProgress, pack.getDistanceFrom(gameId));
			return true;
		} else {
			double progress = computeProgress(gameName, userName, privilegeSite, gameId, pack);
			stats.addValue(progress, pack.getDistanceFrom(gameId));
		}
		return false;
	}

	/**
	 * Returns the state file's last-modified time, or 0 when the file does not exist.
	 */
	private long getFileTimestamp(StoragePaths access, String gameName, String userName, String privilegeSite, int gameId)
	{
		String dir = resolveDir(access, privilegeSite, gameName);
		String filePath = getFilePath(dir, "hgs", gameName, userName, gameId);
		File f = new File(filePath);
		return f.lastModified();
	}

	/**
	 * Reads the last used id from NextGameId.txt. Values of 0 or less become 0; if the file is
	 * missing or unreadable, 0 is written back and returned, so the first new id after
	 * incrementing is 1.
	 */
	private int readNextGameId(String gamesDir) throws IOException
	{
		int id = 0;
		try {
			InputStreamReader in = new InputStreamReader(new FileInputStream(gamesDir + "/NextGameId.txt"), "UTF-8");
			BufferedReader reader = new BufferedReader(in);
			String input = reader.readLine();
			reader.close();
			if ((id = Integer.parseInt(input)) <= 0)
				id = 0;
		} catch (Exception e) {
			writeNextGameId(gamesDir, id);
		}
		return id;
	}

	/**
	 * Skips a fixed run of fields in the first piece of primary data and returns the int that
	 * follows. Any read error, including null primary data, yields 0 and a log line.
	 */
	private int getItemsToFind(SaveFileInfo sfInfo)
	{
		int itemsToFind;
		try {
			DataBuffer s_data = new DataBuffer(sfInfo.primary[0].data);
			s_data.readInt();
			s_data.readString();
			s_data.readInt();
			s_data.readString();
			s_data.readString();
			s_data.readInt();
			s_data.readInt();
			s_data.readByte();
			s_data.readByte();
			s_data.readByte();
			s_data.readByte();
			s_data.readByte();
			s_data.readByte();
			s_data.readString();
			s_data.readBoolean();
			s_data.readByte();
			s_data.readString();
			s_data.readInt();
			s_data.readInt();
			s_data.readInt();

			s_data.readString();
			s_data.readString();
			s_data.readInt();
			s_data.readInt();
			s_data.readLong();

			s_data.readInt();
			itemsToFind = s_data.readInt();
		} catch (Exception e) {
			itemsToFind = 0;	
			System.out.printf("Failed to extract ItemsToFind for gameId = %d\n", sfInfo.id);
		}
		return itemsToFind;
	}
	
	/**
	 * Walks the pack zip entry by entry until the entry named with gameId is found. The returned
	 * position is 1-based in zip order; for example, the third entry gives 3. When nothing
	 * matches, position -1 with null data is returned.
	 */
	private SaveFileInfo findGameInZip(String gameName, String userName, String privilegeSite, int gameId, int packId, boolean incState, boolean archive)
	{				
		try {
			final AppInfo game = GameCatalog.findByCode(gameName);
			PrefsAccess [] states = null;
			String dir;
			
			// Games flagged usesGamesDir with a known user code keep zips in the shared cache
			// Games folder; otherwise, or when that folder is unavailable, the resolved storage
			// folder is used.
			if (game.usesGamesDir && KnownCodes.isKnownCode(userName)) {
				dir = gamesDir.getCacheSubdirectoryPath("Games");
				if (dir != null)
					dir += "/" + gameName;
			} else
				dir = null;
			if (dir == null)
				dir = resolveDir(gamesDir, privilegeSite, gameName);

			if (dir != null) {
				DataHandle zipSrc = openPackZip(gameName, userName, dir, packId);
				NamedDataSource entry;
				int index = 1;
				try {
				while (true) {
					entry = zipSrc.getSource();
					if (entry == null)
						break;
					String filePath = entry.getName();
					int pos = filePath.indexOf('.');
					int id = Integer.parseInt(filePath.substring(0, pos));
					if (id == gameId) {
						// archive doubles as the keepHidden flag here, so archived reads keep the
						// last piece and normal reads drop it.
						PrefsAccess [] games = readGameFile(entry, archive, false);
						if (incState)
							states = readGameFiles(gameStatesDir, "hgs", gameName, userName, privilegeSite, gameId, archive, false);
						zipSrc.close();
						return new SaveFileInfo(gameId, packId, userName, index, games, states, false); 
					}
					index++;
				}
				} catch (Exception e) {
					if (zipSrc != null)
						zipSrc.close();
					throw e;
				}
				zipSrc.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new SaveFileInfo(gameId, packId, userName, -1, null, null, false);
	}
	
	// Open pack zip from either the bundled pack archive or the games directory
	private DataHandle openPackZip(String gameName, String userName, String dirPath, int packId)
	{
		// A multiplier of -1 stands for the default pack file name throughout this method.
		int multiplier = -1;
		CatalogSource source = CatalogSource.getSource(userName);
		ProductBase pack = source.getItem(packId);
		if (pack == null)
			System.out.printf("Pack %s not in the pack list\n", packId);
		if (pack != null && pack.isSelected()) {
			multiplier = pack.getMultiplier();
			// Selected packs are opened from the bundled archive by name; a multiplier of 1 is
			// mapped to -1, so it yields the same file name as the default.
			if (multiplier == 1)
				multiplier = -1;
			return PlatformHolder.platform.openNamedSession(userName, FileUtils.getPackFileName(packId, multiplier));
		}
		
		// Non-selected packs need the feature check; without it null is returned and callers log
		// the open failure.
		if (!GlobalContext.platform.hasFeature(2))
			return null;

		String filePath = dirPath + "/" + FileUtils.getPackFileName(packId, multiplier);
		File zipFile = new File(filePath);
		return PlatformHolder.platform.openFileSession(zipFile);
	}
	
	/**
	 * Derives a 0..1 fraction from the saved state: currentTime divided by totalTimesForItems. For
	 * example, 3 of 4 gives 0.75. A finished non-learning puzzle reports 0.99 rather than 1.0, and
	 * missing state gives 0.
	 */
	private double computeProgress(String gameName, String userName, String privilegeSite, int gameId, ProductBase pack)
	{
		PrefsAccess [] states = readGameFiles(gameStatesDir, "hgs", gameName, userName, privilegeSite, gameId, false, false);
		if (states == null)
			return 0;

		int totalTimesForItems = 0;
		int currentTime;
		boolean forLearning = false;
		String solution;
		DataBuffer s_data = new DataBuffer(states[0].data);
		s_data.readInt();
		s_data.readLong();
		s_data.readInt();
		s_data.readBoolean();
		currentTime = s_data.readInt();
		s_data.readInt();
		s_data.readInt();
		// The string field is either "F", which sets forLearning, or a decimal count used as the
		// total; any other text leaves the total at 0.
		solution = s_data.readString();
		if (solution != null) {
			forLearning = solution.equals("F");
			try {
				totalTimesForItems = Integer.parseInt(solution);
			} catch (NumberFormatException e) {
			}
		}
		s_data.readInt();
		// The multiplier stored in the state is copied onto the pack, which later changes the file
		// name openPackZip uses for it.
		int multiplier = s_data.readInt();
		pack.setMultiplier(multiplier);
		
		// With no total in the state, the count is read from the puzzle in the pack zip; when that
		// is also 0, the puzzle counts as completed and 1 is returned.
		if (totalTimesForItems == 0) {
			SaveFileInfo sfi = findGameInZip(gameName, userName, privilegeSite, gameId, pack.getProductId(), false, false);
			totalTimesForItems = getItemsToFind(sfi);
			// If there are no items to find, it has been completed.
			if (totalTimesForItems == 0)
				return 1;
		}

		if (!forLearning && currentTime == totalTimesForItems)
			return 0.99;
		return (double)currentTime * 1.0 / totalTimesForItems;
	}

	/**
	 * Loads a game file and its state file by id, with pack position 0. The archive flag picks the
	 * Archive subfolders and is stored in the result.
	 */
	private SaveFileInfo loadGameEntry(String gameName, String userName, String privilegeSite,
			int gameId, boolean keepHidden, boolean archive)
	{
		PrefsAccess [] games, states;
		
		// In session mode, SessionFlags.userName is used as the folder itself and no user name
		// goes into the file path.
		if (SessionFlags.enabled) {
			games = readGames(SessionFlags.userName, "hgf", gameName, null, gameId, keepHidden);
			states = readGames(SessionFlags.userName, "hgs", gameName, null, gameId, keepHidden);
		} else {
			games = readGameFiles(gamesDir, "hgf", gameName, userName, privilegeSite, gameId, keepHidden, archive);
			states = readGameFiles(gameStatesDir, "hgs", gameName, userName, privilegeSite, gameId, keepHidden, archive);
		}
		return new SaveFileInfo(gameId, 0, userName, 0, games, states, archive);
	}

	private boolean containsString(String [] strings, String str)
	{
		for (String elm : strings) {
			if (elm.equals(str))
				return true;
		}
		return false;
	}

	/**
	 * Returns isStale of the state file if it exists, otherwise of the game file, otherwise false.
	 * listSavedGames archives games for which this returns true.
	 */
	private boolean hasRecentFile(String gameName, String userName, String privilegeSite, int gameId)
	{
		String filePath = getFilePath(resolveDir(gameStatesDir, privilegeSite, gameName), "hgs", gameName, userName, gameId);
		File f = new File(filePath);
		if (f.exists())
			return isStale(f);
		
		filePath = getFilePath(resolveDir(gamesDir, privilegeSite, gameName), "hgf", gameName, userName, gameId);
		f = new File(filePath);
		if (f.exists())
			return isStale(f);
		
		return false;
	}

	// Marks the packs whose zip file or pack folder exists in the directory as processed
	private void recoverPackFiles(String dir, String name, String userName)
	{
		// Accepts .zip names and names shorter than 5 characters, treated as extracted pack
		// folders. Each match marks the matching catalog pack as processed.
		FilenameFilter filter;
		File f = new File(dir);
		
		if (f.exists()) {
			filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String fileName) {
					if (fileName.endsWith(".zip"))
						return true;
					return fileName.length() >= 5 ? false : true;	// for folder names
				}
			};

			// Recover pack files by setting processed to true
			String [] list = f.list(filter);
			if (list != null) {
				CatalogSource source = CatalogSource.getSource(userName);
				for (String fileName : list) {
					String entryName;
					int productNo;
					if (fileName.length() >= 5) {
						int pos = fileName.lastIndexOf('.');
						// The first character and the extension are dropped; for example,
						// "x42.zip" gives "42", which is looked up as a pack id.
						entryName = fileName.substring(1, pos);
					} else {
						try {
							productNo = Integer.parseInt(fileName);
							for (ProductBase pack : source.getItems()) {
								if (pack.getProductNumber() == productNo) {
									// A folder counts only if it holds the game file named after
									// the pack's product id, such as "<dir>/12/0000345.hgf".
									String packFilePath = String.format(Locale.US, "%s/%s/%07d.hgf", dir, fileName, pack.getProductId());
									if (new File(packFilePath).exists())
										pack.setProcessed(true);
									break;
								}
							}
						} catch (NumberFormatException numEx) {
						}
						continue;
					}
					
					int gameId;
					try {
						gameId = Integer.parseInt(entryName);
					} catch (NumberFormatException numEx) {
						continue;
					}
					ProductBase pack = source.getItem(gameId);
					if (pack != null)
						pack.setProcessed(true);
				}
			}
		}
	}
	
	/**
	 * Moves a file from Archive back into dir. The modification time is refreshed first, so
	 * isStale does not immediately send the file back to the archive on the next listing.
	 */
	private void restoreFromArchive(String gameName, String userName, String dir, String ext, int gameId)
	{
		String archiveDir = dir + "/Archive";
		String filePath = getFilePath(archiveDir, ext, gameName, userName, gameId);

		File file = new File(filePath);
		if (file.exists()) {
			// If the date cannot be set, growing the file by one byte and shrinking it back
			// updates the modification time instead.
			if (!file.setLastModified(System.currentTimeMillis())) {
				// Touch the file by changing its length when the date cannot be set
				try {
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					long size = raf.length();
					raf.setLength(size + 1);
					raf.setLength(size);
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			filePath = getFilePath(dir, ext, gameName, userName, gameId);
			file.renameTo(new File(filePath));
		}
	}

	/**
	 * Moves one file into dir/Archive, creating that folder. For state files it waits up to five
	 * times 100 ms while a save thread entry for the path still exists, then removes any .bak so
	 * it cannot be recovered later.
	 */
	private void moveToArchive(String gameName, String userName, String dir, String ext, int gameId)
	{ 
		String archiveDir = dir + "/Archive";
		FileUtils.ensureDirectory(archiveDir);

		String filePath = getFilePath(dir, ext, gameName, userName, gameId);
		if (ext.equals("hgs")) {
			// Wait briefly while a save thread is registered for the file
			for (int i = 0; i < 5; i++) {
				StateSaveThread thread = saveThreads.get(filePath);
				if (thread == null)
					break;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
		
		File inFile = new File(filePath);
		if (inFile.exists()) {
			String archivePath = getFilePath(archiveDir, ext, gameName, userName, gameId);
			inFile.renameTo(new File(archivePath));
		}
		
		if (ext.equals("hgs")) {
			// remove a lingering backup file when archiving
			String path = filePath + ".bak";
			File backFile = new File(path);
			if (backFile.exists())
				backFile.delete();
		}
	}

	// restore files that have been put in the Archive folder by the archiveGame call
	private void restoreBackups(String gameName, String userName, String privilegeSite, int gameId)
	{
		// Game files and state files are restored independently, so one can succeed when the other
		// folder cannot be resolved.
		String dir = resolveDir(gamesDir, privilegeSite, gameName);
		if (dir != null)
			restoreFromArchive(gameName, userName, dir, "hgf", gameId);
		
		dir = resolveDir(gameStatesDir, privilegeSite, gameName);
		if (dir != null)
			restoreFromArchive(gameName, userName, dir, "hgs", gameId);
	}
	
	// move the game and state files into the Archive folders
	private void archiveGame(String gameName, String userName, String privilegeSite, int gameId)
	{
		String dir = resolveDir(gamesDir, privilegeSite, gameName);
		if (dir != null)
			moveToArchive(gameName, userName, dir, "hgf", gameId);
		
		dir = resolveDir(gameStatesDir, privilegeSite, gameName);
		if (dir != null) 
			moveToArchive(gameName, userName, dir, "hgs", gameId);
	}

	/**
	 * Format: an int count of pieces, then for each a length int and that many bytes. Counts
	 * outside 1..6 are treated as corrupt, return null and close the source regardless of
	 * closeSource.
	 */
	private PrefsAccess [] readGameFile(DataSource in, boolean keepHidden, boolean closeSource) throws IOException
	{
		PrefsAccess[] games;

		reset();
		int pieceCount = readInt(in);
		if (pieceCount >= 1 && pieceCount <= 6) {
			// Without keepHidden the last piece is not read; for example, a count of 3 yields two
			// pieces and leaves the last bytes unread.
			if (!keepHidden)
				pieceCount--;	// last game is left out
			games = new PrefsAccess [pieceCount];
			for (int i = 0; i < pieceCount; i++) {
				int byteCount = readInt(in);
				byte [] bytes = readByteArray(byteCount, in);
				games[i] = new PrefsAccess(bytes);
			}
		} else {
			System.out.println("GameStorageManager.readGameFile(): file is corrupt");
			in.close();
			return null;
		}
		if (closeSource)
			in.close();
		return games;
	}

	/**
	 * Reads a game or state file from disk and returns null on a missing, unopenable or corrupt
	 * file.
	 */
	private PrefsAccess[] readGameFromFile(String filePath, boolean keepHidden, boolean preserveBackfile)
	{
		File inFile = new File(filePath);
		// When the file is missing but its .bak exists, the backup is renamed into place and then
		// read as if it had never been missing.
		if (preserveBackfile && !inFile.exists()) {
			String backupPath = filePath + ".bak";
			File backFile = new File(backupPath);
			if (backFile.exists()) {
				// recover file with last saved version
				System.out.printf("GameStorageManager: Recovering %s from backup file\n", filePath);
				backFile.renameTo(inFile);
			}
		}
		if (inFile.exists()) {
			DataSource in = PlatformHolder.platform.openFile(new File(filePath));
			if (in == null)
				return null;
			try {
				return readGameFile(in, keepHidden, true);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("GameStorageManger.readGameFromFile() Corrupt File: " + filePath);
				in.close();
				return null;
			}
		}
		return null;
	}

	// Rename .bak files whose state file is missing back to the state file
	private boolean recoverBackups(String gamesDir, String[] files, String[] bakFiles)
	{
		// Renames every .bak whose name without ".bak" is absent from files, and returns true if
		// any rename was attempted. The rename result is not checked.
		boolean test = false;
		for (String name : bakFiles) {
			int origPos = name.length() - 4;
			String origName = name.substring(0, origPos);	// remove ".bak"
			if (!containsString(files, origName)) {
				File bakFile = new File(gamesDir + "/" + name);
				bakFile.renameTo(new File(gamesDir + "/" + origName));
				System.out.printf("GameStorageManager: Recovering file %s while getting pack progress\n", origName);
				test = true;
			}
		}
		return test;
	}
	
	/**
	 * Names a file "<dir>/<id padded to 6 digits>.<ext>", for example "d/000042.hgs". Game files
	 * of game "AA" with a user name add it, as in "d/000042_BB.hgf". Ids of 1000000 and above
	 * simply print with more digits.
	 */
	public String getFilePath(String dir, String ext, String gameName, String userName, int gameId)
	{
		String filePath;
		if (gameName.equals("AA") && userName != null && ext.equals("hgf")) {
			filePath = String.format(Locale.US, "%s/%06d_%s.%s", dir, gameId, userName, ext);
		} else
			filePath = String.format(Locale.US, "%s/%06d.%s", dir, gameId, ext);
		return filePath;
	}

	/**
	 * Saves a game or state array and returns the id used, or -1 when folders cannot be resolved
	 * or writing throws.
	 */
	private int writeGame(StoragePaths access, String ext, String gameName, String userName, String privilegeSite, int gameId, PrefsAccess[] games, boolean stopped, boolean incrementId)
	{
		try {
			if (sequentialIds) {
				saveGames(rootPath, ext, gameName, userName, nextId++, games, false);
			} else {
				if (!gameStatesDir.isAvailable())
					return -1;

				String dir = resolveDir(access, privilegeSite, gameName);
				if (dir == null)
					return -1;
				String gamesRoot = resolveDir(gamesDir, privilegeSite, gameName);

				// A new id is the stored counter plus one, and the counter is only rewritten after
				// the save succeeds, so a failed save does not use up an id.
				if (incrementId) {
					gameId = readNextGameId(gamesRoot);
					gameId++;
				}
				saveGames(dir, ext, gameName, userName, gameId, games, stopped);
				if (incrementId)
					writeNextGameId(gamesRoot, gameId);
				return gameId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Lays out the same format readGameFile parses and writes it through XorCodec. The possibly
	 * reallocated buffer is returned, so the caller must keep the result.
	 */
	private byte [] writeGameBytes(OutputStream out, PrefsAccess[] games, byte[] output) throws Exception
	{
		int pos, count;
		byte [] data;
		
		// Size is a 4-byte count plus, per piece, a 4-byte length and its data; for example,
		// pieces of 10 and 20 bytes need 4 + 14 + 24 = 42 bytes.
		int fileSize = 4;
		for (int i = 0; i < games.length; i++)
			fileSize += games[i].data.length + 4;

		output = ensureBuffer(output, fileSize);
		pos = XorCodec.writeInt(games.length, output, 0);
		for (PrefsAccess game : games) {
			pos = XorCodec.writeInt(game.data.length, output, pos);
			data = game.data;
			count = data.length;
			pos = XorCodec.xorBytes(data, count, output, pos);
		}
		XorCodec.writeBytes(out, output, pos);
		return output;
	}
	
	private void writeNextGameId(String dir, int id) throws IOException
	{
		FileUtils.ensureDirectory(dir);
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(dir + "/NextGameId.txt"), "UTF-8");
		out.write(Integer.toString(id));
		out.close();
	}
	
	/**
	 * Sets the stats end time from the pack folder's modification time, trying the shared cache
	 * Games folder first and the storage root second.
	 */
	private void updateProgress(SampleStats sg, ProductBase pack, String gameName, AppInfo game)
	{
		String dir = gamesDir.getCacheSubdirectoryPath("Games");
		if (!updateFromDir(sg, pack, gameName, dir, game)) {
			dir = gamesDir.getStoragePath();
			updateFromDir(sg, pack, gameName, dir, game);
		}
	}

	private boolean updateFromDir(SampleStats sg, ProductBase pack, String gameName, String dir, AppInfo game)
	{
		if (dir == null)
			return false;
		// Special-group packs are looked up by the stats count as folder name; others by the
		// pack's product number.
		if (CategoryChecks.isSpecialGroup(game.categoryId)) {
			dir += "/" + gameName + "/" + sg.getCount();
		} else
			dir += "/" + gameName + "/" + pack.getProductNumber();
		File checkDir = new File(dir);
		if (checkDir.exists()) {
			sg.setEndTime(checkDir.lastModified());
			return true;
		}
		return false;
	}

	////////////////////////////////////////////////////////////////////////////
	///////////                 Public methods                       ///////////
	////////////////////////////////////////////////////////////////////////////
	
	public void refreshPackStatus(String gameName, String userName)
	{
		// Clears the processed flag on every non-selected pack, then sets it again for packs found
		// on disk, first in the storage folder and, for known codes or "AA", in the shared cache
		// folder.
		if (!isStorageReady() || !GlobalContext.platform.hasFeature(2))
			return;

		String dir = resolveDir(gamesDir, null, gameName);
		CatalogSource source = CatalogSource.getSource(userName);
		if (source == null || source.getItems() == null)
			return;
		for (ProductBase pack : source.getItems()) {
			if (!pack.isSelected())
				pack.setProcessed(false);
		}
		recoverPackFiles(dir, gameName, userName);
		
		if (!KnownCodes.isKnownCode(gameName) && !gameName.equals("AA"))
			return;
		
		dir = gamesDir.getCacheSubdirectoryPath("Games");
		if (dir != null) {
			dir += "/" + gameName;
			recoverPackFiles(dir, gameName, userName);
		}
	}

	/**
	 * A pack number of 0 loads a standalone saved game, optionally restoring it from the archive
	 * first and flagging the result with recordHistory. Other numbers load a puzzle from a pack:
	 * known user codes through loadPackGame, others by scanning the pack zip.
	 */
	public SaveFileInfo loadGameState(String gameName, String userName, String privilegeSite,
			int gameId, int packNumber, boolean restoreAfterUse)
	{
		if (!isStorageReady())
			return new SaveFileInfo(gameId, packNumber, userName, -1, null, null, false);
		if (packNumber == 0) {
			if (restoreAfterUse)
				backupGame(gameName, userName, privilegeSite, gameId);
			SaveFileInfo sgi = loadGameEntry(gameName, userName, privilegeSite, gameId, true, false);
			sgi.recordHistory = restoreAfterUse;
			return sgi;
		}
		
		CatalogSource source = CatalogSource.getSource(userName);
		ProductBase pack = source.getItem(packNumber);
		if (KnownCodes.isKnownCode(userName))
			return loadPackGame(gameName, userName, privilegeSite, pack, gameId);
		return findGameInZip(gameName, userName, privilegeSite, gameId, packNumber, true, true);
	}

	/**
	 * Returns the pack's puzzles with their states, or an Item with null data when storage or the
	 * folder is unavailable.
	 */
	public Item loadPack(String gameName, String userName, String privilegeSite, int packNumber)
	{
		if (isStorageReady()) {
			String dir = resolveDir(gamesDir, privilegeSite, gameName);
			if (dir != null)
				return readPackZip(gameName, userName, privilegeSite, dir, packNumber, false, true);
		}
		return new Item(null, packNumber);
	}
	
	/**
	 * Reads puzzles from the pack zip in zip order, numbering them from 1. The result is an Item
	 * with null data unless exactly getItemCount puzzles were read.
	 */
	public Item readPackZip(String gameName, String userName, String privilegeSite, String packDir, int packNumber, boolean keepHidden, boolean includeStates)
	{
		try {
			ArrayList<SaveFileInfo> games = new ArrayList<>();
			DataHandle zipSrc = openPackZip(gameName, userName, packDir, packNumber);
			if (zipSrc == null) {
				System.out.println("Cannot open pack file: " + FileUtils.getPackFileName(packNumber, -1));
				return new Item(null, packNumber);
			}
						
			CatalogSource source = CatalogSource.getSource(userName);
			ProductBase pack = source.getItem(packNumber);
			if (pack == null) {
				zipSrc.close();
				System.out.printf("Cannot find pack %d in the pack list\n", packNumber);
				return new Item(null, packNumber);
			}
			NamedDataSource entry;
			int pieceCount = 1;
			try {
			while (true) {
				entry = zipSrc.getSource();
				// Reading stops once the expected count is reached, so extra entries in the zip
				// are ignored.
				if (entry == null || pack.getItemCount() == games.size())
					break;

				String filePath = entry.getName();
				int pos = filePath.indexOf('.');
				int gameId = Integer.parseInt(filePath.substring(0, pos));
				
				PrefsAccess [] gameData = readGameFile(entry, keepHidden, false);
				PrefsAccess [] stateData = null;
				if (includeStates)
					stateData = readGameFiles(gameStatesDir, "hgs", gameName, userName, privilegeSite, gameId, keepHidden, false);
				// Each puzzle is tagged with the pack's app abbreviation rather than the caller's
				// user name.
				games.add(new SaveFileInfo(gameId, packNumber, pack.getAppAbbreviation(), pieceCount++, gameData, stateData, false));
			}
			} catch (Exception e) {
				zipSrc.close();
				throw e;
			}
			zipSrc.close();
			if (pack.getItemCount() != games.size()) {
				System.out.printf("Pack %d expects %d games, but zip contains %d games\n", 
						packNumber, pack.getItemCount(), games.size());
				return new Item(null, packNumber);
			}
			SaveFileInfo [] info = games.toArray(new SaveFileInfo [0]);
			return new Item(info, packNumber);
		} catch (Exception e) {
			System.out.println("Cannot open pack file: " + FileUtils.getPackFileName(packNumber, -1) + " with error " + e.getMessage());
			e.printStackTrace();
			return new Item(null, packNumber);
		}	
	}

	// Returns the saved games of the directory, optionally only those whose file name ends with the user name
	public Item getSavedGames(String gameName, final String userName, String privilegeSite, boolean archive)
	{
		// Each file name is split at '_' into an id and a two-character code, for example
		// "000042_BB.hgf" gives 42 and "BB"; names without '_' use the game name as the code.
		if (isStorageReady()) {
			String dir = resolveDir(gamesDir, privilegeSite, gameName);
			if (archive && dir != null)
				dir += "/Archive";
			if (dir != null) {
				File folder = new File(dir);
				if (folder.exists()) {
					String [] files = folder.list(new FilenameFilter()
					{
						@Override
						public boolean accept(File parent, String name)
						{
							if (userName == null)
								return name.endsWith(".hgf");
							return name.endsWith(userName + ".hgf");
						}
					});
					SaveFileInfo [] games;
					if (files != null && files.length > 0) {
						int length = files.length;
						games = new SaveFileInfo [length];
						int invalid = 0;
						int count = 0;
						for (String s : files) {
							int pos = s.indexOf('_');
							String idStr;
							String appCode;
							if (pos > 0) {
								idStr = s.substring(0, pos);
								appCode = s.substring(pos + 1, pos + 3);
							} else {
								idStr = s.substring(0, s.indexOf('.'));
								appCode = gameName;
							}
							try {
								int gameId = Integer.parseInt(idStr);
								// Valid entries fill the array from the front in order, so the
								// first count slots are always the valid ones.
								games[count++] = loadGameEntry(gameName, appCode, privilegeSite, gameId, false, archive);
								continue;
							} catch (NumberFormatException e) {
							}
							invalid++;
						}
						// Names whose id does not parse are dropped by copying the valid prefix
						// into a shorter array; if every name is invalid, the result has null
						// data.
						if (invalid > 0) {
							if (invalid == length)
								games = null;
							else {
							int validCount = files.length - invalid;
							SaveFileInfo [] valid = new SaveFileInfo [validCount];
							for (int i = 0; i < validCount; i++)
								valid[i] = games[i];
							games = valid;
							}
						}
					} else
						games = null;
					if (games != null)
						return new Item(games, 0);
				}
			}
		}
		return new Item(null, 0);
	}
	
	// Returns a sorted list of saved games from the specified directory.
	// Stale games that are not hidden are moved to the Archive folder instead.
	public ArrayList<SaveFileInfo> listSavedGames(String gameName, String userName, String privilegeSite, ArrayList<Integer> hidden)
	{
		// Games that are hidden, or whose hasRecentFile check is false, are listed; the rest are
		// archived. Files with a negative id are deleted, unparsable names are skipped, and the
		// list is sorted with the natural order of SaveFileInfo.
		if (!isStorageReady() || !GlobalContext.platform.hasFeature(2))
			return null;
		
		String dir = resolveDir(gamesDir, privilegeSite, gameName);
		if (dir != null) {
			File gamesDir = new File(dir);
			if (!gamesDir.exists() || !gamesDir.isDirectory())
				return null;
	
			ArrayList<SaveFileInfo> gameSet = new ArrayList<>();
			String[]files = gamesDir.list();
			if (files == null)
				return null;

			for (String s : files) {
				if (s.endsWith(".hgf")) {
					int pos = s.indexOf('_');
					String idStr;
					String gameName2;
					if (pos > 0) {
						idStr = s.substring(0, pos);
						gameName2 = s.substring(pos + 1, pos + 3);
					} else {
						pos = s.indexOf('.');
						idStr = s.substring(0, pos);
						gameName2 = gameName;
					}
					try {
						int gameId = Integer.parseInt(idStr);
						if (gameId >= 0) {
							if (hidden.contains(gameId) || !hasRecentFile(gameName, gameName2, privilegeSite, gameId)) {
								gameSet.add(new SaveFileInfo(gameId, gameName2));
							} else {
								archiveGameFiles(gameName, gameName2, privilegeSite, gameId);
							}
						} else {	// delete files with a negative id
							String path = dir + "/" + s;
							File bad = new File(path);
							bad.delete();
						}
					} catch (NumberFormatException e) {
					}
				}
			}
	
			Collections.sort(gameSet);
			return gameSet;
		}
		return null;
	}

	public ArrayList<ProductBase> listPacks(String appName, String userName)
	{
		return readPackList(appName, userName, null);
	}

	/**
	 * Deletes game files, then state files, in the normal or Archive folders. With includeLast,
	 * game files are kept and each state file's .bak is renamed back in place of the deleted state
	 * file, after which the first entry's state is reloaded and returned.
	 */
	public SaveFileInfo deleteGames(String gameName, String privilegeSite, SaveFileInfo[] gamesToDelete, 
			boolean isArchiveMode, boolean includeLast)
	{
		SaveFileInfo sfi = null;
		if (isStorageReady() && GlobalContext.platform.hasFeature(2)) {
			String dir = resolveDir(gamesDir, privilegeSite, gameName);
			if (isArchiveMode && dir != null)
				dir += "/Archive";
			if (dir != null) {
				for (SaveFileInfo info : gamesToDelete) {
					// Only ids below 1000000 have game files removed here; pack puzzles keep
					// theirs.
					if (info.id < 1000000 && !includeLast) {
						String filePath = getFilePath(dir, "hgf", gameName, info.packName, info.id);
						new File(filePath).delete();
					}
				}
			}

			dir = resolveDir(gameStatesDir, privilegeSite, gameName);
			if (isArchiveMode && dir != null)
				dir += "/Archive";
			if (dir != null) {
				for (SaveFileInfo info : gamesToDelete) {
					String filePath = getFilePath(dir, "hgs", gameName, info.packName, info.id);
					File stateFile = new File(filePath);
					stateFile.delete();
					
					// A registered save thread is told to stop and its pending data dropped, so it
					// cannot write the deleted file again; the map entry becomes null.
					StateSaveThread saver = saveThreads.get(filePath);
					if (saver != null) {
						synchronized (saver) {
							System.out.println("Removing save thread for: " + filePath);
							saver.pending = null;
							saver.stopped = true;		// stop the thread and release memory
							saveThreads.put(filePath, null);
						}
					}
					// Backups are handled only outside archive mode, since moveToArchive already
					// deleted the .bak when the file was archived.
					if (!isArchiveMode) {
						String path = filePath + ".bak";
						File backFile = new File(path);
						if (backFile.exists()) {
							if (includeLast)
								backFile.renameTo(stateFile);
							else
								backFile.delete();
						}
					}
				}
			}
		}
		if (includeLast) {  // retain the state of the last deleted file
			// The first element is used, so gamesToDelete must be non-empty when includeLast is
			// set.
			SaveFileInfo game = gamesToDelete[0];
			sfi =  loadGameState(gameName, game.packName, privilegeSite, game.id, game.lessonId, false);
		}
		return sfi;
	}

	/**
	 * Starts an asynchronous download of the pack file from the first host; nothing starts when
	 * the pack is not in the catalog. Completion is reported through the callback from onUpdate
	 * and onMessage.
	 */
	public void downloadPack(String gameName, String userName, String privilegeSite, int packNumber, ProgressCallback callback)
	{
		if (!isStorageReady()) {
			callback.fail("SD card not readable");
			return;
		}
		
		String dir = null;
		AppInfo game = GameCatalog.findByCode(gameName);
		if (game.usesGamesDir && KnownCodes.isKnownCode(userName)) {
			dir = gamesDir.getCacheSubdirectoryPath("Games");
			if (dir != null) {
				dir += "/" + gameName;
				FileUtils.ensureDirectory(dir);
			}
		}
		if (dir == null) 
			dir = resolveDir(gamesDir, privilegeSite, gameName);

		String host = ServerHosts.getHost(0);
		CatalogSource source = CatalogSource.getSource(userName);
		ProductBase pack = source.getItem(packNumber);
		if (pack != null) {
			// The host-independent suffix is kept in the task so onMessage can rebuild the URL for
			// the next host.
			String suffix = FileUtils.getPackPath("/Resources", pack, -1);
			String filePath = host + suffix;
			String target = dir + "/" + FileUtils.getPackFileName(packNumber, -1);
			downloader.report(0, filePath, target, new DownloadTask(gameName, filePath, suffix, pack, callback), true);
		}
	}

	/**
	 * Despite its name, this brings the game and state files back from the Archive folders.
	 */
	public void backupGame(String gameName, String userName, String privilegeSite, int gameId)
	{
		if (isStorageReady() && GlobalContext.platform.hasFeature(2))
			restoreBackups(gameName, userName, privilegeSite, gameId);
	}

	public void archiveGameFiles(String gameName, String userName, String privilegeSite, int gameId)
	{
		if (isStorageReady() && GlobalContext.platform.hasFeature(2))
			archiveGame(gameName, userName, privilegeSite, gameId);
	}

	/**
	 * Archive mode moves the listed games into Archive; otherwise they are restored from it.
	 */
	public void archiveGames(String gameName, String privilegeSite, SaveFileInfo[] files, boolean isArchiveMode)
	{
		if (isStorageReady() && GlobalContext.platform.hasFeature(2)) {
			for (SaveFileInfo game : files) {
				if (isArchiveMode)
					archiveGame(gameName, game.packName, privilegeSite, game.id);
				else
					restoreBackups(gameName, game.packName, privilegeSite, game.id);
			}
		}
	}

	/**
	 * Replaces any previous .bak with the current file by renaming, so the .bak holds the last
	 * saved version while the new file is being written.
	 */
	public void backupFile(String filePath)
	{
		File gameState = new File(filePath);
		if (gameState.exists()) {
			String backupPath = filePath + ".bak";
			File backFile = new File(backupPath);
			if (backFile.exists())
				backFile.delete();
			gameState.renameTo(backFile);
		}
	}

	/**
	 * Saves a game file; a negative gameId is rejected unless sequentialIds is set.
	 */
	public int saveGame(String gameName, String userName, String privilegeSite, PrefsAccess[] data, 
			boolean incrementId, int gameId)
	{
		if (sequentialIds || (isStorageReady() && gameId >= 0))
			return writeGame(gamesDir, "hgf", gameName, userName, privilegeSite, gameId, data, false, incrementId);
		return -1;
	}

	/**
	 * Overwrites the state of a game, always through a save thread. Ids above 999999 are written
	 * directly; smaller ids only when their game file exists, and the state path is then named
	 * without a user name.
	 */
	public int saveGameOverwrite(String gameName, String userName, String privilegeSite, int gameId,
			PrefsAccess[] data)
	{
		if (isStorageReady() && gameId >= 0) {
			if (gameId > 999999) {
				return writeGame(gameStatesDir, "hgs", gameName, userName, privilegeSite, gameId, data, true, false);
			} else {
				String dir = resolveDir(gamesDir, privilegeSite, gameName);
				if (dir != null && new File(getFilePath(dir, "hgf", gameName, userName, gameId)).exists())
					return writeGame(gameStatesDir, "hgs", gameName, null, privilegeSite, gameId, data, true, false);
			}
		}
		return -1;
	}

	/**
	 * With stopped set, the write goes to the path's save thread: a running thread has its pending
	 * array replaced and is woken, so only the latest data is written. Otherwise the file is
	 * written at once on the calling thread.
	 */
	public void writeGameState(String filePath, PrefsAccess [] games, boolean stopped, boolean preserveBackfile) throws Exception
	{
		if (stopped) {
			StateSaveThread saver = saveThreads.get(filePath);
			if (saver != null) {
				synchronized (saver) {
					saver.pending = games;
					saver.notify();
				}
			} else {
				saver = new StateSaveThread(filePath, games, preserveBackfile);
				saveThreads.put(filePath, saver);
				saver.start();
			}
		} else {
			// Only state files request the backup, because saveGames passes true just for the
			// "hgs" extension.
			if (preserveBackfile)
				backupFile(filePath);
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				writeBuffer = writeGameBytes(out, games, writeBuffer);
			} finally {
				out.close();
			}
		}
	}
	
	private void saveGames(String baseDir, String ext, String gameName, String userName, 
			int gameId, PrefsAccess[] data, boolean stopped) throws Exception
	{
		String filePath = getFilePath(baseDir, ext, gameName, userName, gameId);
		writeGameState(filePath, data, stopped, ext.equals("hgs"));
	}
	
	/**
	 * Session mode always counts as ready. Otherwise, when the Games root is unusable and the
	 * feature is present, both roots are created again before the check is repeated.
	 */
	public boolean isStorageReady()
	{
		if (SessionFlags.enabled)
			return true;
		if (!gamesDir.isUsable() && GlobalContext.platform.hasFeature(2)) {
			// try again to query the directory
			gamesDir = new StoragePaths("Games");
			gameStatesDir = new StoragePaths("GameStates");
		}			
		return gamesDir.isUsable();
	}

	/**
	 * Grows the buffer with 1000 spare bytes when it is missing or too small, so small size
	 * increases reuse it; for example, a 42-byte need gives 1042 bytes.
	 */
	byte[] ensureBuffer(byte[] output, int fileSize) {
		if (output == null || output.length < fileSize)
			output = new byte [fileSize + 1000];
		return output;
	}

	/**
	 * Copies one entry to fileName until read returns -1. A read of 0 bytes is treated as an
	 * error, so a stalled source cannot loop forever.
	 */
	private void extractFile(NamedDataSource entry, String fileName, byte [] inbuf) throws Exception
	{
		int count;
		FileOutputStream out = new FileOutputStream(fileName);
		try {
		while (true) {
			count = entry.read(inbuf);
			if (count == -1)
				break;
			if (count == 0) { 
				out.flush();
				out.close();
				throw new Exception("GameStorageManager.extractFile: Zero bytes read");
			}
			out.write(inbuf, 0, count);
		}
		} finally {
			out.close();
		}
	}


	/////////////////////////////////////////////////////////////////////
	///////////              State Save Thread              /////////////
	/////////////////////////////////////////////////////////////////////
	
	private class StateSaveThread extends Thread
	{
		/**
		 * pending holds data waiting to be written; current holds the data being or last written.
		 * readGameCached reads both under this object's lock.
		 */
		PrefsAccess [] pending, current;
		String path;
		FileOutputStream out;
		byte [] buffer;
		/**
		 * Set by deleteGames to end the thread at its next wake-up.
		 */
		boolean stopped;
		boolean backup;
		
		StateSaveThread(String filePath, PrefsAccess[] filePrefs, boolean backup) {
			path = filePath;
			pending = filePrefs;
			this.backup = backup;
		}
		
		/**
		 * Waits for pending data, moves it to current, then writes the file outside the lock, so
		 * new data can be queued during the write. A write error is logged and the loop continues.
		 */
		@Override
		public void run() {
			while (true) {
				// Wait for the next data to save. Arrays can be deleted by manager.
				synchronized (this) {	
					while (pending == null) {
						try {
							// Waking every 100 seconds lets a stopped thread exit even if it is
							// never notified.
							wait(100000);		// wait up to 100 seconds
							if (stopped)
								break;
						} catch (InterruptedException e) {
						}
					}
					// When stopped breaks the wait, pending may still be null; the stopped check
					// below returns before any write.
					current = pending;
					pending = null;
					if (stopped)
						return;
				}
				
				try {
					if (backup)
						backupFile(path);					
					out = new FileOutputStream(path);
					buffer = writeGameBytes(out, current, buffer);
					out.close();
				} catch (Exception e) {
					System.out.println("Error in writing state file: " + path);
					if (out != null) {
						try {
							out.close();
						} catch (IOException e1) {
						}
						out = null;
					}
				}
			}
		}
	}

	// Callbacks are posted through the platform handler
	@Override
	public void onMessage(int which, final String target, int statusCode, Object payload)
	{
		// Status 1 counts as success only when the file was also extracted; extraction runs only
		// when "Zips" appears after the start of the URL. Success is reported as 100 on the main
		// thread.
		final DownloadTask task = (DownloadTask)payload;
		
		// A downloaded zip file must also be extracted successfully
		if (statusCode == 1 && (task.url.indexOf("Zips") > 0 ? extractZipPack(task.gameName, target, task.product) : true)) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					task.callback.update(100);
				}
			};
			GlobalContext.platform.getMainThreadRunner().postRunnable(r);
			return;
		}
		
		final String message = "Failed to download from url: " + task.url;
		System.out.println(message);
		new File(target).delete();
		// Each failure deletes the partial file and retries the same target on the next host,
		// until every host has been tried; then the failure message is posted to the main thread.
		if (task.attempt + 1 < ServerHosts.getHostCount()) {
			task.url = ServerHosts.getHost(++task.attempt) + task.suffix;
			downloader.report(0, task.url, target, task, true);
		} else {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					task.callback.fail(message);
				}
			};
			GlobalContext.platform.getMainThreadRunner().postRunnable(r);
			System.out.println("Tried all download locations, giving up");
		}
	}

	// Reduce the 100 to 99
	@Override
	public void onUpdate(int which, int progress, Object payload)
	{
		DownloadTask task = (DownloadTask)payload;
		// Progress is capped at 99 here, so 100 only comes from onMessage after the download and
		// any extraction have succeeded.
		if (progress >= 100)
			progress = 99;
		task.callback.update(progress);
	}
}
