/*
 * Provides a Swing dialog for editing the saved DVD filters. Filters are read from DVDDataAgent
 * into an in-memory list that feeds the filter combo. The director, studio, MPAA and location
 * combos are filled from DVDDataAgent.getDvdsByGenre, with "any" added in front. Picking a filter
 * copies its fields into the controls and makes it currentFilter; after that, each control's
 * listener writes edits straight back into that object. Saving turns the whole list into a dom4j
 * "filters" document through Filter.toXml and hands it to DVDDataAgent.saveFilters. Creating or
 * deleting a filter saves and reloads from the agent, and closing saves and tells TreeFilterPanel
 * to reload.
 */
package com.talrotix.dialogs;

import com.talrotix.data.DVDDataAgent;
import com.talrotix.data.Filter;
import com.talrotix.helpers.AppSetup;
import com.talrotix.panels.TreeFilterPanel;
import com.talrotix.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The dialog is built from two pieces of shared state: the filters list and currentFilter. Every
 * save handler below writes into currentFilter, so a filter must be selected or created before any
 * edit is kept.
 */
public class FilterDialog extends JDialog {

	private AppLogger logger = AppLogger.forClass(FilterDialog.class);
	/**
	 * The parent frame is kept so that each ColorDialog opened by the colour buttons has the same
	 * owner as this dialog.
	 */
	private Frame owner;
	/**
	 * These fields are static, so every FilterDialog instance shares them. They are captured from
	 * sampleText the first time loadFilter or a colour chooser runs, and they are never
	 * overwritten after that; resetSampleColors restores them.
	 */
	private static Color defaultForeground;
	private static Color defaultBackground;

	/**
	 * Creates the dialog and fills the combos from the DVD data
	 */
	public FilterDialog(Frame parent, boolean modal) {
		super(parent, modal);

		owner = parent;
		// initComponents creates every control field, so it must run before any code below touches
		// a combo, the slider or sampleText.
		initComponents();
		setLocationRelativeTo(parent);
		// Pressing Enter anywhere in the dialog clicks ok, which runs closeDialog and saves.
		getRootPane().setDefaultButton(okButton);

		// load up filters on disk
		loadFilters();

		// stick a filter list in the dialog
		refreshFilterList();

		// create directors combo
		List directorList = DVDDataAgent.getInstance().getDvdsByGenre("director");
		// The agent's list elements must be Strings, or toArray into a String[] throws
		// ArrayStoreException.
		String[] directors = (String[]) directorList.toArray(new String[directorList.size()]);
		DefaultComboBoxModel dcbm = new DefaultComboBoxModel(directors);
		// Index 0 always holds "any", which means no constraint. loadFilter maps an empty field to
		// "any", and createFilter resets each combo to index 0.
		dcbm.insertElementAt("any", 0);
		directorBox.setModel(dcbm);
		// Selecting an item fires the combo's action listener (saveDirector here). currentFilter
		// is still null at this point, so nothing is written to a filter.
		directorBox.setSelectedIndex(0);

		// create studios combo
		List studioList = DVDDataAgent.getInstance().getDvdsByGenre("studio");
		String[] studios = (String[]) studioList.toArray(new String[studioList.size()]);
		dcbm = new DefaultComboBoxModel(studios);
		dcbm.insertElementAt("any", 0);
		studioBox.setModel(dcbm);
		studioBox.setSelectedIndex(0);

		// create mpaa combo
		List ratingList = DVDDataAgent.getInstance().getDvdsByGenre("age_rating");
		String[] mpaa = (String[]) ratingList.toArray(new String[ratingList.size()]);
		dcbm = new DefaultComboBoxModel(mpaa);
		dcbm.insertElementAt("any", 0);
		mpaaBox.setModel(dcbm);
		mpaaBox.setSelectedIndex(0);

		// create locations combo
		List locs = DVDDataAgent.getInstance().getDvdsByGenre("location");
		String[] locations = (String[]) locs.toArray(new String[locs.size()]);
		dcbm = new DefaultComboBoxModel(locations);
		dcbm.insertElementAt("any", 0);
		locationBox.setModel(dcbm);
		locationBox.setSelectedIndex(0);

		// de-select the filter list
		filterListBox.setSelectedIndex(-1);

	}

	/**
	 * Creates a dialog that only loads the stored filters
	 */
	public FilterDialog() {
		// This constructor only loads the stored filters and never calls initComponents, so every
		// control field stays null. Only removeFilter and addFilter, which touch no controls, can
		// be used on such an instance.
		loadFilters();
	}

	/**
	 * The filters being edited
	 */
	private ArrayList filters = new ArrayList();

	/**
	 * The selected filter taken from our list of filters
	 */
	Filter currentFilter = null;

	/**
	 * Builds every control, wires its listener and places it in centerPanel's grid. Column 0 holds
	 * labels, column 1 holds inputs, and columns 2–3 hold the colour controls and the extra
	 * checkboxes.
	 */
	private void initComponents() {
		southPanel = new JPanel();
		okButton = new JButton();
		centerPanel = new JPanel();
		locationBox = new JComboBox();
		dolby61Box = new JCheckBox();
		locationLabel = new JLabel();
		filterListBox = new JComboBox();
		newButton = new JButton();
		filterNameLabel = new JLabel();
		deleteButton = new JButton();
		titleLabel = new JLabel();
		actorLabel = new JLabel();
		directorLabel = new JLabel();
		mpaaLabel = new JLabel();
		studioLabel = new JLabel();
		titleField = new JTextField();
		actorField = new JTextField();
		directorBox = new JComboBox();
		mpaaBox = new JComboBox();
		studioBox = new JComboBox();
		anamorphicBox = new JCheckBox();
		thxBox = new JCheckBox();
		dolby51Box = new JCheckBox();
		dtsBox = new JCheckBox();
		myRatingLabel = new JLabel();
		ratingSlider = new JSlider();
		starsLabel = new JLabel();
		alphaColorsLabel = new JLabel();
		backgroundButton = new JButton();
		foregroundButton = new JButton();
		sampleText = new JTextField();
		resetButton = new JButton();

		GridBagConstraints gridBagConstraints;

		setTitle("Edit Filters");
		// Closing from the title bar goes through closeWindow, so the filters are still saved.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeWindow(evt);
			}
		});

		southPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		okButton.setText("ok");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeDialog(evt);
			}
		});
		southPanel.add(okButton);

		getContentPane().add(southPanel, BorderLayout.SOUTH);

		centerPanel.setLayout(new GridBagLayout());

		// This listener also fires when the combo is changed in code (model set,
		// setSelectedIndex), not just on a user pick.
		locationBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveLocation(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(4, 0, 0, 0);
		centerPanel.add(locationBox, gridBagConstraints);

		dolby61Box.setText("Dolby Digital 6.1");
		dolby61Box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveDolby61(evt);
			}
		});
		// The Dolby 6.1 box has both an action and a change listener, handled by two overloads of
		// saveDolby61. Both write the same isSelected value, so a second write is harmless.
		dolby61Box.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				saveDolby61(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		centerPanel.add(dolby61Box, gridBagConstraints);

		locationLabel.setFont(new Font("Verdana", Font.PLAIN, 12));
		locationLabel.setText("Location");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 20, 0, 0);
		centerPanel.add(locationLabel, gridBagConstraints);

		filterListBox.setFont(new Font("Verdana", Font.PLAIN, 12));
		filterListBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadFilter(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 50;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		centerPanel.add(filterListBox, gridBagConstraints);

		newButton.setText("New");
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				createFilter(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(10, 40, 0, 0);
		centerPanel.add(newButton, gridBagConstraints);

		filterNameLabel.setFont(new Font("Verdana", Font.PLAIN, 12));
		filterNameLabel.setText("Filter Name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(15, 20, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		centerPanel.add(filterNameLabel, gridBagConstraints);

		deleteButton.setText("Delete");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteFilter(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(10, 20, 0, 30);
		centerPanel.add(deleteButton, gridBagConstraints);

		titleLabel.setFont(new Font("Verdana", Font.PLAIN, 12));
		titleLabel.setText("Title");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(20, 20, 2, 0);
		centerPanel.add(titleLabel, gridBagConstraints);

		actorLabel.setFont(new Font("Verdana", Font.PLAIN, 12));
		actorLabel.setText("Actor");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 20, 2, 0);
		centerPanel.add(actorLabel, gridBagConstraints);

		directorLabel.setFont(new Font("Verdana", Font.PLAIN, 12));
		directorLabel.setText("Director");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 20, 0, 0);
		centerPanel.add(directorLabel, gridBagConstraints);

		mpaaLabel.setFont(new Font("Verdana", Font.PLAIN, 12));
		mpaaLabel.setText("MPAA Rating");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 20, 0, 10);
		centerPanel.add(mpaaLabel, gridBagConstraints);

		studioLabel.setFont(new Font("Verdana", Font.PLAIN, 12));
		studioLabel.setText("Studio");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 20, 0, 0);
		centerPanel.add(studioLabel, gridBagConstraints);

		titleField.setFont(new Font("Verdana", Font.PLAIN, 12));
		titleField.setMinimumSize(new Dimension(80, 20));
		titleField.setPreferredSize(new Dimension(80, 20));
		// The title is stored only when the field loses focus. closeDialog therefore calls
		// saveTitle and saveActor itself, to catch text typed just before ok is pressed.
		titleField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				saveTitle(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);
		centerPanel.add(titleField, gridBagConstraints);

		actorField.setFont(new Font("Verdana", Font.PLAIN, 12));
		actorField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				saveActor(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 0, 0, 0);
		centerPanel.add(actorField, gridBagConstraints);

		directorBox.setFont(new Font("Verdana", Font.PLAIN, 12));
		// The preferred width is tiny; with fill HORIZONTAL, the grid column sets the combo's real
		// width.
		directorBox.setPreferredSize(new Dimension(31, 20));
		directorBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveDirector(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 0, 0, 0);
		centerPanel.add(directorBox, gridBagConstraints);

		mpaaBox.setFont(new Font("Verdana", Font.PLAIN, 12));
		mpaaBox.setPreferredSize(new Dimension(31, 20));
		mpaaBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveMpaa(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 0, 0, 0);
		centerPanel.add(mpaaBox, gridBagConstraints);

		studioBox.setFont(new Font("Verdana", Font.PLAIN, 12));
		studioBox.setPreferredSize(new Dimension(31, 20));
		studioBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveStudio(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 0, 0, 0);
		centerPanel.add(studioBox, gridBagConstraints);

		anamorphicBox.setText("Anamorphic (16:9)");
		anamorphicBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveAnamorphic(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		centerPanel.add(anamorphicBox, gridBagConstraints);

		thxBox.setText("THX Certified");
		// Only a change listener is attached here. It fires on any button-model change, such as
		// pressing or rollover, as well as on toggling, and each time it re-writes the current
		// isSelected value.
		thxBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				saveThx(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);
		centerPanel.add(thxBox, gridBagConstraints);

		dolby51Box.setText("Dolby Digital 5.1");
		dolby51Box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveDolby51(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);
		centerPanel.add(dolby51Box, gridBagConstraints);

		dtsBox.setText("DTS");
		dtsBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveDts(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 15;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		centerPanel.add(dtsBox, gridBagConstraints);

		myRatingLabel.setText("My Rating");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 20, 0, 0);
		centerPanel.add(myRatingLabel, gridBagConstraints);

		// The slider runs from the default minimum of 0 to 5 and snaps to whole steps. A value of
		// 0 means any rating, and updateRating stores it as an empty string.
		ratingSlider.setMaximum(5);
		ratingSlider.setSnapToTicks(true);
		ratingSlider.setValue(0);
		ratingSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				updateRating(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 40, 0, 0);
		// The slider and starsLabel share grid cell (1,8). The slider is anchored east with a left
		// inset and the label west with a right inset, so the two sit side by side.
		centerPanel.add(ratingSlider, gridBagConstraints);

		starsLabel.setText("Any");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.ipadx = 30;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 30);
		centerPanel.add(starsLabel, gridBagConstraints);

		alphaColorsLabel.setText("Alpha List Colors");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(20, 0, 10, 0);
		centerPanel.add(alphaColorsLabel, gridBagConstraints);

		backgroundButton.setText("Background");
		backgroundButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooseBackground(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		centerPanel.add(backgroundButton, gridBagConstraints);

		foregroundButton.setText("Foreground");
		foregroundButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooseForeground(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		centerPanel.add(foregroundButton, gridBagConstraints);

		// sampleText is only a preview of the list colours, so it can be neither edited nor
		// focused.
		sampleText.setEditable(false);
		sampleText.setText("  Sample Text  ");
		sampleText.setFocusable(false);
		sampleText.setMinimumSize(new Dimension(100, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		centerPanel.add(sampleText, gridBagConstraints);

		resetButton.setText("Set to default");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				resetSampleColors(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		centerPanel.add(resetButton, gridBagConstraints);

		getContentPane().add(centerPanel, BorderLayout.CENTER);

		pack();
	}

	/**
	 * Resets both preview colours and the filter's colours to the shared defaults. Nothing happens
	 * when no filter is active.
	 */
	private void resetSampleColors(ActionEvent evt) {
		if (currentFilter == null)
			return;
		sampleText.setForeground(defaultForeground);
		sampleText.setBackground(defaultBackground);
		currentFilter.foreground = defaultForeground;
		currentFilter.background = defaultBackground;
	}

	private void chooseForeground(ActionEvent evt) {
		if (currentFilter == null)
			return;
		// The defaults are captured before the first colour change, so resetSampleColors can later
		// return to the look the preview started with.
		if (defaultForeground == null) {
			defaultForeground = sampleText.getForeground();
			defaultBackground = sampleText.getBackground();
		}
		ColorDialog cd = new ColorDialog(owner, true);
		// The ColorDialog is created modal, so show() blocks until it closes and selectedColor is
		// ready to read.
		cd.show();
		if (cd.selectedColor != null) {
			sampleText.setForeground(cd.selectedColor);
			sampleText.invalidate();
			currentFilter.foreground = cd.selectedColor;
		} else
			currentFilter.foreground = null;
	}

	/**
	 * Works like chooseForeground but for the background. It shares the same lazy capture of both
	 * defaults and the same null handling.
	 */
	private void chooseBackground(ActionEvent evt) {
		if (currentFilter == null)
			return;
		if (defaultForeground == null) {
			defaultForeground = sampleText.getForeground();
			defaultBackground = sampleText.getBackground();
		}
		ColorDialog cd = new ColorDialog(owner, true);
		cd.show();
		if (cd.selectedColor != null) {
			sampleText.setBackground(cd.selectedColor);
			sampleText.invalidate();
			currentFilter.background = cd.selectedColor;
		} else
			currentFilter.background = null;
	}

	/**
	 * Copies the actor text into the active filter. The event is never read, which is why
	 * closeDialog can pass null.
	 */
	private void saveActor(FocusEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.actor = actorField.getText();
	}

	private void saveTitle(FocusEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.title = titleField.getText();
	}

	private void saveDolby61(ActionEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.dolby61 = dolby61Box.isSelected();
	}

	private void saveDolby51(ActionEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.dolby51 = dolby51Box.isSelected();
	}

	private void saveDts(ActionEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.dts = dtsBox.isSelected();
	}

	private void saveAnamorphic(ActionEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.anamorphic = anamorphicBox.isSelected();
	}

	private void saveThx(ChangeEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.thx = thxBox.isSelected();
	}

	/**
	 * The selected item's toString is passed as the name, so removeFilter only finds a match when
	 * that string equals the Filter's name field. Reloading from the agent and rebuilding the list
	 * model then clears the selection.
	 */
	private void deleteFilter(ActionEvent evt) {
		if (filterListBox.getSelectedItem() == null)
			return;
		removeFilter(filterListBox.getSelectedItem().toString());
		loadFilters();
		refreshFilterList();
	}

	/**
	 * Asks for a name, adds a blank Filter, resets the controls, saves everything and then selects
	 * the new entry. Cancel returns null and an empty name is rejected. A name already in use is
	 * not checked here, unlike addFilter.
	 */
	private void createFilter(ActionEvent evt) {
		String filterName = JOptionPane.showInputDialog(this, "New filter name");
		if (filterName == null || filterName.length() == 0)
			return;

		currentFilter = new Filter();
		currentFilter.name = filterName;
		filters.add(currentFilter);

		// reset the combos to their default state
		directorBox.setSelectedIndex(0);
		studioBox.setSelectedIndex(0);
		mpaaBox.setSelectedIndex(0);
		locationBox.setSelectedIndex(0);
		anamorphicBox.setSelected(false);
		dolby51Box.setSelected(false);
		dolby61Box.setSelected(false);
		dtsBox.setSelected(false);
		thxBox.setSelected(false);
		ratingSlider.setValue(0);
		sampleText.setBackground(Color.white);
		sampleText.setForeground(Color.black);

		// Saving and then reloading replaces the list with the agent's fresh Filter objects, so
		// the object made above is no longer in filters. Selecting the matching index below fires
		// loadFilter, which rebinds currentFilter to the reloaded copy.
		saveFilters();
		loadFilters();
		refreshFilterList();

		// set the selected item in the list
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = (Filter) filters.get(i);
			if (filter.name.equals(filterName)) {
				filterListBox.setSelectedIndex(i);
				break;
			}
		}

	}

	/**
	 * Makes the filter whose name equals the selected item's text the active one, and copies its
	 * fields into the controls. Index -1, as set by refreshFilterList, means no selection and does
	 * nothing.
	 */
	private void loadFilter(ActionEvent evt) {
		if (filterListBox.getSelectedIndex() == -1)
			return;
		// The defaults are captured before any filter colour is applied, so they hold the
		// preview's starting look.
		if (defaultForeground == null) {
			defaultForeground = sampleText.getForeground();
			defaultBackground = sampleText.getBackground();
		}
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = (Filter) filters.get(i);
			if (filter.name.equals(filterListBox.getSelectedItem().toString())) {
				currentFilter = filter;

				// setup the combos
				String director = filter.director.length() == 0 ? "any" : filter.director;
				selectComboItem(directorBox, director);
				String studio = filter.studio.length() == 0 ? "any" : filter.studio;
				selectComboItem(studioBox, studio);
				String mpaa = filter.mpaaRating.length() == 0 ? "any" : filter.mpaaRating;
				selectComboItem(mpaaBox, mpaa);
				String location = filter.location.length() == 0 ? "any" : filter.location;
				selectComboItem(locationBox, location);
				// set the text fields and checkboxes
				actorField.setText(filter.actor);
				titleField.setText(filter.title);
				anamorphicBox.setSelected(filter.anamorphic);
				thxBox.setSelected(filter.thx);
				dolby51Box.setSelected(filter.dolby51);
				dolby61Box.setSelected(filter.dolby61);
				dtsBox.setSelected(filter.dts);
				// an empty rating stands for "any", shown as 0
				ratingSlider.setValue(filter.myRating.length() == 0 ? 0 : Integer.parseInt(filter.myRating));
				// Colours are applied only when set, so a filter with no colours keeps whatever
				// the preview last showed.
				if (filter.background != null) {
					sampleText.setBackground(filter.background);
					sampleText.invalidate();
				}
				if (filter.foreground != null) {
					sampleText.setForeground(filter.foreground);
					sampleText.invalidate();
				}
				break;
			}
		}
	}

	/**
	 * Stores the combo's selected string as-is, including the literal "any" at index 0.
	 */
	private void saveDirector(ActionEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.director = (String) directorBox.getSelectedItem();
	}

	private void saveMpaa(ActionEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.mpaaRating = (String) mpaaBox.getSelectedItem();
	}

	private void saveStudio(ActionEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.studio = (String) studioBox.getSelectedItem();
	}

	private void saveLocation(ActionEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.location = (String) locationBox.getSelectedItem();
	}

	/**
	 * Turns the slider value into the stored rating and the label text. For example, 3 gives
	 * myRating "3" and "3 stars", 1 gives "1 star", and 0 gives "" and "Any". The label is updated
	 * even when no filter is active.
	 */
	private void updateRating(ChangeEvent evt) {
		int val = ratingSlider.getValue();
		if (currentFilter != null) {
			if (val > 0)
				currentFilter.myRating = Integer.toString(val);
			else
				currentFilter.myRating = "";
		}
		switch (val) {
		case 0:
			starsLabel.setText("Any");
			break;
		case 1:
			starsLabel.setText("1 star");
			break;
		default:
			starsLabel.setText(val + " stars");
		}
	}

	/**
	 * This is the change-listener twin of the action-event saveDolby61 above. It exists because
	 * dolby61Box registers both kinds of listener.
	 */
	private void saveDolby61(ChangeEvent evt) {
		if (currentFilter == null)
			return;
		currentFilter.dolby61 = dolby61Box.isSelected();
	}

	/**
	 * Closes the dialog
	 */
	private void closeDialog(ActionEvent evt) {
		// The dialog is hidden first. Title and actor are then flushed, since their focus-lost
		// handlers may not have run, before the list is saved and the tree panel reloads. The tree
		// panel is reloaded both before and after dispose.
		setVisible(false);
		saveTitle(null);
		saveActor(null);
		saveFilters();
		TreeFilterPanel.getInstance().reload();
		dispose();
		TreeFilterPanel.getInstance().reload();
	}

	/**
	 * Removes the named filter and saves the rest
	 * 
	 * @param filterName
	 *            Name of the filter to remove
	 */
	public void removeFilter(String filterName) {
		// Removes only the first filter with this name and saves the remaining list. When no name
		// matches, nothing is saved.
		if (filterName == null)
			return;
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = (Filter) filters.get(i);
			if (filter.name.equals(filterName)) {
				filters.remove(i);
				saveFilters();
				break;
			}
		}
	}

	/**
	 * Closes the dialog
	 */
	private void closeWindow(WindowEvent evt) {
		// Unlike closeDialog, this path does not flush the title and actor fields before saving,
		// so text still in those fields when the window closes is not saved.
		setVisible(false);
		dispose();
		saveFilters();
		TreeFilterPanel.getInstance().reload();
	}

	/**
	 * Method to add filters
	 * 
	 * @param name
	 *            Name of the filter
	 * @param key
	 *            Filter key (title, actor etc)
	 * @param value
	 *            Filter value for the key
	 */
	public void addFilter(String name, String key, String value) {
		// Builds a document from the in-memory filters plus one new "filter" element, and saves it
		// straight through the agent. The filters list itself is not changed; a later loadFilters
		// picks the new entry up.
		if (name == null || name.length() == 0)
			return;

		// check that the name is new
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = (Filter) filters.get(i);
			if (filter.name.equals(name)) {
				JOptionPane.showMessageDialog(AppSetup.mainFrame, "A filter of that name already exists");
				return;
			}
		}

		// build a document from the current filters
		Document doc = buildDocument();
		Element root = doc.getRootElement();
		Element filterElement = root.addElement("filter");

		// default attribute values
		filterElement.addAttribute("name", name);
		filterElement.addAttribute("anamorphic", "no");
		filterElement.addAttribute("dts", "no");
		filterElement.addAttribute("dd51", "no");
		filterElement.addAttribute("thx", "no");
		filterElement.addAttribute("title", "");
		filterElement.addAttribute("location", "any");
		filterElement.addAttribute("director", "any");
		filterElement.addAttribute("actor", "");
		filterElement.addAttribute("studio", "any");
		filterElement.addAttribute("mpaaRating", "any");
		filterElement.addAttribute("myRating", "0");

		// the attribute given by the caller
		filterElement.addAttribute(key, value);

		DVDDataAgent.getInstance().saveFilters(doc);
		TreeFilterPanel.getInstance().reload();
	}

	/**
	 * Builds a "filters" document from the filters in memory
	 */
	private Document buildDocument() {

		// Creates a document whose root element is "filters". Each Filter appends its own element
		// through toXml, in list order, and an empty list gives an empty root.
		Document doc = null;

		doc = DocumentHelper.createDocument();
		Element root = doc.addElement("filters");

		// add every filter
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = (Filter) filters.get(i);
			filter.toXml(root);
		}
		return doc;
	}

	/**
	 * Writes every in-memory filter, including edits made through currentFilter, as one document.
	 */
	private void saveFilters() {
		Document doc = buildDocument();
		DVDDataAgent.getInstance().saveFilters(doc);
	}

	/**
	 * A null result from the agent leaves the current list untouched. Otherwise the list's
	 * contents are replaced, in the returned order, by the agent's Filter objects.
	 */
	private void loadFilters() {
		Filter[] filterz = DVDDataAgent.getInstance().loadFilters();
		if (filterz == null) // nothing to load
			return;

		// load up the filters
		filters.clear();
		for (int i = 0; i < filterz.length; i++) {
			filters.add(filterz[i]);
		}
	}

	/**
	 * Adds all the filters we have to the filter list
	 */
	private void refreshFilterList() {
		// The model holds the Filter objects themselves, so the combo shows each one's toString.
		// Deselecting afterwards fires loadFilter, which returns at index -1.
		DefaultComboBoxModel dcbm = new DefaultComboBoxModel(filters.toArray());
		filterListBox.setModel(dcbm);
		filterListBox.setSelectedIndex(-1);
	}

	/**
	 * Selects the item matching the given key in the combobox model
	 * 
	 * @param box
	 *            The JComboBox with the model
	 * @param key
	 *            The key to select
	 */
	private static void selectComboItem(JComboBox box, String key) {
		// Scans the model from the top and selects the first item equal to key; with no match, the
		// selection is not changed. Each item is cast to String, so the model must hold only
		// Strings.
		ComboBoxModel dcbm = box.getModel();
		for (int i = 0; i < dcbm.getSize(); i++) {
			if (((String) dcbm.getElementAt(i)).equals(key)) {
				box.setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * The control fields are created only by initComponents and stay null in an instance made with
	 * the no-argument constructor.
	 */
	private javax.swing.JTextField actorField;
	private javax.swing.JLabel actorLabel;
	private javax.swing.JCheckBox anamorphicBox;
	private javax.swing.JButton backgroundButton;
	private javax.swing.JCheckBox dolby61Box;
	private javax.swing.JCheckBox dolby51Box;
	private javax.swing.JButton resetButton;
	private javax.swing.JComboBox directorBox;
	private javax.swing.JLabel directorLabel;
	private javax.swing.JCheckBox dtsBox;
	private javax.swing.JButton foregroundButton;
	private javax.swing.JComboBox filterListBox;
	private javax.swing.JButton deleteButton;
	private javax.swing.JButton newButton;
	private javax.swing.JLabel myRatingLabel;
	private javax.swing.JLabel mpaaLabel;
	private javax.swing.JLabel studioLabel;
	private javax.swing.JLabel alphaColorsLabel;
	private javax.swing.JLabel locationLabel;
	private javax.swing.JLabel filterNameLabel;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JPanel southPanel;
	private javax.swing.JPanel centerPanel;
	private javax.swing.JComboBox locationBox;
	private javax.swing.JComboBox mpaaBox;
	private javax.swing.JLabel starsLabel;
	private javax.swing.JSlider ratingSlider;
	private javax.swing.JButton okButton;
	private javax.swing.JTextField sampleText;
	private javax.swing.JComboBox studioBox;
	private javax.swing.JCheckBox thxBox;
	private javax.swing.JTextField titleField;
}
