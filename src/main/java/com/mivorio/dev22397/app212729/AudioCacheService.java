/*
 * Keeps a map of cached audio downloads inside an Android Service and answers each CacheStore call
 * by delegating to that map, with fixed fallbacks once it is gone. Work goes to other services by
 * intent: FileDownloader fetches a URL, AudioCacheSaver writes the map to a file and
 * AudioCacheLoader reads one back. Three nested receivers registered in onCreate turn their result
 * broadcasts into cache status changes and this service's own broadcasts. Switching cache files
 * runs save-then-load: useCacheFile queues the new name and saves the current file, the saver
 * receiver starts the queued load, and the loader receiver swaps in the loaded map.
 */
package com.mivorio.dev22397.app212729;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that acts as a CacheStore for audio files and downloads them into the cache
 * given their URL.
 */
public class AudioCacheService extends Service implements CacheStore {

    /** File name of the last loaded cache. */
    String cacheFileName = "";
    
    /** Cache file to load once the current save has finished. */
    String queuedFileName = "";
    
    /** Cache. */
    CacheStore cache = new AudioCacheMap();
    
    /** Downloader receiver. */
    private FileDownloaderReceiver downloaderReceiver;

    /** Saver receiver. */
    private AudioCacheSaverReceiver saverReceiver;
    
    /** Loader receiver. */
    private AudioCacheLoaderReceiver loaderReceiver;
    
    /** Listener. */
    StatusListener listener;
    
    /** Whether a save is in progress. */
    boolean saving;

    /** Whether a load is in progress. */
    boolean loading;

    /** File name of the save in progress. */
    String savingFileName;

    /** File name of the load in progress. */
    String loadingFileName;

    /** Handler. */
    private final Handler handler;
    
    /**
     * No args constructor.
     */
    public AudioCacheService() {
        super();
        // The no-argument Handler is bound to the Looper of the thread that constructs the
        // service.
        handler = new Handler();
    }
    
	/** Intent constant. */
	public static final String PREFIX = "com.mivorio.dev22397.app212729.";
	
    /** Intent constant to download the audio to the cache, the URL comes in EXTRA_FROM_URI. */
    public static final String ACTION_DOWNLOAD = 
        "com.mivorio.dev22397.app212729.AudioCache.action.DOWNLOAD";

    /** Intent constant to load a previously saved cache, filename in EXTRA_FILENAME. */
    public static final String ACTION_LOAD_CACHE = 
        "com.mivorio.dev22397.app212729.AudioCache.action.LOAD_CACHE";

    /** Intent constant to save the cache, filename in EXTRA_FILENAME. */
    public static final String ACTION_SAVE_CACHE = 
        "com.mivorio.dev22397.app212729.AudioCache.action.SAVE_CACHE";

    /** Intent constant to set a cache item; it is ignored by the service. */
    public static final String ACTION_SET_ITEM = 
        "com.mivorio.dev22397.app212729.AudioCache.action.SET_ITEM";

	/** Delete file. */
	public static final String ACTION_DELETE = PREFIX + "AudioCache.action.DELETE";

    /** Intent constant to start the service. */
	public static final String ACTION_START = PREFIX + "AudioCache.action.START";

    /** Broadcast when the cache has been saved. */
    public static final String ACTION_BROADCAST_SAVED = PREFIX + "AudioCache.broadcast.SAVED";
    
    /** Broadcast when the cache has been loaded. */
    public static final String ACTION_BROADCAST_LOADED = PREFIX + "AudioCache.broadcast.LOADED";
    
    /** Downloading. */
    public static final String ACTION_BROADCAST_DOWNLOADING = PREFIX + "AudioCache.broadcast.DOWNLOADING";
    
    /** Downloaded. */
    public static final String ACTION_BROADCAST_DOWNLOADED = PREFIX + "AudioCache.broadcast.DOWNLOADED";

    /** Deleted. */
    public static final String ACTION_BROADCAST_DELETED = PREFIX + "AudioCache.broadcast.DELETED";

    /** Already in cache. */
    public static final String ACTION_BROADCAST_ALREADY_IN_CACHE = PREFIX + "AudioCache.broadcast.ALREADY_IN_CACHE";

    /** Status changed. */
    public static final String ACTION_BROADCAST_STATUS_CHANGE = PREFIX + "AudioCache.broadcast.STATUS_CHANGE";
    
    /** Cancelled. */
    public static final String ACTION_BROADCAST_CANCELLED = PREFIX + "AudioCache.broadcast.CANCELLED";
    
    /** Error. */
    public static final String ACTION_BROADCAST_ERROR = PREFIX + "AudioCache.broadcast.ERROR";
    
    /** Source URL. */
    public static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";

    /** Target path. */
    public static final String EXTRA_TO_PATH = PREFIX + "extra.TO_PATH";

    /** Status for ACTION_BROADCAST_STATUS_CHANGE. */
    public static final String EXTRA_STATUS = PREFIX + "extra.STATUS";

    /** File for ACTION_BROADCAST_STATUS_CHANGE and ACTION_BROADCAST_ERROR. */
    public static final String EXTRA_FILE = PREFIX + "extra.FILE";

    /** Cache file name. */
    public static final String EXTRA_FILENAME = PREFIX + "extra.FILENAME";

    /** Autoplay. */
    public static final String EXTRA_AUTOPLAY = PREFIX + "extra.AUTOPLAY";
    
    /** Error message. */
    public static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

	/** Accept header. */
	public static final String EXTRA_ACCEPT_HEADER = PREFIX + "extra.ACCEPT_HEADER";
        
	/** Over write. */
	public static final String EXTRA_OVERWRITE = PREFIX + "extra.OVERWRITE";
        
	/** Unacceptable mime types header. */
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = PREFIX + "extra.UNACCEPTABLE_MIME_TYPES";
        
    /**
     * Creates the cache if needed and registers the broadcast receivers.
     */
	@Override
	public void onCreate() {
		// Runs before anything else so that ConnectivityUtil has this context by the time
		// downloadAudio asks ConnectivityUtil.isAvailable.
		ConnectivityUtil.init(this);
		// A null field or the shared AudioCacheMap.EMPTY instance is replaced by a fresh map, so
		// the listener added next is never attached to the shared empty map.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
		}
        // Only this map object gets the ServiceStatusListener; a map swapped in later by
        // AudioCacheLoaderReceiver gets a LoaderStatusListener instead.
        cache.addListener (new ServiceStatusListener(this));
		// Each receiver is built and registered only while its field is null, and onDestroy
		// unregisters it and sets the field back to null. This filter lists exactly the four
		// FileDownloader actions that FileDownloaderReceiver.onReceive handles.
		if (downloaderReceiver == null) {
            IntentFilter downloadFilter = 
                new IntentFilter("com.mivorio.dev22397.app212729.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.mivorio.dev22397.app212729.FileDownloader.broadcast.DOWNLOADING");
            downloadFilter.addAction("com.mivorio.dev22397.app212729.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.mivorio.dev22397.app212729.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloadFilter);
            }
		}
        // The saver filter covers SAVED, CANCELLED and ERROR, which are the three results
        // AudioCacheSaverReceiver reacts to.
        if (saverReceiver == null) {
            IntentFilter saverFilter = 
                new IntentFilter("com.mivorio.dev22397.app212729.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev22397.app212729.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev22397.app212729.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // Registering the saver receiver also clears any save-in-progress state, so a
                // later saveCache of any file name is not suppressed.
                saving = false;
                savingFileName = "";
            }
        }
        // The loader filter matches LOADED, CANCELLED and ERROR from AudioCacheLoader, and the
        // load-in-progress state is reset the same way as for saving.
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = 
                new IntentFilter("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFileName = "";
            }
        }
	}

    /**
     * Registers a receiver for broadcasts sent from within this application.
     */
    private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        // From API 33 the flag overload is used with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps do not reach these receivers; older versions use the plain overload. With no
        // Handler given, onReceive runs on the main thread, the same thread as onStartCommand, so
        // the saving and loading fields are used from one thread on these paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /** 
     * Destroy the service. 
     */      
	@Override
	public void onDestroy() {
		// Receivers are unregistered before the cache is set to null, so their onReceive code,
		// which uses service.cache directly without a null check, never sees a null map.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            // The save name is cleared before the final save below, so that save is sent even if a
            // save of the same file was still pending.
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Writes the current map back to the last loaded file. If no load ever completed,
        // cacheFileName is empty and saveCache does nothing. The saver receiver is already
        // unregistered, so the result of this save is not processed here.
        saveCache(cacheFileName);
        if (cache != null) {
			// Detaches the service's listener before the map is dropped. After this, every
			// CacheStore delegate returns its fallback ("", NONE, false, -1 or an empty item), and
			// saveCache, loadCache, downloadAudio and deleteAudio do nothing.
			cache.addListener(null);
        }
		cache = null;
	}

	/** 
	 * Handles the actions sent to the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    String action = intent.getAction();
		if (action.equals(ACTION_START)) {
			// Nothing to do.
		} else if (action.equals(ACTION_SAVE_CACHE)) {
            // A missing or empty file name falls back to the same fixed default for both save and
            // load, so a nameless save followed by a nameless load round-trips through one file.
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if (fileName == null || fileName.length() == 0) {
            	fileName = "com.mivorio.dev22397.app212729_cache.dat";
            }
            saveCache(fileName);
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if (fileName == null || fileName.length() == 0) {
            	fileName = "com.mivorio.dev22397.app212729_cache.dat";
            }
            loadCache(fileName);
        } else if (action.equals(ACTION_SET_ITEM)) {
            // Not handled.
        } else if (action.equals(ACTION_DOWNLOAD)) {
            String url = intent.getStringExtra(EXTRA_FROM_URI);
            // EXTRA_OVERWRITE becomes forceReload in downloadAudio, which both skips the
            // already-cached check and is passed on to FileDownloader as its own overwrite extra.
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            downloadAudio(url, overwrite, autoplay);
        } else if (action.equals(ACTION_DELETE)) {
            String url = intent.getStringExtra(EXTRA_FROM_URI);
            deleteAudio(url);
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }      

	/** 
	 * Returns a binder giving access to this service.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
	    // Each bind gets a new ServiceBinder constructed around this service instance.
	    return new ServiceBinder(this);
	}
	
	/** 
	 * When done with the service there is no unbind work to do.
	 */
	@Override
	public boolean onUnbind(final Intent intent) {
	    // Returning true asks the system to call onRebind, not onBind, when new clients bind after
	    // all have unbound.
	    return true;
	}

	/**
     * Loads the given cache file, saving the current cache first if another one is loaded.
     */      
    public final void useCacheFile(final String fileName) {
        // There are three cases. With no file loaded yet, the file is loaded directly and the
        // current map is replaced without being saved. A different file is queued while the
        // current file is saved, and the saver receiver loads it once that save ends. The same
        // file only drops any pending switch. Example: cacheFileName "a.dat" and
        // useCacheFile("b.dat") set the queue to "b.dat" and save "a.dat"; SAVED for "a.dat" then
        // calls loadCache("b.dat"), and LOADED sets cacheFileName to "b.dat".
        if (fileName != null && fileName.length() > 0) {
            // cacheFileName is only set when a LOADED broadcast arrives, so two quick calls before
            // the first load finishes both take this direct-load branch.
            if (cacheFileName == null || cacheFileName.length() == 0) {
            	// first time load occurs here.
            	loadCache(fileName);
            } else if (!fileName.equals(cacheFileName)){
            	queuedFileName = fileName;
                // If a save of this same file is already running, saveCache sends nothing, and the
                // queued load waits for that running save's result instead.
                saveCache(cacheFileName);
            } else {
                // A switch from a.dat to b.dat followed by a request for a.dat before the save
                // ends leaves nothing queued, so b.dat is never loaded.
                queuedFileName = "";
            }
        } 
    }

	/** 
	 * Saves the cache to the given file. Will not save if that file is already being saved. 
	 */
	final void saveCache(final String fileName) {
        // Repeats are suppressed only for the file name currently being saved. Saving a different
        // file overwrites savingFileName, so the saver receiver then ignores results for the
        // earlier name.
        if (fileName != null && fileName.length() > 0 && cache != null) {
            if (!fileName.equals(savingFileName)) {
                Intent saverIntent = new Intent(this, AudioCacheSaver.class);
                // The cast requires cache to be an AudioCacheMap, which every assignment shown
                // here provides; it is passed as the parcelable extra that AudioCacheSaver works
                // from.
                saverIntent.putExtra("com.mivorio.dev22397.app212729.extra.AUDIO_CACHE", 
                                     (AudioCacheMap) cache);
                saverIntent.putExtra(EXTRA_FILENAME, fileName);
                // The in-progress state is set before the saver is started, so a result broadcast
                // can always be matched against savingFileName.
                saving = true;
                savingFileName = fileName;
                startService(saverIntent);
            }
		}
    }

	/** 
	 * Loads the cache from the given file. Will not load if that file is already being loaded. 
	 */
	final void loadCache(final String fileName) {
        // A load still requires a non-null cache even though it replaces the map, so nothing is
        // loaded after onDestroy.
        if (fileName != null && fileName.length() > 0 && cache != null) {
            if (!fileName.equals(loadingFileName)) {
		        Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
		        loaderIntent.putExtra(EXTRA_FILENAME, fileName);
		        loading = true;
                loadingFileName = fileName;
		        startService(loaderIntent);
                // Clearing the queue when it names this file keeps the saver receiver from
                // starting a second load of the same file.
                if (fileName.equals(queuedFileName)) {
                    queuedFileName = "";
                }
            }
        }
    }

	// Access to CacheStore methods always via local cache object.
	
	@Override
	final public String getCacheDirectory() {
		return cache != null ? cache.getCacheDirectory() : "";
	}

	/**
	 * The listener is only stored in the field and is not passed on to the map, which keeps the
	 * ServiceStatusListener or LoaderStatusListener attached to it.
	 */
	@Override
	final public void addListener(final StatusListener listener) {
		this.listener = listener;
	}
	
	@Override
	final public void setSavedPosition(final String url, int position) {
		if (cache != null) {
			cache.setSavedPosition(url, position);
		}
	}
	
	@Override
	final public void setStatusAndSize(final String url, int size, CacheStatus status) {
		if (cache != null) {
			cache.setStatusAndSize(url, size, status);
		}
	}

	@Override
	final public void setStatus(final String url, CacheStatus status) {
		if (cache != null) {
			cache.setStatus(url, status);
		}
	}

	@Override
	final public void setPath(final String url, final String path) {
		if (cache != null) {
			cache.setPath(url, path);
		}
	}

	@Override
	final public String getUrl(final String key) {
		return cache != null ? cache.getUrl(key) : "";
	}

	@Override
	final public String getPath(final String url) {
		return cache != null ? cache.getPath(url) : "";
	}

	@Override
	final public CacheStatus getStatus(final String url) {
		return cache != null ? cache.getStatus(url) : CacheStatus.NONE; 
	}

	@Override
	final public boolean isDownloading(final String url) {
		return cache != null ? cache.isDownloading(url) : false; 
	}

	@Override
	final public int getSize(final String url) {
		// A size of -1 is the fallback when there is no map, the same value getSavedPosition uses
		// for a missing position.
		return cache != null ? cache.getSize(url) : -1; 
	}

	@Override
	final public String getTargetPath(final String url) {
		return cache != null ? cache.getTargetPath(url) : "";
	}

	@Override
	final public boolean isCached(final String url) {
		return cache != null ? cache.isCached(url) : false; 
	}

	@Override
	final public void setDownloading(final String url, boolean value) {
		if (cache != null) {
			cache.setDownloading(url, value);
		}
	}

    /**
     * Returns the play position saved by setSavedPosition, or -1 if none.
     */
    final public int getSavedPosition(final String url) {
        // This method is not in CacheStore, so it casts to AudioCacheMap to reach
        // getSavedPosition.
        return cache != null ? ((AudioCacheMap) cache).getSavedPosition(url) : -1;
    }

    @Override
    final public CacheItem getItem(final String url) {
        // With no map it returns CacheItem.empty() rather than null.
        return cache != null ? cache.getItem(url) : CacheItem.empty();
    }

    /**
     * Downloads the audio at the given URL into the cache directory.
     * If it is already cached and its file exists, broadcasts that it is already in the cache instead.
     *  
     * @param from source URL
     * @param forceReload causes a re-download even if it is already present
     * @param autoplay autoplay flag passed on with the download
     * @return true if the file is already in the cache or a download was started
	 */
	final public boolean downloadAudio(final String from, 
			final boolean forceReload, final boolean autoplay) {
        // There are three outcomes. A cached URL whose file exists, without forceReload, is marked
        // READY, announced with ALREADY_IN_CACHE (URL, path, autoplay), and true is returned.
        // Otherwise, with connectivity, the URL is marked QUEUED and downloading, and
        // FileDownloader is started. In every other case false is returned and nothing is
        // broadcast.
        if (cache != null && from != null && from.length() > 0) {
    		if (!forceReload && cache.isCached(from)) {
    		    String to = cache.getPath(from);
    		    File f = new File(to);
    		    // A cache entry whose file is missing on disk falls through to a fresh download
    		    // instead of being reported as ready.
    		    if (f.exists()) {
    		        cache.setStatus(from, CacheStatus.READY);
    		        Intent intent = new Intent();
    		        intent.setAction(AudioCacheService.ACTION_BROADCAST_ALREADY_IN_CACHE);
    		        intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(AudioCacheService.EXTRA_FROM_URI, from);
                    intent.putExtra(AudioCacheService.EXTRA_TO_PATH, to);
                    intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
                    sendBroadcast(intent);
    		        return true;
    		    }
    		}
	        if (ConnectivityUtil.isAvailable()) {
	            // QUEUED and downloading=true are set before the downloader starts, because
	            // FileDownloaderReceiver acts on a URL only while isDownloading is true.
	            cache.setStatus(from, CacheStatus.QUEUED);
	            cache.setDownloading(from, true);
	            // The cache directory is created ahead of the download so the downloader can write
	            // into it. The result of mkdirs is not checked.
	            new File(cache.getCacheDirectory()).mkdirs();
                String to = cache.getTargetPath(from);
	    	    // The target path is stored before the download begins, so getPath returns it
	    	    // during the download and the downloader receives that stored path.
	    	    cache.setPath(from, to);
	            Intent downloaderIntent = new Intent(this, FileDownloader.class);
	            downloaderIntent.putExtra(EXTRA_FROM_URI, from);
	            downloaderIntent.putExtra(EXTRA_TO_PATH, cache.getPath(from));
	            downloaderIntent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
		    	downloaderIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
	            downloaderIntent.putExtra(EXTRA_OVERWRITE, forceReload);
	            ArrayList<String> validate = new ArrayList<String>();
	            validate.add("text/html");
	            downloaderIntent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, validate);
	            startService(downloaderIntent);
	    		return true;
	    	}
        }
		return false;
	}

	/**
     * Delete the audio file at the correct path.
     */      
	final public boolean deleteAudio(final String from) {
        // Returns true whenever the map reports the URL as cached, even when the stored path is
        // empty and nothing happens. The deletion itself runs later through FileDeleteTask, and
        // DeleteResultListener receives the service, URL and path.
        if (cache != null && from != null && from.length() > 0) {
		         if (cache.isCached(from)) {    
		             String path = cache.getPath(from);
	                 if (path != null && path.length() > 0) {
	                     File f = new File(path);
	                     if (f.exists()) {
	                         FileDeleteTask task = new FileDeleteTask(
	                             new DeleteResultListener(this, from, path));
	                         task.execute(path);
	                     } else {
	                         // Just fix up status.
	                         cache.setDownloading(from, false);
	                         cache.setStatus(from, CacheStatus.READY);
	                     }
	                 }
	                 return true;
	             }
        }
		return false;
	}
	
    /**
     * Cancel file download.
     * 
     * @param from download url
     */
    final public void cancelDownload(final String from) {
        // Only a DOWNLOADING URL gets a CANCEL request to FileDownloader. QUEUED and every other
        // status are left alone. The outcome comes back as a FileDownloader CANCELLED broadcast,
        // which FileDownloaderReceiver maps to CacheStatus.CANCELLED.
        if (cache != null && from != null && from.length() > 0) {
            CacheStatus status = cache.getStatus(from);
            if (status == CacheStatus.QUEUED) {
                // Queued downloads are not cancelled here.
            } else if (status == CacheStatus.DOWNLOADING) {
                // Ask FileDownloader to cancel the download.
                Intent intent = new Intent("com.mivorio.dev22397.app212729.FileDownloader.action.CANCEL", null, 
                                           getApplicationContext(), FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, from);
                startService(intent);
            }
        }
    }
		
    /**
     * Each broadcast helper sends an intent with CATEGORY_DEFAULT via sendBroadcast, with no
     * package or permission set.
     */
    final void broadcastSaved(final String fileName) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.ACTION_BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }
    
    final void broadcastDeleted(final String from, final String to) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.ACTION_BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, from);
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, to);
        sendBroadcast(intent);
    }
	
    final void broadcastLoaded(final String fileName) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.ACTION_BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }
	
    final void broadcastDownloaded(final String from, final String to, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.ACTION_BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, from);
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, to);
        intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(final String from, final String to) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.ACTION_BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, from);
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, to);
        sendBroadcast(intent);
    }
    
    final void broadcastCancelled(final String fileName) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.ACTION_BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }
    
    final void broadcastStatusChange(final String from, final CacheStatus status) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.ACTION_BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as the enum's name string, not as the enum value.
        intent.putExtra(AudioCacheService.EXTRA_STATUS, status.name());
        intent.putExtra(AudioCacheService.EXTRA_FILE, from);
        sendBroadcast(intent);
    }
    
    /**
     * The file extra is empty, so saver, loader and message-less downloader errors do not say
     * which file failed.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILE, "");
        sendBroadcast(intent);
    }
    
    final void broadcastErrorMessage(final String from, final String message) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The URL goes into both EXTRA_FILE and EXTRA_FROM_URI, so receivers reading either key
        // find it.
        intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(AudioCacheService.EXTRA_FILE, from);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, from);
        sendBroadcast(intent);
    }
    
    final void broadcastErrorFile(final String to) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILE, to);
        sendBroadcast(intent);
    }
    
    /**
     * Receiver for the FileDownloader broadcast status. 
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {

      /**
       * Owning service.
       */
      final AudioCacheService service;
  
      /**
       * Creates the receiver for the given service.
       */
      public FileDownloaderReceiver(final AudioCacheService service) {
          super();
          this.service = service;
    	}

    	/* (non-Javadoc)
    	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    	 */
    	@Override
      public void onReceive(final Context context, final Intent intent) {
          // Each branch acts only while the map marks the URL as downloading, so broadcasts for
          // URLs this service did not queue are ignored, as are repeats after DOWNLOADED clears
          // the flag.
          String action = intent.getAction();
          if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
              String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
              if (from != null && from.length() > 0) {
                  if (service.cache.isDownloading(from)) {
                      String to = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                      service.cache.setStatus(from, CacheStatus.DOWNLOADING);
                      service.broadcastDownloading(from, to);
                  }
              }
          }	         
          // The DOWNLOADED branch clears the downloading flag and forwards the autoplay value
          // carried back by the downloader's broadcast, not any value stored in the service.
          if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
              String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
              if (from != null && from.length() > 0) {
                  if (service.cache.isDownloading(from)) {
                      String to = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                      service.cache.setDownloading(from, false);
                      service.cache.setStatus(from, CacheStatus.DOWNLOADED);
                      boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
                      service.broadcastDownloaded(from, to, autoplay);
                  }
              }
          } else if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.CANCELLED".equals(action)) {
              String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
              if (from != null && from.length() > 0) {
                  if (service.cache.isDownloading(from)) {
                      service.cache.setStatus(from, CacheStatus.CANCELLED);
                  }
              }
          } else if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.ERROR".equals(action)) {
              String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
              if (from != null && from.length() > 0) {
                  // An error with a non-empty message is forwarded with the URL; without a
                  // message, the generic error broadcast with an empty file is sent.
                  if (service.cache.isDownloading(from)) {
                      service.cache.setStatus(from, CacheStatus.ERROR);
                      String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                      if (message != null && message.length() > 0) {
                          service.broadcastErrorMessage(from, message);
                      } else {
                          service.broadcastError();
                      }
                  }
              }
          }
      }
    }

    /**
     * Receiver for the AudioCacheSaver broadcast status. 
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {

      /**
       * Owning service.
       */
      final AudioCacheService service;
  
      /**
       * Creates the receiver for the given service.
       */
      public AudioCacheSaverReceiver(final AudioCacheService service) {
          super();
          this.service = service;
    	}

    	/* (non-Javadoc)
    	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    	 */
    	@Override
      public void onReceive(final Context context, final Intent intent) {
          String action = intent.getAction();
          // SAVED, CANCELLED and ERROR for the current savingFileName all end the save the same
          // way and then start any queued load. A cache switch therefore goes ahead even when the
          // save failed or was cancelled. Results for any other file name are ignored.
          if ("com.mivorio.dev22397.app212729.AudioCacheSaver.broadcast.SAVED".equals(action)) {
              String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
              if (fileName != null && fileName.equals(service.savingFileName)) {
                  service.broadcastSaved(fileName);
                  service.saving = false;
                  service.savingFileName = "";
                  if (service.queuedFileName != null && service.queuedFileName.length() > 0) {
                  	// loadCache clears the queue itself when it starts this file; the assignment
                  	// below also clears it when loadCache returns early, for example when the file
                  	// is already being loaded.
                  	service.loadCache(service.queuedFileName);
                  	service.queuedFileName = "";
                  }
              }
          } else if ("com.mivorio.dev22397.app212729.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
              String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
              if (fileName != null && fileName.equals(service.savingFileName)) {
                  service.broadcastCancelled(fileName);
                  service.saving = false;
                  service.savingFileName = "";
                  if (service.queuedFileName != null && service.queuedFileName.length() > 0) {
                  	service.loadCache(service.queuedFileName);
                  	service.queuedFileName = "";
                  }
              }
          } else if ("com.mivorio.dev22397.app212729.AudioCacheSaver.broadcast.ERROR".equals(action)) {
              String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
              if (fileName != null && fileName.equals(service.savingFileName)) {
                  service.broadcastError();
                  service.saving = false;
                  service.savingFileName = "";
                  if (service.queuedFileName != null && service.queuedFileName.length() > 0) {
                  	service.loadCache(service.queuedFileName);
                  	service.queuedFileName = "";
                  }
              }
          }
      
      }
    }

    /**
     * Receiver for the AudioCacheLoader broadcast status. 
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

      public AudioCacheLoaderReceiver(final AudioCacheService service) {
          super();
          this.service = service;
    	}

    	final AudioCacheService service;
	
    	@Override
    	public void onReceive(final Context context, final Intent intent) {
    	  String action = intent.getAction();
    	  if ("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.LOADED".equals(action)) {
    	      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
    	      // Only a LOADED result for the file currently being loaded is applied: it records
    	      // the file name and replaces the whole map with the parcelable carried in the
    	      // broadcast.
    	      if (fileName != null && fileName.equals(service.loadingFileName)) {
    	          service.cacheFileName = fileName;
    	          service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev22397.app212729.extra.AUDIO_CACHE");
    	          if (fileName.equals(service.queuedFileName)) {
    	          	service.queuedFileName = "";
    	          }
    	          // The new map object does not get the ServiceStatusListener added in onCreate;
    	          // instead it gets a LoaderStatusListener built on this receiver.
    	          service.cache.addListener(new LoaderStatusListener(this));
    	          service.broadcastLoaded(fileName);
    	          service.loading = false;
    	          service.loadingFileName = "";
    	      }
    	  } else if ("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
    	      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
    	      // A cancelled or failed load only clears the load state, so cacheFileName and the
    	      // current map stay as they were.
    	      if (fileName != null && fileName.equals(service.loadingFileName)) {
    	          service.broadcastCancelled(fileName);
    	          service.loading = false;
    	          service.loadingFileName = "";
    	      }
    	  } else if ("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.ERROR".equals(action)) {
    	      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
    	      if (fileName != null && fileName.equals(service.loadingFileName)) {
    	          service.broadcastError();
    	          service.loading = false;
    	          service.loadingFileName = "";
    	      }
    	  }
	  
    	}
    }
}
