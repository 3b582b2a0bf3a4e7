/*
 * Exports either the DVD collection or the wish list to a file by applying an XSL stylesheet. The
 * constructor fills the template list with the .xsl files from the application data directory. It
 * also restores the last folder and file name from AppSettings, using the desktop path when no
 * folder was saved. On ok, runExport checks the inputs and builds the output path. For DVDs it
 * calls exportDvdList, which builds a dvdlist XML document from DataStore and transforms it; for
 * the wish list it passes the stylesheet URL to WishListPanel. It then saves the folder and name
 * back to AppSettings, and the dialog closes after any attempt that gets past validation.
 */
package com.talrotix.dialogs;

import com.talrotix.ListItem;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.Setup;
import com.talrotix.helpers.XmlTransformer;
import com.talrotix.panels.WishListPanel;
import com.talrotix.amazon.DVDRec;
import com.talrotix.util.Logger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XslExportDialog extends javax.swing.JDialog
{
  private Logger logger = Logger.getLogger(XslExportDialog.class);

  /**
   * Creates new form XslExportDialog.
   *
   * @param parent the Frame from which the dialog is displayed
   * @param modal  true to block user input to other top-level windows
   */
  public XslExportDialog(Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    setLocationRelativeTo(parent);

    // build list of templates available --
    File stylesheetPath = new File(AppSettings.getDataDir());
    // Every entry in the data directory is checked, and only names ending in the exact lowercase
    // '.xsl' are offered, so 'LIST.XSL' is skipped. Entries appear in listFiles order, which File
    // does not promise to be sorted.
    File[] fileList = stylesheetPath.listFiles();
    for (int pos = 0; pos < fileList.length; pos++)
    {
      if (fileList[pos].getName().endsWith(".xsl"))
      {
        // FileEntry pairs the name shown in the combo with its File; runExport reads back the file
        // field.
        templateCombo.addItem(new FileEntry(fileList[pos].getName(), fileList[pos]));
      }     
    }
    // if the user has run this dialog before, restore the defaults
    folderField.setText(AppSettings.getLastExportDir());
    // A blank saved folder falls back to the desktop path, so a first run starts there.
    if (folderField.getText().length() == 0)
    {
      folderField.setText(Setup.getDesktopPath());
    }      
    fileNameField.setText(AppSettings.getLastExportFilename());
    
    // Pressing Enter anywhere in the dialog runs runExport through the ok button.
    getRootPane().setDefaultButton(okButton);
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()//GEN-BEGIN:initComponents
  {
    formatGroup = new ButtonGroup();
    optionsPanel = new JPanel();
    xslLabel = new JLabel();
    templateCombo = new JComboBox<>();
    exportLabel = new JLabel();
    radioPanel = new JPanel();
    dvdsRadio = new JRadioButton();
    wishListRadio = new JRadioButton();
    folderLabel = new JLabel();
    folderField = new JTextField();
    browseButton = new JButton();
    fileNameLabel = new JLabel();
    fileNameField = new JTextField();
    buttonPanel = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    optionsPanel.setLayout(new GridBagLayout());

    xslLabel.setText("XSL template");
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    // Grid rows 0, 3, 7 and 10 stack the export choice, the template, the folder and the file name
    // from top to bottom; the unused rows between them take no space.
    gridBagConstraints1.gridy = 3;
    gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
    gridBagConstraints1.anchor = GridBagConstraints.EAST;
    optionsPanel.add(xslLabel, gridBagConstraints1);

    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 1;
    gridBagConstraints2.gridy = 3;
    gridBagConstraints2.ipadx = 120;
    gridBagConstraints2.insets = new Insets(5, 15, 0, 0);
    gridBagConstraints2.anchor = GridBagConstraints.WEST;
    optionsPanel.add(templateCombo, gridBagConstraints2);

    exportLabel.setText("What to export");
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.insets = new Insets(5, 5, 0, 0);
    gridBagConstraints3.anchor = GridBagConstraints.EAST;
    optionsPanel.add(exportLabel, gridBagConstraints3);

    // DVDs is selected at the start, and the ButtonGroup then keeps exactly one of the two radios
    // selected; runExport relies on this to choose which export to run.
    dvdsRadio.setSelected(true);
    dvdsRadio.setText("DVDs");
    formatGroup.add(dvdsRadio);
    radioPanel.add(dvdsRadio);

    wishListRadio.setText("Wish List");
    formatGroup.add(wishListRadio);
    radioPanel.add(wishListRadio);

    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 1;
    gridBagConstraints4.gridy = 0;
    gridBagConstraints4.insets = new Insets(5, 15, 0, 0);
    gridBagConstraints4.anchor = GridBagConstraints.WEST;
    optionsPanel.add(radioPanel, gridBagConstraints4);

    folderLabel.setText("Save to Folder");
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 0;
    gridBagConstraints5.gridy = 7;
    gridBagConstraints5.insets = new Insets(5, 0, 5, 0);
    gridBagConstraints5.anchor = GridBagConstraints.EAST;
    optionsPanel.add(folderLabel, gridBagConstraints5);

    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 1;
    gridBagConstraints6.gridy = 7;
    gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints6.ipadx = 250;
    gridBagConstraints6.insets = new Insets(5, 15, 5, 0);
    gridBagConstraints6.anchor = GridBagConstraints.WEST;
    optionsPanel.add(folderField, gridBagConstraints6);

    browseButton.setText("browse");
    browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        onBrowse(evt);
      }
    });

    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 2;
    gridBagConstraints7.gridy = 7;
    gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
    optionsPanel.add(browseButton, gridBagConstraints7);

    fileNameLabel.setText("File name");
    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.gridx = 0;
    gridBagConstraints8.gridy = 10;
    gridBagConstraints8.insets = new Insets(0, 5, 15, 0);
    gridBagConstraints8.anchor = GridBagConstraints.EAST;
    optionsPanel.add(fileNameLabel, gridBagConstraints8);

    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    gridBagConstraints9.gridx = 1;
    gridBagConstraints9.gridy = 10;
    gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints9.insets = new Insets(0, 15, 15, 0);
    gridBagConstraints9.anchor = GridBagConstraints.WEST;
    optionsPanel.add(fileNameField, gridBagConstraints9);

    getContentPane().add(optionsPanel, BorderLayout.CENTER);

    okButton.setText("ok");
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        runExport(evt);
      }
    });

    buttonPanel.add(okButton);

    cancelButton.setText("cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        onCancel(evt);
      }
    });

    buttonPanel.add(cancelButton);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    pack();
  }//GEN-END:initComponents

  private void runExport(ActionEvent evt)//GEN-FIRST:event_runExport
  {//GEN-HEADEREND:event_runExport
    // A failed check shows a message and returns without closing, so the user can correct the
    // input and press ok again.
    if (fileNameField.getText().length() == 0)
    {
      JOptionPane.showMessageDialog(this, "Specify a filename");
      return;
    }
    // The selection is null when no .xsl file was found, because the combo is then empty.
    FileEntry namedFile = (FileEntry) templateCombo.getSelectedItem();
    File xslFile = namedFile == null ? null : namedFile.file;
    if (xslFile == null)
    {
      JOptionPane.showMessageDialog(null, "No template selected");
      return;
    }
    // Joins the two fields with '/': folder '/tmp/out' and name 'list.html' give
    // '/tmp/out/list.html'. No extension is added.
    String fullPath = folderField.getText() + "/" + fileNameField.getText();
    try
    {
      if (dvdsRadio.isSelected())
      {
        // exportDvdList catches and reports its own failures, so after a failed DVD export the
        // settings below are still saved; only a wish-list failure or a settings failure reaches
        // the catch.
        exportDvdList(xslFile, fullPath);
      }
      else if (wishListRadio.isSelected())
      {
        WishListPanel.getInstance().exportWishList(xslFile.toURL(), fullPath);
      }
              
      // save the defaults selected
      AppSettings.setLastExportDir(folderField.getText());
      AppSettings.setLastExportFilename(fileNameField.getText());
      AppSettings.save();
    }
    catch (Exception ex)
    {
      // Exceptions from the wish list export or from saving the config are logged and shown to the
      // user.
      logger.error("Unexpected exception running export", ex);
      JOptionPane.showMessageDialog(this, "Export failed: " + ex.toString());
    }

    // Runs on both the success path and the error path, so the dialog closes even after an export
    // fails.
    setVisible(false);
    dispose();
  }//GEN-LAST:event_runExport

  private void onCancel(ActionEvent evt)//GEN-FIRST:event_onCancel
  {//GEN-HEADEREND:event_onCancel
    setVisible(false);
    dispose();
  }//GEN-LAST:event_onCancel

  private void onBrowse(ActionEvent evt)//GEN-FIRST:event_onBrowse
  {//GEN-HEADEREND:event_onBrowse
    JFileChooser chooser = new JFileChooser();
    // Limited to directories because the chosen path becomes the folder part of the output path;
    // cancelling the chooser leaves folderField as it was.
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int retVal = chooser.showOpenDialog(folderField);
    if (retVal == JFileChooser.APPROVE_OPTION)
    {
      File chosen = chooser.getSelectedFile();
      folderField.setText(chosen.getAbsolutePath());      
    }
  }//GEN-LAST:event_onBrowse


  /**
   * @param xslFile the stylesheet to apply to the exported collection
   * @param path the output file to write the entire collection to
   */
  private void exportDvdList(File xslFile, String path)
  {
    // build the exportable xml document
    java.util.List dvds = DataStore.getInstance().getSortedTitles();
    // Builds a 'dvdlist' root with one 'dvd' child for each title, in the order getSortedTitles
    // returns them; DVDRec.writeTo fills each child.
    Document document = DocumentHelper.createDocument();
    Element rootElement = document.addElement("dvdlist");    
    for (int pos = 0; pos < dvds.size(); pos++)
    {
      // Every entry from getSortedTitles must be a ListItem wrapping a DVDRec, or the casts throw.
      ListItem item = (ListItem) dvds.get(pos);
      DVDRec dvdItem = (DVDRec) item.getValue();
      Element dvdElement = rootElement.addElement("dvd");
      dvdItem.writeTo(dvdElement);
    }
    
    try //to save
    {      
      // FileWriter creates or truncates the output file here, before the stylesheet is opened or
      // read.
      FileWriter writer = new FileWriter(path);
      try
      {
        URL stylesheetUrl = xslFile.toURL();
        if (stylesheetUrl == null)
        {
          logger.error("stylesheet " + xslFile.getName() + " is missing");
          return;
        }
        // The nested finally blocks close the stylesheet stream first and the writer second, each
        // one even when the step inside it throws.
        InputStream styleStream = stylesheetUrl.openStream();
        try
        {
          // The transform writes straight into the file writer, with null passed as its second
          // argument.
          XmlTransformer.transform(document, null, styleStream, writer);
        }
        finally
        {
          styleStream.close();
        }
      }
      finally
      {
        writer.close();
      }
    }
    catch (Exception ex)
    {
      // A failure is shown in a blocking MessageDialog and logged, then swallowed, so runExport
      // carries on just as it does after a success.
      new MessageDialog(null, true, ex.toString()).show();
      logger.warn("exporting wish list to browser", ex);
    }
  }
  
  // Variables declaration//GEN-BEGIN:variables
  private JButton okButton;
  private JButton cancelButton;
  private JPanel buttonPanel;
  private JTextField fileNameField;
  private JLabel fileNameLabel;
  private JLabel folderLabel;
  private JTextField folderField;
  private JButton browseButton;
  /**
   * Declared as a raw JComboBox, so runExport must cast its selected item back to FileEntry.
   */
  private JComboBox templateCombo;
  private JLabel xslLabel;
  private JRadioButton dvdsRadio;
  private JRadioButton wishListRadio;
  private JLabel exportLabel;
  private JPanel radioPanel;
  private JPanel optionsPanel;
  private ButtonGroup formatGroup;
  // End of variables declaration//GEN-END:variables

  
}
