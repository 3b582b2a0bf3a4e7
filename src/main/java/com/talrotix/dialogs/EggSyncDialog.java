/*
 * Shows a dialog that, when Start is pressed, downloads an egg document through DvdService on a
 * background daemon thread and writes its egg items into the matching stored DVD records. The
 * worker thread changes Swing widgets only through SwingUtilities.invokeLater, and it moves the
 * progress bar through the range 0 to 2: 1 once the document has arrived and 2 when scanning ends.
 * The replace check box decides whether records that already hold eggs are overwritten. When the
 * worker finishes, it broadcasts the sorted title list on the EventBus with code 1, renames Cancel
 * to Close and enables Start again. Cancel or Close hides and disposes the dialog.
 */
package com.talrotix.dialogs;

import com.talrotix.EventBus;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.util.DvdService;
import com.talrotix.util.Logger;

import java.util.List;

import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Easter Egg Synchronizer
 */
public final class EggSyncDialog extends javax.swing.JDialog
{
	
	private static Logger log = Logger.getLogger(EggSyncDialog.class);
	
	
	/**
	 * Builds the widgets and centres the dialog over parent; nothing is downloaded until Start is
	 * pressed.
	 */
	public EggSyncDialog(java.awt.Frame parent, boolean modal)
	{
			super(parent, modal);
			initComponents();
			setLocationRelativeTo(parent);
	}


	/**
	 * Creates the six widgets and wires Cancel to closeDialog and Start to startSync. GroupLayout
	 * stacks the labels, progress bar and check box in one column and puts Start and Cancel on a
	 * shared baseline row at the bottom.
	 */
	private void initComponents()
	{
		cancelButton = new javax.swing.JButton();
		messageLabel = new javax.swing.JLabel();
		progressBar = new javax.swing.JProgressBar();
		statusLabel = new javax.swing.JLabel();
		replaceCheckBox = new javax.swing.JCheckBox();
		startButton = new javax.swing.JButton();

		// Closing from the title bar disposes the dialog, which is the same end result as pressing
		// Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Easter Egg Synchronizer");
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
						handleCancel(evt);
				}
		});

		messageLabel.setText("Downloading Easter Eggs and updating titles");

		statusLabel.setMinimumSize(new java.awt.Dimension(100, 19));
		statusLabel.setPreferredSize(new java.awt.Dimension(100, 19));
		replaceCheckBox.setText("Replace existing eggs?");
		replaceCheckBox.setToolTipText("Check to replace all eggs, otherwise existing eggs will not be updated.");
		replaceCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		replaceCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

		startButton.setText("Start");
		startButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
						handleStart(evt);
				}
		});

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(statusLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
							.add(messageLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(replaceCheckBox))))
				.addContainerGap(36, Short.MAX_VALUE))
			.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap(94, Short.MAX_VALUE)
				.add(startButton)
				.add(24, 24, 24)
				.add(cancelButton)
				.add(70, 70, 70))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(messageLabel)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(replaceCheckBox)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 13, Short.MAX_VALUE)
				.add(statusLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(cancelButton)
					.add(startButton))
				.addContainerGap())
		);
		// pack must run before the constructor's setLocationRelativeTo, because centring uses the
		// packed size.
		pack();
	}


	/**
	 * Disables Start so that a second worker cannot be launched while one runs, then starts an
	 * anonymous daemon thread from its instance initializer. Because it is a daemon, the thread
	 * does not keep the JVM alive if the application exits during a download.
	 */
	private void startSync()
	{
		startButton.setEnabled(false);
		// Resets the label, since an earlier run leaves it reading Close.
		cancelButton.setText("Cancel");
		new Thread() {
				{
						setDaemon(true);
						start();
				}


				public void run()
				{
						// Counts the records that were saved successfully; it is read after the
						// try block, so the final status shows partial progress even if scanning
						// stops early.
						int updateCount = 0;

						try {
								// Widget changes go through invokeLater because this code runs off
								// the event dispatch thread.
								SwingUtilities.invokeLater(new Runnable() {
										public void run() {
												progressBar.setString("Downloading database");
												progressBar.setMinimum(0);
												progressBar.setMaximum(2);
										}
								});
								log.debug("Downloading egg database");
								Document eggDoc = DvdService.fetchEggs();
								// A null document closes the dialog at once; the early return
								// skips the final invokeLater, so no status text or broadcast
								// follows.
								if (eggDoc == null) {
										log.error("quick add service returned null document");
										SwingUtilities.invokeLater(new Runnable() {
												public void run() {
														setVisible(false);
														dispose();
												}
										});
										return;
								}
								SwingUtilities.invokeLater(new Runnable() {
										public void run() {
												progressBar.setValue(1);
												progressBar.setString("Scanning database");
										}
								});
								Element root = eggDoc.getRootElement();
								// Each egginfo element carries an asin attribute holding one or
								// more values separated by commas, so "A1,B2" gives two lookups;
								// the same egg items are copied into every matching record.
								List eggElements = root.elements("egginfo");
								for (int i = 0; i < eggElements.size(); i += 1) {
										Element node = (Element) eggElements.get(i);
										String asinStr = node.attributeValue("asin");
										String[] asins = asinStr.split(",");
										for (int j = 0; j < asins.length; j += 1) {
												DVDRec r = DataStore.getInstance().getRecord(asins[j]);
												// A record is rewritten only if it exists in the
												// store and either has no egg info yet or the
												// replace box is checked; values with no matching
												// record are skipped without a message.
												if (r != null && (
													(r.getEggInfo().length <= 0) ||
													replaceCheckBox.isSelected())) {
														// Clearing first leaves the record with exactly this
														// node's egg items rather than a mix with older
														// ones.
														r.clearEggInfo();
														List eggItems = node.elements("eggitem");
														for (int k = 0; k < eggItems.size(); k += 1) {
																Element nodeItem = (Element) eggItems.get(k);
																r.readEggItem(nodeItem);
														}
														// A failure saving one record is logged and the loop
														// moves on to the next value, so one bad record does
														// not end the sync.
														try {
																DataStore.getInstance().updateRecord(r);
																updateCount += 1;
														} catch (Exception e) {
																log.error("synchronizing easter eggs " + r.getTitle() +
																	" (" + r.getAsin() + ")", e);
														}
												}
										}

								}
						} catch (Exception e) {
								// Any other failure, such as during the download or while parsing,
								// shows an error in the status label; the worker then still runs
								// the closing step below.
								SwingUtilities.invokeLater(new Runnable() {
										public void run() {
												statusLabel.setText("Error downloading eggs");
										}
								});
								log.error("downloading easteregg info", e);
						}
						// Copied into a final local so the anonymous Runnable can read it.
						final int updated = updateCount;
						// On the event thread this fills the bar and shows the count only when it
						// is above zero. It also broadcasts the re-sorted titles so other views
						// refresh, and turns Cancel into Close.
						SwingUtilities.invokeLater(new Runnable() {
								public void run() {
										progressBar.setValue(2);
										if (updated > 0) {
												statusLabel.setText(updated + " title(s) updated");
										}
										List dvdList = DataStore.getInstance().getSortedTitles();
										EventBus.getInstance().broadcast(null, 1, dvdList);
										cancelButton.setText("Close");
										startButton.setEnabled(true);
								}
						});
				}
		};
	}


	/**
	 * Called by the Cancel or Close button; disposing after hiding releases the dialog's window
	 * resources.
	 */
	private void closeDialog()
	{
			setVisible(false);
			dispose();
	}


	private javax.swing.JButton startButton;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JCheckBox replaceCheckBox;
	private javax.swing.JButton cancelButton;
	private javax.swing.JLabel messageLabel;
	private void handleCancel(java.awt.event.ActionEvent evt)
	{
			closeDialog();
	}


	private void handleStart(java.awt.event.ActionEvent evt)
	{
			startSync();
	}
}
