/*
 * Shows a non-modal list of titles that a selected filter cannot test, each with a reason, unless
 * the user has turned this popup off in settings. When the setting is off, the constructor returns
 * right after the superclass call, so no component is built and every field stays null. Otherwise
 * it builds the layout, replaces the placeholder table model with a TitleReasonTableModel over the
 * given list, sizes the first two columns and packs. The OK button hides the dialog, saves the "do
 * not show again" choice when it is ticked, and disposes the dialog.
 */
package com.talrotix.dialogs;

import com.talrotix.helpers.AppSettings;
import com.talrotix.models.TitleReasonTableModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Dialog that warns the user about titles that cannot be tested by the
 * selected filter, and could potentially skew the results.
 * 
 */
public final class MatchesDialog extends JDialog
{

    private JCheckBox doNotShowAgain;
    private JLabel firstLine;
    private JLabel secondLine;
    private JLabel thirdLine;
    private JPanel messagePanel;
    private JPanel tablePanel;
    private JPanel buttonPanel;
    private JScrollPane tableScroll;
    private JButton okButton;
    private JTable titleTable;

    /* Creates the dialog listing the titles that cannot be tested */
    public MatchesDialog( Frame parent, List reasons )
    {
        // False makes the dialog non-modal, so the user can keep it open while correcting titles.
        super( parent, false );

        // bail if this dialog should no longer be shown
        if ( !AppSettings.isEnableMissingPopup() ) {
            // Returning here skips initComponents, leaving an empty, unpacked dialog.
            return;
        }
        
        initComponents();
        setLocationRelativeTo( parent );

        
        TitleReasonTableModel model = new TitleReasonTableModel( reasons );
        // By default JTable rebuilds its columns from the new model, so the columns read below
        // belong to this model. It needs at least two columns, or getColumn(1) throws.
        titleTable.setModel( model );
     
        
        // set the min,max and preferred widths and resizeability of columns
        TableColumnModel columnModel = titleTable.getColumnModel();

       
        TableColumn column;
        column = columnModel.getColumn(0);
        // Column 0 is set and capped at 250 pixels and column 1 at 100, so resizing can only
        // shrink them below those sizes.
        column.setMaxWidth( 250 );
        column.setWidth( 250 );
        column.setPreferredWidth( 250 );
        column.setResizable( true );
        
        column = columnModel.getColumn(1);
        column.setMaxWidth( 100 );
        column.setWidth( 100 );
        column.setPreferredWidth( 100 );
        column.setResizable( true );
        
        // Packing again fits the window to the real model and widths; the pack in initComponents
        // only saw the placeholder.
        pack();
    }

   
    private void initComponents() {
        messagePanel = new JPanel();
        firstLine = new JLabel();
        secondLine = new JLabel();
        thirdLine = new JLabel();
        tablePanel = new JPanel();
        tableScroll = new JScrollPane();
        titleTable = new JTable();
        buttonPanel = new JPanel();
        doNotShowAgain = new JCheckBox();
        okButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Filter Mismatch Report");
        messagePanel.setLayout(new GridBagLayout());

        firstLine.setText("The following titles cannot be tested against the selected");
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        // REMAINDER ends the row after each label, so the lines stack vertically.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        messagePanel.add(firstLine, gridBagConstraints);

        secondLine.setText("filter due to missing required data, and could skew the results.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        messagePanel.add(secondLine, gridBagConstraints);

        thirdLine.setText("You may optionally keep this window open while correcting the problems.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 10, 20, 10);
        messagePanel.add(thirdLine, gridBagConstraints);

        getContentPane().add(messagePanel, BorderLayout.NORTH);

        tablePanel.setLayout(new BorderLayout());

        // Four empty placeholder columns, which the constructor replaces before the dialog is
        // shown.
        titleTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        titleTable.setRowSelectionAllowed(false);
        titleTable.setShowHorizontalLines(false);
        titleTable.setShowVerticalLines(false);
        // With no header, column names are never displayed.
        titleTable.setTableHeader(null);
        tableScroll.setViewportView(titleTable);

        tablePanel.add(tableScroll, BorderLayout.CENTER);

        getContentPane().add(tablePanel, BorderLayout.CENTER);

        buttonPanel.setLayout(new BorderLayout());

        doNotShowAgain.setText("Do not show again (enable in Preferences)");
        buttonPanel.add(doNotShowAgain, BorderLayout.NORTH);

        doNotShowAgain.getAccessibleContext().setAccessibleName("Do not show again (can enable in Preferences)");
        okButton.setText("ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MatchesDialog.handleOkClicked(MatchesDialog.this, evt);
            }
        });

        buttonPanel.add(okButton, BorderLayout.EAST);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        pack();
    }

    static void handleOkClicked( MatchesDialog myDialog, ActionEvent evt) {
        
        myDialog.closeDialog();
    } 

    private void closeDialog()
    {
        // The setting is cleared before AppSettings.save so that the saved settings include it,
        // and later constructions return early. An unticked box leaves the settings untouched.
        setVisible( false );

        if ( doNotShowAgain.isSelected() ) {
            AppSettings.setEnableMissingPopup(false);
            AppSettings.save();
        }
        dispose();
    }
}
