/*
 * Builds the application's main window, with a split pane holding the title table on the left and
 * Details/Summary tabs on the right, then loads the records, restores the saved window geometry
 * and starts the background threads. The constructor has to run buildLayout first, because the
 * later steps add panels into containers that method creates. Component, window and tab listeners
 * pass through static helpers to save methods that write geometry back to AppSettings. Each save
 * method returns early until the constructor sets initialized. The frame also listens on the
 * EventBus and keeps the record carried by type 3 events.
 */
package com.talrotix;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.MainMenu;
import com.talrotix.helpers.Setup;
import com.talrotix.helpers.ShareUploader;
import com.talrotix.panels.DvdDetailPanel;
import com.talrotix.panels.DvdEditPanel;
import com.talrotix.panels.DvdTablePanel;
import com.talrotix.panels.RatingLabel;
import com.talrotix.util.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainFrame extends JFrame implements EventListener
{
    /**
     * Assigned in the constructor right after buildLayout, so getFrame and getInstance return null
     * before then.
     */
    private static MainFrame instance;
    private Logger log = null;
    DataStore dataStore;
    /**
     * Updated only by onEvent for type 3 events.
     */
    DVDRec selectedRecord = null;
    /**
     * Gate for every save method, set as the constructor's last step, so any resize, move or tab
     * change that reaches a save method before then is not written to AppSettings.
     */
    boolean initialized = false;
    private JPanel leftContent;
    private JPanel detailsPanel;
    private JSplitPane splitPane;
    private JPanel leftPanel;
    private JPanel rightPanel;
    private JTabbedPane tabbedPane;
    private JPanel summaryPanel;
    /**
     * Cached Class used for the logger lookup, filled lazily through classForName the first time
     * the constructor runs.
     */
    static Class mainClass;


    public MainFrame()
    {
        // Must come first, since the panels filled below and the listeners that save geometry are
        // created here.
        buildLayout();
        setTitle("TalroTix");
        instance = this;
        AppActions.init();
        new MainMenu(this);
        try
        {
            // do setup work
            if(!Setup.initialize())
            {
                // A false result from setup ends the process before the frame registers for events
                // or loads any data.
                System.exit(0);
            }
            EventBus.getInstance().addListener(this);
            // The assignment inside the ternary caches the class, so later constructions skip
            // classForName.
            log = Logger.getLogger(mainClass == null ? (mainClass = classForName("com.talrotix.MainFrame")) : mainClass);

            // update the interface
            SwingUtilities.updateComponentTreeUI(this);

            // initialize our various visuals
            RatingLabel ratingLabel;
            (ratingLabel = RatingLabel.getInstance()).loadImages();
            ratingLabel.setRating(0);

            // load the records
            dataStore = DataStore.getInstance();
            // Records are loaded before the sorted title list is taken, so the list broadcast
            // below and the empty check reflect the loaded data.
            dataStore.loadRecords();
            List list = dataStore.getSortedTitles();
            // Applied while initialized is still false, so saveSize and saveLocation return
            // without writing when called before that flag is set.
            setSize(AppSettings.getWindowSize());
            setLocation(AppSettings.getWindowPosition());

            // load the details and DVD panels
            leftContent.add(DvdTablePanel.getInstance(), "Center");
            detailsPanel.add(new DvdEditPanel(), "Center");
            summaryPanel.add(new DvdDetailPanel(), "Center");

            // initialize any platform-specific settings
            Setup.runPlatformInit();

            // create our share uploader
            new ShareUploader(dataStore);

            // tell everyone to get their data again
            EventBus.getInstance().broadcast(this, 1, list);

            // With no titles, a tip appears after a 2000 ms delay.
            if(list.size() == 0)
            {
                // wait 2 seconds before presenting this tip
                new TipThread(this, 2000);
            }

            // check if any DVDs are due
            new ReminderThread();

            // restore the selected tab and the divider location, if we have one
            tabbedPane.setSelectedIndex(AppSettings.getSumOrDetailTab());
            int dividerLoc;
            // A stored value of -1 means no divider position was saved, and the split pane keeps
            // the position pack gave it.
            if((dividerLoc = AppSettings.getDivider("mainPane")) != -1)
            {
                splitPane.setDividerLocation(dividerLoc);
            }
            // The tab restore above also runs before this line, so a tab change handled before now
            // is not saved back.
            initialized = true;

            // An empty home region code makes the frame queue a reminder on the event thread
            // instead of showing it directly from the constructor.
            if (AppSettings.getHomeRegionCode().length() == 0)
            {
            	SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(MainFrame.getInstance(), new String[]{
								"Please go to Preferences and set your ", "home DVD Region under Data"});

					}
				});
            }

        } catch(Exception e)
        {
            // log is still null if the failure happened before the logger lookup, so only the
            // dialog is shown in that case.
            if(log != null)
                log.error("General exception", e);
            JOptionPane.showMessageDialog(this, new String[] {"An unexpected error has occurred.", "Please submit your activity.log", "and talrotix.data file for support."});
        }
    }

    public static JFrame getFrame()
    {
        return instance;
    }

    /**
     * Type 1 and all other unlisted types are ignored; type 3 expects a DVDRec payload and would
     * throw ClassCastException for anything else.
     */
    public final void onEvent(int type, Object data)
    {
        switch(type)
        {
            case 1:
            	break;
            case 3:
                selectedRecord = (DVDRec)data;
                break;
            default:
                break;
        }
    }

    private void buildLayout()
    {
        splitPane = new JSplitPane();
        rightPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        detailsPanel = new JPanel();
        summaryPanel = new JPanel();
        leftPanel = new JPanel();
        leftContent = new JPanel();
        this.addComponentListener(new ComponentAdapter()
        {

            public void componentResized(ComponentEvent e)
            {
                MainFrame.onResized(MainFrame.this, e);
            }

            public void componentMoved(ComponentEvent e)
            {
                MainFrame.onMoved(MainFrame.this, e);
            }

        });
        this.addWindowListener(new WindowAdapter()
        {

            public void windowClosing(WindowEvent e)
            {
                MainFrame.onWindowClosing(MainFrame.this, e);
            }

        });
        rightPanel.setLayout(new BorderLayout());
        // Together with the left panel's 400-pixel minimum, this bounds how far the split pane
        // divider can be dragged either way.
        rightPanel.setMinimumSize(new Dimension(200, 300));
        rightPanel.addComponentListener(new ComponentAdapter()
        {

            public void componentResized(ComponentEvent e)
            {
                MainFrame.onPaneResized(MainFrame.this, e);
            }

        });
        tabbedPane.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent e)
            {
                MainFrame.onTabChanged(MainFrame.this, e);
            }

        });
        detailsPanel.setLayout(new BorderLayout());
        tabbedPane.addTab("Details", detailsPanel);
        summaryPanel.setLayout(new BorderLayout());
        tabbedPane.addTab("Summary", summaryPanel);
        rightPanel.add(tabbedPane, "Center");
        splitPane.setRightComponent(rightPanel);
        leftPanel.setLayout(new BorderLayout());
        leftPanel.setMinimumSize(new Dimension(400, 300));
        // Only the 500-pixel width matters much here, since pack sizes the frame from these
        // preferred sizes before the saved window size replaces it.
        leftPanel.setPreferredSize(new Dimension(500, 52));
        leftContent.setLayout(new BorderLayout());
        leftPanel.add(leftContent, "Center");
        splitPane.setLeftComponent(leftPanel);
        getContentPane().add(splitPane, "Center");
        // pack runs before the saved size and position are applied in the constructor, so those
        // settings override the packed size.
        pack();
    }

    /**
     * These static helpers are the single routes from the anonymous listeners into the frame's
     * private save methods.
     */
    static void onResized(MainFrame mainframe, ComponentEvent componentevent)
    {
        mainframe.saveSize();
    }

    static void onMoved(MainFrame mainframe, ComponentEvent componentevent)
    {
        mainframe.saveLocation();
    }

    static void onWindowClosing(MainFrame mainframe, WindowEvent windowevent)
    {
        exit();
    }

    /**
     * Moving the divider resizes the right panel, so this listener is how divider changes get
     * saved.
     */
    static void onPaneResized(MainFrame mainframe, ComponentEvent componentevent)
    {
        mainframe.saveDividerLocation();
    }

    static void onTabChanged(MainFrame mainframe, ChangeEvent changeevent)
    {
        mainframe.saveTabIndex();
    }

    private void saveTabIndex()
    {
        if(!initialized)
            return;
        int index = tabbedPane.getSelectedIndex();
        AppSettings.setSumOrDetailTab(index);
    }

    private void saveDividerLocation()
    {
        if(!initialized)
            return;
        // For example, a divider dragged to 520 pixels is stored under "mainPane" and handed back
        // by getDivider at the next start.
        int dividerLoc = splitPane.getDividerLocation();
        AppSettings.setDivider("mainPane", dividerLoc);
        AppSettings.save();
    }

    private void saveSize()
    {
        if(!initialized)
            return;
        AppSettings.setWindowSize(getSize());
        AppSettings.save();
    }

    private void saveLocation()
    {
        if(!initialized)
            return;
        Point point = getLocation();
        AppSettings.setWindowPosition(point);
        AppSettings.save();
    }

    private static void exit()
    {
        // Closing the window ends the process at once, and no save step runs on this path.
        System.exit(0);
    }

    public static void main(String args[])
    {
        JFrame frame = new MainFrame();
        frame.show();
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * logger lookup needs no try block of its own.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        } catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Returns the same object as getFrame, but typed as MainFrame.
     */
    static MainFrame getInstance()
    {
        return instance;
    }

}
