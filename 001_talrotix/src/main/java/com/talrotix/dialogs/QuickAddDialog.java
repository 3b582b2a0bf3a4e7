/*
 * Lets the user tick titles from a list of DVDs and add them to the collection in one step. On
 * construction the list is read as gzip-compressed XML: first from a network service unless the
 * app is in dial-up mode, otherwise from a region-specific resource bundled with the app. Entries
 * are skipped when either of two data-agent checks returns true, and the rest are sorted
 * case-insensitively. Seven tabs share one table and one scroll pane; switching tabs moves the
 * scroll pane to the chosen panel and refilters the table to a letter range. OK snapshots the
 * ticked items, then a background thread fetches full records and images, adds each to the data
 * agent, closes the dialog and dispatches the whole collection on the event bus.
 */
package com.talrotix.dialogs;

import com.talrotix.EventBus;
import com.talrotix.AppController;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.AppSetup;
import com.talrotix.models.SelectableTableModel;
import com.talrotix.ColoredItem;
import com.talrotix.util.AppLogger;
import com.talrotix.util.BinaryFetcher;
import com.talrotix.util.XmlService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QuickAddDialog extends javax.swing.JDialog
{
  
  /**
   * Full list of ColoredItem entries sorted by name; each value is a Map with "title" and, when
   * present, "asin" and "imdbkey", and a ticked row is read from its "cb" entry. It stays null
   * until the constructor loads it, which onTabChanged checks.
   */
  private ArrayList allTitles;
  /**
   * Set when OK is pressed to the items ticked at that moment; the download thread removes each
   * one it adds, so afterwards it holds only the ones not added. It stays null if the dialog is
   * closed without OK.
   */
  public  ArrayList selected = null;
  public  HashMap extras = new HashMap();
  /**
   * Single model behind the one table; filterByRange swaps its items on every tab change.
   */
  private SelectableTableModel tableModel = new SelectableTableModel();
  private AppLogger log = AppLogger.forClass(QuickAddDialog.class);

  public QuickAddDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();

    // center the dialog relative to the parent frame
    setLocationRelativeTo(parent);
    
    // Column 0 is kept narrow and column 1 takes the rest of the width.
    this.titleTable.getColumnModel().getColumn(0).setPreferredWidth(10);
    this.titleTable.getColumnModel().getColumn(1).setPreferredWidth(1000);
    
    // assign model to table
    this.titleTable.setModel(this.tableModel);
    
    // load the quick add list
    this.allTitles = loadQuickAddList();
    // Fills the table for the first tab, which is selected at start; the list must be loaded first
    // because filterByRange reads allTitles.
    this.filterByRange('\0','b');
  }
  
  /**
   * Finds the contiguous run of the sorted list whose lowercased first letters fall in first..last
   * and puts it in the table. For example, with titles Alien, Brazil, Cars and the range '\0' to
   * 'b', i becomes 0 at Alien and j becomes 2 at Cars, so Alien and Brazil are shown.
   */
  private void filterByRange(char first, char last)
  {
    int i = -1;
    int j = -1;
    char c;
    String title;
    
    // walk the sorted list of titles and determine if
    // a title should appear under the current tab or not
    for(int x=0; x<this.allTitles.size(); x++)
    {
      title = (String)((Map)((ColoredItem)this.allTitles.get(x)).getValue()).get("title");
      // Empty titles have no first character and are skipped, so they never set either bound.
      if(title.length() == 0) continue;
      
      c = Character.toLowerCase(title.charAt(0));
      // i becomes the first index whose initial is at or past the range start, and j the first
      // index past the range end; each is set once and later entries cannot move it.
      if(c >= first && i == -1)
        i = x;
      if(c > last && j == -1)
        j = x;
    }
    
    // When no title reaches the range start, i is the list size and the range is empty; when no
    // title passes the end, j is the size and the range runs to the end of the list.
    if(i == -1)
      i = this.allTitles.size();
    if(j == -1)
      j = this.allTitles.size();
    
    ArrayList filtered = new ArrayList();
    for(int x=i; x<j; x++)
      filtered.add(this.allTitles.get(x));
    
    this.tableModel.setItems(filtered);
  }
  
  /**
   * Walks the full list rather than the table's current items, so ticks made on any tab are all
   * returned, in sorted order.
   */
  public ArrayList getSelectedTitles()
  {
    ArrayList selectedTitles = new ArrayList();
    ColoredItem item;
    Map map;
    Boolean checked;
    
    for(int i=0; i<this.allTitles.size(); i++)
    {
      item = (ColoredItem)this.allTitles.get(i);
      map = (Map)item.getValue();
      // A missing or false "cb" entry counts as unticked.
      checked = (Boolean)map.get("cb");
      if(checked != null && checked.booleanValue())
        selectedTitles.add(item);
    }
    return selectedTitles;
  }
  
  /**
   * Returns the sorted quick-add items, preferring the server copy and falling back to the bundled
   * one. An I/O or parse failure is logged and yields whatever items were built before it.
   */
  private ArrayList loadQuickAddList()
  {
    ArrayList titles = new ArrayList();
    // The wait cursor is restored in finally, so it comes back after an early return or a caught
    // exception.
    AppController.getInstance().showWaitCursor();
    
    try
    {
      Document doc = null;
      // In dial-up mode the network is not tried and the bundled list is used directly.
      if(!AppConfig.isDialup())
        doc = fetchListFromServer();
      
      // if we couldn't get a list from the server
      // then read a list packaged with the app
      if(doc == null)
      {
        // ensure we found the quick add list
        URL url = getClass().getResource("/quickadd_r" + AppConfig.getRegionCode() + ".dat");
        // Without a bundled resource for this region the list stays empty and the dialog shows no
        // titles.
        if(url == null) return titles;
        InputStream is = url.openStream();
        SAXReader reader = createReader();
        // The bundled file is gzip-compressed XML, read with the same restricted reader as the
        // server copy.
        doc = reader.read(new GZIPInputStream(is));
        is.close();
      }

      // Only direct children of the root named dvd are read; each is expected to carry a title
      // attribute and may carry asin and imdbkey.
      List elements = doc.getRootElement().elements("dvd");
      Element elem;
      ColoredItem item;
      String asin;
      String imdbKey;
      
    	for(int i=0; i<elements.size(); i++)
    	{
      	elem = (Element)elements.get(i);
      	// Absent attributes come back as null and are passed to the two data-agent checks as they
      	// are; the entry is kept only when deleteGenre(asin) and containsGenre(imdbKey) both
      	// return false.
      	asin = elem.attributeValue("asin");
      	imdbKey = elem.attributeValue("imdbkey");

        // add this item to list if a title with the same asin or imdb key is not already in collection
        if(!DVDDataAgent.getInstance().deleteGenre(asin) && !DVDDataAgent.getInstance().containsGenre(imdbKey))
      	{
        	final HashMap map = new HashMap();	
      		String title = elem.attribute("title").getText();
      	
      		// Empty or absent asin and imdbkey values are left out of the map, so later lookups
      		// see null for them.
      		if(asin != null && asin.length() > 0)
      			map.put("asin", asin);
      		
      		if(imdbKey != null && imdbKey.length() > 0)
      			map.put("imdbkey", imdbKey);
      		
      		map.put("title", title);
      		
      		// The title serves as the item's label and is also stored in its map, which
      		// filterByRange reads.
      		item = new ColoredItem(title, map);
      		titles.add(item);
      	}
      }
    }
    catch(IOException ioe)
    {
      // the file was not found, leave the list empty
      log.warn("quick add list not found");
    }
    catch(DocumentException dxe)
    {
      // log a msg but don't interrupt the user
      log.errorWithThrowable("parse exception", dxe);
    }
    finally
    {
      AppController.getInstance().restoreCursor();
    }

    // sort the titles by name
    Collections.sort(titles, new Comparator()
    {
      // Items are ordered by their toString ignoring case; items equal under that order keep their
      // load order because Collections.sort is stable.
      public int compare(Object obj1, Object obj2)
      {
        ColoredItem item1 = (ColoredItem)obj1;
        ColoredItem item2 = (ColoredItem)obj2;
        return item1.toString().compareToIgnoreCase( item2.toString() );
      }
    });

    return titles;
  }
  
  /**
   * Downloads the list for the current region code and parses it. It returns null on an empty
   * response or on any failure.
   */
  private Document fetchListFromServer()
  {
    try
    {
      String regionCode = AppConfig.getRegionCode();
      URL url = new URL("http://www.quickadd-service.example/services/fetch_qalist.php?rc=" + regionCode);
      BinaryFetcher fetcher = new BinaryFetcher(url);
      // 5000 is passed to awaitData as its limit; a null result means nothing arrived and the
      // bundled list is used instead.
      byte[] tmpData = fetcher.awaitData(5000);
      
      if(tmpData == null)
      {
        log.warn("No titles returned from quickadd-service.example");
        return null;
      }

      ByteArrayInputStream bis = new ByteArrayInputStream(tmpData);
      GZIPInputStream gis = null;
      if(bis != null)
        gis = new GZIPInputStream(bis);

      SAXReader reader = createReader();
      // The response body is gzip-compressed XML.
      Document doc = reader.read(gis);
      gis.close();
      return doc;
    }
    catch(Exception e)
    {
      // Any failure, including a bad URL, an I/O error or a parse error, is logged and turned into
      // null so the caller falls back to the bundled list.
      log.warnWithThrowable("unable to retrive Quick Add list from server", e);
    }
    
    return null;
  }

  /**
   * Builds a dom4j reader with external entities and external DTD loading switched off.
   */
  private SAXReader createReader()
  {
    SAXReader reader = new SAXReader();
    try
    {
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // If the parser rejects a feature, the rest of this block is skipped and only a warning is
      // logged; the reader is still returned with the resolver below.
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch(SAXException sxe)
    {
      log.warnWithThrowable("xml parser feature not supported", sxe);
    }
    reader.setEntityResolver(new EntityResolver()
    {
      // Every external entity resolves to empty input, so no external reference is fetched while
      // parsing.
      public InputSource resolveEntity(String publicId, String systemId)
      {
        return new InputSource(new StringReader(""));
      }
    });
    return reader;
  }

  /**
   * Builds the labels, a tab set of seven panels and a button row with a progress bar. Only the
   * first panel receives the scroll pane here; the others start empty and get it from
   * onTabChanged.
   */
  private void initComponents()/* GEN-BEGIN:initComponents */
  {
    java.awt.GridBagConstraints gridBagConstraints;

    introLabel = new javax.swing.JLabel();
    noticeLabel = new javax.swing.JLabel();
    tabs = new javax.swing.JTabbedPane();
    panelAB = new javax.swing.JPanel();
    scrollPane = new javax.swing.JScrollPane();
    titleTable = new javax.swing.JTable();
    panelCE = new javax.swing.JPanel();
    panelFH = new javax.swing.JPanel();
    panelIM = new javax.swing.JPanel();
    panelNQ = new javax.swing.JPanel();
    panelRU = new javax.swing.JPanel();
    panelVZ = new javax.swing.JPanel();
    buttonPanel = new javax.swing.JPanel();
    progressBar = new javax.swing.JProgressBar();
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();

    getContentPane().setLayout(new java.awt.GridBagLayout());

    setTitle("Quick Add");
    setName("quickAddDialog");
    addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowClosing(java.awt.event.WindowEvent evt)
      {
        onWindowClosing(evt);
      }
    }
    );

    introLabel.setFont(new java.awt.Font("Verdana", 0, 12));
    introLabel.setText("Select titles from this list of popular DVDs to quickly add\n to your collection.\n");
    introLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 19;
    gridBagConstraints.ipady = 4;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
    getContentPane().add(introLabel, gridBagConstraints);

    noticeLabel.setFont(new java.awt.Font("Verdana", 0, 12));
    noticeLabel.setText("For titles not on this list either manually add them or use Amazon Search.");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.ipadx = 17;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
    getContentPane().add(noticeLabel, gridBagConstraints);

    // The listener is attached before the tabs are added, so adding the first tab fires
    // onTabChanged while allTitles is still null.
    tabs.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(javax.swing.event.ChangeEvent evt)
      {
        onTabChanged(evt);
      }
    }
    );

    panelAB.setLayout(new java.awt.BorderLayout());

    titleTable.setModel(this.tableModel);
    titleTable.setGridColor(new java.awt.Color(255, 255, 255));
    scrollPane.setViewportView(titleTable);

    panelAB.add(scrollPane, java.awt.BorderLayout.CENTER);

    tabs.addTab(" 0 - B ", panelAB);

    panelCE.setLayout(new java.awt.BorderLayout());

    tabs.addTab("  C - E  ", panelCE);

    panelFH.setLayout(new java.awt.BorderLayout());

    panelFH.setPreferredSize(new java.awt.Dimension(457, 407));
    tabs.addTab("  F - H  ", panelFH);

    panelIM.setLayout(new java.awt.BorderLayout());

    tabs.addTab(" I - M ", panelIM);

    panelNQ.setLayout(new java.awt.BorderLayout());

    tabs.addTab(" N - Q ", panelNQ);

    panelRU.setLayout(new java.awt.BorderLayout());

    panelRU.setPreferredSize(new java.awt.Dimension(457, 407));
    tabs.addTab("  R - U  ", panelRU);

    panelVZ.setLayout(new java.awt.BorderLayout());

    panelVZ.setPreferredSize(new java.awt.Dimension(457, 407));
    tabs.addTab("  V - Z  ", panelVZ);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    getContentPane().add(tabs, gridBagConstraints);

    // FlowLayout alignment 1 is centered, with 50 pixels of horizontal gap between the progress
    // bar and the buttons.
    buttonPanel.setLayout(new java.awt.FlowLayout(1, 50, 5));

    progressBar.setFont(new java.awt.Font("Dialog", 0, 12));
    progressBar.setMinimumSize(new java.awt.Dimension(200, 21));
    progressBar.setPreferredSize(new java.awt.Dimension(200, 21));
    progressBar.setStringPainted(true);
    buttonPanel.add(progressBar);

    okButton.setText("OK");
    okButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        startDownload(evt);
      }
    }
    );

    buttonPanel.add(okButton);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        closeDialog(evt);
      }
    }
    );

    buttonPanel.add(cancelButton);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
    getContentPane().add(buttonPanel, gridBagConstraints);

    pack();
  }//GEN-END:initComponents

  private void onTabChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_onTabChanged
  {
    // This guard skips the change events fired while initComponents adds tabs, before the list is
    // loaded and before the scroll pane could be moved.
    if(this.allTitles == null) return;

    // transfer the scroll pane to the new display JPanel
    this.scrollPane.getParent().remove(this.scrollPane);
    
    // Each case refilters the shared model and moves the one scroll pane into the selected tab's
    // panel; removeAll drops anything else that panel held.
    switch(tabs.getSelectedIndex())
    {
      case 0:  // 0-B
        // Using '\0' as the start puts titles whose initials sort before 'a', such as digits, into
        // the first tab.
        this.filterByRange('\0','b');
        this.panelAB.removeAll();
        this.panelAB.add(this.scrollPane, java.awt.BorderLayout.CENTER);
        break;
      case 1:  // C-E
        this.filterByRange('c','e');
        this.panelCE.removeAll();
        this.panelCE.add(this.scrollPane, java.awt.BorderLayout.CENTER);
        break;
      case 2:  // F-H
        this.filterByRange('f','h');
        this.panelFH.removeAll();
        this.panelFH.add(this.scrollPane, java.awt.BorderLayout.CENTER);
        break;
      case 3:  // I-M
        this.filterByRange('i','m');
        this.panelIM.removeAll();
        this.panelIM.add(this.scrollPane, java.awt.BorderLayout.CENTER);
        break;
      case 4:  // N-Q
        this.filterByRange('n','q');
        this.panelNQ.removeAll();
        this.panelNQ.add(this.scrollPane, java.awt.BorderLayout.CENTER);
        break;
      case 5:  // R-U
        this.filterByRange('r','u');
        this.panelRU.removeAll();
        this.panelRU.add(this.scrollPane, java.awt.BorderLayout.CENTER);
        break;
      case 6:  // V-Z
        // Character.MAX_VALUE makes the last tab take every title whose initial sorts after 'u',
        // including characters above 'z'.
        this.filterByRange('v',Character.MAX_VALUE);
        this.panelVZ.removeAll();
        this.panelVZ.add(this.scrollPane, java.awt.BorderLayout.CENTER);
        break;
    }
  }//GEN-LAST:event_onTabChanged

  /**
   * Cancel hides and disposes the dialog without touching selected, so it stays null unless OK ran
   * before.
   */
  private void closeDialog(java.awt.event.ActionEvent e)/* GEN-FIRST:event_closeDialog*/
  {
    this.setVisible(false);
    this.dispose();
  }/*GEN-LAST:event_closeDialog */

  /**
   * Runs the download on a worker thread so the dialog stays responsive; the thread reads selected
   * and updates the progress bar as it goes.
   */
  private void startDownload(java.awt.event.ActionEvent e) //GEN-FIRST:event_startDownload
  {
    // Disabled at once so a second click cannot start a second download thread.
    this.okButton.setEnabled(false);
    this.selected = getSelectedTitles();

    // get the quick add titles on a separate thread then publish the refreshed collection
    new Thread()
    {
      {
        // The instance initializer starts the thread as soon as it is constructed, so no separate
        // start call follows.
        this.start();
      }
      
      public void run()
      {
        try
        {
          // Both lists are built before any request; a selection with no asins or imdb keys yields
          // empty strings that are still sent.
          String asinList = this.asinList();
          String imdbKeyList = this.imdbKeyList();
              
          progressBar.setString("Downloading titles");
          log.debug("Downloading titles: " + asinList + "/" + imdbKeyList);
          Document doc = XmlService.fetchTitles(asinList, imdbKeyList);
            
          if(doc == null)
          {
            log.error("quick add service returned null document");
            // A null document closes the dialog and returns without dispatching the collection
            // event.
            setVisible(false);
            dispose();
            return;
          }

          List elements = doc.getRootElement().elements("dvd");
          Element elem;
          
          // add each downloaded title to the collection
          progressBar.setString("Downloading images");
          // The bar runs from 0 to the element count and is set to the index before each title, so
          // it does not reach the maximum inside this loop.
          progressBar.setMaximum(elements.size());
          for (int i=0; i<elements.size(); i++)
          {
            progressBar.setValue(i);
            elem = (Element)elements.get(i);

            DvdItem dvd = new DvdItem(elem);
            log.debug("adding " + dvd.getTitle());
            // Images are fetched before the title is stored; an image failure is logged inside
            // fetchImages and does not stop the add.
            this.fetchImages(dvd);
            
            try
            {
              DVDDataAgent.getInstance().addDvd(dvd);
              // An item is removed from selected only after addDvd succeeds; a failed add leaves
              // it there, and the loop goes on to the next element.
              this.removeByAsin(dvd.getAsin());
            }
            catch(Exception e)
            {
              log.errorWithThrowable("adding title " + dvd.getTitle() +  " (" + dvd.getAsin() + ")", e);
            }
          }
        }
        catch(Exception e)
        {
          log.errorWithThrowable("downloading quickadd titles", e);
        }

        // dispose of this modal dialog and publish the updated collection
        setVisible(false);
        dispose();
          
        // Runs after both success and caught errors, so listeners get the collection as the agent
        // holds it even when some titles failed.
        List newDvds = DVDDataAgent.getInstance().getAllDvds();
        EventBus.getInstance().dispatch(null, 1, newDvds);
      }
      
      // Removes only the first selected item whose map asin equals the given one; a null asin
      // removes nothing.
      private void removeByAsin(String asin)
      {
        for(int i=0; i<selected.size(); i++)
        {
          if( asin != null && asin.equals(((HashMap)((ColoredItem)selected.get(i)).getValue()).get("asin")) )
          {
            selected.remove(i);
            return;
          }
        }
      }
      
      // Both URLs are built before either download, so a malformed URL for one image skips both; a
      // null from getData skips saving that size.
      private void fetchImages(DvdItem dvd)
      {
        try
        {
          // fetch & save the large and small images
          URL largeUrl = new URL(dvd.getImgUrlLarge());
          URL smallUrl = new URL(dvd.getImgUrlSmall());
          BinaryFetcher largeFetcher = new BinaryFetcher(largeUrl);
          BinaryFetcher smallFetcher = new BinaryFetcher(smallUrl);
          byte[] tmpData;
            
          if((tmpData = largeFetcher.getData()) != null)
            AppSetup.amazonService.saveLargeImage(tmpData, dvd.getImgLarge());
         
          if((tmpData = smallFetcher.getData()) != null)
            AppSetup.amazonService.saveSmallImage(tmpData, dvd.getImgSmall());
            
        } 
        catch(MalformedURLException mxe)
        {
          log.errorWithThrowable("fetching images", mxe);
        }
        catch(IOException ioe)
        {
          log.errorWithThrowable("saving images", ioe);
        }
      }
      
      // Joins the non-null asin values of selected, in order, with commas; for example, items with
      // asins X1, none and X2 give "X1,X2", and an empty selection gives an empty string.
      private String asinList()
      {
        StringBuffer buffer = new StringBuffer(0);
        String tmpStr;
        
        for(int i=0; i<selected.size(); i++)
        {
          tmpStr = (String)((HashMap)((ColoredItem)selected.get(i)).getValue()).get("asin");
          if(tmpStr != null)
          {
            if(buffer.length() > 0)
              buffer.append(',');
            buffer.append(tmpStr);
          }
        }
        
        return buffer.toString();
      }
      
      // Joins the imdbkey values the same way as asinList; an item with both keys appears in both
      // lists.
      private String imdbKeyList()
      {
        StringBuffer buffer = new StringBuffer(0);
        String tmpStr;
        
        for(int i=0; i<selected.size(); i++)
        {
          tmpStr = (String)((HashMap)((ColoredItem)selected.get(i)).getValue()).get("imdbkey");
          if(tmpStr != null)
          {
            if(buffer.length() > 0)
              buffer.append(',');
            buffer.append(tmpStr);
          }
        }
        
        return buffer.toString();
      }
    };
  }//GEN-LAST:event_startDownload

  /** Closes the dialog */
  private void onWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_onWindowClosing
  {
    // Closing the window through its frame behaves like Cancel.
    this.setVisible(false);
    this.dispose();
  }//GEN-LAST:event_onWindowClosing

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JButton cancelButton;
  private javax.swing.JLabel introLabel;
  private javax.swing.JButton okButton;
  private javax.swing.JPanel panelAB;
  private javax.swing.JPanel panelCE;
  private javax.swing.JPanel panelFH;
  private javax.swing.JPanel panelIM;
  private javax.swing.JPanel panelNQ;
  private javax.swing.JPanel panelRU;
  private javax.swing.JPanel panelVZ;
  private javax.swing.JProgressBar progressBar;
  private javax.swing.JScrollPane scrollPane;
  private javax.swing.JTabbedPane tabs;
  private javax.swing.JTable titleTable;
  private javax.swing.JLabel noticeLabel;


}
