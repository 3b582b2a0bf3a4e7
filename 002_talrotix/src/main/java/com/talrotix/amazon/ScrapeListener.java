package com.talrotix.amazon;

/**
 * Receives page, item, merge and completion events during a scrape.
 */
public interface ScrapeListener {
    public void onPageLoaded(int page);
    public boolean acceptItem(int itemNum, String url);
    public void onRecordMerged(DVDRec oldRec, String url, DVDRec newRec, boolean updated);
    public void onComplete();
}
