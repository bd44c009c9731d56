/*
 * Asks the user which kind of template node to insert (group, template, G/L account, comment or
 * total) and for one value to go with it. The radio buttons retune a single input field's label
 * and validation, and the OK button checks the field before closing. After the dialog closes,
 * getInsertNode turns the choice and the entered value into a GLTemplateNode. It returns null if
 * the dialog ended any way other than OK.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ImageLoader;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

public class TemplateNodeInsertionDialog extends ContentPane
{

  public void initContent()
  {
    setLayout(new BorderLayout());
    add(createType(), BorderLayout.CENTER);

    JPanel p = new JPanel( new FlowLayout(FlowLayout.CENTER));
    p.add(new EButton("", "OK", 'O', this));
    p.add(new EButton("", "Cancel", 'C', this));

    add(p, BorderLayout.SOUTH);
    setTitle("Template Node Insertion");

  }

  private JPanel createType()
  {
    Icon closed_icon = UIManager.getIcon( "Tree.closedIcon" );
    Icon open_icon = UIManager.getIcon( "Tree.openIcon" );
    ImageIcon comment_icon = ImageLoader.getImageIcon("note.gif");
    ImageIcon total_icon = ImageLoader.getImageIcon("total.gif");
    ImageIcon book_icon = ImageLoader.getImageIcon("book.gif");

    // Group starts selected, and all five buttons share one ButtonGroup, so one type stays
    // selected at a time. getInsertNode's if-chain relies on this.
    group = new EclipseRadioButton("group", "Group");
    group.setMnemonic('G');
    group.setSelected(true);
    group.addActionListener(this);

    template = new EclipseRadioButton("template", "Template");
    template.setMnemonic('T');
    template.addActionListener(this);

    comment = new EclipseRadioButton("comment", "Comment");
    comment.setMnemonic('M');
    comment.addActionListener(this);

    account = new EclipseRadioButton("account", "G/L Account");
    account.setMnemonic('A');
    account.addActionListener(this);

    total = new EclipseRadioButton("total", "Total");
    total.setMnemonic('L');
    total.addActionListener(this);

    ButtonGroup b = new ButtonGroup();
    b.add(group);
    b.add(template);
    b.add(comment);
    b.add(total);
    b.add(account);

    // The field starts without validation, which matches the initially selected Group type.
    field = new InputField("groupId", null, -1, true);

    InputPanel p = new InputPanel();
    field_label = new JLabel("Enter group ID");
    p.add(field_label, field);

    JPanel radio_p = new JPanel( new FlowLayout(FlowLayout.CENTER));

    radio_p.add(createRadio(closed_icon, group));
    radio_p.add(createRadio(open_icon, template));
    radio_p.add(createRadio(book_icon, account));
    radio_p.add(createRadio(comment_icon, comment));
    radio_p.add(createRadio(total_icon, total));

    JPanel result = new JPanel(new BorderLayout());
    result.add(radio_p, BorderLayout.CENTER);
    result.add(p, BorderLayout.SOUTH);
    result.setBorder(BorderFactory.createTitledBorder("New Item Type"));

    return result;
  }

  private JPanel createRadio(Icon icon, JRadioButton radio)
  {
    // Puts the radio's text on its left, then pairs it with an icon label in one left-aligned row.
    radio.setHorizontalTextPosition(JLabel.LEFT);
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

    p.add(new JLabel("", icon, JLabel.LEFT));
    p.add(radio);

    return p;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Each type switch relabels the field, replaces its validation and clears its value, so text
    // entered for one type never carries over to another. Only template and G/L account IDs get
    // validation.
    if (e.getSource().equals(group))
    {
      field_label.setText("Enter Group ID");
      field.setValidation( null );
      field.revalidate();
      field.setValue("");
    }
    else if (e.getSource().equals(template))
    {
      field_label.setText("Enter Template ID");
      field.setValidation( new Validation("S:VERF.GL.ID,NONEW~GRP",
                                          "TGENLED;X;3;3"));
      field.revalidate();
      field.setValue("");
    }
    else if (e.getSource().equals(account))
    {
      field_label.setText("Enter G/L Account ID");
      field.setValidation( new Validation("S:VERF.GL.ID", "TGENLED;X;3;3"));
      field.revalidate();
      field.setValue("");
    }
    else if (e.getSource().equals(comment))
    {
      field.setValidation( null );
      field.revalidate();
      field_label.setText("Enter Comment");
      field.setValue("");
    }
    else if (e.getSource().equals(total))
    {
      field.setValidation( null );
      field.revalidate();
      field_label.setText("Enter Comment for Total");
      field.setValue("");
    }

    // Button commands are checked after the radio branches. Only a template selection requires a
    // value, so the other types can be confirmed with an empty field.
    if (e.getActionCommand().equals("OK"))
    {
      if ( (template.isSelected()) && (field.getID().equals("")))
      {
        EclipseOptionPane.showErrorMessage( "enterTemplate", this, "Please enter a template ID" );
        field.requestFocus();
        return;
      }

      // getInsertNode tests ret_val, so OK must be recorded before the window closes.
      ret_val = OK;
      closeWindow();
    }
    else if (e.getActionCommand().equals("Cancel"))
    {
      ret_val = CANCEL;
      closeWindow();
    }
  }

  /**
   * Call this after the dialog closes. It returns null unless OK was pressed, because ret_val
   * starts as CANCEL.
   */
  public GLTemplateNode getInsertNode()
  {
    if (ret_val.equals(CANCEL))
      return null;

    GLTemplateNode node = new GLTemplateNode();

    if (group.isSelected())
    {
      node.setValue(GLTemplateNode.ACTION,       "Start");
      node.setValue(GLTemplateNode.GROUP_ID,     field.getID() );
      node.setValue(GLTemplateNode.DET_LEVEL,    "0");
      node.setValue(GLTemplateNode.END_START_FLAG,"0");
    }
    else if (template.isSelected())
    {
      // A template node stores the entered ID as CALL_ID and its display string as DESC, with
      // detail level 9. For example, a display string "Cash" gives an END_DESC of "Total for
      // Cash".
      node.setValue(GLTemplateNode.GROUP_ID,     "Call");
      node.setValue(GLTemplateNode.DESC,         field.getDisplayString() );
      node.setValue(GLTemplateNode.END_DESC,     "Total for " + field.getDisplayString() );
      node.setValue(GLTemplateNode.DET_LEVEL,    "9");
      node.setValue(GLTemplateNode.CALL_ID,      field.getID() );
    }
    else if (comment.isSelected())
    {
      // Comment and total nodes store the raw entered text as DESC, not a display string.
      node.setValue(GLTemplateNode.ACTION,       "Comment");
      node.setValue(GLTemplateNode.DET_LEVEL,    "0");
      node.setValue(GLTemplateNode.DESC,         field.getID() );
    }
    else if (account.isSelected())
    {
      // An account node sets only DESC and CALL_ID; every other value stays as a new
      // GLTemplateNode holds it.
      node.setValue(GLTemplateNode.DESC,     field.getDisplayString() );
      node.setValue(GLTemplateNode.CALL_ID,  field.getID() );
    }
    else if (total.isSelected())
    {
      node.setValue(GLTemplateNode.ACTION,     "Total");
      node.setValue(GLTemplateNode.DESC,       field.getID() );
    }
    else
      node = null;

    return node;
  }

  private EclipseRadioButton group;
  private EclipseRadioButton template;
  private EclipseRadioButton comment;
  private EclipseRadioButton account;
  private EclipseRadioButton total;
  private InputField field;
  private JLabel field_label;

  /**
   * Starts as CANCEL, so any close that is not an accepted OK makes getInsertNode return null.
   */
  private String ret_val = CANCEL;

  public static final String CANCEL = "CANCEL";
  public static final String OK = "OK";

}
