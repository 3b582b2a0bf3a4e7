/*
 * Shows a three-tab dialog (General, Network, Data) that loads each of its settings from AppConfig
 * when built and writes them all back when OK is pressed. The constructor builds the widgets in
 * initComponents, overwrites their designer defaults with the stored values, then calls
 * updateFieldStates so the proxy and browser fields match their checkboxes. The proxy and
 * custom-browser checkboxes call updateFieldStates again on each click. saveSettings copies every
 * control into AppConfig, saves it, and calls applySettings on the Amazon service. It refreshes
 * the DVD list columns only when the listing column changed. Closing the window instead disposes
 * the dialog without writing anything.
 */
package com.talrotix.dialogs;

import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.FilterTreeBuilder;
import com.talrotix.panels.DvdListPanel;
import com.talrotix.util.AppLogger;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Dialog for editing the application preferences.
 */
public class PreferencesDialog extends JDialog {
  private static final AppLogger logger =
      AppLogger.forClass(PreferencesDialog.class);

  /**
   * Parent frame, kept so the privacy explanation opened from the General tab is shown over it.
   */
  private Frame owner;

  private JLabel proxyAddressLabel;
  private JComboBox amazonLocaleCombo;
  private JCheckBox awardsCheck;
  private JCheckBox customBrowserCheck;
  private JTextField browserPathField;
  private ButtonGroup buttonGroup;
  /**
   * Holds the four region checkboxes so that selecting one clears the others.
   */
  private ButtonGroup regionGroup;
  /**
   * Offers listing column names. saveSettings stores the selected item's text, not its index.
   */
  private JComboBox listingColumnCombo;
  private JPanel dataPanel;
  private JCheckBox dialupCheck;
  private JCheckBox autoBugReportCheck;
  private JTabbedPane tabbedPane;
  private JLabel browserPathLabel;
  private JLabel amazonLocaleLabel;
  private JLabel listingColumnLabel;
  private JLabel regionLabel;
  private JPanel generalPanel;
  private JPanel networkPanel;
  private JButton okButton;
  private JCheckBox plotCheck;
  private JLabel portLabel;
  private JTextField proxyAddressField;
  private JTextField portField;
  private JCheckBox region1Check;
  private JCheckBox region2Check;
  private JCheckBox region3Check;
  private JCheckBox region4Check;
  private JCheckBox shareRatingsCheck;
  private JLabel whatIsThisLabel;
  private JCheckBox thumbnailsCheck;
  private JCheckBox originalUiCheck;
  private JCheckBox updatesCheck;
  private JCheckBox proxyCheck;

  /**
   * Constructs an instance of the preferences dialog.
   * 
   * @param parent the parent frame
   * @param modal true for modal
   */
  public PreferencesDialog(Frame parent, boolean modal) {
    super(parent, modal);
    // The widgets must exist before any stored value is copied into them below.
    initComponents();
    // Centers over the parent using the size already computed by pack at the end of
    // initComponents.
    setLocationRelativeTo(parent);

    this.owner = parent;

    // Each stored setting replaces the designer default. For example, thumbnailsCheck starts
    // selected in initComponents but is cleared here if AppConfig reports thumbnails off.
    thumbnailsCheck.setSelected(AppConfig.isAmazonShowThumbs());
    proxyCheck.setSelected(AppConfig.isUseProxy());
    proxyAddressField.setText(AppConfig.getProxyIp());
    portField.setText(AppConfig.getProxyPort());
    updatesCheck.setSelected(AppConfig.isUpdateCheck());
    customBrowserCheck.setSelected(AppConfig.isUseBrowser());
    // The locale is stored as a position in the combo list, so 0 selects amazon.com and 3 selects
    // amazon.ca. A stored index outside -1..3 makes JComboBox throw IllegalArgumentException.
    amazonLocaleCombo.setSelectedIndex(AppConfig.getAmazonLocale());
    browserPathField.setText(AppConfig.getBrowser());
    shareRatingsCheck.setSelected(AppConfig.isCanShare());
    autoBugReportCheck.setSelected(AppConfig.isEnableBugBuster());
    awardsCheck.setSelected(AppConfig.isFetchImdbAwards());
    plotCheck.setSelected(AppConfig.isFetchImdbPlot());
    originalUiCheck.setSelected(AppConfig.isTabUi());
    dialupCheck.setSelected(AppConfig.isDialup());
    // Passes the stored column name to FilterTreeBuilder.selectOrAddItem, which sets the combo's
    // selection from it.
    FilterTreeBuilder.selectOrAddItem(listingColumnCombo,
        AppConfig.getUserDefAlphaColumn());
    // The region is kept as a string code "1" to "4". Any other value leaves every region box
    // unselected, and saveSettings then leaves the stored code untouched, because it writes a code
    // only when a box is selected.
    String region = AppConfig.getHomeRegionCode();
    if (region.equals("1"))
      region1Check.setSelected(true);
    else if (region.equals("2"))
      region2Check.setSelected(true);
    else if (region.equals("3"))
      region3Check.setSelected(true);
    else if (region.equals("4"))
      region4Check.setSelected(true);

    // Must run after proxyCheck and customBrowserCheck are set. Otherwise the dependent fields
    // keep the disabled state given in initComponents, even when the stored proxy or browser flag
    // is on.
    updateFieldStates();
    invalidate();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {// GEN-BEGIN:initComponents
    buttonGroup = new javax.swing.ButtonGroup();
    regionGroup = new javax.swing.ButtonGroup();
    tabbedPane = new javax.swing.JTabbedPane();
    generalPanel = new javax.swing.JPanel();
    thumbnailsCheck = new javax.swing.JCheckBox();
    updatesCheck = new javax.swing.JCheckBox();
    customBrowserCheck = new javax.swing.JCheckBox();
    browserPathLabel = new javax.swing.JLabel();
    browserPathField = new javax.swing.JTextField();
    amazonLocaleCombo = new javax.swing.JComboBox();
    amazonLocaleLabel = new javax.swing.JLabel();
    shareRatingsCheck = new javax.swing.JCheckBox();
    whatIsThisLabel = new javax.swing.JLabel();
    autoBugReportCheck = new javax.swing.JCheckBox();
    originalUiCheck = new javax.swing.JCheckBox();
    listingColumnLabel = new javax.swing.JLabel();
    listingColumnCombo = new javax.swing.JComboBox();
    networkPanel = new javax.swing.JPanel();
    proxyCheck = new javax.swing.JCheckBox();
    proxyAddressLabel = new javax.swing.JLabel();
    proxyAddressField = new javax.swing.JTextField();
    portLabel = new javax.swing.JLabel();
    portField = new javax.swing.JTextField();
    dialupCheck = new javax.swing.JCheckBox();
    dataPanel = new javax.swing.JPanel();
    awardsCheck = new javax.swing.JCheckBox();
    plotCheck = new javax.swing.JCheckBox();
    region1Check = new javax.swing.JCheckBox();
    region2Check = new javax.swing.JCheckBox();
    regionLabel = new javax.swing.JLabel();
    region3Check = new javax.swing.JCheckBox();
    region4Check = new javax.swing.JCheckBox();
    okButton = new javax.swing.JButton();

    // The content pane has two rows, both spanning two columns: the tab pane in row 0 and the OK
    // button in row 1.
    getContentPane().setLayout(new GridBagLayout());

    setTitle("Preferences");
    // Closing through the window frame goes to closeFromWindow, which disposes without calling
    // saveSettings, so any edits are dropped.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeFromWindow(evt);
      }
    });

    // General tab rows use sparse gridy values (1, 5, 7, 9, 11, 14, 17, 20, 22). GridBagLayout
    // gives empty rows no height, so only their order matters: UI style, updates, thumbnails,
    // custom browser, browser path, locale, sharing, bug reporting, listing column.
    generalPanel.setLayout(new GridBagLayout());

    // This selected state is only a designer default; the constructor replaces it with the stored
    // value.
    thumbnailsCheck.setSelected(true);
    thumbnailsCheck.setText("Show thumbnails in Search box? (restart required)");
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 7;
    gridBagConstraints1.gridwidth = 2;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(6, 20, 0, 0);
    generalPanel.add(thumbnailsCheck, gridBagConstraints1);

    updatesCheck.setSelected(true);
    updatesCheck.setText("Automatically check for required program updates");
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 5;
    gridBagConstraints2.gridwidth = 2;
    gridBagConstraints2.ipadx = 119;
    gridBagConstraints2.anchor = GridBagConstraints.WEST;
    gridBagConstraints2.insets = new Insets(6, 20, 0, 0);
    generalPanel.add(updatesCheck, gridBagConstraints2);

    customBrowserCheck.setText("Use custom browser");
    // Each click reruns updateFieldStates, which enables or disables browserPathField to match
    // this box.
    customBrowserCheck.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onCheckboxChanged(evt);
      }
    });

    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 9;
    gridBagConstraints3.gridwidth = 2;
    gridBagConstraints3.ipadx = 36;
    gridBagConstraints3.anchor = GridBagConstraints.WEST;
    gridBagConstraints3.insets = new Insets(6, 20, 0, 0);
    generalPanel.add(customBrowserCheck, gridBagConstraints3);

    browserPathLabel.setText("Browser path");
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 11;
    gridBagConstraints4.ipadx = 15;
    gridBagConstraints4.ipady = 4;
    gridBagConstraints4.anchor = GridBagConstraints.WEST;
    gridBagConstraints4.insets = new Insets(6, 60, 0, 0);
    generalPanel.add(browserPathLabel, gridBagConstraints4);

    // Starts disabled; updateFieldStates enables it only while customBrowserCheck is selected.
    browserPathField.setEnabled(false);
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 1;
    gridBagConstraints5.gridy = 11;
    gridBagConstraints5.gridwidth = 2;
    gridBagConstraints5.ipadx = 280;
    gridBagConstraints5.anchor = GridBagConstraints.WEST;
    gridBagConstraints5.insets = new Insets(6, 0, 0, 5);
    generalPanel.add(browserPathField, gridBagConstraints5);

    // The order of these entries defines the stored locale index: 0 USA, 1 Great Britain, 2
    // Germany, 3 Canada. Reordering or inserting entries changes what already-saved indices
    // select.
    amazonLocaleCombo.setModel(new javax.swing.DefaultComboBoxModel(
        new String[] {"amazon.com (USA)", "amazon.co.uk (Great Britain)",
            "amazon.de (Germany)", "amazon.ca (Canada)"}));
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 1;
    gridBagConstraints6.gridy = 14;
    gridBagConstraints6.ipadx = 50;
    gridBagConstraints6.anchor = GridBagConstraints.WEST;
    gridBagConstraints6.insets = new Insets(25, 0, 10, 0);
    generalPanel.add(amazonLocaleCombo, gridBagConstraints6);

    amazonLocaleLabel.setText("Amazon Locale");
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 0;
    gridBagConstraints7.gridy = 14;
    gridBagConstraints7.anchor = GridBagConstraints.WEST;
    gridBagConstraints7.insets = new Insets(25, 20, 10, 0);
    generalPanel.add(amazonLocaleLabel, gridBagConstraints7);

    // Shares row 17 with the "What is this?" label placed in column 1 beside it.
    shareRatingsCheck.setText("Share my ratings");
    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.gridx = 0;
    gridBagConstraints8.gridy = 17;
    gridBagConstraints8.anchor = GridBagConstraints.WEST;
    gridBagConstraints8.insets = new Insets(0, 20, 10, 0);
    generalPanel.add(shareRatingsCheck, gridBagConstraints8);

    // Font style 2 is Font.ITALIC. Together with the line border and the mouse listener below, the
    // label acts as a clickable help link.
    whatIsThisLabel.setFont(new java.awt.Font("Verdana", 2, 10));
    whatIsThisLabel.setText(" What is this? ");
    whatIsThisLabel.setBorder(new javax.swing.border.LineBorder(new Color(0, 0,
        0)));
    // A click anywhere on the label opens the privacy explanation. It does not change
    // shareRatingsCheck.
    whatIsThisLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        showPrivacyInfo(evt);
      }
    });

    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    gridBagConstraints9.gridx = 1;
    gridBagConstraints9.gridy = 17;
    gridBagConstraints9.anchor = GridBagConstraints.WEST;
    gridBagConstraints9.insets = new Insets(0, 0, 10, 0);
    generalPanel.add(whatIsThisLabel, gridBagConstraints9);

    autoBugReportCheck.setText("Enable auto bug reporting");
    GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
    gridBagConstraints10.gridx = 0;
    gridBagConstraints10.gridy = 20;
    gridBagConstraints10.anchor = GridBagConstraints.WEST;
    gridBagConstraints10.insets = new Insets(0, 20, 0, 0);
    generalPanel.add(autoBugReportCheck, gridBagConstraints10);

    originalUiCheck
        .setText("Use original tab-based UI (more suited to lower resolutions)");
    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.gridx = 0;
    gridBagConstraints11.gridy = 1;
    gridBagConstraints11.gridwidth = 2;
    gridBagConstraints11.anchor = GridBagConstraints.WEST;
    gridBagConstraints11.insets = new Insets(6, 20, 0, 0);
    generalPanel.add(originalUiCheck, gridBagConstraints11);

    listingColumnLabel
        .setText("Preferred user-defined listing column");
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    gridBagConstraints12.gridy = 22;
    gridBagConstraints12.anchor = GridBagConstraints.WEST;
    gridBagConstraints12.insets = new Insets(10, 20, 30, 10);
    generalPanel.add(listingColumnLabel, gridBagConstraints12);

    // These five names are the listed choices. The entry shown as selected is what saveSettings
    // compares against the stored column to decide on a list refresh.
    listingColumnCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
        "User Rating", "Director", "MPAA Rating", "Location", "Studio",}));
    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.gridx = 1;
    gridBagConstraints13.gridy = 22;
    gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints13.anchor = GridBagConstraints.WEST;
    gridBagConstraints13.insets = new Insets(10, 0, 30, 0);
    generalPanel.add(listingColumnCombo, gridBagConstraints13);

    tabbedPane.addTab("General", generalPanel);

    // Network tab layout: the proxy checkbox in row 0, address and port in row 1, and dialup in
    // row 3 with a 30-pixel top gap.
    networkPanel.setLayout(new GridBagLayout());

    proxyCheck.setText("use Proxy internet connection");
    // Uses the same handler as the custom browser checkbox, so either click recomputes all
    // dependent fields.
    proxyCheck.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onCheckboxChanged(evt);
      }
    });

    GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
    gridBagConstraints14.gridx = 0;
    gridBagConstraints14.gridy = 0;
    gridBagConstraints14.gridwidth = 2;
    gridBagConstraints14.anchor = GridBagConstraints.WEST;
    gridBagConstraints14.insets = new Insets(10, 20, 0, 0);
    networkPanel.add(proxyCheck, gridBagConstraints14);

    proxyAddressLabel.setText("Proxy Address");
    // The proxy label and fields start disabled; updateFieldStates enables all four only while
    // proxyCheck is selected.
    proxyAddressLabel.setEnabled(false);
    GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
    gridBagConstraints15.gridx = 0;
    gridBagConstraints15.gridy = 1;
    gridBagConstraints15.insets = new Insets(6, 80, 0, 0);
    networkPanel.add(proxyAddressLabel, gridBagConstraints15);

    proxyAddressField.setEnabled(false);
    GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
    gridBagConstraints16.gridx = 1;
    gridBagConstraints16.gridy = 1;
    gridBagConstraints16.ipadx = 116;
    gridBagConstraints16.insets = new Insets(6, 20, 0, 56);
    networkPanel.add(proxyAddressField, gridBagConstraints16);

    portLabel.setText("Port");
    portLabel.setEnabled(false);
    GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
    // The port label sits in the same cell (1,1) as proxyAddressField; their insets place the
    // label within that shared cell.
    gridBagConstraints17.gridx = 1;
    gridBagConstraints17.gridy = 1;
    gridBagConstraints17.insets = new Insets(6, 170, 0, 0);
    networkPanel.add(portLabel, gridBagConstraints17);

    // Font style 0 is Font.PLAIN.
    portField.setFont(new java.awt.Font("Verdana", 0, 12));
    portField.setEnabled(false);
    GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
    gridBagConstraints18.gridx = 2;
    gridBagConstraints18.gridy = 1;
    gridBagConstraints18.ipadx = 56;
    gridBagConstraints18.insets = new Insets(6, 24, 0, 55);
    networkPanel.add(portField, gridBagConstraints18);

    dialupCheck.setText("Using dialup (56k or lower)?");
    GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
    gridBagConstraints19.gridx = 0;
    gridBagConstraints19.gridy = 3;
    gridBagConstraints19.gridwidth = 2;
    gridBagConstraints19.anchor = GridBagConstraints.WEST;
    gridBagConstraints19.insets = new Insets(30, 20, 10, 0);
    networkPanel.add(dialupCheck, gridBagConstraints19);

    tabbedPane.addTab("Network", networkPanel);

    dataPanel.setLayout(new GridBagLayout());

    awardsCheck
        .setText("Automatically retrieve the awards list for all new/updated titles? (not available)");
    awardsCheck
        .setToolTipText("If not selected you may still use the Update From IMDB button on the Awards tab");
    // This is the only place the awards checkbox's enabled state is set, so it stays disabled.
    // saveSettings still writes back whatever state the constructor loaded into it.
    awardsCheck.setEnabled(false);
    GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
    gridBagConstraints20.gridx = 0;
    gridBagConstraints20.gridy = 2;
    gridBagConstraints20.gridwidth = 2;
    gridBagConstraints20.anchor = GridBagConstraints.WEST;
    dataPanel.add(awardsCheck, gridBagConstraints20);

    plotCheck
        .setText("Automatically retrieve the plot description for all new/updated titles?");
    plotCheck
        .setToolTipText("If not selected you may still use the Update From IMDB button on the Plot tab");
    GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
    gridBagConstraints21.gridx = 0;
    gridBagConstraints21.gridy = 4;
    gridBagConstraints21.gridwidth = 2;
    gridBagConstraints21.anchor = GridBagConstraints.WEST;
    dataPanel.add(plotCheck, gridBagConstraints21);

    // Because the region checkboxes share one ButtonGroup, selecting one clears the others. Once
    // any box is selected, the user cannot return to having none selected.
    regionGroup.add(region1Check);
    region1Check.setText("Region 1 (USA,Canada)");
    GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
    gridBagConstraints22.gridx = 0;
    gridBagConstraints22.gridy = 6;
    gridBagConstraints22.anchor = GridBagConstraints.WEST;
    gridBagConstraints22.insets = new Insets(0, 15, 0, 0);
    dataPanel.add(region1Check, gridBagConstraints22);

    regionGroup.add(region2Check);
    region2Check
        .setText("Region 2 (Japan, Europe, South Africa, and Middle East)");
    GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
    gridBagConstraints23.gridx = 0;
    gridBagConstraints23.gridy = 7;
    gridBagConstraints23.anchor = GridBagConstraints.WEST;
    gridBagConstraints23.insets = new Insets(0, 15, 0, 0);
    dataPanel.add(region2Check, gridBagConstraints23);

    // The question label sits in row 5: below the plot option in row 4 and above the region boxes
    // in rows 6 to 9.
    regionLabel
        .setText("What is your native (home) DVD region regardless of where you shop?");
    GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
    gridBagConstraints24.gridx = 0;
    gridBagConstraints24.gridy = 5;
    gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints24.insets = new Insets(10, 0, 0, 0);
    dataPanel.add(regionLabel, gridBagConstraints24);

    regionGroup.add(region3Check);
    region3Check
        .setText("Region 3 (Southeast Asia and East Asia incl Hong Kong)");
    GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
    gridBagConstraints25.gridx = 0;
    gridBagConstraints25.gridy = 8;
    gridBagConstraints25.anchor = GridBagConstraints.WEST;
    gridBagConstraints25.insets = new Insets(0, 15, 0, 0);
    dataPanel.add(region3Check, gridBagConstraints25);

    regionGroup.add(region4Check);
    region4Check
        .setText("Region 4 (Australia, New Zealand, Pacific Islands, C. America, Mexico, S. America, and Caribbean)");
    GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
    gridBagConstraints26.gridx = 0;
    gridBagConstraints26.gridy = 9;
    gridBagConstraints26.anchor = GridBagConstraints.WEST;
    gridBagConstraints26.insets = new Insets(0, 15, 0, 0);
    dataPanel.add(region4Check, gridBagConstraints26);

    tabbedPane.addTab("Data", dataPanel);

    GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
    gridBagConstraints27.gridx = 0;
    gridBagConstraints27.gridy = 0;
    gridBagConstraints27.gridwidth = 2;
    gridBagConstraints27.insets = new Insets(10, 10, 0, 16);
    getContentPane().add(tabbedPane, gridBagConstraints27);

    okButton.setText("OK");
    // OK is the only control that leads to saveSettings; the window close path does not save.
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        saveSettings(evt);
      }
    });

    GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
    gridBagConstraints28.gridx = 0;
    gridBagConstraints28.gridy = 1;
    gridBagConstraints28.gridwidth = 2;
    gridBagConstraints28.ipadx = 29;
    gridBagConstraints28.insets = new Insets(10, 0, 13, 0);
    getContentPane().add(okButton, gridBagConstraints28);

    // Sizes the dialog to its tabs and button so the constructor can center it.
    pack();
  }// GEN-END:initComponents

  /**
   * Shows a MessageDialog over the owner frame with the text explaining what the sharing option
   * sends. The checkbox state is left as it was.
   */
  private void showPrivacyInfo(MouseEvent evt) {
    new MessageDialog(
        owner,
        true,
        "This is an optional feature of TalroTix to send a list of your titles, anonymously, to the TalroTix home server at a maximum of once every 2 weeks.  Only Amazon-added titles (not manually added ones) are sent.  Additionally, only unrated titles or those with valid MPAA ratings are sent (ie. G, PG, PG-13, R, NC-17).  No titles with a rating that begins with 'X' or 'x' are sent.  The purpose of this feature is to coallate a list of the most popular titles by users of this software to provide a Recommended List and a more robust Quick Add list.  YOUR PRIVACY AND ANONYMITY ARE GUARANTEED.  Only the Title, ASIN (Amazon product number) and your star rating are sent.  There is nothing to tie the list back to you or your IP address and the lists will not be shared individually -- only as summarized averages of popularity.  This is completely voluntary and, if enabled, will happen quietly in the background and will not interfere with your use of the application.")
        .show();

  }

  /*
   * called when the proxy or custom browser checkbox changes.
   */
  private void onCheckboxChanged(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_onCheckboxChanged
    // Ignores which checkbox fired and recomputes the enabled state of both the proxy and browser
    // fields.
    updateFieldStates();
  }// GEN-LAST:event_onCheckboxChanged

  /*
   * updates the enabled states of the proxy and custom browser fields.
   */
  private void updateFieldStates() {
    // The proxy address, port and their two labels switch together with proxyCheck;
    // browserPathField switches alone with customBrowserCheck. Disabling never clears the text, so
    // saveSettings still writes the proxy and browser values even when their checkbox is off.
    if (proxyCheck.isSelected()) {
      proxyAddressField.setEnabled(true);
      portField.setEnabled(true);
      proxyAddressLabel.setEnabled(true);
      portLabel.setEnabled(true);
    } else {
      proxyAddressField.setEnabled(false);
      portField.setEnabled(false);
      proxyAddressLabel.setEnabled(false);
      portLabel.setEnabled(false);
    }

    if (customBrowserCheck.isSelected()) {
      browserPathField.setEnabled(true);
    } else {
      browserPathField.setEnabled(false);
    }
  }

  /**
   * Updates the app configuration.
   * 
   * @param evt the event
   */
  private void saveSettings(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_saveSettings
    // Copies each control straight into AppConfig. Ordering among these setters matters only for
    // thumbnails, which the dialup rule below overrides.
    AppConfig.setUseProxy(proxyCheck.isSelected());
    AppConfig.setProxyIp(proxyAddressField.getText());
    AppConfig.setProxyPort(portField.getText());
    AppConfig.setAmazonShowThumbs(thumbnailsCheck.isSelected());
    AppConfig.setUpdateCheck(updatesCheck.isSelected());
    AppConfig.setUseBrowser(customBrowserCheck.isSelected());
    AppConfig.setBrowser(browserPathField.getText());
    // Stores the combo position, not its text, matching the index the constructor reads back with
    // setSelectedIndex.
    AppConfig.setAmazonLocale(amazonLocaleCombo.getSelectedIndex());
    AppConfig.setCanShare(shareRatingsCheck.isSelected());
    AppConfig.setEnableBugBuster(autoBugReportCheck.isSelected());
    AppConfig.setFetchImdbAwards(awardsCheck.isSelected());
    AppConfig.setFetchImdbPlot(plotCheck.isSelected());
    AppConfig.setTabUi(originalUiCheck.isSelected());
    AppConfig.setDialup(dialupCheck.isSelected());

    // If no region box is selected, setHomeRegionCode is never called and the previously stored
    // code remains.
    if (region1Check.isSelected())
      AppConfig.setHomeRegionCode("1");
    else if (region2Check.isSelected())
      AppConfig.setHomeRegionCode("2");
    else if (region3Check.isSelected())
      AppConfig.setHomeRegionCode("3");
    else if (region4Check.isSelected())
      AppConfig.setHomeRegionCode("4");
    
    /*
     * if they selected dialup disregard thumbnailed selection
     */
    if (dialupCheck.isSelected())
      AppConfig.setAmazonShowThumbs(false);

    /*
     * Only displays dvd list again if changed
     */
    boolean equal =
        AppConfig.getUserDefAlphaColumn().equals(
            listingColumnCombo.getSelectedItem().toString());
    // The comparison above must run before this setter, because it reads the old stored column.
    // For example, old "Director" and new "Studio" give equal = false, which triggers the column
    // refresh below.
    AppConfig.setUserDefAlphaColumn(listingColumnCombo.getSelectedItem()
        .toString());

    // Saves the configuration first, then calls applySettings on the shared Amazon service held by
    // AppSetup.
    AppConfig.save();
    AppSetup.amazonService.applySettings();
    // Rebuilds the DVD list column layout only when the listing column name actually changed.
    if (!equal)
      DvdListPanel.getInstance().updateColumnLayout();

    // The dialog is hidden and disposed after saving, so each use needs a fresh instance.
    this.setVisible(false);
    this.dispose();

  }// GEN-LAST:event_saveSettings

  // Closes the dialog
  private void closeFromWindow(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_closeFromWindow
    // Disposes without writing any control to AppConfig, so edits made since opening are lost.
    this.setVisible(false);
    this.dispose();
  }// GEN-LAST:event_closeFromWindow
}
