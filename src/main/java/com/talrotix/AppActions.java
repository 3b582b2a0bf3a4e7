/*
 * Static entry points for application-wide UI actions: ending the program after clearing the data
 * store cache, opening the about and preferences dialogs as modal children of the main frame, and
 * switching a component's cursor.
 */
package com.talrotix;

import com.talrotix.data.DataStore;
import com.talrotix.dialogs.AboutDialog;
import com.talrotix.dialogs.PreferencesDialog;

import java.awt.Cursor;

import javax.swing.JComponent;

public final class AppActions
{

    private static AppActions instance;

    private AppActions()
    {
    }

    public static void init()
    {
        instance = new AppActions();
    }

    public static void exitApp()
    {
		// The data store cache is cleared before the VM ends.
		DataStore.getInstance().clearCache();
        System.exit(0);
    }

    public static void showAboutDialog()
    {
        // MainFrame.getFrame returns null until a MainFrame is constructed, so an earlier call
        // passes null as the owner.
        AboutDialog dialog = 
            new AboutDialog(MainFrame.getFrame(), true);
        dialog.show();
    }

    public static void showWaitCursor(JComponent comp)
    {
        // showDefaultCursor undoes this.
        comp.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

	public static void showDefaultCursor(JComponent comp)
	{
		comp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

    public static void showPreferencesDialog()
    {
    	PreferencesDialog pd = new PreferencesDialog(MainFrame.getFrame(), true);
    	pd.show();
    }
}
