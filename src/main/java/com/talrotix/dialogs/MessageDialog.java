/*
 * Shows a fixed-size dialog with a single ok button and a read-only, word-wrapped text area
 * holding the given message. The ok button is the root pane's default button, so Enter also
 * dismisses it. Both ok and the title-bar close box end by hiding and disposing the dialog.
 */
package com.talrotix.dialogs;

public final class MessageDialog extends javax.swing.JDialog
{

	/**
	 * The text is set after initComponents has packed the dialog, so the message length does not
	 * change the dialog's size; long text scrolls inside the 229-pixel-high pane.
	 */
	public MessageDialog(java.awt.Frame parent, boolean modal, String msg)
	{
		super(parent, modal);
		initComponents();
		getRootPane().setDefaultButton(okButton);
		messageArea.setText(msg);	
		setLocationRelativeTo(parent);
	}
	

	private void initComponents()
	{
		scrollPane = new javax.swing.JScrollPane();
		messageArea = new javax.swing.JTextArea();
		okButton = new javax.swing.JButton();

		setTitle("Message");
		setResizable(false);
		// Closing from the title bar is routed through handleWindowClosing, so the dialog is
		// disposed instead of only hidden, which is the JDialog default.
		addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent evt) {
					handleWindowClosing(evt);
				}
			});

			messageArea.setEditable(false);
			// Long lines wrap at word boundaries instead of widening the text area, which leaves
			// vertical scrolling for long messages.
			messageArea.setLineWrap(true);
			messageArea.setTabSize(4);
			messageArea.setWrapStyleWord(true);
			scrollPane.setViewportView(messageArea);

			okButton.setText("ok");
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					handleOk(evt);
				}
			});

			org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
			getContentPane().setLayout(layout);
			// The scroll pane prefers a width of 360 pixels and may stretch; the ok button sits
			// 162 pixels from the left edge.
			layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
							.addContainerGap()
							.add(scrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE))
						.add(layout.createSequentialGroup()
							.add(162, 162, 162)
							.add(okButton)))
					.addContainerGap())
			);
			layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(scrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 229, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
					.add(okButton)
					.add(17, 17, 17))
			);
			pack();
	}

	
	/**
	 * Used by ok, while closeWindow does the same for the close box.
	 */
	private void hideDialog()
	{
			setVisible(false);
			dispose();
	}

    /** closes the dialog */
    private void closeWindow() {
	setVisible (false);
	dispose ();
    }


	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JButton okButton;
	private javax.swing.JTextArea messageArea;
	
	
	
	private void handleWindowClosing(java.awt.event.WindowEvent evt) {
		closeWindow();
	}


	private void handleOk(java.awt.event.ActionEvent evt) {
		hideDialog();
	}
}
