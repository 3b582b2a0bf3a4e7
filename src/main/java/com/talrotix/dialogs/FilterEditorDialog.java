/*
 * Edits the saved filters, which live as "filter" elements under the root of an XML document
 * loaded from the DataStore, each holding "criteria" elements keyed by a "type" attribute.
 * Choosing a row in the filter list runs loadFilter, which makes that element currentFilter and
 * splits the ten criterion names between the available and selected lists. The arrow buttons move
 * a name between the lists and add or remove the matching criteria element. Choosing a selected
 * name shows an editor panel built on that element. All edits change the shared document in place;
 * ok saves it and tells the table panel to reload its filters, while cancel only closes.
 */
package com.talrotix.dialogs;

import com.talrotix.data.DataStore;
import com.talrotix.dialogs.panels.StudioPanel;
import com.talrotix.dialogs.panels.RatingPanel;
import com.talrotix.dialogs.panels.PatternPanel;
import com.talrotix.models.FilterListModel;
import com.talrotix.models.ItemListModel;
import com.talrotix.panels.DvdTablePanel;
import com.talrotix.util.ClassRegistry;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.dom4j.Element;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog for editing the filters stored in the filter document.  Each filter
 * holds a set of criteria; criteria are moved between the available and the
 * selected lists and edited with a criteria specific panel.
 */
public final class FilterEditorDialog extends JDialog
{
    /**
     * The fixed set of criterion names; each one has a branch in createCriteriaPanel, and
     * loadFilter and removeFilter rebuild the available list from this array.
     */
    private final String[] criteriaNames = new String[] { "Title", "Studio", "Audio",
        "Director", "MPAA Rating", "My Rating", "Location", "Actor", "Features",
         "Media Type" };

    /** The filter criteria are stored in a document */
    org.dom4j.Document document;
    /** This is the filter (node in document) that is currently selected */
    org.dom4j.Element currentFilter;

    /**
     * Wraps the document so the filter list shows its filter elements; refresh is called after
     * each add or remove so the list matches the document.
     */
    FilterListModel filterListModel;
    /**
     * Holds the names in the selected list; loadFilter and removeFilter replace it, so it stays
     * null until a filter is first loaded.
     */
    ItemListModel selectedCriteriaModel;

    /**
     * Registers the class with ClassRegistry once, when the class is first loaded.
     */
    static
    {
        ClassRegistry.register(FilterEditorDialog.class);
    }

    /**
     * Builds the widgets first, since the listeners and models set up below need the fields that
     * initComponents creates.
     */
    public FilterEditorDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);

        DataStore dStore = DataStore.getInstance();
        // The document must be loaded before the FilterListModel below is created on it.
        document = dStore.loadFilterDocument();

        filterList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public final void valueChanged(ListSelectionEvent e)
            {
                // Don't perform updates until the value stops adjusting
                if(e.getValueIsAdjusting())
                    return;

                // The event will tell us which list item has been highlighted
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();

                if(lsm.isSelectionEmpty())
                    return;
                else
                {
                    // The lowest selected row is used as the filter's position among the root's
                    // filter elements.
                    loadFilter(lsm.getMinSelectionIndex());
                }
            }
        });

        // Setting the real model here replaces the one set in initComponents.
        filterListModel = new FilterListModel(document);
        filterList.setModel(filterListModel);

        selectedCriteriaList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {

            public final void valueChanged(ListSelectionEvent e)
            {
                // Don't perform updates until the value stops adjusting
                if(e.getValueIsAdjusting())
                    return;

                // The event will tell us which list item has been highlighted
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();

                if(lsm.isSelectionEmpty())
                    return;
                else
                {
                    // The row index is passed on, and showCriteriaEditor reads the name at that
                    // row from selectedCriteriaModel.
                    int index = lsm.getMinSelectionIndex();
                    showCriteriaEditor(index);
                }
            }
        });

        // A fresh list copied from criteriaNames, so later item changes do not touch the array
        // itself.
        ArrayList<String> allCriteria = new ArrayList<String>(Arrays.asList(criteriaNames));
        availableCriteriaList.setModel(new ItemListModel(allCriteria));
    }

    /**
     * Builds and lays out the widgets and connects each button to one private method; the list
     * models set here are replaced in the constructor and in loadFilter.
     */
    private void initComponents()//GEN-BEGIN:initComponents // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    {
        availableCriteriaScroll = new JScrollPane();
        availableCriteriaList = new JList();
        addCriteriaButton = new JButton();
        removeCriteriaButton = new JButton();
        selectedCriteriaScroll = new JScrollPane();
        selectedCriteriaList = new JList();
        editorPanel = new JPanel();
        itemsPanel = new JPanel();
        addButton = new JButton();
        removeItemButton = new JButton();
        filterScroll = new JScrollPane();
        filterList = new JList();
        cancelButton = new JButton();
        okButton = new JButton();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Filter Editor");

        //======== availableCriteriaList ========
        {
            // The constructor sets a new model on this list built from criteriaNames.
            availableCriteriaList.setModel(new AbstractListModel() {
                String[] items = {
                    "Title", "Studio", "Actor", "Role", "Audio", "Extras/Features", "Video/Media Type"
                };
                public int getSize() { return items.length; }
                public Object getElementAt(int i) { return items[i]; }
            });
            availableCriteriaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            availableCriteriaScroll.setViewportView(availableCriteriaList);
        }

        //---- addCriteriaButton ----
        addCriteriaButton.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
        addCriteriaButton.setText(">>");
        // The ">>" button moves the chosen available name into the current filter.
        addCriteriaButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e)
            {
                addCriteria();
            }
        });

        //---- removeCriteriaButton ----
        removeCriteriaButton.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
        removeCriteriaButton.setText("<<");
        // The "<<" button moves the chosen selected name back to the available list.
        removeCriteriaButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e)
            {
                removeCriteria();
            }
        });

        //======== selectedCriteriaList ========
        {
            selectedCriteriaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            selectedCriteriaScroll.setViewportView(selectedCriteriaList);
        }

        //======== editorPanel ========
        {
            // BorderLayout lets showCriteriaEditor place one criteria panel in CENTER, filling the
            // area.
            editorPanel.setLayout(new BorderLayout());
            editorPanel.setBorder(BorderFactory.createEtchedBorder());
        }

        //======== itemsPanel ========
        {
            itemsPanel.setBorder(BorderFactory.createEtchedBorder());

            //---- addButton ----
            addButton.setText(" + ");
            // The " + " button asks for a name and appends a new filter.
            addButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e)
                {
                    addFilter();
                }
            });

            //---- removeItemButton ----
            removeItemButton.setText(" - ");
            // The " - " button deletes the chosen filter from the document.
            removeItemButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e)
                {
                    removeFilter();
                }
            });

            //======== filterList ========
            {
                // The constructor sets a FilterListModel on this list instead.
                filterList.setModel(new AbstractListModel() {
                    String[] items = {
                        "Item 1", "Item 2", "Item 3", "Item 4", "Item 5"
                    };
                    public int getSize() { return items.length; }
                    public Object getElementAt(int i) { return items[i]; }
                });
                filterScroll.setViewportView(filterList);
            }

            GroupLayout itemsPanelLayout = new GroupLayout(itemsPanel);
            itemsPanel.setLayout(itemsPanelLayout);
            // The filter list is 236 pixels wide, with the + button (49) and the - button (45)
            // below it, separated by a 7 pixel gap.
            itemsPanelLayout.setHorizontalGroup(
                itemsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(itemsPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(itemsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(filterScroll, GroupLayout.PREFERRED_SIZE, 236, GroupLayout.PREFERRED_SIZE)
                            .add(itemsPanelLayout.createSequentialGroup()
                                .add(addButton, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                                .add(7, 7, 7)
                                .add(removeItemButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            // The filter list is 116 pixels tall, and the flexible gap below it keeps the two
            // buttons at the bottom of the panel.
            itemsPanelLayout.setVerticalGroup(
                itemsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, itemsPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(filterScroll, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(itemsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(removeItemButton)
                            .add(addButton)))
            );
        }

        //---- cancelButton ----
        cancelButton.setText("cancel");
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e)
            {
                cancelAndClose();
            }
        });

        //---- okButton ----
        okButton.setText("ok");
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e)
            {
                saveAndClose();
            }
        });

        GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentPaneLayout);
        // One row holds the filter panel, the two 120 pixel wide criteria lists, and the arrow
        // buttons between them. The editor panel spans the full width below that row, with ok and
        // cancel at the bottom right.
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, contentPaneLayout.createSequentialGroup()
                    .addContainerGap(250, Short.MAX_VALUE)
                    .add(okButton)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(cancelButton)
                    .add(257, 257, 257))
                .add(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(contentPaneLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(GroupLayout.LEADING, editorPanel, GroupLayout.DEFAULT_SIZE, 605, Short.MAX_VALUE)
                        .add(contentPaneLayout.createSequentialGroup()
                            .add(itemsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(availableCriteriaScroll, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(removeCriteriaButton, 0, 0, Short.MAX_VALUE)
                                .add(addCriteriaButton, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(selectedCriteriaScroll, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(38, Short.MAX_VALUE))
        );
        // The arrow buttons start 32 pixels down, with 23 pixels between them; the editor panel is
        // 146 pixels tall.
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
                .add(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(contentPaneLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(GroupLayout.LEADING, itemsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, contentPaneLayout.createSequentialGroup()
                            .add(32, 32, 32)
                            .add(addCriteriaButton)
                            .add(23, 23, 23)
                            .add(removeCriteriaButton))
                        .add(GroupLayout.LEADING, availableCriteriaScroll, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, selectedCriteriaScroll, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(editorPanel, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(contentPaneLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(okButton)
                        .add(cancelButton))
                    .addContainerGap())
        );
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Closes the dialog first and then saves the edited document, so the filter table reloads from
     * what was just saved.
     */
    private final void saveAndClose()
    {
        setVisible(false);
        dispose();

        DataStore dStore = DataStore.getInstance();
        dStore.saveFilters(document);

        DvdTablePanel dtp = DvdTablePanel.getInstance();
        dtp.reloadFilters();
    }

    /**
     * Closes the dialog without passing the document to DataStore.saveFilters.
     */
    private final void cancelAndClose()
    {
        setVisible(false);
        dispose();
    }

    /**
     * Finds or creates the criteria element for the name at the given row of the selected list and
     * shows its editor panel. It depends on currentFilter being the filter that filled that list.
     */
    private final void showCriteriaEditor(int index)
    {
        String critName = (String)selectedCriteriaModel.getElementAt(index);
        List elements = currentFilter.elements("criteria");

        Element criteriaElement = null;
        // Takes the first criteria element whose type equals the name exactly, with case counted,
        // unlike the case-ignoring match in loadFilter.
        for(int i=0; i<elements.size(); i++)
        {
            Element current = (Element)elements.get(i);
            String type = current.attributeValue("type");
            if(type.equals(critName))
            {
                criteriaElement = current;
                break;
            }
        }

        // If this is a new criteria, add the XML
        if(criteriaElement == null)
        {
            // Adding the element here means that selecting a name always leaves a criteria element
            // in the filter, even if the panel is never used.
            criteriaElement = currentFilter.addElement("criteria");
            criteriaElement.addAttribute("type", critName);
        }

        // Create the panel
        JPanel critPanel = createCriteriaPanel(criteriaElement);

        // Set the panel into the dialog
        editorPanel.removeAll();
        // removeAll above drops the previous criterion's panel, so only one editor is shown at a
        // time.
        editorPanel.add(critPanel, BorderLayout.CENTER);
        // revalidate makes the panel lay out the new component it now contains.
        editorPanel.revalidate();
    }

    /**
     * Makes the filter at the given position currentFilter and rebuilds both criteria lists from
     * its criteria elements. The index comes from the filter list's rows, so those rows must
     * follow the document order of the filter elements.
     */
    private final void loadFilter(int index)
    {
        // Deselect the available criteria
        availableCriteriaList.setSelectedIndex(-1);
        // Start with all the criteria in the available list.
        ArrayList<String> availableCriteria = new ArrayList<String>(Arrays.asList(criteriaNames));

        // Get the selected filter
        currentFilter = (Element)document.getRootElement().elements("filter").get(index);
        // Get the criteria already in this filter
        List elements = currentFilter.elements("criteria");

        // Create a new list with the criteria in the current filter
        ArrayList<String> selectedCriteria = new ArrayList<String>();
        // Each stored type is listed as selected exactly as written, and the matching canonical
        // name is removed from the available list. For a stored "title", the available list loses
        // "Title" while the selected list shows "title".
        for(int i=0; i<elements.size(); i++)
        {
            Element current = (Element)elements.get(i);
            String critName = current.attributeValue("type");
            selectedCriteria.add(critName);

            for(int j=0; j<criteriaNames.length; j++)
            {
                if(criteriaNames[j].equalsIgnoreCase(critName) == true)
                {
                    // The removal goes by the name from criteriaNames rather than the stored type,
                    // so a case-only difference still finds the list entry.
                    availableCriteria.remove(criteriaNames[j]);
                    break;
                }
            }
        }

        // Set the two lists
        availableCriteriaList.setModel(new ItemListModel(availableCriteria));
        // Kept in a field so that the add, remove and editor methods can change and read the same
        // model the list shows.
        selectedCriteriaModel = new ItemListModel(selectedCriteria);
        selectedCriteriaList.setModel(selectedCriteriaModel);

        // Clear the editor panel
        editorPanel.removeAll();
        // repaint clears the old editor from the screen, since no criterion is selected after the
        // switch.
        editorPanel.repaint();
    }

    /**
     * Returns at once if the input dialog is cancelled (null) or left empty.
     */
    private final void addFilter()
    {
        String filterName = JOptionPane.showInputDialog(this, "Filter Name:", "New Filter");
        if(filterName == null || filterName.length() == 0)
            return;

        // The model creates a filter element, which then gets the name attribute.
        Element filter = filterListModel.addFilter("filter");
        filter.addAttribute("name", filterName);

        filterListModel.refresh();
        // Selecting the last row fires the filter list's listener, which loads the new filter for
        // editing. This relies on the new filter being listed last.
        filterList.setSelectedIndex(filterListModel.getSize()-1);
    }

    /**
     * Removes the selected filter from the document, which ok saves like the other edits; with
     * nothing selected nothing happens. The selection is cleared, as its row now shows another
     * filter.
     */
    private final void removeFilter()
    {
        int index = filterList.getSelectedIndex();
        if(index < 0)
            return;

        Element root = document.getRootElement();
        // Deletes by position, so row 2 removes the third filter element under the root.
        root.remove((Element)root.elements("filter").get(index));

        filterListModel.refresh();
        // Clearing the selection fires the listener with an empty selection, which returns without
        // loading anything.
        filterList.clearSelection();

        // The removed filter can no longer be edited, so empty the criteria lists and the editor
        currentFilter = null;
        selectedCriteriaModel = new ItemListModel(new ArrayList<String>());
        selectedCriteriaList.setModel(selectedCriteriaModel);
        availableCriteriaList.setModel(new ItemListModel(new ArrayList<String>(Arrays.asList(criteriaNames))));
        editorPanel.removeAll();
        editorPanel.repaint();
    }

    /**
     * Moves the chosen selected name back to the available list and removes its criteria element
     * from currentFilter; it does nothing when no name is chosen.
     */
    private final void removeCriteria()
    {
        String criteriaName = (String)selectedCriteriaList.getSelectedValue();
        if(criteriaName == null)
            return;
        ItemListModel model = (ItemListModel)availableCriteriaList.getModel();
        int selectedIndex = selectedCriteriaList.getSelectedIndex();

        // Remove the criteria from the current filter
        Element criteriaElement = (Element)currentFilter.selectSingleNode("criteria[@type='"+criteriaName+"']");
        if(criteriaElement == null)
        {
            // A missing element is only reported on standard output; the name is still moved back
            // between the lists below.
            System.out.println("Missing node -- should not happen");
        }
        else
            currentFilter.remove(criteriaElement);

        // Removes by the row read before this point, which is the row of the name being removed.
        selectedCriteriaModel.removeItem(selectedIndex);

        // Add the criteria back into the available list
        model.addItem(criteriaName);
    }

    /**
     * Moves the chosen available name into the selected list and appends a criteria element of
     * that type to currentFilter. It needs a loaded filter and a chosen name and otherwise
     * returns.
     */
    private final void addCriteria()
    {
        if(currentFilter == null)
            return;
        String criteriaName = (String)availableCriteriaList.getSelectedValue();
        if(criteriaName == null)
            return;

        // Remove the criteria from the available list
        ItemListModel model = (ItemListModel)availableCriteriaList.getModel();
        // Taking the name out of the available list means it cannot be added to the same filter
        // twice from here.
        model.removeItem(availableCriteriaList.getSelectedIndex());

        // Add the criteria to the selected list
        selectedCriteriaModel.addItem(criteriaName);

        // Add the criteria to the XML document
        Element criteriaElement = currentFilter.addElement("criteria");
        criteriaElement.addAttribute("type", criteriaName);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;
    private JButton cancelButton;
    private JList availableCriteriaList;
    private JPanel editorPanel;
    private JList filterList;
    private JPanel itemsPanel;
    private JScrollPane availableCriteriaScroll;
    private JScrollPane selectedCriteriaScroll;
    private JScrollPane filterScroll;
    private JButton removeCriteriaButton;
    private JButton okButton;
    private JButton removeItemButton;
    private JButton addCriteriaButton;
    private JList selectedCriteriaList;
    // End of variables declaration//GEN-END:variables

    private static JPanel createCriteriaPanel(Element criteriaElement)
    {
        // Chooses a panel class by exact match on the type. Actor, Features, Director, MPAA Rating
        // and Location share ActorPanel and differ only in the label passed to it. Title uses
        // PatternPanel, and My Rating uses RatingPanel.
        String critName = criteriaElement.attributeValue("type");
        if(critName.equals("Title") == true)
        {
            // Each panel gets the criteria element itself, so its edits go straight into the
            // document that ok saves.
            PatternPanel nsEditorPanel = new PatternPanel(criteriaElement);
            return nsEditorPanel;
        }
        else if(critName.equals("Studio") == true)
        {
            StudioPanel sPanel = new StudioPanel(criteriaElement);
            return sPanel;
        }
        else if(critName.equals("Audio") == true)
        {
            com.talrotix.dialogs.panels.AudioPanel cPanel = new com.talrotix.dialogs.panels.AudioPanel(criteriaElement);
            return cPanel;
        }
        else if(critName.equals("Media Type") == true)
        {
            com.talrotix.dialogs.panels.MediaTypePanel cPanel = new com.talrotix.dialogs.panels.MediaTypePanel(criteriaElement);
            return cPanel;
        }
        else if(critName.equals("Actor") == true)
        {
            com.talrotix.dialogs.panels.ActorPanel cPanel =
                new com.talrotix.dialogs.panels.ActorPanel(criteriaElement, "Actor(s):");
            return cPanel;
        }
        else if(critName.equals("Features") == true)
        {
            com.talrotix.dialogs.panels.ActorPanel cPanel =
                new com.talrotix.dialogs.panels.ActorPanel(criteriaElement, "Extras(s):");
            return cPanel;
        }
        else if(critName.equals("Director") == true)
        {
            com.talrotix.dialogs.panels.ActorPanel cPanel =
                new com.talrotix.dialogs.panels.ActorPanel(criteriaElement, "Director(s):");
            return cPanel;
        }
        else if(critName.equals("MPAA Rating") == true)
        {
            com.talrotix.dialogs.panels.ActorPanel cPanel =
                new com.talrotix.dialogs.panels.ActorPanel(criteriaElement, "MPAA Rating(s):");
            return cPanel;
        }
        else if(critName.equals("Location") == true)
        {
            com.talrotix.dialogs.panels.ActorPanel cPanel =
                new com.talrotix.dialogs.panels.ActorPanel(criteriaElement, "Location(s):");
            return cPanel;
        }
        else if(critName.equals("My Rating") == true)
        {
            RatingPanel rPanel = new RatingPanel(criteriaElement);
            return rPanel;
        }

        // Reached when the type is none of the ten names, for example a stored "title" in lower
        // case.
        return null;
    }
}
