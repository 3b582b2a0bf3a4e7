/*
 * Shows a record's egg info HTML in an editor pane. A read-only panel follows the DVD selection
 * events from the event bus; an editable panel never registers, so it receives no records.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.amazon.DVDRec;

import java.awt.BorderLayout;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * EggInfoPanel displays the egg info of a DVD.
 */
public final class EggInfoPanel extends JPanel implements EventListener {

	HTMLEditorKit editorKit = new HTMLEditorKit();
	
	/**
	 * Only a non-editable panel subscribes to selection events.
	 */
	public EggInfoPanel(boolean editable) {
		super();
		buildLayout();
		editor.setEditorKit(editorKit);
		
		// register for events
		if (!editable) { 
			EventBus.getInstance().addListener(this);
			editor.setEditable(false);
		}
	}

	private void clearEditor()
	{
		editor.setText("");
	}
	
	private void showRecord(DVDRec record)
	{
		if (record == null) {
			clearEditor();
			return;
		}
		
		// The document is emptied first, because the kit reads the new HTML in at offset 0 of the
		// existing document instead of replacing it.
		editor.setText("");
		
		try
		{
			String eggInfo = record.getEggInfoHTML();
			// Parse errors are printed and leave the document partly filled or empty.
			editorKit.read(new StringReader(eggInfo), editor.getDocument(), 0);
		}
		catch (Exception ex) {
				ex.printStackTrace();
		}

		editor.setCaretPosition(0);
	}
	
	
	public void onEvent(int eventId, Object arg)
	{
		if (eventId == 3) {
			DVDRec record = (DVDRec)arg;
			showRecord(record);
		}
	}

	private JScrollPane scrollPane;
	private JEditorPane editor;
	private JPanel centerPanel;

	private void buildLayout() {
		centerPanel = new JPanel();
		scrollPane  = new JScrollPane();
		editor = new JEditorPane();
		
		setLayout(new BorderLayout());

		centerPanel.setLayout(new BorderLayout());
		
		editor.setContentType("text/html");
		scrollPane.setViewportView(editor);
		
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		add(centerPanel, BorderLayout.CENTER);
	}

}
