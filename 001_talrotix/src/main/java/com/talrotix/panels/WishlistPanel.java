/*
 * Shows the wish list in a sortable table and lets the user add, remove, buy or hand entries on to
 * Amazon requests. The list lives in the items field as ColoredItem entries, each holding a Map
 * with optional "asin", "imdbid" and "releaseDate" values. Each change edits items, saves the list
 * through DVDDataAgent, and then calls refreshTable, which reloads it from there into the
 * TitleDateTableModel. The buttons and the single popup menu item act on the rows selected in the
 * table. exportWishlist writes the whole list as XML run through a stylesheet.
 */
package com.talrotix.panels;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.AmazonFetcher;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.helpers.XmlTransformer;
import com.talrotix.imdb.DvdInfoFetcher;
import com.talrotix.models.TitleDateTableModel;
import com.talrotix.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class WishlistPanel extends JPanel implements ActionListener
{
	/**
	 * This is also the menu item's text, which JMenuItem uses as its action command, so
	 * actionPerformed compares against it.
	 */
	private final String browserMenuLabel = "Display main product page in browser";
	
    private JTable table;
    private JScrollPane scrollPane;
    private JPanel topPanel;
    private JButton removeButton;
    private JButton newButton;
    private JButton cartButton;
    private JButton addButton;
    private JPanel buttonPanel;
    private JPopupMenu popupMenu;

    private AppLogger logger = AppLogger.forClass(WishlistPanel.class);
    /**
     * Replaced by a fresh list from DVDDataAgent on every refreshTable, so edits must be saved
     * before a refresh or they are lost.
     */
    private List items;
    private static WishlistPanel instance;

    /**
     * Created on the first call; later calls return the same panel.
     */
    public static WishlistPanel getInstance()
    {
        if (instance == null)
            instance = new WishlistPanel();
        return instance;
    }



    private WishlistPanel()
    {
        initComponents();
        instance = this;

        table.getTableHeader().setToolTipText("Click to sort, Shift-Click for descending");
        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                onHeaderClicked(e);
            }
        });

		table.setGridColor (new Color (255, 255, 255));
        // Replaces the placeholder DefaultTableModel from initComponents; the casts throughout the
        // class depend on this model.
        TitleDateTableModel model = new TitleDateTableModel();
        table.setModel(model);
        TableColumnModel cm = table.getColumnModel();
        TableColumn col = cm.getColumn(0);
        col = cm.getColumn(1);
        // Column 1 is capped at 150 pixels wide.
        col.setMaxWidth(150);
        col.setWidth(150);
        col.setPreferredWidth(150);
        col.setResizable(true);
        
        // build the popup menu
        this.popupMenu = new JPopupMenu();
        JMenuItem item = new JMenuItem (browserMenuLabel);
        item.addActionListener (this);
        this.popupMenu.add(item);
        
        // The platform's popup gesture on the table opens the menu at the pointer.
        table.addMouseListener (new PopupTriggerListener(this, this.popupMenu));
        
        refreshTable();


    }


    private void refreshTable()
    {
        items = DVDDataAgent.getInstance().loadWishlist();
        // removeAll removes the table's child components, not rows; the rows come from setItems.
        table.removeAll();
        ((TitleDateTableModel) table.getModel()).setItems(items);
    }


    public void addItems(List myItems)
    {
        // Appends, saves, then reloads, so the table shows the stored result; this needs items to
        // be loaded already, which the constructor's refreshTable does.
        items.addAll(myItems);
        DVDDataAgent.getInstance().saveWishlist(items);
        refreshTable();
    }


    private void initComponents()
    {
        topPanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        buttonPanel = new JPanel();
        newButton = new JButton();
        cartButton = new JButton();
        removeButton = new JButton();
        addButton = new JButton();

        setLayout(new BorderLayout());

        topPanel.setLayout(new BorderLayout());

        scrollPane.setBorder(null);
        scrollPane.setMinimumSize(new Dimension(200, 150));
        scrollPane.setPreferredSize(new Dimension(200, 200));

        table.setFont(AppSetup.getDefaultFont());
        // Placeholder four-by-four model, replaced in the constructor.
        table.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                },
                new String[]
                {
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
                ));
        scrollPane.setViewportView(table);

        topPanel.add(scrollPane, BorderLayout.CENTER);

        add(topPanel, BorderLayout.CENTER);

        newButton.setFont(new java.awt.Font("Dialog", 0, 12));
        newButton.setText("New item");
        newButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                onNewItem(e);
            }
        });

        buttonPanel.add(newButton);

        cartButton.setFont(new java.awt.Font("Dialog", 0, 12));
        cartButton.setText("Add selection(s) to cart");
        cartButton.setToolTipText("Add the selected item(s) to your Amazon shopping cart and open browser");
        cartButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                onAddToCart(e);
            }
        });

        buttonPanel.add(cartButton);

        removeButton.setFont(new java.awt.Font("Dialog", 0, 12));
        removeButton.setText("Remove selection(s)");
        removeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                onRemoveSelected(e);
            }
        });

        buttonPanel.add(removeButton);

        addButton.setFont(new java.awt.Font("Dialog", 0, 12));
        addButton.setText("Add");
        addButton.setToolTipText("Add selected item(s) to your collection");
        addButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // The Add button runs onClearSelected, which queues the selected entries for
                // Amazon and takes them off the wish list.
                onClearSelected(e);
            }
        });

        buttonPanel.add(addButton);

        add(buttonPanel, BorderLayout.SOUTH);


    }

    private void onNewItem (ActionEvent e)
    {
        String title = JOptionPane.showInputDialog(this, "Title:");
        // Cancel gives null and an empty title adds nothing, but the list is still saved and
        // reloaded.
        if (title != null && title.length() > 0)
            items.add(new ColoredItem(title, new HashMap()));
        DVDDataAgent.getInstance().saveWishlist(items);
        refreshTable();
    }



    private void onRemoveSelected (ActionEvent e)
    {
        List dvds = ((TitleDateTableModel) table.getModel()).getSelectedDvds(table);

        for (int i = 0; i < dvds.size(); i++)
        {
            // List.remove(Object) matches each selected entry by equals.
            this.items.remove(dvds.get (i));
        }
        DVDDataAgent.getInstance().saveWishlist(items);
        refreshTable();
    }



    private void onClearSelected(ActionEvent e)
    {
        List dvds = ((TitleDateTableModel) table.getModel()).getSelectedDvds(table);

        // The shared request queue is cleared first, so only this selection is requested.
        AppSetup.amazonService.clearRequests();
        ColoredItem coloredItem;
        Map map;
        for (int i = 0; i < dvds.size(); i++)
        {
            coloredItem = (ColoredItem)dvds.get (i);
            map = (Map)(coloredItem.getValue());
            // is there an asin to query?
            if (map.get("asin") != null)
            {
                AppSetup.amazonService.addRequest(
                    (String)map.get("asin"),
                    coloredItem.toString(),
                    "0",
                    null);
                // remove it from the wishlist
                this.items.remove(coloredItem);
            }
        }
        DVDDataAgent.getInstance().saveWishlist(items);
        refreshTable();
        // verbose is switched on before the fetch and is not reset here.
        AppSetup.verbose = true;
        AppSetup.amazonService.startFetch(AppSetup.amazonClient);
    }



    /**
     * Builds an xml document of the wish list and writes it transformed by the given stylesheet
     * @param amazonService used to build the Amazon product urls
     * @param layoutStylesheet - the stylesheet for the transformation; if null, an error is logged and the export stops
     * @param outputFile - name of the file to write to
     */
    public void exportWishlist(AmazonFetcher amazonService, URL layoutStylesheet, String outputFile)
    {
        Document document = DocumentHelper.createDocument();
        Element rootElement = document.addElement( "wishlist" );

        ColoredItem coloredItem;
        Map map;
        String title;
        String asin;
        String releaseDate;
        for (int i = 0; i < this.items.size(); i++)
        {
            coloredItem = (ColoredItem)this.items.get (i);
            map = (Map)(coloredItem.getValue());
            // A missing asin or release date becomes an empty attribute, so every dvd element
            // carries title, asin and releaseDate.
            asin = (String)map.get("asin");
            if (asin == null)
                asin = "";
            releaseDate = (String)map.get("releaseDate");
            if (releaseDate == null)
                releaseDate = "";
            title = coloredItem.toString();


            // write the item element and attributes
            Element item = rootElement.addElement("dvd");
            item.addAttribute("title", title);
            item.addAttribute("asin", asin);
            item.addAttribute ("releaseDate", releaseDate);

            // amazonUrl is added only when there is an asin; a manual entry gets asin="" and no
            // amazonUrl.
            if (asin.length() > 0)
            {
                item.addAttribute ("amazonUrl", amazonService.asinUrl(asin));
            }
        }


        FileWriter fw = null;
        InputStream inStyle = null;
        try
        {
            // FileWriter creates or truncates the file before the stylesheet check, so a null
            // stylesheet leaves an empty file behind.
            fw = new FileWriter(outputFile);

            // all right do the transformation
            if (layoutStylesheet == null)
            {
                logger.error("wishlist stylesheet is missing");
                return;
            }
            
            inStyle = layoutStylesheet.openStream();
            
            XmlTransformer.transform (document, null, inStyle, fw);
            // Closing a closed stream has no effect, so the second close in finally does no harm;
            // finally covers the early return and the exception paths.
            inStyle.close();
            fw.close();
        }
        catch(Exception ex)
        {
            // Failures are logged, not rethrown, so the caller gets no sign that the export
            // failed.
            logger.errorWithThrowable ("exporting wish list to browser", ex);
        }
        finally
        {
            try
            {
                if (inStyle != null)
                    inStyle.close();
            }
            catch (IOException ioe)
            {
                logger.errorWithThrowable ("closing wish list stylesheet", ioe);
            }
            try
            {
                if (fw != null)
                    fw.close();
            }
            catch (IOException ioe)
            {
                logger.errorWithThrowable ("closing wish list output file", ioe);
            }
        }
    }



    private void onAddToCart(ActionEvent e)
    {
        // build an array of ASINs
        List dvds = ((TitleDateTableModel) table.getModel()).getSelectedDvds(table);
        // The array is sized for every selected row, and rows without an asin leave trailing nulls
        // that the copy below drops. With three rows selected and one lacking an asin, asinCount
        // is 2 and the array is cut to length 2.
        String[] asins = new String[dvds.size()];
        String asin;
        int asinCount = 0;
        // get the asins
        for (int i = 0; i < dvds.size(); i++)
        {
            asin = (String)((Map)(((ColoredItem)dvds.get (i)).getValue())).get ("asin");
            if (asin != null)
            {
                asins[asinCount] = asin;
                asinCount++;
            }
        }
        // if count is wrong, fix the array
        if (asinCount != dvds.size())
        {
            String[] temp = new String[asinCount];
            System.arraycopy(asins, 0, temp, 0, asinCount);
            asins = temp;
        }
        // construct the url
        String url = AppSetup.amazonService.buildBuyPage(asins);
        // open a browser window
        try
        {
            // Only IOException is caught here.
            BrowserLauncher.open(url);
        }
        catch (IOException ex)
        {
            logger.errorWithThrowable ("Add to Cart button processing", ex);
        }
    }



	public void actionPerformed (ActionEvent e)
	{
		// the only menu entry is the main product page link
		if (e.getActionCommand().equals (this.browserMenuLabel))
		{
			try
			{
		        // Only the first selected row is used; with nothing selected, the menu item does
		        // nothing.
		        List dvds = ((TitleDateTableModel) table.getModel()).getSelectedDvds(table);
		        if (dvds.size() == 0)
		        	return; // nothing selected
		        Map map = (Map)(((ColoredItem)dvds.get (0)).getValue());
		        String imdbid = (String)(map.get("imdbid"));
		        String asin = (String)map.get("asin");
		        // An asin takes precedence; the IMDB page is used only when the asin is missing or
		        // empty.
		        if (asin != null && asin.length() > 0)
		        {
		        	String url = AppSetup.amazonService.asinUrlWithTag (asin);
		        	BrowserLauncher.open (url);
		        }
		        else
		        if (imdbid != null && imdbid.length() > 0)
		        {
		        	String url = new DvdInfoFetcher().getCombinedUrl (imdbid);
		        	BrowserLauncher.open (url);
		        }
		        else
		        {
		        	JOptionPane.showMessageDialog(
		        		this,
		        		"This item has no Amazon or IMDB product id - it was entered manually.");
		        }
			}
			catch(Exception ex)
			{
				// Any exception from this path is logged rather than shown to the user.
				logger.errorWithThrowable ("Launching browser", ex);
			}
		}
	}	
	
	


    /**
     * Resort, or reverse sort, when the header is clicked
     *
     * @param event
     */
    private void onHeaderClicked(MouseEvent event)
    {
        int colIndex;
        int modelIndex;
        boolean ascending = true;// default order or revert

        // getColumnIndexAtX gives -1 to the right of the last column, and the conversion keeps -1,
        // which the test below rejects.
        colIndex = table.getColumnModel().getColumnIndexAtX(event.getX());
        modelIndex = table.convertColumnIndexToModel(colIndex);
        // Only single clicks sort: the second press of a double click has count 2 and is ignored,
        // so a double click sorts once.
        if (event.getClickCount() == 1 && modelIndex != -1)
        {
            // shift-click sorts descending
            ascending = (event.getModifiers() & MouseEvent.SHIFT_MASK) == 0;

            ((TitleDateTableModel)table.getModel()).sortBy (modelIndex, ascending);
        }
    }
    
    
}
