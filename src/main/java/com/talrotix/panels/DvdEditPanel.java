/*
 * Shows one DVD record in a grid of mostly read-only fields, with sub-panels for extras, eggs,
 * awards, cast, plot, disc details, cover and rating placed into tab and side slots. The
 * constructor builds the widgets, fills those slots, registers with the event bus and loads the
 * genre lists. After that, each event with id 3 passes a record to showDvd, which copies its
 * values into the widgets, or clears them when the record is null. The shown record is kept in the
 * dvd field, and the focus-lost handlers write location or genre changes back to it and save it
 * through the data store. Clicking the director, location or title label adds a filter built from
 * that field's text and has the table panel reload its filters.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.MainFrame;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.FilterStore;
import com.talrotix.helpers.Setup;
import com.talrotix.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
*
* This is the DVD details panel.  It displays details of a single DVD record.
*
*/



public final class DvdEditPanel extends JPanel implements EventListener {


    /**
     * Holds the panel built by the most recent constructor call; getInstance returns it, and it
     * stays null until the first panel is constructed.
     */
    public static DvdEditPanel instance;



    // information about DVD that's currently being viewed
    DVDRec dvd;

    /**
     * Order matters here. buildUi must run first, because the slot panels, combos and location
     * field used below are only created there. reloadGenreLists comes last because it replaces the
     * combo models, and since dvd is still null at that point it fills the lists without selecting
     * anything.
     */
    public DvdEditPanel() {
        Logger.getLogger(DvdEditPanel.class);
        new Font("Verdana", Font.PLAIN, 12);
        dvd = null;
        instance = this;
        buildUi();

        // listen for events
        EventBus.getInstance().addListener(this);

        // add additional field sets

        extrasPanel.add(new DvdDetailsPanel(), BorderLayout.CENTER);
        eggsPanel.add(new EggInfoPanel(false), BorderLayout.CENTER);
        awardsPanel.add(new AwardsPanel(), BorderLayout.CENTER);
        
        // The cover image and rating label are shared objects taken from getInstance, while each
        // of the other sub-panels is a new instance added only to this panel.
        posterPanel.add(CoverImagePanel.getInstance());
        filterSidePanel.add(RatingLabel.getInstance(), BorderLayout.CENTER);
        plotPanel.add(new PlotPanel(), BorderLayout.CENTER);
        castPanel.add(new CastPanel(false), BorderLayout.CENTER);
        discDetailsPanel.add(new DiscPanel(), BorderLayout.CENTER);


        // The location field and the genre combos get separate handlers because the location is
        // saved only when its text changed, while the genre pair is saved on every focus loss.
        FocusAdapter focusHandler = new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    onLocationFocusLost(e);
                }
            };

        FocusAdapter focusHandler2 = new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    onGenreFocusLost(e);
               }
            };

        
        // handle the text fields
        locationField.addFocusListener(focusHandler);
        // Both combos share one handler that reads the selection of both, so leaving either one
        // writes genre and subgenre together.
        genreCombo.addFocusListener(focusHandler2);
        subgenreCombo.addFocusListener(focusHandler2);
        
        reloadGenreLists();
    }



    // show/hide the tabs
    public void setTabsVisible(boolean visible) {
        // Hides or shows only the Cast, Plot and Disc Details tab set; the Extras, Eggs and Awards
        // tabs stay visible either way.
        mainTabs.setVisible(visible);
        // invalidate marks the layout as out of date, so the next validation lays the grid out
        // again with or without the hidden tabs.
        DvdEditPanel.this.invalidate();
    }


    /**
     * Returns the panel stored by the last constructor call, or null if none has been built yet.
     */
    public static DvdEditPanel getInstance() {
        return instance;
    }


    /**
     * Returns the record currently shown, or null when the form is cleared; it is the same object
     * the focus handlers change, so their edits show through it.
     */
    public DVDRec getDvd() { return dvd; }


    

    /**

    * Reload the genre and subgenre lists.  Updates the list by pulling the list
    * of valid genre options from the datastore.
    *
    */
    
    public void reloadGenreLists() {

        // The options are fetched from the data store on every call, so calling this again picks
        // up any change to the valid genres.
        List<String> genreOptions = DataStore.getInstance().getGenreOptions();

        // convert the list into an array
        String[] genres = genreOptions.toArray(new String[genreOptions.size()]);


        // New models replace the old ones, dropping any values that selectOrAddItem appended
        // earlier. Both combos get the same array, so the subgenre list offers exactly the genre
        // choices. DefaultComboBoxModel is mutable, which selectOrAddItem relies on when it calls
        // addItem.
        genreCombo.setModel(new DefaultComboBoxModel(genres));
        subgenreCombo.setModel(new DefaultComboBoxModel(genres));

        // With a record shown, its genre and subgenre are selected again, and appended if they are
        // not among the new options, so the combos still match the record after the reload.
        if(dvd != null) {
            selectOrAddItem(genreCombo, dvd.getGenre());
            selectOrAddItem(subgenreCombo, dvd.getSubgenre());
        }
    }




    /**
     * The field is assigned before anything else, so a null record is both stored and cleared.
     * Each widget is then set straight from the matching getter of the record.
     */
    private void showDvd(DVDRec dvd) {
        this.dvd = dvd;

        // A null record, as when event 3 carries no DVD, blanks every widget through clearFields
        // and stops here.
        if(dvd == null) {
            clearFields();
            return;
	}

        titleField.setText(dvd.getTitle());
        aspectField.setText(dvd.getAspect());
        runtimeField.setText(dvd.getRuntime());
        audioArea.setText(dvd.getAudio());
        titleReleasedField.setText(dvd.getReleaseDate());
        dvdReleasedField.setText(dvd.getDvdReleaseDate());
        mpaaField.setText(dvd.getRating());
        directorField.setText(dvd.getDirector());
        locationField.setText(dvd.getLocation());
        formatLabel.setText(dvd.getFormat());
        // The check boxes are disabled in buildUi, so they only display these two flags and the
        // user cannot change them.
        anamorphicBox.setSelected(dvd.isAnamorphic());
        thxBox.setSelected(dvd.isThx());
        discsField.setText(dvd.getDiscs());
        // A genre missing from the options is appended to that combo and selected. For example,
        // options [Drama, Comedy] and genre "Western" give [Drama, Comedy, Western] with index 2
        // selected.
        selectOrAddItem(genreCombo, dvd.getGenre());
        selectOrAddItem(subgenreCombo, dvd.getSubgenre());
        costField.setText(dvd.getCost());
    }


    /**
     * Resets the same set of widgets that showDvd fills. Setting dvd to null makes both focus-lost
     * handlers return at once, so nothing is written while the form is empty.
     */
    private void clearFields() {
        dvd = null;
        titleField.setText("");
        aspectField.setText("");
        runtimeField.setText("");
        directorField.setText("");
        audioArea.setText("");
        titleReleasedField.setText("");
        dvdReleasedField.setText("");
        mpaaField.setText("");
        locationField.setText("");
        formatLabel.setText("");
        costField.setText("");
        anamorphicBox.setSelected(false);
        thxBox.setSelected(false);
        discsField.setText("");
        // Both combos show "none", the value onGenreFocusLost maps to an empty genre; it is
        // appended to a combo whose list lacks it.
        selectOrAddItem(genreCombo, "none");
        selectOrAddItem(subgenreCombo, "none");
    }

	


    // handle the event; event 3 carries the DVD record to show
    public void onEvent(int eventId, Object data) {
        // Any other event id is ignored. The data must be a DVDRec or null, because the cast
        // throws ClassCastException for any other type.
        if(eventId == 3) {
            showDvd((DVDRec) data);
        }
    }    
    


	


    /**
     * Passes the director text as both the first and third argument, with "Director" as the field
     * label, then asks the table panel to reload its filters so it sees the new entry.
     */
    private void searchDirector() {
        FilterStore.addFilter(directorField.getText(), "Director", directorField.getText());
        DvdTablePanel.getInstance().reloadFilters();
    }
    
    /**
     * Works like searchDirector but uses the location text and the "Location" label. The text is
     * whatever the field holds at that moment, even if it has not been saved to the record yet.
     */
    private void searchLocation() {
        FilterStore.addFilter(locationField.getText(), "Location", locationField.getText());
        DvdTablePanel.getInstance().reloadFilters();
    }
    
    /**
     * Only locationField registers this handler. With no record shown there is nothing to update,
     * so it returns at once.
     */
    private void onLocationFocusLost(FocusEvent e) {

        if(dvd == null)
            return;

        boolean changed = false;
        String newValue = null;
        // The component name assigned with setName in buildUi identifies the field. Only
        // "location" is handled, so any other name leaves changed false and nothing is saved.
        String fieldName = e.getComponent().getName();

        Component c = e.getComponent();
        // The text is read as a JTextArea or a JTextField depending on the component type; a
        // component of any other type fails the JTextField cast.
        String sval = (c instanceof JTextArea) ? ((JTextArea) c).getText() : ((JTextField) c).getText();

        if(fieldName.equals("location")) {
            // Compares against the stored value, so tabbing through the field without editing
            // causes no write. If the record's location is null, equals returns false and the
            // field text is saved.
            if(!sval.equals(dvd.getLocation())) {
                dvd.setLocation(sval);
                changed = true;
            }
        }

        // Only a location that actually changed reaches the data store.
        if(changed)
            DataStore.getInstance().updateRecordQuietly(dvd);
        
    }

    /**
     * Handles focus loss on either genre combo. "none" in the genre combo clears both values, so a
     * subgenre is kept only under a real genre. Otherwise the genre is stored, and the subgenre is
     * stored or cleared by the same "none" rule. For example, Drama with subgenre none gives genre
     * "Drama" and subgenre "".
     */
    private void onGenreFocusLost(FocusEvent e) {

        if(dvd == null)
            return;

        String fieldName = e.getComponent().getName();
        Component c = e.getComponent();

        if("none".equals(genreCombo.getSelectedItem())) {
            dvd.setGenre("");
            dvd.setSubgenre("");
        } else {
            // The combos are not editable and their models hold only Strings, from the option
            // array and from selectOrAddItem, so this cast holds.
            dvd.setGenre((String) genreCombo.getSelectedItem());

            if("none".equals(subgenreCombo.getSelectedItem())) {
                dvd.setSubgenre("");
            } else {
                dvd.setSubgenre((String) subgenreCombo.getSelectedItem());
            }
        }

        // Unlike the location handler, this saves on every focus loss, even when neither selection
        // changed.
        DataStore.getInstance().updateRecordQuietly(dvd);
    }


    

    /**
     * Builds a title filter from the text the user highlighted, not from the whole title. The
     * field is read-only but still lets the user select text.
     */
    private void searchTitle() {

        // generate a filter for the selected text
        String sel = titleField.getSelectedText();
        // With nothing highlighted, the user gets a prompt and no filter is added.
        if(sel == null || sel.length() == 0) {
            JOptionPane.showMessageDialog(MainFrame.getFrame(),"Use your mouse to select the title text for the new filter");
            return;
        }

        // if the selection wasn't at the beginning, add a leading wildcard
        if(titleField.getSelectionStart() != 0) {
            // Example: in the title "The Matrix Reloaded", selecting "Matrix" starts at offset 4,
            // so the filter becomes "*Matrix". Selecting "The" starts at 0 and stays "The". No
            // trailing wildcard is ever added.
            sel = '*' + sel;
        }

        // The selected text, with a leading star when needed, is both the first and third
        // argument, with "Title" as the field label; the table then reloads its filters.
        FilterStore.addFilter(sel, "Title", sel);
        DvdTablePanel.getInstance().reloadFilters();
    }



    
    // utility function for selecting an item in a combobox, or adding it to the list if not found
    private static void selectOrAddItem(JComboBox comboBox, String item) {
        // Searches the current items in order using equals, and the first match wins, so a later
        // duplicate is never chosen. For example, items [none, Drama] with item "Drama" select
        // index 1 and leave the list unchanged.
        int n = comboBox.getItemCount();

        for(int i = 0; i < n; i++) {
            if(comboBox.getItemAt(i).equals(item)) {
                comboBox.setSelectedIndex(i);
                return;
            }
        }

        // The value is appended only when no item matched, and is then selected at the last index,
        // which is the entry just added.
        comboBox.addItem(item);
        comboBox.setSelectedIndex(comboBox.getItemCount() - 1);
    }






    /**
     * Creates every widget and places it in detailsGrid, a GridBagLayout that is then set at the
     * centre of this panel. Column 1 holds grey right-aligned labels, column 2 the left-aligned
     * values, column 3 the check boxes, format and cost label, and column 4 the rating slot, cover
     * slot and cost value. Row numbers step by 3 with gaps. GridBagLayout gives empty rows no
     * height, so only the order of the used rows affects where widgets appear.
     */
    private void buildUi() {
//GEN-BEGIN:initComponents
        detailsGrid = new JPanel();
        directorLabel = new JLabel();
        dvdReleasedLabel = new JLabel();
        titleReleasedLabel = new JLabel();
        aspectLabel = new JLabel();
        runtimeLabel = new JLabel();
        discsLabel = new JLabel();
        genreLabel = new JLabel();
        subgenreLabel = new JLabel();
        directorField = new JTextField();
        dvdReleasedField = new JTextField();
        titleReleasedField = new JTextField();
        aspectField = new JTextField();
        runtimeField = new JTextField();
        discsField = new JTextField();
        genreCombo = new JComboBox();
        subgenreCombo = new JComboBox();
        locationLabel = new JLabel();
        mpaaLabel = new JLabel();
        audioLabel = new JLabel();
        mpaaField = new JTextField();
        locationField = new JTextField();
        audioPanel = new JPanel();
        audioScrollPane = new JScrollPane();
        audioArea = new JTextArea();
        anamorphicBox = new JCheckBox();
        thxBox = new JCheckBox();
        extrasTabsPanel = new JPanel();
        extrasTabs = new JTabbedPane();
        extrasPanel = new JPanel();
        eggsPanel = new JPanel();
        awardsPanel = new JPanel();
        filterSidePanel = new JPanel();
        posterPanel = new JPanel();
        formatLabel = new JLabel();
        titleField = new JTextField();
        titleLabel = new JLabel();
        mainTabs = new JTabbedPane();
        castPanel = new JPanel();
        plotPanel = new JPanel();
        discDetailsPanel = new JPanel();
        costLabel = new JLabel();
        costField = new JTextField();

        setLayout(new BorderLayout());

        // The 300 by 300 minimum size keeps the grid from being squeezed below that size by the
        // enclosing layout.
        setMinimumSize(new Dimension(300, 300));
        detailsGrid.setLayout(new GridBagLayout());

        // The magnifying icon marks the labels that create a filter when clicked: director,
        // location and title. The leading slash makes getResource look the image up from the
        // classpath root.
        directorLabel.setFont(Setup.getDefaultFont());
        directorLabel.setForeground(new Color(102, 102, 102));
        directorLabel.setIcon(new ImageIcon(getClass().getResource("/images/icon_magnifying.gif")));
        directorLabel.setText("Director");
        directorLabel.setToolTipText("Click to create a filter based on this director");
        directorLabel.setMinimumSize(new Dimension(65, 16));
        directorLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                searchDirector();
            }
        });

        // A fresh constraints object is made before each add, so no setting such as insets or
        // gridwidth carries over to the next widget.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        detailsGrid.add(directorLabel, gridBagConstraints1);

        dvdReleasedLabel.setFont(Setup.getDefaultFont());
        dvdReleasedLabel.setForeground(new Color(102, 102, 102));
        dvdReleasedLabel.setText("DVD Released");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        detailsGrid.add(dvdReleasedLabel, gridBagConstraints1);

        titleReleasedLabel.setFont(Setup.getDefaultFont());
        titleReleasedLabel.setForeground(new Color(102, 102, 102));
        titleReleasedLabel.setText("Title Released");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        detailsGrid.add(titleReleasedLabel, gridBagConstraints1);

        aspectLabel.setFont(Setup.getDefaultFont());
        aspectLabel.setForeground(new Color(102, 102, 102));
        aspectLabel.setText("Aspect Ratio");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        detailsGrid.add(aspectLabel, gridBagConstraints1);

        runtimeLabel.setFont(Setup.getDefaultFont());
        runtimeLabel.setForeground(new Color(102, 102, 102));
        runtimeLabel.setText("Run Time");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 15;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        detailsGrid.add(runtimeLabel, gridBagConstraints1);

        discsLabel.setFont(Setup.getDefaultFont());
        discsLabel.setForeground(new Color(102, 102, 102));
        discsLabel.setText("Discs");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 18;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        detailsGrid.add(discsLabel, gridBagConstraints1);

        genreLabel.setFont(Setup.getDefaultFont());
        genreLabel.setForeground(new Color(102, 102, 102));
        genreLabel.setText("Genre");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 21;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        detailsGrid.add(genreLabel, gridBagConstraints1);

        subgenreLabel.setFont(Setup.getDefaultFont());
        subgenreLabel.setForeground(new Color(102, 102, 102));
        subgenreLabel.setText("Subgenre");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 24;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        detailsGrid.add(subgenreLabel, gridBagConstraints1);

        // Most value fields are read-only and borderless so they show as plain text. locationField
        // is the exception, because what is typed there is saved on focus loss.
        directorField.setEditable(false);
        directorField.setBorder(null);
        directorField.setMinimumSize(new Dimension(170, 20));
        directorField.setName("director");
        directorField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(3, 10, 0, 0);
        detailsGrid.add(directorField, gridBagConstraints1);

        dvdReleasedField.setEditable(false);
        dvdReleasedField.setBorder(null);
        dvdReleasedField.setMinimumSize(new Dimension(170, 20));
        dvdReleasedField.setName("dvd_released");
        dvdReleasedField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(3, 10, 0, 0);
        detailsGrid.add(dvdReleasedField, gridBagConstraints1);

        titleReleasedField.setEditable(false);
        titleReleasedField.setBorder(null);
        titleReleasedField.setMinimumSize(new Dimension(170, 20));
        titleReleasedField.setName("title_released");
        titleReleasedField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(3, 10, 0, 0);
        detailsGrid.add(titleReleasedField, gridBagConstraints1);

        aspectField.setEditable(false);
        aspectField.setBorder(null);
        aspectField.setMinimumSize(new Dimension(50, 20));
        aspectField.setName("aspect");
        aspectField.setPreferredSize(new Dimension(65, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(3, 10, 0, 0);
        detailsGrid.add(aspectField, gridBagConstraints1);

        runtimeField.setEditable(false);
        runtimeField.setBorder(null);
        runtimeField.setMinimumSize(new Dimension(50, 20));
        runtimeField.setName("runtime");
        runtimeField.setPreferredSize(new Dimension(65, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 15;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(3, 10, 0, 0);
        detailsGrid.add(runtimeField, gridBagConstraints1);

        discsField.setEditable(false);
        discsField.setBorder(null);
        discsField.setMinimumSize(new Dimension(50, 20));
        discsField.setName("discs");
        discsField.setPreferredSize(new Dimension(65, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 18;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(3, 10, 0, 0);
        detailsGrid.add(discsField, gridBagConstraints1);

        // The combos and the title field use a smaller 10-point font than the labels, which take
        // theirs from Setup.
        genreCombo.setFont(new Font("Lucida Grande", 0, 10));
        genreCombo.setMinimumSize(new Dimension(170, 25));
        genreCombo.setName("genre");
        genreCombo.setPreferredSize(new Dimension(200, 25));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 21;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
        detailsGrid.add(genreCombo, gridBagConstraints1);

        subgenreCombo.setFont(new Font("Lucida Grande", 0, 10));
        subgenreCombo.setMinimumSize(new Dimension(170, 25));
        subgenreCombo.setName("subgenre");
        subgenreCombo.setPreferredSize(new Dimension(200, 25));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 24;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
        detailsGrid.add(subgenreCombo, gridBagConstraints1);

        locationLabel.setFont(Setup.getDefaultFont());
        locationLabel.setForeground(new Color(102, 102, 102));
        locationLabel.setIcon(new ImageIcon(getClass().getResource("/images/icon_magnifying.gif")));
        locationLabel.setText("Location");
        locationLabel.setToolTipText("Click to create a filter on this location");
        locationLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                searchLocation();
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 30;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
        detailsGrid.add(locationLabel, gridBagConstraints1);

        mpaaLabel.setFont(Setup.getDefaultFont());
        mpaaLabel.setForeground(new Color(102, 102, 102));
        mpaaLabel.setText("MPAA Rating");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        // The MPAA rating sits at row 20, between discs at row 18 and genre at row 21, so it
        // appears between those two rows.
        gridBagConstraints1.gridy = 20;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        detailsGrid.add(mpaaLabel, gridBagConstraints1);

        audioLabel.setFont(Setup.getDefaultFont());
        audioLabel.setForeground(new Color(102, 102, 102));
        audioLabel.setText("Audio");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 27;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
        detailsGrid.add(audioLabel, gridBagConstraints1);

        mpaaField.setEditable(false);
        mpaaField.setBorder(null);
        mpaaField.setMinimumSize(new Dimension(50, 20));
        mpaaField.setName("mpaa_rating");
        mpaaField.setPreferredSize(new Dimension(65, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 20;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(3, 10, 0, 0);
        detailsGrid.add(mpaaField, gridBagConstraints1);

        // Left editable, unlike its neighbours, because onLocationFocusLost saves the text entered
        // here.
        locationField.setBorder(null);
        locationField.setMinimumSize(new Dimension(100, 20));
        locationField.setName("location");
        locationField.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 30;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
        detailsGrid.add(locationField, gridBagConstraints1);

        audioPanel.setLayout(new BorderLayout());

        audioPanel.setMinimumSize(new Dimension(150, 40));
        audioPanel.setPreferredSize(new Dimension(250, 50));
        audioScrollPane.setBorder(null);
        audioScrollPane.setMinimumSize(new Dimension(100, 50));
        audioScrollPane.setPreferredSize(new Dimension(150, 50));
        // The audio text wraps at word boundaries inside a scroll pane, so a long audio list fits
        // the 50-pixel-high panel and scrolls past that height.
        audioArea.setEditable(false);
        audioArea.setFont(new Font("Lucida Grande", 0, 10));
        audioArea.setLineWrap(true);
        audioArea.setWrapStyleWord(true);
        audioArea.setMinimumSize(new Dimension(100, 40));
        audioArea.setName("audio");
        audioScrollPane.setViewportView(audioArea);

        audioPanel.add(audioScrollPane, BorderLayout.CENTER);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 27;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(5, 10, 0, 10);
        detailsGrid.add(audioPanel, gridBagConstraints1);

        anamorphicBox.setFont(Setup.getDefaultFont());
        anamorphicBox.setForeground(new Color(102, 102, 102));
        anamorphicBox.setText("Anamorphic");
        // Disabled, so the box shows the record's flag without letting the user toggle it; thxBox
        // below is set up the same way.
        anamorphicBox.setEnabled(false);
        anamorphicBox.setName("anamorphic");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 20);
        detailsGrid.add(anamorphicBox, gridBagConstraints1);

        thxBox.setFont(Setup.getDefaultFont());
        thxBox.setForeground(new Color(102, 102, 102));
        thxBox.setText("THX Certified");
        thxBox.setEnabled(false);
        thxBox.setName("thx");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 15;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 20);
        detailsGrid.add(thxBox, gridBagConstraints1);

        extrasTabsPanel.setLayout(new BorderLayout());

        extrasTabsPanel.setMinimumSize(new Dimension(200, 150));
        extrasTabsPanel.setPreferredSize(new Dimension(200, 200));
        extrasTabsPanel.setRequestFocusEnabled(false);
        extrasTabs.setTabPlacement(SwingConstants.BOTTOM);
        extrasPanel.setLayout(new BorderLayout());

        extrasTabs.addTab("Extras", extrasPanel);

        eggsPanel.setLayout(new BorderLayout());

        extrasTabs.addTab("Eggs", eggsPanel);

        awardsPanel.setLayout(new BorderLayout());

        extrasTabs.addTab("Awards", awardsPanel);

        extrasTabsPanel.add(extrasTabs, BorderLayout.CENTER);

        // The extras tabs span columns 1 to 4 at row 35. Their weighty of 2.0 equals that of the
        // main tabs at row 41, so spare height is split evenly between the two tab sets.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 35;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 2.0;
        gridBagConstraints1.weighty = 2.0;
        gridBagConstraints1.insets = new Insets(10, 5, 10, 5);
        detailsGrid.add(extrasTabsPanel, gridBagConstraints1);

        filterSidePanel.setMinimumSize(new Dimension(10, 20));
        filterSidePanel.setPreferredSize(new Dimension(10, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(3, 5, 5, 5);
        detailsGrid.add(filterSidePanel, gridBagConstraints1);

        posterPanel.setMinimumSize(new Dimension(130, 170));
        posterPanel.setPreferredSize(new Dimension(130, 170));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 4;
        // A gridheight of 21 makes the cover slot span rows 4 through 24, beside the rows from
        // director down to subgenre.
        gridBagConstraints1.gridheight = 21;
        gridBagConstraints1.insets = new Insets(5, 3, 0, 5);
        detailsGrid.add(posterPanel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 18;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
        detailsGrid.add(formatLabel, gridBagConstraints1);

        titleField.setEditable(false);
        titleField.setFont(new Font("Lucida Grande", 0, 10));
        titleField.setName("title");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        // The title spans four columns starting at column 2, and fill HORIZONTAL stretches it
        // across that whole width.
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new Insets(10, 10, 7, 5);
        detailsGrid.add(titleField, gridBagConstraints1);

        titleLabel.setFont(Setup.getDefaultFont());
        titleLabel.setForeground(new Color(102, 102, 102));
        titleLabel.setIcon(new ImageIcon(getClass().getResource("/images/icon_magnifying.gif")));
        titleLabel.setText("Title");
        titleLabel.setToolTipText("Click to create a filter based on the selected characters in this title");
        titleLabel.setMinimumSize(new Dimension(50, 20));
        titleLabel.setPreferredSize(new Dimension(50, 20));
        titleLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                searchTitle();
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints1.insets = new Insets(0, 0, 7, 0);
        detailsGrid.add(titleLabel, gridBagConstraints1);

        // This is the tab set that setTabsVisible hides or shows; as with the extras tabs, its
        // tabs sit at the bottom.
        mainTabs.setTabPlacement(SwingConstants.BOTTOM);
        mainTabs.setMinimumSize(new Dimension(200, 150));
        mainTabs.setPreferredSize(new Dimension(200, 200));
        castPanel.setLayout(new BorderLayout());

        mainTabs.addTab("Cast", castPanel);

        plotPanel.setLayout(new BorderLayout());

        plotPanel.setMinimumSize(new Dimension(200, 150));
        plotPanel.setPreferredSize(new Dimension(200, 150));
        mainTabs.addTab("Plot", plotPanel);

        discDetailsPanel.setLayout(new BorderLayout());

        mainTabs.addTab("Disc Details", discDetailsPanel);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 41;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 2.0;
        detailsGrid.add(mainTabs, gridBagConstraints1);

        costLabel.setFont(Setup.getDefaultFont());
        costLabel.setForeground(new Color(102, 102, 102));
        costLabel.setText("Cost");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 30;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(10, 0, 0, 5);
        detailsGrid.add(costLabel, gridBagConstraints1);

        costField.setEditable(false);
        costField.setBorder(null);
        // A zero minimum and preferred width gives the cost value no width of its own, and fill
        // HORIZONTAL lets it take whatever width column 4 gets from its other rows.
        costField.setMinimumSize(new Dimension(0, 20));
        costField.setName("cost");
        costField.setPreferredSize(new Dimension(0, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 30;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 0, 0, 10);
        detailsGrid.add(costField, gridBagConstraints1);

        add(detailsGrid, BorderLayout.CENTER);
 
    }//GEN-END:initComponents
    /**
     * These widget fields stay null until buildUi assigns them, which is why the constructor calls
     * buildUi before using any of them.
     */
    private JLabel directorLabel;
    private JTextField dvdReleasedField;
    private JLabel dvdReleasedLabel;
    private JTextField titleReleasedField;
    private JLabel titleReleasedLabel;
    private JTextField aspectField;
    private JLabel aspectLabel;
    private JTextField runtimeField;
    private JLabel runtimeLabel;
    private JTextField discsField;
    private JLabel discsLabel;
    private JLabel genreLabel;
    private JLabel subgenreLabel;
    private JLabel locationLabel;
    private JTextField directorField;
    private JTextArea audioArea;
    private JLabel audioLabel;
    private JTextField mpaaField;
    private JLabel mpaaLabel;
    private JTextField locationField;
    private JComboBox genreCombo;
    private JComboBox subgenreCombo;
    private JPanel discDetailsPanel;
    private JPanel plotPanel;
    private JPanel castPanel;
    private JTabbedPane mainTabs;
    private JLabel formatLabel;
    private JTextField titleField;
    private JLabel titleLabel;
    private JPanel posterPanel;
    private JPanel filterSidePanel;
    private JPanel awardsPanel;
    private JPanel eggsPanel;
    private JPanel extrasPanel;
    private JTabbedPane extrasTabs;
    private JScrollPane audioScrollPane;
    private JPanel extrasTabsPanel;
    private JCheckBox thxBox;
    private JCheckBox anamorphicBox;
    private JPanel audioPanel;
    private JPanel detailsGrid;
    private JTextField costField;
    private JLabel costLabel;
    // End of variables declaration//GEN-END:variables
}
