/*
 * Lets the user edit the stored list of genre names. The constructor builds the widgets, then
 * copies the strings returned by the data store's loadGenres into a DefaultListModel shown by the
 * list; the add and remove buttons change only that model. Pressing OK, or Enter through the
 * default button, copies the model back into a new list, saves it, refreshes the edit panel's
 * genre lists when a panel instance exists, and disposes the dialog. Closing the window discards
 * every change.
 */
package com.talrotix.dialogs;

import com.talrotix.data.DataStore;
import com.talrotix.panels.DvdEditPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * GUI dialog to allow editing the custom genre list
 */
public final class GenreListDialog extends JDialog {

    private JButton addButton;
    private JList genreList;
    private JPanel buttonPanel;
    private JScrollPane scrollPane;
    private JTextField newGenreField;
    private JButton okButton;
    private JButton removeButton;

    /**
     * Components must be built before the model is filled, since genreList is null until
     * initComponents runs; each stored genre is cast to String, so a non-String entry raises
     * ClassCastException here.
     */
    public GenreListDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        getRootPane().setDefaultButton(okButton);

        List genreStrings = DataStore.getInstance().loadGenres();
        DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < genreStrings.size(); i++) {
            model.addElement((String) genreStrings.get(i));
        }
        genreList.setModel(model);
    }

    private void initComponents() {
        scrollPane = new JScrollPane();
        genreList = new JList();
        buttonPanel = new JPanel();
        newGenreField = new JTextField();
        addButton = new JButton();
        removeButton = new JButton();
        okButton = new JButton();
        GridBagConstraints gridBagConstraints;

        setTitle("Edit Genre List");
        // Closing the window goes to close(), so edits made since opening are dropped rather than
        // saved.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(GenreListDialog.this, evt);
            }
        });
        genreList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane.setViewportView(genreList);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        buttonPanel.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The 200-pixel internal padding and the weight of 1.0 give the text field most of the
        // row's width, leaving the +, - and ok buttons at their natural size.
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.insets = new Insets(10, 10, 10, 0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        buttonPanel.add(newGenreField, gridBagConstraints);

        addButton.setText("+");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddClicked(GenreListDialog.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 30, 10, 10);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        buttonPanel.add(addButton, gridBagConstraints);

        removeButton.setText("-");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemoveClicked(GenreListDialog.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 10, 10, 30);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        buttonPanel.add(removeButton, gridBagConstraints);

        okButton.setText("ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onOkClicked(GenreListDialog.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 30, 10, 10);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        buttonPanel.add(okButton, gridBagConstraints);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Saves current list to store and closes this dialog.
     */
    private void saveGenres() {
        // The cast holds because the constructor installed a DefaultListModel; the copy keeps the
        // list's on-screen order.
        DefaultListModel model = (DefaultListModel) genreList.getModel();
        ArrayList genres = new ArrayList(model.getSize());
        for (int i = 0; i < model.getSize(); i++) {
            genres.add(model.getElementAt(i));
        }

        // Saving comes before the reload so the edit panel reads the new list; the panel is
        // refreshed only when its static instance has been set.
        DataStore.getInstance().saveGenres(genres);
        setVisible(false);
        if (DvdEditPanel.instance != null) {
            DvdEditPanel.instance.reloadGenreLists();
        }
        dispose();
    }

    /**
     * Removes the currently selected genre from the list (if one is selected).
     */
    private void removeSelectedGenre() {
        DefaultListModel model = (DefaultListModel) genreList.getModel();
        // getSelectedIndex returns -1 when nothing is selected, which the guard turns into a
        // no-op.
        int removeIndex = genreList.getSelectedIndex();
        if (removeIndex < 0) return;
        model.remove(removeIndex);
    }

    /**
     * Adds the genre in the text field to the list (if the field is not empty)
     */
    private void addGenre() {
        String newGenreStr = newGenreField.getText();
        // Only the empty string is rejected: whitespace-only text and names already in the list
        // are added as typed, and the field keeps its text after adding.
        if (newGenreStr.length() == 0) return;

        DefaultListModel model = (DefaultListModel) genreList.getModel();
        model.addElement(newGenreStr);
    }

    /**
     * Closes this dialog without saving any changes.
     */
    private void close() {
        setVisible(false);
        dispose();
    }

    /**
     * These static handlers let the anonymous listeners forward to private methods of the dialog;
     * the event argument is not used.
     */
    static void onWindowClosing(GenreListDialog source,
                                WindowEvent evt) {
        source.close();
    }

    static void onAddClicked(GenreListDialog source,
                             ActionEvent evt) {
        source.addGenre();
    }

    static void onRemoveClicked(GenreListDialog source,
                                ActionEvent evt) {
        source.removeSelectedGenre();
    }

    static void onOkClicked(GenreListDialog source,
                            ActionEvent evt) {
        source.saveGenres();
    }
}
