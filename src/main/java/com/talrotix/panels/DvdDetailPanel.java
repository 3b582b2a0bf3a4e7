/*
 * Lays out the details of the DVD record selected through the event bus. Info text and format
 * logos go at the top, a scalable poster in the centre, and a short plot summary at the bottom.
 * The constructor builds the panels, registers for events and loads the logo images. Each
 * selection event hands the record to the two custom-painted labels and loads the large image URL
 * into the poster label. The labels draw their text and images by hand with fixed preferred sizes
 * rather than using JLabel text.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.HtmlUtils;
import com.talrotix.util.ImageLoader;
import com.talrotix.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * DvdDetailPanel is the top level panel for showing
 * details about a selected DVDRec.
 */
public final class DvdDetailPanel extends JPanel implements EventListener {

	private final static Logger logger = Logger.getLogger(DvdDetailPanel.class);
	
	private JPanel topPanel;
	private JPanel centerPanel;
	private JLabel posterPanel;
	private JPanel bottomPanel;
	// info about DVD (title, director, etc)
	final class InfoLabel extends JLabel {

		private Font normalFont = new Font("Arial", Font.PLAIN, 10);
		/**
		 * Starting heights only; paintComponent replaces both heights with the real font metrics
		 * on its first paint.
		 */
		private int lineHeight = 10;
		private Font boldFont = new Font("Verdana",Font.BOLD,10);
		private int boldLineHeight = 12;

		private FontMetrics normalMetrics = null;
		private FontMetrics boldMetrics = null;
		
		private DVDRec record = null;
		
		/**
		 * A fixed size is reported for both getPreferredSize and getSize, so the layout always
		 * gives this label 400 by 170 pixels whatever its content.
		 */
		private Dimension preferredSize = new Dimension(400, 170);

		/**
		 * Show information about the specified record.
		 * @param rec DVDRec
		 */
		public void showRecord(DVDRec rec) {
			record = rec;

			// invalidate and repaint make the new record be drawn on the next paint pass; the
			// record itself is only read in paintComponent.
			invalidate();
			repaint();
		}

		public void paintComponent(Graphics g) {
			int x, y;
			int endx;
			Image img;
			
			super.paintComponent(g);
			g.setColor(getBackground());
			// Clears the whole area first, so a previous record's text never shows through.
			g.clearRect(0, 0, getWidth(), getHeight());

			if (record == null)
				return;

			// Metrics are taken from the first Graphics that paints and are cached for every later
			// paint.
			if (normalMetrics == null) {
				normalMetrics = g.getFontMetrics(normalFont);
				lineHeight = normalMetrics.getHeight();
				
				boldMetrics = g.getFontMetrics(boldFont);
				boldLineHeight = boldMetrics.getHeight();
			}

			g.setColor(Color.black);
			// y is the text baseline, so the first line sits about 10 pixels down.
			y = 10;
			x = 10;

			g.setFont(boldFont);
			drawText(g, x, y, record.getTitle(), boldMetrics);	
			// The title takes two bold line heights, which leaves a blank line under it.
			y += boldLineHeight * 2;
				
			g.setFont(normalFont);
			// drawText returns the x where the text ended, so fields on one row follow each other.
			// For example, a studio name 60 pixels wide drawn at x=10 returns 70, and the 20-pixel
			// gap puts the director text at 90.
			x = drawText(g, x, y, record.getStudio(), normalMetrics);
			x += 20;
			if (record.getDirector().length() > 0) {
				x = drawText(g, x, y, "Directed by " + record.getDirector(),normalMetrics);
				x += 20;
			}
			
			if (record.getRuntime().length() > 0) {
				x = drawText(g,x, y, "Runtime: " + record.getRuntime(), normalMetrics); 
			}
			y += lineHeight;

			// x is reset to the left margin at the start of each row.
			x = 10;
			if (record.getLocation().length() > 0) {
				x = drawText(g, x, y, "Location: " + record.getLocation(), normalMetrics);
				x += 15;
			}
			y += lineHeight;
			x = 10;
			if (record.getReleaseDate().length() > 0) {
				x = drawText(g, x, y, "Released " + record.getReleaseDate(), normalMetrics);
				x += 15;
			}

			if (record.getDvdReleaseDate().length() > 0)
				x = drawText(g, x, y, "DVD Released " + record.getDvdReleaseDate(), normalMetrics);
			y += lineHeight;

			String rating = record.getRating();
			// Any rating other than the five listed draws no logo and leaves y where it was.
			img = null;
			if (rating.equals("G"))
				img = mpaaGLogo;
			else if (rating.equals("PG"))
				img = mpaaPgLogo;
			else if (rating.equals("PG-13"))
				img = mpaaPg13Logo;
			else if (rating.equals("R"))
				img = mpaaRLogo;
			else if (rating.equals("NC-17"))
				img = mpaaNc17Logo;
			if (img != null) {
				drawImage(img, g, 10, y);
				// advance y by height of image
				endx = img.getWidth(this);
				// The rating logo takes its own row, and the format logos below start 3 pixels
				// under it.
				y += img.getHeight(this) + 3;
			}

			x = 10;
			if (record.isThx()) {
				drawImage(thxLogo, g, x, y);
				x += thxLogo.getWidth(this) + 10;
			}

			record.getExtras();

			if (record.isDDPlus()) {
				drawImage(ddPlusLogo, g, x, y);
				x += ddPlusLogo.getWidth(this) + 10;
			}

			if (record.isDDTrueHD()) {
				drawImage(dolbyTrueHdLogo, g, x, y);
				x += dolbyTrueHdLogo.getWidth(this) + 10;
			}

			if (record.is1080p()) {
				drawImage(logo1080p, g, x, y);
				x += logo1080p.getWidth(this) + 10;
			}


			String audio;
			audio = record.getAudio();
			// Inside a Dolby Digital audio string, the 5.1 and 6.1 logos can both appear; the
			// plain Dolby logo appears only when neither is found after the start of the string.
			// For example, "Dolby Digital 5.1" finds 5.1 at index 14, so only the 5.1 logo is
			// drawn.
			if (audio.indexOf("Dolby Digital") != -1) {
				if ((audio.indexOf("5.1") > 0) || audio.indexOf("6.1") > 0) {

					if (audio.indexOf("5.1") > 0) {
						drawImage(dd51Logo, g, x, y);
						x += dd51Logo.getWidth(this) + 10;	
					}
					if (audio.indexOf("6.1") > 0) {
						drawImage(dd61Logo, g, x, y);
						x += dd61Logo.getWidth(this) + 10;
					}

				} else {
					drawImage(ddLogo, g, x, y);
					x += ddLogo.getWidth(this) + 10;
				}
			}
			if (record.getAudio().indexOf("DTS") != -1) {
				drawImage(dtsLogo, g, x, y);
				x += dtsLogo.getWidth(this) + 10;
			}

			// HD DVD is checked first, so a record flagged for both formats shows only the HD DVD
			// logo.
			if (record.isHDDVD()) {
				drawImage(hdDvdLogo, g, x, y);
				x += hdDvdLogo.getWidth(this) + 10;
				
			} else if (record.isBluRay()) {
				drawImage(blurayLogo, g, x, y);
				x += blurayLogo.getWidth(this) + 10;
				
			}

		}

		// draw image at the given location
		private static boolean drawImage(Image img, Graphics g, int x, int y) 
		{
			// A logo that failed to load is skipped, and the caller's x still advances by the
			// width of the image it passed in.
			if (img == null) {
				return true;
			}

			// The drawing is handed to ImageTile with the image, graphics and position; the object
			// is not kept.
			new ImageTile(img, g, x, y);
			
			return true;
		}

		/**
		 * Draw a single line of text and return the x location after writing
		 * the last character.
		 * @param g
		 * @param x
		 * @param y
		 * @param text
		 * @param metrics
		 * @return int
		 */
		private static int drawText(Graphics g, int x, int y, String text,
									FontMetrics metrics )
		{
			g.drawString(text, x, y);
			// Without metrics the width is unknown, so x is returned unchanged and later text
			// would overlap.
			if (metrics != null)
				return x + metrics.stringWidth(text);
			return x;
		}

		public Dimension getPreferredSize() {
			return preferredSize;
		}

		public Dimension getSize() {
			return preferredSize;
		}
		
	}

	InfoLabel infoLabel = new InfoLabel();


	// panel for plot
	final class PlotLabel extends JLabel {

		private Font font = new Font("Arial", Font.PLAIN, 10);
		private int lineHeight = 10;
		private FontMetrics metrics = null;
		private DVDRec record = null;
		
		/**
		 * As with InfoLabel, a fixed 400 by 100 size is always reported.
		 */
		private Dimension preferredSize = new Dimension(400, 100);

		/**
		 * Show information about the specified record.
		 * @param rec DVDRec
		 */
		public void showRecord(DVDRec rec) {
			record = rec;

			invalidate();
			repaint();
		}

		/**
		 * Draw a single line of text and return the x location after writing
		 * the last character.
		 * @param g
		 * @param x
		 * @param y
		 * @param text
		 * @param metrics
		 * @return int
		 */
		private static int drawText(Graphics g, int x, int y, String text,
									FontMetrics metrics )
		{
			g.drawString(text, x, y);
			if (metrics != null)
				return x + metrics.stringWidth(text);
			return x;
		}

		public void paintComponent(Graphics g) {
			int x, y;

			super.paintComponent(g);
			g.setColor(getBackground());
			g.clearRect(0, 0, getWidth(), getHeight());

			if (record == null)
				return;

			// Metrics are cached on the first paint, as in InfoLabel.
			if (metrics == null) {
				metrics = g.getFontMetrics(font);
				lineHeight = metrics.getHeight();
			}

			g.setFont(font);
			g.setColor(Color.black);
			y = 20;
			x = 10;

			if (record.getPlot().length() > 0) {
				int i = 0;
				// The plot is split with a width argument of 80, and each piece has its HTML
				// stripped and is trimmed before drawing.
				String strings[] = record.getPlotStrings(80);
				// At most five lines are drawn, with lineHeight plus 2 pixels between baselines.
				for ( ; (i<strings.length) && (i<5); i++) 
				{
					String line;
					line = HtmlUtils.stripHtml(strings[i]).trim();
					x = drawText(g, 10, y, line, metrics);
					y += lineHeight+2;
				}
				// When lines remain, "...." is appended on the last drawn line: y minus one step
				// gives that line's baseline, and x is where its text ended. With a line height of
				// 12, five lines leave y at 90, and the dots go at y=76.
				if (i<strings.length)
					x = drawText(g, x, y - (lineHeight+2), "....", metrics);


			}

		}


		public Dimension getPreferredSize() {
			return preferredSize;
		}

		public Dimension getSize() {
			return preferredSize;
		}
		
	}

	PlotLabel plotLabel = new PlotLabel();
	
	private Image dtsLogo;
	private Image dd51Logo;
	private Image dd61Logo;
	private Image ddLogo;
	private Image thxLogo;
	private Image mpaaRLogo;
	private Image mpaaGLogo;
	private Image mpaaPgLogo;
	private Image mpaaPg13Logo;
	private Image mpaaNc17Logo;
	private Image hdDvdLogo;
	private Image blurayLogo;

	private Image ddPlusLogo;
	private Image dolbyTrueHdLogo;
	private Image logo1080p;

	
	private DVDRec currentRecord = null;

	

	public DvdDetailPanel() {
		super();
		// buildLayout has to run first: it sets the BorderLayout that the cast below needs and
		// creates the panels the labels are added to.
		buildLayout();
		
		EventBus.getInstance().addListener(this);
		
		loadImages();
		
		BorderLayout layout = (BorderLayout)getLayout();
		layout.setVgap(0);
		
		topPanel.add(infoLabel, BorderLayout.CENTER);
		bottomPanel.add(plotLabel, BorderLayout.CENTER);
	}

	private void buildLayout() {
		topPanel = new JPanel();
		centerPanel  = new JPanel();
		// The poster starts at 350 by 475; the centre panel's resize events are passed on to it.
		posterPanel = new PosterLabel(350, 475);
		bottomPanel = new JPanel();
		
		setLayout(new BorderLayout());

		topPanel.setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);

		centerPanel.setLayout(new BorderLayout());
		centerPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				handleResize(evt);
			}
		});
		centerPanel.add(posterPanel, BorderLayout.CENTER);
		
		add(centerPanel, BorderLayout.CENTER);
		bottomPanel.setLayout(new BorderLayout());
		add(bottomPanel, BorderLayout.SOUTH);
	}

	// pass resize events on to the poster label
	private void handleResize(ComponentEvent evt) {
		((PosterLabel)posterPanel).onResize(evt);
	}

	public void onEvent(int eventId, Object arg)
	{
		if (eventId == 3) {
			currentRecord = (DVDRec)arg;

			// A null record leaves the labels and the poster showing what they had before.
			if (currentRecord == null)
				return;
			
			infoLabel.showRecord(currentRecord);
			plotLabel.showRecord(currentRecord);
			// The poster is only reloaded when DataStore gives a large image URL.
			URL imgUrl = DataStore.getInstance().largeImageUrl(currentRecord);
			if (imgUrl != null)
				((PosterLabel)posterPanel).loadImage(imgUrl);
		}
	}

	
	private void loadImages()
	{
		dtsLogo = ImageLoader.loadImage("images/dtslogosmall.gif", this);
		dd51Logo = ImageLoader.loadImage("images/dd51logosmall.gif", this);
		dd61Logo = ImageLoader.loadImage("images/dd61logosmall.gif", this);
		ddLogo = ImageLoader.loadImage("images/ddlogosmall.gif", this);
		thxLogo = ImageLoader.loadImage("images/thxlogosmall.gif", this);
		mpaaGLogo = ImageLoader.loadImage("images/mpaa_g.gif", this);
		mpaaRLogo = ImageLoader.loadImage("images/mpaa_r.gif", this);
		mpaaPgLogo = ImageLoader.loadImage("images/mpaa_pg.gif", this);
		mpaaPg13Logo = ImageLoader.loadImage("images/mpaa_pg13.gif", this);
		mpaaNc17Logo = ImageLoader.loadImage("images/mpaa_nc17.gif", this);
		hdDvdLogo = ImageLoader.loadImage("images/hddvdlogosm.jpg", this);
		blurayLogo = ImageLoader.loadImage("images/bluraydisclogo.jpg", this);
		
		// scale the blueray logo
		MediaTracker mt = new MediaTracker(this);
		try {
		Image img = blurayLogo.getScaledInstance(100, 45, Image.SCALE_SMOOTH);
		mt.addImage(img, 0);
		mt.waitForID(0);
		if ((mt.statusAll(false) & MediaTracker.ERRORED) != 0) {
			logger.warn("unable to scale blueray logo");
		} else {
			blurayLogo = img;
		}
		} catch (Exception ex)
		{
			logger.error("interrupted scale image", ex);
		}

		logo1080p = ImageLoader.loadImage("images/1080pfull.jpg", this);
		ddPlusLogo = ImageLoader.loadImage("images/dolbydigitalplus.jpg", this);
		dolbyTrueHdLogo = ImageLoader.loadImage("images/dolbytruehd.jpg", this);
	}
	
}
