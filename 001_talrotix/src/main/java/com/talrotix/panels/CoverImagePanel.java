/*
 * Shows the current title's small cover image and, when clicked, a dialog with its large image.
 * The constructor registers the panel on the EventBus, and event type 3 supplies the DvdItem that
 * both the picture and the click handler read from the dvd field.
 */
package com.talrotix.panels;

import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.UrlPrintDialog;
import com.talrotix.EventBus;
import com.talrotix.helpers.AppSetup;
import com.talrotix.ValueListener;
import com.talrotix.amazon.DvdItem;
import com.talrotix.util.ImageLoader;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class CoverImagePanel extends ImageLabel implements ValueListener
{
	DvdItem dvd;
	Image coverImage;
	/**
	 * Created lazily by getInstance; the constructor is public, so other instances can exist apart
	 * from this one.
	 */
	static CoverImagePanel instance;


	public static CoverImagePanel getInstance()
	{
		if (instance == null) {
			instance = new CoverImagePanel();
		}
		return instance;
	}


	/**
	 *  Constructor for the CoverImagePanel object
	 */
	public CoverImagePanel()
	{
		super(true);
		this.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				openDetailDialog(e);
			}
		});
		EventBus.getInstance().addListener(this);
	}


	/**
	 *  Opens a dialog with the large image of the current dvd
	 */
	private void openDetailDialog(MouseEvent e)
	{
		// Clicks that come before any title arrives, or after a null one, do nothing.
		if(dvd == null)
			return;
		new UrlPrintDialog(AppSetup.mainFrame,
			true,
			DVDDataAgent.getInstance().getLargeImageUrl(dvd)).show();
	}


	public void onEvent(int eventType, Object data)
	{
		if (eventType == 3) {
			this.dvd = (DvdItem) data;
			if (dvd == null) {
				clearImage();
				return;
			}
			// An empty small-image value shows the placeholder, which is read from disk once and
			// kept in coverImage for later titles.
			if (dvd.getImgSmall().length()==0) {
				if (coverImage == null) {
					this.coverImage = ImageLoader.loadImage("images/drop_image_here.jpg",this);
				}
				this.setImage(coverImage);
			}
			else {
				this.loadImage(DVDDataAgent.getInstance().getSmallImageUrl(dvd));
			}
		}
	}
}
