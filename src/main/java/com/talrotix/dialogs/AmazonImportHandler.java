package com.talrotix.dialogs;

import com.talrotix.MainFrame;
import com.talrotix.EventBus;
import com.talrotix.amazon.DVDRec;
import com.talrotix.amazon.ScrapeListener;
import com.talrotix.data.DataStore;
import com.talrotix.panels.AmazonSearchPanel;
import com.talrotix.panels.DvdTablePanel;
import com.talrotix.util.Logger;

import java.io.IOException;
import java.util.List;

/**
 * Receives progress callbacks while titles are downloaded from Amazon.
 */
public final class AmazonImportHandler implements ScrapeListener
{
	private Logger log = Logger.getLogger(AmazonImportHandler.class);
	ExportProgressDialog progressDialog;

	
	/** 
	 * Called for each title being downloaded from Amazon.
	 *
	 * @param refNum the reference number of the page being processed
	 * @param newTitle the title that is being scraped for data
	 * @return boolean if true is returned the scraping process should
	 *               continue, false if it should not
	 */
	public boolean acceptItem(int refNum, String newTitle)
	{
		if (progressDialog.cancelled) {
			return false;
		} else {
			progressDialog.setProgressValue(refNum);
			progressDialog.appendLog(newTitle);
			AmazonSearchPanel.getInstance().setAddEnabled(false);
			AmazonSearchPanel.getInstance().setSearchEnabled(false);
			DvdTablePanel.getInstance();
			return true;
		}
	}

	/** 
	 * Called after the scraper has built the new DVDRec object.
	 * A new title (id "0" or isNew) is saved as is; otherwise
	 * the rating, loan and location of the original record are
	 * carried over and the record is updated.
	 *
	 * @param newDVD the new DVD object that contains just the scraped 
	 *               information.
	 * @param origDVD the original DVDRec object
	 */
	public void onRecordMerged(DVDRec newDVD, String recordId, DVDRec origDVD, boolean isNew)
	{
		DataStore ds = DataStore.getInstance();
		if (newDVD != null) {
			try {
				if (!newDVD.getId().equals("0") && !isNew) {
					if (!isNew) {
						// Copy data from old DVD record to the newly
						// downloaded one
						newDVD.setId(recordId);	
						newDVD.setMyRating(origDVD.getMyRating());

						if (origDVD.getLoanName().length() > 0) {
							newDVD.setLoaned(origDVD.getLoanName(), origDVD.getLoanDays());
						}
						if (origDVD.getLocation().length() > 0) { 
							newDVD.setLocation(origDVD.getLocation());
						}
						ds.updateRecord(newDVD);
					}
				} else {
					/* A new title, this should add title */
					ds.saveRecord(newDVD);
				}
				EventBus.getInstance().broadcast(null, 3, newDVD);			
			} catch (IOException e) {
				log.error("Saving DVD file", e);
			}
		}
	}

	
	public void onComplete() {
		progressDialog.finish();
		AmazonSearchPanel.getInstance().setAddEnabled(true);
		AmazonSearchPanel.getInstance().setSearchEnabled(true);
		DvdTablePanel.getInstance();
		
		List dvdList = DataStore.getInstance().getSortedTitles();
		EventBus.getInstance().broadcast(null, 1, dvdList);
		progressDialog.setVisible(false);
		progressDialog.dispose();
	}


	public void onPageLoaded(int pageSize) {
		progressDialog = new ExportProgressDialog(MainFrame.getFrame(),
			false, "Downloading from Amazon");
		progressDialog.show();
		progressDialog.setProgressMaximum(pageSize);
	}
}
