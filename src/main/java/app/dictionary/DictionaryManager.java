/*
 * Singleton that finds, validates and reads dictionary archives for the selected app and keeps the
 * loaded one in current. loadInitialDictionary builds the parallel langCodes and fileNames lists.
 * It then picks a built-in asset, an earlier download or a new download for the wanted language,
 * and starts a DictionaryLoader thread that calls back into loadDictionary. loadDictionary drives
 * readDictionary, which reads the archive's metadata entry "0" and then each tagged data file into
 * a Dictionary. Failures reach a DictionaryListener as numbers, and several failure paths fall
 * back to the first listed language.
 */
package app.dictionary;

import app.catalog.AppInfo;
import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.GlobalContext;
import app.core.Platform;
import app.index.store.TextEntry;
import app.index.store.WordDataReader;
import app.keyboard2.AppContext;
import app.locale.DataHandle;
import app.locale.DataSource;
import app.locale.EventListener;
import app.locale.ExternalStorageState;
import app.locale.FileUtils;
import app.locale.LineReader;
import app.locale.NamedDataSource;
import app.locale.PlatformHolder;

import com.havos.word.dictionary.data.UnreadableFileException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DictionaryManager {
    private static DictionaryManager instance;
    /**
     * Dictionary from the last full (not metadata-only) read. readDictionary sets it, and
     * loadInitialDictionary skips all loading while it is non-null.
     */
    private Dictionary current;
    /**
     * Cleared to null at the end of every full read; set from outside only through setPending.
     */
    private Dictionary pending;
    /**
     * Metadata-only dictionaries for the built-in files, filled once by getBuiltInDictionaries and
     * never rebuilt.
     */
    private ArrayList<Dictionary> cache;
	/**
	 * Parallel arrays built by loadFileList: fileNames[i] is the archive for langCodes[i]. Index 0
	 * is the language loaded whenever a fallback is needed, so both arrays must be non-empty for
	 * fallbacks to work.
	 */
	private String[] fileNames, langCodes;
	/**
	 * Every data file in an archive goes through this filter in readDictionary; files it rejects
	 * are skipped unread.
	 */
	private DictionaryFilter filter = new TypeFilter(DataType.WordFile);

	private DictionaryManager() {
	}
	
	/**
	 * Nothing is downloaded here. The URL and target path are handed to the listener. The target
	 * is the same "/AppFiles/Dictionaries/" path that loadInitialDictionary checks for an earlier
	 * download.
	 */
	private void downloadDictionary(DictionaryRequest req, String dir, DictionaryListener listener) {
		AppInfo appInfo = GameCatalog.getSelectedApp();
		// The request's site index picks the host. fetchDictionary raises it by one each time a
		// download from the current host fails.
		String host = app.locale.ServerHosts.getHost(req.getSite()); 
		String zipName = Dictionary.buildZipName(GameCatalog.getSelectedApp(), req.getLangCode());
		// For host h, app code WS and archive name z this gives "h/Dictionaries/WS/z".
		String url = String.format("%s/Dictionaries/%s/%s", host, appInfo.code, zipName);
		String file = dir + "/AppFiles/Dictionaries/" + zipName;
		listener.onDownloadNeeded(url, file, req);
	}
	
	/**
	 * Rebuilds langCodes and fileNames for the selected app on every call. With useDownloaded,
	 * every supported language whose keyboard dictionary accepts the app's category is listed.
	 * Otherwise the comma-separated list from AppInfo is used, its iOS variant on iOS; "en,fr"
	 * becomes ["en","fr"], with spaces not trimmed.
	 */
	private void loadFileList(boolean useDownloaded) {
		final AppInfo appInfo = GameCatalog.getSelectedApp();
		
		if (useDownloaded) {
			LanguageManager mgr = LanguageManager.getInstance();
			String[] codes = LanguageManager.getLanguageCodes();
			// This local list shadows the field until it is copied into this.langCodes below.
			ArrayList<String> langCodes = new ArrayList<String>();
			
			for (String lock : codes) {
				if (!mgr.isSupported(lock)) continue;
				AppContext context = AppContext.getInstance();
				app.keyboard2.Dictionary dict = context.getDictionary(lock);
				if (!dict.acceptsCategory(appInfo.categoryId)) continue;
				langCodes.add(lock);
			}
			
			this.langCodes = langCodes.toArray(new String[0]);
		} else {
			this.langCodes = 
				(GlobalContext.platform.getPlatform() == Platform.IOS ? appInfo.iosLanguages : appInfo.languages).split(",");	
		}
		
		// Outside the branch langCodes is the field again, so fileNames has the same length and
		// order as the list just built.
		fileNames = new String[langCodes.length];
		
		for (int index = 0; index < langCodes.length; index++) {
			fileNames[index] = Dictionary.buildZipName(appInfo, langCodes[index]);
		}
	}
	
	/**
	 * Linear search by exact name. Returns the first matching tag, or null, which readDictionary
	 * treats as an entry to skip.
	 */
	private FieldSpec findMeta(FieldSpec[] metaFiles, String fileName) {
		for (int index = 0; index < metaFiles.length; index++) {
            if (metaFiles[index].getName().equals(fileName)) {
                return metaFiles[index];
            }
        }
        
        return null;
    }
    
    /**
     * Uses the platform cache path for apps flagged for external storage, and the data path when
     * that flag is off or the cache path is null. Download targets and the earlier-download check
     * both use this directory, so they agree on where files live.
     */
    private String getDictionaryDirectory() {
 		String path = null;
 		
 		if (GameCatalog.getSelectedApp().externalStorage) {
     		path = PlatformHolder.platform.getCachePath();
 		}

 		if (path == null) {
 			path = PlatformHolder.platform.getDataPath();
 		}
 		
 		return path;
    }
    
	public static DictionaryManager getInstance() {
		if (instance == null) {
			instance = new DictionaryManager();
		}
		return instance;
	}

	/**
	 * Opens the second archive that free or basic apps read after the language archive; its name
	 * is built with the code "xx" in place of a language.
	 */
	private DataHandle openIndexFile(AppInfo appInfo) {
		String zipName = Dictionary.buildZipName(appInfo, "xx");
		return PlatformHolder.platform.openNamedSession(GameCatalog.getSelectedApp().code,
				zipName); 
	}
	
	/**
	 * Reads one archive from handle in order. The first entry must be named "0" and holds the file
	 * info and the tags describing every later entry. With dict null a new Dictionary is made from
	 * that info. With dict given, later entries are added into it and the info just read is not
	 * stored. step and steps place this pass in the overall progress. Returns null if the first
	 * entry is missing or misnamed.
	 */
	private Dictionary readDictionary(Dictionary dict, WordDataReader reader, DataHandle handle, boolean metaOnly,
			EventListener listener, AppInfo appInfo, int step, int steps) throws IOException {
		Dictionary result = null;
		NamedDataSource source = handle.getSource();
		int progress = 0;

		long startTime = System.currentTimeMillis();

        // Validate zip file
        if (source == null) {
        	System.out.println("Can not read zip file");
        	handle.close();
            return null;
        } else {
            String name = source.getName();
            
            if (!name.equals("0")) {
            	System.out.println(String.format("First file %s not expected meta file name", name));
                return null;
            }
        }
		
        // Read in meta data
        FileInfo info = reader.readInfo(source, appInfo);
        // The metaOnly return comes before any data file is read and leaves current and pending
        // unchanged.
        if (dict == null) {
        	result = new Dictionary(appInfo);
        	result.setInfo(info);
        	if (metaOnly) return result;
        } else {
        	result = dict;
        }

        FieldSpec[] metaFiles = reader.readTags(source);
		// Integer arithmetic: a single pass (steps 1, step 0) starts at 0, and the second of two
		// passes (steps 2, step 1) starts at 50.
		progress = (100 / steps) * step;

		if (listener != null) {
			listener.onUpdate(0, progress, null);
		}
        
        // Read in the remaining data files
		while ((source = handle.getSource()) != null) {
			String fileName = source.getName();
			FieldSpec spec = findMeta(metaFiles, fileName);

			// Verify meta data
			if (spec == null) {
				System.out.println("Can not find meta data for file " + fileName);
				continue;
			}

			if( ! filter.accept(fileName, spec.getType(),spec.getWeight())) continue;

			long start = System.currentTimeMillis();

            // Only these five types are read. A tag of any other type leaves the entry unread,
            // since there is no default case.
            switch (spec.getType()) {
            	case WordFile:
            		reader.readAllWords(result, source, step, steps);
            		break;
            	case ModifierData:
                	reader.readModifiers(result, source, fileName);
                	break;
            	case Details:
            		reader.readAllThings(result, source, step, steps);
            		break;
            	case Categories:
            		reader.readCategories(result, source);
            		break;
            	case MultipleWordData:
            		reader.readMultiWordData(result.getCache(), source, step, steps);
            }

			int time = (int) (System.currentTimeMillis() - start);

			System.out.println(String.format("Time Taken to read in %s: %s", spec.getType().name(), Integer.toString(time)));

			// Each file read adds 20/steps percent: 20 for one pass, 10 for two. Both start values
			// are multiples of those steps, so progress lands exactly on 100 and then stays there
			// for any further files.
			if (listener != null) {
				if (progress >= 100) {
					progress = 100;
				} else {
					progress += 20 / steps;
				}
				listener.onUpdate(0, progress, null);
			}
		}
		
		// If the last pass ended below 100, completion is reported once; earlier passes leave the
		// bar where it stopped.
		if (progress != 100 && listener != null) {
			if (steps == step + 1) {
				listener.onUpdate(0, 100, null);
			}
		}
		
		long endTime = System.currentTimeMillis();
		long totalTime = endTime - startTime;
		
		System.out.println("Time Taken to read in all data: " + totalTime);
		
		// A full read publishes its result as current, also after a second pass over an existing
		// dictionary. The revision comes from the info's getSize value, the same value
		// loadInitialDictionary compares with the app's dataVersion.
		current = result;
		current.setRevision(current.getInfo().getSize());
		pending = null;

		return result;
	}

	/**
	 * Loads each .txt file in the data path's AppFiles/UserCategories directory as one category.
	 * The name drops ".txt" (Animals.txt gives Animals), and each line is one word. The resulting
	 * list replaces the dictionary's modifiers, even when empty because the directory couldn't be
	 * made or holds no text files. Nothing changes when storage is unreadable.
	 */
	private void loadUserCategories(Dictionary dict) {
		ArrayList<TextEntry> entries = new ArrayList<TextEntry>();
		
	    if (PlatformHolder.platform.getStorageState() == ExternalStorageState.UNREADABLE) return;
		String dir = PlatformHolder.platform.getDataPath();
		
		if (FileUtils.ensureAppSubdirectory(dir, "UserCategories")) {
	        File root = new File(dir + "/AppFiles/UserCategories");
	
	        if (root.exists() && root.isDirectory()) {
	            File[] files = root.listFiles();
	
	            for (int i = 0; files != null && i < files.length; i++) {
	            	File file = files[i];
	            	String name = file.getName();
	
	            	if (file.isFile() && name.endsWith(".txt")) {
	            		String categoryName = name.substring(0, name.length() - 4);
	            		ArrayList<String> words = new ArrayList<String>();
	                    DataSource source = null;
		                LineReader reader;
	
	            		try {
	                        source = PlatformHolder.platform.openFile(file);
	            			reader = PlatformHolder.platform.createLineReader(source, "UTF-8");
			            	String word;
	
			            	while ((word = reader.readLine()) != null) {
			            		words.add(word);
			            	}
	            		} catch (IOException ex) {
	            			System.out.println("DictionaryListView: Failed to read in file: " + 
	            					file.getAbsolutePath() + " deleting");
	            			file.delete();
	            			ex.printStackTrace();
						} finally {
							if (source != null) {
								source.close();
							}
						}
	
	            		TextEntry entry = new TextEntry(categoryName, words);
	            		entries.add(entry);
	            	} 		
                }
            }
        }
        
        dict.setModifiers(entries);
	}
	
	/**
	 * Builds, on the first call only, a metadata-only dictionary for every built-in file, marked
	 * BuiltIn and versioned by file name. It needs loadFileList to have run first. Unreadable
	 * files are logged and left out, and later calls return the same list even if the file list
	 * has changed.
	 */
	public ArrayList<Dictionary> getBuiltInDictionaries() {
		if (cache == null) {
			this.cache = new ArrayList<Dictionary>();

			for (int index = 0; index < fileNames.length; index++) {
				try {
					DataHandle handle = PlatformHolder.platform.openNamedSession(GameCatalog.getSelectedApp().code, fileNames[index]);
					AppContext appContext = AppContext.getInstance();
					String langCode = langCodes[index];
					Dictionary dict = getInstance().loadDictionary(handle, true, null,
							appContext.getDictionary(langCode), GameCatalog.getSelectedApp());
					if (dict == null) continue;
					
					dict.setStorage(StorageLocation.BuiltIn);
					dict.setVersion(fileNames[index]);
					cache.add(dict);
				} catch (UnreadableFileException ex) {
					ex.printStackTrace();
				}
			}
		}
		 
		return cache;
	}
	
	/**
	 * Continues after a download step. data must be the DictionaryRequest given to
	 * onDownloadNeeded. With builtIn, location is opened and loaded on a new DictionaryLoader;
	 * without it, the download is retried from the next host. When the file can't be opened (error
	 * 4) or every host has failed (error 3), the listener is told and the first listed language is
	 * loaded instead.
	 */
	public DictionaryLoader fetchDictionary(String location, Object data, DictionaryListener listener, boolean builtIn) {
		DictionaryRequest req = (DictionaryRequest) data;
		DictionaryLoader loader = null;
		
		if (builtIn) {
			DataHandle handle = PlatformHolder.platform.openSession(location);
			
			if (handle != null) {
				AppContext appContext = AppContext.getInstance();
	    		app.keyboard2.Dictionary dict = appContext.getDictionary(req.getLangCode());
				loader = new DictionaryLoader(handle, listener, dict);
				loader.start();
				return loader;
			} else {
				listener.onLoadError(4);
			}
		} else {
			// With three hosts, a failure from site 0 retries site 1, a failure from site 1
			// retries site 2, and a failure from site 2 gives up because 3 is not below 3.
			int site = req.getSite() + 1;
			
			if (site < app.locale.ServerHosts.getHostCount()) {
				System.out.println(String.format("Can not fetch dictionary from %s, trying an alternative location",
					app.locale.ServerHosts.getHost(req.getSite())));
				req.setSite(site);
				downloadDictionary(req, getDictionaryDirectory(), listener);
				// Null tells the caller that no loader was started; the next step comes back
				// through the listener's download callback.
				return null;
			} else {
				System.out.println("Can not fetch dictionary from any sites, giving up and using default dictionary");
				listener.onLoadError(3);
			}
		}
		
		// Fallback: the first language's built-in archive, with the app language switched to
		// match.
		DataHandle handle = PlatformHolder.platform.openNamedSession(GameCatalog.getSelectedApp().code, fileNames[0]);
		AppContext appContext = AppContext.getInstance();
		app.keyboard2.Dictionary dict = appContext.getDictionary(langCodes[0]);
		appContext.setLanguage(langCodes[0]);
		loader = new DictionaryLoader(handle, listener, dict);
		loader.start();
		return loader;
	}
	
	/**
	 * Reads handle fully, or only its metadata when metaOnly is set, then builds the lookup
	 * structures the app's category needs. Free or basic apps get a second pass over the index
	 * archive into the same dictionary, so their progress is split into two steps. Any Exception
	 * or Error, OutOfMemoryError included, closes the handle and is rethrown as
	 * UnreadableFileException, which is what callers catch to delete or skip a file.
	 */
	public Dictionary loadDictionary(DataHandle handle, boolean metaOnly,
			EventListener progress, app.keyboard2.Dictionary info, AppInfo appInfo)
            throws UnreadableFileException {

		try {
			WordDataReader reader = new WordDataReader();
			// Category 1 skips the hash building below.
			boolean isSpecial = appInfo.categoryId == 1;
			int steps = 1;
			
			if (metaOnly == false && CategoryChecks.isFreeOrBasic(appInfo.categoryId)) {
				steps = 2;
			}

			Dictionary dict = readDictionary(null, reader, handle, metaOnly,
					progress, appInfo, 0, steps);
			// Closed here on every path that returns normally, including a null result from
			// readDictionary.
			handle.close();
			if (metaOnly) return dict;

			if (CategoryChecks.isFreeOrBasic(appInfo.categoryId)) {
				DataHandle indexHandle = openIndexFile(appInfo);
				try {
					readDictionary(dict, reader, indexHandle, false, progress, appInfo, 1, 2);
				} finally {
					indexHandle.close();
				}
			}

			if (!isSpecial) {
				dict.getIndexHolder().buildHashes();
				
				// Only app code CB and category 33 also hash the multi-word cache.
				if (appInfo.code.equals("CB") || appInfo.categoryId == 33) {
					dict.getCache().computeHashes();
				}
			}

			if (CategoryChecks.isFreeOrBasic(appInfo.categoryId)) {
				dict.initEntries();
				dict.getReader().buildIndex(dict, dict.isTypeOf(1));
			}

			if (GlobalContext.platform.getPlatform() != Platform.WEB && appInfo.code.equals("WS")) {
				// Here current is the dictionary just read, since the full read above assigned it.
				// User categories are added only off the web platform and for app code WS.
				if (current != null) {
					loadUserCategories(current);
				}
			}

			return dict;
        } catch (Exception ex) {
        	ex.printStackTrace();
        	
        	if (handle != null) { 
        		handle.close();
        	}
        	throw new UnreadableFileException("Can not read dictionary file");
        } catch (Error err) {
        	err.printStackTrace();
        	
        	if (handle != null) { 
        		handle.close();
        	}
        	throw new UnreadableFileException("Can not read dictionary file");
        }
	}
	
	/**
	 * Chooses and starts loading the first dictionary. The language is lang if given, else the
	 * saved choice, else the platform language. Sources are tried in order: a built-in asset (only
	 * with no saved choice or a BuiltIn one), then an earlier download that passes size and
	 * version checks, then a built-in asset after all, then a download request. Returns the
	 * started loader, or null when a download was requested, feature 2 is absent, or a dictionary
	 * is already current.
	 */
	public DictionaryLoader loadInitialDictionary(LanguageChoice choice, String lang, DictionaryListener listener) {
		int error = 0;
		File file = null;
    	boolean isIOS = GlobalContext.platform.getPlatform() == Platform.IOS;
    	boolean useDownloaded;
    	
		String packValue = GameCatalog.titleByLocale.get("packs_builtin");

		// The file list covers every supported language only when the locale table maps
		// packs_builtin to "all".
		if (packValue != null && packValue.equals("all")) {
			useDownloaded = true;
		} else {
			useDownloaded = false;
		}
		
		loadFileList(useDownloaded);

		// With a dictionary already current nothing is reloaded; the listener is told at once, on
		// the calling thread.
		if (current == null) {
			String langCode;
			int index;
			
			if (lang != null) {
				langCode = lang;
			} else {
				if (choice == null) {
					langCode = GlobalContext.platform.getLanguage();
				} else {
					langCode = choice.getLangCode();
				}
			}
			
			// Name of the built-in asset for the desired language, if there is one
			String path = null;

			AppContext appContext = AppContext.getInstance();
			
			// On iOS, ar and lv are replaced by en before the language is resolved.
			if (isIOS && (langCode.equals("ar") || langCode.equals("lv"))) {
				langCode = "en";
			}
			
			langCode = appContext.resolveLanguage(langCode);
    		app.keyboard2.Dictionary info = appContext.getDictionary(langCode);

    		LanguageManager.getInstance().saveLanguage(langCode);

            System.out.println("readInInitialDictionary, Dictionary Desired: " + langCode);
            
			if (choice == null || choice.getLocation() == StorageLocation.BuiltIn) {
				for (index = 0; index < langCodes.length; index++) {
					if (langCodes[index].equals(langCode)) break;
				}
				
				if (index < langCodes.length) {
					path = fileNames[index];
				}
			}
			
			if (path == null) {
				// Looking for a downloaded file needs platform feature 2; without it the caller
				// gets null and no listener call.
				if (!GlobalContext.platform.hasFeature(2)) {
					return null;
				}
				
				String dir = getDictionaryDirectory();
				file = new File(dir + "/AppFiles/Dictionaries/" +
						Dictionary.buildZipName(GameCatalog.getSelectedApp(), langCode));
	
				if (!file.exists()) {
					file = null;
				}
				
				if (file != null) {
		    		try {
						appContext.setLanguage(langCode);
						DataHandle handle = PlatformHolder.platform.openFileSession(file);
						Dictionary dict = getInstance().loadDictionary(
								handle, true, null, info,
								GameCatalog.getSelectedApp());
						
						int size = 0;
						// Expected sizes come from the app's catalog entry. A language missing
						// from it leaves size 0, which is logged and then fails the size check
						// below for any file longer than 2 bytes.
						DictionaryData data = DictionaryCatalog.dataByAppCode.get(GameCatalog.getSelectedApp().code);	

						for (index = 0; index < data.langCodes.length; index++) {
							if (data.langCodes[index].equals(langCode)) {
								size = data.sizes[index];
								break;
							}
						}
						
						if (size == 0) {
							System.out.println("Major error can not find expected size for lang code: " + langCode);
						}
						
						// Being more than 2 bytes off the expected size counts as corrupt: with
						// 1000 expected, 1002 passes and 1003 is deleted. A file that passes but
						// whose info size differs from the app's dataVersion is deleted as out of
						// date.
						if (dict == null || dict.getInfo() == null ||
							Math.abs(size - file.length()) > 2) {
				           	System.out.println("readInInitialDictionary, Deleting corrupt dictionary: " + file.getAbsolutePath() +
	            				"; Expected Size: " + size + "; Actual Size: " + file.length());		
							   file.delete();
							   file = null;
							} else if (dict.getInfo().getSize() != GameCatalog.getSelectedApp().dataVersion) {
				            	System.out.println(String.format("readInInitialDictionary, Dictionary file: %s out of date, deleting\n",
				            			file.getAbsolutePath()));
								   file.delete();
								   file = null;
								} else {
									// A kept file records its byte length, cast to int, as the
									// info's count.
									dict.getInfo().setCount((int) file.length());
								}
		    		} catch (UnreadableFileException ex) {
                    	System.out.println(String.format("readInInitialDictionary, Dictionary file: %s unreadable, deleting\n",
                    			file.getAbsolutePath()));
                    	file.delete();
                    	file = null;
		    		}
				}
			}
        	DataHandle handle = null;
			// The app language is switched before the loader starts, so it matches the dictionary
			// being read.
			appContext.setLanguage(langCode);

        	if (path != null) {
				handle = PlatformHolder.platform.openNamedSession(GameCatalog.getSelectedApp().code, path);
				DictionaryLoader loader = new DictionaryLoader(handle, listener, info);
				loader.start();
				return loader;
        	} else if (file != null) {
				handle = PlatformHolder.platform.openFileSession(file);
				DictionaryLoader loader = new DictionaryLoader(handle, listener, info);
				loader.start();
				return loader;
			} else {
				// Reached when a saved non-built-in choice had no usable download; a built-in
				// asset for the language is used if one exists.
				for (index = 0; index < langCodes.length; index++) {
					if (langCodes[index].equals(langCode)) break;
				}
				
				if (index < langCodes.length) {
					handle = PlatformHolder.platform.openNamedSession(GameCatalog.getSelectedApp().code, fileNames[index]);
					DictionaryLoader loader = new DictionaryLoader(handle, listener, info);
					loader.start();
					return loader;
				}
	
				path = getDictionaryDirectory();
	
				// A download is requested only if the Dictionaries directory can be made (else
				// error 1) and the catalog lists the language (else error 2). It starts from site
				// 0.
				if (FileUtils.ensureAppSubdirectory(path, "Dictionaries")) {
					DictionaryData data = DictionaryCatalog.dataByAppCode.get(GameCatalog.getSelectedApp().code);	
	
					for (index = 0; index < data.langCodes.length; index++) {
						if (data.langCodes[index].equals(langCode)) break;
					}
					
					if (index < data.langCodes.length) {
						DictionaryRequest req = new DictionaryRequest(langCode, 0, true);
						downloadDictionary(req, path, listener);
						return null;
					} else {
						error = 2;
					}
				} else {
					error = 1;
				}
			}

			// The error code reaches onLoadError, then loading falls back to the first listed
			// language.
			listener.onLoadError(error);
        	appContext.setLanguage(langCodes[0]);
			handle = PlatformHolder.platform.openNamedSession(GameCatalog.getSelectedApp().code, fileNames[0]);
			DictionaryLoader loader = new DictionaryLoader(handle, listener, appContext.getDictionary(langCodes[0]));
			loader.start();
			return loader;
		} else {
			listener.onLoaded();
		}
		
		return null;
	}

	public Dictionary getCurrent() {
		return current;
	}

	public DictionaryFilter getFilter() {
		return filter;
	}

	public void setPending(Dictionary pending) {
		this.pending = pending;
	}
}
