/*
 * Builds the main window as nested split panes: the list tabs sit above a tree filter panel on the
 * left, and Details/Summary tabs sit on the right. The constructor first lets initComponents
 * create empty holder panels and wire the listeners. It then checks the installation, registers on
 * the EventBus, loads the DVD collection through DVDDataAgent and fills the holders with the
 * shared panel instances. Next it broadcasts the full title list as event 1, and last it restores
 * the saved window size, position, selected tab and divider positions from AppConfig. The
 * layoutRestored flag gates every resize, move and tab handler, so layout events fired during
 * setup never overwrite the stored values.
 */
package com.talrotix;

import com.talrotix.amazon.AmazonFetcher;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.DownloadListener;
import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.MainMenu;
import com.talrotix.helpers.ShareUploader;
import com.talrotix.panels.AmazonSearchPanel;
import com.talrotix.panels.DvdDetailsPanel;
import com.talrotix.panels.DvdListPanel;
import com.talrotix.panels.HomePanel;
import com.talrotix.panels.ImdbSearchPanel;
import com.talrotix.panels.MovieDetailsPanel;
import com.talrotix.panels.RatingLabel;
import com.talrotix.panels.TreeFilterPanel;
import com.talrotix.panels.WishlistPanel;
import com.talrotix.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implements ValueListener so the constructor can register this frame on the EventBus and receive
 * events 1 and 3.
 */
public class MainFrame extends JFrame implements ValueListener {
  
  
    private AppLogger log = null;
    UpdateChecker navigator = null;

    DVDDataAgent dataAgent;
    DvdItem amazonItem = null;
    private TreeFilterPanel listPanel;
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
    boolean ready = false;
    /**
     * Set to true only after the saved layout has been applied. Until then, the save handlers and
     * onTabChanged return without touching AppConfig.
     */
    boolean layoutRestored = false;
    private JPanel alphaPanel;
    private JPanel amazonPanel;
    private JPanel rightPanel;
    private JPanel detailsPanel;
    private JPanel homePanel;
    private JPanel imdbPanel;
    private JSplitPane mainSplit;
    private JSplitPane rightSplit;
    private JTabbedPane listTabs;
    private JPanel leftPanel;
    private JPanel detailTabsPanel;
    private JTabbedPane mainTabs;
    private JPanel summaryPanel;
    private JPanel wishListPanel;
  
  
    /**
     * The order matters: the holder panels must exist before they are filled, and the data must be
     * loaded before the list panels and the event 1 broadcast use it.
     */
    public MainFrame() {
        initComponents();
        setTitle("TalroTix");
        // These AppSetup fields are set before ensureInstalled and the rest of the setup, so the
        // code called from here can already reach this frame and the download listener.
        AppSetup.amazonClient = new DownloadListener();
        AppSetup.mainFrame = this;
        AppController.install(this);
        new MainMenu(this);
        try {
            // If ensureInstalled returns false, the JVM exits before any data is loaded or any
            // listener is registered.
            if (!AppSetup.ensureInstalled())
                System.exit(0);
            EventBus.getInstance().addListener(this); 
            // saveSize and saveLocation only persist the window while checked is false.
            AppSetup.checked = false;
            // The logger is created only here, so an exception thrown earlier reaches the catch
            // block with log still null.
            log = AppLogger.forClass(MainFrame.class);

            AppSetup.amazonService = new AmazonFetcher();
            SwingUtilities.updateComponentTreeUI(this);
            AppSetup.attachFrame(this);

            // load our rating icon
            RatingLabel.getInstance().loadImages();
            RatingLabel.getInstance().setRating(0);

            dataAgent = DVDDataAgent.getInstance();
            // loadData must run before getAllDvds, or the list handed to the panels and listeners
            // would not reflect the stored collection.
            dataAgent.loadData();
            List data = dataAgent.getAllDvds();
            listPanel = TreeFilterPanel.getInstance();
            listPanel.showItems(data);
            listPanel.removeItems(data);

            // DvdListPanel, AmazonSearchPanel, HomePanel, WishlistPanel and TreeFilterPanel come
            // from getInstance, so these are the same objects any other caller of getInstance
            // gets.
            alphaPanel.add(DvdListPanel.getInstance(), BorderLayout.CENTER);
            amazonPanel.add(AmazonSearchPanel.getInstance(),
                    BorderLayout.CENTER);
            detailsPanel.add(new DvdDetailsPanel(), BorderLayout.CENTER);
            summaryPanel.add(new MovieDetailsPanel(), BorderLayout.CENTER);
            homePanel.add(HomePanel.getInstance(), BorderLayout.CENTER);
            wishListPanel.add(WishlistPanel.getInstance(), BorderLayout.CENTER);
            rightPanel.add(listPanel, BorderLayout.CENTER);
            imdbPanel.add(new ImdbSearchPanel(), BorderLayout.CENTER);

            AppSetup.initPlatform();
            new ShareUploader(dataAgent);
            // Broadcasts the full list as event 1. This frame is passed as the sender, so its own
            // onEvent is skipped and only the other registered listeners receive it.
            EventBus.getInstance().dispatch(this, 1, data);
            // With an empty collection a TipThread is started with this frame and 2000.
            if (data.size() == 0) {
                new TipThread(this, 2000);

            }
            navigator = new UpdateChecker();
            // restore size and location
            setSize(AppConfig.getWindowSize());
            setLocation(AppConfig.getWindowPosition());
            mainTabs.setSelectedIndex(AppConfig.getSumOrDetailTab());
            
            // A stored value of -1 means no divider position was saved, so the split pane keeps
            // its default divider.
            int divider = AppConfig.getDivider("mainPane");
            if (divider != -1)
                mainSplit.setDividerLocation(divider);
            divider = AppConfig.getDivider("rightHorizPane");
            if (divider != -1)
                rightSplit.setDividerLocation(divider);

           // From here on, resizes, moves, divider drags and tab changes are written to AppConfig.
           layoutRestored = true;  
           // An empty home region code triggers a reminder. It is posted with invokeLater, so it
           // runs on the event dispatch thread after the events already queued, not inside the
           // constructor.
           if (AppConfig.getHomeRegionCode().length()==0){
               SwingUtilities.invokeLater(new Runnable(){
                   public void run(){
                       JOptionPane.showMessageDialog(AppSetup.mainFrame, new String[]{"Please go to Preferences and set your ","home DVD Region under Data"});
                   }
               });               
           }
            
            
        } catch (Exception e) {
            if (log == null)
                log = AppLogger.forClass(MainFrame.class);
            log.errorWithThrowable("General exception", e);
            JOptionPane.showMessageDialog(this, new String[] {
                    "An unexpected error has occurred.",
                    "Please submit your activity.log", "and talrotix.data file for support." });
        }

    }
    
    /**
     * When the panel is shown again, the saved divider is reapplied. saveRightDivider skips while
     * the panel is hidden, so the stored value is the last one saved while it was visible.
     */
    public void setRightPanelVisible(boolean flag){
        rightPanel.setVisible(flag);
        if (flag){
            int divider = AppConfig.getDivider("rightHorizPane");
            if (divider != -1)
                rightSplit.setDividerLocation(divider);  
            this.invalidate();
        }
    }
    
    /**
     * Event 1 carries the List of titles. Event 3 carries the current DvdItem, or null, and it is
     * kept in amazonItem.
     */
    public void onEvent(int eventId, Object value) {
        if (eventId == 1) {
            List l1 = (List) value;
           
        } else if (eventId == 3) {
            amazonItem = (DvdItem) value;
            if (amazonItem == null) {
               
            }
        }
    }
    
      /**
       * Creates only the empty layout. The content panels are added later by the constructor, and
       * the listeners attached here stay inert until layoutRestored is true.
       */
      private void initComponents()
      {
            mainSplit = new JSplitPane();
            
            detailTabsPanel = new JPanel();
            mainTabs = new JTabbedPane();
            detailsPanel = new JPanel();
            summaryPanel = new JPanel();
            
            
            leftPanel = new JPanel();
            rightSplit = new JSplitPane();
            listTabs = new JTabbedPane();
            alphaPanel = new JPanel();
            amazonPanel = new JPanel();
            imdbPanel = new JPanel();
            wishListPanel=new JPanel();
            homePanel  = new JPanel();
            rightPanel = new JPanel();
            addComponentListener(new ComponentAdapter()
         {
               public void componentResized(ComponentEvent evt)
               {
                  MainFrame.this.saveSize(evt);
               }
               public void componentMoved(ComponentEvent evt)
               {
                  MainFrame.this.saveLocation(evt);
               }
            }
         );
             addWindowListener(
            new WindowAdapter()
            {
               public void windowClosing(WindowEvent evt)
               {
                  MainFrame.this.onClosing(evt);
               }
            }
         );
          
            detailTabsPanel.setLayout(new BorderLayout());
            
            detailTabsPanel.setMinimumSize(new Dimension(200, 300));
            // Dragging the main divider resizes detailTabsPanel, the right component of mainSplit,
            // so its resize events are what persist the main divider.
            detailTabsPanel.addComponentListener(new ComponentAdapter()
               {
                  public void componentResized(ComponentEvent evt)
                  {
                     MainFrame.this.saveMainDivider(evt);
                  }
               }
            );
        
        
        mainTabs.addChangeListener(
            new ChangeListener()
            {
               
               public void stateChanged(ChangeEvent evt)
               {
                  MainFrame.this.onTabChanged(evt);
               }
            }
         );
            detailsPanel.setLayout(new BorderLayout());
            
        
            mainTabs.addTab("Details", detailsPanel);
            
            summaryPanel.setLayout(new BorderLayout());
            
            mainTabs.addTab("Summary", summaryPanel);
      
            detailTabsPanel.add(mainTabs, BorderLayout.CENTER);
            mainSplit.setRightComponent(detailTabsPanel);
            leftPanel.setLayout(new BorderLayout());
              leftPanel.setMinimumSize(new Dimension(400,300));
              leftPanel.setPreferredSize(new Dimension(500,52));
            // The vertical split puts listTabs on top and rightPanel, which later holds the tree
            // filter panel, below it.
            rightSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
           
            listTabs.setMinimumSize(new Dimension(100, 300));
            listTabs.setPreferredSize(new Dimension(400, 500));
           
            // Moving the vertical divider resizes listTabs, so its resize events persist the
            // rightHorizPane divider.
            listTabs.addComponentListener(new ComponentAdapter()
         {
                  public void componentResized(ComponentEvent evt)
                  {
                     MainFrame.this.saveRightDivider(evt);
                  }
               }
            );
            alphaPanel.setLayout(new BorderLayout());
            
            listTabs.addTab("Alpha List", alphaPanel);
            amazonPanel.setLayout(new BorderLayout());
            
            listTabs.addTab("Amazon Search", amazonPanel);
            imdbPanel.setLayout(new BorderLayout());
           
            listTabs.addTab("IMDB Search", imdbPanel);
            wishListPanel.setLayout(new BorderLayout());         
            listTabs.addTab("Wish List", wishListPanel);
            homePanel.setLayout(new BorderLayout());
            listTabs.addTab("Home", homePanel);
            rightSplit.setLeftComponent(listTabs);
            rightPanel.setLayout(new BorderLayout());
            rightPanel.setMinimumSize(new Dimension(0,150));
            rightPanel.setPreferredSize(new Dimension(0,200));
            rightSplit.setRightComponent(rightPanel);
            leftPanel.add(rightSplit, BorderLayout.CENTER);
            mainSplit.setLeftComponent(leftPanel);
            getContentPane().add(mainSplit, BorderLayout.CENTER);  
            // pack gives an initial size that the constructor later replaces with the saved window
            // size.
            pack();
      }
      
      
    
    
    /**
     * Only records the tab index in AppConfig; this method itself never calls save().
     */
    private void onTabChanged(ChangeEvent evt){
        if (!layoutRestored)
            return;
        AppConfig.setSumOrDetailTab(mainTabs.getSelectedIndex());
        
    }
    /**
     * Skipped while rightPanel is hidden, so a divider position taken in that state never replaces
     * the stored one.
     */
    private void saveRightDivider(ComponentEvent evt) {
        if (!layoutRestored)
            return;
        if (!rightPanel.isVisible())
            return;
        AppConfig.setDivider("rightHorizPane",
                rightSplit.getDividerLocation());
        AppConfig.save();
    }

    private void saveMainDivider(ComponentEvent evt) {
        if (!layoutRestored)
            return;
        AppConfig.setDivider("mainPane",
                mainSplit.getDividerLocation());
        AppConfig.save();
    }

    /**
     * A save needs both conditions: AppSetup.checked must be false and the saved layout must
     * already be restored.
     */
    private void saveSize(ComponentEvent evt) {
        if (!AppSetup.checked && layoutRestored) {
            AppConfig.setWindowSize(this.getSize());
            AppConfig.save();
         }
    }

    private void saveLocation(ComponentEvent evt) {
        if (!AppSetup.checked && layoutRestored) {
            AppConfig.setWindowPosition(this.getLocation());
            AppConfig.save();
        }
    }

   
    /**
     * Exits the JVM directly; nothing else is saved or released here.
     */
    private void onClosing(WindowEvent evt) {       
        System.exit(0);
    }

    public static void main(String args[]) {
        new MainFrame().show();
    }

    static Class frameClass; 

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
     * the same message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

  
}
