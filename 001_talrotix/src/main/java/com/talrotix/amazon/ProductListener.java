package com.talrotix.amazon;

/** listener for the events of Amazon search and batch query components */
public interface ProductListener {
    public void onStart(int total);

    /** called with a complete response */
    public boolean handleResponse(int code, String contentType, String document);
    
    /** message during processing */
    public void onMessage(String title, String msg);

    /** item loaded, with or without details */
    public void onItemLoaded(int ndx, DvdItem item, String asin, String detailsAsin, DvdItem dvd);

    /**
     * Failures are reported as a numeric code only, with no message text.
     */
    public void onError(int errorCode);
}
