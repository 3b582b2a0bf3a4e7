package com.talrotix.helpers;

import com.talrotix.MainFrame;
import com.talrotix.amazon.DVDRec;
import com.talrotix.util.Logger;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

// ------------------------------------------------
// File CoverImages.java
// -----------------------------------------------

/**
 * Helper class to save and process cover images used by the application
 */

public final class CoverImages {

  private static Logger log = Logger.getLogger(CoverImages.class);

  /**
   * Returns false for a null file, an image that cannot be loaded, or any exception. Both record
   * image names are set to the source file name before copying; a scaled small copy takes the .jpg name.
   */
  public static boolean installCoverImages(File f, DVDRec rec) {
    try {
      if (f == null)
        return false;

      Image i = loadImage(f.toURL());
      if (i == null)
        return false;

      File rpath;

      int imgw = i.getWidth(null);
      int imgh = i.getHeight(null);

      rec.setLargeImageFile(f.getName());
      rec.setSmallImageFile(f.getName());

      // Images within 110x140 are copied unchanged as both large and small.
      if (imgw <= 110 && imgh <= 140) {
        copyImage("large", f);
        copyImage("small", f);

        return true;
      }

      copyImage("large", f);

      // Determine new width and height
      int neww = 110;
      int newh = 140;
      // Fits the image inside 110x140 keeping its shape. 300x600 gives a target of 0.5, under
      // 0.786, so the result is 70x140. 600x300 gives 2.0, so it is 110x55.
      double sourceAspect = 110 / (double) 140;
      double targetAspect = (double) imgw / (double) imgh;
      if (sourceAspect >= targetAspect)
        neww = (int) (newh * targetAspect); else
        newh = (int) (neww / targetAspect);

      rpath = new File(AppSettings.getDataDir() + "/images/small/" + f.getName());

      // Create new image based on neww and newh
      BufferedImage dest = new BufferedImage(neww, newh, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = dest.createGraphics();
      // The image has no alpha channel, so transparent source pixels end up on this white
      // background.
      g2d.setColor(new Color(255, 255, 255));
      g2d.fillRect(0, 0, neww, newh);

      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2d.drawImage(i, 0, 0, neww, newh, null);
      g2d.dispose();

      // Ensure output type is jpg
      String path = rpath.getAbsolutePath();
      // The small copy is always written as JPEG, with the name's extension, if any, replaced.
      int dot = path.lastIndexOf('.');
      if (dot <= path.lastIndexOf(File.separatorChar))
        dot = path.length();
      path = path.substring(0, dot) + ".jpg";
      ImageIO.write(dest, "jpg", new File(path));
      rec.setSmallImageFile(new File(path).getName());

      return true;

    } catch (Exception err) {
      log.warn("unexpected error ", err);
      return false;
    }
  }

  /**
   * Copy an image into the data directory, keeping its file name.
   *
   * @param subfold (images/*)
   * @param sourceFile
   */
  private static void copyImage(String subfold, File sourceFile) {
    // Copy errors are logged and not rethrown, so the caller still continues.
    String dest = "";
    try {
      String curname = sourceFile.getName();

      dest = AppSettings.getDataDir() + "/images/" + subfold + "/" + curname;

      InputStream in = new FileInputStream(sourceFile);
      try {
        OutputStream out = new FileOutputStream(dest);
        try {
          Setup.copyStream(in, out);
        } finally {
          out.close();
        }
      } finally {
        in.close();
      }

    } catch (IOException e) {
      log.error("installing image from " + sourceFile.getAbsolutePath() + " to " + dest, e);
    }
  }

  /**
   * Load an image at url.
   *
   * @param url
   * @return
   */
  private static Image loadImage(URL url) {
    if (url == null)
      return null;

    Image img = Toolkit.getDefaultToolkit().getImage(url);
    if (img == null)
      return null;

    // waitForID blocks the calling thread until the image finishes loading or fails. An interrupt
    // or a file that does not load as an image returns null.
    MediaTracker mt = new MediaTracker(MainFrame.getFrame());
    mt.addImage(img, 0);

    try {
      mt.waitForID(0);
      return mt.isErrorID(0) ? null : img;

    } catch (InterruptedException e) {}
    return null;
  }
}
