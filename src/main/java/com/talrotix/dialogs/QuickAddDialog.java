/*
 * Presents a dialog listing popular DVD titles, split into seven alphabetical tabs, from which the
 * user checks titles to add to the collection. The constructor builds the UI. Then loadTitles
 * reads the list from a remote gzip XML feed, or from a bundled gzip resource for the region when
 * that fails or the user is on dialup. It drops titles the DataStore already holds and sorts the
 * rest. filterByRange feeds a slice of that sorted list to the single shared table, which
 * refreshTab moves into whichever tab is selected. OK starts a background thread that requests the
 * checked titles from DvdService, saves each record and its images, then closes the dialog and
 * broadcasts the updated title list.
 */
package com.talrotix.dialogs;

import com.talrotix.AppActions;
import com.talrotix.EventBus;
import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;
import com.talrotix.models.CheckedTitleTableModel;
import com.talrotix.util.BinaryFetcher;
import com.talrotix.util.DvdService;
import com.talrotix.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class QuickAddDialog extends JDialog {
    private Logger log = Logger.getLogger(QuickAddDialog.class);
    
    /**
     * Every loadable title as a ListItem whose value is a map with a "title" entry and optional
     * "asin" and "imdbkey" entries, kept sorted by loadTitles; filterByRange slices it and
     * getCheckedTitles scans it.
     */
    private ArrayList titles;
    
    /**
     * Set by startDownload to the checked titles; the download thread removes each entry whose
     * asin matches a saved record, so afterwards it holds the titles not saved under a matching
     * asin.
     */
    public ArrayList selectedTitles = null;
    
    /**
     * Single model behind the one table; filterByRange replaces its rows on every tab change.
     */
    private CheckedTitleTableModel tableModel = new CheckedTitleTableModel();
    
    private JPanel tabPanelAB;
    private JButton cancelButton;
    private JPanel tabPanelCE;
    private JPanel tabPanelFH;
    private JLabel instructionLabel;
    private JLabel noteLabel;
    private JPanel buttonPanel;
    private JTabbedPane tabbedPane;
    private JTable titleTable;
    private JScrollPane tableScrollPane;
    private JPanel tabPanelIM;
    private JButton okButton;
    private JPanel tabPanelNQ;
    private JProgressBar progressBar;
    private JPanel tabPanelRU;
    private JPanel tabPanelVZ;
    
    /**
     * Builds the UI, then loads titles and shows the first tab's range; loading runs on the
     * calling thread and may wait on the network fetch, with a wait cursor shown meanwhile.
     */
    public QuickAddDialog(final Frame parent, boolean modal) {
        super(parent, modal);
        
        
        initComponents();
        setLocationRelativeTo(parent);
        
        // set the widths of the first two columns
        TableColumn column = titleTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(10);
        
        column = titleTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(1000);
        
        titleTable.setModel(tableModel);
        
        // Must come before filterByRange, which reads titles; '\0' as the lower bound puts every
        // title up to b, digits and punctuation included, in the first tab, matching case 0 in
        // refreshTab.
        titles = loadTitles();
        filterByRange('\0', 'b');
    }
    
    /**
     * Shows the part of titles whose lowercased first letters fall between r1 and r2. It relies on
     * titles being in the order loadTitles sorts them. If no title starts at or above r1, the
     * range is empty. If none passes r2, it runs to the end of the list.
     */
    private void filterByRange(char r1, char r2) {
        // Both indexes stay -1 until found. With first letters a, b, c, d, f and the range c to e,
        // firstIdx becomes 2 at c and lastIdx becomes 4 at f, so rows 2 and 3 are shown.
        int firstIdx = -1;
        int lastIdx = -1;
        
        for (int i = 0; i < titles.size(); i++) {
            ListItem item = (ListItem) titles.get(i);
            Map data = (Map) item.getValue();
            String title = (String) data.get("title");
            
            // Empty titles can't set either index, but they are still copied if they sit inside
            // the slice.
            if (title.length() == 0) {
                continue;
            }
            char chr = title.charAt(0);
            chr = Character.toLowerCase(chr);
            
            // Only the first hit of each test counts, which yields a contiguous slice only while
            // titles stays in its sorted order.
            if (chr >= r1 && firstIdx == -1) firstIdx = i;
            if (chr > r2 && lastIdx == -1) lastIdx = i;
        }
        
        // A missing bound becomes the list size: no lower match yields an empty slice, and no
        // upper match runs the slice to the end.
        if (firstIdx == -1) firstIdx = titles.size();
        if (lastIdx == -1) lastIdx = titles.size();
        
        ArrayList filtered = new ArrayList();
        for (int i = firstIdx; i < lastIdx; i++) {
            filtered.add(titles.get(i));
        }
        tableModel.setRows(filtered);
    }
    
    /**
     * Scans all loaded titles, not just the visible tab's rows, so a check made on any tab counts;
     * an absent or false "cb" entry means unchecked.
     */
    private ArrayList getCheckedTitles() {
        ArrayList list = new ArrayList();
        for (int i = 0; i < titles.size(); i++) {
            ListItem item = (ListItem) titles.get(i);
            Map data = (Map) item.getValue();
            
            Boolean checked = (Boolean) data.get("cb");
            if (checked != null && checked.booleanValue()) {
                list.add(item);
            }
        }
        return list;
    }
    
    private ArrayList loadTitles() {
        ArrayList list = new ArrayList();
        
        // The finally block resets the cursor, so every exit path restores it, including the early
        // return for a missing resource.
        AppActions.showWaitCursor(getRootPane());
        
        try {
            Document doc = null;
            // don't fetch remote quick add list if user is on dialup
            if (!AppSettings.isDialup()) {
                doc = fetchRemoteList();
            }
            
            // no document from remote server, try loading local list
            if (doc == null) {
                // The resource name depends on the region code; when no resource exists for it, an
                // empty list is returned.
                URL listUrl = getClass().getResource("/quickadd_r" + AppSettings.getRegionCode() + ".dat");
                if (listUrl == null) {
                    return list;
                }
                
                InputStream in = listUrl.openStream();
                SAXReader reader = createReader();
                // The bundled list is gzip-compressed XML, read with the same reader setup as the
                // remote one.
                doc = reader.read(new GZIPInputStream(in));
                in.close();
            }
            
            List dvdElements = doc.getRootElement().elements("dvd");
            for (int i = 0; i < dvdElements.size(); i++) {
                Element dvdElem = (Element) dvdElements.get(i);
                String asin = dvdElem.attributeValue("asin");
                String imdbKey = dvdElem.attributeValue("imdbkey");
                
                // Titles already in the collection, matched by either asin or imdb key, are left
                // out so they can't be added twice.
                if (DataStore.getInstance().hasRecord(asin) || 
                    DataStore.getInstance().hasImdbKey(imdbKey))
                {
                    continue;
                }
                
                HashMap val = new HashMap();
                String title = dvdElem.attribute("title").getText();
                // Empty or absent ids are not stored, so collectAsins and collectImdbKeys see null
                // for them and skip them.
                if (asin != null && asin.length() > 0) {
                    val.put("asin", asin);
                }
                
                if (imdbKey != null && imdbKey.length() > 0) {
                    val.put("imdbkey", imdbKey);
                }
                val.put("title", title);

                list.add(new ListItem(title, val));
            }
        } 
        catch (IOException e) {
            log.warn("quick add list not found", e);
        } 
        catch (DocumentException e) {
            log.error("parse exception", e);
        }
        finally {
            AppActions.showDefaultCursor(getRootPane());
        }
        // Case-insensitive sort on each item's string form; filterByRange depends on this order.
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                ListItem i1 = (ListItem) o1;
                ListItem i2 = (ListItem) o2;
                return i1.toString().compareToIgnoreCase(i2.toString());
            }
        });
        return list;
    }
    
    /**
     * Returns the parsed remote list, or null on an empty response or any error, which makes
     * loadTitles fall back to the bundled file.
     */
    private Document fetchRemoteList() {
        try {
            final String rc = AppSettings.getRegionCode();
            BinaryFetcher fetcher = new BinaryFetcher(new URL(
                "http://www.titleservice.example/services/fetch_qalist.php?rc=" + rc));
            
            // A null result means nothing came back; it is logged and treated like any other
            // failure.
            byte[] data = fetcher.getData(5000);
            if (data == null) {
                log.warn("No titles returned from titleservice.example");
                return null;
            }
            
            InputStream in = new ByteArrayInputStream(data);
            SAXReader reader = null;
            
            in = new GZIPInputStream(in);
            reader = createReader();
            Document doc = reader.read(in);
            in.close();
            
            return doc;
        }
        catch (Exception e) {
            log.warn("unable to retrive Quick Add list from server", e);
            return null;
        }
    }
    
    /**
     * Every reader built here resolves external entities, such as a DTD reference, to empty
     * content, so parsing never loads them from outside the document.
     */
    private static SAXReader createReader() {
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }
    
    /**
     * Lays out the two labels, the tabbed pane and the button row in one GridBag column; only the
     * tabbed pane has weights, so it takes any extra space on resize.
     */
    private void initComponents() {
        instructionLabel = new JLabel();
        noteLabel = new JLabel();
        tabbedPane = new JTabbedPane();
        tabPanelAB = new JPanel();
        tableScrollPane = new JScrollPane();
        titleTable = new JTable();
        tabPanelCE = new JPanel();
        tabPanelFH = new JPanel();
        tabPanelIM = new JPanel();
        tabPanelNQ = new JPanel();
        tabPanelRU = new JPanel();
        tabPanelVZ = new JPanel();
        buttonPanel = new JPanel();
        progressBar = new JProgressBar();
        okButton = new JButton();
        cancelButton = new JButton();

        GridBagConstraints gridBagConstraints;

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Quick Add");
        setName("quickAddDialog");
        // Closing through the window frame disposes the dialog just as Cancel does.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                close();
            }
        });

        instructionLabel.setFont(new java.awt.Font("Verdana", 0, 12));
        instructionLabel.setText("Select titles from this list of popular DVDs to quickly add\n to your collection.\n");
        instructionLabel.setVerticalAlignment(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 19;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(instructionLabel, gridBagConstraints);

        noteLabel.setFont(new java.awt.Font("Verdana", 0, 12));
        noteLabel.setText("For titles not on this list either manually add them or use Amazon Search.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 17;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        getContentPane().add(noteLabel, gridBagConstraints);

        // Each tab change refilters the table and moves it into the selected panel.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                refreshTab();
            }
        });

        // Only the first tab panel gets the table at build time; refreshTab moves it between
        // panels later.
        tabPanelAB.setLayout(new BorderLayout());

        titleTable.setModel(tableModel);
        titleTable.setGridColor(new Color(255, 255, 255));
        tableScrollPane.setViewportView(titleTable);

        tabPanelAB.add(tableScrollPane, BorderLayout.CENTER);

        // Tab labels state the ranges refreshTab filters on. Titles starting with digits or
        // punctuation fall into the first tab, and those starting after z, such as accented
        // letters, into the last.
        tabbedPane.addTab(" 0 - B ", tabPanelAB);

        tabPanelCE.setLayout(new BorderLayout());
        tabbedPane.addTab("  C - E  ", tabPanelCE);

        tabPanelFH.setLayout(new BorderLayout());
        tabPanelFH.setPreferredSize(new Dimension(457, 407));
        tabbedPane.addTab("  F - H  ", tabPanelFH);

        tabPanelIM.setLayout(new BorderLayout());

        tabbedPane.addTab(" I - M ", tabPanelIM);

        tabPanelNQ.setLayout(new BorderLayout());

        tabbedPane.addTab(" N - Q ", tabPanelNQ);

        tabPanelRU.setLayout(new BorderLayout());
        tabPanelRU.setPreferredSize(new Dimension(457, 407));
        tabbedPane.addTab("  R - U  ", tabPanelRU);

        tabPanelVZ.setLayout(new BorderLayout());
        tabPanelVZ.setPreferredSize(new Dimension(457, 407));
        tabbedPane.addTab("  V - Z  ", tabPanelVZ);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(tabbedPane, gridBagConstraints);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 50, 5));

        progressBar.setFont(new java.awt.Font("Dialog", 0, 12));
        progressBar.setMinimumSize(new Dimension(200, 21));
        progressBar.setPreferredSize(new Dimension(200, 21));
        progressBar.setStringPainted(true);
        buttonPanel.add(progressBar);

        okButton.setText("OK");
        // OK starts the background download; startDownload disables the button first, so a second
        // click can't start another thread.
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startDownload();
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancel();
            }
        });
        buttonPanel.add(cancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Detaches the single scroll pane from its current tab, refilters for the selected tab's
     * range, empties the target panel and adds the pane there, so only the selected tab shows the
     * table.
     */
    private void refreshTab() {
        // Adding the tabs in initComponents can fire this before the constructor has loaded
        // titles, so it returns early then.
        if (titles == null) return;
        
        tableScrollPane.getParent().remove(tableScrollPane);
        JPanel tabPanel = null;
        
        switch (tabbedPane.getSelectedIndex()) {
            case 0:
                filterByRange('\0', 'b');
                tabPanelAB.removeAll();
                tabPanel = tabPanelAB;
                break;
            case 1:
                filterByRange('c', 'e');
                tabPanelCE.removeAll();
                tabPanel = tabPanelCE;
                break;
            case 2:
                filterByRange('f', 'h');
                tabPanelFH.removeAll();
                tabPanel = tabPanelFH;
                break;
            case 3:
                filterByRange('i', 'm');
                tabPanelIM.removeAll();
                tabPanel = tabPanelIM;
                break;
            case 4:
                filterByRange('n', 'q');
                tabPanelNQ.removeAll();
                tabPanel = tabPanelNQ;
                break;
            case 5:
                filterByRange('r', 'u');
                tabPanelRU.removeAll();
                tabPanel = tabPanelRU;
                break;
            case 6:
                // Character.MAX_VALUE as the upper bound means no title exceeds it, so the last
                // tab runs to the end of the list, including letters after z.
                filterByRange('v', Character.MAX_VALUE);
                tabPanelVZ.removeAll();
                tabPanel = tabPanelVZ;
                break;
            default:
                return;
        }
        // The pane goes back in even when the range is empty, which shows an empty table.
        tabPanel.add(tableScrollPane, BorderLayout.CENTER);
    }
    
    private void cancel() {
        setVisible(false);
        dispose();
    }
    
    /**
     * Takes a snapshot of the checked titles on the calling thread, then does all network and
     * storage work on a new thread so the dialog stays responsive.
     */
    private void startDownload() {
        okButton.setEnabled(false);
        selectedTitles = getCheckedTitles();
        
        // The instance initializer calls start, so the thread runs as soon as it is constructed.
        new Thread() {
            {
                start();
            }
            
            public void run() {
                try {
                    // Both lists go to DvdService in one request; either may be empty when no
                    // selected title has that kind of id.
                    String asins = collectAsins();
                    String imdbKeys = collectImdbKeys();
                    
                    progressBar.setString("Downloading titles");
                    
                    log.debug("Downloading titles: " + asins + "/" + imdbKeys);
                    Document doc = DvdService.fetchTitles(asins, imdbKeys);
                    // With no document, nothing is saved and the dialog closes without
                    // broadcasting.
                    if (doc == null) {
                        log.error("quick add service returned null document");
                        setVisible(false);
                        dispose();
                        return;
                    }
                    Element root = doc.getRootElement();
                    List dvdElements = root.elements("dvd");
                    
                    progressBar.setString("Downloading images");
                    // Progress runs from 0 toward the number of returned records, one step per
                    // record.
                    progressBar.setMaximum(dvdElements.size());
                    
                    for (int i = 0; i < dvdElements.size(); i++) {
                        progressBar.setValue(i);
                        
                        Element dvdElem = (Element) dvdElements.get(i);
                        DVDRec rec = new DVDRec(dvdElem);
                        log.debug("adding " + rec.getTitle());
                        
                        // Image failures are logged inside fetchImages and don't stop the record
                        // from being saved.
                        fetchImages(rec);
                        
                        // A save failure is logged and skipped so the remaining records are still
                        // processed; that title then stays in selectedTitles.
                        try {
                            DataStore.getInstance().saveRecord(rec);
                            removeByAsin(rec.getAsin());
                        }
                        catch (Exception e) {
                            log.error("adding title " + rec.getTitle() + " (" + rec.getAsin() + ")", e);
                        }
                    }
                }
                catch (Exception e) {
                    log.error("downloading quickadd titles", e);
                }
                // The dialog closes, and the titles are broadcast, whether or not the download
                // succeeded.
                setVisible(false);
                dispose();
                
                // Reads the sorted collection fresh from DataStore, so listeners see anything
                // saved above.
                java.util.List titles = DataStore.getInstance().getSortedTitles();
                EventBus.getInstance().broadcast(null, 1, titles);
            }
            
            // Removes only the first selected title whose asin matches, marking it as no longer
            // pending.
            private void removeByAsin(String asin) {
                for (int i = 0; i < selectedTitles.size(); i++) {
                    ListItem item = (ListItem) selectedTitles.get(i);
                    HashMap row = (HashMap) item.getValue();
                    String rowAsin = (String) row.get("asin");
                    
                    // titles known only by their imdb key have no asin
                    if (rowAsin != null && rowAsin.equals(asin)) {
                        selectedTitles.remove(i);
                        return;
                    }
                }
            }
            
            // Large and small covers are fetched and saved one after the other; a null download
            // skips that image, while a bad URL or an IO error ends the method before the rest is
            // done.
            private void fetchImages(DVDRec rec) {
                try {
                    BinaryFetcher bf = new BinaryFetcher(new URL(rec.getLargeImageUrl()));
                    BinaryFetcher sf = new BinaryFetcher(new URL(rec.getSmallImageUrl()));
                    
                    byte[] data = bf.getData();
                    if (data != null) {
                        DataStore.getInstance().saveLargeImage(data, rec.getLargeImageFile());
                    }
                    
                    data = sf.getData();
                    if (data != null) {
                        DataStore.getInstance().saveSmallImage(data, rec.getSmallImageFile());
                    }
                }
                catch (MalformedURLException e) {
                    log.error("fetching images", e);
                }
                catch (IOException e) {
                    log.error("saving images", e);
                }
            }
            
            // Joins the non-null asins with commas; for rows with asins A1, none and A2 the result
            // is "A1,A2", and with no asins at all it is empty.
            private String collectAsins() {
                StringBuffer buf = new StringBuffer(0);
                for (int i = 0; i < selectedTitles.size(); i++) {
                    ListItem item = (ListItem) selectedTitles.get(i);
                    HashMap row = (HashMap) item.getValue();
                    String asin = (String) row.get("asin");
                    if (asin != null) {
                        if (buf.length() > 0) {
                            buf.append(',');
                        }
                        buf.append(asin);
                    }
                }
                return buf.toString();
            }
            
            // Joins the non-null imdbkey entries with commas, the same way collectAsins joins
            // asins.
            private String collectImdbKeys() {
                StringBuffer buf = new StringBuffer(0);
                for (int i = 0; i < selectedTitles.size(); i++) {
                    ListItem item = (ListItem) selectedTitles.get(i);
                    HashMap row = (HashMap) item.getValue();
                    String imdbKey = (String) row.get("imdbkey");
                    if (imdbKey != null) {
                        if (buf.length() > 0) {
                            buf.append(',');
                        }
                        buf.append(imdbKey);
                    }
                }
                return buf.toString();
            }
        };
    }
    
    /**
     * Same effect as cancel; called by the window-closing handler.
     */
    private void close() {
        setVisible(false);
        dispose();
    }
}
