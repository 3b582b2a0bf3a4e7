/*
 * Wraps a JColorChooser with ok and cancel buttons, either modal or modeless. Ok copies the
 * chooser's colour into the public selectedColor field before disposing the dialog. Cancel or
 * closing the window disposes it without touching that field. Callers read selectedColor once the
 * dialog is hidden and take null to mean no choice.
 */
package com.talrotix.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ColorDialog extends JDialog
{
   public Color selectedColor = null;

   public ColorDialog(Frame owner, boolean modal )
   {
      super( owner, modal );
      init();
      // Centred on the owner only after init has packed, so the final size is known when the
      // position is worked out.
      setLocationRelativeTo( owner );
      // Pressing Enter anywhere in the dialog triggers ok.
      this.getRootPane().setDefaultButton(okButton);
   }

   private void init()
   {
      colorChooser = new JColorChooser();
      buttonPanel = new JPanel();
      okButton = new JButton();
      cancelButton = new JButton();

      //properties
      this.addWindowListener( new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            ColorDialog.this.onClose(e);
         }
      });

      //componentry
      this.getContentPane().add( colorChooser, BorderLayout.CENTER );

      okButton.setText( "ok" );
      okButton.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            ColorDialog.this.onOk(e);
         }
      });
      buttonPanel.add( okButton );

      cancelButton.setText( "cancel" );
      cancelButton.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            ColorDialog.this.onCancel(e);
         }
      });
      buttonPanel.add( cancelButton );

      this.getContentPane().add( buttonPanel, BorderLayout.SOUTH );
      this.pack();
   }

   private void onOk( ActionEvent e )
   {
      // The colour is taken at the moment ok is pressed, just before the dialog goes away.
      selectedColor = colorChooser.getColor();
      this.setVisible( false );
      this.dispose();
   }

   private void onCancel( ActionEvent e )
   {
      this.setVisible( false );
      this.dispose();
   }

   private void onClose( WindowEvent e )
   {
      this.setVisible( false );
      this.dispose();
   }

   private JColorChooser colorChooser;
   private JPanel buttonPanel;
   private JButton okButton;
   private JButton cancelButton;

   public static void main( String[] args )
   {
      ColorDialog dialog = new ColorDialog( new JFrame(), true );
      // A modal show blocks until ok, cancel or close disposes the dialog, so the print sees the
      // final selectedColor, or null.
      dialog.show();
      System.out.println( dialog.selectedColor );
   }

}
