package com.talrotix.dialogs;

import com.talrotix.EventBus;
import com.talrotix.amazon.DvdItem;
import com.talrotix.amazon.ProductListener;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.helpers.AppSetup;
import com.talrotix.panels.AmazonSearchPanel;
import com.talrotix.panels.DvdListPanel;
import com.talrotix.panels.TreeFilterPanel;
import com.talrotix.util.AppLogger;

import java.io.IOException;
import java.util.List;

/**
 * Handles download events. It drives the progress dialog and switches the add, search and update
 * controls off while a download runs and back on at the end.
 */
public class DownloadListener implements ProductListener
{
    private AppLogger   log = AppLogger.forClass( DownloadListener.class );
    
    ProgressDialog      progressDialog;
	
	/**
	 * Resets the download state, closes out the progress dialog and
	 * refreshes the panels.
	 *
	 * @param cause  cause code
	 */
	public void onError( int cause )
	{
		// Both download mode flags are cleared here, so the next download starts in plain add
		// mode.
		AppSetup.checked = false;
		AppSetup.verbose = false;
		progressDialog.complete();
		AmazonSearchPanel.getInstance().setAddEnabled( true );
		AmazonSearchPanel.getInstance().setSearchEnabled( true );
		DvdListPanel.getInstance().setUpdateEnabled( true );

        List list = DVDDataAgent.getInstance().getAllDvds();
        // re-show the dvd details 
        EventBus.getInstance().dispatch( null, 1, list );
        // reload/re-show the filter tree
        TreeFilterPanel.getInstance().reload();
        // The tree is reloaded before the items are shown, so the new DVDs appear in it.
        TreeFilterPanel.getInstance().showItems( list );
	}
	
	
	/**
	 * Update the progress bar with the number that were just loaded.
	 *
	 * @param numberLoaded    the number that have been loaded
	 * @param msg             message appended to the progress log
     *
	 * @return false if download is cancelled
	 */
	public boolean handleResponse( int numberLoaded, String seq, String msg )
	{
		// Once cancelled, this returns false before touching the progress bar.
		if( progressDialog.cancelled ) return false;
		
		progressDialog.setProgressValue( numberLoaded );
		progressDialog.appendLog( msg );
		
		// The controls are disabled on every response. onError is what turns them back on.
		AmazonSearchPanel.getInstance().setAddEnabled( false );
		AmazonSearchPanel.getInstance().setSearchEnabled( false );
		DvdListPanel.getInstance().setUpdateEnabled( false );
		
		return true;
	}
        
	public void onMessage( String seq, String msg )
    {
        /* ignore these for downloads */
    }
        
	/**
	 * Notification of a single item that was loaded.
	 * Adds the loaded dvd and updates the reviews, or, when checking for
	 * updates, carries over the user's fields from the matching dvd,
	 * and saves in either case.
	 *
	 * @param seqNumber   sequence number that the dvd was loaded in
	 * @param dvd         item that was just loaded
	 * @param matchingDvd previously stored dvd the loaded item corresponds to
	 */
	public void onItemLoaded( int seqNumber, DvdItem dvd, String msg, String seq, DvdItem matchingDvd )
	{	
        DVDDataAgent dataAgent = DVDDataAgent.getInstance();
        // A null item is skipped without any dispatch.
        if( dvd != null )
        {
		try
		{
			// Only an item with id "0", or any item in verbose mode, is added and saved. Other
			// items are saved only when checking for updates.
			if( !dvd.getId().equals("0") && !AppSetup.verbose )
			{
				if( AppSetup.checked )
				{
	                // for checking for updates, set the fields of the new dvd
	                // back to what the matching dvd had
	                dvd.setId(seq);
	                
	                // In this branch matchingDvd must be non-null. The loan and location are
	                // copied only when they are non-empty, so empty values never overwrite the
	                // loaded ones.
	                dvd.setMyRating( matchingDvd.getMyRating() );
	                if( matchingDvd.getLoanName().length() > 0 )
	                    dvd.setLoan( matchingDvd.getLoanName(), matchingDvd.getLoanDays() );
	                if( matchingDvd.getLocation().length() > 0 )
	                    dvd.setLocation( matchingDvd.getLocation() );
	    
	                dataAgent.removeDvd( dvd );
	                dataAgent.save();
				}
			}
			else
			{
                // update reviews, add the new DVD
				dataAgent.updateReviews( dvd );
                
				dataAgent.addDvd( dvd );
                dataAgent.save();
			}
            // post the new dvd into the event for the dvd list panel
            EventBus.getInstance().dispatch( null, 3, dvd );
		}
		catch( IOException ex )
		{ log.errorWithThrowable( "Saving DVD file", ex ); return; }
        }
	}
	
	
	/**
	 * Notification that the given number of items will be loaded.
	 *
	 * @param number  number of items that will be loaded
	 */
	public void onStart( int number )
	{
		// A new non-modal dialog is made for each download, so progress updates while the download
		// runs. The later callbacks rely on this having run first.
		progressDialog = new ProgressDialog( AppSetup.mainFrame, false, "Downloading from Amazon" );
		progressDialog.show();
		progressDialog.setProgressMaximum( number );
	}
	
}
