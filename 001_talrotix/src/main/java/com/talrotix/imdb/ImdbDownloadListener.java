/*
 * Drives the user interface and the stored collection through an IMDB download. onStart opens a
 * progress dialog sized to the expected count. handleResponse advances the dialog and disables the
 * add, search and update controls. onItemLoaded saves or removes each fetched item through
 * DVDDataAgent, and onError turns the static AppSetup flags off, re-enables the controls and
 * reloads the list and tree from storage.
 */
package com.talrotix.imdb;

import com.talrotix.EventBus;
import com.talrotix.amazon.DvdItem;
import com.talrotix.amazon.ProductListener;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.ProgressDialog;
import com.talrotix.helpers.AppSetup;
import com.talrotix.panels.AmazonSearchPanel;
import com.talrotix.panels.DvdListPanel;
import com.talrotix.panels.TreeFilterPanel;
import com.talrotix.util.AppLogger;

import java.io.IOException;
import java.util.List;

public class ImdbDownloadListener implements ProductListener {
    private AppLogger logger = AppLogger.forClass(ImdbDownloadListener.class);
    /**
     * Only onStart creates this dialog, so handleResponse must not be reached before onStart has
     * run.
     */
    ProgressDialog progressDialog;

    public void onMessage(String title, String text) {

    }

    public boolean handleResponse(int code, String response, String title) {
        // Once the dialog reports cancellation, returns false before touching progress or
        // controls.
        if (progressDialog.cancelled) {
            return false;
        }

        progressDialog.setProgressValue(code);
        progressDialog.appendLog(title);

        AmazonSearchPanel.getInstance().setAddEnabled(false);
        AmazonSearchPanel.getInstance().setSearchEnabled(false);
        DvdListPanel.getInstance().setUpdateEnabled(false);
        return true;
    }

    public void onItemLoaded(int code, DvdItem item, String title, String text, DvdItem dvdItem) {
        DVDDataAgent dataAgent = DVDDataAgent.getInstance();
        if (item != null) {
            try {
                // With verbose set, the item's reviews are refreshed and the item is added and
                // saved; with only checked set, it is removed and saved; with neither, nothing is
                // stored, but the event below still goes out.
                if (AppSetup.verbose) {
                    dataAgent.updateReviews(item);
                    dataAgent.addDvd(item);
                    dataAgent.save();
                } else if (AppSetup.checked) {
                    dataAgent.removeDvd(item);
                    dataAgent.save();
                }
                EventBus.getInstance().dispatch(null, 3, item);
            } catch (IOException e) {
                logger.errorWithThrowable("Saving DVD file", e);
                // A failed save skips the dispatch, so listeners are not told about an item that
                // was not written.
                return;
            }
        }
    }

    public void onError(int error) {
        AppSetup.checked = false;
        AppSetup.verbose = false;
        AmazonSearchPanel.getInstance().setAddEnabled(true);
        AmazonSearchPanel.getInstance().setSearchEnabled(true);
        DvdListPanel.getInstance().setUpdateEnabled(true);
        List items = DVDDataAgent.getInstance().getAllDvds();
        EventBus.getInstance().dispatch(null, 1, items);
        TreeFilterPanel.getInstance().reload();
        TreeFilterPanel.getInstance().showItems(items);
    }

    public void onStart(int startValue) {
        progressDialog = new ProgressDialog(AppSetup.mainFrame, false, "Downloading from IMDB");
        progressDialog.show();
        progressDialog.setProgressMaximum(startValue);
    }

}
