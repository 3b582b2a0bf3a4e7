/*
 * Lets the user choose a report, which titles to include and an output format, then runs it. The
 * constructor fills the filter list from FilterStore names and the report list from the report
 * document's /root/report elements, each wrapped as a ReportEntry. On ok, runReport checks the
 * choices, closes the dialog and gathers either every record or the values of the chosen filter's
 * items. It then passes that list through filterRecords with the report's order value and hands
 * the result to ReportGenerator for preview, PDF or HTML, while the main frame shows a wait
 * cursor.
 */
package com.talrotix.dialogs;

import com.talrotix.ListItem;
import com.talrotix.MainFrame;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.FilterStore;
import com.talrotix.helpers.ReportGenerator;
import com.talrotix.util.Logger;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

import net.sf.jasperreports.engine.JRException;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The users report selection
 */
public final class ReportDialog extends JDialog {
  
  private Logger log = Logger.getLogger(ReportDialog.class);
  private JRadioButton allTitlesButton;
  private ButtonGroup titleGroup;
  private ButtonGroup formatGroup;
  private JButton cancelButton;
  /**
   * One entry per saved filter name with the other three values null; runReport passes the
   * selected entry's description to getFilterRecords.
   */
  private JComboBox<ReportEntry> filterCombo;
  private JRadioButton filteredButton;
  private JRadioButton htmlButton;
  private JPanel titlePanel;
  private JPanel formatPanel;
  private JButton okButton;
  private JRadioButton pdfButton;
  private JRadioButton printerButton;
  /**
   * One entry per report element; runReport uses its name and location for the generator and
   * passes its order to filterRecords.
   */
  private JComboBox<ReportEntry> reportCombo;

  /**
   * 
   * @param parent parent frame
   * @param modal boolean
   */
  public ReportDialog(final Frame parent, final boolean modal) {
    super(parent, modal);
    initComponents();
    // All Titles is selected by default, so the filter list starts disabled until Filtered is
    // picked.
    filterCombo.setEnabled(false);
    
    setLocationRelativeTo(parent);
    
    final String[] filters = FilterStore.getFilterNames();
    
    for (int i = 0; i < filters.length; i++) {
      final ReportEntry e = new ReportEntry(filters[i], null, null, null);
      filterCombo.addItem(e);
    }
    
    Document doc = null;
    try {
      // loadReports can return null and any exception is caught, so the report list can end up
      // empty; runReport then stops with its select-a-report message.
      doc = DataStore.getInstance().loadReports();
    } catch (Exception e) {
      log.error("loading reports", e);
    }
    
    if (doc != null) {
      final List list = doc.selectNodes("/root/report");
      for (int i = 0; i < list.size(); i++) {
        final Element el = (Element) list.get(i);
        // Each /root/report element must carry desc, name, location and order, since attribute()
        // returns null for an absent one and getStringValue is called on each result.
        final ReportEntry r = new ReportEntry(
            el.attribute("desc").getStringValue(),
            el.attribute("name").getStringValue(),
            el.attribute("location").getStringValue(),
            el.attribute("order").getStringValue());
        reportCombo.addItem(r);
      }
    }
  }

  private void initComponents() {
    titleGroup = new ButtonGroup();
    formatGroup = new ButtonGroup();
    titlePanel = new JPanel();
    allTitlesButton = new JRadioButton();
    filterCombo = new JComboBox<ReportEntry>();
    filteredButton = new JRadioButton();
    formatPanel = new JPanel();
    printerButton = new JRadioButton();
    pdfButton = new JRadioButton();
    htmlButton = new JRadioButton();
    JLabel reportLabel = new JLabel();
    reportCombo = new JComboBox<ReportEntry>();
    okButton = new JButton();
    cancelButton = new JButton();

    //======== this ========
    setTitle("Reports");
    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent e) {
        closeDialog();
      }
    });

    //======== titlePanel ========
    {
      titlePanel.setLayout(new GridBagLayout());
      titlePanel.setBorder(new EtchedBorder());

      //---- allTitlesButton ----
      allTitlesButton.setFont(new Font("Dialog", Font.PLAIN, 12));
      allTitlesButton.setSelected(true);
      allTitlesButton.setText("All Titles");
      titleGroup.add(allTitlesButton);
      // Both title buttons call updateFilterEnabled, so the combo follows whichever one titleGroup
      // now has selected.
      allTitlesButton.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          updateFilterEnabled();
        }
      });
      titlePanel.add(allTitlesButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(10, 30, 0, 0), 0, 0));
      // Column 1 of row 1, beside the Filtered button; ipadx 259 widens the combo well past its
      // natural width.
      titlePanel.add(filterCombo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE,
          new Insets(0, 20, 0, 50), 259, 0));

      //---- filteredButton ----
      filteredButton.setFont(new Font("Dialog", Font.PLAIN, 12));
      filteredButton.setText("Filtered");
      titleGroup.add(filteredButton);
      filteredButton.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          updateFilterEnabled();
        }
      });
      titlePanel.add(filteredButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(0, 30, 0, 0), 0, 0));

      //======== formatPanel ========
      {
        formatPanel.setLayout(new GridBagLayout());
        formatPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

        //---- printerButton ----
        printerButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        // Printer is the default, and formatGroup keeps the three format buttons exclusive, so
        // runReport's if/else chain takes exactly one branch.
        printerButton.setSelected(true);
        printerButton.setText("Printer");
        formatGroup.add(printerButton);
        formatPanel.add(printerButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(10, 10, 7, 0), 0, 0));

        //---- pdfButton ----
        pdfButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        pdfButton.setText("PDF");
        formatGroup.add(pdfButton);
        formatPanel.add(pdfButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(10, 44, 7, 0), 0, 0));

        //---- htmlButton ----
        htmlButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        htmlButton.setText("HTML");
        formatGroup.add(htmlButton);
        formatPanel.add(htmlButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(10, 46, 7, 38), 0, 0));
      }
      // Rows are 0 All Titles, 1 Filtered with its list, 2 report label and list, 3 format
      // buttons; this is the only cell in titlePanel with weight, so it takes any extra space.
      titlePanel.add(formatPanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE,
          new Insets(15, 20, 30, 50), 0, 7));

      //---- reportLabel ----
      reportLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
      reportLabel.setText("Select a Report");
      titlePanel.add(reportLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(15, 30, 5, 0), 16, 4));

      //---- reportCombo ----
      reportCombo.setFont(new Font("Dialog", Font.PLAIN, 12));
      titlePanel.add(reportCombo, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE,
          new Insets(15, 20, 0, 50), 259, 0));
    }
    // Spans all three columns of the content pane and fills both ways, so it grows with the
    // dialog.
    contentPane.add(titlePanel, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 22), 0, 0));

    //---- okButton ----
    okButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    okButton.setText("ok");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // runReport closes the dialog itself once the choices pass its checks.
        runReport();
      }
    });
    contentPane.add(okButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 170, 15, 0), 0, 0));

    //---- cancelButton ----
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    cancelButton.setText("cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // Closes without running anything.
        hideAndDispose();
      }
    });
    contentPane.add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 53, 15, 0), 0, 0));
    pack();

  }

  private void hideAndDispose() {
    setVisible(false);
    dispose();
  }

  /**
   * With no report selected, or Filtered chosen without a filter, a message is shown and the dialog
   * stays open. Otherwise the dialog is
   * disposed before the report runs; its fields are still readable, because dispose() releases
   * only native resources.
   */
  private void runReport() {
    final ReportEntry r = (ReportEntry) reportCombo.getSelectedItem();
    if (r == null) {
      JOptionPane.showMessageDialog(this,  "Please select a report");
      return;
    }
    if (filteredButton.isSelected() && filterCombo.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this,  "Please select a filter");
      return;
    }
    setVisible(false);
    dispose();

    // get the current cursor
    final Frame frame = MainFrame.getFrame();
    // Saved so the finally block can restore it whether the report succeeds or throws.
    final Cursor current = frame.getCursor();
    // The report work runs on the thread that handled the ok click.
    frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      final ReportGenerator gen = new ReportGenerator();
      final DataStore db = DataStore.getInstance();
      List content = null;

      if (filteredButton.isSelected()) {
        // get the list of filtered records
        final ReportEntry filter = (ReportEntry) filterCombo.getSelectedItem();
        // Looks the filter up by its stored name; only each returned item's value is kept for the
        // report.
        final List titles = db.getFilterRecords(filter.description);
        content = new ArrayList(titles.size());
        for (int i = 0; i < titles.size(); i++) {
          final ListItem o = (ListItem) titles.get(i);
          content.add(o.getValue());
        }
      } else {
        // get all records
        content = db.getRecords();
      }

      // need to filter records
      final List filtered = db.filterRecords(content, r.order);

      // Exactly one format button is selected, so one generator call runs, each given the filtered
      // list and the report's name and location.
      if (printerButton.isSelected()) {
        gen.previewReport(filtered, r.name, r.location);
      } else if (pdfButton.isSelected()) {
        gen.exportPdf(filtered, r.name, r.location);
      } else if (htmlButton.isSelected()) {
        gen.exportHtml(filtered, r.name, r.location);
      }
    } catch (JRException e) {
      // Only JRException is caught here and it is only logged, with no message to the user; any
      // other exception passes on after finally restores the cursor.
      log.error("Running report", e);
    } finally {
      // reset cursor back
      frame.setCursor(current);
    }
  }

  private void updateFilterEnabled() {
    // The current selection stays in the combo while it is disabled, but runReport reads it only
    // when Filtered is selected.
    filterCombo.setEnabled(filteredButton.isSelected() ? true : false);
  }

  /**
   * Window close box: the same hide and dispose as cancel.
   */
  private void closeDialog() {
    setVisible(false);
    dispose();
  }

}
