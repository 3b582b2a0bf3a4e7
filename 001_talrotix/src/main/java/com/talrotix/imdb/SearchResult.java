/*
 * Pairs an IMDb title id with its display title, which toString returns.
 */
package com.talrotix.imdb;

public class SearchResult {
    public String titleId;
    public String title;

    public SearchResult(String titleId, String title) {
        this.titleId = titleId;
        this.title = title;
    }

    public String toString()
    {
        return title;
    }
}
