/*
 * Provides the Swing dialog that adds a new DVDRec or edits an existing one, spread over a Main
 * tab and an Other tab. The constructor builds the widgets, loads the genre choices, picks the
 * record and then calls populateFields, which copies each bean property into the component whose
 * Swing name matches that property. On Save, saveDvd calls collectFields to copy the values back
 * the other way. It then either saves a new record through DataStore or updates an existing one
 * through DvdCollection, and broadcasts events on EventBus. The names set in initComponents are
 * the only link between widgets and record properties, so renaming either side breaks both copies.
 */
package com.talrotix.dialogs;

import com.talrotix.EventBus;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.data.DvdCollection;
import com.talrotix.helpers.AppSettings;
import com.talrotix.panels.CastPanel;
import com.talrotix.util.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Each instance edits one record. Save, on success, and Cancel both end by hiding and disposing
 * the dialog.
 */
public final class DvdEditDialog
    extends JDialog
{
    /**
     * Installed only on plotEditor. The other HTML editors get their own kits from setContentType.
     */
    HTMLEditorKit editorKit = new HTMLEditorKit();
    /**
     * Static, so one value governs every instance. This class only reads it, and while it is false
     * each new dialog reads the genre options from DataStore again.
     */
    public static boolean listsLoaded = false; // when set, the genre lists are not loaded into the combo boxes

    /**
     * Receives the failures that the constructor and the outer catch in saveDvd swallow, so those
     * errors appear only in the log.
     */
    private static Logger log = Logger.getLogger(DvdEditDialog.class);
    /**
     * Starts as a blank record for a new title. The constructor replaces it with the caller's
     * object when one is given, so collectFields writes straight into that object.
     */
    private DVDRec dvd = new DVDRec();
    /**
     * Chooses two things: whether populateFields defaults the region, and whether saveDvd stores
     * through DataStore as new or through DvdCollection as an update. It is public and non-final,
     * so changing it after construction changes which path saveDvd takes.
     */
    public boolean isNew = true;

    /**
     * Created in the constructor rather than in initComponents, and it must exist before
     * populateFields runs because that method calls showDvd on it. collectFields later reads the
     * actors back from it.
     */
    private CastPanel castPanel;

    private JTextField aspectField;
    private JTextArea audioArea;
    private JPanel awardsPanel;
    /**
     * Lives in the Other tab, outside the two scanned panels, so both field lists append this
     * editor explicitly.
     */
    private JEditorPane awardsEditor;
    private JButton cancelButton;
    /**
     * Has a BorderLayout set in initComponents, so the castPanel added at CENTER fills it.
     */
    private JPanel castHolder;
    private JTextField directorField;
    private JTextField discsField;
    /**
     * Only its direct children, together with featurePanel's, are walked by populateFields and
     * collectFields.
     */
    private JPanel dvdInfoPanel;
    private JTextField dvdReleaseDateField;
    private JPanel easterEggsPanel;
    /**
     * Appended explicitly to both field lists for the same reason as awardsEditor.
     */
    private JEditorPane eggInfoEditor;
    private JEditorPane extrasEditor;
    private JPanel featurePanel;
    /**
     * Keeps exactly one of ntscButton and palButton selected. Neither button has a name, so the
     * name-based loops skip them and the format is handled separately.
     */
    private ButtonGroup formatGroup;
    private JComboBox genreCombo;
    private JCheckBox anamorphicCheckBox;
    private JLabel titleLabel;
    private JLabel dvdReleasedLabel;
    private JLabel discsLabel;
    private JLabel audioLabel;
    private JLabel extrasLabel;
    private JLabel regionLabel;
    private JLabel mediaTypeLabel;
    private JLabel studioLabel;
    private JLabel directorLabel;
    private JLabel formatLabel;
    private JLabel genreLabel;
    private JLabel locationLabel;
    private JLabel plotLabel;
    private JLabel releasedLabel;
    private JLabel aspectLabel;
    private JLabel runtimeLabel;
    private JPanel castGroupPanel;
    private JPanel buttonPanel;
    private JScrollPane audioScroll;
    private JScrollPane plotScroll;
    private JScrollPane extrasScroll;
    private JScrollPane eggsScroll;
    private JScrollPane awardsScroll;
    private JTabbedPane tabs;
    private JTextField locationField;
    private JPanel mainTab;
    /**
     * Not editable and filled with three fixed entries, so it always has a selection for
     * collectFields to read.
     */
    private JComboBox mediaTypeCombo;
    private JLabel ratingLabel;
    private JTextField ratingField;
    private JRadioButton ntscButton;
    private JPanel otherTab;
    private JRadioButton palButton;
    private JEditorPane plotEditor;
    private JTextField regionField;
    private JTextField releaseDateField;
    private JTextField runtimeField;
    private JButton saveButton;
    private JTextField studioField;
    private JComboBox subgenreCombo;
    private JCheckBox thxCheckBox;
    private JTextField titleField;

    /**
     * Creates the add/edit dialog for the given dvd, or for a new one when null
     */
    public DvdEditDialog( Frame parent, boolean modal, DVDRec dvd )
    {
        // Whether the dialog blocks its owner is fixed here. The constructor never shows the
        // dialog, so the caller has to call setVisible.
        super( parent, modal );
        // Must run first, because every later line uses widgets that initComponents creates.
        initComponents();
        // Centring relies on the size that pack gave the dialog inside initComponents.
        setLocationRelativeTo( parent );
        // Pressing Enter triggers Save unless the focused component consumes the key itself.
        getRootPane().setDefaultButton( saveButton );
        titleField.requestFocus();

        // change MPAA rating label outside region 1
        if ( !AppSettings.getHomeRegionCode().equals( "1" ) ) ratingLabel.setText( "Rating:" );

        // create the cast panel
        castPanel = new CastPanel( true );

        // initialize combo boxes
        if ( !listsLoaded )
        {
            // Fetched on every construction while listsLoaded is false, replacing the placeholder
            // items set in initComponents.
            List genres = DataStore.getInstance().getGenreOptions();
            // Both combos get separate models built from this one array. DefaultComboBoxModel
            // copies the items, so the two combos offer the same choices but keep independent
            // selections.
            Object[] objArray = genres.toArray();
            genreCombo.setModel( new DefaultComboBoxModel( objArray ) );
            subgenreCombo.setModel( new DefaultComboBoxModel( objArray ) );
        }

        // add cast panel
        castHolder.add( castPanel, BorderLayout.CENTER );

        // A null argument means a new title: the blank DVDRec and isNew true are kept.
        if ( dvd != null )
        {
            // Only the reference is stored. A failed save can therefore still leave the caller's
            // record holding edits that collectFields has already written.
            this.dvd = dvd;
            // Blocks the region default in populateFields and routes saveDvd to the update path.
            isNew = false;
        }

        try
        {
            // Runs after the combo models are loaded, so a stored genre is selected against the
            // real list rather than the placeholders.
            populateFields();
        }
        catch( Exception e )
        {
            // The constructor still completes, so the dialog opens. Widgets after the failing
            // property keep their initComponents defaults, and the cast, format, caret and region
            // steps are skipped.
            log.error( "loading edit form", e );
        }
    }

    /**
     * copies the values from the ui components into the dvd
     */
    private void collectFields() throws Exception
    {
        // Reused across iterations. The condition below reassigns it for every component before
        // any branch reads it.
        String name;
        // Takes the direct children of featurePanel and dvdInfoPanel, then appends awardsEditor,
        // which sits inside a scroll pane on the Other tab. Widgets nested deeper than one level
        // in these panels are reached only through the scroll-pane branch.
        Component[] allFields = (Component[])ArrayUtils.add( ArrayUtils.addAll( featurePanel.getComponents(), dvdInfoPanel.getComponents() ), awardsEditor );
        // eggInfoEditor is appended for the same reason: it is not a child of either scanned
        // panel.
        allFields = (Component[])ArrayUtils.add( allFields, eggInfoEditor );
        // Each element is tested against the type branches below in order. An element with an
        // empty name matches none of them, which is how labels and the NTSC and PAL buttons are
        // skipped. StringUtils.isEmpty treats the null that getName returns for an unnamed
        // component as empty.
        for ( int i = 0; i < allFields.length; i++ )
        {
            // The assignment inside the condition runs for every element, because it comes before
            // the &&. An unnamed scroll pane is then looked into, since the name sits on the
            // editor it wraps.
            if ( StringUtils.isEmpty( name = allFields[i].getName() ) && allFields[i] instanceof JScrollPane )
            {
                // special handling for scroll panes
                JScrollPane pane = ( JScrollPane )allFields[i];   // vp > editor
                // The viewport is the scroll pane's only view holder, and its first child is the
                // component that setViewportView installed.
                JViewport vp = pane.getViewport();
                // The cast assumes that view is a text component. plotScroll, audioScroll and
                // extrasScroll all hold one, either a JEditorPane or a JTextArea. Any other view
                // would throw ClassCastException out to saveDvd.
                JTextComponent editor = ( JTextComponent )vp.getComponent( 0 );
                name = editor.getName();
                // An unnamed inner editor has no property to write, so it is skipped.
                if ( !StringUtils.isEmpty( name ) )
                {
                    String getString = editor.getText();
                    // Example: the plot editor's name "plot" makes this call the record's setPlot
                    // with the editor's text, which for a text/html editor is the full HTML
                    // document.
                    PropertyUtils.setSimpleProperty( dvd, name, getString );
                }
            }
            // After the scroll-pane branch, name holds the inner editor's name, but the element is
            // still the JScrollPane. It matches none of the branches below, so the value is not
            // written a second time.
            if ( !StringUtils.isEmpty( name ) && allFields[i] instanceof JTextComponent )
            {
                // Example: titleField is named "title", so its text goes to setTitle. An empty
                // field is written as an empty string, not null.
                String getString = ( ( JTextComponent )allFields[i] ).getText();
                PropertyUtils.setSimpleProperty( dvd, name, getString );
            }
            else if ( !StringUtils.isEmpty( name ) && allFields[i] instanceof JCheckBox )
            {
                // Boxed because setSimpleProperty takes an Object. The thx box, for instance,
                // reaches the record's "thx" property as a Boolean.
                boolean checked = ( ( JCheckBox )allFields[i] ).isSelected();
                PropertyUtils.setSimpleProperty( dvd, name, new Boolean( checked ) );
            }
            else if ( !StringUtils.isEmpty( name) && allFields[i] instanceof JComboBox )
            {
                // For the genre combos this is the selected or typed item. If nothing is selected,
                // getSelectedItem returns null and toString throws, and saveDvd catches that error
                // after some properties have already been written.
                String getString = ( ( JComboBox )allFields[i]).getSelectedItem().toString();
                // PropertyUtils throws if the record has no writable property with this name,
                // which aborts the remaining fields.
                PropertyUtils.setSimpleProperty( dvd, name, getString );
            }
        }

        // extract cast
        castPanel.saveActors( dvd );

        // save format
        dvd.setFormat( palButton.isSelected() ? "PAL" : "NTSC" );
    }

    /**
     * fills the fields with values
     */
    private void populateFields() throws Exception
    {
        String name;
        // Built separately from the list in collectFields but from the same sources in the same
        // order. A widget added to one list has to be added to the other, or it will load without
        // saving, or save without loading.
        Component[] allFields = (Component[])ArrayUtils.add( ArrayUtils.addAll( featurePanel.getComponents(), dvdInfoPanel.getComponents() ), awardsEditor );
        allFields = (Component[])ArrayUtils.add( allFields, eggInfoEditor );
        for ( int i = 0; i < allFields.length; i++ )
        {
            // Same scroll-pane lookup as in collectFields, this time reading from the record into
            // the inner editor.
            if ( StringUtils.isEmpty( name = allFields[i].getName() ) && allFields[i] instanceof JScrollPane )
            {
                // special handling for scroll panes
                JScrollPane pane = ( JScrollPane )allFields[i];   // vp > editor
                JViewport vp = pane.getViewport();
                // Relies on the same cast as collectFields: each scanned scroll pane wraps a text
                // component.
                JTextComponent editor = ( JTextComponent )vp.getComponent( 0 );
                name = editor.getName();
                if ( !StringUtils.isEmpty( name ) )
                {
                    // A null property value makes toString throw, which ends populateFields early.
                    // The record's named text properties therefore need non-null values for the
                    // whole form to load.
                    String getString = PropertyUtils.getSimpleProperty( dvd, name ).toString();
                    editor.setText( getString );
                }
            }
            // The outer scroll pane is not a text component, so a value already set through its
            // inner editor is not set again here.
            if ( !StringUtils.isEmpty( name ) && allFields[i] instanceof JTextComponent )
            {
                // Every property behind a text field is shown through toString, so a non-string
                // property appears in its string form.
                String getString = PropertyUtils.getSimpleProperty( dvd, name ).toString();
                ( ( JTextComponent )allFields[i] ).setText( getString );
            }
            else if ( !StringUtils.isEmpty( name ) && allFields[i] instanceof JCheckBox )
            {
                // The cast requires the property value to be a Boolean. A null value would throw
                // when booleanValue is called.
                Boolean getBoolean = (Boolean)PropertyUtils.getSimpleProperty( dvd, name );
                ( ( JCheckBox )allFields[i] ).setSelected( getBoolean.booleanValue() );
            }
            else if ( !StringUtils.isEmpty( name) && allFields[i] instanceof JComboBox )
            {
                // On the editable genre combos, any string is shown even if it is not in the list.
                // On mediaTypeCombo, which is not editable, a value outside its three entries
                // leaves the current selection unchanged.
                String getString = PropertyUtils.getSimpleProperty( dvd, name ).toString();
                ( ( JComboBox )allFields[i]).setSelectedItem( getString );
            }
        }

        // fill cast
        castPanel.showDvd( dvd );

        // fill format
        ((dvd.getFormat().equals("PAL")) ? palButton : ntscButton).setSelected(true);

        // set all editor carets to index 0
        eggInfoEditor.setCaretPosition( 0 );
        // Moving every caret to the start after setText means long text is shown from its top
        // rather than from wherever setText left the caret.
        awardsEditor.setCaretPosition( 0 );
        plotEditor.setCaretPosition( 0 );
        audioArea.setCaretPosition( 0 );

        // default region to home region
        if( isNew )
            regionField.setText( AppSettings.getHomeRegionCode() );
    }

    /**
     * Creates every widget, then configures and lays out each panel in turn. The setName calls
     * here are the property keys that populateFields and collectFields depend on.
     */
    private void initComponents() {
        // Allocating all widgets before any layout code means every group below can refer to any
        // of them.
        formatGroup = new ButtonGroup();
        tabs = new JTabbedPane();
        mainTab = new JPanel();
        featurePanel = new JPanel();
        titleLabel = new JLabel();
        directorLabel = new JLabel();
        ratingLabel = new JLabel();
        genreLabel = new JLabel();
        titleField = new JTextField();
        directorField = new JTextField();
        ratingField = new JTextField();
        plotLabel = new JLabel();
        plotScroll = new JScrollPane();
        plotEditor = new JEditorPane();
        genreCombo = new JComboBox();
        subgenreCombo = new JComboBox();
        releasedLabel = new JLabel();
        releaseDateField = new JTextField();
        studioLabel = new JLabel();
        studioField = new JTextField();
        dvdInfoPanel = new JPanel();
        aspectLabel = new JLabel();
        runtimeLabel = new JLabel();
        dvdReleasedLabel = new JLabel();
        discsLabel = new JLabel();
        aspectField = new JTextField();
        runtimeField = new JTextField();
        dvdReleaseDateField = new JTextField();
        discsField = new JTextField();
        locationLabel = new JLabel();
        locationField = new JTextField();
        anamorphicCheckBox = new JCheckBox();
        thxCheckBox = new JCheckBox();
        audioLabel = new JLabel();
        audioScroll = new JScrollPane();
        audioArea = new JTextArea();
        extrasLabel = new JLabel();
        extrasScroll = new JScrollPane();
        extrasEditor = new JEditorPane();
        regionLabel = new JLabel();
        regionField = new JTextField();
        formatLabel = new JLabel();
        ntscButton = new JRadioButton();
        palButton = new JRadioButton();
        mediaTypeLabel = new JLabel();
        mediaTypeCombo = new JComboBox();
        otherTab = new JPanel();
        castGroupPanel = new JPanel();
        castHolder = new JPanel();
        easterEggsPanel = new JPanel();
        eggsScroll = new JScrollPane();
        eggInfoEditor = new JEditorPane();
        awardsPanel = new JPanel();
        awardsScroll = new JScrollPane();
        awardsEditor = new JEditorPane();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing the window from its frame behaves like Cancel: the dialog is disposed and
        // collectFields never runs.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Add/Edit");
        // The dialog keeps the size that pack derives from the fixed tab size of 651 by 701 set
        // further down.
        setResizable(false);
        featurePanel.setBorder(BorderFactory.createTitledBorder("Feature Info"));
        titleLabel.setText("Title:");

        directorLabel.setText("Director:");

        // This is the default text. The constructor changes it to "Rating:" when the home region
        // is not "1".
        ratingLabel.setText("MPAA Rating:");

        genreLabel.setText("Genre(s):");

        // Each setName value is the bean property the field maps to. "title" reaches the record
        // through getTitle and setTitle via PropertyUtils.
        titleField.setName("title");

        directorField.setName("director");

        ratingField.setName("rating");

        plotLabel.setText("Plot:");

        plotEditor.setContentType("text/html");
        // Replaces the kit that setContentType installed with the shared editorKit field.
        plotEditor.setEditorKit(editorKit);
        // The name is set on the editor, not on plotScroll, so the scan reaches it only through
        // the scroll-pane branch.
        plotEditor.setName("plot");
        plotScroll.setViewportView(plotEditor);

        // Editable so that a genre missing from the loaded list can be typed and stored as-is.
        genreCombo.setEditable(true);
        // Style 0 is Font.PLAIN.
        genreCombo.setFont(new Font("Dialog", 0, 12));
        genreCombo.setMaximumRowCount(10);
        // Placeholder items, replaced in the constructor whenever listsLoaded is false.
        genreCombo.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        genreCombo.setName("genre");
        subgenreCombo.setEditable(true);
        subgenreCombo.setFont(new Font("Dialog", 0, 12));
        // The subgenre combo starts with the same placeholders and gets the same loaded genre
        // list.
        subgenreCombo.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        subgenreCombo.setName("subgenre");
        releasedLabel.setText("Released:");

        releaseDateField.setName("releaseDate");

        studioLabel.setText("Studio:");

        studioField.setName("studio");

        // This GroupLayout comes from the swing-layout library's org.jdesktop.layout package. In
        // each add(component, min, pref, max) call, titleField for example gets the default
        // minimum, prefers 444 and may grow to Short.MAX_VALUE.
        org.jdesktop.layout.GroupLayout featurePanelLayout = new org.jdesktop.layout.GroupLayout(featurePanel);
        featurePanel.setLayout(featurePanelLayout);
        // Horizontally, a trailing-aligned column of labels is followed by a column holding the
        // title, rating, director-plus-studio row, genre pair, plot and release date.
        featurePanelLayout.setHorizontalGroup(
            featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(featurePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(releasedLabel)
                    .add(plotLabel)
                    .add(genreLabel)
                    .add(ratingLabel)
                    .add(directorLabel)
                    .add(titleLabel))
                .add(featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(featurePanelLayout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(titleField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 444, Short.MAX_VALUE)
                            .add(ratingField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 76, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(featurePanelLayout.createSequentialGroup()
                                .add(directorField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 203, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(studioLabel)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(studioField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 177, Short.MAX_VALUE))
                            .add(featurePanelLayout.createSequentialGroup()
                                .add(genreCombo, 0, 179, Short.MAX_VALUE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(subgenreCombo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 179, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                        )
                    .add(featurePanelLayout.createSequentialGroup()
                        .add(12, 12, 12)
                        .add(plotScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE))
                    .add(featurePanelLayout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(releaseDateField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 204, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Links the two genre combos so that they share one width.
        featurePanelLayout.linkSize(new Component[] {genreCombo, subgenreCombo}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        // Each row aligns a label with its field on the text baseline. A fixed 15-pixel gap comes
        // before the plot row, whose scroll pane is fixed at 70 pixels high.
        featurePanelLayout.setVerticalGroup(
            featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(featurePanelLayout.createSequentialGroup()
                .add(featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(titleLabel)
                    .add(titleField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(directorLabel)
                    .add(directorField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(studioLabel)
                    .add(studioField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(ratingLabel)
                    .add(ratingField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(genreLabel)
                    .add(genreCombo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(subgenreCombo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(releasedLabel)
                    .add(releaseDateField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(15, 15, 15)
                .add(featurePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(plotLabel)
                    .add(plotScroll, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 70, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Links the combos vertically too, so the 24 and 28 preferred heights above resolve to one
        // shared height, the larger of the two.
        featurePanelLayout.linkSize(new Component[] {genreCombo, subgenreCombo}, org.jdesktop.layout.GroupLayout.VERTICAL);

        dvdInfoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder("DVD Info")));
        aspectLabel.setText("Aspect:");

        runtimeLabel.setText("Runtime:");

        dvdReleasedLabel.setText("DVD Released:");

        discsLabel.setText("Discs:");

        // Like the feature fields, each name here must match a record property, and text-field
        // properties must yield non-null values when loaded.
        aspectField.setName("aspect");

        runtimeField.setName("runtime");

        dvdReleaseDateField.setName("dvdReleaseDate");

        discsField.setName("discs");

        locationLabel.setText("Location:");

        locationField.setName("location");

        anamorphicCheckBox.setFont(new Font("Dialog", 0, 10));
        anamorphicCheckBox.setText("Anamorphic Widescreen");
        anamorphicCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        anamorphicCheckBox.setMargin(new Insets(0, 0, 0, 0));
        // The name maps to a boolean property. populateFields casts the value to Boolean, and
        // collectFields writes a Boolean back.
        anamorphicCheckBox.setName("anamorphic");
        thxCheckBox.setFont(new Font("Dialog", 0, 10));
        thxCheckBox.setText("THX");
        thxCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        thxCheckBox.setMargin(new Insets(0, 0, 0, 0));
        thxCheckBox.setName("thx");
        audioLabel.setText("Audio:");

        // A plain-text area of 20 columns and 5 rows that wraps at word boundaries. Its name
        // "audio" sits inside audioScroll, so it is read through the scroll-pane branch.
        audioArea.setColumns(20);
        audioArea.setLineWrap(true);
        audioArea.setRows(5);
        audioArea.setWrapStyleWord(true);
        audioArea.setName("audio");
        audioScroll.setViewportView(audioArea);

        extrasLabel.setText("DVD Extras:");

        extrasEditor.setContentType("text/html");
        // Reached through extrasScroll like the other wrapped editors. Because it is text/html,
        // getText returns markup.
        extrasEditor.setName("extras");
        extrasScroll.setViewportView(extrasEditor);

        regionLabel.setText("Region:");

        // Filled from the record by the loop and then, for a new record only, overwritten with the
        // home region code.
        regionField.setName("region");

        formatLabel.setText("Format:");

        formatGroup.add(ntscButton);
        // NTSC is the starting choice. populateFields selects PAL only when the stored format
        // equals "PAL" exactly, so any other value, in any other case, shows as NTSC.
        ntscButton.setSelected(true);
        ntscButton.setText("NTSC");
        ntscButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ntscButton.setMargin(new Insets(0, 0, 0, 0));
        formatGroup.add(palButton);
        palButton.setText("PAL");
        palButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        palButton.setMargin(new Insets(0, 0, 0, 0));
        mediaTypeLabel.setText("Media Type:");

        // DefaultComboBoxModel selects the first entry of a non-empty array, so this combo never
        // returns a null selection.
        mediaTypeCombo.setModel(new DefaultComboBoxModel(new String[] { "DVD", "HD-DVD", "Blu-ray" }));
        mediaTypeCombo.setName("mediaType");

        // Laid out as a label column and a field column, with the anamorphic, region, format and
        // media-type controls to the right. The audio and extras scroll panes span the field
        // width, and the THX box sits at the far right.
        org.jdesktop.layout.GroupLayout dvdInfoPanelLayout = new org.jdesktop.layout.GroupLayout(dvdInfoPanel);
        dvdInfoPanel.setLayout(dvdInfoPanelLayout);
        dvdInfoPanelLayout.setHorizontalGroup(
            dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(dvdInfoPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(runtimeLabel)
                    .add(dvdReleasedLabel)
                    .add(discsLabel)
                    .add(locationLabel)
                    .add(aspectLabel)
                    .add(audioLabel)
                    .add(extrasLabel))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(dvdInfoPanelLayout.createSequentialGroup()
                        .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, aspectField)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, locationField)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, runtimeField)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, discsField)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, dvdReleaseDateField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 135, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(anamorphicCheckBox)
                            .add(dvdInfoPanelLayout.createSequentialGroup()
                                .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(mediaTypeLabel)
                                    .add(regionLabel)
                                    .add(formatLabel))
                                .add(5, 5, 5)
                                .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(dvdInfoPanelLayout.createSequentialGroup()
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(regionField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                    .add(dvdInfoPanelLayout.createSequentialGroup()
                                        .add(ntscButton)
                                        .add(5, 5, 5)
                                        .add(palButton))
                                    .add(mediaTypeCombo, 0, 120, Short.MAX_VALUE))))
                        )
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, audioScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 345, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, extrasScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 345, Short.MAX_VALUE))
                .add(4, 4, 4)
                .add(thxCheckBox)
                .add(59, 59, 59))
        );
        // The format row is aligned beside the stacked date, discs and location rows. Audio and
        // extras follow with fixed heights of 76 and 83 pixels.
        dvdInfoPanelLayout.setVerticalGroup(
            dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(dvdInfoPanelLayout.createSequentialGroup()
                .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(aspectLabel)
                    .add(aspectField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(anamorphicCheckBox))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(runtimeField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(runtimeLabel)
                    .add(regionLabel)
                    .add(regionField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(dvdInfoPanelLayout.createSequentialGroup()
                        .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(dvdReleaseDateField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(dvdReleasedLabel))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(discsField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(discsLabel)
                            .add(mediaTypeLabel)
                            .add(mediaTypeCombo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(locationField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(locationLabel)))
                    .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(formatLabel)
                        .add(ntscButton)
                        .add(palButton)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(audioLabel)
                    .add(thxCheckBox)
                    .add(audioScroll, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 76, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(8, 8, 8)
                .add(dvdInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(dvdInfoPanelLayout.createSequentialGroup()
                        .add(13, 13, 13)
                        .add(extrasLabel))
                    .add(dvdInfoPanelLayout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(extrasScroll, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 83, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(36, 36, 36))
        );
        // The Main tab stacks featurePanel at its preferred height above dvdInfoPanel, which is
        // fixed at 368 pixels, followed by 121 pixels of empty space.
        org.jdesktop.layout.GroupLayout mainTabLayout = new org.jdesktop.layout.GroupLayout(mainTab);
        mainTab.setLayout(mainTabLayout);
        mainTabLayout.setHorizontalGroup(
            mainTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainTabLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, dvdInfoPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, featurePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        mainTabLayout.setVerticalGroup(
            mainTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainTabLayout.createSequentialGroup()
                .add(featurePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dvdInfoPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 368, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(121, 121, 121))
        );
        tabs.addTab("Main", mainTab);
        castGroupPanel.setBorder(BorderFactory.createTitledBorder("Cast"));
        // Must be a BorderLayout because the constructor adds castPanel at BorderLayout.CENTER.
        castHolder.setLayout(new BorderLayout());

        // The cast holder prefers 538 by 158 and may grow in both directions.
        org.jdesktop.layout.GroupLayout castGroupPanelLayout = new org.jdesktop.layout.GroupLayout(castGroupPanel);
        castGroupPanel.setLayout(castGroupPanelLayout);
        castGroupPanelLayout.setHorizontalGroup(
            castGroupPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(castGroupPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(castHolder, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
                .addContainerGap())
        );
        castGroupPanelLayout.setVerticalGroup(
            castGroupPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(castGroupPanelLayout.createSequentialGroup()
                .add(castHolder, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE)
                .addContainerGap())
        );
        easterEggsPanel.setBorder(BorderFactory.createTitledBorder("Easter Eggs"));
        eggInfoEditor.setContentType("text/html");
        // The property key for this editor is "eggInfoHTML". Because eggsScroll is not inside a
        // scanned panel, the editor itself is appended to both field lists.
        eggInfoEditor.setName("eggInfoHTML");
        eggsScroll.setViewportView(eggInfoEditor);

        org.jdesktop.layout.GroupLayout easterEggsPanelLayout = new org.jdesktop.layout.GroupLayout(easterEggsPanel);
        easterEggsPanel.setLayout(easterEggsPanelLayout);
        easterEggsPanelLayout.setHorizontalGroup(
            easterEggsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(easterEggsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(eggsScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
                .addContainerGap())
        );
        easterEggsPanelLayout.setVerticalGroup(
            easterEggsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(easterEggsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(eggsScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
                .addContainerGap())
        );
        awardsPanel.setBorder(BorderFactory.createTitledBorder("Awards"));
        awardsEditor.setContentType("text/html");
        // The awards editor is appended directly to both field lists, just like the easter-egg
        // editor.
        awardsEditor.setName("awards");
        awardsScroll.setViewportView(awardsEditor);

        org.jdesktop.layout.GroupLayout awardsPanelLayout = new org.jdesktop.layout.GroupLayout(awardsPanel);
        awardsPanel.setLayout(awardsPanelLayout);
        awardsPanelLayout.setHorizontalGroup(
            awardsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(awardsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(awardsScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
                .addContainerGap())
        );
        awardsPanelLayout.setVerticalGroup(
            awardsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(awardsPanelLayout.createSequentialGroup()
                .add(awardsScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The Other tab stacks cast, easter eggs and awards. Only the awards panel takes up
        // leftover height.
        org.jdesktop.layout.GroupLayout otherTabLayout = new org.jdesktop.layout.GroupLayout(otherTab);
        otherTab.setLayout(otherTabLayout);
        otherTabLayout.setHorizontalGroup(
            otherTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, otherTabLayout.createSequentialGroup()
                .addContainerGap()
                .add(otherTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, castGroupPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, awardsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, easterEggsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        otherTabLayout.setVerticalGroup(
            otherTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(otherTabLayout.createSequentialGroup()
                .add(castGroupPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(easterEggsPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(awardsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        tabs.addTab("Other", otherTab);
        saveButton.setText("Save");
        // Action listeners run on the Swing event thread, so collecting, saving and both
        // broadcasts in saveDvd run there too.
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveDvd();
            }
        });

        cancelButton.setText("Cancel");
        // Closes without calling collectFields, so no widget value reaches the record.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeDialog();
            }
        });

        // The button row places Save after a 209-pixel gap and Cancel 51 pixels after it.
        org.jdesktop.layout.GroupLayout buttonPanelLayout = new org.jdesktop.layout.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(buttonPanelLayout.createSequentialGroup()
                .add(209, 209, 209)
                .add(saveButton)
                .add(51, 51, 51)
                .add(cancelButton)
                .addContainerGap(241, Short.MAX_VALUE))
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(buttonPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(saveButton)
                .add(cancelButton))
        );
        // The content pane holds the tabs at a fixed 651 by 701, with the button row below them.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(tabs, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 651, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(buttonPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(tabs, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 701, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the dialog from the layouts above. The constructor's centring depends on this
        // size.
        pack();
    }

    /**
     * Runs collectFields, stores the record, broadcasts, then closes. Any step that throws stops
     * the later steps, so the dialog stays open.
     */
    private void saveDvd()
    {
        try
        {
            // The record receives the edits before any storage call. If this call throws partway
            // through, the record keeps the values written so far and nothing is stored.
            collectFields(); // collect all the fields

            // if this was a new dvd, add it to the list
            if ( isNew )
            {
                try
                {
                    // An IOException is logged and shown, and returns. No event is sent, and the
                    // dialog stays open.
                    DataStore.getInstance().saveRecord( dvd );
                }
                catch( IOException e )
                {
                    log.error( "saving new record", e );
                    JOptionPane.showMessageDialog( this, "The title could not be saved: " + e.getMessage() );
                    return;
                }

                // broadcast the updated title list
                List titles = DataStore.getInstance().getSortedTitles();
                // Sent only for new records, after the save, so the titles re-read from
                // DataStore include the new record.
                EventBus.getInstance().broadcast( null, 1, titles );
            }
            else
                DvdCollection.getInstance().updateRecord( dvd );

            // broadcast that the dvd has been saved
            EventBus.getInstance().broadcast( null, 3, dvd );

            // Reached only after the storage call returns and event 3 has been sent; for a new
            // record, event 1 has already been sent as well.
            setVisible( false ); // hide the dialog
            dispose();
        }
        catch( Exception e )
        {
            // Any failure other than the handled IOException lands here, including one from
            // updateRecord or a broadcast. It is only logged, the dialog stays open, and the user
            // sees no message.
            log.error( "unloading edit form", e );
        }
    }

    /**
     * Used by Cancel. It matches the DISPOSE_ON_CLOSE behaviour of the window's own close control.
     */
    private void closeDialog() {
        setVisible(false);
        dispose();
    }
}
