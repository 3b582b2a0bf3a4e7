/*
 * Shows the awards HTML of the DVD record chosen through the event bus in a read-only editor pane,
 * and offers a popup menu to refresh those awards from IMDB or open them in a web browser. A
 * selection event (id 3) reaches onEvent, which passes the record to showRecord; that method
 * stores it in currentRecord, which the menu actions and the save path read. Fetched or edited
 * awards are written back to the record and stored through DataStore.updateRecordQuietly.
 */
package com.talrotix.panels;

import com.talrotix.AppActions;
import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.imdb.ImdbDownloader;
import com.talrotix.util.Logger;
import com.talrotix.util.PopupMouseListener;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

public final class AwardsPanel extends JPanel implements EventListener, ActionListener 
{
	public Logger logger = Logger.getLogger(AwardsPanel.class);
	
	JMenuItem updateMenuItem = new JMenuItem("Update from IMDB");
	JMenuItem browserMenuItem = new JMenuItem("View in Browser");
	
	public AwardsPanel() {
		super();
		
		new HTMLEditorKit();
		
		// No record is selected until the first selection event, so both menu actions and
		// saveAwards do nothing before then.
		currentRecord = null;
		
		// buildLayout has to run before the popup is attached, because it creates the editor that
		// the mouse listener is added to.
		buildLayout();
		
		EventBus.getInstance().addListener(this);
		
		JPopupMenu menu;
		menu = new JPopupMenu();
		updateMenuItem.addActionListener(this);
		browserMenuItem.addActionListener(this);
		menu.add(updateMenuItem);
		menu.add(browserMenuItem);
		// The popup listener sits on the editor, so the menu only opens over the awards text.
		editor.addMouseListener(new PopupMouseListener(menu));
	}

	private void clearAwards()
	{
		editor.setText("");
		
		currentRecord = null;
		// With no record there is no IMDB id to fetch by, so the update item is disabled.
		updateMenuItem.setEnabled(false);
	}

	private DVDRec currentRecord;
	
	/**
	 * A null record clears the pane; otherwise the awards are shown and the update item is enabled
	 * only when the record has a non-empty IMDB id.
	 */
	private void showRecord(DVDRec record)
	{
		currentRecord = record;
		if (record == null) {
			clearAwards();
			return;
		}
		
		try
		{
			String awards = record.getAwards();
			// saveAwards skips any editor that is not editable, so text shown here is not written
			// back when focus leaves.
			editor.setEditable(false);
			editor.setText(awards);
			
			// enable the update menu if imdb id is set
			if (record.getImdbId().length() > 0)
				updateMenuItem.setEnabled(true);
			else
				updateMenuItem.setEnabled(false);
		}
		catch (Exception ex) {
		}

		// Scrolls back to the top for every record, including the cleared case.
		editor.setCaretPosition(0);
	}
	
	
	public void onEvent(int eventId, Object arg)
	{
		// Event 3 carries the newly selected DVDRec, or null when nothing is selected.
		if (eventId == 3) {
			DVDRec record = (DVDRec)arg;
			showRecord(record);
		}
	}

	private JScrollPane scrollPane;
	private JEditorPane editor;
	private JPanel bottomPanel;

	private void buildLayout() {
		scrollPane  = new JScrollPane();
		editor = new JEditorPane();
		bottomPanel = new JPanel();
		
		setLayout(new BorderLayout());
		
		editor.setContentType("text/html");
		editor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				saveAwards();
			}
		});
		scrollPane.setViewportView(editor);
		add(scrollPane, BorderLayout.CENTER);
		
		add(bottomPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Save the changes to the current awards.
	 */
	private void saveAwards()
	{
		if (currentRecord == null || !editor.isEditable())
			return;
		currentRecord.setAwards(editor.getText());

		DataStore.getInstance().updateRecordQuietly(currentRecord);
	}
	
	
	/**
	 * Retrieve the record's awards from IMDB.
	 */
	private void updateAwardsFromImdb() {

		if (currentRecord == null)
			return;

		
		// The previous cursor is kept so the finally block can restore it whether the download
		// succeeds or throws.
		Cursor oldCursor = getCursor();
		try {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			ImdbDownloader downloader = new ImdbDownloader();
			
			// fetch awards and update record
			String awards = downloader.fetchAwards(currentRecord.getImdbId());
			currentRecord.setAwards(awards);
			
			// The record is saved before the editor is refreshed, so the stored awards match what
			// is shown.
			DataStore.getInstance().updateRecordQuietly(currentRecord);
			
			editor.setText(currentRecord.getAwards());
			editor.setCaretPosition(0);
		} catch (Exception ex) {
			logger.warn("retrieving awards: " + ex.toString());
		} finally {
			setCursor(oldCursor);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Update from IMDB")) {
			if (currentRecord == null)
				return;
			// The finally block restores the default cursor even if the update throws.
			try {
				AppActions.showWaitCursor(this);
				updateAwardsFromImdb();
			} finally {
				AppActions.showDefaultCursor(this);
			}
		} else if (cmd.equals("View in Browser")) {
			if (currentRecord == null)
				return;

			try {
				File f;
				// Each view writes a new temporary file, which is deleted when the JVM exits.
				f = File.createTempFile("talrotix", ".html");
				f.deleteOnExit();
				FileWriter writer = new FileWriter(f);
				// The awards are stored as an HTML fragment, so they are wrapped in html and body
				// tags to form a complete page.
				StringBuffer bfr = new StringBuffer("<html><body>");
				bfr.append(currentRecord.getAwards());
				bfr.append("</body></html>");
				try {
					writer.write(bfr.toString());
				} finally {
					writer.close();
				}
				BrowserLauncher.openUrl(f.toURL().toString());
			} catch (Exception ex) {
				logger.error("viewing awards in browser for " + currentRecord.getTitle(), ex);
			}
		}
	}

}
