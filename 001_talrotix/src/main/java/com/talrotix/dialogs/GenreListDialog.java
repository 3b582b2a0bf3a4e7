/*
 * Lets the user edit the stored genre list in a single-selection list. The constructor fills a
 * DefaultListModel from the data agent. The + and - handlers change only that in-memory model. The
 * ok handler writes the whole model back through the data agent, then tells the edit and details
 * panels to reload their genre choices. Nothing is stored until ok is pressed, so closing the
 * window drops every edit.
 */
package com.talrotix.dialogs;

import com.talrotix.data.DVDDataAgent;
import com.talrotix.panels.DvdEditPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * Maintenance dialog for genres.
 */
public class GenreListDialog extends javax.swing.JDialog
{

   /**
    * Public constructor
    *
    * @param    parent           Parent frame
    * @param    modal            Dialog mode flag
    */
   public GenreListDialog(java.awt.Frame parent, boolean modal)
   {
      super(parent, modal);
      // initComponents must run first because it creates okButton and genreList, which the next
      // lines use, and its pack() gives the dialog a size so setLocationRelativeTo can center it
      // on the parent.
      initComponents();
      setLocationRelativeTo(parent);
      // The text field has no action listener of its own, so pressing Enter in it fires ok and
      // saves the list rather than adding the typed genre.
      getRootPane().setDefaultButton(okButton);

      List <String> items = DVDDataAgent.getInstance().loadGenres();
      // A DefaultListModel is installed so the add, remove and save handlers can cast getModel()
      // back to it and change it in place; rows keep the order that loadGenres returned.
      DefaultListModel dlm = new DefaultListModel();
      for (int i = 0; i < items.size(); i++)
      {
         dlm.addElement((String)items.get(i));
      }
      genreList.setModel(dlm);
   }

   /**
    * Generates the widgets
    */
   private void initComponents()
   {//GEN-BEGIN:initComponents
      scrollPane = new javax.swing.JScrollPane();
      genreList = new javax.swing.JList();
      bottomPanel = new javax.swing.JPanel();
      newGenreField = new javax.swing.JTextField();
      addButton = new javax.swing.JButton();
      removeButton = new javax.swing.JButton();
      okButton = new javax.swing.JButton();

      setTitle("Edit Genre List");
      addWindowListener(new java.awt.event.WindowAdapter()
      {
         public void windowClosing(java.awt.event.WindowEvent evt)
         {
            closeWindow(evt);
         }
      }
      );

      genreList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
      scrollPane.setViewportView(genreList);

      getContentPane().add(scrollPane, "Center");

      bottomPanel.setLayout(new java.awt.GridBagLayout());

      java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
      gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
      // ipadx widens the field's minimum size by 200 pixels, and weightx 1.0 gives it all extra
      // width when the dialog is resized, so the buttons keep their size.
      gridBagConstraints1.ipadx = 200;
      gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 0);
      gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints1.weightx = 1.0;
      bottomPanel.add(newGenreField, gridBagConstraints1);

      addButton.setText("+");
      addButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            addGenre(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
      gridBagConstraints2.insets = new java.awt.Insets(10, 30, 10, 10);
      gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
      bottomPanel.add(addButton, gridBagConstraints2);

      removeButton.setText("-");
      removeButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            removeSelectedGenre(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
      gridBagConstraints3.insets = new java.awt.Insets(10, 10, 10, 30);
      gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
      bottomPanel.add(removeButton, gridBagConstraints3);

      okButton.setText("ok");
      okButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            saveGenres(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
      gridBagConstraints4.insets = new java.awt.Insets(10, 30, 10, 10);
      gridBagConstraints4.anchor = java.awt.GridBagConstraints.EAST;
      bottomPanel.add(okButton, gridBagConstraints4);

      getContentPane().add(bottomPanel, "South");

      pack();
   }//GEN-END:initComponents

   /**
    * Event handler for the ok button; saves the genre list
    *
    * @param    evt              ActionEvent from the ok button
    */
   private void saveGenres (java.awt.event.ActionEvent evt)
   {
      DefaultListModel dlm = (DefaultListModel) this.genreList.getModel();
      // The model is copied in display order, so the stored list matches what the user sees,
      // including any repeated entries added with +.
      ArrayList genres = new ArrayList(dlm.getSize());
      for (int i=0; i<dlm.getSize(); i++)
      {
         genres.add(dlm.getElementAt(i));
      }
      DVDDataAgent.getInstance().saveGenres(genres);
      setVisible(false);

      // Refresh the panels that hold these values
      if (DvdEditPanel.instance != null)
      {
         DvdEditPanel.instance.populateGenres();
      }
      if (com.talrotix.panels.DvdDetailsPanel.instance != null)
      {
         com.talrotix.panels.DvdDetailsPanel.instance.refreshOptions();
      }

      dispose();
   }

   /**
    * Event handler for removing the selected genre from the list
    *
    * @param    evt              ActionEvent from the remove button
    */
   private void removeSelectedGenre (java.awt.event.ActionEvent evt)
   {
      DefaultListModel dlm = (DefaultListModel) this.genreList.getModel();
      int currentIndex = this.genreList.getSelectedIndex();
      // getSelectedIndex gives -1 when no row is selected, and in that case the button does
      // nothing.
      if (currentIndex < 0)
      {
         return;
      }
      dlm.remove(currentIndex);
   }

   /**
    * Event handler for adding a genre to the list
    *
    * @param    evt              ActionEvent from the add button
    */
   private void addGenre (java.awt.event.ActionEvent evt)
   {
      String newName = this.newGenreField.getText();
      // Only an empty field is rejected: text made of spaces is added as typed, repeats are not
      // checked, and the field keeps its text after the add.
      if (newName.length() == 0)
      {
         return;
      }

      ((DefaultListModel) this.genreList.getModel()).addElement(newName);
   }

   /**
    * Closes the dialog when its window is closed.
    *
    * @param    evt              Triggering event
    */
   private void closeWindow (java.awt.event.WindowEvent evt)
   {//GEN-FIRST:event_closeWindow
      // Closing the window this way skips saveGenres, so the model's changes are thrown away with
      // the dialog.
      setVisible (false);
      dispose ();
   }//GEN-LAST:event_closeWindow


   //  Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JButton addButton;
   private javax.swing.JList genreList;
   private javax.swing.JPanel bottomPanel;
   private javax.swing.JScrollPane scrollPane;
   private javax.swing.JTextField newGenreField;
   private javax.swing.JButton okButton;
   private javax.swing.JButton removeButton;
   // End of variables declaration//GEN-END:variables
}
