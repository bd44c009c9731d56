package com.obnedor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

//Layout Manager to provide easy layout of Labels and Fields
//in a Single Row.

//These fields are 'Grouped' by their Headings. Provide for a 
//certain Horizontal Gap between such fields. Similarly provide 
//a certain Horizontal Gap between a Label and its InputField.

public class RowPanel extends JPanel
{
  /**
   * Every component goes in row 0; gridx -1 (RELATIVE) places each one to the right of the one
   * before.
   */
  public RowPanel()
  {
    super(new GridBagLayout());
    gc = new GridBagConstraints();
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.BASELINE_LEADING;
    gc.gridy = 0; gc.gridx = -1;
    gc.insets = new Insets(0, 0, 0, 0);
    gc.weightx = 0.0; gc.weighty = 0.0;
  }
  
  public void setComponentGroupGap(int gap) { comp_grp_gap = gap; }
  public void setLabelComponentGap(int gap) { label_comp_gap = gap; }
  
  /**
   * The weight applies only to this field; it is reset to 0 afterwards so later components do not
   * inherit it.
   */
  public void add(Component field, double weight_x)
  {
    gc.weightx = weight_x;
    addImpl(field, null, -1);
    gc.weightx = 0;
  }
  
  public void add(String name, Component field, double weight_x)
  {
    gc.weightx = weight_x;
    addImpl(field, name, -1);
    gc.weightx = 0;
  }
  
  //name is Label Text/Caption; mnemonic 'passed because proper mnemonic
  //setting requires both label and field. 
  public void add(String name, char mnemonic, Component field, double weight_x)
  {
    JLabel label;
    if(mnemonic  == '\0')
    {
      label = new JLabel(name);
      label.setRequestFocusEnabled(false);
    }
    else
    {
      label = Tools.createLabel(name, mnemonic, field);
    }
    gc.weightx = weight_x;
    addImpl(field, label, -1);
    gc.weightx = 0;
  }
  
  public void add(Component label, Component field, double weight_x)
  {
    gc.weightx = weight_x;
    addImpl(field, label, -1);
    gc.weightx = 0;
  }
  
  //constraints can be an String (name) or a Component (label)
  @Override
  protected void addImpl(Component comp, Object constraints, int index)
  {
    Component label = null;
    if (constraints != null)
    {
      if(constraints instanceof String)
      {
        label = new JLabel((String)constraints);
      }
      else if (constraints instanceof Component)
      {
        label = (Component)constraints;
      }
    }
    
    // The first component in the row gets no left inset; every later group is set off by
    // comp_grp_gap.
    gc.insets.left = (getComponentCount() == 0) ? 0: comp_grp_gap;
    
    if (label != null)
    {
      // The label always gets weight 0, so any extra width goes to the field and never to the
      // label.
      double sv_weightx = gc.weightx;
      gc.weightx = 0;
      super.addImpl(label, gc, -1);
      gc.weightx = sv_weightx;
      // The field then sits label_comp_gap away from its own label instead of a full group gap.
      gc.insets.left = label_comp_gap;
    }
    
    // Without a label, the field keeps the group inset worked out above.
    super.addImpl(comp, gc, -1);
  }
  
  protected GridBagConstraints gc;
  
  protected int comp_grp_gap = 10; //Horizontal Gap between Groups of Label-Field.
  protected int label_comp_gap = 5; //Horizontal Gap between Label and the InputField.
}
