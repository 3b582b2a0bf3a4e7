/*
 * Top-level window that shows a supplied report viewer and disposes itself when the user closes
 * it.
 */
package com.talrotix.dialogs;

import dori.jasper.view.JRViewer;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ReportFrame extends JFrame
{
   public ReportFrame( JRViewer viewer )
   {
      init();
      getContentPane().add( viewer, BorderLayout.CENTER );
      // Packs again after the viewer is added so the frame is sized to it; the pack inside init
      // sees an empty frame.
      pack();
   }

   private void init()
   {
      //gui properties
      setTitle( "Report Viewer" );
      addWindowListener( new WindowAdapter()
      {
         public void windowClosing( WindowEvent e )
         {
            onClose( e );
         }
      });

      pack();
   }

   private void onClose( WindowEvent e )
   {
      this.setVisible(false);
      this.dispose();
   }

   public static void main( String[] args )
   {
   }
}
