/*
 * Lets the user type in a DVD's details by hand and copies them into a DvdItem. The caller builds
 * the dialog, calls populateGenres to fill both genre drop-downs, shows it, and reads the public
 * confirmed flag after it closes. Only the Save button sets that flag. Cancel and the window close
 * button just hide and dispose the dialog. fillDetails then copies each field's text and each
 * toggle's state into the item, turning a "none" genre choice into empty strings. buildLayout
 * builds the whole layout once, on a GridBagLayout grid with labels in column 0 and inputs from
 * column 1.
 */
package com.talrotix.dialogs;

import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Manual data entry dialog
 * 
 */
@SuppressWarnings("serial")
public class ManualEntryDialog extends JDialog {

	/**
	 * Starts false and is set true only in save, so after a modal dialog returns a caller can tell
	 * Save apart from Cancel or closing the window; nothing in this class resets it.
	 */
	public boolean confirmed = false;

	/**
	 * Applied to most labels and inputs; the title field, buttons, radio buttons and the two
	 * custom-image labels keep the default look-and-feel font.
	 */
	Font labelFont = new Font("Verdana", Font.PLAIN, 12);
	
	private JCheckBox anamorphicCheckBox;
	private JTextField aspectRatioField;
	/**
	 * Holds the audio text: it is placed in row 7 beside the Audio label, and fillDetails passes
	 * its text to setAudio.
	 */
	private JTextArea descriptionArea;
	private JButton cancelButton;
	private JTextField discsField;
	/**
	 * Row 5, labelled DVD Released, goes to setDvdReleased; releaseDateField in row 4, labelled
	 * Release Date, goes to setReleased.
	 */
	private JTextField releasedField;
	/**
	 * Makes NTSC and PAL mutually exclusive, so fillDetails can read only ntscButton and treat any
	 * other state as PAL.
	 */
	private ButtonGroup videoStandardGroup;
	/**
	 * This combo and subGenreComboBox have empty models until populateGenres runs.
	 */
	private JComboBox genreComboBox;
	private JLabel customImageLabel1;
	private JLabel customImageLabel2;
	private JSeparator separator;
	private JRadioButton ntscButton;
	private JRadioButton palButton;
	private JTextField ratingField;
	private JTextField releaseDateField;
	private JTextField runTimeField;
	private JButton saveButton;
	private JComboBox subGenreComboBox;
	private JCheckBox thxCheckBox;
	private JTextField titleField;

	/**
	 * buildLayout must run first: it creates saveButton and titleField, used just below, and its
	 * pack call gives the dialog the size that setLocationRelativeTo centres over the parent.
	 */
	public ManualEntryDialog(Frame parent, boolean modal) {
		super(parent, modal);

		buildLayout();

		setLocationRelativeTo(parent);
		// Pressing Enter anywhere in the dialog fires Save, which sets confirmed.
		getRootPane().setDefaultButton(saveButton);
		titleField.requestFocus();
	}

	/**
	 * Populate genre drop-downs with items from data access
	 */
	public void populateGenres() {

		// Not called by the constructor, so the caller must invoke it before showing the dialog or
		// both drop-downs stay empty.
		Object[] genres = DVDDataAgent.getInstance().getGenreNames().toArray();
			
		// Each combo gets its own DefaultComboBoxModel built from the same array, so the two
		// selections are independent; a non-empty model starts with its first genre selected, and
		// calling this again replaces both models and drops earlier selections.
		genreComboBox.setModel(new DefaultComboBoxModel(genres));
		subGenreComboBox.setModel(new DefaultComboBoxModel(genres));
	}
	
	/**
	 * Builds UI layout of dialog
	 */
	private void buildLayout() {
		
		videoStandardGroup = new ButtonGroup();
		this.aspectRatioField = new JTextField();
		this.runTimeField = new JTextField();
		this.ratingField = new JTextField();
		this.releaseDateField = new JTextField();
		JLabel releasedFieldLabel = new JLabel();
		this.releasedField = new JTextField();
		this.anamorphicCheckBox = new JCheckBox();
		this.thxCheckBox = new JCheckBox();
		JLabel discsLabel = new JLabel();
		this.discsField = new JTextField();
		JLabel aspectRatioLabel = new JLabel();
		JLabel audioLabel = new JLabel();
		JLabel runTimeLabel = new JLabel();
		JLabel ratingLabel = new JLabel();
		JLabel releaseLabel = new JLabel();
		JLabel titleLabel = new JLabel();
		this.titleField = new JTextField();
		this.descriptionArea = new JTextArea();
		JLabel genreLabel2 = new JLabel();
		this.genreComboBox = new JComboBox();
		JLabel SubGenreLabel = new JLabel();
		this.subGenreComboBox = new JComboBox();
		this.saveButton = new JButton();
		this.cancelButton = new JButton();
		this.separator = new JSeparator();
		this.ntscButton = new JRadioButton();
		this.palButton = new JRadioButton();
		this.customImageLabel1 = new JLabel();
		this.customImageLabel2 = new JLabel();

		
		// Grid plan: column 0 holds the right-aligned labels, columns 1 to 2 the inputs, and
		// columns 3 to 4 only the NTSC/PAL buttons in row 1. Rows are 0 title, 1 aspect, 2 run
		// time, 3 rating, 4 release date, 5 DVD released, 6 discs, 7 audio, 8 anamorphic, 9 THX,
		// 10 genre, 11 sub-genre, 12 to 13 custom-image note, 14 separator and 15 buttons.
		// Placement follows gridx/gridy, not the order of the add calls.
		getContentPane().setLayout(new GridBagLayout());

		setTitle("Manual Entry");
		// Routes the title-bar close button to close, which leaves confirmed false.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				close(e);
			}
		});

		//
		// ASPECT TEXT FIELD
		//
		this.aspectRatioField.setFont(labelFont);
		this.aspectRatioField.setToolTipText("Video signal aspect ratio");
		GridBagConstraints aspectRatioFieldConstraints = new GridBagConstraints();
		aspectRatioFieldConstraints.gridx = 1;
		aspectRatioFieldConstraints.gridy = 1;
		aspectRatioFieldConstraints.gridwidth = 2;
		// An empty JTextField has almost no preferred width, so ipadx adds 110 pixels to its
		// minimum and preferred width; the other fields' ipadx values set their visible widths the
		// same way.
		aspectRatioFieldConstraints.ipadx = 110;
		aspectRatioFieldConstraints.anchor = GridBagConstraints.WEST;
		// This is the only non-zero weightx in the grid, so when the dialog is resized the extra
		// width goes to the columns this field spans instead of staying as margins around a
		// centred grid.
		aspectRatioFieldConstraints.weightx = 1.0;
		aspectRatioFieldConstraints.insets = new Insets(4, 10, 0, 0);
		getContentPane().add(aspectRatioField, aspectRatioFieldConstraints);

		//
		// RUNTIME TEXT FIELD
		//
		this.runTimeField.setFont(labelFont);
		GridBagConstraints runTimeFieldConstraints = new GridBagConstraints();
		runTimeFieldConstraints.gridx = 1;
		runTimeFieldConstraints.gridy = 2;
		runTimeFieldConstraints.gridwidth = 2;
		runTimeFieldConstraints.ipadx = 50;
		runTimeFieldConstraints.anchor = GridBagConstraints.WEST;
		runTimeFieldConstraints.insets = new Insets(4, 10, 0, 0);
		getContentPane().add(runTimeField, runTimeFieldConstraints);

		//
		// RATING TEXT FIELD
		//
		this.ratingField.setFont(labelFont);
		GridBagConstraints ratingFieldConstraints = new GridBagConstraints();
		ratingFieldConstraints.gridx = 1;
		ratingFieldConstraints.gridy = 3;
		ratingFieldConstraints.gridwidth = 2;
		ratingFieldConstraints.ipadx = 50;
		ratingFieldConstraints.anchor = GridBagConstraints.WEST;
		ratingFieldConstraints.insets = new Insets(4, 10, 0, 0);
		getContentPane().add(ratingField, ratingFieldConstraints);

		//
		// RELEASE DATE TEXT FIELD
		//
		this.releaseDateField.setFont(labelFont);
		GridBagConstraints releaseDateFieldConstraints = new GridBagConstraints();
		releaseDateFieldConstraints.gridx = 1;
		releaseDateFieldConstraints.gridy = 4;
		releaseDateFieldConstraints.gridwidth = 2;
		releaseDateFieldConstraints.ipadx = 160;
		releaseDateFieldConstraints.anchor = GridBagConstraints.WEST;
		releaseDateFieldConstraints.insets = new Insets(4, 10, 0, 0);
		getContentPane().add(releaseDateField, releaseDateFieldConstraints);

		//
		// RELEASED LABEL
		//
		releasedFieldLabel.setFont(labelFont);
		// setLabelFor links each label to its field for accessibility tools.
		releasedFieldLabel.setLabelFor(releasedField);
		releasedFieldLabel.setText("DVD Released");
		GridBagConstraints releasedFieldLabelConstraints = new GridBagConstraints();
		releasedFieldLabelConstraints.gridx = 0;
		releasedFieldLabelConstraints.gridy = 5;
		releasedFieldLabelConstraints.anchor = GridBagConstraints.EAST;
		releasedFieldLabelConstraints.insets = new Insets(4, 10, 0, 0);
		getContentPane().add(releasedFieldLabel, releasedFieldLabelConstraints);

		//
		// RELEASED TEXT FIELD
		//
		this.releasedField.setFont(labelFont);
		GridBagConstraints releasedFieldConstraints = new GridBagConstraints();
		releasedFieldConstraints.gridx = 1;
		releasedFieldConstraints.gridy = 5;
		releasedFieldConstraints.gridwidth = 2;
		releasedFieldConstraints.ipadx = 160;
		releasedFieldConstraints.anchor = GridBagConstraints.WEST;
		releasedFieldConstraints.insets = new Insets(4, 10, 0, 0);
		getContentPane().add(releasedField, releasedFieldConstraints);

		//
		// ANAMORPHIC
		//
		this.anamorphicCheckBox.setFont(labelFont);
		this.anamorphicCheckBox.setText("Anamorphic (16x9 Widescreen)");
		GridBagConstraints anamorphicCheckBoxConstraints = new GridBagConstraints();
		anamorphicCheckBoxConstraints.gridx = 1;
		// Rows 8 and 9 have no label in column 0; the check boxes start in column 1 so they line
		// up with the inputs above.
		anamorphicCheckBoxConstraints.gridy = 8;
		anamorphicCheckBoxConstraints.gridwidth = 2;
		anamorphicCheckBoxConstraints.anchor = GridBagConstraints.WEST;
		anamorphicCheckBoxConstraints.insets = new Insets(10, 10, 0, 0);
		getContentPane().add(anamorphicCheckBox, anamorphicCheckBoxConstraints);

		//
		// THX CHECK BOX
		//
		this.thxCheckBox.setFont(labelFont);
		this.thxCheckBox.setText("THX");
		GridBagConstraints thxCheckBoxConstraints = new GridBagConstraints();
		thxCheckBoxConstraints.gridx = 1;
		thxCheckBoxConstraints.gridy = 9;
		thxCheckBoxConstraints.gridwidth = 2;
		thxCheckBoxConstraints.anchor = GridBagConstraints.WEST;
		thxCheckBoxConstraints.insets = new Insets(0, 10, 0, 0);
		getContentPane().add(thxCheckBox, thxCheckBoxConstraints);

		//
		// DISCS LABEL
		//
		discsLabel.setFont(labelFont);
		discsLabel.setLabelFor(discsField);
		discsLabel.setText("Discs");
		GridBagConstraints discsLabelConstraints = new GridBagConstraints();
		discsLabelConstraints.gridx = 0;
		discsLabelConstraints.gridy = 6;
		discsLabelConstraints.anchor = GridBagConstraints.EAST;
		discsLabelConstraints.insets = new Insets(4, 5, 0, 0);
		getContentPane().add(discsLabel, discsLabelConstraints);

		//
		// DISCS TEXT FIELD
		//
		this.discsField.setFont(labelFont);
		GridBagConstraints discsFieldConstraints = new GridBagConstraints();
		discsFieldConstraints.gridx = 1;
		discsFieldConstraints.gridy = 6;
		discsFieldConstraints.gridwidth = 2;
		discsFieldConstraints.ipadx = 40;
		discsFieldConstraints.anchor = GridBagConstraints.WEST;
		discsFieldConstraints.insets = new Insets(4, 10, 0, 0);
		getContentPane().add(discsField, discsFieldConstraints);

		//
		// ASPECT LABEL
		//
		aspectRatioLabel.setFont(labelFont);
		aspectRatioLabel.setLabelFor(aspectRatioField);
		aspectRatioLabel.setText("Aspect Ratio");
		GridBagConstraints aspectRatioConstraints = new GridBagConstraints();
		aspectRatioConstraints.gridx = 0;
		aspectRatioConstraints.gridy = 1;
		aspectRatioConstraints.anchor = GridBagConstraints.EAST;
		aspectRatioConstraints.insets = new Insets(4, 5, 0, 0);
		getContentPane().add(aspectRatioLabel, aspectRatioConstraints);

		//
		// AUDIO LABEL
		//
		audioLabel.setFont(labelFont);
		audioLabel.setText("Audio");
		GridBagConstraints audioLabelConstraints = new GridBagConstraints();
		audioLabelConstraints.gridx = 0;
		audioLabelConstraints.gridy = 7;
		audioLabelConstraints.anchor = GridBagConstraints.EAST;
		// The 24-pixel bottom inset lifts the label toward the top of row 7, whose height is set
		// by the 42-pixel audio area beside it.
		audioLabelConstraints.insets = new Insets(4, 5, 24, 0);
		getContentPane().add(audioLabel, audioLabelConstraints);

		//
		// RUN TIME LABEL
		//
		runTimeLabel.setFont(labelFont);
		runTimeLabel.setLabelFor(runTimeField);
		runTimeLabel.setText("Run Time");
		GridBagConstraints runTimeLabelConstraints = new GridBagConstraints();
		runTimeLabelConstraints.gridx = 0;
		runTimeLabelConstraints.gridy = 2;
		runTimeLabelConstraints.anchor = GridBagConstraints.EAST;
		runTimeLabelConstraints.insets = new Insets(4, 5, 0, 0);
		getContentPane().add(runTimeLabel, runTimeLabelConstraints);

		//
		// RATING LABEL
		//
		ratingLabel.setFont(labelFont);
		ratingLabel.setLabelFor(ratingField);
		ratingLabel.setText("Rating");
		GridBagConstraints ratingLabelConstraints = new GridBagConstraints();
		ratingLabelConstraints.gridx = 0;
		ratingLabelConstraints.gridy = 3;
		ratingLabelConstraints.anchor = GridBagConstraints.EAST;
		ratingLabelConstraints.insets = new Insets(4, 5, 0, 0);
		getContentPane().add(ratingLabel, ratingLabelConstraints);

		//
		// RELEASE LABEL
		//
		releaseLabel.setFont(labelFont);
		releaseLabel.setLabelFor(releaseDateField);
		releaseLabel.setText("Release Date");
		GridBagConstraints releaseDateLabelConstraints = new GridBagConstraints();
		releaseDateLabelConstraints.gridx = 0;
		releaseDateLabelConstraints.gridy = 4;
		releaseDateLabelConstraints.anchor = GridBagConstraints.EAST;
		releaseDateLabelConstraints.insets = new Insets(4, 5, 0, 0);
		getContentPane().add(releaseLabel, releaseDateLabelConstraints);

		//
		// TITLE LABEL
		//
		titleLabel.setFont(labelFont);
		titleLabel.setText("Title");
		GridBagConstraints titleLabelConstraints = new GridBagConstraints();
		titleLabelConstraints.gridx = 0;
		titleLabelConstraints.gridy = 0;
		// The 30-pixel top inset, shared with the title field, makes the margin above the first
		// row.
		titleLabelConstraints.insets = new Insets(30, 20, 0, 0);
		titleLabelConstraints.anchor = GridBagConstraints.EAST;
		getContentPane().add(titleLabel, titleLabelConstraints);

		//
		// TITLE TEXT FIELD
		//
		this.titleField.setBorder(null);
		GridBagConstraints titleFieldConstraints = new GridBagConstraints();
		titleFieldConstraints.gridx = 1;
		titleFieldConstraints.gridy = 0;
		titleFieldConstraints.gridwidth = 4;
		titleFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		titleFieldConstraints.ipadx = 380;
		titleFieldConstraints.anchor = GridBagConstraints.WEST;
		titleFieldConstraints.insets = new Insets(30, 10, 0, 10);
		getContentPane().add(titleField, titleFieldConstraints);

		//
		// AUDIO AREA
		//
		this.descriptionArea.setFont(labelFont);
		this.descriptionArea.setLineWrap(true);
		// Fixing both minimum and preferred size at 300 by 42 keeps the wrapped area from growing
		// with its text. The area has no scroll pane, so lines past that height are not shown.
		this.descriptionArea.setMinimumSize(new java.awt.Dimension(300, 42));
		this.descriptionArea.setPreferredSize(new java.awt.Dimension(300, 42));
		GridBagConstraints AudioAreaConstraints = new GridBagConstraints();
		AudioAreaConstraints.gridx = 1;
		AudioAreaConstraints.gridy = 7;
		AudioAreaConstraints.gridwidth = 3;
		AudioAreaConstraints.anchor = GridBagConstraints.WEST;
		AudioAreaConstraints.insets = new Insets(4, 10, 0, 0);
		getContentPane().add(descriptionArea, AudioAreaConstraints);

		//
		// GENRE LABEL
		//
		genreLabel2.setFont(labelFont);
		genreLabel2.setText("Genre");
		GridBagConstraints genreLabel2Constraints = new GridBagConstraints();
		genreLabel2Constraints.gridx = 0;
		genreLabel2Constraints.gridy = 10;
		genreLabel2Constraints.anchor = GridBagConstraints.EAST;
		genreLabel2Constraints.insets = new Insets(6, 0, 9, 0);
		getContentPane().add(genreLabel2, genreLabel2Constraints);

		//
		// GENRE COMBO BOX
		//
		this.genreComboBox.setFont(labelFont);
		GridBagConstraints genreComboBoxConstraints = new GridBagConstraints();
		genreComboBoxConstraints.gridx = 1;
		genreComboBoxConstraints.gridy = 10;
		genreComboBoxConstraints.gridwidth = 2;
		// The genre and sub-genre combos both use ipadx 239, so they have the same width.
		genreComboBoxConstraints.ipadx = 239;
		genreComboBoxConstraints.anchor = GridBagConstraints.WEST;
		genreComboBoxConstraints.insets = new Insets(6, 10, 0, 0);
		getContentPane().add(genreComboBox, genreComboBoxConstraints);

		//
		// SUB-GENRE LABEL
		//
		SubGenreLabel.setFont(labelFont);
		SubGenreLabel.setText("Sub-Genre");
		GridBagConstraints SubGenreLabelConstraints = new GridBagConstraints();
		SubGenreLabelConstraints.gridx = 0;
		SubGenreLabelConstraints.gridy = 11;
		SubGenreLabelConstraints.anchor = GridBagConstraints.EAST;
		SubGenreLabelConstraints.insets = new Insets(5, 0, 9, 0);
		getContentPane().add(SubGenreLabel, SubGenreLabelConstraints);

		//
		// SUB-GENRE COMBO BOX
		//
		this.subGenreComboBox.setFont(labelFont);
		GridBagConstraints SubGenreLabelComboBoxConstraints = new GridBagConstraints();
		SubGenreLabelComboBoxConstraints.gridx = 1;
		SubGenreLabelComboBoxConstraints.gridy = 11;
		SubGenreLabelComboBoxConstraints.gridwidth = 2;
		SubGenreLabelComboBoxConstraints.ipadx = 239;
		SubGenreLabelComboBoxConstraints.anchor = GridBagConstraints.WEST;
		SubGenreLabelComboBoxConstraints.insets = new Insets(5, 10, 0, 0);
		getContentPane().add(subGenreComboBox, SubGenreLabelComboBoxConstraints);

		//
		// SAVE BUTTON
		//
		this.saveButton.setText("Save");
		this.saveButton.addActionListener(new java.awt.event.ActionListener() {
			
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				save(evt);
			}
		});
		// Save sits in column 1 and Cancel in column 2 of row 15, below the separator in row 14.
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 1;
		gridBagConstraints14.gridy = 15;
		gridBagConstraints14.insets = new Insets(5, 50, 25, 10);
		getContentPane().add(saveButton, gridBagConstraints14);

		//
		// CANCEL BUTTON
		//
		this.cancelButton.setText("Cancel");
		this.cancelButton.addActionListener(new java.awt.event.ActionListener() {
			
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancel(evt);
			}
		});
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 2;
		gridBagConstraints15.gridy = 15;
		gridBagConstraints15.insets = new Insets(5, 25, 25, 0);
		getContentPane().add(cancelButton, gridBagConstraints15);

		//
		// SEPARATOR
		//
		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 0;
		gridBagConstraints17.gridy = 14;
		gridBagConstraints17.gridwidth = 5;
		// The separator spans all five columns; the 480-pixel ipadx gives it its length and helps
		// set the dialog's overall width.
		gridBagConstraints17.ipadx = 480;
		gridBagConstraints17.ipady = 18;
		gridBagConstraints17.insets = new Insets(25, 20, 0, 36);
		getContentPane().add(separator, gridBagConstraints17);

		//
		// NTSC
		//
		this.ntscButton.setSelected(true);
		this.ntscButton.setText("NTSC");
		videoStandardGroup.add(this.ntscButton);
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		// Columns 3 and 4 hold only these two buttons, apart from the title, separator and note
		// rows that span them.
		gridBagConstraints18.gridx = 3;
		gridBagConstraints18.gridy = 1;
		gridBagConstraints18.anchor = GridBagConstraints.WEST;
		gridBagConstraints18.insets = new Insets(5, 0, 0, 0);
		getContentPane().add(ntscButton, gridBagConstraints18);

		//
		// PAL BUTTON
		//
		this.palButton.setText("PAL");
		videoStandardGroup.add(this.palButton);
		GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
		gridBagConstraints19.gridx = 4;
		gridBagConstraints19.gridy = 1;
		gridBagConstraints19.anchor = GridBagConstraints.EAST;
		gridBagConstraints19.insets = new Insets(5, 10, 0, 10);
		getContentPane().add(palButton, gridBagConstraints19);

		//
		// CUSTOM IMAGE LABEL 1
		//
		this.customImageLabel1.setText("Custom images are added by dragging an image file into the small image area");
		GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
		gridBagConstraints31.gridx = 0;
		gridBagConstraints31.gridy = 12;
		gridBagConstraints31.gridwidth = 5;
		gridBagConstraints31.insets = new Insets(5, 10, 0, 10);
		getContentPane().add(customImageLabel1, gridBagConstraints31);

		//
		// CUSTOM IMAGE LABEL 2
		//
		this.customImageLabel2.setText("on the main screen, and it will be added to your database automatically");
		GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
		gridBagConstraints32.gridx = 0;
		gridBagConstraints32.gridy = 13;
		gridBagConstraints32.gridwidth = 5;
		gridBagConstraints32.insets = new Insets(0, 10, 0, 10);
		getContentPane().add(customImageLabel2, gridBagConstraints32);

		// Sizes the dialog from the preferred sizes and paddings above; the constructor centres it
		// with this size.
		pack();
	}

	/**
	 * Handles user clicking cancel
	 * 
	 * @param evt
	 *            the event generated by action
	 */
	private void cancel(java.awt.event.ActionEvent evt) {

		// Leaves confirmed false; hiding ends a modal show in the caller, and dispose frees the
		// native window resources.
		setVisible(false);
		dispose();
	}

	/**
	 * Handles user clicking save
	 * 
	 * @param evt
	 *            the event generated by action
	 */
	private void save(java.awt.event.ActionEvent evt) {

		// Set before hiding, so the flag is already true when the caller's modal show returns.
		confirmed = true;

		setVisible(false);
		dispose();
	}

	/**
	 * Handles user clicking the close button on window
	 * 
	 * @param evt
	 *            the event generated by action
	 */
	private void close(WindowEvent evt) {

		// Same as cancel: confirmed stays false.
		setVisible(false);
		dispose();
	}
	
	/**
	 * Populate the passed DVD item with data that was entered
	 * 
	 * @param dvd the dvd to populate
	 */
	public void fillDetails(DvdItem dvd) {
		
		// Text is copied verbatim, so empty fields become empty strings, and values such as run
		// time or disc count are not parsed or checked here.
		dvd.setTitle(this.titleField.getText());
		dvd.setAspect(this.aspectRatioField.getText());
		dvd.setRuntime(this.runTimeField.getText());
		dvd.setAudio(this.descriptionArea.getText());
		dvd.setReleased(this.releaseDateField.getText());
		dvd.setDvdReleased(this.releasedField.getText());
		dvd.setAgeRating(this.ratingField.getText());
		dvd.setDiscs(this.discsField.getText());
		dvd.setFormat(this.ntscButton.isSelected() ? "NTSC" : "PAL");
		dvd.setAnamorphic(this.anamorphicCheckBox.isSelected());
		dvd.setThx(this.thxCheckBox.isSelected());

		// A "none" genre clears both genre and sub-genre, whatever the sub-genre box shows. For
		// example, genre none with sub-genre Action stores "" and "". Otherwise the genre is
		// stored, and the sub-genre is cleared only when it is none. Comparing with "none".equals
		// also copes with an empty combo, whose selected item is null: that null then reaches
		// setGenre or setSubgenre through the cast.
		if ("none".equals(this.genreComboBox.getSelectedItem())) {
			dvd.setGenre("");
			dvd.setSubgenre("");
		} else {
			dvd.setGenre((String) this.genreComboBox.getSelectedItem());
			if ("none".equals(this.subGenreComboBox.getSelectedItem())) {
				dvd.setSubgenre("");
			} else {
				dvd.setSubgenre((String) this.subGenreComboBox.getSelectedItem());
			}

		}
	}

}
