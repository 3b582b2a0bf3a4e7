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
        AboutDialog dialog = 
            new AboutDialog(MainFrame.getFrame(), true);
        dialog.show();
    }

    public static void showWaitCursor(JComponent comp)
    {
        // 3 is Cursor.WAIT_CURSOR.
        comp.setCursor(new Cursor(3));
    }

	public static void showDefaultCursor(JComponent comp)
	{
		// 0 is Cursor.DEFAULT_CURSOR.
		comp.setCursor(new Cursor(0));
	}

    public static void showPreferencesDialog()
    {
    	PreferencesDialog pd = new PreferencesDialog(MainFrame.getFrame(), true);
    	pd.show();
    }
}
