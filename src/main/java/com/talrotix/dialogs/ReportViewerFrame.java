/*
 * Shows a JasperReports JRViewer in its own window titled Report Viewer, sized to the viewer by
 * pack, and hidden and disposed when the user closes it.
 */
package com.talrotix.dialogs;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import net.sf.jasperreports.view.JRViewer;

public final class ReportViewerFrame
    extends JFrame
{
    public ReportViewerFrame( JRViewer viewer )
    {
        buildWindow();

        getContentPane().add( viewer, BorderLayout.CENTER );

        pack();
    }

    /**
     * builds the viewer window
     */
    private void buildWindow()
    {
        setTitle( "Report Viewer" );

        // Closing hides and disposes the frame; JFrame's default close operation would only hide
        // it.
        addWindowListener( new WindowAdapter()
        {
            public void windowClosing( WindowEvent e )
            {
                closeWindow();
            }
        } );

        pack();
    }

    /**
     * dispose window
     */
    private void closeWindow()
    {
        setVisible( false );
        dispose();
    }
}
