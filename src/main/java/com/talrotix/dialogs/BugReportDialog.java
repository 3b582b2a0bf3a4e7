/*
 * Asks the user whether to send the activity log after a non-critical error, with an optional
 * email address. Submit passes the email text to a new BugReporter and closes the dialog; Cancel
 * just closes it. Before closing, both turn the bug reporter off in AppSettings and save that
 * setting when the do-not-ask box is ticked. All widgets sit in one GridBagLayout panel placed in
 * the centre of the content pane.
 */
package com.talrotix.dialogs;

import com.talrotix.helpers.AppSettings;
import com.talrotix.util.BugReporter;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Error Report dialog.
 * 
 */
@SuppressWarnings("serial")
public class BugReportDialog extends JDialog {

	private JButton cancelButton;
	/**
	 * When ticked at Submit or Cancel, this turns the bug reporter off in AppSettings and saves it;
	 * closing the window leaves the setting unchanged.
	 */
	private JCheckBox doNotAskCheckBox;
	private JTextField emailField;
	private JLabel line1Label;
	private JLabel line2Label;
	private JLabel line3Label;
	private JLabel emailLabel;
	private JPanel contentPanel;
	private JButton submitButton;

	/**
	 * Creates the dialog
	 * 
	 * @param parent
	 *            the parent frame
	 * @param modal
	 *            modal dialog flag
	 */
	public BugReportDialog(Frame parent, boolean modal) {
		// The constructor sets no title, location or default button, only the layout.
		super(parent, modal);
		buildLayout();
	}

	/**
	 * Builds UI layout of dialog.
	 */
	private void buildLayout() {

		this.contentPanel = new JPanel();
		this.doNotAskCheckBox = new JCheckBox();
		this.line1Label = new JLabel();
		this.line2Label = new JLabel();
		this.line3Label = new JLabel();
		this.emailLabel = new JLabel();
		this.emailField = new JTextField();
		this.submitButton = new JButton();
		this.cancelButton = new JButton();

		addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				close(e);
			}
		});

		// Grid rows are 1 to 3 for the message text, 5 for the email label and field, 7 for the
		// check box and 10 for the buttons. Rows 0, 4, 6, 8 and 9 are empty and take no height, so
		// the insets make the spacing.
		contentPanel.setLayout(new GridBagLayout());
		

		doNotAskCheckBox.setText("Do not ask me again (you may reenable in Preferences)");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		// The 30 pixels above and 20 below set the check box apart from the email row and the
		// buttons.
		gridBagConstraints.insets = new Insets(30, 0, 20, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		contentPanel.add(doNotAskCheckBox, gridBagConstraints);

		line1Label.setText("A non-critical error was detected.  Would you like automatically submit your");
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.gridwidth = 2;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		contentPanel.add(line1Label, gridBagConstraints4);

		line2Label.setText("activity.log to assist in quality control?  You may remain anonymous or supply an email");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		contentPanel.add(line2Label, gridBagConstraints3);

		line3Label.setText("address if you want to be notified of serious issues or resolutions to your error.");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 3;
		gridBagConstraints5.gridwidth = 2;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		contentPanel.add(line3Label, gridBagConstraints5);

		emailLabel.setText("Email Address (optional)");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.insets = new Insets(20, 0, 0, 0);
		contentPanel.add(emailLabel, gridBagConstraints1);


		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 5;
		// An empty JTextField is very narrow, so the 150-pixel ipadx gives the email field a
		// usable width.
		gridBagConstraints2.ipadx = 150;
		gridBagConstraints2.insets = new Insets(20, 20, 0, 20);
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		contentPanel.add(emailField, gridBagConstraints2);

		submitButton.setText("Submit");
		submitButton.addActionListener(new java.awt.event.ActionListener() {
			
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				submit(evt);
			}
		});

		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		// gridx keeps its default RELATIVE; as the first component added to row 10, Submit lands
		// in column 0 under the labels.
		gridBagConstraints6.gridy = 10;
		gridBagConstraints6.insets = new Insets(0, 50, 20, 0);
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		contentPanel.add(submitButton, gridBagConstraints6);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancel(evt);
			}
		});

		GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
		gridBagConstraints61.gridx = 1;
		gridBagConstraints61.gridy = 10;
		gridBagConstraints61.insets = new Insets(0, 0, 20, 50);
		gridBagConstraints61.anchor = GridBagConstraints.EAST;
		contentPanel.add(cancelButton, gridBagConstraints61);

		getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

		pack();
	}


	/**
	 * Handles user clicking submit
	 * 
	 * @param evt
	 *            the event generated by action
	 */
	private void submit(java.awt.event.ActionEvent evt) {

		// The setting is saved before the report is sent, so the choice is kept even if
		// submitBugReport throws.
		if (doNotAskCheckBox.isSelected()) {
			AppSettings.setEnableBugBuster(false);
			AppSettings.save();
		}
		
		BugReporter br = new BugReporter();
		// The email text is passed unchanged, so an empty field sends the report without an
		// address. The dialog is hidden only after submitBugReport returns.
		br.submitBugReport(emailField.getText());

		setVisible(false);
		dispose();
	}

	/**
	 * Handles user clicking cancel
	 * 
	 * @param evt
	 *            the event generated by action
	 */
	private void cancel(java.awt.event.ActionEvent evt) {
		
		// Same do-not-ask handling as submit, but no report is sent.
		if (doNotAskCheckBox.isSelected()) {
			AppSettings.setEnableBugBuster(false);
			AppSettings.save();
		}
		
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

		setVisible(false);
		dispose();
	}
	
}
