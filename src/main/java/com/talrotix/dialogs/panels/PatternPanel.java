/*
 * Edits one dom4j element as a small form: a text field for the text of its "pattern" child and a
 * checkbox for its "regex" attribute. The constructor builds the components first, then copies the
 * element's current values into them. After that, every key release, focus loss and checkbox click
 * writes both values back through savePattern. The element therefore always mirrors the panel, and
 * nothing has to be saved when the dialog closes.
 */
package com.talrotix.dialogs.panels;

import com.talrotix.helpers.BrowserLauncher;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.dom4j.Element;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public final class PatternPanel extends JPanel {

  Element patternElement;

  /** Creates new form PatternPanel */
  public PatternPanel(Element patternElement) {
    initComponents();
    this.patternElement = patternElement;

    // Loading runs through setText and setSelected, not user events, so it fires none of the
    // listeners and writes nothing back to the element.
    this.patternField.setText(patternElement.elementText("pattern"));
    // Only the exact value "1" shows as checked; "0", any other value or a missing attribute
    // leaves the box clear.
    this.regexCheckBox.setSelected("1".equals(patternElement.attributeValue("regex")));
  }

  private void initComponents() {
    this.titleLabel = new JLabel();
    this.patternField = new JTextField();
    this.hintLabel = new JLabel();
    this.regexCheckBox = new JCheckBox();
    this.helpLabel = new JLabel();

    this.titleLabel.setText("Title:");

    // keyReleased arrives after the typed character is in the field, so the text saved while
    // typing holds the last keystroke.
    this.patternField.addFocusListener(new FocusAdapter() {
      public final void focusLost(FocusEvent event) {
        PatternPanel.this.onPatternFocusLost();
      }
    });
    this.patternField.addKeyListener(new KeyAdapter() {
      public final void keyReleased(KeyEvent event) {
        PatternPanel.this.onPatternTyped();
      }
    });

    // Style 0 is plain; the help label at style 2 is italic, which sets it apart as a clickable
    // hint.
    this.hintLabel.setFont(new Font("Lucida Grande", 0, 10));
    this.hintLabel.setText("You may use an exact or partial match");

    this.regexCheckBox.setText("Use regular expression match");
    this.regexCheckBox.setToolTipText("Use regex for matching (slower)");
    // The empty border and zero margin strip the checkbox's padding, so it starts at the same
    // leading edge as the pattern field in the column beside the title.
    this.regexCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.regexCheckBox.setMargin(new Insets(0, 0, 0, 0));
    this.regexCheckBox.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent event) {
        PatternPanel.this.onCheckToggled();
      }
    });

    this.helpLabel.setFont(new Font("Lucida Grande", 2, 10));
    this.helpLabel.setText("What's this?");
    this.helpLabel.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
    // The label stands in for a link button: only a mouse click triggers it, not the keyboard.
    this.helpLabel.addMouseListener(new MouseAdapter() {
      public final void mouseClicked(MouseEvent event) {
        PatternPanel.openRegexHelp();
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // The hint spans the full width, and the title sits left of a column holding the field and a
    // checkbox row. The gap after the checkbox prefers 26 but can grow without limit, which pushes
    // the help label to the trailing edge. The field and the hint stretch with the panel's width.
    layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                                  .add(layout.createSequentialGroup()
                                               .addContainerGap()
                                               .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                             .add(this.hintLabel, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
                                                             .add(layout.createSequentialGroup()
                                                                            .add(this.titleLabel)
                                                                            .addPreferredGap(LayoutStyle.RELATED)
                                                                            .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                                                           .add(layout.createSequentialGroup()
                                                                                                          .add(this.regexCheckBox)
                                                                                                          .addPreferredGap(LayoutStyle.RELATED, 26, Short.MAX_VALUE)
                                                                                                          .add(this.helpLabel))
                                                                                           .add(this.patternField, GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE)))).addContainerGap()));

    // The field's height is fixed at its preferred size; the gap below it takes up any extra
    // vertical space.
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                                  .add(layout.createSequentialGroup().addContainerGap().add(this.hintLabel).addPreferredGap(LayoutStyle.RELATED).add(layout
                  .createParallelGroup(GroupLayout.BASELINE)
                  .add(this.patternField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.titleLabel)).addPreferredGap(LayoutStyle.RELATED, 11, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(this.regexCheckBox).add(this.helpLabel)).addContainerGap()));
  }

  private void onCheckToggled() {
    this.savePattern();
  }

  /**
   * Open a description of regular expressions in the browser
   */
  private static void openRegexHelp() {
    // A failure to open the browser is only printed to standard error; the panel stays usable.
    try {
      BrowserLauncher.openUrl("http://en.wikipedia.org/wiki/Regular_expressions");
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  private void onPatternTyped() {
    this.savePattern();
  }

  private void onPatternFocusLost() {
    this.savePattern();
  }

  /**
   * Store the pattern text and regex flag in the pattern element
   */
  private void savePattern() {
    // Reusing an existing "pattern" child means repeated saves update one child rather than adding
    // duplicates; the child is created on the first save only when the element lacks one.
    Element pe = this.patternElement.element("pattern");
    if (pe == null)
      pe = this.patternElement.addElement("pattern");

    pe.setText(this.patternField.getText());
    // Writes "1" or "0", the pair the constructor reads back, where only "1" counts as checked.
    // The existing attribute's value is replaced.
    this.patternElement.addAttribute("regex", this.regexCheckBox.isSelected() ? "1" : "0");
  }

  /**
   * These are created in initComponents, which must run before the constructor copies values into
   * them.
   */
  private JLabel titleLabel;
  private JTextField patternField;
  private JLabel hintLabel;
  private JCheckBox regexCheckBox;
  private JLabel helpLabel;

}
