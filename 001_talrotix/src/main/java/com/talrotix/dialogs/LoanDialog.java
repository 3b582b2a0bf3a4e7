/*
 * Collects a borrower name and a reminder period in days, then marks each selected DVD as loaned
 * and saves it through the data agent. The OK handler checks both fields; on an error it shows a
 * message and returns focus to the bad field. It closes the dialog only after the loop over the
 * selection finishes. Cancel and the window's close box just hide and dispose it.
 */
package com.talrotix.dialogs;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class LoanDialog extends JDialog {

	private DVDDataAgent dataAgent;
	/**
	 * ColoredItem wrappers whose values are DvdItems. They are read only when OK is pressed, so
	 * assigning them after buildUi is enough.
	 */
	private List selectedItems;

 private JButton cancelButton;
  private JLabel daysLabel;
  private JTextField daysField;
  private JButton okButton;
  private JTextField nameField;
  private JLabel remindLabel;
  private JLabel loanedToLabel;
	
	
	
  public LoanDialog(Frame parent, boolean modal, DVDDataAgent dataAgent, List selected)
  {
    super(parent, modal);
    // buildUi ends with pack, so the dialog's size is known when it is centered on the parent
    // below.
    buildUi();
    
    //center on parent
    this.setLocationRelativeTo(parent);
    this.dataAgent = dataAgent;
    this.selectedItems = selected;
    
  }

    private void buildUi()
    {
        nameField = new JTextField();
        remindLabel = new JLabel();
        daysLabel = new JLabel();
        daysField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        loanedToLabel = new JLabel();
        GridBagConstraints gridBagConstraints;

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Mark as loaned...");
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                closeFromWindow(evt);
            }
        });

        nameField.setToolTipText("Name/initials of person DVD(s) loaned to");
        nameField.setBorder(null);
        nameField.setPreferredSize(new Dimension(4, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The field's own preferred width is tiny, so its cell width comes mostly from this ipadx.
        gridBagConstraints.ipadx = 116;
        gridBagConstraints.insets = new Insets(15, 10, 0, 0);
        getContentPane().add(nameField, gridBagConstraints);

        remindLabel.setFont(new Font("Dialog", 0, 12));
        remindLabel.setText("remind me in");
        remindLabel.setPreferredSize(new Dimension(73, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(15, 10, 0, 37);
        getContentPane().add(remindLabel, gridBagConstraints);

        daysLabel.setFont(new Font("Dialog", 0, 12));
        daysLabel.setText("days");
        daysLabel.setPreferredSize(new Dimension(41, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(15, 10, 0, 27);
        getContentPane().add(daysLabel, gridBagConstraints);

        daysField.setBorder(null);
        daysField.setPreferredSize(new Dimension(0, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 30;
        // The days field shares column 2 with the "remind me in" label; the 90-pixel left inset
        // pushes it past the label's text so the row reads as one sentence.
        gridBagConstraints.insets = new Insets(15, 90, 0, 0);
        getContentPane().add(daysField, gridBagConstraints);

        okButton.setFont(new Font("Dialog", 0, 12));
        okButton.setText("ok");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                saveLoan(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(20, 30, 20, 53);
        getContentPane().add(okButton, gridBagConstraints);

        cancelButton.setFont(new Font("Dialog", 0, 12));
        cancelButton.setText("cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                closeDialog(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        // Cancel shares row 1 and column 1 with OK but spans two columns, and its 110-pixel left
        // inset places it beside OK instead of on top of it.
        gridBagConstraints.insets = new Insets(20, 110, 20, 70);
        getContentPane().add(cancelButton, gridBagConstraints);

        loanedToLabel.setFont(new Font("Dialog", 0, 12));
        loanedToLabel.setText("Loaned out to");
        loanedToLabel.setPreferredSize(new Dimension(75, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 15;
        gridBagConstraints.insets = new Insets(15, 20, 0, 0);
        getContentPane().add(loanedToLabel, gridBagConstraints);

        pack();
    }

    private void closeDialog(ActionEvent evt)
  {
    this.setVisible(false);
    this.dispose();
  }

  private void saveLoan(ActionEvent evt)
  {
    //validate days field
    String sDays = daysField.getText();
    // One or two digits with a value from 1 to 99 pass, and the text is handed to setLoan as typed.
    if( !sDays.matches("[0-9]{1,2}") || Integer.parseInt(sDays) == 0)
    {
      JOptionPane.showMessageDialog(this, "Days must be between 1 and 99");
      daysField.requestFocus();
      return;
    }
    //validate name field
    String sName = nameField.getText();
    // Only an empty string is rejected; a name made only of spaces passes and is handed on as
    // typed.
    if(sName.length() == 0)
    {
      JOptionPane.showMessageDialog(this, "Please specify who you loaned to");
      nameField.requestFocus();
      return;
    } 
    
    //mark all selected items as loaned
    for(int i=0; i<selectedItems.size(); i++)
    {
      // Items are updated and persisted one at a time with the same name and days text; an empty
      // selection saves nothing and just closes the dialog.
      DvdItem item = (DvdItem)((ColoredItem)selectedItems.get(i)).getValue();
      //set loaned to
      item.setLoan(sName, sDays);
      //persist the change
      dataAgent.updateDvd(item);      
    }
    
    // Reached only when both fields pass, so invalid input keeps the dialog open for correction.
    this.setVisible(false);
    this.dispose();
  }

    private void closeFromWindow(WindowEvent evt)
    {
        // Closing from the window's title bar behaves like Cancel, and nothing is saved.
        this.setVisible(false);
        this.dispose();
    }
}
