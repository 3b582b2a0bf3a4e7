/*
 * Progress window for building web pages: the caller sets the bar maximum, feeds progress values,
 * then enables the initially disabled ok button, which, like closing the window, hides and
 * disposes the dialog.
 */
package com.talrotix.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * 
 * this dialog informs the user of web page build progress
 *  
 *
 */

public final class WebBuildDialog extends JDialog {

	public WebBuildDialog(Frame parent, boolean modal) {
		super(parent, modal);

		// Components must exist before positioning, because pack inside initComponents sets the
		// size that centering relative to the parent depends on.
		initComponents();

		setLocationRelativeTo(parent);
	}

	/**
	 * The value is measured against the maximum from setProgressMaximum; for example, with a
	 * maximum of 40, a value of 10 fills a quarter of the bar.
	 */
	public final void setProgress(int progress) {
		progressBar.setValue(progress);
	}

	public final void setProgressMaximum(int max) {
		progressBar.setMaximum(max);
	}

	public final void enableOkButton() {
		okButton.setEnabled(true);
	}

	private void initComponents() {

		progressBar = new JProgressBar();
		okButton = new JButton();
		GridBagConstraints gridBagConstraints;

		getContentPane().setLayout(new GridBagLayout());

		setTitle("Web Builder");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog();
			}
		});

		// With string painting on, this fixed text replaces the default percentage label.
		progressBar.setString("Building Web Pages...");
		progressBar.setStringPainted(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.ipadx = 182;
		gridBagConstraints.insets = new Insets(20, 60, 0, 48);
		getContentPane().add(progressBar, gridBagConstraints);

		okButton.setText("ok");
		// Starts disabled so the dialog cannot be dismissed through the button until
		// enableOkButton is called.
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonHit();
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(39, 200, 20, 0);
		getContentPane().add(okButton, gridBagConstraints);

		pack();

	}

	private void okButtonHit() {
		setVisible(false);
		dispose();
	}

	/** Closes the dialog */
	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	private JButton okButton;
	private JProgressBar progressBar;

}
