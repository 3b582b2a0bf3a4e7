/*
 * Asks which parts of the DVD data to put in an XML export, and runs that export when ok is
 * pressed. With include-all selected, the export gets an empty exclusion array. With specific
 * selected, each unchecked box adds one or more field names to leave out. The export is a single
 * DvdService.exportXml call on the DataStore instance, followed by a success or failure message.
 * Cancel and closing the window dispose the dialog without exporting.
 */
package com.talrotix.dialogs;

import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;
import com.talrotix.util.Logger;
import com.talrotix.util.DvdService;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

/**
 * Export options dialog. OK builds a list of field names to leave out of the XML export, and the
 * export writes to talrotix.xml in the data directory.
 */
public class ExportOptionsDialog extends JDialog
{
    private Logger		log = Logger.getLogger( ExportOptionsDialog.class );
	
    private JRadioButton	includeAllRadio, specificRadio;
    private JButton			cancelButton, okButton;
    private ButtonGroup		optionGroup;
    private JPanel			mainPanel, buttonPanel, specificPanel;
    /**
     * These boxes are read only when specificRadio is selected; with include-all their states are
     * ignored.
     */
    private JCheckBox		awardsBox, castBox, detailsBox, extrasBox, imageNamesBox, plotBox;

    
    public ExportOptionsDialog( Frame parent, boolean modal )
    {
        super( parent, modal );
        initComponents();
        // Comes after initComponents, whose pack sets the size used for centring.
        setLocationRelativeTo( parent );
    }

    
    private void initComponents()
    {
        optionGroup = new ButtonGroup();
        mainPanel = new JPanel();
        includeAllRadio = new JRadioButton();
        specificRadio = new JRadioButton();
        specificPanel = new JPanel();
        plotBox = new JCheckBox();
        castBox = new JCheckBox();
        detailsBox = new JCheckBox();
        awardsBox = new JCheckBox();
        imageNamesBox = new JCheckBox();
        extrasBox = new JCheckBox();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        addWindowListener( new WindowAdapter()
        {
            public void windowClosing( WindowEvent evt )
            {
                closeWindow( evt );
            }
        } );

        mainPanel.setLayout( new GridBagLayout() );

        mainPanel.setBorder( new EtchedBorder() );
        // Include-all starts selected, so pressing ok straight away exports every field.
        includeAllRadio.setSelected( true );
        includeAllRadio.setText( "Include all data (could produce a very large file)" );
        // Adding both radios to optionGroup keeps exactly one of them selected.
        optionGroup.add( includeAllRadio );
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // GridBagLayout gives empty rows no height, so the gridy values 1, 5 and 10 only fix the
        // vertical order; the 30-pixel top inset makes the gap above the second radio.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        mainPanel.add( includeAllRadio, gridBagConstraints );

        specificRadio.setText( "Include specific data (all others included by default)" );
        optionGroup.add( specificRadio );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets( 30, 0, 0, 0 );
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        mainPanel.add( specificRadio, gridBagConstraints );

        // With rows set to 3, GridLayout ignores the 4 and derives the columns from the component
        // count: six boxes give (6+3-1)/3 = 2 columns, so they fill three rows of two in the order
        // added.
        specificPanel.setLayout( new GridLayout( 3, 4 ) );

        plotBox.setText( "Plot" );
        specificPanel.add( plotBox );

        castBox.setText( "Cast List" );
        specificPanel.add( castBox );

        detailsBox.setText( "Details" );
        specificPanel.add( detailsBox );

        awardsBox.setText( "Awards" );
        specificPanel.add( awardsBox );

        imageNamesBox.setText( "Image Names" );
        specificPanel.add( imageNamesBox );

        extrasBox.setText( "Hidden Extras/Easter Eggs" );
        specificPanel.add( extrasBox );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets( 0, 20, 10, 20 );
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        mainPanel.add( specificPanel, gridBagConstraints );

        getContentPane().add( mainPanel, BorderLayout.CENTER );

        buttonPanel.setLayout( new GridBagLayout() );

        okButton.setText( "ok" );
        okButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                exportData( evt );
            }
        } );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets( 10, 0, 10, 10 );
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        buttonPanel.add( okButton, gridBagConstraints );

        cancelButton.setText( "cancel" );
        cancelButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                closeDialog( evt );
            }
        } );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets( 10, 20, 10, 20 );
        buttonPanel.add( cancelButton, gridBagConstraints );

        getContentPane().add( buttonPanel, BorderLayout.SOUTH );

        pack();
    }


    /**
     * Cancel hides and disposes the dialog without building an exclusion list or exporting.
     */
    private void closeDialog( ActionEvent evt)
    {
        setVisible( false );
        dispose();
    }


    private void exportData( ActionEvent evt)
    {
        // Disabled first so a further press cannot start a second export while this one runs.
        okButton.setEnabled( false );

        try
        {
            ArrayList exclList = new ArrayList();
            // Example: with specific selected and only Plot checked, the list gets awards, cast,
            // extras, egginfo and the four image names, eight entries in all.
            if( specificRadio.isSelected() )
            {
                if( !plotBox.isSelected() ) exclList.add( "plot" );
                if( !awardsBox.isSelected() ) exclList.add( "awards" );
                if( !castBox.isSelected() ) exclList.add( "cast" );
                // The Details box controls the field named extras, and the Hidden Extras box
                // controls the field named egginfo.
                if( !detailsBox.isSelected() ) exclList.add( "extras" );
                if( !extrasBox.isSelected() ) exclList.add( "egginfo" );
                if( !imageNamesBox.isSelected() )
                {
                    exclList.add( "imgSmall" );
                    exclList.add( "imgLarge" );
                    exclList.add( "imgUrlSmall" );
                    exclList.add( "imgUrlLarge" );
                }
            }
            // With include-all selected the list is empty, so an empty array is passed and nothing
            // is left out.
            String[] excluded = (String[])exclList.toArray( new String[exclList.size()] );
            DvdService.exportXml( DataStore.getInstance(), excluded );
            // Hiding the dialog first leaves only the confirmation on screen.
            setVisible( false );
            JOptionPane.showMessageDialog( this,  "Data exported to " + AppSettings.getDataDir() + "/talrotix.xml" );
        }
        catch( Exception ex )
        {
            // On any failure the error is logged and reported to the user, and the dialog is
            // still disposed below.
            log.error( "Unexpected error", ex );
            JOptionPane.showMessageDialog( this, "Data export failed. See the log for details.", "Export", JOptionPane.ERROR_MESSAGE );
        }
        // Reached once either message dialog is dismissed, since showMessageDialog blocks until
        // then.
        dispose();
    }


    private void closeWindow( WindowEvent evt )
    {
        setVisible( false );
        dispose();
    }
}
