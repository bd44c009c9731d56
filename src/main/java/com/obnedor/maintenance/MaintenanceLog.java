/*
 * Shows the maintenance log entries for one file and item in a four-column table of user, date,
 * time and description, fetched through a named subroutine call. A second copy of each
 * description, cut to 60 characters when longer, is held as the table's "descriptions" additional
 * data. The Synopsis and Expanded menu items swap that copy with the visible column. Entries load
 * when the window opens with a file given, or when both the File and Item inputs hold values.
 * Select Criteria then narrows the rows already shown, and Clear Selection reloads them.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;

public class MaintenanceLog extends ContentPane implements ActionListener, InputChangeListener
{

    /**
     * With an empty file, frameOpened leaves the inputs editable and loads nothing until the user
     * fills them.
     */
    public MaintenanceLog()
    {
        this("", "", "");
    }

    /**
     * Item_num is the key sent to the subroutine, while Item_desc is only what the locked Item
     * input displays.
     */
    public MaintenanceLog(String File, String Item_num, String Item_desc)
    {
        sel_crit = new EDynArray("");
        expanded = true;
        file = File;
        item = Item_num;
        item_desc = Item_desc;
    }

    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();

       if (cmd.equals("Exit"))
           closeWindow();
       else
       if (cmd.equals("Synopsis"))
       {
           // toggleDescriptions swaps the visible and stored descriptions; expanded only records
           // which view item was chosen last.
           toggleDescriptions();
           expanded = false;
       } else
       if (cmd.equals("Clear Selection"))
       {
           // Clearing discards the criteria and fetches the rows again, because doSelection
           // removes rows from the table itself.
           sel_crit = new EDynArray("");
           getMLogData();
       } else
       if (cmd.equals("Expanded"))
       {
           toggleDescriptions();
           expanded = true;
       } else
       if (cmd.equals("View Item"))
           Tools.viewEditString(this, datatable.getIDValueAt(datatable.getSelectedRow(), 3), true);
       else
       if (cmd.equals("Select Criteria"))
           doSelection();
   }

    protected void doSelection()
    {
        // Blocks on the criteria dialog. A cancelled dialog returns an empty string, which gives
        // empty criteria under which only the date test, against 0, can drop a row.
        String sel_string = EclipseWindowController.showDialog(this, new MaintLogSelectionCriteria(sel_crit), true);
        sel_crit = new EDynArray(sel_string);
        EDynArray tabledata = datatable.getData();
        EDynArray selectdata = new EDynArray("");
        EDynArray selectaddl = new EDynArray("");
        // The patterns and user are upper-cased, as is each row below, so matching ignores case.
        String include = sel_crit.toString(1, 2).toUpperCase();
        String exclude = sel_crit.toString(1, 3).toUpperCase();
        String user = sel_crit.toString(1, 1).toUpperCase();
        int as_of_date = 0;
        // An empty date leaves the cutoff at 0; otherwise the value must be a whole-number string
        // for parseInt.
        if(!sel_crit.toString(1, 4).equals(""))
            as_of_date = Integer.parseInt(sel_crit.toString(1, 4));
        boolean do_delete = false;
        // Only the rows currently in the table are filtered, so applying criteria again narrows
        // the earlier result.
        int rows = tabledata.dcount();
        for(int i = 1; i <= rows; i++)
        {
            int incl_found = 0;
            int excl_found = 0;
            int user_found = 0;
            do_delete = false;
            // The whole row is searched as one string, so the user and the patterns can match in
            // any column, not just User ID.
            String row = tabledata.toString(i).toUpperCase();
            if(!include.equals(""))
                incl_found = row.indexOf(include);
            if(!exclude.equals(""))
                excl_found = row.indexOf(exclude);
            if(!user.equals(""))
                user_found = row.indexOf(user);
            // Column 2 holds the date as an integer string; a non-numeric value makes parseInt
            // throw NumberFormatException.
            int date = Integer.parseInt(tabledata.toString(i, 2));
            // A row is dropped when the include text is absent, the exclude text is found at an
            // index above 0, the user text is absent, or the date is before the cutoff. For
            // example, with a cutoff of 18000, a row dated 17990 is dropped even when it matches
            // the include pattern.
            if(incl_found < 0)
                do_delete = true;
            if(excl_found > 0)
                do_delete = true;
            if(user_found < 0)
                do_delete = true;
            if(date < as_of_date)
                do_delete = true;
            if(!do_delete)
            {
                // The kept row is added to selectdata, and its description is stored at
                // selectdata's new count, so both arrays stay row-aligned; additional data is
                // indexed from 0, hence i - 1.
                selectdata.set(-1, tabledata.get(i));
                selectaddl.set(selectdata.dcount(), datatable.getAdditionalData("descriptions", i - 1).toString());
            }
        }

        // Replaces the table contents with the kept rows and their descriptions.
        datatable.setData(selectdata, false, "descriptions", selectaddl);
    }

    /**
     * Swaps each row's visible description with the stored copy, so a second call restores the
     * first view.
     */
    protected void toggleDescriptions()
    {
        EDynArray tabledata = datatable.getData();
        for(int i = 1; i < tabledata.dcount() + 1; i++)
        {
            String temp1 = tabledata.toString(i, 4);
            String temp2 = datatable.getAdditionalData("descriptions", i - 1).toString();
            tabledata.set(i, 4, temp2);
            // Rows count from 1 while additional data counts from 0, hence i - 1.
            datatable.setAdditionalData("descriptions", temp1, i - 1);
        }

        datatable.setData(tabledata);
    }

    public void inputValueChanged(InputChangeEvent ev)
    {
        // Ignores events in which the ID did not change, so no needless refetch happens.
        if(ev.getOldID().equals(ev.getNewID()))
            return;
        // Both inputs must be non-empty; changing either one afterwards fetches the rows for the
        // new pair.
        if(!file_input.getID().equals("") && !id_input.getID().equals(""))
        {
            file = file_input.getID();
            item = id_input.getID();
            getMLogData();
        }
    }

    protected void getMLogData()
    {
      try
      {
         // Three arguments: the upper-cased file name and the item go in, and the log rows come
         // back in argument 2.
         EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.MLOG.ITEMS", 3);
         sbr.setArg(0, file.toUpperCase());
         sbr.setArg(1, item);
         sbr.call();
         String data = sbr.getArg(2);
         EDynArray log_data = new EDynArray(data);
         EDynArray addl_data = new EDynArray("");
         // An empty result still goes to setData, so the table is cleared, but no cell is
         // selected.
         if(!log_data.toString().equals(""))
         {
             for(int i = 1; i < log_data.dcount() + 1; i++)
             {
                 // After the delete, the value read at (i, 4) is the description the table shows.
                 // addl_data keeps its first 60 characters when it is 61 or longer, so a
                 // 75-character text is stored as 60 characters and a 60-character one is stored
                 // whole.
                 log_data.delete(i, 4);
                 if(log_data.toString(i, 4).length() >= 61)
                     addl_data.set(i, log_data.toString(i, 4).substring(0, 60));
                 else
                     addl_data.set(i, log_data.get(i, 4));
             }

             datatable.setData(log_data, true, "descriptions", addl_data);
             datatable.selectCellAt(0, 0);
         }
         else
             datatable.setData(log_data, true, "descriptions", addl_data);
      }
      catch ( Exception ue )
      {
          // Any failure is logged and not rethrown.
          LOGGER.error( "Failed to complete subroutine call to JAVA.GET.MLOG.ITEMS.", ue);
      }

    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    public Component[] getExternalMenus()
    {
        // Kept in a field so that frameOpened can focus the File menu when no rows load.
        menus = new EMenu[3];

        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Exit", 120, 0, this);

        menus[1] = new EMenu("Select", 'S');
        menus[1].addItem("Select Criteria", KeyEvent.VK_S, 0, this);
        menus[1].addItem("Clear Selection", KeyEvent.VK_C, 0, this);

        menus[2] = new EMenu("View");
        menus[2].setMnemonic('W');

        EMenuItem view_item = new EMenuItem("View Item");
        view_item.setMnemonic('V');
        view_item.addActionListener(this);
        menus[2].add(view_item);

        menus[2].addSeparator();

        JCheckBoxMenuItem syn_item = new JCheckBoxMenuItem("Synopsis");
        syn_item.setMnemonic('S');
        syn_item.addActionListener(this);

        JCheckBoxMenuItem exp_item = new JCheckBoxMenuItem("Expanded");
        exp_item.setMnemonic('E');
        exp_item.addActionListener(this);

        // The group makes Synopsis and Expanded exclusive; Expanded starts selected, matching the
        // full descriptions that getMLogData loads.
        ButtonGroup bg = new ButtonGroup();
        bg.add(syn_item);
        bg.add(exp_item);

        menus[2].add(syn_item);
        menus[2].add(exp_item);

        exp_item.setSelected(true);
        return menus;
    }

    public void frameOpened(EclipseFrameEvent ev)
    {
        // With a file given at construction, both inputs are locked and the log loads at once;
        // id_input shows the description, while item keeps the number sent to the subroutine.
        if(!file.equals(""))
        {
            file_input.setValue(file);
            file_input.setEditable(false);
            id_input.setValue(item_desc);
            id_input.setEditable(false);
            getMLogData();
        }
        // When no rows are shown, focus goes to the File menu.
        if(datatable.getRowCount() == 0)
            menus[0].requestFocus();
    }

    public void initContent()
    {
        EclipseTableColumn tablecolumns[] = null;

        tablecolumns = new EclipseTableColumn[4];
        tablecolumns[0] = TableColumnFactory.createReadOnlyColumn("User ID", false, 10);
        tablecolumns[1] = TableColumnFactory.createDateColumn("Date", false);
        tablecolumns[2] = TableColumnFactory.createReadOnlyColumn("Time", new EclipseTimeRenderer(), false, 15);
        tablecolumns[3] = TableColumnFactory.createReadOnlyColumn("Description", true, 45);

        datatable = new EclipseTable(tablecolumns, false);
        datatable.setHelpID("maintLogTable");
        datatable.setVisibleRowCount(15);
        JPanel tablepanel = new JPanel(new BorderLayout());
        tablepanel.add(datatable.getScrollContainer(), BorderLayout.CENTER);

        InputPanel toppanel = new InputPanel();
        file_input = new InputField("", new Validation("F:FILE.DEFINE", "MCU"), 25, false);
        file_input.setPreferredWidth(20);
        file_input.addInputChangeListener(this);
        id_input = new InputField("", new Validation(), 100, false);
        id_input.setPreferredWidth(20);
        id_input.addInputChangeListener(this);
        toppanel.add("File", file_input);
        toppanel.add("Item", id_input);
        toppanel.setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new BorderLayout());
        add(toppanel, BorderLayout.NORTH);
        add(tablepanel, BorderLayout.CENTER);
        pack();
        setTitle("Maintenance Log Viewing");
    }

    /**
     * Criteria string from the last selection dialog, with user, include, exclude and date in
     * values 1 to 4 of attribute 1; it is empty after Clear Selection.
     */
    protected EDynArray sel_crit;
    /**
     * True while the full descriptions are shown, according to the last view choice.
     */
    protected boolean expanded;
    protected EclipseTable datatable;
    protected InputField file_input;
    protected InputField id_input;
    protected String file;
    protected String item;
    protected String item_desc;
    protected EMenu menus[];
    private static final Logger LOGGER = Logger.getLogger(MaintenanceLog.class);
}
