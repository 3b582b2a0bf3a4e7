/*
 * Shows one DvdItem in an editable Swing form and writes each edit straight back through
 * DVDDataAgent.updateDvd. The constructor registers the panel with the EventBus, so an event with
 * id 3 reaches onEvent, which fills every field through showDvd, or empties them through
 * clearFields when the DVD is null. Focus listeners call one of three save methods when a field
 * loses focus. Each method finds the edited property by the component name set in buildUi, copies
 * the value into the held DvdItem and saves it. Clicking the title, director or location label
 * builds a filter through FilterDialog.
 */
package com.talrotix.panels;

import com.talrotix.AppController;
import com.talrotix.EventBus;
import com.talrotix.MainFrame;
import com.talrotix.ValueListener;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.FilterDialog;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.FilterTreeBuilder;
import com.talrotix.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Color;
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
 * Panel that allows for editing DVD details.  
 * The standard behavior of this "form" is essentially that each of the fields is directly
 * updated as soon as it loses focus.  The value is only saved when it differs from the
 * stored one, but not verified as anything else.
 *  
 */
public class DvdDetailsPanel extends JPanel implements ValueListener {
    private AppLogger logger = AppLogger.forClass(DvdDetailsPanel.class);
	
    /**
     * Static reference set by the constructor, so getInstance returns null until a panel is built,
     * and each new panel replaces the previous reference.
     */
    public static DvdDetailsPanel instance = null ;

	// set while the fields are being filled in programmatically
	private boolean updatingFields = false ;
	
	// font to use in this form
    Font  font = new Font( "Verdana", Font.PLAIN, 12) ;
        
	/** The movie that's currently displayed */
	DvdItem dvd = null ;
	/** Checkbox that indicates whether this movie is in anamorphic widescreen format */
	private JCheckBox anamorphicBox;
	/** Field that displays the DVD's aspect ratio */
	private JTextField aspectField;
	/** Panel that displays the audio format information */
	private JPanel audioPanel;
	/** Text area that displays the audio format information */
	private JTextArea audioArea;
    /** A panel with awards or descriptions */
	private JPanel awardsPanel;
    /** Panel to hold the actor panel */
	private JPanel castPanel;
    /** text field where the movie's cost is displayed and edited */
	private JTextField costField;
	/** Label for the movie's director; clicking it creates a director filter */
	private JLabel directorLabel;
	/** Field where the movie's director is displayed and edited */
	private JTextField directorField;
	/** Label to indicate that the following field is the DVD release date for this movie */
	private JLabel dvdReleasedLabel;
	/** Field where the DVD release date for this movie is displayed and edited */
	private JTextField dvdReleasedField;
	/** Panel to hold the extras panel */
	private JPanel extrasPanel;
	/** Label that displays the DVD's format */
	private JLabel valueLabel;
	/** Combo box of the genres that this movie could be listed under */
	private JComboBox genreCombo;
    /** Panel for the hidden extras tab */
	private JPanel hiddenExtrasPanel;
    /** label for the cost field */
	private JLabel costLabel;
    /** Label for the MPAA rating */
	private JLabel mpaaLabel;
	/** Label for the audio information */
	private JLabel audioLabel;
	/** Label for the title released date */
	private JLabel titleReleasedLabel;
	/** Label for the aspect ratio */
	private JLabel aspectRatioLabel;
	/** Label for the movie's run time */
	private JLabel runTimeLabel;
	/** Label for the number of discs */
	private JLabel discsLabel;
	/** Label for the genre */
	private JLabel genreLabel;
	/** Label for the subgenre */
	private JLabel subgenreLabel;
	/** Panel that holds the actual editing components  */
	private JPanel formPanel;
	/** Panel to contain the extrasTabs */
	private JPanel extrasContainer;
	/** Scroller for the audioArea text area */
	private JScrollPane audioScroll;
	/** Tabbed panel for multiple extras */
	private JTabbedPane extrasTabs;
	/** Tabs panel for the plot, cast, etc... */
	private JTabbedPane detailTabs;
	/** Label for the movie's Location field */
	private JLabel locationLabel;
	/** Field that displays the media location */
	private JTextField locationField;
	/** Panel that holds the rating label */
	private JPanel coverPanel;
	/** Panel to hold the plot description */
	private JPanel plotPanel;
	/** Field to hold the MPAA rating for the DVD */
	private JTextField mpaaRatingField;
	/** Field that displays the title release date */
	private JTextField titleReleasedField;
	/** Field that displays the run time */
	private JTextField runTimeField;
	/** Container for the panel that holds the cover art */
	private JPanel coverContainer;
	/** Combo box for a selecting a sub genre for this movie */
	private JComboBox subgenreCombo;
	/** Checkbox that indicates if this movie is THX Certified */
	private JCheckBox thxBox;
	/** Label for the movie's title */
	private JLabel titleLabel;
	/** Field that displays the movie's title */
	private JTextField titleField;
	/** Panel to hold the disc details */
	private JPanel discDetailsPanel;
	/** Field that displays the number of discs in this edition */
	private JTextField discsField;

	
	/** 
	   Constructs the DVD details panel.
	   The sub panels are added and the fields are set up to save on focus loss
	 */
    public DvdDetailsPanel() {
    	// The static reference is assigned first, so it is already set while the sub panels below
    	// are created and wired.
    	instance = this ;
        
        // buildUi must run before anything below, because it creates every container and field the
        // following lines use; calling it later would dereference null fields.
        buildUi();
        // Registers with the EventBus, through which onEvent receives the DVD to display.
        EventBus.getInstance().addListener(this);
        
        // Each tab container gets a BorderLayout in buildUi, so adding at CENTER makes the sub
        // panel fill its whole tab.
        extrasPanel.add(new ProductDescriptionPanel(), BorderLayout.CENTER);
        hiddenExtrasPanel.add(new DescriptionPanel(), BorderLayout.CENTER);
        awardsPanel.add(new ProductDetailPanel(), BorderLayout.CENTER);
        
        // coverContainer is given no layout in buildUi, so it keeps JPanel's default FlowLayout;
        // the cover image and rating label come from their classes' shared getInstance accessors.
        coverContainer.add(CoverImagePanel.getInstance());
        coverPanel.add(RatingLabel.getInstance(), BorderLayout.CENTER);
        
        plotPanel.add(new MovieDescriptionPanel(), BorderLayout.CENTER);
        castPanel.add(new ActorPanel(), BorderLayout.CENTER);
        discDetailsPanel.add(new CreditsPanel(), BorderLayout.CENTER);
    		
        // Each adapter serves many components, because the save method it calls finds the edited
        // property from the component's name rather than from which listener fired.
        FocusAdapter textListener = new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				saveTextField(fe) ;
			}
        } ;
        FocusAdapter boxListener = new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				saveCheckBox(fe) ;
			}
        } ;
        FocusAdapter genreListener = new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				saveGenreCombos(fe) ;
			}
        } ;
        
        // Every text component registered here needs a matching name branch in saveTextField; a
        // field without one loses focus without anything being saved.
        titleField.addFocusListener(textListener) ;
        directorField.addFocusListener(textListener) ;
        dvdReleasedField.addFocusListener(textListener) ;
        titleReleasedField.addFocusListener(textListener) ;
        aspectField.addFocusListener(textListener) ;
        discsField.addFocusListener(textListener) ;
        runTimeField.addFocusListener(textListener) ;
        audioArea.addFocusListener(textListener) ;
        locationField.addFocusListener(textListener) ;
        costField.addFocusListener(textListener) ;
        mpaaRatingField.addFocusListener(textListener) ;
        // Checkbox values are written only when the box loses focus, not when it is toggled, so a
        // toggle is saved once focus moves elsewhere.
        anamorphicBox.addFocusListener(boxListener) ;
        thxBox.addFocusListener(boxListener) ;
        // Both combos share one handler, which rewrites genre and subgenre together whichever
        // combo lost focus.
        genreCombo.addFocusListener(genreListener) ;
        subgenreCombo.addFocusListener(genreListener) ;
        
        // dvd is still null at this point, so refreshOptions only loads the genre list and selects
        // nothing.
        refreshOptions() ;
    }

    /**
     * Controls the visibility of all of the detail tab categories.
     */
    public void setDetailTabsVisible(boolean value) {
    	// invalidate marks the panel's layout as out of date, so the next validation pass lays the
    	// form out again with or without the detail tabs.
    	detailTabs.setVisible(value);    	
    	this.invalidate() ;
    }
    
    /**
     * Singleton accessor
     */
    public static DvdDetailsPanel getInstance() {
    	return instance ;
    }
    
    /**
     * Refreshes the genre and subgenre dropdowns from the stored genre names
     * and reselects the current DVD's values.
     */
    public void refreshOptions() {
    	// Raised for the duration of the model swap and reselection below, marking the changes as
    	// programmatic.
    	updatingFields = true ;
    	List opts = null ;
    	Object[] arr ;
    	
        // The genre list is copied into a String array, and each combo gets its own
        // DefaultComboBoxModel over it, so the two selections stay independent even though they
        // share the same entries.
        opts = DVDDataAgent.getInstance().getGenreNames() ;
        arr = opts.toArray(new String[opts.size()]);
        // Installing a fresh model discards the old selection, which is why the DVD's current
        // values are applied again below.
        genreCombo.setModel(new DefaultComboBoxModel(arr));
    	subgenreCombo.setModel(new DefaultComboBoxModel(arr));
    
    	// genre & subgenre
		if ( dvd != null) {
			// Restores the DVD's genre and subgenre in the new models through
			// FilterTreeBuilder.selectOrAddItem; with no DVD shown the combos keep the new model's
			// default selection.
			FilterTreeBuilder.selectOrAddItem(genreCombo, dvd.getGenre());
			FilterTreeBuilder.selectOrAddItem(subgenreCombo, dvd.getSubgenre());
		}
		
        updatingFields = false ;
    }
    
    /**
     * Shows the values of the given DVD in the fields of this panel.
     * 
     * @param dvd DVD to show.  If null is passed, call clearFields()
     */
	public void showDvd(DvdItem dvd) {
		// The DVD is stored before the null check, and the save handlers work on this same object,
		// so edits made after this call change the item passed in.
		this.dvd = dvd ;
		
		// empty ?
		if (dvd == null) {
			// A null DVD means nothing is selected; clearFields empties the form and also resets
			// dvd to null.
			clearFields() ;
			return ;
		}
		
        // Raised while the DvdItem's values are copied into the fields, marking these changes as
        // programmatic.
        updatingFields = true ;
		
		// basics
        titleField.setText(dvd.getTitle()) ;
		// The text components receive exactly what the getters return, so a later focus loss
		// compares the field text against these same getter values.
		aspectField.setText(dvd.getAspect()) ;
		runTimeField.setText(dvd.getRuntime()) ;
		audioArea.setText(dvd.getAudio()) ;
		titleReleasedField.setText(dvd.getReleased()) ;
		dvdReleasedField.setText(dvd.getDvdReleased()) ;
		mpaaRatingField.setText(dvd.getAgeRating()) ;
		directorField.setText(dvd.getDirector()) ;
        locationField.setText(dvd.getLocation()) ;
		// The format is shown in a label, not a field, so it has no save path and cannot be edited
		// here.
		valueLabel.setText(dvd.getFormat()) ;
        
        // checkboxes / discs
		anamorphicBox.setSelected(dvd.isAnamorphic()) ;
		thxBox.setSelected( dvd.isThx()) ;
		discsField.setText(dvd.getDiscs()) ;
		
		// genre & subgenre
		FilterTreeBuilder.selectOrAddItem(genreCombo, dvd.getGenre());
		// Genre and subgenre go through selectOrAddItem rather than setSelectedItem, so each combo
		// is handed the DVD's value even when it came from the DVD rather than from the loaded
		// genre list.
		FilterTreeBuilder.selectOrAddItem(subgenreCombo, dvd.getSubgenre());
        
		// cost
        costField.setText(dvd.getCost()) ;
		
		// Lowered only after every field, including cost, has been filled.
		updatingFields = false ;	
	}
	
	/**
	 * Empties every field and sets dvd to null, so each save handler returns at once on its null
	 * check until another DVD is shown.
	 */
	public void clearFields() {
		dvd = null ;

        updatingFields = true ;

        titleField.setText("") ;
        aspectField.setText("") ;
		runTimeField.setText("") ;
		directorField.setText("") ;
		audioArea.setText("") ;
		titleReleasedField.setText("") ;
		dvdReleasedField.setText("") ;
		mpaaRatingField.setText("") ;
		locationField.setText("") ;
		valueLabel.setText("") ;
		costField.setText("") ;

        anamorphicBox.setSelected(false) ;
        thxBox.setSelected(false) ;
		discsField.setText("") ;
		
		// "none" is the entry that saveGenreCombos turns into empty genre and subgenre values.
		FilterTreeBuilder.selectOrAddItem(genreCombo, "none");
		FilterTreeBuilder.selectOrAddItem(subgenreCombo, "none");
        
        updatingFields = false ;
	}

	/**
	 * Event bus callback; only id 3 is acted on, and its payload is cast to DvdItem, so another
	 * type would throw ClassCastException while a null payload clears the form through showDvd.
	 */
	public void onEvent(int id, Object evt) {
		switch (id) {
			// event 3 carries the DVD to show
			case 3:
				showDvd((DvdItem)evt) ;
				break ;
			default:
				break ;
				
		}
		
	}
		/**
		 * Creates every component first, then places them on formPanel with a GridBagLayout.
		 * Column 1 holds the right-aligned labels, column 2 the fields, column 3 the checkboxes
		 * and the format label, and column 4 the rating, cover and cost. Rows use gridy values
		 * spaced apart, such as 3, 6 and 9, and GridBagLayout gives unused rows no height.
		 */
		private void buildUi() {
			formPanel = new JPanel();
			directorLabel = new JLabel();
			dvdReleasedLabel = new JLabel();
			titleReleasedLabel = new JLabel();
			aspectRatioLabel = new JLabel();
			runTimeLabel = new JLabel();
			discsLabel = new JLabel();
			genreLabel = new JLabel();
			subgenreLabel = new JLabel();
			directorField = new JTextField();
			dvdReleasedField = new JTextField();
			titleReleasedField = new JTextField();
			aspectField = new JTextField();
			runTimeField = new JTextField();
			discsField = new JTextField();
			genreCombo = new JComboBox();
			subgenreCombo = new JComboBox();
			locationLabel = new JLabel();
			mpaaLabel = new JLabel();
			audioLabel = new JLabel();
			mpaaRatingField = new JTextField();
			locationField = new JTextField();
			audioPanel = new JPanel();
			audioScroll = new JScrollPane();
			audioArea = new JTextArea();
			anamorphicBox = new JCheckBox();
			thxBox = new JCheckBox();
			extrasContainer = new JPanel();
			extrasTabs = new JTabbedPane();
			extrasPanel = new JPanel();
			hiddenExtrasPanel = new JPanel();
			awardsPanel = new JPanel();
			coverPanel = new JPanel();
			coverContainer = new JPanel();
			valueLabel = new JLabel();
			titleField = new JTextField();
			titleLabel = new JLabel();
			detailTabs = new JTabbedPane();
			castPanel = new JPanel();
			plotPanel = new JPanel();
			discDetailsPanel = new JPanel();
			costLabel = new JLabel();
			costField = new JTextField();

			// The outer panel only holds formPanel at CENTER, so the form takes all of the panel's
			// space.
			setLayout(new BorderLayout());

			setMinimumSize(new Dimension(300, 300));
			formPanel.setLayout(new GridBagLayout());

			// Every label shares the application default font and the same grey, so a new label
			// should copy both calls to match.
			directorLabel.setFont(AppSetup.getDefaultFont());
			directorLabel.setForeground(new Color(102, 102, 102));
			directorLabel.setText("(Director)");
			directorLabel.setToolTipText("Click to create a filter based on this director");
			// Clicking the director label turns the director field's current text into a filter.
			directorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					filterByDirector(evt);
				}
			});

			// Director label at column 1, row 3, right-aligned against its field in column 2.
			GridBagConstraints gridBagConstraints27;
			gridBagConstraints27 = new GridBagConstraints();
			gridBagConstraints27.gridx = 1;
			gridBagConstraints27.gridy = 3;
			gridBagConstraints27.anchor = GridBagConstraints.EAST;
			formPanel.add(directorLabel, gridBagConstraints27);

			dvdReleasedLabel.setFont(AppSetup.getDefaultFont());
			dvdReleasedLabel.setForeground(new Color(102, 102, 102));
			dvdReleasedLabel.setText("DVD Released");

			GridBagConstraints gridBagConstraints26;
			gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.gridx = 1;
			gridBagConstraints26.gridy = 6;
			gridBagConstraints26.anchor = GridBagConstraints.EAST;
			gridBagConstraints26.insets = new Insets(0, 5, 0, 0);
			formPanel.add(dvdReleasedLabel, gridBagConstraints26);

			titleReleasedLabel.setFont(AppSetup.getDefaultFont());
			titleReleasedLabel.setForeground(new Color(102, 102, 102));
			titleReleasedLabel.setText("Title Released");

			GridBagConstraints gridBagConstraints25;
			gridBagConstraints25 = new GridBagConstraints();
			gridBagConstraints25.gridx = 1;
			gridBagConstraints25.gridy = 9;
			gridBagConstraints25.anchor = GridBagConstraints.EAST;
			formPanel.add(titleReleasedLabel, gridBagConstraints25);

			aspectRatioLabel.setFont(AppSetup.getDefaultFont());
			aspectRatioLabel.setForeground(new Color(102, 102, 102));
			aspectRatioLabel.setText("Aspect Ratio");

			GridBagConstraints gridBagConstraints24;
			gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.gridx = 1;
			gridBagConstraints24.gridy = 12;
			gridBagConstraints24.anchor = GridBagConstraints.EAST;
			formPanel.add(aspectRatioLabel, gridBagConstraints24);

			runTimeLabel.setFont(AppSetup.getDefaultFont());
			runTimeLabel.setForeground(new Color(102, 102, 102));
			runTimeLabel.setText("Run Time");

			GridBagConstraints gridBagConstraints23;
			gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 1;
			gridBagConstraints23.gridy = 15;
			gridBagConstraints23.anchor = GridBagConstraints.EAST;
			formPanel.add(runTimeLabel, gridBagConstraints23);

			discsLabel.setFont(AppSetup.getDefaultFont());
			discsLabel.setForeground(new Color(102, 102, 102));
			discsLabel.setText("Discs");

			GridBagConstraints gridBagConstraints22;
			gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 1;
			gridBagConstraints22.gridy = 18;
			gridBagConstraints22.anchor = GridBagConstraints.EAST;
			formPanel.add(discsLabel, gridBagConstraints22);

			genreLabel.setFont(AppSetup.getDefaultFont());
			genreLabel.setForeground(new Color(102, 102, 102));
			genreLabel.setText("Genre");

			GridBagConstraints gridBagConstraints21;
			gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 1;
			gridBagConstraints21.gridy = 21;
			gridBagConstraints21.anchor = GridBagConstraints.EAST;
			formPanel.add(genreLabel, gridBagConstraints21);

			subgenreLabel.setFont(AppSetup.getDefaultFont());
			subgenreLabel.setForeground(new Color(102, 102, 102));
			subgenreLabel.setText("Subgenre");

			GridBagConstraints gridBagConstraints17;
			gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 1;
			gridBagConstraints17.gridy = 24;
			gridBagConstraints17.anchor = GridBagConstraints.EAST;
			formPanel.add(subgenreLabel, gridBagConstraints17);

			// The name given here is the key that saveTextField matches; renaming a component
			// without changing that method stops its edits from being saved.
			directorField.setBorder(null);
			directorField.setMinimumSize(new Dimension(170, 20));
			directorField.setName("director");
			directorField.setPreferredSize(new Dimension(200, 20));

			GridBagConstraints gridBagConstraints16;
			gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 2;
			gridBagConstraints16.gridy = 3;
			// gridwidth 2 lets the longer text fields cover columns 2 and 3, while the short ones
			// such as aspect stay in column 2 and leave column 3 for the checkboxes.
			gridBagConstraints16.gridwidth = 2;
			gridBagConstraints16.anchor = GridBagConstraints.WEST;
			gridBagConstraints16.weightx = 0.5;
			gridBagConstraints16.insets = new Insets(3, 10, 0, 0);
			formPanel.add(directorField, gridBagConstraints16);

			dvdReleasedField.setBorder(null);
			dvdReleasedField.setMinimumSize(new Dimension(170, 20));
			dvdReleasedField.setName("dvd_released");
			dvdReleasedField.setPreferredSize(new Dimension(200, 20));

			GridBagConstraints gridBagConstraints7;
			gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 2;
			gridBagConstraints7.gridy = 6;
			gridBagConstraints7.gridwidth = 2;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.weightx = 0.5;
			gridBagConstraints7.insets = new Insets(3, 10, 0, 0);
			formPanel.add(dvdReleasedField, gridBagConstraints7);

			titleReleasedField.setBorder(null);
			titleReleasedField.setMinimumSize(new Dimension(170, 20));
			titleReleasedField.setName("title_released");
			titleReleasedField.setPreferredSize(new Dimension(200, 20));

			GridBagConstraints gridBagConstraints8;
			gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 2;
			gridBagConstraints8.gridy = 9;
			gridBagConstraints8.gridwidth = 2;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.weightx = 0.5;
			gridBagConstraints8.insets = new Insets(3, 10, 0, 0);
			formPanel.add(titleReleasedField, gridBagConstraints8);

			aspectField.setBorder(null);
			// Short fields (aspect, run time, discs, MPAA) use 50 and 65 pixel widths so a
			// checkbox or the format label fits beside them in column 3.
			aspectField.setMinimumSize(new Dimension(50, 20));
			aspectField.setName("aspect");
			aspectField.setPreferredSize(new Dimension(65, 20));

			GridBagConstraints gridBagConstraints9;
			gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 2;
			gridBagConstraints9.gridy = 12;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.weightx = 0.5;
			gridBagConstraints9.insets = new Insets(3, 10, 0, 0);
			formPanel.add(aspectField, gridBagConstraints9);

			runTimeField.setBorder(null);
			runTimeField.setMinimumSize(new Dimension(50, 20));
			runTimeField.setName("runtime");
			runTimeField.setPreferredSize(new Dimension(65, 20));

			GridBagConstraints gridBagConstraints18;
			gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridx = 2;
			gridBagConstraints18.gridy = 15;
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.weightx = 0.5;
			gridBagConstraints18.insets = new Insets(3, 10, 0, 0);
			formPanel.add(runTimeField, gridBagConstraints18);

			discsField.setBorder(null);
			discsField.setMinimumSize(new Dimension(50, 20));
			discsField.setName("discs");
			discsField.setPreferredSize(new Dimension(65, 20));

			GridBagConstraints gridBagConstraints20;
			gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridx = 2;
			gridBagConstraints20.gridy = 18;
			gridBagConstraints20.anchor = GridBagConstraints.WEST;
			gridBagConstraints20.weightx = 0.5;
			gridBagConstraints20.insets = new Insets(3, 10, 0, 0);
			formPanel.add(discsField, gridBagConstraints20);

			// The combos' names are set for consistency, but saveGenreCombos reads both combos
			// directly rather than using the name.
			genreCombo.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
			genreCombo.setMinimumSize(new Dimension(170, 23));
			genreCombo.setName("genre");
			genreCombo.setPreferredSize(new Dimension(200, 19));

			GridBagConstraints gridBagConstraints15;
			gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 2;
			gridBagConstraints15.gridy = 21;
			gridBagConstraints15.gridwidth = 2;
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.weightx = 0.5;
			// A 10 pixel top inset sets the genre and subgenre rows apart from the short fields
			// above them.
			gridBagConstraints15.insets = new Insets(10, 10, 0, 0);
			formPanel.add(genreCombo, gridBagConstraints15);

			subgenreCombo.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
			subgenreCombo.setMinimumSize(new Dimension(170, 23));
			subgenreCombo.setName("subgenre");
			subgenreCombo.setPreferredSize(new Dimension(200, 19));

			GridBagConstraints gridBagConstraints19;
			gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 2;
			gridBagConstraints19.gridy = 24;
			gridBagConstraints19.gridwidth = 2;
			gridBagConstraints19.anchor = GridBagConstraints.WEST;
			gridBagConstraints19.weightx = 0.5;
			gridBagConstraints19.insets = new Insets(10, 10, 0, 0);
			formPanel.add(subgenreCombo, gridBagConstraints19);

			locationLabel.setFont(AppSetup.getDefaultFont());
			locationLabel.setForeground(new Color(102, 102, 102));
			locationLabel.setText("(Location)");
			locationLabel.setToolTipText("Click to create a filter on this location");
			// Clicking the location label turns the location field's text into a filter.
			locationLabel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					filterByLocation(evt);
				}
			});

			GridBagConstraints gridBagConstraints5;
			gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.gridy = 30;
			gridBagConstraints5.anchor = GridBagConstraints.EAST;
			gridBagConstraints5.insets = new Insets(10, 0, 0, 0);
			formPanel.add(locationLabel, gridBagConstraints5);

			mpaaLabel.setFont(AppSetup.getDefaultFont());
			mpaaLabel.setForeground(new Color(102, 102, 102));
			mpaaLabel.setText("MPAA Rating");

			GridBagConstraints gridBagConstraints4;
			gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			// The MPAA row uses gridy 20, which places it between discs (18) and genre (21) in the
			// column order.
			gridBagConstraints4.gridy = 20;
			gridBagConstraints4.anchor = GridBagConstraints.EAST;
			formPanel.add(mpaaLabel, gridBagConstraints4);

			audioLabel.setFont(AppSetup.getDefaultFont());
			audioLabel.setForeground(new Color(102, 102, 102));
			audioLabel.setText("Audio");

			GridBagConstraints gridBagConstraints3;
			gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 27;
			// NORTHEAST keeps the label level with the top line of the multi-line audio area
			// instead of centred against its height.
			gridBagConstraints3.anchor = GridBagConstraints.NORTHEAST;
			formPanel.add(audioLabel, gridBagConstraints3);

			mpaaRatingField.setBorder(null);
			mpaaRatingField.setMinimumSize(new Dimension(50, 20));
			mpaaRatingField.setName("mpaa_rating");
			mpaaRatingField.setPreferredSize(new Dimension(65, 20));

			GridBagConstraints gridBagConstraints12;
			gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 2;
			gridBagConstraints12.gridy = 20;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.weightx = 0.5;
			gridBagConstraints12.insets = new Insets(3, 10, 0, 0);
			formPanel.add(mpaaRatingField, gridBagConstraints12);

			locationField.setBorder(null);
			locationField.setMinimumSize(new Dimension(100, 20));
			locationField.setName("location");
			locationField.setPreferredSize(new Dimension(100, 20));

			GridBagConstraints gridBagConstraints6;
			gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 2;
			gridBagConstraints6.gridy = 30;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.weightx = 0.5;
			gridBagConstraints6.insets = new Insets(10, 10, 0, 0);
			formPanel.add(locationField, gridBagConstraints6);

			// The audio text area wraps whole words inside a borderless scroll pane, so long audio
			// descriptions scroll vertically inside a fixed-size panel.
			audioPanel.setLayout(new BorderLayout());

			audioPanel.setMinimumSize(new Dimension(150, 40));
			audioPanel.setPreferredSize(new Dimension(250, 50));
			audioScroll.setBorder(null);
			audioScroll.setMinimumSize(new Dimension(100, 50));
			audioScroll.setPreferredSize(new Dimension(150, 50));
			audioArea.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
			audioArea.setLineWrap(true);
			audioArea.setWrapStyleWord(true);
			audioArea.setMinimumSize(new Dimension(100, 40));
			audioArea.setName("audio");
			audioScroll.setViewportView(audioArea);

			audioPanel.add(audioScroll, BorderLayout.CENTER);

			GridBagConstraints gridBagConstraints2;
			gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 27;
			// gridwidth 3 spans columns 2 to 4, and HORIZONTAL fill stretches the audio panel
			// across that whole width.
			gridBagConstraints2.gridwidth = 3;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.weightx = 0.5;
			gridBagConstraints2.insets = new Insets(5, 10, 0, 10);
			formPanel.add(audioPanel, gridBagConstraints2);

			anamorphicBox.setFont(AppSetup.getDefaultFont());
			anamorphicBox.setForeground(new Color(102, 102, 102));
			anamorphicBox.setText("Anamorphic");
			anamorphicBox.setName("anamorphic");

			GridBagConstraints gridBagConstraints10;
			gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 3;
			gridBagConstraints10.gridy = 12;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.insets = new Insets(0, 5, 0, 20);
			formPanel.add(anamorphicBox, gridBagConstraints10);

			thxBox.setFont(AppSetup.getDefaultFont());
			thxBox.setForeground(new Color(102, 102, 102));
			thxBox.setText("THX Certified");
			thxBox.setName("thx");

			GridBagConstraints gridBagConstraints14;
			gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 3;
			gridBagConstraints14.gridy = 15;
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.insets = new Insets(0, 5, 0, 20);
			formPanel.add(thxBox, gridBagConstraints14);

			extrasContainer.setLayout(new BorderLayout());

			extrasContainer.setMinimumSize(new Dimension(200, 150));
			extrasContainer.setPreferredSize(new Dimension(200, 200));
			// Clicking the extras container itself does not request focus for it.
			extrasContainer.setRequestFocusEnabled(false);
			extrasTabs.setTabPlacement(SwingConstants.BOTTOM);
			extrasPanel.setLayout(new BorderLayout());

			// Tab order is Extras, Hidden Extras, Awards; the constructor later fills these three
			// panels with the description and detail sub panels.
			extrasTabs.addTab("Extras", extrasPanel);

			hiddenExtrasPanel.setLayout(new BorderLayout());

			extrasTabs.addTab("Hidden Extras", hiddenExtrasPanel);

			awardsPanel.setLayout(new BorderLayout());

			extrasTabs.addTab("Awards", awardsPanel);

			extrasContainer.add(extrasTabs, BorderLayout.CENTER);

			GridBagConstraints gridBagConstraints1;
			gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 35;
			// Spans columns 1 to 4; weighty 2 equals the detail tabs' weighty, so the two tab
			// areas share extra height evenly.
			gridBagConstraints1.gridwidth = 4;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weightx = 2;
			gridBagConstraints1.weighty = 2;
			gridBagConstraints1.insets = new Insets(10, 5, 10, 5);
			formPanel.add(extrasContainer, gridBagConstraints1);

			// The rating label's holder sits at column 4 on the director row, above the cover
			// image.
			coverPanel.setMinimumSize(new Dimension(10, 20));
			coverPanel.setPreferredSize(new Dimension(10, 20));

			GridBagConstraints gridBagConstraints29;
			gridBagConstraints29 = new GridBagConstraints();
			gridBagConstraints29.gridx = 4;
			gridBagConstraints29.gridy = 3;
			gridBagConstraints29.fill = GridBagConstraints.BOTH;
			gridBagConstraints29.insets = new Insets(3, 5, 5, 5);
			formPanel.add(coverPanel, gridBagConstraints29);

			coverContainer.setMinimumSize(new Dimension(130, 170));
			coverContainer.setPreferredSize(new Dimension(130, 170));

			GridBagConstraints gridBagConstraints30;
			gridBagConstraints30 = new GridBagConstraints();
			gridBagConstraints30.gridx = 4;
			gridBagConstraints30.gridy = 4;
			// gridheight 21 covers rows 4 through 24, so the cover image runs beside the director
			// through subgenre rows.
			gridBagConstraints30.gridheight = 21;
			gridBagConstraints30.insets = new Insets(5, 3, 0, 5);
			formPanel.add(coverContainer, gridBagConstraints30);

			GridBagConstraints gridBagConstraints13;
			gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 3;
			gridBagConstraints13.gridy = 18;
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			gridBagConstraints13.insets = new Insets(0, 10, 0, 0);
			// The format label sits in column 3 next to the discs field.
			formPanel.add(valueLabel, gridBagConstraints13);

			titleField.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
			titleField.setName("title");

			GridBagConstraints gridBagConstraints28;
			gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.gridx = 2;
			gridBagConstraints28.gridy = 0;
			// The title spans four columns from column 2 to the right edge, and HORIZONTAL fill
			// stretches it with the panel.
			gridBagConstraints28.gridwidth = 4;
			gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints28.weightx = 0.5;
			gridBagConstraints28.insets = new Insets(10, 10, 7, 5);
			formPanel.add(titleField, gridBagConstraints28);

			titleLabel.setFont(AppSetup.getDefaultFont());
			titleLabel.setForeground(new Color(102, 102, 102));
			titleLabel.setText("(Title)");
			titleLabel.setToolTipText("Click to create a filter based on the selected characters in this title");
			titleLabel.setMinimumSize(new Dimension(40, 20));
			titleLabel.setPreferredSize(new Dimension(40, 20));
			// Clicking the title label builds a filter from the characters currently selected in
			// the title field, not the whole title.
			titleLabel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					filterByTitleSelection(evt);
				}
			});

			GridBagConstraints gridBagConstraints11;
			gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.anchor = GridBagConstraints.EAST;
			gridBagConstraints11.insets = new Insets(0, 0, 7, 0);
			formPanel.add(titleLabel, gridBagConstraints11);

			// Cast, Plot and Disc Details tabs sit at the bottom of the form, below the extras.
			detailTabs.setTabPlacement(SwingConstants.BOTTOM);
			detailTabs.setMinimumSize(new Dimension(200, 150));
			detailTabs.setPreferredSize(new Dimension(200, 200));
			castPanel.setLayout(new BorderLayout());

			detailTabs.addTab("Cast", castPanel);

			plotPanel.setLayout(new BorderLayout());

			plotPanel.setMinimumSize(new Dimension(200, 150));
			plotPanel.setPreferredSize(new Dimension(200, 150));
			detailTabs.addTab("Plot", plotPanel);

			discDetailsPanel.setLayout(new BorderLayout());

			detailTabs.addTab("Disc Details", discDetailsPanel);

			GridBagConstraints gridBagConstraints32;
			gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.gridx = 1;
			gridBagConstraints32.gridy = 41;
			gridBagConstraints32.gridwidth = 4;
			gridBagConstraints32.fill = GridBagConstraints.BOTH;
			gridBagConstraints32.weightx = 1;
			gridBagConstraints32.weighty = 2;
			// weightx 1 against the extras' 2 only shifts horizontal extra space; both span
			// columns 1 to 4 with BOTH fill.
			formPanel.add(detailTabs, gridBagConstraints32);

			costLabel.setFont(AppSetup.getDefaultFont());
			costLabel.setForeground(new Color(102, 102, 102));
			costLabel.setText("Cost");

			GridBagConstraints gridBagConstraints31;
			gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 3;
			gridBagConstraints31.gridy = 30;
			gridBagConstraints31.anchor = GridBagConstraints.EAST;
			gridBagConstraints31.insets = new Insets(10, 0, 0, 5);
			formPanel.add(costLabel, gridBagConstraints31);

			costField.setBorder(null);
			// A zero preferred width means the cost field takes its width only from HORIZONTAL
			// fill, so it takes the width of column 4.
			costField.setMinimumSize(new Dimension(0, 20));
			costField.setName("cost");
			costField.setPreferredSize(new Dimension(0, 20));

			GridBagConstraints gridBagConstraints33;
			gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.gridx = 4;
			gridBagConstraints33.gridy = 30;
			gridBagConstraints33.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints33.insets = new Insets(10, 0, 0, 10);
			formPanel.add(costField, gridBagConstraints33);

			// formPanel holds every component built above, so this single add puts the whole form
			// on screen.
			add(formPanel, BorderLayout.CENTER);

		}
		/**
		 * Creates a filter based on the current director name
		 */
		private void filterByDirector(MouseEvent me) {
	         // The director text is used as filter name, field value and match value alike; an
	         // empty field passes empty strings through.
	         FilterDialog fd = new FilterDialog();
	         fd.addFilter(directorField.getText(), "director", directorField.getText()) ;
	         // Navigation to the "categories" view happens only when the application's main frame
	         // is a MainFrame instance.
	         if ( AppSetup.mainFrame instanceof MainFrame) {
	        	 AppController.getInstance().navigateTo("categories");
	         }			
		}
		/**
		 * Creates a filter based on the current media location name
		 */
		private void filterByLocation(MouseEvent me) {
	         // Uses the same pattern as the director filter with the "location" key, but does not
	         // navigate afterwards.
	         FilterDialog fd = new FilterDialog();
	         fd.addFilter(locationField.getText(), "location", locationField.getText()) ;
		}
		
	    /**
	     * Copies the text of the component that lost focus into the matching DvdItem property and
	     * saves only when the value differs. For example, editing the run time from "120" to "121"
	     * calls setRuntime("121") and updateDvd once, while leaving it unchanged saves nothing. A
	     * getter returning null never equals the field text, so that property is written.
	     */
	    private void saveTextField(FocusEvent fe) {
	    	
	    	// bail if we dont have a selected dvd
	        if (dvd == null) { 
	        	return  ;
	        }
	        
	        // flag to see if we need to do any saving
	        boolean changed = false ;
	        String value = "" ;
	        // The component name set in buildUi decides which DvdItem property is compared and
	        // written.
	        String field = fe.getComponent().getName() ;
	        
	        // get the text value 
	        if (fe.getComponent() instanceof JTextArea) { 
	        	value = ( (JTextArea)fe.getComponent()).getText() ;
	        } else {
	        	value = ( (JTextField)fe.getComponent()).getText() ;
	        } 
	        	
	        // The names are distinct, so at most one branch runs, and an unknown name leaves
	        // changed false and skips the save.
	        if (field.equals("title") && !value.equals(dvd.getTitle() )) {
	        	// a changed title clears the ASIN
	      	  if (! dvd.getTitle().equals(value)) { 
	            	dvd.setAsin("");
	            }
	      	  dvd.setTitle(value);
	        	changed = true; 
	        } else if (field.equals("director") && !value.equals(dvd.getDirector() )) {
	        	dvd.setDirector(value);
	        	changed = true; 
	        } else if (field.equals("dvd_released") && !value.equals(dvd.getDvdReleased() )) {
	        	dvd.setDvdReleased(value);
	        	changed = true;
	        } else if (field.equals("title_released") && !value.equals(dvd.getReleased() )) {
	        	dvd.setReleased(value);
	        	changed = true;
	        } else if (field.equals("aspect") && !value.equals(dvd.getAspect() )) {
	        	dvd.setAspect(value);
	        	changed = true;
	        } else if (field.equals("runtime") && !value.equals(dvd.getRuntime() )) {
	        	dvd.setRuntime(value);
	        	changed = true;
	        } else if (field.equals("discs") && !value.equals(dvd.getDiscs() )) {
	        	dvd.setDiscs(value);
	        	changed = true;
	        } else if (field.equals("mpaa_rating") && !value.equals(dvd.getAgeRating() )) {
	        	dvd.setAgeRating(value);
	        	changed = true;
	        } else if (field.equals("audio") && !value.equals(dvd.getAudio() )) {
	        	dvd.setAudio(value);
	        	changed = true;
	        } else if (field.equals("location") && !value.equals(dvd.getLocation() )) {
	        	dvd.setLocation(value);
	        	changed = true;
	        } else if (field.equals("cost") && !value.equals(dvd.getCost() )) {
	        	dvd.setCost(value);
	        	changed = true;
	        }
	        
	        // save it!
	        if (changed) {
	        	DVDDataAgent.getInstance().updateDvd(dvd);
	        }
	    }
	    
	    /**
	     * Saves the anamorphic or THX flag when its checkbox loses focus, and only if the box
	     * state differs from the DvdItem's boolean.
	     */
	    private void saveCheckBox(FocusEvent fe) {
	    	
	    	// bail if we don't have a movie selected
	        if (dvd == null) { 
	        	return  ;
	        }
	        
	        // flag to see if we have any value changes we need to save
	        boolean changed = false ;
	
	        String field = fe.getComponent().getName() ;
	        // Only checkboxes are registered with this listener, so the cast matches every caller
	        // in this file.
	        boolean value = ((JCheckBox)fe.getComponent()).isSelected() ;
	        
	        // save the values if needed
	        if (field.equals("anamorphic") && value != dvd.isAnamorphic() ) {
	        	dvd.setAnamorphic(value);
	        	changed = true;
	        } else if (field.equals("thx") && value != dvd.isThx() ) {
	        	dvd.setThx(value);
	        	changed = true;
	        }
	        
	        if (changed) {
	        	DVDDataAgent.getInstance().updateDvd(dvd);
	        }
	    }
	    
	    /**
	     * Always rewrites both genre and subgenre from the two combos and always saves, even if
	     * neither value changed. Example: genre "none" with subgenre "Horror" stores "" for both;
	     * genre "Drama" with subgenre "none" stores "Drama" and "".
	     */
	    private void saveGenreCombos(FocusEvent fe) {
	    	
	    	// bail if we don't have a DVD selected
	        if (dvd == null) { 
	        	return  ;
	        }

	        String field = fe.getComponent().getName() ;
	        JComboBox combo = (JComboBox) fe.getComponent();
	        
	        // empty out the data if "none" is selected
	        if ("none".equals(genreCombo.getSelectedItem()) ) {
	        	dvd.setGenre("");
	        	// subgenre
	        	dvd.setSubgenre("");
	        } else {
	        	// Genre
	        	dvd.setGenre( (String)genreCombo.getSelectedItem());
	        	// subgenre
	        	if ("none".equals(subgenreCombo.getSelectedItem()) ) {
	        		dvd.setSubgenre("");
	        	} else {
	        		dvd.setSubgenre( (String)subgenreCombo.getSelectedItem());
	        	}
	        }
	        
			// The save happens whether or not the values differ from what was stored, unlike the
			// text and checkbox handlers.
			DVDDataAgent.getInstance().updateDvd(dvd);
	    }
		/**
		 * Creates a title filter from the selected text in the title field
		 */
		private void filterByTitleSelection(MouseEvent me) {
			FilterDialog fd = new FilterDialog();

			String seltxt = titleField.getSelectedText();
			if ( seltxt == null || seltxt.length() == 0) {
				JOptionPane.showMessageDialog( AppSetup.mainFrame, "Use your mouse to select the title text for the new filter") ;
				return ;
			}
			
			// add a wildcard prefix if we didn't start at the beginning of the field
	        if ( titleField.getSelectionStart() != 0) {
	           	 seltxt ="*" + seltxt ;
	        }
	        
			// walk them through the filter creation
			fd.addFilter(seltxt, "title", seltxt) ;
		}

}
