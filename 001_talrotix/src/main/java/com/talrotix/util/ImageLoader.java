/*
 * Loads an image resource by name from the classpath root and blocks on a MediaTracker until the
 * toolkit has finished with it. It returns null when the resource is missing or the wait is
 * interrupted.
 */
package com.talrotix.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

/**
 * Utility function to load an image from the classpath.
 */
public class ImageLoader {

    public static Image loadImage(String strName, Component comp) {
        URL url = comp.getClass().getResource("/" + strName);
        if (url == null) {
            return null;
        }
        Image image = comp.getToolkit().getImage(url);
        MediaTracker tracker = new MediaTracker(comp);
        tracker.addImage(image, 0);
        try {
            // Blocks here so the caller does not get the image while getImage is still loading it
            // in the background.
            tracker.waitForID(0);
            if ((tracker.statusAll(false) & MediaTracker.ERRORED) != 0) {
            }
            return image;
        } catch (InterruptedException e) {
            return null;
        }
    }

}
