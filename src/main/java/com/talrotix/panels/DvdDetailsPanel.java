/*
 * Shows the HTML extras text of the DVD record sent over the shared EventBus in a read-only editor
 * pane. The constructor builds the pane, installs an HTML editor kit and then registers for
 * events. onEvent passes event 3 payloads to showDvd, which stores the record and loads its
 * extras. When the pane loses focus, saveExtras writes the pane's HTML back to the stored record
 * and DataStore, but only while a record is shown and the pane is editable.
 */
package com.talrotix.panels;

import com.talrotix.amazon.DVDRec;
import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.data.DataStore;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

/** Panel to display additional details for a DVD using HTML. */
public final class DvdDetailsPanel
  extends JPanel
  implements EventListener
  {
  /**
   * Record currently shown, or null after a null payload; saveExtras writes back into this same
   * object.
   */
  DVDRec dvd;
  
  HTMLEditorKit editorKit = new HTMLEditorKit();
  
  /** Display no details. */
  private void clearDetails()
  {
    editorPane.setText("");
  }
  
  /** Update details with details from new dvd. */
  private void showDvd(DVDRec dvd)
  {
    this.dvd = dvd;
    if(dvd == null)
    {
      clearDetails();
      return;
    }
    // Clearing first means that if reading or rendering the extras throws, the pane stays empty
    // instead of keeping the previous record's text.
    editorPane.setText("");
    try
    {
      editorPane.setText(dvd.getExtras());
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    // Moving the caret to the start makes the scroll pane show the top of the new text.
    editorPane.setCaretPosition(0);
  }
  
  /* ------------------------------------------------------------------ */
  /* construction and initialization */
  
  public DvdDetailsPanel()
  {
    buildUi();
    editorPane.setEditorKit(editorKit);
    // Registration comes last, so no event reaches showDvd before the pane and its kit exist.
    EventBus.getInstance().addListener(this);
  }
  
  /* ------------------------------------------------------------------ */
  /* overrides and ui code */
  
  // Layout methods and fields
  private void buildUi()
  {
    contentPanel = new JPanel();
    scrollPane = new JScrollPane();
    editorPane = new JEditorPane();
    
    setLayout(new BorderLayout());
    contentPanel.setLayout(new BorderLayout());
    editorPane.setEditable(false);
    editorPane.setContentType("text/html");
    editorPane.addFocusListener(new FocusAdapter()
        {
          public void focusLost(FocusEvent e)
          {
            saveExtras();
          }
        });
    
    scrollPane.setViewportView(editorPane);
    
    contentPanel.add(scrollPane,"Center");
    
    add(contentPanel,"Center");
    
  }

  private void saveExtras()
  {
    // Nothing is written when no record is shown, or from the read-only pane.
    if( dvd == null || !editorPane.isEditable() )
      return;
    String htmlText = editorPane.getText();
    dvd.setExtras(htmlText);
    DataStore.getInstance().updateRecordQuietly(dvd);
  }
  
  private JPanel contentPanel;
  private JScrollPane scrollPane;
  private JEditorPane editorPane;

  /* ------------------------------------------------------------------ */

  // EventListener methods and fields
  public void onEvent(int event, Object obj)
  {
    // Other event codes are ignored; for event 3 the payload must be a DVDRec or null, or the cast
    // throws ClassCastException.
    if(event == 3)
    {
      showDvd((DVDRec)obj);
    }
  }
}
