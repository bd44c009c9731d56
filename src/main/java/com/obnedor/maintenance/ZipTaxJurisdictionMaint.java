/*
 * Shows and edits, for one Zip record, a two-column table of branches and the jurisdiction
 * override each branch uses. The constructor stores the record first and then builds the table,
 * because createTable loads its rows from the record's two parallel fields. Table edits and row
 * deletions set changed_flag. The File menu's Save, or a Yes answer when closing, writes the table
 * back into the record through saveData. getReturnValue reports "save" while changes are pending
 * or after a save has run.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Zip;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
* This class allows for maintenance of the Zip tax jurisdiction code overrides.
*/
public class ZipTaxJurisdictionMaint extends ContentPane implements ActionListener, TableInputChangeListener,
TableRowListener
{

  ////////////////////
  // Constructors
  ////////////////////

  /**
  * Constructor.
  */
  public ZipTaxJurisdictionMaint()
  {
    // With no record and editing allowed, the table starts empty and the status bar shows no zip
    // code.
    this(null, false);
  }


  //*********************************************************************
  /**
  * Constructor.
  * @param zrec the Zip record.
  * @param view_only the display-only flag.
  */
  public ZipTaxJurisdictionMaint(Zip zrec, boolean view_only)
  {
    super();
    // This must come before createTable and createStatusBar, since both read zrec.
    this.zrec = zrec;

    Box main_panel = Box.createVerticalBox();
    setTitle("Zip Tax Jurisdiction Maintenance");

    main_panel.add(createTable());
    main_panel.add(createStatusBar(view_only));

    setLayout(new GridLayout(1, 1));
    add(main_panel);

    super.setViewOnly(view_only);

    setPreferredSize(new Dimension(300, 200));
    this.view_only = view_only;
  }

  

  ///////////////////////
  // Public methods
  ///////////////////////

  /**
   * @see com.obnedor.ContentPane#hasExternalMenus()
   */
  public boolean hasExternalMenus()
  {
    // Returns true, which goes with getExternalMenus supplying the File menu.
    return true;
  }


  //*******************************************************************
  /**
  * Create the branch jurisdiction table.
  * @return the newly created table.
  */
  protected JPanel createTable()
  {
    JPanel p = new JPanel(new BorderLayout());
    EclipseTableColumn[] col = new EclipseTableColumn[2];

    col[0] =
      TableColumnFactory.createBranchColumn("Branch", true, 35,
        false, false);
    col[1] =
      TableColumnFactory.createInputTableColumn("Jurisdiction Override",
        new Validation("TAX.CODES", ""), 10, true, false, true);

    table = new EclipseTable(col, true, false);

    if (zrec != null)
    {
      // Branch IDs and jurisdiction codes are parallel lists: position i of one belongs with
      // position i of the other.
      EDynArray branches = new EDynArray(zrec.getField(Zip.TAX_JUR_BRIDS));
      EDynArray tax_jurs = new EDynArray(zrec.getField(Zip.TAX_JUR_BR));
      // The branch list alone sets the row count, and the jurisdictions are read at the same
      // positions.
      int row_count = Tools.dcount(branches, (char) 253);
      table.setVisibleRowCount(8);
      String s = "";
      for (int i = 1; i <= row_count; i++)
      {
        // Each pair is written as branch, character 253, jurisdiction, character 254. For example,
        // branches A,B with codes X,Y give A 253 X 254 B 253 Y 254.
        s += (branches.get(1, i).toString() + (char) 253 +
          tax_jurs.get(1, i).toString() + (char) 254);
      }

      table.setData(new EDynArray(s));

    }

    table.addTableInputChangeListener(this);
    table.addTableRowListener(this);
    table.setEnterToTabMap();

    table.setEditabilityVerifier(new EditabilityVerifier()
    {
      public boolean verifyEditability(int row, int col)
      {
          // In view-only mode no cell is editable; otherwise the branch column is always editable,
          // and the override cell only once its row has a branch.
          boolean isEditable = true; 
          if ( isViewOnly() )
          {
              isEditable = false;
          }    
          else if ( (col != 0) && (table.getIDValueAt(row, 0).equals("")) )
          {
              isEditable = false;
          }
        return isEditable;
      }


    });
    table.setEnterToTabMap();
    // This call runs after the one above, so a record-loaded table ends up with five visible rows
    // as well.
    table.setVisibleRowCount(5);

    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    addIDOnlyComponent(table);
    addViewOnlyComponent(table);

    p.add(table.getScrollContainer(), BorderLayout.SOUTH);
    return p;
  }


  //*****************************************************************
  /*
  * (non-Javadoc)
  * @see com.obnedor.ContentPane#getReturnValue()
  */
  public String getReturnValue()
  {
    if (changed_flag)
    {
      // Pending unsaved edits are reported as "save" even before any save has happened.
      return_val = "save";
    }
    return return_val;
  }


  //****************************************************************
  /**
  * Handles actions.
  * @param e the event
  */
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if (cmd.equals("Save"))
    {
      if (changed_flag)
      {
        // Save does nothing when nothing changed; return_val keeps "save" after the flag is
        // cleared, so getReturnValue still reports it.
        saveData();
        return_val = "save";
        changed_flag = false;
      }
    }
    else if (cmd.equals("Exit"))
    {
      closeWindow();
    }
  }

  // ******************************************************

  /**
  * TableInputChangeListener interface method.
  * @param ev the event.
  */
  public void inputValueChanged(TableInputChangeEvent ev)
  {
    // The flag is set before the duplicate check, so a rejected branch entry still counts as a
    // change.
    changed_flag = true;

    String new_id = ev.getNewID();
    int row = ev.getRow();
    int col = ev.getColumn();

    if (col == 0)
    {
         int ct = table.getRowCount();
         for(int i = 0; i < ct; i++)
         {
	         // The edited row is skipped, and blank branch cells never count as duplicates.
	         if (i != row)
			     {
                 String br = table.getIDValueAt(i, 0);
			        if ((!br.equals("")) && new_id.equals(br))
			        {
	            EclipseOptionPane.showErrorMessage("branch_error", this,
	              "Branch " + ev.getNewDisplayString() + " already exists on line " + (i + 1) + ".");
	            // Restoring both the old ID and the old display string puts the cell back to its
	            // state before the edit.
	            table.setIDValueAt(ev.getOldID(), row, 0, false);
	            table.setDisplayValueAt(ev.getOldDisplayString(), row, 0, false);
	            return;
			       }
			     }
         }
    }
  }


  //*****************************************************************
  /*
  * (non-Javadoc)
  * @see com.obnedor.ContentPane#getExternalMenus()
  */
  public Component[] getExternalMenus()
  {
    // A new one-element menu array is built on every call, holding File with Save (S key) and
    // Exit.
    menus = new EMenu[1];

    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addItem("Save", KeyEvent.VK_S, 0, true, true);
    menus[0].addExitItem(this);
    return menus;
  }


  //*****************************************************************
  /**
  * Create the status bar.
  * @return the status bar
  */
  protected EclipseStatusBar createStatusBar(boolean view_only)
  {
    status_bar = new EclipseStatusBar();

    JLabel vonly_label = new JLabel("", SwingConstants.CENTER);
    JPanel fillit = new JPanel();
    vonly_label.setForeground(Color.red);
    if (view_only)
    {
      vonly_label.setText("View Only");
    }

    JLabel zip_id = new JLabel("", SwingConstants.CENTER);
    if (zrec != null)
    {
      // Without a record this label stays blank.
      zip_id.setText("Zip Code: " + zrec.getID());
    }
    status_bar.add("", zip_id, 9, 0.25);
    status_bar.add("", vonly_label, 5, 0.25);
    status_bar.add("", fillit, 10, .5);

    return status_bar;
  }


  //***************************************************************
  /**
  * Save the data
  */
  public void saveData()
  {
    if (isViewOnly())
    {
      return;
    }

    // Rows with a blank branch are skipped in both lists, so the two fields stay aligned by
    // position.
    EDynArray brs = new EDynArray();
    EDynArray jurs = new EDynArray();
    for (int i = 0; i < table.getRowCount(); i++)
    {
      String br = table.getIDValueAt(i, 0);
      if (!br.equals(""))
      {
        // The branch's display value is stored here, while the jurisdiction column contributes its
        // ID value.
        brs.set(1, -1, table.getDisplayValueAt(i, 0));
        jurs.set(1, -1, table.getIDValueAt(i, 1));
      }
    }
    // zrec must be non-null here, unlike in the no-argument construction.
    zrec.setField(Zip.TAX_JUR_BRIDS, brs.toString());
    zrec.setField(Zip.TAX_JUR_BR, jurs.toString());
  }


  //***************************************************************
  /**
  * Method for access to the Zip record.
  *
  * @return the Zip record.
  */
  public Zip getZip()
  {
    return zrec;
  }


  /* (non-Javadoc)
   * @see com.obnedor.ContentPane#windowCloseAllowed()
   */
  public boolean windowCloseAllowed()
  {
    boolean closeWindow = true;
    if (changed_flag)
    {
      int i = EclipseOptionPane.showSaveDialog(this);
      // No discards the edits: both the flag and return_val are cleared, so getReturnValue returns
      // "".
      if (i == EclipseOptionPane.NO_OPTION)
      {
        changed_flag = false;  //no save
        return_val = "";
      }
      else if (i == EclipseOptionPane.YES_OPTION)
      {
        // Yes saves but leaves changed_flag set, so getReturnValue still returns "save".
        saveData();  //save
      }
      else
      {
        // Any other answer keeps the window open with the edits intact.
        closeWindow = false;  //do not close win
      }
    }
    return closeWindow;
  }


  /* (non-Javadoc)
   * @see com.obnedor.table.TableRowListener#tableRowChanged
   *  (com.obnedor.table.TableRowEvent)
   */
  public void tableRowChanged(TableRowEvent e)
  {
    // Only deleting a row that held data counts as a change; removing a blank row leaves the flag
    // alone.
    if (e.getType() == TableRowEvent.ROW_DELETED && !e.getRowData().equals(""))
    {
      changed_flag = true;
    }
  }

  ////////////////////
  // Private vars
  ////////////////////

  private Zip zrec;
  private EclipseStatusBar status_bar;
  private EclipseTable table;
  private EMenu[] menus;
  /**
   * Becomes "save" after a successful Save and "" after a No at close.
   */
  private String return_val = "";
  private boolean changed_flag = false;
}
