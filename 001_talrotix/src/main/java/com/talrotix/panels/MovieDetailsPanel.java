/*
 * Shows details of the current movie in three stacked areas: an info strip drawn by InfoLabel at
 * the top, a large image in the centre, and a short wrapped plot drawn by DescriptionLabel at the
 * bottom. Bus events with id 3 carry a DvdItem, and onEvent passes it to both labels, which store
 * it and repaint. onEvent also asks DVDDataAgent for a large image URL for the centre label. Both
 * labels paint by hand with fixed fonts on fixed sizes. InfoLabel reaches the rating and sound
 * logos, which the constructor loads once, through the static accessors at the end of the class.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.ValueListener;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MovieDetailsPanel extends JPanel implements ValueListener {

    private JPanel topPanel;
    private JPanel bottomPanel;
    private Image dtsLogo;
    private Image dd51Logo;
    private Image dd61Logo;
    private Image ddLogo;
    private Image thxLogo;
    private Image mpaaGImage;
    private Image mpaaRImage;
    private Image mpaaPgImage;
    private Image mpaaPg13Image;
    private Image mpaaNc17Image;
    private JLabel trailerViewer;
    private JPanel trailerPanel;

    /**
     * Holds the last movie from the bus, even a null one or one that arrived while the panel was
     * hidden.
     */
    private DvdItem movie = null;

	InfoLabel infoLabel = new InfoLabel();

	/**
	 * Draws the title, credits, dates and a row of logos for one movie on a fixed 400 by 110 area;
	 * nothing is drawn until setMovie supplies a movie.
	 */
	class InfoLabel extends JLabel
   {

       private Font plainFont = new Font ("Arial", Font.PLAIN, 10);
       private int lineHeight = 10;
       private Font boldFont = new Font ("Verdana", Font.BOLD, 10);
       /**
        * Starts at 12 (10 plus 20 percent) and, like lineHeight, is replaced by real font metrics
        * on the first paint that has a movie.
        */
       private int boldLineHeight = (int)(10 + (10*0.2));
       private FontMetrics plainMetrics = null;
       private FontMetrics boldMetrics = null;
       private DvdItem movie = null;
       private Dimension size = new Dimension(400, 110);

       public void setMovie (DvdItem value)
       {
           movie = value;

           // invalidate plus repaint redraws the label with the new movie; the size never changes,
           // because getPreferredSize and getSize return one fixed Dimension.
           this.invalidate();
           this.repaint();
       }


       public void paintComponent (Graphics g)
       {
           super.paintComponent (g);
           g.setColor (this.getBackground());
           // Clearing the whole area first is what leaves a blank label when movie is null.
           g.clearRect (0, 0, this.getWidth(), this.getHeight());

           if (movie == null)
           {
               return;
           }

           // Metrics need a Graphics, so they are fetched on the first paint with a movie and
           // reused on every later paint.
           if (plainMetrics == null)
           {
               plainMetrics = g.getFontMetrics (plainFont);
               lineHeight = plainMetrics.getHeight();
               boldMetrics = g.getFontMetrics (boldFont);
               boldLineHeight = boldMetrics.getHeight();
           }
           g.setColor (Color.black);

           // y is the drawString baseline, so the title's baseline sits 10 pixels below the top.
           int x = 10;
           int y = 10;

           // draw the main title
           g.setFont (boldFont);
           drawText (g, x, y, movie.getTitle(), boldMetrics);
           // Two bold line heights leave a blank line under the title; with a bold height of 13,
           // the next baseline is 10 + 26 = 36.
           y += (boldLineHeight * 2);

           // draw the studio and director
           g.setFont (plainFont);
           // drawText returns the x just past the drawn text, so each piece on a line starts where
           // the previous one ended, plus a 20 or 15 pixel gap.
           x = drawText (g, x, y, movie.getStudio(), plainMetrics);
           x += 20; // gap
           // These getters are expected to return non-null strings; an empty string just skips its
           // piece.
           if (movie.getDirector().length() > 0)
           {
               x = drawText (g, x, y, "Directed by " + movie.getDirector(), plainMetrics);
               x += 20; // gap
           }
           if (movie.getRuntime().length() > 0)
               x = drawText (g, x, y, "Runtime: " + movie.getRuntime(), plainMetrics) + 15;

           // second line
           y += lineHeight;
           x = 10;
           if (movie.getLocation().length() > 0)
               x = drawText (g, x, y, "Location: " + movie.getLocation(), plainMetrics) + 15;

           // third line
           y += lineHeight;
           x = 10;
           if (movie.getReleased().length() > 0)
               x = drawText (g, x, y, "Released " + movie.getReleased(), plainMetrics) + 15;
           if (movie.getDvdReleased().length() > 0)
               x = drawText (g, x, y, "DVD Released " + movie.getDvdReleased(), plainMetrics) + 15;

           // fourth line
           y += lineHeight;
           x = 10;
           String mpaa = movie.getAgeRating();
           Image mpaaImage = null;
           // Ratings are matched exactly, so any other value, for example "NR", gets no image.
           if (mpaa.equals("G"))
               mpaaImage = getMpaaGImage(MovieDetailsPanel.this);
           else if (mpaa.equals("PG"))
               mpaaImage = getMpaaPgImage(MovieDetailsPanel.this);
           else if(mpaa.equals("PG-13"))
               mpaaImage = getMpaaPg13Image(MovieDetailsPanel.this);
           else if (mpaa.equals("R"))
               mpaaImage = getMpaaRImage(MovieDetailsPanel.this);
           else if (mpaa.equals("NC-17"))
               mpaaImage = getMpaaNc17Image(MovieDetailsPanel.this);
           // Text is also used when the matching image is null; an empty rating prints just "Rated
           // ".
           if (mpaaImage == null)
           {
               // just draw text
               x = drawText (g, x, y, "Rated " + mpaa, plainMetrics) + 15;
           }
           else
           {
               // draw image
               drawImage(mpaaImage, g, x, y);
               // Image.getWidth returns -1 while the width is still unknown; the gap then shrinks
               // to 14.
               x += (mpaaImage.getWidth(this) + 15);
           }

           // THX
           if (movie.isThx())
           {
               drawImage(getThxImage(MovieDetailsPanel.this), g, x, y);
               x += (getThxImage(MovieDetailsPanel.this).getWidth(this) + 15);
           }

           // now draw Dolby Digital
           String audio = movie.getAudio();
           // Both the 5.1 and the 6.1 logo are drawn if both strings appear; the plain Dolby logo
           // is drawn only when neither appears.
           if (audio.indexOf("Dolby Digital") != -1)
           {
               // The > 0 test does not count a "5.1" or "6.1" found at index 0 of the string.
               if (audio.indexOf("5.1") > 0 || audio.indexOf("6.1") > 0)
               {
                   if (audio.indexOf("5.1") > 0)
                   {
                       drawImage(getDd51Image(MovieDetailsPanel.this), g, x, y);
                       x += (getDd51Image(MovieDetailsPanel.this).getWidth(this) + 15);
                   }

                   if (audio.indexOf("6.1") > 0)
                   {
                       drawImage(getDd61Image(MovieDetailsPanel.this), g, x, y);
                       x += (getDd61Image(MovieDetailsPanel.this).getWidth(this) + 15);
                   }
               }
               else
               {
                   drawImage(getDdImage(MovieDetailsPanel.this), g, x, y);
                   x += (getDdImage(MovieDetailsPanel.this).getWidth(this) + 15);
               }
           }


           // draw DTS logo
           if (movie.getAudio().indexOf("DTS") != -1)
           {
               drawImage(getDtsImage(MovieDetailsPanel.this), g, x, y);
               x += (getDtsImage(MovieDetailsPanel.this).getWidth(this) + 15);
           }

       }


       /**
        * A null image is skipped; the result is always true, and the painting is handed to
        * ImagePainter.
        */
       public boolean drawImage (Image image, Graphics g, int x, int y)
       {
           if (image == null)
               return true;

           new ImagePainter (image, g, x, y);
           return true;
       }



       /**
        * Returns the x just after the text, or x unchanged when no metrics are given.
        */
       private int drawText (Graphics g, int x, int y, String text, FontMetrics metrics)
       {
           g.drawString (text, x, y);
           if (metrics == null)
               return x;
           return x + metrics.stringWidth (text);
       }



       /**
         * @see java.awt.Component#getPreferredSize()
         */
        public Dimension getPreferredSize()
        {
            // Returning one fixed Dimension makes layouts give this label 400 by 110, whatever it
            // shows.
            return size;
        }
        /**
        * @see java.awt.Component#getSize()
        */
        public Dimension getSize()
        {
            return size;
        }
   }


   //-----------------
	DescriptionLabel descriptionLabel = new DescriptionLabel();

	/**
	 * Draws up to five wrapped plot lines as plain text on a fixed 400 by 100 area.
	 */
	class DescriptionLabel extends JLabel
    {

        private Font plainFont = new Font ("Arial", Font.PLAIN, 10);
        private int lineHeight = 10;
        private FontMetrics metrics = null;
        private DvdItem movie = null;
        private Dimension size = new Dimension(400, 100);

        public void setMovie (DvdItem value)
        {
            movie = value;

            this.invalidate();
            this.repaint();
        }

        public void paintComponent (Graphics g)
        {
            super.paintComponent (g);
            g.setColor (this.getBackground());
            g.clearRect (0, 0, this.getWidth(), this.getHeight());

            if (movie == null)
            {
                return;
            }

            if (metrics == null)
            {
                metrics = g.getFontMetrics (plainFont);
                lineHeight = metrics.getHeight ();
            }
            g.setFont (plainFont);
            g.setColor (Color.black);

            int x = 10;
            // The first baseline is at 20; each further line moves down by the font height plus 2.
            int y = 20;
            
// find the part of the description we should show
			if (movie.getPlot().length() > 0)
			{
				// wrap the plot to 80 characters, showing at most 5 lines
				String[] lines = movie.wrapPlot (80);

				int i = 0;
				for (;i < lines.length && i < 5; i++)
				{
					// A wrapped line may still hold markup, so it is converted to plain text and
					// trimmed before it is drawn.
					String plotLine = com.talrotix.helpers.HtmlText.toPlainText(lines[i]).trim();
					x = drawText (g, 10, y, plotLine, metrics);
					y += lineHeight + 2;
				}
                // Leftover lines add "...." after the last drawn line. With a line height of 12,
                // five lines sit at baselines 20, 34, 48, 62 and 76, and y ends at 90. The dots go
                // at 90 - 14 = 76, at the x where line five ended.
                if (i < lines.length)
                    drawText (g, x, y - lineHeight - 2, "....", metrics);
            }
        }


        private int drawText (Graphics g, int x, int y, String text, FontMetrics metrics)
        {
            g.drawString (text, x, y);
            if (metrics == null)
                return x;
            return x + metrics.stringWidth (text);
        }



        /**
          * @see java.awt.Component#getPreferredSize()
          */
         public Dimension getPreferredSize()
         {
             return size;
         }
         /**
         * @see java.awt.Component#getSize()
         */
         public Dimension getSize()
         {
             return size;
         }
    }
    
    //----------------

	public MovieDetailsPanel()
	{
		super();
		// initComponents installs the BorderLayout that the cast below depends on.
		initComponents();
		EventBus.getInstance().addListener(this);
		// Logos are loaded once here and read later by InfoLabel through the static accessors.
		loadImages();
		
		BorderLayout lm = (BorderLayout)getLayout();
		lm.setVgap(0);
		
		// topPanel keeps JPanel's default FlowLayout, so the CENTER constraint has no effect there
		// and InfoLabel's fixed preferred size sets its space; bottomPanel has a BorderLayout, so
		// the description label fills it.
		topPanel.add(infoLabel, BorderLayout.CENTER);
		bottomPanel.add(descriptionLabel, BorderLayout.CENTER);
	}
	

    private void initComponents()
    {
        topPanel = new JPanel();
        trailerPanel = new JPanel();
        // The field is declared as JLabel, so the code casts it back to ScaledImageLabel wherever
        // that class's own methods are needed.
        trailerViewer = new ScaledImageLabel (350, 475);
        bottomPanel = new JPanel();
        
        setLayout(new BorderLayout());

        add(topPanel, BorderLayout.NORTH);
        
        // Each resize of the centre panel is forwarded to the image label's onComponentResized.
        trailerPanel.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                onResized(e);
            }
        });
        trailerPanel.add(trailerViewer);
        
        add(trailerPanel, BorderLayout.CENTER);
        
        bottomPanel.setLayout(new BorderLayout());
        

        add(bottomPanel, BorderLayout.SOUTH);

    }


    private void onResized(ComponentEvent e)
    {
        ((ScaledImageLabel)trailerViewer).onComponentResized(e);
    }


    public void onEvent(int eventId, Object param)
    {
        // Only event id 3 is handled; its param must be a DvdItem or null.
        if (eventId == 3)
        {
            movie = (DvdItem) param;
            // A null movie leaves the labels and the image showing the previous movie.
            if (movie == null)
                return;

            // While the panel is off screen nothing is updated, so it keeps older details until an
            // event arrives while it is showing.
            if (!isShowing())
                return;


			// set the movie info
			infoLabel.setMovie (movie);
			descriptionLabel.setMovie (movie);
			
			// set the image
			URL url = DVDDataAgent.getInstance().getLargeImageUrl (movie);
			// Without a URL the previous image stays.
			if(url != null)
				((ScaledImageLabel)this.trailerViewer).setImageUrl(url);
        }
    }


	// load pretty images
	private void loadImages ()
	{
		dtsLogo = ImageLoader.loadImage ("images/dtslogosmall.gif", this);
		dd51Logo = ImageLoader.loadImage ("images/dd51logosmall.gif", this);
		dd61Logo = ImageLoader.loadImage ("images/dd61logosmall.gif", this);
		ddLogo = ImageLoader.loadImage ("images/ddlogosmall.gif", this);
		thxLogo = ImageLoader.loadImage ("images/thxlogosmall.gif", this);
		mpaaGImage = ImageLoader.loadImage ("images/mpaa_g.gif", this);
		mpaaRImage = ImageLoader.loadImage ("images/mpaa_r.gif", this);
		mpaaPgImage = ImageLoader.loadImage ("images/mpaa_pg.gif", this);
		mpaaPg13Image = ImageLoader.loadImage ("images/mpaa_pg13.gif", this);
		mpaaNc17Image = ImageLoader.loadImage ("images/mpaa_nc17.gif", this);
	}

	
	////////////////////////////////////////////
	//// JUST THESE METHODS TO WORK WITH INNERCLASS ******
	
	static void resizeTrailer(MovieDetailsPanel thisComponent, ComponentEvent e)
	{
		// Static route to the private onResized for code that holds the panel.
		thisComponent.onResized(e);
	}

	/**
	 * These accessors take the outer panel explicitly; InfoLabel passes MovieDetailsPanel.this to
	 * read the logo fields.
	 */
	static Image getMpaaGImage(MovieDetailsPanel thisComponent)
	{
		return thisComponent.mpaaGImage;
	}

	static Image getMpaaPgImage(MovieDetailsPanel thisComponent)
	{
		return thisComponent.mpaaPgImage;
	}

	static Image getMpaaPg13Image(MovieDetailsPanel thisComponent)
	{
		return thisComponent.mpaaPg13Image;
	}

	static Image getMpaaRImage(MovieDetailsPanel thisComponent)
	{
		return thisComponent.mpaaRImage;
	}

	static Image getMpaaNc17Image(MovieDetailsPanel thisComponent)
	{
		return thisComponent.mpaaNc17Image;
	}

	static Image getThxImage(MovieDetailsPanel thisComponent)
	{
		return thisComponent.thxLogo;
	}

	static Image getDd51Image(MovieDetailsPanel thisComponent)
	{
		return thisComponent.dd51Logo;
	}

	static Image getDd61Image(MovieDetailsPanel thisComponent)
	{
		return thisComponent.dd61Logo;
	}

	static Image getDdImage(MovieDetailsPanel thisComponent)
	{
		return thisComponent.ddLogo;
	}

	static Image getDtsImage(MovieDetailsPanel thisComponent)
	{
		return thisComponent.dtsLogo;
	}
}
