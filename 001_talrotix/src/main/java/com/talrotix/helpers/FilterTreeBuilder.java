package com.talrotix.helpers;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.data.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Manages the filter tree view.
 */
public class FilterTreeBuilder {

    private DefaultMutableTreeNode  rootNode;
    private DefaultMutableTreeNode  genreNode = new DefaultMutableTreeNode("Genre");
    private DefaultMutableTreeNode  loanedNode = new DefaultMutableTreeNode("On Loan");

//  stored to allow us to remove filter nodes from the root
    private ArrayList filterNodes = new ArrayList();

    private JTree tree;
    private DVDDataAgent dataAgent;
    
	/**
	 * Instantiates a new filter tree and adds it to the given tree.
	 * @param tree the tree to add the filters to
	 * @param root the root node to append sub nodes to
	 */
    public FilterTreeBuilder(JTree tree, DefaultMutableTreeNode root, DVDDataAgent dataAgent) {
        this.tree = tree;
        this.dataAgent = dataAgent;
        rootNode = root;
        rootNode.add(genreNode);
        rootNode.add(loanedNode);
        reloadFilterNodes();
        this.tree.expandRow(0);
        // make the root invisible after adding the filter nodes
        this.tree.setRootVisible(false);
    }
    
    /**
     * Selects the given value in the combo box, adding it first if it is
     * not already there.
     * @param cb the combo box
     * @param value the value we are to add and select
     */
    public static void selectOrAddItem( JComboBox cb, String value ) {
    	int ct = cb.getItemCount();
    	for (int i=0; i<ct; i++) {
    		if ( cb.getItemAt(i).equals(value)) {
    			cb.setSelectedIndex(i);
    			return;
    		}
    	}
    	// didn't find it, add
    	cb.addItem(value);
    	// set the selected index to the last
    	cb.setSelectedIndex(cb.getItemCount()-1);
    }
    
    
    /**
     * adds any saved filters to the root node
     */
    public void addFilterNodes() {
        Filter[] filters = dataAgent.loadFilters();
        if (filters == null) 
            return;
        
        for (int i=0; i<filters.length; i++) {
            String s = "(" + filters[i].name + ")";
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(s);
            filterNodes.add(n);
            rootNode.add(n);
        }
    }

    /**
     *  Expands the given node, which represents an unexpanded filter node
     * @param node The node to expand.
     */
    public void expandFilterNode(DefaultMutableTreeNode node) {
        String obj = (String)node.getUserObject();
        if (! obj.startsWith("(") || ! obj.endsWith(")"))
            return;

        node.removeAllChildren();
        String filterName = obj.substring(1, obj.length()-1);
        java.util.List itemList = dataAgent.getDvdsForFilterName(filterName);
        for (int i=0; i<itemList.size(); i++) {
            node.add(new DefaultMutableTreeNode(itemList.get(i)));
        }
    }
    
    /**
     * reloads all the saved filters, removing old ones
     */
    public void reloadFilterNodes() {

        // remove current filters from root
        for (int i=0; i<filterNodes.size(); i++) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)filterNodes.get(i);
            rootNode.remove(n);
        }
        filterNodes.clear();
        
        addFilterNodes();     // add new ones
        ((DefaultTreeModel)tree.getModel()).reload();
    }

    /**
     * This method rebuilds the node listing all the DVDs which are currently loaned
     * out.
     * @param loaned list of ColoredItem objects to consider
     */
    public void setLoanedItems(List loaned) {
        // remove existing nodes; new nodes are added each time this
        // method is called.
        loanedNode.removeAllChildren();

        for (int i=0; i<loaned.size(); i++) {
            ColoredItem du = (ColoredItem)loaned.get(i);
            DvdItem d = (DvdItem)du.getValue();
            if (! d.isOnLoan()) continue;
            String loanDate = d.getLoanDate();
            int idx = loanDate.indexOf(' ');
            if (idx != -1) loanDate = loanDate.substring(0, idx);
            
            String title = d.getTitle() + " -- LOANED TO " + d.getLoanName() + 
                    " ON " + loanDate;
            ColoredItem newdu = new ColoredItem(title, du.getValue());
            loanedNode.add(new DefaultMutableTreeNode(newdu));
        }
        ((DefaultTreeModel)tree.getModel()).reload(loanedNode);
    }

    /**
     * This method rebuilds the genre node, grouping the given ColoredItem objects
     * by genre, with all DVDs with unknown genre listed under an entry entitled
     * "Unknown"
     */
    public void buildGenreNodes(List itemList) {
        genreNode.removeAllChildren();
        HashMap genreMap = new HashMap();

        DefaultMutableTreeNode pong = new DefaultMutableTreeNode("Unknown");
        genreNode.add(pong);
        for (int i=0; i<itemList.size(); i++) {
            ColoredItem du = (ColoredItem)itemList.get(i);
            DvdItem d = (DvdItem)du.getValue();
            String genre = d.getGenre();
            if (genre.length() > 0) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode)genreMap.get(genre);
                if (n == null) {
                    n = new DefaultMutableTreeNode(genre);
                    genreMap.put(genre, n);
                    genreNode.add(n);
                }
                n.add(new DefaultMutableTreeNode(du));
            } else
                pong.add(new DefaultMutableTreeNode(du));
            
        }
        ((DefaultTreeModel)tree.getModel()).reload(genreNode);
    }
}
