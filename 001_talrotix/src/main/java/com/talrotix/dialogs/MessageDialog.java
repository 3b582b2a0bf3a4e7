/*
 * Shows a message in a read-only, word-wrapped text area inside a scroll pane, with one ok button
 * beneath it. The constructor lays out and packs the components first, then makes ok the default
 * button and fills in the text. Pressing ok and closing the window both hide and dispose the
 * dialog, so each instance is shown once.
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Simple dialog for displaying multiline messages.
 *
 */
public class MessageDialog extends JDialog
{
	private JButton okButton;
	private JScrollPane scrollPane;
	private JTextArea textArea;

	
	public MessageDialog( Frame parent, boolean modal, String message )
	{
		super( parent, modal );
		initComponents();
		// Making ok the root pane's default button lets Enter close the dialog; okButton is
		// created in initComponents, so this has to come after it.
		getRootPane().setDefaultButton( okButton );
		
		// The text is set after pack, so the dialog's size comes from the padding below and not
		// from the message; long text scrolls rather than growing the window.
		textArea.setText( message );
	}


	private void initComponents()//GEN-BEGIN:initComponents
	{
		scrollPane = new JScrollPane();
		textArea = new JTextArea();
		okButton = new JButton();

		getContentPane().setLayout( new GridBagLayout() );

		setTitle( "Message" );
		addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent evt )
			{
				closeWindow( evt );
			}
		}
		);

		textArea.setEditable( false );
		textArea.setLineWrap( true );
		textArea.setTabSize( 4 );
		textArea.setWrapStyleWord( true );
		scrollPane.setViewportView( textArea );

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		// ipadx and ipady add 320 and 200 pixels to the scroll pane's size, and these set the
		// message area's size when pack runs.
		gridBagConstraints1.ipadx = 320;
		gridBagConstraints1.ipady = 200;
		gridBagConstraints1.insets = new Insets( 30, 20, 0, 20 );
		getContentPane().add( scrollPane, gridBagConstraints1 );

		okButton.setText( "ok" );
		okButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				closeDialog( evt );
			}
		}
		);

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.insets = new Insets( 20, 180, 34, 0 );
		getContentPane().add( okButton, gridBagConstraints2 );

		pack();
	}//GEN-END:initComponents


	private void closeDialog( ActionEvent evt )//GEN-FIRST:event_closeDialog
	{
		setVisible( false );
		dispose();
	}//GEN-LAST:event_closeDialog


	private void closeWindow( WindowEvent evt )//GEN-FIRST:event_closeWindow
	{
		setVisible( false );
		dispose();
	}//GEN-LAST:event_closeWindow
}
