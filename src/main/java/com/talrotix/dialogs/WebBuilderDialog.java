/*
 * Gathers the export options, prepares the destination folder and starts the page export. The
 * constructor builds the form, makes Go the default button, fills in the last saved export
 * directory and lists the template folders. On Go, generateWebsite checks the two text fields and
 * stores the directory. It then makes sure the directory and its pages/images subfolder exist and
 * turns the radio choice into a number. Last, it copies the template's main page and constructs
 * WebExporter before showing the modal status dialog. Cancel and the window control only hide and
 * dispose the dialog.
 */
package com.talrotix.dialogs;

import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;
import com.talrotix.util.Logger;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Collects the destination directory, main page name, template and image size, copies the
 * template's main page under that name, then hands the rest to WebExporter with a WebBuildDialog
 * progress dialog.
 */
public class WebBuilderDialog extends JDialog
{
	/** log for this class */
	Logger log = Logger.getLogger(WebBuilderDialog.class);

	/** remember the parent frame */
	Frame f;

	/** class constructor with frame handle */
	public WebBuilderDialog(Frame parent, boolean modal)
	{
		super(parent, modal);

		// remember this
		f = parent;

		// init the components
		initComponents();

		// set defaults
		getRootPane().setDefaultButton(goButton);

		// Fills in the directory stored by the previous Go press, which is saved even when a later
		// check rejects it.
		destinationField.setText(AppSettings.getLastExportDir());

		setLocationRelativeTo(parent);

		// Runs after initComponents because it fills the combo box that initComponents creates.
		loadTemplates();
	}

	/**
	 * Init the components in the dialog
	 */
	private void initComponents()
	{
		sizeGroup = new ButtonGroup();
		destinationLabel = new JLabel();
		destinationField = new JTextField();
		browseButton = new JButton();
		goButton = new JButton();
		cancelButton = new JButton();
		mainPageLabel = new JLabel();
		mainPageField = new JTextField();
		templateLabel = new JLabel();
		templateCombo = new JComboBox();
		imagesLabel = new JLabel();
		noneButton = new JRadioButton();
		smallButton = new JRadioButton();
		largeButton = new JRadioButton();
		GridBagConstraints gridBagConstraints;

		getContentPane().setLayout(new GridBagLayout());

		setTitle("Web Builder");
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				closeFromWindow(evt);
			}
		});

		destinationLabel.setText("Destination Directory");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(20, 20, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(destinationLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(20, 20, 0, 0);
		getContentPane().add(destinationField, gridBagConstraints);

		browseButton.setText("Browse");
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				browseForDirectory(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		// Column 6 puts Browse right of the destination field, which spans columns 1 to 3; the
		// empty columns between them take no width.
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(20, 20, 0, 40);
		getContentPane().add(browseButton, gridBagConstraints);

		goButton.setText("Go");
		goButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				generateWebsite(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(26, 0, 25, 0);
		getContentPane().add(goButton, gridBagConstraints);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				closeDialog(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(26, 20, 25, 0);
		getContentPane().add(cancelButton, gridBagConstraints);

		mainPageLabel.setText("Main page name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(14, 0, 4, 0);
		getContentPane().add(mainPageLabel, gridBagConstraints);

		// The template's index.html is copied into the destination directory under whatever name
		// is entered here.
		mainPageField.setText("index.html");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.ipadx = 100;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 20, 0, 0);
		getContentPane().add(mainPageField, gridBagConstraints);

		templateLabel.setText("Template");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(10, 0, 9, 0);
		getContentPane().add(templateLabel, gridBagConstraints);

		templateCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onTemplateSelected(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 150;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 20, 0, 0);
		getContentPane().add(templateCombo, gridBagConstraints);

		imagesLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		imagesLabel.setText("Included images");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(15, 0, 8, 0);
		getContentPane().add(imagesLabel, gridBagConstraints);

		noneButton.setText("none");
		sizeGroup.add(noneButton);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(15, 20, 0, 0);
		getContentPane().add(noneButton, gridBagConstraints);

		smallButton.setText("Small");
		sizeGroup.add(smallButton);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(15, 20, 0, 0);
		getContentPane().add(smallButton, gridBagConstraints);

		// Large starts selected, and the group allows one choice at a time, so one size button is
		// always selected.
		largeButton.setSelected(true);
		largeButton.setText("Large");
		sizeGroup.add(largeButton);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(15, 20, 0, 0);
		getContentPane().add(largeButton, gridBagConstraints);

		pack();
	}

	/** Show a directory chooser to allow the user to select the destination directory */
	private void browseForDirectory(ActionEvent evt)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setFileFilter(new DirectoryOnlyFilter());
		int result = chooser.showOpenDialog(destinationField);
		// Only an approved choice changes the field; cancelling leaves the typed text as it was.
		if (result == JFileChooser.APPROVE_OPTION)
		{
			File f = chooser.getSelectedFile();
			destinationField.setText(f.getAbsolutePath());
		}
	}

	/** called when a template is selected in the combo box */
	private void onTemplateSelected(ActionEvent evt)
	{
		// nothing to do on selection
	}

	/** close the dialog */
	private void closeDialog(ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}

	/**
	 * start the services for creating html pages
	 *
	 * @param evt not used
	 */
	private void generateWebsite(ActionEvent evt)
	{
		// Only an empty string is rejected; a value of just spaces passes and reaches the
		// directory handling below.
		if (destinationField.getText().length() == 0)
		{
			// show message & focus on field
			JOptionPane.showMessageDialog(destinationField,
				"Please specify an output directory");
			destinationField.requestFocus();
			return;
		}

		// This is checked after the destination, so when both fields are empty the destination is
		// reported first.
		if (mainPageField.getText().length() == 0)
		{
			// show message & focus on field
			JOptionPane.showMessageDialog(mainPageField,
				"Please specify a main page name");
			mainPageField.requestFocus();
			return;
		}

		// remember the destination directory and save the config
		AppSettings.setLastExportDir(destinationField.getText());
		// The directory is stored before the checks below, so a path they refuse is still offered
		// next time.
		AppSettings.save();

		// create the output directory if it does not exist - do not want exceptions
		File f = new File(destinationField.getText());
		// This local f hides the Frame field of the same name, which is why the status dialog
		// below is given this.f as its owner.
		if (f.exists())
		{
			if (!f.isDirectory())
			{
				JOptionPane.showMessageDialog(destinationField,
					"The destination is a regular file.  Please specify a directory");
				destinationField.requestFocus();
				return;
			}
		}
		else
		{
			// mkdirs also creates any missing parent folders. On false the dialog stays open,
			// because it has not been hidden yet, so the user can enter another path.
			if (!f.mkdirs())
			{
				JOptionPane.showMessageDialog(this,
					"Unable to create output directory " + destinationField.getText());
				destinationField.requestFocus();
				return;
			}
		}
		// need to create the /pages/images subdirectory to run
		File fImages = new File(destinationField.getText() + "/pages/images");
		// If pages/images already exists, mkdirs returns false and nothing changes.
		fImages.mkdirs();

		// hide this dialog
		this.setVisible(false);

		// post the status dialog
		WebBuildDialog status = new WebBuildDialog(this.f, true);

		// get the image size
		int imageSize = 0; // no images
		// None gives 0, Small 1 and Large 2. Because one button is always selected, 0 comes only
		// from choosing none.
		if (smallButton.isSelected())
			imageSize = 1;
		else if (largeButton.isSelected())
			imageSize = 2;

		// the main page is the template's index.html, copied as is
		WebExporter.copyFile(new File(AppSettings.getDataDir() + "/webtemplates/"
			+ templateCombo.getSelectedItem() + "/index.html"), new File(f, mainPageField.getText()));

		// build the pages
		new WebExporter(status,
			DataStore.getInstance(),
			destinationField.getText(),
			false,
			(String)templateCombo.getSelectedItem(),
			imageSize);

		// close this dialog
		this.dispose();

		// show the status dialog - blocks until done
		status.show();
	}


	/**
	* close the dialog
	*
	* @param evt the action
	*/
	private void closeFromWindow(WindowEvent evt)
	{
		// JDialog by default only hides on the window control, so this handler also disposes the
		// dialog.
		setVisible(false);
		dispose();
	}

	/** load the templates */
	private void loadTemplates()
	{
		// Each subdirectory of the data directory's webtemplates folder counts as one template,
		// and plain files in it are skipped.
		File f = new File(AppSettings.getDataDir() + "/webtemplates");
		if (f.exists() && f.isDirectory())
		{
			// Combo order follows listFiles, which promises no order, and the first item added to
			// the empty combo becomes the selected template.
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++)
				if (files[i].isDirectory())
					templateCombo.addItem(files[i].getName());
		}
		else
		{
			// With no templates the combo stays empty, but the dialog still opens.
			log.warn("no templates found");
		}
	}
	// Variables declaration - do not modify
	private JButton browseButton;
	private ButtonGroup sizeGroup;
	private JButton cancelButton;
	private JTextField destinationField;
	private JButton goButton;
	private JLabel destinationLabel;
	private JLabel imagesLabel;
	private JLabel mainPageLabel;
	private JLabel templateLabel;
	private JRadioButton largeButton;
	private JRadioButton noneButton;
	private JTextField mainPageField;
	private JRadioButton smallButton;
	private JComboBox templateCombo;
	// End of variables declaration
}
