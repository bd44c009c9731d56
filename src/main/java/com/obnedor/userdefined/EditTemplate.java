/*
 * Shows a two-column table of templates (a name and a Configured check box) for one screen setting
 * and lets the user pick one, cancel, or add a row. Opening the frame runs display, which calls
 * the UT.GET.TEMPLATE subroutine with the screen setting id and loads the returned string into the
 * table. OK and Cancel record the outcome in selected_row and canceled before closing. Callers
 * then read the result through getSelectedTemplate, getTemplateList and getTemplateInfo, which all
 * read back from the table's data.
 */
package com.obnedor.userdefined;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditTemplate extends ContentPane implements ActionListener
{
  /**
   * The id is only stored here; it is sent to the subroutine each time display runs.
   */
  public EditTemplate(String screen_setting_id)
  {
    super("Toolbar Customization - Edit Template");
    this.screen_setting_id = screen_setting_id;
  }

  public void frameOpened(EclipseFrameEvent e)
  {
    display();
  }

  public void initContent()
  {
    setLayout(new BorderLayout());
    add(new JLabel("Select Template To Edit"), BorderLayout.NORTH);
    add(buildTable(), BorderLayout.CENTER);
    add(buildButtons(), BorderLayout.SOUTH);
  }

  protected Component buildTable()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createInputTableColumn("Template Name", new Validation(), 20, false, true, true, 20);
    cols[1] = TableColumnFactory.createCheckBoxColumn("Configured", false);
    table = new EclipseTable(cols, false, false, false);
    return table.getScrollContainer();
  }

  public void display()
  {
    try
    {
      // Argument 0 carries the screen setting id in and argument 1 brings the template data back;
      // on any exception the error is logged and the table keeps whatever data it already had.
      EclipseSubroutine subr = new EclipseSubroutine("UT.GET.TEMPLATE", 2);
      subr.setArg(0, screen_setting_id);
      subr.call();
      template_data = subr.getArg(1);
      table.setData(new EDynArray(template_data));
    }
    catch(Exception e)
    {
      LOGGER.error("Failed to complete call to subroutine UT.GET.TEMPLATE.", e);
    }
  }

  protected JPanel buildButtons()
  {
    ok_button = new EButton("OK", "OK", 'O', this);
    cancel_button = new EButton("Cancel", "Cancel", 'C', this);
    new_button = new EButton("New", "New", 'N', this);
    JPanel p = new JPanel();
    p.setLayout(new FlowLayout());
    p.add(ok_button);
    p.add(cancel_button);
    p.add(new_button);
    return p;
  }

  public void actionPerformed(ActionEvent evt)
  {
    String cmd = evt.getActionCommand();
    if(cmd.equals("OK"))
    {
      // The row is recorded only on OK, but getSelectedTemplate reads the table's current
      // selection again rather than this field.
      selected_row = table.getSelectedRow();
      closeWindow();
    }
    else if(cmd.equals("Cancel"))
    {
      // Only Cancel sets this flag and nothing clears it, so every later getSelectedTemplate call
      // returns null.
      canceled = true;
      closeWindow();
    }
    else if(cmd.equals("New"))
    {
      table.addRow();
    }
  }

  public EDynArray getSelectedTemplate()
  {
    if(canceled)
      return null;
    // With no selection the first row is used; table data entries sit one past the row index, so a
    // selected row 2 returns entry 3.
    int row = table.getSelectedRow();
    if(row < 0)
      row = 0;
    return new EDynArray(table.getData().get(row+1));
  }

  public EDynArray getTemplateList()
  {
    EDynArray template_list = new EDynArray();
    // Collects the first column of each row, reading entry i+1 for row i.
    for(int i=0; i < table.getRowCount();i++)
    {
      template_list.append(table.getData().get(i+1,1));
    }
    return template_list;
  }

  public EDynArray getTemplateInfo(String template_name)
  {
    EDynArray table_data;
    EDynArray temp;
    EDynArray template_list = getTemplateList();
    // The name is upper-cased before the lookup, and only a non-negative position counts as found.
    int pos = template_list.locate(template_name.toUpperCase(),1);
    if(pos>=0)
    {
      table_data = table.getData();
      if(selected_row<0)
        selected_row = 0;
      temp = new EDynArray();
      temp = table_data.get(pos,4).raise(2);
      return temp;
    }
    return new EDynArray();//If template does not exist and empty dynarray is returned
  }

  public boolean windowCloseAllowed()
  {
    // Closing the window is never vetoed.
    return true;
  }

  private EclipseTable table;
  private EButton ok_button;
  private EButton cancel_button;
  private EButton new_button;
  private String template_data;
  private String screen_setting_id;
  private int selected_row;
  private boolean canceled = false;
  private static final Logger LOGGER = Logger.getLogger(EditTemplate.class);
}
