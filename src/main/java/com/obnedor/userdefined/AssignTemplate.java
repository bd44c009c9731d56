/*
 * Shows and edits the users or roles assigned to the template named and typed in the constructor,
 * each row pairing an entry with its root menu. On open, UT.GET.ASSIGN.USERS returns the rows
 * already assigned. When an entry is typed in the first column, inputValueChanged resolves its
 * menu: a distribution list expands into one row per member with menus from UT.GET.ROOT.MENU, an
 * entry starting with ! takes the menu of that role from USER.ROLES, and an entry whose role
 * lookup yields nothing, or any other entry, takes the menu field of its initials record.
 * buildTable and buildUDViewTable both assign the same table field, so the table is whichever of
 * them ran last.
 */
package com.obnedor.userdefined;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.user.UserRole;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class AssignTemplate extends MultipleInputDialog
    implements TableInputChangeListener, ActionListener
{
    /**
     * Distribution list field of the initials record last read by inputValueChanged; its count
     * decides whether an entry expands into several rows.
     */
    private EDynArray users;

    public AssignTemplate(String help_id, String title, String template_name, String file_code,
                           String template_type)
    {
        super(help_id, title, 10, true, file_code, null);
        this.templateName = template_name;
        this.templateType = template_type;
    }

    public void frameOpened(EclipseFrameEvent e)
    {
        super.frameOpened(e);
        // A null or empty template name leaves the table empty instead of querying the host.
        if ((templateName != null) && (!templateName.equals("")))
        {
            display();
        }
    }

    private void display()
    {
        // Arguments 0 and 1 send the template name and type; argument 2 returns the rows for the
        // table.
        EclipseSubroutine subr = new EclipseSubroutine("UT.GET.ASSIGN.USERS", 3);
        subr.setArg(0, templateName);
        subr.setArg(1, templateType);
        EDynArray data;
        try
        {
            subr.call();
            data = new EDynArray(subr.getArg(2));
            table.setData(data);
        }
        catch (Exception e)
        {
            String m = "There was an error retrieving assigned users";
			// The text ErrorLogDialog returns is logged together with the message and exception.
			String addlInfo = ErrorLogDialog.showDialog(this, m, CLASS_NAME, e);
			LOGGER.error(m, e, addlInfo);
        }

    }

    public void initContent()
    {
        setLayout(new BorderLayout());
        add(buildTable(), BorderLayout.CENTER);
        add(buildButtons(), BorderLayout.SOUTH);

    }

    /**
     * Builds the Table
     *
     * @return Component the scroll container
     */
    protected Component buildTable()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        // Column 1 holds the root menu that inputValueChanged fills in for each entry in column 0.
        cols[0] = TableColumnFactory.createInputTableColumn("User / Role", new Validation("S:VERF.MESSAGE.ID", "CALL SEL.CONV.INITIALS"), 35, false, true, true, 20);
        cols[1] = TableColumnFactory.createInputTableColumn("Root Menu", new Validation(), 20, true, false, false, 20);
        table = new EclipseTable(cols, true, true, false);
        table.addTableInputChangeListener(this);

        return table.getScrollContainer();
    }

    /**
     * Builds a one-column user table in the same table field buildTable uses, so calling it
     * replaces any table buildTable made.
     */
    protected Component buildUDViewTable()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[1];
        cols[0] = TableColumnFactory.createInputTableColumn("User", new Validation("S:VERF.MESSAGE.ID", "CALL SEL.CONV.INITIALS"), 20, false, true, true, 20);
        table = new EclipseTable(cols, true, true, false);
        table.addTableInputChangeListener(this);

        return table.getScrollContainer();
    }

    /**
     * Builds the Buttons
     *
     * @return Component the button panel
     */
    private Component buildButtons()
    {
        EButton save_button = new EButton("", "Save List");
        save_button.addActionListener(this);
        save_button.setMnemonic('S');

        EButton recall_button = new EButton("", "Recall List");
        recall_button.setMnemonic('R');
        recall_button.addActionListener(this);

        EButton clear_button = new EButton("", "Clear Selection");
        clear_button.addActionListener(this);
        clear_button.setMnemonic('l');

        EButton ok_button = new EButton("", "OK");
        ok_button.addActionListener(this);
        ok_button.setMnemonic('O');

        EButton cancel_button = new EButton("", "Cancel");
        cancel_button.addActionListener(this);
        cancel_button.setMnemonic('C');

        JPanel button_panel = new JPanel();
        // The panel shows OK and Cancel before the list buttons, regardless of the order they were
        // created in.
        button_panel.add(ok_button);
        button_panel.add(cancel_button);
        button_panel.add(save_button);
        button_panel.add(recall_button);
        button_panel.add(clear_button);

        return button_panel;
    }


    public void inputValueChanged(TableInputChangeEvent evt)
    {
        int col = evt.getColumn();
        row = evt.getRow();
        String id;

        // Edits to the root menu column are not resolved.
        if (col == 1)
        {
            return;
        }

        // table_data is 1-based, so table row r is entry r + 1, and the typed ID is read from the
        // first value of its first column.
        table_data = table.getData();
        String user_id = table_data.get(row+1,1,1).toString();

        boolean roleFlag = user_id.startsWith("!");
        Initials ini = new Initials(user_id);
        users = ini.getField(Initials.DISTRIBUTION_LIST);
        // A non-zero count means the entry names a distribution list rather than a single user or
        // role.
        int count = users.dcount(1);

        // Distribution list, or a single role or user
        if (count > 0)
        {
            try
            {
                EclipseSubroutine subr = new EclipseSubroutine("UT.GET.ROOT.MENU", 2);
                // The member list goes in as argument 0 and their root menus come back in argument
                // 1, in the same order.
                subr.setArg(0, users);
                subr.call();
                root_menus = new EDynArray(subr.getArg(1));

                count = users.dcount(1);
                // Members are written from the edited row downward, overwriting it and any rows
                // below: a three-member list entered at table row 2 fills entries 3, 4 and 5 of
                // table_data.
                for(int i = 0; i < count; i++)
                {
                    String root_menu;
                    id = users.get(1, i + 1).toString();
                    root_menu = root_menus.get(1, i + 1).toString();

                    table_data.set(row+i+1, 1, id);
                    table_data.set(row+i+1, 2, root_menu);
                }
                // The whole table is reset from table_data so the added member rows appear.
                table.setData(table_data);
            }
            catch (Exception e)
            {
                LOGGER.error("Failed to complete call to subroutine UT.GET.ROOT.MENU.", e);
            }
        }
        else
        {
        	if (roleFlag)
            {
        		// Dropping the leading ! gives the role key, so !SALES reads role SALES.
        		String role_id = user_id.substring(1);
        		EDynArray menu = Tools.readRecord("USER.ROLES", role_id, UserRole.MENU);

                // A null menu falls through to the initials record's menu below.
                if (menu != null)
                {
                	table_data.set(row + 1, 2, menu);
                	// Both the copy and the visible cell are updated; column 1 of the table is
                	// column 2 of table_data.
                	table.setValueAt(menu, row, 1);
                	return;
                }
            }

        	// Takes the first value of the MENU field of the initials record.
        	String root_menu = ini.getField(Initials.MENU).get(1).toString();
        	table_data.set(row + 1, 2, root_menu);
        	table.setValueAt(root_menu, row, 1);
        }
    }

    // Class Data
    private EDynArray root_menus = new EDynArray();
    /**
     * Table row last edited, as set by inputValueChanged.
     */
    private int row = 0;
    private EDynArray table_data = new EDynArray();
    private String templateName = "";
    private String templateType = "";
    public static final String TOOLBAR_TEMPLATE = "TOOLBAR";
    public static final String UD_VIEW_TEMPLATE = "UDV.TEMPLATE";
    public static final String UD_VIEW_USER = "UDV.USER";

    private static final String CLASS_NAME = AssignTemplate.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
