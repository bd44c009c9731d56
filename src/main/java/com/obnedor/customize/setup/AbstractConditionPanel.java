/*
 * Base for the condition editor pages: it holds the owning pane, the field configuration being
 * edited, and whether the page edits exception conditions rather than execute conditions. Its
 * three listener methods do nothing, so a subclass overrides only the events it handles.
 */
package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.files.SolarFieldUDConfig;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class AbstractConditionPanel extends Switchable implements ActionListener,InputChangeListener, TableInputChangeListener {

  protected ContentPane parent;
  protected SolarFieldUDConfig fieldConfig;
  
  /**
   * Subclasses pass this to the field configuration's getters and setters to pick the exception
   * side or the execute side of the same configuration.
   */
  protected boolean is_exception;

  public AbstractConditionPanel(ContentPane parent,SolarFieldUDConfig fieldConfig, boolean is_exception) {
    
    this.parent = parent;
    this.fieldConfig = fieldConfig;
    this.is_exception = is_exception;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent evt) {

  }

  /* (non-Javadoc)
   * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
   */
  public void inputValueChanged(InputChangeEvent evt) {

  }

  /* (non-Javadoc)
   * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
   */
  public void inputValueChanged(TableInputChangeEvent evt) {

  }

}
