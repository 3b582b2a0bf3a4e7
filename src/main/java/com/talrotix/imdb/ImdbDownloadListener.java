package com.talrotix.imdb;

import com.talrotix.EventBus;
import com.talrotix.MainFrame;
import com.talrotix.amazon.DVDRec;
import com.talrotix.amazon.ScrapeListener;
import com.talrotix.data.DataStore;
import com.talrotix.dialogs.ExportProgressDialog;
import com.talrotix.panels.DvdTablePanel;
import com.talrotix.util.Logger;

import java.io.IOException;
import java.util.List;

/**
 * Shows a progress dialog during an IMDB download and stores each record that was fetched.
 */
public final class ImdbDownloadListener implements ScrapeListener {

  private Logger log = Logger.getLogger(ImdbDownloadListener.class);
  ExportProgressDialog progressDialog;

  /**
   * progressDialog is created in onPageLoaded, so this must not be called before it. i is the
   * zero-based index of the item about to be fetched.
   */
  public final boolean acceptItem(int i, String title) {
    if (progressDialog.cancelled) {
      return false;
    }

    //advance the progress in the progress dialog
    progressDialog.setProgressValue(i);
    progressDialog.appendLog(title);
    DvdTablePanel.getInstance();
    return true;
  }

  /**
   * A null fetched record marks a failed fetch, and nothing is stored. isNew chooses between save
   * and update. The broadcast happens only after a successful store.
   */
  public final void onRecordMerged(DVDRec fetched, String key, DVDRec original, boolean isNew) {
    DataStore store = DataStore.getInstance();

    if (fetched != null) {
      try {
        if (isNew) {
          store.saveRecord(fetched);
        } else {
          store.updateRecord(fetched);
        }
        EventBus.getInstance().broadcast(null, 3, fetched);
      } catch (IOException ex) {
        log.error("Saving DVD file", ex);
      }
    }
  }


  /**
   * Runs even after a cancel or failure, so the titles are always re-broadcast.
   */
  public final void onComplete() {
    progressDialog.finish();
    DvdTablePanel.getInstance(); //invoke to ensure created..
    DataStore ds = DataStore.getInstance();
    List list = ds.getSortedTitles();
    EventBus.getInstance().broadcast(null, 1, list);
  }


  /**
   * A new dialog is created for every download run.
   */
  public final void onPageLoaded(int numPages) {
    progressDialog = new ExportProgressDialog(MainFrame.getFrame(), false, "Downloading from IMDB");
    progressDialog.show();
    progressDialog.setProgressMaximum(numPages);
  }

}
