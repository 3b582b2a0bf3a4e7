/*
 * Draws a product's personal rating as one of six star images in a single shared label built by
 * getInstance(). loadImages() must run before any setRating() call, because setRating reads the
 * chosen image's size. EventBus events of type 3 switch the shown DvdItem and its rating. A click
 * maps its x position to a rating from 0 to 5, stores it as a string on the product, saves it
 * through DVDDataAgent and asks DvdListPanel to refresh its selected row.
 */
package com.talrotix.panels;

import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.EventBus;
import com.talrotix.util.AppLogger;
import com.talrotix.ValueListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JLabel;

/**
 * A label that is drawn with a images of star ratings, which can be clicked on to set the rating
 * for a given product.
 */
public class RatingLabel extends JLabel implements ValueListener
{
  //-------------------------------------------------------------------------------------------------
  // instance members
  //-------------------------------------------------------------------------------------------------

  private AppLogger log = AppLogger.forClass(RatingLabel.class);
  /**
   * Indexed by rating, so valid ratings are 0 to 5; the slots stay null until loadImages fills
   * them.
   */
  private Image[] ratingImages = new Image[6];  // rating images, 0 rating in element 0, etc.
  /**
   * Index into ratingImages; paintComponent draws that image.
   */
  private int rating = 0;                       // current image is ratingImages[rating]
  DvdItem product;                              // product whose rating we are showing

  //-------------------------------------------------------------------------------------------------
  // singleton construction
  //-------------------------------------------------------------------------------------------------

  private RatingLabel()
  {
    // register click listener
    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent event)
      {
        RatingLabel.this.handleClick(event);
      }
    });

    // register as listener for DVD selection events
    EventBus.getInstance().addListener(this);
  }

  //-------------------------------------------------------------------------------------------------

  private void handleClick(MouseEvent event)
  {
    // Clicks change nothing while no product is shown.
    if (product == null)
      return;

    int x = event.getX();
    int pos = 0;

    // Bands of the x coordinate in pixels from the left edge. For example, x = 40 is past 35 but
    // within 53, giving 3; a click beyond 90 leaves pos at 0, which clears the rating.
    if (x <= 15)
      pos = 1;
    else if (x <= 35)
      pos = 2;
    else if (x <= 53)
      pos = 3;
    else if (x <= 72)
      pos = 4;
    else if (x <= 90)
      pos = 5;

    setRating(pos);
    // Stored as a decimal string; onEvent parses it back with Integer.parseInt.
    product.setMyRating(Integer.toString(pos));
    DVDDataAgent.getInstance().updateDvd(product);

    // force the table to refresh the selected row
    DvdListPanel.getInstance().refreshSelectedRow();
  }

  //-------------------------------------------------------------------------------------------------

  public static RatingLabel getInstance()
  {
    // The first call builds the label and registers it on EventBus; later calls return the same
    // one.
    if (instance == null)
      instance = new RatingLabel();

    return instance;
  }

  //*************************************************************************************************
  // implementation
  //*************************************************************************************************

  /**
  * This method should be run before calling setRating() to display an image.  It
  * loads all required images.
  */
  public boolean loadImages()
  {
    try
    {
      for (int i = 0; i < ratingImages.length; ++i)
      {
        // Resource names run from r0.png to r5.png, one for each of the six array slots.
        String path = "/images/r" + i + ".png";
        URL imageUrl = getClass().getResource(path);

        if (imageUrl == null)
        {
          log.error("rating image missing: " + path);
          // Stops at the first missing image, leaving the later slots null.
          return false;
        }

        ratingImages[i] = java.awt.Toolkit.getDefaultToolkit().getImage(imageUrl);

        if (ratingImages[i] == null)
        {
          log.error("image is null for " + path);
          return false;
        }

        // load the image before returning
        java.awt.MediaTracker tracker = new java.awt.MediaTracker(this);
        tracker.addImage(ratingImages[i], 0);

        try
        { tracker.waitForID(0); }
        catch (InterruptedException x)
        {
          log.errorWithThrowable("interrupted while loading images", x);
          return false;
        }
      }

      return true;
    }
    catch (Exception x)
    {
      log.errorWithThrowable("loading rating images", x);
      return false;
    }
  }

  //-------------------------------------------------------------------------------------------------
  // public methods
  //-------------------------------------------------------------------------------------------------

  public void setRating(int aRating)
  {
    rating = aRating;
    // A rating outside 0–5 throws ArrayIndexOutOfBoundsException, and a null slot (images not
    // loaded) throws NullPointerException.
    int width = ratingImages[aRating].getWidth(this);
    int height = ratingImages[aRating].getHeight(this);
    // The preferred size follows the image, so layout managers size the label to fit the stars.
    setPreferredSize(new Dimension(width, height));
    invalidate();
    repaint();
  }

  //-------------------------------------------------------------------------------------------------

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    // Skips drawing while the slot is still null.
    if (ratingImages[rating] != null)
      ((Graphics2D) g).drawImage(ratingImages[rating], 0, 0, null);
  }

  //*************************************************************************************************
  // implementation -- ValueListener
  //*************************************************************************************************

  public void onEvent(int type, Object value)
  {
    if (type == 3)
    {
      // If the same object arrives again, the shown rating is kept.
      if (value == product)
        return;

      product = (DvdItem) value;

      // A null product or an empty rating shows zero stars.
      if (product == null || product.getMyRating().length() == 0)
        setRating(0);
      else
      {
        // parseInt throws NumberFormatException for non-numeric text, and values outside 0–5 fail
        // in setRating.
        setRating(Integer.parseInt(product.getMyRating()));
      }
    }
  }

  // class variables
  private static RatingLabel instance;
}
