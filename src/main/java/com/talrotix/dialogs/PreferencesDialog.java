/*
 * Shows the application preferences on three tabs (General, Network, Data) and copies them to and
 * from the static AppSettings store. The constructor builds every widget in initComponents, then
 * loads each stored value into its control and runs updateEnabledState so the proxy fields and
 * browser path match the loaded checkboxes. Toggling the proxy or custom-browser checkbox re-runs
 * updateEnabledState, and clicking the framed label opens an explanatory message dialog. OK writes
 * every control back to AppSettings, calls AppSettings.save and disposes the dialog, while closing
 * the window disposes it without writing anything.
 */
package com.talrotix.dialogs;

import com.talrotix.helpers.AppSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Primary application preferences dialog
 */
public final class PreferencesDialog extends JDialog {

    static {
        // Runs once when the class is initialized, registering this class with the shared registry
        // before any dialog is constructed.
        com.talrotix.util.ClassRegistry.register(PreferencesDialog.class);
    }

    /**
     * Kept so the feature-info message dialog can be parented to the same frame as this dialog.
     */
    private Frame owner;
    private JLabel proxyAddressLabel;
    private JComboBox localeCombo;
    private JCheckBox awardsCheck;
    private JCheckBox customBrowserCheck;
    private JTextField browserPathField;
    private ButtonGroup regionGroup;
    private JPanel dataPanel;
    private JCheckBox dialupCheck;
    private JCheckBox missingDataCheck;
    private JTabbedPane tabbedPane;
    private JLabel browserPathLabel;
    private JLabel localeLabel;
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
    private JCheckBox autoUpdateCheck;
    private JCheckBox proxyCheck;

    /**
     * Constructs this preferences dialog and loads the current settings
     *
     * @param parent the application window reference to use as parent to this dialog
     * @param modal  whether this dialog is modal
     */
    public PreferencesDialog(Frame parent, boolean modal) {
        // initComponents must run before the settings are loaded because every control field is
        // null until it creates them; the defaults it sets (auto-update and missing-data checked)
        // are then replaced by the stored values.
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        owner = parent;

        proxyCheck.setSelected(AppSettings.isUseProxy());
        // Proxy address and port are held and shown as plain text; no format check is made here or
        // when saving.
        proxyAddressField.setText(AppSettings.getProxyIp());
        portField.setText(AppSettings.getProxyPort());
        autoUpdateCheck.setSelected(AppSettings.isUpdateCheck());
        customBrowserCheck.setSelected(AppSettings.isUseBrowser());
        // setSelectedIndex throws IllegalArgumentException for an index below -1 or not less than
        // the item count, so with five entries a stored value outside -1 to 4 stops construction
        // here; -1 clears the selection.
        localeCombo.setSelectedIndex(AppSettings.getAmazonLocale());
        browserPathField.setText(AppSettings.getBrowser());
        shareRatingsCheck.setSelected(AppSettings.isCanShare());
        awardsCheck.setSelected(AppSettings.isFetchImdbAwards());
        plotCheck.setSelected(AppSettings.isFetchImdbPlot());
        dialupCheck.setSelected(AppSettings.isDialup());
        missingDataCheck.setSelected(AppSettings.isEnableMissingPopup());

        // Only the codes 1 to 4 select a region box; any other code leaves all four unselected,
        // and saving then keeps the stored code.
        String code = AppSettings.getHomeRegionCode();
        if (code.equals("1")) {
            region1Check.setSelected(true);
        }
        else if (code.equals("2")) {
            region2Check.setSelected(true);
        }
        else if (code.equals("3")) {
            region3Check.setSelected(true);
        }
        else if (code.equals("4")) {
            region4Check.setSelected(true);
        }

        // Needed because setSelected does not fire the ActionListeners that otherwise keep the
        // proxy fields and browser path enabled in step with their checkboxes.
        updateEnabledState();
        invalidate();
    }

    /**
     * Build the dialog UI
     */
    private void initComponents() {
        new ButtonGroup();
        // Adding the four region checkboxes to this group lets at most one of them be selected at
        // a time, like radio buttons.
        regionGroup = new ButtonGroup();
        tabbedPane = new JTabbedPane();
        generalPanel = new JPanel();
        autoUpdateCheck = new JCheckBox();
        customBrowserCheck = new JCheckBox();
        browserPathLabel = new JLabel();
        browserPathField = new JTextField();
        localeCombo = new JComboBox();
        localeLabel = new JLabel();
        shareRatingsCheck = new JCheckBox();
        whatIsThisLabel = new JLabel();
        missingDataCheck = new JCheckBox();
        networkPanel = new JPanel();
        proxyCheck = new JCheckBox();
        proxyAddressLabel = new JLabel();
        proxyAddressField = new JTextField();
        portLabel = new JLabel();
        portField = new JTextField();
        dialupCheck = new JCheckBox();
        dataPanel = new JPanel();
        awardsCheck = new JCheckBox();
        plotCheck = new JCheckBox();
        region1Check = new JCheckBox();
        region2Check = new JCheckBox();
        regionLabel = new JLabel();
        region3Check = new JCheckBox();
        region4Check = new JCheckBox();
        okButton = new JButton();
        GridBagConstraints gridBagConstraints;

        // The content pane has its own GridBag layout: the tab pane in row 0 and the OK button in
        // row 1, each spanning two columns.
        getContentPane().setLayout(new GridBagLayout());

        setTitle("Preferences");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(PreferencesDialog.this, evt);
            }
        });
        generalPanel.setLayout(new GridBagLayout());

        // This initial selection is only a default; the constructor overwrites it with the stored
        // setting.
        autoUpdateCheck.setSelected(true);
        autoUpdateCheck.setText("Automatically check for required program updates");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Rows on the General tab use gridy values 5, 9, 11, 14, 17 and 18; GridBagLayout keeps
        // only their order, so the unused row numbers add no empty space.
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 119;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 20, 0, 0);
        generalPanel.add(autoUpdateCheck, gridBagConstraints);

        customBrowserCheck.setText("Use custom browser");
                // Shares onCheckToggle with the proxy checkbox; because updateEnabledState
                // refreshes both the proxy controls and the browser path, one handler serves both.
                customBrowserCheck.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        onCheckToggle(PreferencesDialog.this,
                                evt);
                    }
                });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 36;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 20, 0, 0);
        generalPanel.add(customBrowserCheck, gridBagConstraints);

        browserPathLabel.setText("Browser path");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.ipadx = 15;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 60, 0, 0);
        generalPanel.add(browserPathLabel, gridBagConstraints);

        // Starts disabled; updateEnabledState enables it only while the custom-browser checkbox is
        // selected.
        browserPathField.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 280;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 5);
        generalPanel.add(browserPathField, gridBagConstraints);

        // The selected index, not the displayed text, is what gets stored, so the order of these
        // five entries defines what the saved values 0 to 4 mean.
        localeCombo.setModel(new DefaultComboBoxModel(new String[]{"amazon.com (USA)", "amazon.co.uk (Great Britain)", "amazon.de (Germany)", "amazon.ca (Canada)", "amazon.fr (France)"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(25, 0, 10, 0);
        generalPanel.add(localeCombo, gridBagConstraints);

        localeLabel.setText("Amazon Locale");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(25, 20, 10, 0);
        generalPanel.add(localeLabel, gridBagConstraints);

        shareRatingsCheck.setText("Share my ratings");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 10, 0);
        generalPanel.add(shareRatingsCheck, gridBagConstraints);

        // Font style 2 is Font.ITALIC; the thin black border and the mouse listener make this
        // label act as a clickable help link for the sharing checkbox beside it.
        whatIsThisLabel.setFont(new Font("Verdana", 2, 10));
        whatIsThisLabel.setText(" What is this? ");
        whatIsThisLabel.setBorder(new LineBorder(new Color(0, 0, 0)));
        whatIsThisLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onWhatIsThisClicked(PreferencesDialog.this,
                        evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        generalPanel.add(whatIsThisLabel, gridBagConstraints);

        missingDataCheck.setSelected(true);
        missingDataCheck.setText("Enable missing data popup during filtering");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 10, 0);
        generalPanel.add(missingDataCheck, gridBagConstraints);

        tabbedPane.addTab("General", generalPanel);

        networkPanel.setLayout(new GridBagLayout());

        proxyCheck.setText("use Proxy internet connection");
        proxyCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCheckToggle(PreferencesDialog.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        networkPanel.add(proxyCheck, gridBagConstraints);

        proxyAddressLabel.setText("Proxy Address");
        // The proxy address and port controls start disabled and are enabled together only while
        // proxyCheck is selected.
        proxyAddressLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(6, 80, 0, 0);
        networkPanel.add(proxyAddressLabel, gridBagConstraints);

        proxyAddressField.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 116;
        gridBagConstraints.insets = new Insets(6, 20, 0, 56);
        networkPanel.add(proxyAddressField, gridBagConstraints);

        portLabel.setText("Port");
        portLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        // The port label shares grid cell (1,1) with the address field; its 170-pixel left inset
        // places it past the start of that field.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(6, 170, 0, 0);
        networkPanel.add(portLabel, gridBagConstraints);

        portField.setFont(new Font("Verdana", 0, 12));
        portField.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 56;
        gridBagConstraints.insets = new Insets(6, 24, 0, 55);
        networkPanel.add(portField, gridBagConstraints);

        dialupCheck.setText("Using dialup (56k or lower)?");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(30, 20, 10, 0);
        networkPanel.add(dialupCheck, gridBagConstraints);

        tabbedPane.addTab("Network", networkPanel);

        dataPanel.setLayout(new GridBagLayout());

        awardsCheck.setText("Automatically retrieve the awards list for all new/updated titles?");
        awardsCheck.setToolTipText("If not selected you may still use the Update From IMDB button on the Awards tab");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        dataPanel.add(awardsCheck, gridBagConstraints);

        plotCheck.setText("Automatically retrieve the plot description for all new/updated titles?");
        plotCheck.setToolTipText("If not selected you may still use the Update From IMDB button on the Plot tab");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        dataPanel.add(plotCheck, gridBagConstraints);

        regionGroup.add(region1Check);
        region1Check.setText("Region 1 (USA,Canada)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        dataPanel.add(region1Check, gridBagConstraints);

        regionGroup.add(region2Check);
        region2Check.setText("Region 2 (Japan, Europe, South Africa, and Middle East)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        dataPanel.add(region2Check, gridBagConstraints);

        // Added after the first two region boxes, but its gridy of 5 places it above all four,
        // whose rows run 6 to 9.
        regionLabel.setText("What is your native (home) DVD region regardless of where you shop?");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        dataPanel.add(regionLabel, gridBagConstraints);

        regionGroup.add(region3Check);
        region3Check.setText("Region 3 (Southeast Asia and East Asia incl Hong Kong)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        dataPanel.add(region3Check, gridBagConstraints);

        regionGroup.add(region4Check);
        region4Check.setText("Region 4 (Australia, New Zealand, Pacific Islands, C. America, Mexico, S. America, and Caribbean)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        dataPanel.add(region4Check, gridBagConstraints);

        tabbedPane.addTab("Data", dataPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(10, 10, 0, 16);
        getContentPane().add(tabbedPane, gridBagConstraints);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onOkClicked(PreferencesDialog.this, evt);
            }
        });

        // The 29-pixel internal padding widens the OK button beyond its text; with the default
        // anchor it is centred under the tabs.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 29;
        gridBagConstraints.insets = new Insets(10, 0, 13, 0);
        getContentPane().add(okButton, gridBagConstraints);

        pack();
    }

    /**
     * Opens a modal MessageDialog owned by the parent frame, explaining the rating-sharing option
     * controlled by shareRatingsCheck.
     */
    private void showFeatureInfo() {
        (new MessageDialog(owner, true, "This is an optional feature of TalroTix " +
                "to send a list of your titles, anonymously, to the TalroTix home server at " +
                "a maximum of once every 2 weeks.  Only Amazon-added titles (not manually added ones) " +
                "are sent.  Additionally, only unrated titles or those with valid MPAA ratings " +
                "are sent (ie. G, PG, PG-13, R, NC-17).  " +
                "No titles with a rating that begins with 'X' or 'x' are sent.  " +
                "The purpose of this feature is to coallate a list of the most popular " +
                "titles by users of this software to provide a Recommended List and " +
                "a more robust Quick Add list.  YOUR PRIVACY AND ANONYMITY ARE GUARANTEED.  " +
                "Only the Title, ASIN (Amazon product number) " +
                "and your star rating are sent.  There is nothing to tie the list back " +
                "to you or your IP address and the lists will not be shared " +
                "individually -- only as summarized averages of popularity.  " +
                "This is completely voluntary and, if enabled, " +
                "will happen quietly in the background and will not interfere with your use of the application.")).show();
    }

    /**
     * Despite its name this refreshes all dependent controls, including the browser path field.
     */
    private void onProxyToggle() {
        updateEnabledState();
    }

    private void updateEnabledState() {
        // The two labels change with their fields so they look greyed out while the proxy is off.
        if (proxyCheck.isSelected()) {
            proxyAddressField.setEnabled(true);
            portField.setEnabled(true);
            proxyAddressLabel.setEnabled(true);
            portLabel.setEnabled(true);
        }
        else {
            proxyAddressField.setEnabled(false);
            portField.setEnabled(false);
            proxyAddressLabel.setEnabled(false);
            portLabel.setEnabled(false);
        }

        browserPathField.setEnabled(customBrowserCheck.isSelected());
    }

    private void saveSettings() {
        // Every control is written back whether or not it is enabled, so proxy and browser text
        // are kept even when their checkboxes are off.
        AppSettings.setUseProxy(proxyCheck.isSelected());
        AppSettings.setProxyIp(proxyAddressField.getText());
        AppSettings.setProxyPort(portField.getText());
        AppSettings.setUpdateCheck(autoUpdateCheck.isSelected());
        AppSettings.setUseBrowser(customBrowserCheck.isSelected());
        AppSettings.setBrowser(browserPathField.getText());
        // getSelectedIndex returns -1 when no entry is selected, and that value would then be
        // stored as the locale.
        AppSettings.setAmazonLocale(localeCombo.getSelectedIndex());
        AppSettings.setCanShare(shareRatingsCheck.isSelected());
        AppSettings.setFetchImdbAwards(awardsCheck.isSelected());
        AppSettings.setFetchImdbPlot(plotCheck.isSelected());
        AppSettings.setDialup(dialupCheck.isSelected());
        AppSettings.setEnableMissingPopup(missingDataCheck.isSelected());

        // The ButtonGroup allows at most one selected box, so at most one branch runs; with none
        // selected the previous region code is left as it was.
        if (region1Check.isSelected()) {
            AppSettings.setHomeRegionCode("1");
        }
        else if (region2Check.isSelected()) {
            AppSettings.setHomeRegionCode("2");
        }
        else if (region3Check.isSelected()) {
            AppSettings.setHomeRegionCode("3");
        }
        else if (region4Check.isSelected()) {
            AppSettings.setHomeRegionCode("4");
        }

        // Persisting comes after all setters so the saved copy includes every value from this
        // dialog; only then is the dialog hidden and released.
        AppSettings.save();
        setVisible(false);
        dispose();
    }

    /**
     * Discards edits: nothing is written to AppSettings, so a dialog constructed later loads the
     * unchanged stored values.
     */
    private void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Static handlers called by the anonymous listeners; each ignores its event and calls one
     * instance method.
     */
    static void onWindowClosing(PreferencesDialog source,
                                WindowEvent evt) {
        source.close();
    }

    /**
     * Used by both the proxy and the custom-browser checkboxes.
     */
    static void onCheckToggle(PreferencesDialog source,
                              ActionEvent evt) {
        source.onProxyToggle();
    }

    static void onWhatIsThisClicked(PreferencesDialog source,
                                    MouseEvent evt) {
        source.showFeatureInfo();
    }

    static void onOkClicked(PreferencesDialog source,
                            ActionEvent evt) {
        source.saveSettings();
    }
}
