package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.util.Logger;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JLabel;

/**
 * A class that displays the rating of a particular dvd with graphic images.
 * This is a singleton class.  The content is changed to correspond to the
 * record whose selection is reported through the event bus.  Clicking on the
 * label sets a new rating.  If blank content was specified as the rating for
 * the current record, rating zero is displayed.
 */
public final class RatingLabel extends JLabel implements EventListener
{
    private Logger log = Logger.getLogger(RatingLabel.class);

    /**
     * Images r0.png to r5.png; the index equals the rating 0-5. setRating indexes this array
     * directly, so a rating outside 0..5 throws ArrayIndexOutOfBoundsException.
     */
    private Image[] ratingImages = new Image[6];
    private int rating = 0;
    /**
     * The record being shown, or null when no row is selected.
     */
    DVDRec record;

    private static RatingLabel instance;

    public static RatingLabel getInstance()
    {
        if (instance == null)
            instance = new RatingLabel();
        return instance;
    }

    /**
     * Private: use getInstance. Registering with the event bus here means the single instance
     * follows selection from the moment it is built.
     */
    private RatingLabel()
    {
        // set up mouse event listener so we can change a rating by clicking
        addMouseListener(new MouseAdapter()
        {
                public void mouseClicked(MouseEvent event)
                {
                    rateFromClick(event);
                }
            }
        );
        // listen to changes in the selected rows
        EventBus.getInstance().addListener(this);
    }

    /**
     * Performs a rating change based on the position of the mouse cursor.
     * Nothing is done if no record is currently selected.
     * @param event containing the mouse event
     */
    private void rateFromClick(MouseEvent event)
    {
        // Shadows the field. A click right of x=90 leaves it at 0, which sets the rating to 0.
        int rating = 0;
        if (record == null)
            return;
        int x = event.getX();
        // Pixel bands from the left edge: up to 15 gives 1, 16-35 gives 2, 36-53 gives 3, 54-72
        // gives 4, 73-90 gives 5. For example x=40 gives 3.
        if (x <= 15)
        {
            rating = 1;
        }
        else
        if (x <= 35)
        {
            rating = 2;
        }
        else
        if (x <= 53)
        {
            rating = 3;
        }
        else
        if (x <= 72)
        {
            rating = 4;
        }
        else
        if (x <= 90)
        {
            rating = 5;
        }
        setRating(rating);
        // Stored as decimal text, for example "4". onEvent parses it back.
        record.setMyRating(Integer.toString(rating));
        DataStore.getInstance().updateRecordQuietly(record);
        DvdTablePanel.getInstance().refreshSelectedRow();
    }

    /**
     * Loads all the rating graphic images into an object array for quick
     * access later when the rating is changed.
     */
    public boolean loadImages()
    {

        try
        {
            for (int i = 0; i < ratingImages.length; i++)
            {
                String imageName = "/images/r" + i + ".png";
                URL imgUrl = getClass().getResource(imageName);
                if (imgUrl == null)
                {
                    log.error("rating image missing: " + imageName);
                    return false;
                }
                ratingImages[i] = Toolkit.getDefaultToolkit().getImage(imgUrl);
                if (ratingImages[i] == null)
                {
                    log.error("image is null for " + imageName);
                    return false;
                }
                // Waits until each image is fully loaded, so getWidth and getHeight in setRating
                // return real sizes instead of -1.
                MediaTracker mt = new MediaTracker(this);
                mt.addImage(ratingImages[i], 0);
                try
                {
                    mt.waitForID(0);
                }
                catch (InterruptedException e)
                {
                    log.error("interrupted while loading images", e);
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            log.error("loading rating images", e);
            return false;
        }
        return true;
    }

    public void setRating(int rating)
    {
        this.rating = rating;
        // loadImages must have succeeded first; an unloaded entry here is null.
        int w = ratingImages[rating].getWidth(this);
        int h = ratingImages[rating].getHeight(this);
        setPreferredSize(new Dimension(w, h));
        invalidate();
        repaint();
    }

    /**
     * Paints the image for the current rating.
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (ratingImages[rating] != null)
        {
            Graphics2D g2d = (Graphics2D) g;
            g2d.drawImage(ratingImages[rating], 0, 0, null);
        }
    }

    /**
     * Listens for events that indicate a different row within the main
     * table has been selected so the display will be updated.
     */
    public void onEvent(int eventType, Object whatChanged)
    {
        switch (eventType)
        {
        case 3:
            // The same record again is ignored, so its displayed rating is not recomputed.
            if (whatChanged == record)
                return;
            record = (DVDRec) whatChanged;
            int r = 0;
            // A blank rating shows as 0. Text that is not a whole number makes parseInt throw
            // NumberFormatException.
            if ((record != null) && (record.getMyRating().length() != 0))
            {
                r = Integer.parseInt(record.getMyRating());
            }
            setRating(r);
            break;
        default:
            break;
        }
    }
}
