/*
 * Shows a dialog with a progress bar carrying fixed text and an ok button that stays disabled
 * until enableCloseButton is called. The owner sets the maximum, then advances the bar with
 * setProgressValue. The button and the window control both hide and dispose the dialog.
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
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/** show the progress of the HTML Exporter */
public class WebMakerStatus extends JDialog
{
	/* create an instance of this class */
	public WebMakerStatus(Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		setLocationRelativeTo(parent);
	}

	public void setProgressValue(int val)
	{
		// The value is read against the bar's maximum, which is 100 unless setMaximumValue changed
		// it, and the bar's model clamps values outside its range.
		progressBar.setValue(val);
	}

	public void setMaximumValue(int val)
	{
		// Call this before the first setProgressValue: with a maximum of 200, a value of 50 fills
		// a quarter of the bar, not half.
		progressBar.setMaximum(val);
	}

	public void enableCloseButton()
	{
		closeButton.setEnabled(true);
	}

	/**
	 * Init the components in the dialog
	 */
	private void initComponents()
	{
		progressBar = new JProgressBar();
		closeButton = new JButton();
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

		progressBar.setString("Building Web Pages...");
		progressBar.setStringPainted(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		// The bar spans both grid columns and is padded 182 pixels wider than its preferred width.
		gridBagConstraints.ipadx = 182;
		gridBagConstraints.insets = new Insets(20, 60, 0, 48);
		getContentPane().add(progressBar, gridBagConstraints);

		closeButton.setText("ok");
		// The button cannot close the dialog until the owner enables it, but the window control
		// can close it at any time.
		closeButton.setEnabled(false);
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				closeFromButton(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(39, 200, 20, 0);
		getContentPane().add(closeButton, gridBagConstraints);

		pack();
	}

	/** a button is clicked */
	private void closeFromButton(ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}

	/** the dialog has been closed via the window control */
	private void closeFromWindow(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}

	/** start the dialog on its own */
	public static void main(String args[])
	{
		new WebMakerStatus(new JFrame(), true).show();
	}

	// Variables declaration - do not modify
	private JButton closeButton;
	private JProgressBar progressBar;
	// End of variables declaration
}
