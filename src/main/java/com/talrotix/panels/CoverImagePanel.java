/*
 * Shows the small cover image of the DVD record selected through the event bus, and opens a print
 * dialog for the large image when clicked. onEvent stores the record; a null record clears the
 * image, and a record without a small image file shows a placeholder image.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.MainFrame;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.dialogs.HtmlPrintDialog;
import com.talrotix.util.ImageLoader;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * CoverImagePanel shows the cover image of the selected DVD.
 */
public final class CoverImagePanel extends CoverImageLabel implements EventListener
{
	Image dropImage;
	DVDRec currentRecord;
	
	/**
	 * Lazily creates one shared panel; the constructor is public, though, and every panel it
	 * builds registers itself on the event bus.
	 */
	public static CoverImagePanel getInstance()
	{
		if (instance == null) {
			instance = new CoverImagePanel();
		}
		return instance;
	}
	
	public CoverImagePanel() {
		super(true);
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				// Any click opens the dialog; openPrintDialog does nothing while no record is
				// selected.
				openPrintDialog();
			}
		});
		
		EventBus.getInstance().addListener(this);
	}
	
	private void openPrintDialog()
	{
		if (currentRecord == null)
			return;
		HtmlPrintDialog htmlPrintDialog
				= new HtmlPrintDialog(MainFrame.getFrame(),true, DataStore.getInstance().largeImageUrl(currentRecord) );
		htmlPrintDialog.show();
	}
	
	
	public void onEvent(int eventId, Object arg)
	{
		if (eventId == 3) {
			currentRecord = (DVDRec)arg;
			if (currentRecord == null) {
				clearImage();
				return;
			}
			// An empty small image file name means there is no cover, so the placeholder is shown.
			if (currentRecord.getSmallImageFile().length() == 0) {
				// The placeholder is loaded on first use and then reused for later records.
				if (dropImage == null) 
					dropImage = ImageLoader.loadImage("images/drop_image_here.jpg", this);
				setImage(dropImage);
			}
			else {
				setImageUrl( DataStore.getInstance().smallImageUrl(currentRecord)  );
			}
		}
	}

	
	static CoverImagePanel instance;
	
}
