/*
 * Shows a title's extra information as HTML and saves edits back when the editor loses focus.
 * Event type 3 from the EventBus passes a DvdItem to showDescription, which stores it in dvd and
 * fills the editor. commitOnFocus later writes the editor's HTML into that same item and persists
 * it through DVDDataAgent.
 */
package com.talrotix.panels;

import com.talrotix.data.DVDDataAgent;
import com.talrotix.EventBus;
import com.talrotix.helpers.AppSetup;
import com.talrotix.ValueListener;
import com.talrotix.amazon.DvdItem;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 *  Shows an HTML view of additional information for a title
 */
public class DescriptionPanel extends JPanel implements ValueListener
{
	DvdItem dvd;
	HTMLEditorKit editorKit = new HTMLEditorKit();


	/**
	 *  Constructor for the DescriptionPanel object
	 */
	public DescriptionPanel()
	{
		// buildUi must run first because it creates editorPane, which the next line configures.
		buildUi();
		editorPane.setEditorKit( editorKit );
		EventBus.getInstance().addListener(this);
	}


	/**
	 *  Clears the description
	 */
	public void clear()
	{
		editorPane.setText( "" );
	}


	/**
	 *  Sets the description attribute of the DescriptionPanel object
	 */
	public void showDescription( DvdItem dvd)
	{
		this.dvd = dvd;
		if (dvd == null) {
			clear();
			return;
		}
		// Emptied first, so that if reading or setting the new text throws, the previous title's
		// text is not left showing.
		editorPane.setText( "" );
		try
		{
			editorPane.setText( dvd.getEggInfo() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		// Moves the caret to the start so the scroll pane shows the top of the text.
		editorPane.setCaretPosition( 0 );
	}


	public void onEvent(int eventType, Object data)
	{
		if (eventType == 3) {
			showDescription((DvdItem)data);
		}
	}


	private JPanel wrapPanel;
	private JScrollPane scrollPane;
	private JEditorPane editorPane;


	/**
	 *  Create the actual user interface elements
	 */
	private void buildUi()
	{
		wrapPanel = new JPanel();
		scrollPane = new JScrollPane();
		editorPane = new JEditorPane();

		setLayout( new BorderLayout() );
		wrapPanel.setLayout( new BorderLayout() );
		editorPane.setContentType( "text/html" );
		editorPane.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				commitOnFocus(event);
			}
		});
		scrollPane.setViewportView( editorPane );
		wrapPanel.add( scrollPane, BorderLayout.CENTER );
		add( wrapPanel, BorderLayout.CENTER );
	}


	private void commitOnFocus(FocusEvent event)
	{
		// Nothing is written while AppSetup.checked is set or while no title is shown.
		if (AppSetup.checked || dvd == null)
		  	return;
		dvd.setEggInfo( editorPane.getText() );
		DVDDataAgent.getInstance().updateDvd(dvd);
	}
}
