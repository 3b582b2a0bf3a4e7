/*
 * Builds an alternative main window on a GridBagLayout with three rows. The list tabs come first,
 * then a block with the title label, the editable title field, the rating label and cover image,
 * and the detail tabs placed at the bottom, and last a footer with the title count. The
 * constructor sets the AppSetup globals and builds the empty components. It then checks the
 * installation, registers on the EventBus, restores the window bounds, loads the collection, fills
 * every tab, broadcasts the list as event 1, and finally sets ready. onEvent keeps the count label
 * and title field in step with events 1 and 3. Leaving the title field writes the edited title
 * back through dataAgent.updateDvd. Clicking the title label turns the selected title text into a
 * filter and switches to the Categorized tab.
 */
package com.talrotix;

import com.talrotix.amazon.AmazonFetcher;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.DownloadListener;
import com.talrotix.dialogs.FilterDialog;
import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.MainMenu;
import com.talrotix.helpers.ShareUploader;
import com.talrotix.panels.ActorPanel;
import com.talrotix.panels.AmazonSearchPanel;
import com.talrotix.panels.CoverImagePanel;
import com.talrotix.panels.DescriptionPanel;
import com.talrotix.panels.DvdEditPanel;
import com.talrotix.panels.DvdListPanel;
import com.talrotix.panels.HomePanel;
import com.talrotix.panels.MovieDescriptionPanel;
import com.talrotix.panels.ProductDescriptionPanel;
import com.talrotix.panels.ProductDetailPanel;
import com.talrotix.panels.RatingLabel;
import com.talrotix.panels.TreeFilterPanel;
import com.talrotix.panels.WishlistPanel;
import com.talrotix.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;

public class TabFrame extends JFrame implements ValueListener {
    private AppLogger log = null;
    UpdateChecker navigator = null;

    DVDDataAgent dataAgent;
    DvdItem amazonItem = null;
    private WishlistPanel wishPanel;
    private DvdEditPanel detailsPanel;
    private DvdListPanel alphaPanel;
    private AmazonSearchPanel amazonPanel;
    private ActorPanel castPanel;
    private ProductDetailPanel awardsPanel;

    private TreeFilterPanel categorizedPanel;
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
    Font defaultFont = new Font("MS Sans Serif", Font.PLAIN, 11);
    /**
     * While true, losing focus on the title field does not write its text back to the current
     * item.
     */
    boolean loading = false;
    /**
     * Becomes true only when the whole constructor succeeds. saveSize checks it; saveLocation does
     * not.
     */
    boolean ready = false;
    Container contentPane;
    private int tabIndex = 0;
    private JPanel castTab;
    private JPanel alphaTab;
    private JPanel amazonTab;
    private JPanel awardsTab;
    private JPanel footerPanel;
    private JPanel categorizedTab;
    private JPanel detailsTab;
    private JPanel tabHolder;
    private JPanel featuresTab;
    private JPanel extrasTab;
    private JPanel homeTab;
    private JPanel sidePanel;
    private JTabbedPane detailTabs;
    private JLabel infoPanel;
    private JPanel topPanel;
    private JPanel plotTab;
    private JLabel posterPanel;
    private JPanel posterHolder;
    private JLabel countLabel;
    private JLabel titleLabel;
    private JTextField titleField;
    private JPanel mainPanel;
    private JTabbedPane listTabs;
    private JPanel wishTab;

    /**
     * The AppSetup fields are assigned before initComponents, so code run while the components are
     * built can already reach this frame and the download listener.
     */
    public TabFrame() {
        AppSetup.amazonClient = new DownloadListener();
        AppSetup.mainFrame = this;

        initComponents();

        AppController.install(this);
        new MainMenu(this);
        try {
            // If ensureInstalled returns false, the JVM exits before this frame is registered or
            // any data is loaded.
            if (!AppSetup.ensureInstalled())
                System.exit(0);

        EventBus.getInstance().addListener(this);

        // Replaces the size chosen by pack() in initComponents with the saved window bounds.
        setSize(AppConfig.getWindowSize());
        setLocation(AppConfig.getWindowPosition());

            
            // saveSize and saveLocation only persist while checked is false.
            AppSetup.checked = false;

        log = AppLogger.forClass(TabFrame.class);
        AppSetup.amazonService = new AmazonFetcher();
        SwingUtilities.updateComponentTreeUI(this);
        AppSetup.attachFrame(this);

        // load our rating icon
        ((RatingLabel) infoPanel).loadImages();
        ((RatingLabel) infoPanel).setRating(0);

        dataAgent = DVDDataAgent.getInstance();
        // loadData must come before getAllDvds so the tabs, the count label and the event 1
        // listeners all see the stored collection.
        dataAgent.loadData();
        List data = dataAgent.getAllDvds();
        // initialize tabs

        alphaPanel = DvdListPanel.getInstance();
        alphaTab.add(alphaPanel, BorderLayout.CENTER);
        amazonPanel = AmazonSearchPanel.getInstance();
        amazonTab.add(amazonPanel, BorderLayout.CENTER);
        homeTab.add(HomePanel.getInstance(), BorderLayout.CENTER);
        wishPanel = WishlistPanel.getInstance();
        wishTab.add(wishPanel, BorderLayout.CENTER);
        awardsPanel = new ProductDetailPanel();
        awardsTab.add(awardsPanel, BorderLayout.CENTER);
        featuresTab.add(new ProductDescriptionPanel(), BorderLayout.CENTER);
        extrasTab.add(new DescriptionPanel(), BorderLayout.CENTER);
        plotTab.add(new MovieDescriptionPanel(), BorderLayout.CENTER);
        detailsPanel = new DvdEditPanel();
        detailsTab.add(detailsPanel, BorderLayout.CENTER);
        castPanel = new ActorPanel();
        castTab.add(castPanel, BorderLayout.CENTER);
        // The tree panel is a shared instance. It receives the same list through showItems and
        // then removeItems.
        categorizedPanel = TreeFilterPanel.getInstance();
        categorizedTab.add(categorizedPanel, BorderLayout.CENTER);
        categorizedPanel.showItems(data);
        categorizedPanel.removeItems(data);

        // With an empty collection a TipThread is started with this frame and 2000.
        if (data.size() == 0) {
            new TipThread(this, 2000);

        }
        navigator = new UpdateChecker();
        // This frame is the sender of the event 1 broadcast below, so its own onEvent is skipped
        // and the count has to be set here. For example, 12 titles give "12 Titles".
        countLabel.setText(new StringBuffer().append(data.size())
                .append(" Titles").toString());
       
        contentPane = getContentPane();

        AppSetup.initPlatform();
        new ShareUploader(dataAgent);
        // Every registered listener except this frame receives the full list as event 1.
        EventBus.getInstance().dispatch(this, 1, data);
        // Set only when nothing above threw. After a failure, ready stays false and saveSize never
        // persists the window size.
        ready = true;
        } catch (Exception e) {
            if (log == null)
                log = AppLogger.forClass(TabFrame.class);
            log.errorWithThrowable("General exception", e);
            JOptionPane.showMessageDialog(this, new String[] {
                "An unexpected error has occurred.",
                "Please submit your activity.log", "and talrotix.data file for support." });
            }

    }
    /**
     * Builds the empty layout and wires the listeners. The constructor fills the tab panels
     * afterwards.
     */
    private void initComponents()
      {
            topPanel = new JPanel();
            tabHolder = new JPanel();
            detailTabs = new JTabbedPane();
            featuresTab = new JPanel();
            detailsTab = new JPanel();
            castTab = new JPanel();
            extrasTab = new JPanel();
            plotTab = new JPanel();
            awardsTab = new JPanel();
            titleField = new JTextField();
            sidePanel = new JPanel();
            posterHolder = new JPanel();
            // posterPanel is declared as a JLabel but holds a CoverImagePanel. infoPanel is the
            // shared RatingLabel that the constructor later casts back.
            posterPanel = new CoverImagePanel();
            infoPanel = RatingLabel.getInstance();
            titleLabel = new JLabel();
            mainPanel = new JPanel();
            listTabs = new JTabbedPane();
            alphaTab = new JPanel();
            categorizedTab = new JPanel();
            amazonTab = new JPanel();
            wishTab  = new JPanel();
            homeTab  = new JPanel();
            footerPanel = new JPanel();
            countLabel = new JLabel();
            getContentPane().setLayout(new GridBagLayout());
            setTitle("TalroTix");
            addComponentListener(new ComponentAdapter()
         {
               public void componentResized(ComponentEvent evt)
               {
                  TabFrame.this.saveSize(evt);
               }
               public void componentMoved(ComponentEvent evt)
               {
                  TabFrame.this.saveLocation(evt);
               }
            }
         );
             addWindowListener(
            new WindowAdapter()
            {
               public void windowClosing(WindowEvent evt)
               {
                  TabFrame.this.onClosing(evt);
               }
            }
         );
          
            topPanel.setLayout(new GridBagLayout());
          
            tabHolder.setLayout(new BorderLayout());
          
            // The detail tabs show their headers along the bottom edge.
            detailTabs.setTabPlacement(JTabbedPane.BOTTOM);
          
            featuresTab.setLayout(new BorderLayout());
            
            detailTabs.addTab("Features", featuresTab);
            detailsTab.setLayout(new BorderLayout());
            
        
            detailTabs.addTab("Details", detailsTab);
            castTab.setLayout(new BorderLayout());
            
            detailTabs.addTab("Cast", castTab);
            extrasTab.setLayout(new BorderLayout());
           
            detailTabs.addTab("Hidden Extras", extrasTab);
            plotTab.setLayout(new BorderLayout());
            
            detailTabs.addTab("Plot", plotTab);
            awardsTab.setLayout(new BorderLayout());
       
            detailTabs.addTab("Awards", awardsTab);
            tabHolder.add(detailTabs, BorderLayout.CENTER);
        
             // tabHolder sits in row 1 of topPanel and spans columns 0 and 1, below the title
             // label and the title field.
             GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 1;
            gridBagConstraints1.gridwidth = 2;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.weightx = 2.0;
            gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
            topPanel.add(tabHolder, gridBagConstraints1);
        
            titleField.setFont(new Font("Arial", 1, 14));
            titleField.setMinimumSize(new Dimension(500, 21));
            // Leaving the field is the point where an edited title is saved; see onTitleFocusLost.
            titleField.addFocusListener(
            new FocusAdapter()
            {
                public void focusLost(FocusEvent evt)
                {
                    TabFrame.this.onTitleFocusLost(evt);
                }
            }
            );

            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 1;
            gridBagConstraints2.gridy = 0;
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.insets = new Insets(0, 5, 0, 3);
            gridBagConstraints2.weightx = 2.0; 
            topPanel.add(titleField, gridBagConstraints2);
        
        
            sidePanel.setLayout(new GridBagLayout());
            
      
            sidePanel.setMinimumSize(new Dimension(120, 25));
            sidePanel.setPreferredSize(new Dimension(120, 25));
           
            posterPanel.setMinimumSize(new Dimension(120, 140));
            posterPanel.setPreferredSize(new Dimension(120, 140));
            posterHolder.add(posterPanel);
        
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 1;
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.ipadx = 20;
            gridBagConstraints3.weighty = 2.0;
            gridBagConstraints3.insets = new Insets(5, 0, 0, 0);
            sidePanel.add(posterHolder, gridBagConstraints3);
        
        
        
            infoPanel.setMinimumSize(new Dimension(110, 20));
            infoPanel.setPreferredSize(new Dimension(110, 20));
          
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 0;
       
            sidePanel.add(infoPanel, gridBagConstraints4);
        
                 // sidePanel takes column 2 of topPanel across both rows, to the right of the
                 // title and the detail tabs.
                 GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.gridx = 2;
            gridBagConstraints5.gridy = 0;
            gridBagConstraints5.gridheight = 2;
            gridBagConstraints5.fill = GridBagConstraints.BOTH;
        
        
            gridBagConstraints5.ipadx = 20;
            gridBagConstraints5.weighty = 2.0;
            gridBagConstraints5.insets = new Insets(0, 5, 0, 5); 
            topPanel.add(sidePanel, gridBagConstraints5);
            
        
            titleLabel.setFont(AppSetup.getDefaultFont());
       
            titleLabel.setText("(Title)");
            titleLabel.addMouseListener(new MouseAdapter()
         {
               
               public void mouseClicked(MouseEvent evt)
               {
                  TabFrame.this.onTitleClicked(evt);
               }
            }
         );
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.gridy = 0;
            gridBagConstraints6.anchor = GridBagConstraints.WEST;
            topPanel.add(titleLabel, gridBagConstraints6);
        
        
        
            // topPanel goes in row 2 of the content pane, so it sits below mainPanel (row 1) and
            // above the footer (row 3).
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.gridx = 1;
            gridBagConstraints7.gridy = 2;
            
            gridBagConstraints7.fill = GridBagConstraints.BOTH;  
            // Its weighty stays 0, so any extra window height goes to mainPanel, the only
            // content-pane child with vertical weight.
            gridBagConstraints7.weightx = 1;
            gridBagConstraints7.insets = new Insets(10, 3, 0, 3);
            getContentPane().add(topPanel, gridBagConstraints7);
        
            mainPanel.setLayout(new BorderLayout());
            
        
            listTabs.setToolTipText("");
            alphaTab.setLayout(new BorderLayout());
            
            listTabs.addTab("Alpha List", alphaTab);
            categorizedTab.setLayout(new BorderLayout());
            
                       
            categorizedTab.setToolTipText("Set your title's Genre and Sub-genre in the Details tab  to categorize.");
                  
            // Categorized is index 1 in listTabs, the index that onTitleClicked selects through
            // selectTab(1).
            listTabs.addTab("Categorized", categorizedTab);
            amazonTab.setLayout(new BorderLayout());
            
            listTabs.addTab("Amazon Search", amazonTab);
            wishTab.setLayout(new BorderLayout());                    
            listTabs.addTab("Wish List", wishTab);
            homeTab.setLayout(new BorderLayout());
            listTabs.addTab("Home", homeTab);
            mainPanel.add(listTabs, BorderLayout.CENTER);
        
            // mainPanel is in row 1 with weighty 1, so the list tabs take all the extra vertical
            // space.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;    
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.5;         
            gridBagConstraints.weighty = 1;
            gridBagConstraints.insets = new Insets(0, 3, 0, 3);
            getContentPane().add(mainPanel, gridBagConstraints);
        
            footerPanel.setLayout(new GridBagLayout());
            
            footerPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
            countLabel.setFont(new Font("Dialog", 0, 12));
            
            countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
         
            countLabel.setMinimumSize(new Dimension(100, 16));
            countLabel.setPreferredSize(new Dimension(100, 16));
               
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.gridx = 1;
            gridBagConstraints8.gridy = 0;
            gridBagConstraints8.anchor = GridBagConstraints.EAST;  
            gridBagConstraints8.insets = new Insets(5, 0, 0, 5);
            footerPanel.add(countLabel, gridBagConstraints8);
        
            // The footer is in the last row, 3, and stretches horizontally only.
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.gridx = 1;
            gridBagConstraints9.gridy = 3;          
            gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints9.insets = new Insets(10, 3, 5, 3);
            getContentPane().add(footerPanel, gridBagConstraints9);
        
            pack();
        
      }
  
  
    /**
     * Skipped while loading or when no item has been received through event 3. Otherwise the field
     * text becomes the current item's title, and that item is handed to updateDvd.
     */
    private void onTitleFocusLost(FocusEvent evt) {
        if (loading)
            return;
        if (amazonItem == null)
            return;
        
        amazonItem.setTitle(titleField.getText());
        dataAgent.updateDvd(amazonItem);
    }

    /**
     * A save needs both conditions: AppSetup.checked must be false and the constructor must have
     * finished with ready set.
     */
    private void saveSize(ComponentEvent evt) {
        if (!AppSetup.checked && ready) {
        AppConfig.setWindowSize(this.getSize());
        AppConfig.save();
        }
    }
   
    /**
     * Gated only by AppSetup.checked, so moves are saved even before ready becomes true.
     */
    private void saveLocation(ComponentEvent evt) {
        if (AppSetup.checked)
            return;        
        AppConfig.setWindowPosition(this.getLocation());
        AppConfig.save();
    }

   
    /**
     * Builds a title filter from the selected part of titleField. Without a selection, it shows a
     * hint and returns. A selection that does not start at offset 0 gets a "*" prefix: selecting
     * "Matrix" at offset 4 of "The Matrix" gives "*Matrix", while selecting "The" at offset 0
     * stays "The". The result is passed as both the filter text and its value for the "title"
     * field, and the Categorized tab (index 1) is selected.
     */
    private void onTitleClicked(MouseEvent evt) {
        FilterDialog dlg=new FilterDialog();
        String selected = titleField.getSelectedText();
        
        if (selected==null || selected.length()==0){
            JOptionPane.showMessageDialog(TabFrame.this,"Use your mouse to select the title text for the new filter");
            return;
        }
        if (titleField.getSelectionStart() != 0){
            selected = new StringBuffer().append("*")
                    .append(selected).toString();
        }
        dlg.addFilter(selected, "title",selected); // both text and value are the same field
        selectTab(1);
        
    }

    /**
     * The index follows the order of the listTabs tabs: 0 Alpha List, 1 Categorized, 2 Amazon
     * Search, 3 Wish List, 4 Home.
     */
    public void selectTab(int index){
        if (this==null)
            return;
        listTabs.setSelectedIndex(index);
        
    }
    
    /**
     * Clears the data agent's cache before exiting the JVM.
     */
    private void onClosing(WindowEvent evt) { 
        dataAgent.clearCache();
        System.exit(0);
    }

    public static void main(String args[]) {
        new TabFrame().show();
    }

    /**
     * Event 1 (a List) refreshes the count label, for example 3 items give "3 Titles". Event 3 (a
     * DvdItem or null) becomes amazonItem and sets the title field, which is emptied for null.
     * Because amazonItem is replaced before the text changes, a later focus loss writes the field
     * to the new item.
     */
    public void onEvent(int eventId, Object value) {
        if (eventId == 1) {
            List l1 = (List) value;

            countLabel.setText(new StringBuffer().append(l1.size()).append(
                    " Titles").toString());
        
        } else if (eventId == 3) {
            amazonItem = (DvdItem) value;
            if (amazonItem == null) {
                titleField.setText("");               
            } else {
                titleField.setText(amazonItem.getTitle());
            }
        }
    }
    static Class frameClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
     * the same message.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
