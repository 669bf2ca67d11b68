/*
 * Keeps one current alert ad and one current display ad. Each is read first from an in-memory
 * cache, then from RecordStoreManager's brief or full store. A background Config download starts
 * when no ad exists or when an ad's status counter reaches its sequence. Config's thread reports
 * back through onDownloadResult, which stores each downloaded ad and caches it under key "1" for
 * alerts or "2" for ad type 33. MainMidlet.ALERT_ADS and DISPLAY_ADS mark that a download was
 * started for an empty store, and a failed download clears them again.
 */
package unnamed;

import com.rennevan.autumn.main.MainMidlet;

import java.util.Hashtable;

public final class AdManager
{

    /**
     * Only getInstance creates the object, and cache stays null until the first ad is cached.
     */
    private AdManager()
    {
        task = null;
        currentAd = null;
        cache = null;
    }

    /**
     * The cache holds one record per key, so a new ad for a key replaces the previous one.
     */
    private void cacheAd(SaveRecord ad, String adKey)
    {
        if(cache == null)
			cache = new Hashtable();
        cache.put(adKey, ad);
    }

    /**
     * Writes the cached display ad back to the full store and the cached alert ad to the brief
     * store; nothing is written before the first ad has been cached.
     */
    public final void saveAds()
    {
        if(cache != null)
        {
            RecordStoreManager.getInstance().saveFull((SaveRecord)cache.get(displayAdKey));
            RecordStoreManager.getInstance().saveBrief((SaveRecord)cache.get(alertAdKey));
        }
    }

    /**
     * Created lazily on the first call.
     */
    public static AdManager getInstance()
    {
        if(instance == null)
			instance = new AdManager();
        return instance;
    }

    /**
     * Returns null when neither the cache nor the brief store has an alert ad. currentAd is shared
     * with nextDisplayAd and holds whichever ad was fetched last.
     */
    public final SaveRecord nextAlertAd()
    {
        if(cache != null && cache.get(alertAdKey) != null)
            currentAd = (SaveRecord)cache.get(alertAdKey);
        else
        {
            currentAd = RecordStoreManager.getInstance().loadBrief();
            if(currentAd != null)
				cacheAd(currentAd, alertAdKey);
        }
        // The flag makes an empty store start only one download until onDownloadResult clears it
        // after a failure.
        if(currentAd == null && !MainMidlet.ALERT_ADS)
        {
			getInstance().startDownload("1", 34);
            MainMidlet.ALERT_ADS = true;
        } else
        if(currentAd != null)
        {
            // status counts how often the ad was handed out. With sequence 3 and status 0,
            // successive calls leave it at 1, 2 and 3; the fourth call starts a download, resets
            // it to 0 and ends at 1, while the cached ad is still returned.
            if(currentAd.status == currentAd.sequence)
            {
				getInstance().startDownload("1", 34);
				currentAd.status = 0;
            }
			currentAd.status++;
        }
        return currentAd;
    }

    /**
     * Same scheme as nextAlertAd, using the full store, type "2" and ad type 33.
     */
    public final SaveRecord nextDisplayAd()
    {
        if(cache != null && cache.get(displayAdKey) != null)
            currentAd = (SaveRecord)cache.get(displayAdKey);
        else
        {
            currentAd = RecordStoreManager.getInstance().loadFull();
            if(currentAd != null)
				cacheAd(currentAd, displayAdKey);
        }
        if(currentAd == null && !MainMidlet.DISPLAY_ADS)
        {
			getInstance().startDownload("2", 33);
            MainMidlet.DISPLAY_ADS = true;
        }
        if(currentAd != null)
        {
            if(currentAd.status == currentAd.sequence)
            {
				getInstance().startDownload("2", 33);
				currentAd.status = 0;
            }
			currentAd.status++;
        }
        return currentAd;
    }

    /**
     * Each call creates a new Config and thread, and task keeps only the latest one. Config.run
     * returns at once if another download is already running.
     */
    private void startDownload(String type, int adTypeId)
    {
        try
        {
            task = new Config(type, adTypeId, this, AppContext.getInstance().canvas);
            Thread thread = new Thread(task);
            thread.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Every ad in the batch of the given task is saved, as full records for type 33 and as brief
     * ones otherwise.
     */
    public final void onDownloadResult(Config task, String result)
    {
        // Any other result, including null, counts as failure and clears the matching flag so the
        // next request can download again.
        if(result != null && result.startsWith("Download successfully"))
        {
            SaveRecord saveRecords[] = task.ads;
            if(saveRecords != null && saveRecords.length > 0)
            {
                // Since the cache holds one record per key, the last ad of the batch is the one
                // left cached.
                if(task.adType == 33)
                {
                    for(int i = 0; i < task.ads.length; i++)
                    {
                        RecordStoreManager.getInstance().saveFull(task.ads[i]);
						getInstance().cacheAd(task.ads[i], displayAdKey);
                    }

                } else
                {
                    for(int i = 0; i < task.ads.length; i++)
                    {
                        RecordStoreManager.getInstance().saveBrief(task.ads[i]);
						getInstance().cacheAd(task.ads[i], alertAdKey);
                    }

                }
            }
        } else
        if(task.adType == 33)
            MainMidlet.DISPLAY_ADS = false;
        else
            MainMidlet.ALERT_ADS = false;
    }

    public Config task;
    public SaveRecord currentAd;
    private static AdManager instance = null;
    /**
     * Cache keys; they equal the type strings sent with each download.
     */
    public static String displayAdKey = "2";
    public static String alertAdKey = "1";
    private Hashtable cache;
	
}
