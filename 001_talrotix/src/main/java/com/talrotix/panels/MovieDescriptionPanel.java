/*
 * Shows a movie's plot in an HTML editor and writes edits back. A bus event with id 3 delivers a
 * DvdItem through onEvent to setMovie. When the editor loses focus, saveDescription copies the
 * editor text into that item and stores it through DVDDataAgent. Both paths share the movie field,
 * so a save always targets whichever item was set last.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.ValueListener;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.helpers.AppSetup;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *
 * Panel that shows descriptions for a movie
 */
public class MovieDescriptionPanel extends JPanel implements ValueListener
{
	DvdItem movie;
    private JPanel bottomPanel;
    private JScrollPane scrollPane;
    private JPanel centerPanel;
    private JEditorPane descriptionEditor;

	public MovieDescriptionPanel()
	{
		super();
		initComponents();
		// Registering here lets the bus call onEvent for as long as the panel lives; only id 3 is
		// acted on.
		EventBus.getInstance().addListener (this);
	}


	public void setMovie (DvdItem movie)
	{
		this.movie = movie;
		if (movie == null)
			descriptionEditor.setText ("");
		else
			descriptionEditor.setText (movie.getPlot());
		
		// jump to the top
		descriptionEditor.setCaretPosition (0);
	}

    private void initComponents()
    {
        centerPanel = new JPanel();
        scrollPane = new JScrollPane();
        descriptionEditor = new JEditorPane();
        bottomPanel = new JPanel();

        setLayout(new BorderLayout());

        centerPanel.setLayout(new BorderLayout());

        descriptionEditor.setFont(new java.awt.Font ("Lucida Grande", 0, 12));
        // Because the content type is HTML, getText later returns markup, so the plot is stored as
        // HTML rather than as the plain text the user typed.
        descriptionEditor.setContentType("text/html");
        descriptionEditor.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                saveDescription(e);
            }
        });

        scrollPane.setViewportView(descriptionEditor);

        centerPanel.add(scrollPane, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
    }



    private void saveDescription (FocusEvent e)
    {
    	// While AppSetup.checked is true, losing focus never saves.
    	if (AppSetup.checked)
    		return;
    
        if (movie == null)
            return;

        movie.setPlot (descriptionEditor.getText());
        DVDDataAgent.getInstance().updateDvd (movie);
    }




    //------- ValueListener
     public void onEvent (int eventId, Object param)
     {
     	 switch (eventId)
     	 {
     	 	case 3:
 				// The param must be a DvdItem or null, since the cast fails on anything else; null
 				// clears the editor in setMovie.
 				DvdItem movie = (DvdItem)param;
 				setMovie (movie);
     	 }
     }

}
