/*
 * Form for editing a title's technical details, genres, director and location, kept in step with
 * the title selected elsewhere. Event type 3 from the EventBus calls loadDvd, which fills every
 * control from the DvdItem while the updating flag is raised. Each user edit then reaches one of
 * three commit handlers: focus loss for text fields, state change for check boxes, and action for
 * genre boxes. Each handler copies the whole form into the current item with copyToDvd and saves
 * it through DVDDataAgent. Clicking the director or location label opens a filter on that field's
 * text.
 */
package com.talrotix.panels;

import com.talrotix.MainFrame;
import com.talrotix.EventBus;
import com.talrotix.AppController;
import com.talrotix.ValueListener;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.FilterDialog;
import com.talrotix.helpers.FilterTreeBuilder;
import com.talrotix.helpers.AppSetup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DvdEditPanel extends JPanel implements ValueListener
{
	/**
	 * Set to the most recently constructed panel; nothing stops more than one from being built.
	 */
	public static DvdEditPanel instance;

	// not interested in changes -- only the user's edits
	private boolean updating = false;
	/**
	 * Style 0 is Font.PLAIN; this 12-point font is applied to most labels and inputs built in
	 * buildUi.
	 */
	Font font = new java.awt.Font("Verdana", 0, 12);
	/**
	 * The item being edited. It is null when nothing is shown, and then each commit handler
	 * returns without writing.
	 */
	DvdItem dvd = null;

	/**
	 *  Constructor for the DvdEditPanel object
	 */
	public DvdEditPanel()
	{
		// Order matters: buildUi creates the genre boxes that populateGenres fills, and the panel
		// registers for events only once its controls exist.
		instance = this;
		buildUi();
		EventBus.getInstance().addListener(this);
		populateGenres();
	}


	public void populateGenres()
	{
		// Raised while the models are replaced and the selection restored, so genre box action
		// events do not copy the form into the current item.
		updating = true;
		// Each call rebuilds both boxes from a fresh genre list taken from DVDDataAgent.
		java.util.List names = DVDDataAgent.getInstance().getGenreNames();
		// Each box gets its own model over the same name array, so a selection in one does not
		// move the other.
		Object[] genres = names.toArray(new String[names.size()]);
		genreBox.setModel(new DefaultComboBoxModel(genres));
		secondGenreBox.setModel(new DefaultComboBoxModel(genres));
		// A new model starts with its own selection, so the current item's genre and subgenre are
		// applied again.
		if (dvd != null) {
			FilterTreeBuilder.selectOrAddItem(genreBox, dvd.getGenre());
			FilterTreeBuilder.selectOrAddItem(secondGenreBox, dvd.getSubgenre());
		}
		updating = false;
	}

	/**
	 *  Sets the dvd attribute of the DvdEditPanel object
	 */
	public void loadDvd(DvdItem dvd)
	{
		this.dvd = dvd;
		if (dvd == null) {
			clear();
			return;
		}
		// updating stays true while every control is set. setSelected on the check boxes and the
		// genre selection fire the listeners that would otherwise copy the half-filled form back
		// into the item.
		updating = true;
		aspectRatioField.setText(dvd.getAspect());
		runTimeField.setText(dvd.getRuntime());
		// The multi-line descriptionArea holds the item's audio value, matching the Audio label
		// beside it.
		descriptionArea.setText(dvd.getAudio());
		releaseDateField.setText(dvd.getReleased());
		dvdReleasedField.setText(dvd.getDvdReleased());
		ratingField.setText(dvd.getAgeRating());
		directorField.setText(dvd.getDirector());        
		locationField.setText(dvd.getLocation());
		// infoLabel only shows the format; copyToDvd never reads it back.
		infoLabel.setText(dvd.getFormat());
		anamorphicBox.setSelected(dvd.isAnamorphic());
		thxBox.setSelected(dvd.isThx());
		discsField.setText(dvd.getDiscs());

		// Genres are set last, after the text fields and check boxes, still inside the updating
		// window.
		FilterTreeBuilder.selectOrAddItem(genreBox, dvd.getGenre());
		FilterTreeBuilder.selectOrAddItem(secondGenreBox, dvd.getSubgenre());
		updating = false;
	}

	/**
	 *  Copies the edited values into the given dvd
	 */
	public void copyToDvd(DvdItem dvd)
	{
		// Every field is copied on every call, so a commit from any one control also writes the
		// current text of all the others.
		dvd.setAspect(aspectRatioField.getText());
		dvd.setRuntime(runTimeField.getText());
		dvd.setAudio(descriptionArea.getText());
		dvd.setDirector(directorField.getText());
		dvd.setLocation(locationField.getText());
		dvd.setReleased(releaseDateField.getText());
		dvd.setDvdReleased(dvdReleasedField.getText());
		dvd.setAgeRating(ratingField.getText());
		dvd.setDiscs(discsField.getText());
		dvd.setAnamorphic(anamorphicBox.isSelected());
		dvd.setThx(thxBox.isSelected());
		// A genre of "none" clears both genres whatever the second box shows. Genre "none" with
		// second "Drama" stores "" and "", while "Comedy" with second "none" stores "Comedy" and
		// "".
		if ("none".equals(genreBox.getSelectedItem())) {
			dvd.setGenre("");
			dvd.setSubgenre("");
		}
		else {
			// The cast relies on the box items being Strings, as they are in the models built by
			// populateGenres.
			dvd.setGenre( (String) genreBox.getSelectedItem());
			if ("none".equals(secondGenreBox.getSelectedItem())) {  // clear extra genre
				dvd.setSubgenre("");
			}
			else {
				dvd.setSubgenre( (String) secondGenreBox.getSelectedItem());
			}
		}
	}


	/**
	 *  Clears all fields and forgets the current dvd
	 */
	public void clear()
	{
		// dvd is dropped before the controls are reset, so no reset value can be copied into the
		// previous item.
		dvd = null;
		// updating is also raised because the check box and genre resets fire the same listeners
		// that user edits do.
		updating = true;
		aspectRatioField.setText( "" );
		runTimeField.setText( "" );
		directorField.setText( "" );        
		descriptionArea.setText( "" );
		releaseDateField.setText( "" );
		dvdReleasedField.setText( "" );
		ratingField.setText( "" );
		locationField.setText( "" );
		anamorphicBox.setSelected( false );
		thxBox.setSelected( false );
		discsField.setText( "" );

		// Both boxes are set to "none", which copyToDvd reads as no genre.
		FilterTreeBuilder.selectOrAddItem(genreBox, "none");
		FilterTreeBuilder.selectOrAddItem(secondGenreBox, "none");
		updating = false;
	}


	/**
	 * These controls are created in buildUi; the constructor must call buildUi before any method
	 * that touches them.
	 */
	private JPanel formPanel;
	private JTextField aspectRatioField;
	private JTextField runTimeField;
	private JTextField ratingField;
	private JTextField releaseDateField;
	private JTextField dvdReleasedField;
	private JCheckBox anamorphicBox;
	private JCheckBox thxBox;
	private JTextField discsField;
	private JScrollPane descriptionScroll;
	private JTextArea descriptionArea;
	private JComboBox genreBox;
	private JComboBox secondGenreBox;
	private JTextField directorField;
	private JTextField locationField;
	private JLabel infoLabel;


	/**
	 *  Create GUI objects
	 */
	private void buildUi()
	{
		formPanel = new JPanel();
		JLabel audioLabel = new JLabel();
		JLabel releaseDateLabel = new JLabel();
		JLabel runTimeLabel = new JLabel();
		JLabel ratingLabel = new JLabel();
		aspectRatioField = new JTextField();
		runTimeField = new JTextField();
		ratingField = new JTextField();
		releaseDateField = new JTextField();
		JLabel dvdReleasedLabel = new JLabel();
		dvdReleasedField = new JTextField();
		anamorphicBox = new JCheckBox();
		thxBox = new JCheckBox();
		JLabel discsLabel = new JLabel();
		discsField = new JTextField();
		descriptionScroll = new JScrollPane();
		descriptionArea = new JTextArea();
		genreBox = new JComboBox();
		JLabel genreLabel = new JLabel();
		JLabel secondGenreLabel = new JLabel();
		secondGenreBox = new JComboBox();
		JLabel aspectRatioLabel = new JLabel();
		JLabel directorLabel = new JLabel();
		directorField = new JTextField();
		JLabel locationLabel = new JLabel();
		locationField = new JTextField();
		infoLabel = new JLabel();

		setLayout(new BorderLayout());
		// Grid used below: columns 0 and 3 hold the labels and columns 1 and 4 the inputs. Rows 2
		// to 6 hold the short fields and check boxes, row 8 the audio area, and row 10 the two
		// genre boxes.
		formPanel.setLayout(new GridBagLayout());

		audioLabel.setFont(font);
		audioLabel.setText("Audio");
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 8;
		constraints.weightx = 1.0;
		// Large top and bottom insets give the audio row extra space above and below it.
		constraints.insets = new Insets(29, 0, 17, 0);
		formPanel.add(audioLabel, constraints);

		releaseDateLabel.setFont(font);
		releaseDateLabel.setText("Release Date");
		constraints = new GridBagConstraints();
		constraints.gridx = 3;
		constraints.gridy = 2;
		constraints.anchor = constraints.EAST;
		constraints.insets = new Insets(10, 0, 0, 0);
		formPanel.add(releaseDateLabel, constraints);

		runTimeLabel.setFont(font);
		runTimeLabel.setText("Run Time");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.anchor = constraints.EAST;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(7, 0, 0, 0);
		formPanel.add(runTimeLabel, constraints);

		ratingLabel.setFont(font);
		ratingLabel.setText("Rating");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.anchor = constraints.EAST;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(5, 20, 0, 0);
		formPanel.add(ratingLabel, constraints);

		aspectRatioField.setFont(font);
		aspectRatioField.setToolTipText("Video signal aspect ratio");
		aspectRatioField.setBorder(null);
		aspectRatioField.setMinimumSize(new Dimension(70, 18));
		aspectRatioField.setPreferredSize(new Dimension(70, 21));
		// Text fields save when they lose focus, not on each keystroke, so typing alone changes
		// nothing in the item until focus moves.
		aspectRatioField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.anchor = constraints.WEST;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 5, 0, 0);
		formPanel.add(aspectRatioField, constraints);

		runTimeField.setFont(font);
		runTimeField.setBorder(null);
		runTimeField.setMinimumSize(new Dimension(50, 18));
		runTimeField.setPreferredSize(new Dimension(50, 15));
		runTimeField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.anchor = constraints.WEST;
		constraints.insets = new Insets(2, 5, 0, 0);
		formPanel.add(runTimeField, constraints);

		ratingField.setFont(font);
		ratingField.setBorder(null);
		ratingField.setMinimumSize(new Dimension(50, 18));
		ratingField.setPreferredSize(new Dimension(50, 15));
		ratingField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 4;
		constraints.anchor = constraints.WEST;
		constraints.insets = new Insets(2, 5, 0, 0);
		formPanel.add(ratingField, constraints);

		releaseDateField.setFont(font);
		releaseDateField.setBorder(null);
		releaseDateField.setMinimumSize(new Dimension(150, 18));
		releaseDateField.setPreferredSize(new Dimension(150, 15));
		releaseDateField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 4;
		constraints.gridy = 2;
		constraints.anchor = constraints.WEST;
		constraints.insets = new Insets(10, 5, 0, 0);
		formPanel.add(releaseDateField, constraints);

		dvdReleasedLabel.setFont(font);
		dvdReleasedLabel.setText("DVD Released");
		constraints = new GridBagConstraints();
		constraints.gridx = 3;
		constraints.gridy = 3;
		constraints.anchor = constraints.EAST;
		constraints.insets = new Insets(7, 0, 0, 0);
		formPanel.add(dvdReleasedLabel, constraints);

		dvdReleasedField.setFont(font);
		dvdReleasedField.setBorder(null);
		dvdReleasedField.setMinimumSize(new Dimension(150, 18));
		dvdReleasedField.setPreferredSize(new Dimension(150, 15));
		dvdReleasedField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 4;
		constraints.gridy = 3;
		constraints.anchor = constraints.WEST;
		constraints.insets = new Insets(2, 5, 0, 0);
		formPanel.add(dvdReleasedField, constraints);

		anamorphicBox.setFont(font);
		anamorphicBox.setText("Anamorphic (16x9)");
		// A ChangeListener on a check box is called for any change to its button model, such as
		// press and arm, not only selection. One click can therefore run commitOnChange more than
		// once, and each run writes the same values.
		anamorphicBox.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent event)
			{
				commitOnChange(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 5;
		constraints.anchor = constraints.WEST;
		formPanel.add(anamorphicBox, constraints);

		thxBox.setFont(font);
		thxBox.setText("THX Certified");
		thxBox.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent event)
			{
				commitOnChange(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 6;
		constraints.anchor = constraints.WEST;
		formPanel.add(thxBox, constraints);

		discsLabel.setFont(font);
		discsLabel.setText("Discs");
		constraints = new GridBagConstraints();
		constraints.gridx = 3;
		constraints.gridy = 4;
		constraints.anchor = constraints.EAST;
		constraints.insets = new Insets(5, 0, 0, 0);
		formPanel.add(discsLabel, constraints);

		discsField.setFont(font);
		discsField.setBorder(null);
		discsField.setMinimumSize(new Dimension(40, 18));
		discsField.setPreferredSize(new Dimension(40, 15));
		discsField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 4;
		constraints.gridy = 4;
		constraints.anchor = constraints.WEST;
		constraints.insets = new Insets(2, 5, 0, 0);
		formPanel.add(discsField, constraints);

		// The scroll pane, not the text area, carries the minimum size, because the pane is what
		// the grid lays out.
		descriptionScroll.setMinimumSize(new Dimension(200, 42));

		descriptionArea.setFont(font);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setBorder(null);
		descriptionArea.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});

		descriptionScroll.setViewportView(descriptionArea);

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 8;
		// Spans five columns from column 1 and stretches horizontally, so the wrapped audio text
		// gets the form's width.
		constraints.gridwidth = 5;
		constraints.fill = constraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 0, 0, 20);
		formPanel.add(descriptionScroll, constraints);

		genreBox.setFont(font);
		genreBox.setMinimumSize(new Dimension(200, 22));
		genreBox.setPreferredSize(new Dimension(200, 19));
		// JComboBox fires an action event when its selection changes, including changes made in
		// code, so the updating flag screens those out during loads.
		genreBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				commitOnAction(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 10;
		constraints.gridwidth = 2;
		constraints.anchor = constraints.WEST;
		constraints.insets = new Insets(10, 0, 5, 0);
		formPanel.add(genreBox, constraints);

		genreLabel.setFont(font);
		genreLabel.setText("Genre");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 10;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 0, 9, 0);
		formPanel.add(genreLabel, constraints);

		secondGenreLabel.setFont(font);
		secondGenreLabel.setText("Second Genre");
		constraints = new GridBagConstraints();
		constraints.gridx = 3;
		constraints.gridy = 10;
		constraints.anchor = constraints.EAST;
		constraints.insets = new Insets(12, 20, 5, 5);
		formPanel.add(secondGenreLabel, constraints);

		secondGenreBox.setFont(font);
		secondGenreBox.setMinimumSize(new Dimension(200, 22));
		secondGenreBox.setPreferredSize(new Dimension(200, 19));
		secondGenreBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				commitOnAction(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 4;
		constraints.gridy = 10;
		constraints.gridwidth = 2;
		constraints.anchor = constraints.WEST;
		constraints.insets = new Insets(10, 5, 5, 20);
		formPanel.add(secondGenreBox, constraints);

		aspectRatioLabel.setFont(font);
		aspectRatioLabel.setText("Aspect Ratio");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.anchor = constraints.EAST;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 5, 0, 0);
		formPanel.add(aspectRatioLabel, constraints);

		directorLabel.setFont(font);
		// The director and location labels act as links: a click opens a filter on that field's
		// current text.
		directorLabel.setText("(Director)");
		directorLabel.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent event)
			{
				openDirectorSearch(event);
			}
		});
		constraints = new GridBagConstraints();
		constraints.gridx = 3;
		constraints.gridy = 5;
		constraints.anchor = constraints.EAST;
		formPanel.add(directorLabel, constraints);

		directorField.setFont(font);
		directorField.setBorder(null);
		directorField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 4;
		constraints.gridy = 5;
		// ipadx adds 150 pixels of internal width; this field has no size set of its own.
		constraints.ipadx = 150;
		constraints.anchor = constraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 0);
		formPanel.add(directorField, constraints);

		locationLabel.setFont(font);
		locationLabel.setText("(Location)");
		locationLabel.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent event)
			{
				openLocationSearch(event);
			}
		});

		constraints = new GridBagConstraints();
		constraints.gridx = 3;
		constraints.gridy = 6;
		constraints.anchor = constraints.EAST;
		formPanel.add(locationLabel, constraints);

		locationField.setFont(font);
		locationField.setToolTipText("Location of this title in your collection (binder, shelf, etc)");
		locationField.setBorder(null);
		locationField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});
		constraints = new GridBagConstraints();
		constraints.gridx = 4;
		constraints.gridy = 6;
		constraints.ipadx = 150;
		constraints.anchor = constraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 0);
		formPanel.add(locationField, constraints);

		infoLabel.setMinimumSize(new Dimension(30, 15));
		infoLabel.setPreferredSize(new Dimension(30, 15));
		infoLabel.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});

		// infoLabel sits in the same cell as aspectRatioField. With both anchored west, the
		// 100-pixel left inset places it to the right of the 70-pixel-wide field.
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.ipadx = 20;
		constraints.anchor = constraints.WEST;
		constraints.insets = new Insets(10, 100, 0, 10);
		formPanel.add(infoLabel, constraints);

		add(formPanel, BorderLayout.CENTER);
	}


	private void openDirectorSearch(MouseEvent e)
	{
		// The field text serves as both the first and third filter arguments. The view switches to
		// "categories" only when the main frame is a MainFrame.
		new FilterDialog().addFilter(directorField.getText(), "director",
			directorField.getText());
		if(AppSetup.mainFrame instanceof MainFrame)
			AppController.getInstance().navigateTo("categories");
	}


	private void openLocationSearch(MouseEvent e)
	{
		// Same steps as openDirectorSearch, using the location field and the "location" key.
		new FilterDialog().addFilter(locationField.getText(), "location",
			locationField.getText());
		if(AppSetup.mainFrame instanceof MainFrame)
			AppController.getInstance().navigateTo("categories");
	}


	private void commitOnAction(ActionEvent event)
	{
		// All three commit handlers share this guard and body; they differ only in the event type
		// that calls them.
		if (updating || dvd == null)
		  	return;
		copyToDvd(dvd);
		DVDDataAgent.getInstance().updateDvd(dvd);
	}


	private void commitOnChange(ChangeEvent event)
	{
		if (updating || dvd == null)
		  	return;
		copyToDvd(dvd);
		DVDDataAgent.getInstance().updateDvd(dvd);
	}


	private void commitOnFocus(FocusEvent event)
	{
		if (updating || dvd == null)
		  	return;
		copyToDvd(dvd);
		DVDDataAgent.getInstance().updateDvd(dvd);
	}


	public void onEvent(int eventType, Object data)
	{
		// Event type 3 carries the DvdItem to show, or null to empty the form.
		if (eventType == 3) {
			this.loadDvd((DvdItem) data);
		}
	}
}
