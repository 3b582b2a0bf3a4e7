/*
 * Shows the plot of the DVD record selected through the event bus in a read-only HTML editor pane.
 * showRecord stores the record in currentRecord, and when the editor loses focus, savePlot writes
 * the editor's text back to that record and saves it quietly through DataStore.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * PlotPanel displays the plot of a DVD.
 */
public final class PlotPanel extends JPanel implements EventListener {

	DVDRec currentRecord;
	
	public PlotPanel() {
		super();
		
		buildLayout();

		// register for events
		EventBus.getInstance().addListener(this);
	}

	private void showRecord(DVDRec record)
	{
		currentRecord = record;
		if (record == null) {
			plotEditor.setText("");
		}
		else {
			plotEditor.setText(record.getPlot());
		}

		// Scrolls to the top after each change of record, including when the text is cleared.
		plotEditor.setCaretPosition(0);
	}
	
	private JScrollPane scrollPane;
	private JEditorPane plotEditor;
	private JPanel centerPanel;
	private JPanel bottomPanel;

	private void buildLayout() {
		centerPanel = new JPanel();
		scrollPane  = new JScrollPane();
		plotEditor = new JEditorPane();
		bottomPanel = new JPanel();
		
		setLayout(new BorderLayout());

		centerPanel.setLayout(new BorderLayout());
		// The editor is read-only, yet savePlot still runs on every focus loss.
		plotEditor.setEditable(false);
		plotEditor.setContentType("text/html");
		plotEditor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				savePlot();
			}
		});
		scrollPane.setViewportView(plotEditor);
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		add(centerPanel, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * Save the changes to the current plot.
	 */
	private void savePlot()
	{
		if (currentRecord == null)
			return;
		// With the content type text/html, getText returns the editor's full HTML markup, not the
		// plain plot text that was set.
		currentRecord.setPlot(plotEditor.getText());

		DataStore.getInstance().updateRecordQuietly(currentRecord);
	}

	public void onEvent(int eventId, Object arg)
	{
		if (eventId == 3) {
			DVDRec record = (DVDRec)arg;
			showRecord(record);
		}
	}

}
