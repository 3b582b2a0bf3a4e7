package com.talrotix.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

public final class ImageLoader
{
    /** Loads an image resource with the given name from the classpath.
      * This method will wait
      * until the given image has been fully loaded before returning
      * so it is safe to use the dimensions of the resulting Image
      * object immediately following the call.
      */
    public static Image loadImage(String imageName, Component c)
    {
        // The leading slash resolves the name from the classpath root rather than from c's
        // package. A missing resource gives null.
        URL imageUrl = c.getClass().getResource("/" + imageName);
        if (imageUrl == null)
            return null;

        Image image = c.getToolkit().getImage(imageUrl);

        // wait for image to lock in
        MediaTracker tracker = new MediaTracker(c);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
            tracker.statusAll(false);
        } catch (InterruptedException ex) {
            // An interrupted wait returns null rather than a partly loaded image.
            return null;
        }

        return image;
    }
}
