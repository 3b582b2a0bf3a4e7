/*
 * Shows a product's awards text as HTML in a scroll pane and keeps it in step with EventBus events
 * of type 3, whose value, a DvdItem or null, goes to setProduct. A right-click menu item refreshes
 * the awards through the shared AppSetup.amazonService using the product's IMDB id, stores them on
 * the product and saves it through DVDDataAgent. When the pane loses focus, its text can be
 * written back as the product's plot, subject to the guards in saveEdits. The product field holds
 * the item on show and is null when the pane is empty.
 */
package com.talrotix.panels;

import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.EventBus;
import com.talrotix.helpers.AppSetup;
import com.talrotix.util.AppLogger;
import com.talrotix.ValueListener;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

public class ProductDetailPanel extends javax.swing.JPanel implements ValueListener, ActionListener
{
  //-------------------------------------------------------------------------------------------------
  // instance members
  //-------------------------------------------------------------------------------------------------

  HTMLEditorKit editorKit = new HTMLEditorKit();        public AppLogger log = AppLogger.forClass(ProductDetailPanel.class);
  /**
   * The label doubles as the action command that actionPerformed matches, so the two strings must
   * change together.
   */
  JMenuItem updateMenuItem = new JMenuItem("Update from IMDB");
  /**
   * Current item; it is null after clear() or a null event, which makes both the menu action and
   * the focus save do nothing.
   */
  private DvdItem product = null;

  //-------------------------------------------------------------------------------------------------
  // construction
  //-------------------------------------------------------------------------------------------------

  /** Creates new form ProductDetailPanel */
  public ProductDetailPanel()
  {
    // buildUi creates editorPane, which the listeners below attach to.
    buildUi();

    // register for receiving data change events
    EventBus.getInstance().addListener(this);

    // right-click popup menu
    JPopupMenu popupMenu = new JPopupMenu();
    updateMenuItem.addActionListener(this);
    popupMenu.add(updateMenuItem);

    editorPane.addMouseListener(new MouseAdapter()
    {
      private JPopupMenu menu = null;

      { menu = popupMenu; }

      // Both press and release are checked because platforms raise the popup trigger on different
      // ones.
      public void mousePressed(MouseEvent e)
      { showIfPopupTrigger(e); }

      public void mouseReleased(MouseEvent e)
      { showIfPopupTrigger(e); }

      private void showIfPopupTrigger(MouseEvent event)
      {
        if (event.isPopupTrigger())
          menu.show(event.getComponent(), event.getX(), event.getY());
      }
    });
  }

  //-------------------------------------------------------------------------------------------------
  // public methods
  //-------------------------------------------------------------------------------------------------

  public void clear()
  {
    editorPane.setText("");
    product = null;
    // Disabled so the refresh action cannot run while nothing is shown.
    updateMenuItem.setEnabled(false);
  }

  //-------------------------------------------------------------------------------------------------

  public void setProduct(DvdItem aNewProduct)
  {
    // Set before the null test; the null path then goes through clear(), which sets it to null
    // again and empties the pane.
    product = aNewProduct;

    if (aNewProduct == null)
    {
      clear();
      return;
    }

    String newText;

    try
    {
      newText = aNewProduct.getAwards();
      // Made read-only before the text is set; saveEdits returns early for a read-only pane, so
      // this text is not written back as the plot on focus loss.
      editorPane.setEditable(false);
      editorPane.setText(newText);

      // An empty IMDB id disables the refresh item, since refreshAwards looks awards up by that
      // id.
      if (aNewProduct.getImdbId().length() > 0)
        updateMenuItem.setEnabled(true);
      else
        updateMenuItem.setEnabled(false);
    }
    catch (Exception x)
    {}

    // Runs even after an exception is swallowed above, which leaves the earlier text and menu
    // state as they were; moving the caret to 0 scrolls the pane back to the top.
    editorPane.setCaretPosition(0);
  }

  //*************************************************************************************************
  // implementation -- ValueListener
  //*************************************************************************************************

  public void onEvent(int type, Object value)
  {
    // Events of other types are ignored; for type 3 the value must be a DvdItem or null, or the
    // cast throws.
    if (type == 3)
    {
      setProduct((DvdItem) value);
    }
  }

  //*************************************************************************************************
  // implementation
  //*************************************************************************************************

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void buildUi()//GEN-BEGIN:initComponents
  {
    scrollPane = new javax.swing.JScrollPane();
    editorPane = new javax.swing.JEditorPane();
    southPanel = new javax.swing.JPanel();

    setLayout(new java.awt.BorderLayout());

    // Set before any text is given, so setText parses HTML rather than plain text.
    editorPane.setContentType("text/html");
    editorPane.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        saveEdits(evt);
      }
    });
    scrollPane.setViewportView(editorPane);
    add(scrollPane, java.awt.BorderLayout.CENTER);

    add(southPanel, java.awt.BorderLayout.SOUTH);

  }//GEN-END:initComponents

  /**
   * On focus loss, writes the pane text into the product's plot and persists it. Skipped while
   * AppSetup.checked is set, no product is shown or the pane is read-only.
   */
  private void saveEdits(java.awt.event.FocusEvent evt)//GEN-FIRST:event_saveEdits
  {//GEN-HEADEREND:event_saveEdits
    if (AppSetup.checked || product == null || !editorPane.isEditable())
      return;

    product.setPlot(editorPane.getText());
    // Persists immediately, once for each focus loss that passes the guards.
    DVDDataAgent.getInstance().updateDvd(product);
  }//GEN-LAST:event_saveEdits

  private void refreshAwards()
  {
    if (product == null)
      return;

 	Cursor oldCursor = getCursor();

	try
	{
      // show the waiting cursor
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
  
      // Fetches by IMDB id, then stores the result on the product, persists it and redisplays it;
      // if the fetch throws, none of the later steps run.
      product.setAwards(AppSetup.amazonService.fetchAwards(product.getImdbId()));
      DVDDataAgent.getInstance().updateDvd(product);
      editorPane.setText(product.getAwards());
      editorPane.setCaretPosition(0);
	}
	catch (Exception x)
	{
      // The failure is only logged as a warning, and the finally block restores the cursor.
      log.warn("retrieving awards: " + x.toString());
	}

	finally { setCursor(oldCursor); }
  }

  //*************************************************************************************************
  // implementation -- ActionListener
  //*************************************************************************************************

  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("Update from IMDB"))
    {
      if (product == null)
        return;

      // Trace: this sets the wait cursor, refreshAwards saves that as its own old cursor, sets
      // wait again and restores wait, then this finally restores the original cursor.
      Cursor oldCursor = getCursor();

      try
    {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      refreshAwards();
    }

      finally { setCursor(oldCursor); }
    }
  }

  //-------------------------------------------------------------------------------------------------
  // instance members
  //-------------------------------------------------------------------------------------------------

  private JEditorPane editorPane;
  private JPanel southPanel;
  private JScrollPane scrollPane;
}
