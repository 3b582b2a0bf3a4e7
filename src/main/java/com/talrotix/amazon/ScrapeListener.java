/*
 * Callback interface for a scrape run: page loads, item filtering, record merges, completion.
 */
package com.talrotix.amazon;

public interface ScrapeListener {
    public void onPageLoaded(int itemCount);
    public boolean acceptItem(int itemNum, String label);
    public void onRecordMerged(DVDRec fetched, String key, DVDRec original, boolean isNew);
    public void onComplete();
}
