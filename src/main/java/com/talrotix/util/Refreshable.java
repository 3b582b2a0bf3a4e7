package com.talrotix.util;

/**
 * Interface for components that can be told to refresh.
 */
public interface Refreshable {
    public void refresh();
}
