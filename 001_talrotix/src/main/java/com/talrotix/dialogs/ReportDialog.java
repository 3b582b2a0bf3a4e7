/*
 * Collects report options and runs one report. The constructor fills the filter combo with filter
 * names and fills the report combo with one entry per report element of the document loaded by the
 * data agent. The scope radios choose between recent titles and the titles of a named filter;
 * updateFilterCombo keeps the filter combo enabled only while Filtered is chosen. On ok, runReport
 * closes the dialog and builds the title list. It passes that list with the chosen report's fields
 * to the data agent's search, then hands the results to the report generator for preview, PDF or
 * HTML output.
 */
package com.talrotix.dialogs;

import com.talrotix.AppController;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.data.Filter;
import com.talrotix.ColoredItem;
import com.talrotix.helpers.ReportGenerator;
import com.talrotix.util.AppLogger;

import dori.jasper.engine.JRException;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Dialog used to let the user generate a report based on given criteria.
 */
public class ReportDialog extends javax.swing.JDialog
{
   /**
    * Receives the errors from loading the report list and from running a report; neither is shown
    * to the user.
    */
   private AppLogger     log     = AppLogger.forClass(ReportDialog.class);

   /**
    * Public constructor
    *
    * @param    parent           The parent frame of this dialog
    * @param    modal            Dialog mode flag
    */
   public ReportDialog(java.awt.Frame parent, boolean modal)
   {
      super(parent, modal);
      initComponents();
      // The combo starts disabled because All Titles is preselected in initComponents; choosing
      // Filtered enables it.
      this.filterCombo.setEnabled(false);
      setLocationRelativeTo(parent);

      // Pre-load the filter data
      Filter[] filters = DVDDataAgent.getInstance().loadFilters();
      // loadFilters may return null, which leaves the filter combo empty; with Filtered chosen, ok
      // then asks for a filter.
      if (filters != null)
      {
         for (int i = 0; i < filters.length; i++)
         {
            // Only the filter name is known here
            this.filterCombo.addItem(new DisplayEntry(filters[i].name, null, null, null));
         }
      }

      // Pre-load the report list
      Document reportList = null;
      // Any failure while loading is logged and leaves reportList null, so the report combo stays
      // empty and ok only shows "Please select a report".
      try
      {
         reportList = DVDDataAgent.getInstance().loadReports();
      }
      catch (Exception ex)
      {
         log.errorWithThrowable("loading reports", ex);
      }
      if (reportList != null)
      {
         // Each /root/report element yields one entry built from its desc, name, location and
         // order attributes, in that order. All four must be present, because attribute() returns
         // null for a missing one and getStringValue is called on the result directly.
         List my_reports = reportList.selectNodes ("/root/report");
         for (int i = 0; i < my_reports.size(); i++ )
         {
             Element el = (Element) my_reports.get (i);
             reportCombo.addItem(new DisplayEntry(el.attribute("desc").getStringValue (),    // desc
                     el.attribute ("name").getStringValue (),
                     el.attribute ("location").getStringValue (),
                     el.attribute ("order").getStringValue ()));
         }
      }
   }

   /**
    * Generates the widgets
    */
   private void initComponents()
   {//GEN-BEGIN:initComponents
      // Each group makes its radios exclusive; since All Titles and Printer start selected,
      // exactly one scope radio and one format radio are selected at all times.
      scopeGroup = new javax.swing.ButtonGroup();
      formatGroup = new javax.swing.ButtonGroup();
      scopePanel = new javax.swing.JPanel();
      allTitlesRadio = new javax.swing.JRadioButton();
      filterCombo = new javax.swing.JComboBox();
      filteredRadio = new javax.swing.JRadioButton();
      formatPanel = new javax.swing.JPanel();
      printerRadio = new javax.swing.JRadioButton();
      pdfRadio = new javax.swing.JRadioButton();
      htmlRadio = new javax.swing.JRadioButton();
      javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
      reportCombo = new javax.swing.JComboBox();
      okButton = new javax.swing.JButton();
      cancelButton = new javax.swing.JButton();

      getContentPane().setLayout(new java.awt.GridBagLayout());

      setTitle("Reports");
      addWindowListener(new java.awt.event.WindowAdapter()
      {
         public void windowClosing(java.awt.event.WindowEvent evt)
         {
            closeWindow(evt);
         }
      }
      );

      scopePanel.setLayout(new java.awt.GridBagLayout());

      scopePanel.setBorder(new javax.swing.border.EtchedBorder());
      allTitlesRadio.setFont(new java.awt.Font("Dialog", 0, 12));
      allTitlesRadio.setSelected(true);
      allTitlesRadio.setText("All Titles");
      scopeGroup.add(allTitlesRadio);
      // Both scope radios route to updateFilterCombo, so the filter combo's enabled state always
      // follows the current choice.
      allTitlesRadio.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            updateFilterCombo(evt);
         }
      }
      );
      java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.insets = new java.awt.Insets(10, 30, 0, 0);
      gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
      scopePanel.add(allTitlesRadio, gridBagConstraints1);

      java.awt.GridBagConstraints gridBagConstraints01 = new java.awt.GridBagConstraints();
      gridBagConstraints01.gridx = 1;
      gridBagConstraints01.gridy = 1;
      // ipadx 259 widens both combos the same way, so the filter and report combos line up in
      // column 1.
      gridBagConstraints01.ipadx = 259;
      gridBagConstraints01.insets = new java.awt.Insets(0, 20, 0, 50);
      scopePanel.add(filterCombo, gridBagConstraints01);

      filteredRadio.setFont(new java.awt.Font("Dialog", 0, 12));
      filteredRadio.setText("Filtered");
      scopeGroup.add(filteredRadio);
      filteredRadio.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            updateFilterCombo(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
      gridBagConstraints11.gridx = 0;
      gridBagConstraints11.gridy = 1;
      gridBagConstraints11.insets = new java.awt.Insets(0, 30, 0, 0);
      gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
      scopePanel.add(filteredRadio, gridBagConstraints11);

      formatPanel.setLayout(new java.awt.GridBagLayout());

      formatPanel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
      printerRadio.setFont(new java.awt.Font("Dialog", 0, 12));
      printerRadio.setSelected(true);
      printerRadio.setText("Printer");
      formatGroup.add(printerRadio);
      java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridy = 0;
      gridBagConstraints8.insets = new java.awt.Insets(10, 10, 7, 0);
      formatPanel.add(printerRadio, gridBagConstraints8);

      pdfRadio.setFont(new java.awt.Font("Dialog", 0, 12));
      pdfRadio.setText("PDF");
      formatGroup.add(pdfRadio);
      java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
      gridBagConstraints12.gridx = 1;
      gridBagConstraints12.gridy = 0;
      gridBagConstraints12.insets = new java.awt.Insets(10, 44, 7, 0);
      formatPanel.add(pdfRadio, gridBagConstraints12);

      htmlRadio.setFont(new java.awt.Font("Dialog", 0, 12));
      htmlRadio.setText("HTML");
      formatGroup.add(htmlRadio);
      java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
      gridBagConstraints13.gridx = 2;
      gridBagConstraints13.gridy = 0;
      gridBagConstraints13.insets = new java.awt.Insets(10, 46, 7, 38);
      formatPanel.add(htmlRadio, gridBagConstraints13);

      java.awt.GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
      gridBagConstraints20.gridx = 1;
      gridBagConstraints20.gridy = 3;
      gridBagConstraints20.ipady = 7;
      gridBagConstraints20.insets = new java.awt.Insets(15, 20, 30, 50);
      gridBagConstraints20.weightx = 1.0;
      gridBagConstraints20.weighty = 1.0;
      // The format panel is nested inside the scope panel at row 3, below the report combo, rather
      // than added to the content pane.
      scopePanel.add(formatPanel, gridBagConstraints20);

      jLabel1.setFont(new java.awt.Font("Dialog", 0, 12));
      jLabel1.setText("Select a Report");
      java.awt.GridBagConstraints gridBagConstraints30 = new java.awt.GridBagConstraints();
      gridBagConstraints30.gridx = 0;
      gridBagConstraints30.gridy = 2;
      gridBagConstraints30.ipadx = 16;
      gridBagConstraints30.ipady = 4;
      gridBagConstraints30.insets = new java.awt.Insets(15, 30, 5, 0);
      gridBagConstraints30.anchor = java.awt.GridBagConstraints.WEST;
      scopePanel.add(jLabel1, gridBagConstraints30);

      reportCombo.setFont(new java.awt.Font("Dialog", 0, 12));
      java.awt.GridBagConstraints gridBagConstraints40 = new java.awt.GridBagConstraints();
      gridBagConstraints40.gridx = 1;
      gridBagConstraints40.gridy = 2;
      gridBagConstraints40.ipadx = 259;
      gridBagConstraints40.insets = new java.awt.Insets(15, 20, 0, 50);
      scopePanel.add(reportCombo, gridBagConstraints40);

      java.awt.GridBagConstraints gridBagConstraints50 = new java.awt.GridBagConstraints();
      gridBagConstraints50.gridx = 0;
      gridBagConstraints50.gridy = 0;
      gridBagConstraints50.gridwidth = 3;
      gridBagConstraints50.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints50.insets = new java.awt.Insets(10, 10, 0, 22);
      gridBagConstraints50.weightx = 1.0;
      gridBagConstraints50.weighty = 1.0;
      getContentPane().add(scopePanel, gridBagConstraints50);

      okButton.setFont(new java.awt.Font("Dialog", 0, 12));
      okButton.setText("ok");
      okButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            runReport(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints60 = new java.awt.GridBagConstraints();
      gridBagConstraints60.gridx = 0;
      gridBagConstraints60.gridy = 1;
      gridBagConstraints60.insets = new java.awt.Insets(5, 170, 15, 0);
      getContentPane().add(okButton, gridBagConstraints60);

      cancelButton.setFont(new java.awt.Font("Dialog", 0, 12));
      cancelButton.setText("cancel");
      cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            hideDialog(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints70 = new java.awt.GridBagConstraints();
      gridBagConstraints70.gridx = 1;
      gridBagConstraints70.gridy = 1;
      gridBagConstraints70.insets = new java.awt.Insets(5, 53, 15, 0);
      getContentPane().add(cancelButton, gridBagConstraints70);

      pack();
   }//GEN-END:initComponents

   /**
    * Hides the dialog when cancel is pressed.  Does not run the report
    *
    * @param    evt              ActionEvent from the cancel button
    */
   private void hideDialog (java.awt.event.ActionEvent evt)
   {
      setVisible (false);
      dispose ();
   }


   /**
    * Generates the report
    *
    * @param    evt              ActionEvent when OK is pressed
    */
   private void runReport (java.awt.event.ActionEvent evt)
   {
      DisplayEntry report = (DisplayEntry) reportCombo.getSelectedItem();
      // getSelectedItem gives null when the report combo is empty, which happens when loading the
      // report list failed or found no report elements.
      if (report == null)
      {
         javax.swing.JOptionPane.showMessageDialog (this, "Please select a report");
      }
      else if (filteredRadio.isSelected() && filterCombo.getSelectedItem() == null)
      {
         javax.swing.JOptionPane.showMessageDialog (this, "Please select a filter");
      }
      else
      {
         // The widgets are still read after dispose; dispose frees the native window but leaves
         // the Swing components' selection state intact.
         setVisible(false);
         dispose();
         Cursor oldCursor = AppController.getInstance().getMainFrame().getCursor();
         // The wait cursor goes on the main frame because this dialog is already hidden; the
         // finally block restores the previous cursor even when an exception escapes.
         AppController.getInstance().getMainFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
         try
         {
            ReportGenerator rg = new com.talrotix.helpers.ReportGenerator();
            DVDDataAgent dda = DVDDataAgent.getInstance();

            // Determine the set of titles to report on
            List dvds;
            // Filtered titles come from the filter looked up by the label of the chosen entry, and
            // each ColoredItem is unwrapped with getValue(). All Titles uses getRecentDvds()
            // instead.
            if (filteredRadio.isSelected())
            {
               DisplayEntry selectedItem = (DisplayEntry) filterCombo.getSelectedItem();
               List dvd_list = dda.getDvdsForFilterName(selectedItem.label);
               dvds = new ArrayList(dvd_list.size());
               for (int i=0; i<dvd_list.size(); i++)
               {
                  dvds.add(((ColoredItem) dvd_list.get(i)).getValue());
               }
            }
            else
            {
               dvds = dda.getRecentDvds();
            }
            // The title list and the report entry's value go to the data agent's search; the
            // entry's key and path then tell the generator which report to run.
            List results = DVDDataAgent.getInstance().searchDvds(dvds, report.value);

            // Run the report
            if (printerRadio.isSelected())
            {
               rg.preview(results, report.key, report.path);
            }
            else if (pdfRadio.isSelected())
            {
               rg.exportPdf(results, report.key, report.path);
            }
            else if (htmlRadio.isSelected())
            {
               rg.exportHtml(results, report.key, report.path);
            }
         }
         catch (JRException ex)
         {
            // Only JRException is caught here; it is logged, and the user gets no message. Any
            // other exception propagates after the finally block has restored the cursor.
            log.errorWithThrowable("Running report", ex);
         }
         finally
         {
            AppController.getInstance().getMainFrame().setCursor(oldCursor);
         }
      }
   }


   /**
    * Enables the filter combo box only while the filtered option is selected
    *
    * @param    evt              Triggering event
    */
   private void updateFilterCombo (java.awt.event.ActionEvent evt)
   {
      if (this.filteredRadio.isSelected())
      {
         this.filterCombo.setEnabled(true);
      }
      else
      {
         this.filterCombo.setEnabled(false);
      }
   }

   /**
    * Closes the dialog when its window is closed.
    *
    * @param    evt              Triggering event
    */
   private void closeWindow (java.awt.event.WindowEvent evt)
   {//GEN-FIRST:event_closeWindow
      // Closing the window acts like cancel: the dialog is hidden and released, and no report
      // runs.
      setVisible (false);
      dispose ();
   }//GEN-LAST:event_closeWindow


   //  Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JRadioButton allTitlesRadio;
   private javax.swing.ButtonGroup scopeGroup;
   private javax.swing.ButtonGroup formatGroup;
   private javax.swing.JButton cancelButton;
   private javax.swing.JComboBox filterCombo;
   private javax.swing.JRadioButton filteredRadio;
   private javax.swing.JRadioButton htmlRadio;
   private javax.swing.JPanel scopePanel;
   private javax.swing.JPanel formatPanel;
   private javax.swing.JButton okButton;
   private javax.swing.JRadioButton pdfRadio;
   private javax.swing.JRadioButton printerRadio;
   private javax.swing.JComboBox reportCombo;
   // End of variables declaration//GEN-END:variables
}
