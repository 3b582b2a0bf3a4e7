/*
 * A single shared panel shows a JTree whose nodes FilterTreeBuilder builds and refreshes from
 * DVDDataAgent. Selecting a node whose label starts with "(" asks the builder to expand that
 * filter. Selecting a leaf that holds a ColoredItem dispatches a type-3 EventBus event with the
 * item's value, which the cast and disc panels use to load a DvdItem. Over a filter node or
 * anything below it, a popup offers deletion. actionPerformed strips the parentheses from that
 * filter's label to get its id, removes it through FilterDialog and rebuilds the filter nodes.
 */
package com.talrotix.panels;

import com.talrotix.ColoredItem;
import com.talrotix.EventBus;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.FilterDialog;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.FilterTreeBuilder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

//-----------------------------------------------------------------------------
public class TreeFilterPanel extends JPanel implements ActionListener {
 /**
  * The menu text also serves as the action command checked in actionPerformed.
  */
 private final String deleteLabel = "Delete this filter";
  /**
   * Set by the constructor and returned by getInstance.
   */
  private static TreeFilterPanel instance;
  
  /**
   * Root node shared with FilterTreeBuilder, which adds its children.
   */
  DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
  JPopupMenu popupMenu;

  private FilterTreeBuilder treeHelper;
  
  //-----------------------------------------------------------------------
  private TreeFilterPanel() {
    // initTree must run before the builder is created, because it creates the tree the builder
    // receives.
    instance = this;
    initTree();
    treeHelper = new FilterTreeBuilder(tree, rootNode, DVDDataAgent.getInstance());
    popupMenu = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem(deleteLabel);
    menuItem.addActionListener(this);
    popupMenu.add(menuItem);

    //Add listener to components that can bring up popup menus.
    tree.addMouseListener(new MouseAdapter() {
      private JPopupMenu popupMenu = TreeFilterPanel.this.popupMenu;

      // Both press and release are checked because platforms differ in which one reports
      // isPopupTrigger.
      public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }

      // the popup is only offered below a filter node, whose name is
      // enclosed in parentheses
      private void maybeShowPopup(MouseEvent e) {
        // The popup acts on the node under the pointer, which is selected before the menu shows.
        TreePath selectedPath = tree.getPathForLocation(e.getX(), e.getY());
        if (selectedPath == null) {
          return;
        }
        Object[] path = selectedPath.getPath();
        // path[0] is the root, so a length of 1 means the root itself was hit.
        if (path.length <= 1) {
          return;
        }
        // path[1] is always the top-level node, so clicking any descendant of a filter still
        // targets that filter. Its user object must be a String.
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path[1];
        String filterName = (String) selectedNode.getUserObject();
        if (filterName.charAt(0) != '(') {
          return;
        }
        if (e.isPopupTrigger()) {
          // Selecting the clicked path lets actionPerformed read the same node from the tree's
          // selection.
          tree.setSelectionPath(selectedPath);
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });
  }

  //---------------------------------------------------------------------------
  public static TreeFilterPanel getInstance() {
    // The panel is created on the first call and reused afterwards.
    if (instance == null) {
      instance = new TreeFilterPanel();
    }
    return instance;
  }

  //---------------------------------------------------------------------------
  public void reload() {
    treeHelper.reloadFilterNodes();
  }

  //---------------------------------------------------------------------------
  public void showItems(List badgeList) {
    treeHelper.buildGenreNodes(badgeList);
  }

  //---------------------------------------------------------------------------
  public void removeItems(List loanedUpItems) {
    treeHelper.setLoanedItems(loanedUpItems);
  }

  //-----------------------------------------------------------------------
  private void initTree() {
    scrollPane = new JScrollPane();
    tree = new JTree(rootNode);
    setLayout(new BorderLayout());
    tree.setFont(AppSetup.getDefaultFont());
    tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
      public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
        onSelectionChanged(evt);
      }
    });
    scrollPane.setViewportView(tree);
    add(scrollPane, BorderLayout.CENTER);
  }

  //-----------------------------------------------------------------------
  private void onSelectionChanged(javax.swing.event.TreeSelectionEvent evt) {
    DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode)tree.
        getLastSelectedPathComponent();
    // null when the selection has been cleared.
    if (groupNode == null) {
      return;
    }
    if (groupNode.getUserObject().toString().startsWith("(")) {
      treeHelper.expandFilterNode(groupNode);
    } else {
      // Only leaves holding a ColoredItem count as selectable items; all other nodes are ignored.
      if ( ! (groupNode.getUserObject() instanceof ColoredItem)) {
        return;
      }
      if ( ! groupNode.isLeaf()) {
        return;
      }
      ColoredItem item = (ColoredItem) groupNode.getUserObject();
      // event type 3 carries the selected item
      EventBus.getInstance().dispatch(null, 3, item.getValue());
    }
  }

  //-----------------------------------------------------------------------
  public void actionPerformed(ActionEvent evt) {
    if (evt.getActionCommand().equals(deleteLabel)) {
      // Relies on the selection made just before the popup was shown.
      Object[] path = tree.getSelectionPath().getPath();
      if (path.length <= 1) return;
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path[1];
      String filterName = (String)node.getUserObject();
      // Drops the first and last characters, so "(Drama)" gives "Drama".
      String id = filterName.substring(1,filterName.length()-1);
      new FilterDialog().removeFilter(id);
      // Rebuilds the filter nodes so the deleted filter disappears from the tree.
      reload();
    }
  }
  
  //-----------------------------------------------------------------------
  private JScrollPane scrollPane;
  private JTree tree;
  
}
