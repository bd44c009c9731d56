package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

/**
 * Encapsulates the logic to provide user-defined column selection for reports.  Builds a "Column Template Selection" menu whose
 * items are the user-defined column templates returned by REPORT.COLUMNS.UD.GET for the column selection prefix code.  The suffix
 * code identifies the chosen template; menu items are labelled with the template descriptions, falling back to the ID.
 *
 */
public class ReportTemplateSelection
{
	public ReportTemplateSelection(ContentPane parent)
	{
	  this.parent = parent;
	}
	
  /**
   * This returns the user defined column selection prefix code.
   * 
   * @return -
   *          String, the user defined column selection prefix code.
   */
  public String getColumnSelectionPrefixCode()
  {
    return columnSelectionPrefixCode;
  }

  /**
   * This sets the user defined column selection prefix code.
   * 
   * @param prefix_code
   *          -String, the user defined column selection prefix code.
   */
  public void setColumnSelectionPrefixCode(String prefix_code)
  {
    columnSelectionPrefixCode = prefix_code;
  }

  /**
   * This sets the user defined column selection suffix code.
   * 
   * @param suffix_code
   *          -String, the user defined column selection suffix code.
   */
  public void setColumnSelectionSuffixCode(String suffix_code)
  {
    columnSelectionSuffixCode = suffix_code;
  }
  /**
   * This returns the user defined column selection suffix code.
   * 
   * @return - String, the user defined column selection suffix code.
   */
  protected String getColumnSelectionSuffixCode()
  {
    return columnSelectionSuffixCode;
  }

  /**
   * This returns the submenu for the ud menu items.
   * 
   * @param action_listener -
   *          the action listener for the submenu.
   * @return EMenu item, the submenu for the ud menu items.
   */
  public EMenu createUDMenuItems(ActionListener action_listener)
  {
    // Every item joins one ButtonGroup, so at most one template is selected at a time; the prompt
    // item starts selected and loses that only when a template ID matches the saved screen
    // setting.
    ButtonGroup    group   = new ButtonGroup();
    EMenu          ud_menu = new EMenu("Column Template Selection", 'T', parent, action_listener);
    ERadioButtonMenuItem item    = new ERadioButtonMenuItem("Prompt When Report Is Run", 0);

    item.setActionCommand("$ud_prompt");
    group.add(item);
    item.setSelected(true);

    // This resets the pane's suffix to empty ("prompt when run") before the loop, which may set it
    // again to the saved template ID.
    if(parent instanceof AbstractReportPane)
    {
      ((AbstractReportPane)parent).setColumnSelectionSuffixCode("");
    }

    item.addActionListener(action_listener);
    ud_menu.add(item);

    // These stay empty if the subroutine call fails, so the menu then holds only the prompt item.
    EDynArray col_ids  = new EDynArray();
    EDynArray col_desc = new EDynArray();

    EclipseSubroutine subr = new EclipseSubroutine("REPORT.COLUMNS.UD.GET", 4);

    subr.setArg(0, getColumnSelectionPrefixCode());
    // Argument 2 carries the template IDs and argument 3 the descriptions, paired by value
    // position.
    subr.setArg(1, "0");

    try
    {
      subr.call();
      col_ids  = new EDynArray(subr.getArg(2));
      col_desc = new EDynArray(subr.getArg(3));
    }
    catch(SessionException se)
    {
      LOGGER.error("Unable to call REPORT.COLUMNS.UD.GET to get User-Defined Columns!", se);
    }

    String default_suffix = "";

    // The separator and the saved default are only needed when at least one template exists.
    if(col_ids.dcount(1) > 0)
    {
      ud_menu.addSeparator();

      // A NullPointerException here is treated as "no saved default", so the prompt item stays
      // selected.
      try
      {
        default_suffix = parent.getScreenSetting("UD_COLUMN_TEMPLATE_SELECTION");

      }
      catch(NullPointerException npe)
      {
        default_suffix = "";
      }

    }

    // EDynArray value positions are 1-based, so the loop runs from 1 to dcount inclusive.
    for(int ct = 1; ct <= col_ids.dcount(1); ct++)
    {
      String id   = col_ids.toString(1, ct);
      String desc = col_desc.toString(1, ct);

      if(desc.isEmpty())
      {
        desc = id;
      }

      item = new ERadioButtonMenuItem(desc, 0);
      // The action command is "$ud_" plus the template ID; an ID of "ABC" gives "$ud_ABC", and the
      // prompt item uses "$ud_prompt".
      item.setActionCommand("$ud_" + id);
      item.addActionListener(action_listener);
      group.add(item);

      if(id.equals(default_suffix))
      {
        item.setSelected(true);

        if(parent instanceof AbstractReportPane)
        {
          ((AbstractReportPane)parent).setColumnSelectionSuffixCode(id);
        }
      }
      else
      {
        item.setSelected(false);
      }

      ud_menu.add(item);

      // A separator goes after the COMPANY template, but not when it is the last item, so the menu
      // never ends with a separator.
      if((id.equalsIgnoreCase("COMPANY")) && (ct < col_ids.dcount(1)))
      {
        ud_menu.addSeparator();
      }
    }

    return ud_menu;
  }

  /**
   * This returns the selected column string.
   * 
   * @param force_prompt -
   *          boolean, whether to pop up the menu to select another column or not.
   * 
   * @param title - a String displayed along with the column layout name at the Report Pane.
   * 
   * @return - String, the selected column string.
   */
  public String getSelectedColumns(boolean force_prompt, String title)
  {
    String suffix_code = getColumnSelectionSuffixCode();

    // The user is asked only when no template is chosen or a prompt is forced; otherwise the
    // stored suffix is used as is.
    if(suffix_code.isEmpty()||force_prompt)
    {

      EclipseSubroutine subr     = new EclipseSubroutine("REPORT.COLUMNS.UD.GET", 4);
      EDynArray         col_ids  = new EDynArray();
      EDynArray         col_desc = new EDynArray();

      try
      {
        subr.setArg(0, getColumnSelectionPrefixCode());
        subr.setArg(1, "0");

        subr.call();

        col_ids  = new EDynArray(subr.getArg(2));
        col_desc = new EDynArray(subr.getArg(3));

        MenuTableDialog menu = new MenuTableDialog(parent, col_desc, col_ids);

        menu.setTitle("Select Columns For Report");
        menu.showDialog();

        // Closing the dialog without a choice leaves suffix_code unchanged, which may still be
        // empty.
        if(!menu.getSelectedID().isEmpty())
        {
          suffix_code = menu.getSelectedID();
        }
      }
      catch(SessionException se)
      {
        LOGGER.error("Unable to call REPORT.COLUMNS.UD.GET to retrieve column selection- running as Default", se);

        // When the template list cannot be read, the layout falls back to the "Default" suffix.
        suffix_code = "Default";
      }
      }

    EclipseSubroutine subr = new EclipseSubroutine("JAVA.REP.COLS.GET.DATA", 13);
    subr.setArg(0, getColumnSelectionPrefixCode());
    subr.setArg(1, suffix_code);

    try
    {
      subr.call();

			EDynArray results = new EDynArray(subr.getArg(12));

      // The layout name is taken from attribute 1, value 4, subvalue 1 of argument 12.
      parent.setTitle(title + " - Column Layout: " + results.toString(1, 4, 1));
      return results.toString();
    }
    catch(SessionException se)
    {
      LOGGER.error("Unable to call JAVA.REP.COLS.GET.DATA to retrieve column data", se);
		}

    // An empty string means no column data could be read.
    return "";
	}
  protected String columnSelectionSuffixCode = "";
  protected String columnSelectionPrefixCode = "";
  protected ContentPane                     parent;
  public static final Logger LOGGER                       = Logger.getLogger(ReportTemplateSelection.class);
}
