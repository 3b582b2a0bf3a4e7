/*
 * Holds one process-wide controller for the main window. install creates it and getInstance
 * returns it, or null before install runs. Its methods open modal dialogs, switch tabs, toggle a
 * wait cursor and end the application.
 */
package com.talrotix;

import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.AboutDialog;
import com.talrotix.dialogs.ErrorReportDialog;
import com.talrotix.dialogs.PreferencesDialog;
import com.talrotix.helpers.AppConfig;
import com.talrotix.util.BugReporter;

import java.awt.Cursor;

import javax.swing.JFrame;

/** global access to the app. */
public class AppController {
    public static void install(JFrame frame) {
        instance = new AppController(frame);
    }

    public MainFrame getMainFrame() {
        return (frame instanceof MainFrame) ? (MainFrame)frame : null;
    }

    public static AppController getInstance() { return instance; }

    private AppController(JFrame frame) {
        this.frame = frame;
    }

    /**
     * The data cache is cleared first, and the modal report dialog blocks until it is closed, so
     * both finish before System.exit ends the process.
     */
    public void exit() {
        DVDDataAgent.getInstance().clearCache();
        if (AppConfig.isEnableBugBuster() && BugReporter.hasErrorEntries()) {
            new ErrorReportDialog(null, true).show();
        }
        System.exit(0);
    }

    public void showAboutDialog() {
        new AboutDialog(frame, true).show();
    }

    /**
     * Non-null while a wait cursor shows. Repeated showWaitCursor calls keep the first saved
     * cursor, and one restoreCursor undoes them all, so the calls do not nest. Both cursor methods
     * need the installed frame to be a MainFrame, because getMainFrame returns null otherwise.
     */
    Cursor savedCursor = null;
    public void showWaitCursor() {
        if (savedCursor != null)
            return;
        savedCursor = getMainFrame().getCursor();
        getMainFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    public void restoreCursor()
    {
        if (savedCursor != null)
            getMainFrame().setCursor(savedCursor);
        savedCursor = null;
    }

    public void showOptionsDialog() {
        new PreferencesDialog(frame, true).show();
    }

    /**
     * Only a TabFrame reacts: "categories" picks tab 1 and "home" picks tab 4. Any other title
     * does nothing, and a null title throws.
     */
    public void navigateTo(String title)
    {
        if (title.equals("categories")) {
            if (frame instanceof TabFrame)
                ((TabFrame) frame).selectTab(1);
        } else if (title.equals("home")) {
            if (frame instanceof TabFrame)
                ((TabFrame) frame).selectTab(4);
        }
    }

    private static AppController instance = null;
    private JFrame frame = null;
}
