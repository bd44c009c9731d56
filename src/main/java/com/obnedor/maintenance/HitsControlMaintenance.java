/*
 * Edits per-branch hit settings for one product or buy-line record, together with that record's
 * central warehouse type. A branchated file supplies the rows of a four-column table. The parent
 * standard file holds the single type value, which the top input writes through inputValueChanged.
 * The public constructors choose which parent field key holds the type. initContent must build the
 * panel before frameOpened fills it and starts change tracking on both files, and
 * windowCloseAllowed then commits or drops both files' edits together.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.BranchatedFile;
import com.obnedor.files.BuyLine;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.files.StandardFile;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class HitsControlMaintenance extends ContentPane implements ActionListener, InputChangeListener
{
    /**
     * Buy-line form: runs the private constructor, then points the type key at the buy-line field,
     * so every later read and write of the type uses that field.
     */
    public HitsControlMaintenance(char ftype, BranchatedFile file_br, BuyLine file_blj, String init_br, String title_desc, boolean v_only)
    {
        this(ftype, file_br, (StandardFile)file_blj, init_br, title_desc, v_only);
        
        setCentralWarehouseType_FieldKey(BuyLine.CENTRAL_WAREHOUSE_TYPE);
    }
    
    /**
     * Product form: the same as the buy-line constructor, except that the type is read and written
     * through the product's central warehouse field key.
     */
    public HitsControlMaintenance(char ftype, BranchatedFile file_br, Product file_pro, String init_br, String title_desc, boolean v_only)
    {
        this(ftype, file_br, (StandardFile)file_pro, init_br, title_desc, v_only);
        setCentralWarehouseType_FieldKey(Product.CENTRAL_WHSE_TYPE);
    }
    
    /**
     * Both public constructors cast their parent file to StandardFile so that they resolve here;
     * the type key stays null until the calling constructor sets it after this returns.
     */
    private HitsControlMaintenance(char ftype, BranchatedFile file_br, StandardFile file_blj, String init_br, String title_desc, boolean v_only)
    {
        this.ftype = ftype;
        this.file_br = file_br;
        this.parent_file = file_blj;
	    this.init_br = init_br;
        if (init_br!=null && init_br.equals(""))
	          init_br = null;

        this.title_desc = title_desc;
        view_only = v_only;
    }

    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();

        // Only Exit is acted on; any other command that reaches this listener is ignored.
        if (cmd.equals("Exit"))
            closeWindow();
    }

    public void inputValueChanged(InputChangeEvent ev)
    {
        String id = ev.getNewID(), type = "";

        if (!id.equals(""))
        {
            // Only the first character of the new ID is stored, so an ID of "T" writes "T" to the
            // parent's type field. An empty ID, as when the input is cleared, writes nothing and
            // leaves the stored type as it was.
            type = id.substring(0,1);
            parent_file.setField(getCentralWarehouseType_FieldKey(), type);
        }
    }

    public boolean windowCloseAllowed()
    {
        // With no edits in either file, the branch file's pending changes are ignored and the
        // parent's are committed without asking, and the window closes.
        if(!file_br.isChanged() && !parent_file.isChanged())
        {
            file_br.ignoreChanges();
            parent_file.commitChanges();
        }
        else
        {
            int ret_val = EclipseOptionPane.showSaveDialog(this);

            // The dialog results are tested as 6 = save both, 0 = keep the window open, 1 =
            // discard the branch edits. Only the save case commits the parent file's edits.
            // Any other value closes without touching either file.
            if (ret_val == EclipseOptionPane.YES_OPTION)
            {
                file_br.commitChanges();
                parent_file.commitChanges();
            }
            else if (ret_val == EclipseOptionPane.CANCEL_OPTION)
                return false;
            else if (ret_val == EclipseOptionPane.NO_OPTION)
            {
                // Declining the save drops both the branch edits and the parent's type edit.
                file_br.ignoreChanges();
                parent_file.ignoreChanges();
            }
        }
        // Reached for every path except cancel, so only the cancel answer keeps the window open.
        return true;
    }

    public void frameOpened(EclipseFrameEvent ev)
    {
        // Puts the components registered through addViewOnlyComponent, the type input and the
        // table, into view-only mode, and shows the red status text.
        if (view_only)
        {
            vo_label.setText("View Only");
            setViewOnly(true);
        }

        // A null or empty initial branch loads the table from the whole branchated file; otherwise
        // the branch code is passed along with the file.
        if (init_br != null && !init_br.equals(""))
        	table.setData(file_br, init_br);
        else
        	table.setData(file_br);

		// The stored type is shown only when it is "B" or "T"; any other value leaves the input
		// blank.
		String central_warehouse_type = parent_file.getField(getCentralWarehouseType_FieldKey());

		if (central_warehouse_type.equals("B")) type_input.setValue(central_warehouse_type, "Bottom-Up");
		else if (central_warehouse_type.equals("T")) type_input.setValue(central_warehouse_type, "Top-Down");
		
        // Start changes
        file_br.startChanges();
        // Tracking begins after the table and type input are filled; windowCloseAllowed later uses
        // isChanged, commitChanges and ignoreChanges on these started changes.
        parent_file.startChanges();
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    public Component[] getExternalMenus()
    {
	    EMenu menus[] = new EMenu[1];

        //FILE MENU
        menus[0] = new EMenu("File", 'F', this, this);

        // The table adds its standard items to the File menu, ahead of the separator and Exit.
        table.addStandardMenuItems(menus[0], true, false);

        menus[0].addSeparator();

        menus[0].addItem("Exit", 120, 0, this);

        return menus;
    }

    private JPanel createTopPanel()
    {
        InputPanel panel = new InputPanel();
        // The choices are an empty entry plus the two descriptions; frameOpened sets the ID as "T"
        // or "B", and inputValueChanged keeps only the ID's first character.
        type_input = new InputField("type_inp", new DataValidation(",Top-Down,Bottom-Up"), -1, true);
        type_input.addInputChangeListener(this);
        panel.add("Central Warehouse Type", type_input);
        addViewOnlyComponent(type_input);

        EclipseTableColumn tablecolumns[] = null;

        // The four keys line up by position with the four columns below: branch, branch hits,
        // network hits and max days supply. ftype 'P' takes them from the product branch file and
        // 'B' from the buy-line branch file.
        FieldKey keys[] = new FieldKey[4];
        if (ftype == 'P')
        {
            keys[0] = ProductBranch.BRANCHES;
            keys[1] = ProductBranch.BR_HITS;
            keys[2] = ProductBranch.NET_HITS;
            keys[3] = ProductBranch.MAX_DAYS;
        }
        else if (ftype == 'B')
        {
            keys[0] = BuyLineBranch.BRANCH_INDEX;
            keys[1] = BuyLineBranch.BRANCH_HITS;
            keys[2] = BuyLineBranch.NETWORK_HITS;
            keys[3] = BuyLineBranch.MAX_DAYS_SUPPLY;
        }

        tablecolumns = new EclipseTableColumn[4];
        tablecolumns[0] = TableColumnFactory.createBranchColumn("Branch/Terr", false, 10, true, true, 12);
        tablecolumns[1] = TableColumnFactory.createNumberColumn("Branch Hits", 0, 0, true, 15);
        tablecolumns[2] = TableColumnFactory.createNumberColumn("Network Hits", 0, 0, true, 15);
        tablecolumns[3] = TableColumnFactory.createNumberColumn("Max Days Supply", 0, 0, true, 20);

        // Columns and keys go in as parallel arrays of four, built in matching order.
        table = new BranchatedTable(tablecolumns, keys);

        addViewOnlyComponent(table);

        JPanel top = new JPanel(new BorderLayout());

        top.add(panel, "North");
        top.add(table.getScrollContainer(), "Center");

        return top;
    }
    
    public void initContent()
    {
    	setLayout(new BorderLayout());
        // createTopPanel runs first because it creates the table whose hierarchy label is added to
        // the status bar below.
        add(createTopPanel(), "Center");

        EclipseStatusBar sbar = new EclipseStatusBar();

        vo_label = new JLabel();
        vo_label.setForeground(Color.red);

        // vo_label stays empty unless frameOpened fills it in view-only mode.
        sbar.add(vo_label, 10, 1.0);
        sbar.add(table.getHierarchyLabel(), 5, 0.5);

        add(sbar, "South");

        pack();
        
        setTitle("Hits Control Maintenance - " + title_desc);
    }
    
    private BranchatedTable table;
    
    /**
     * 'P' or 'B', choosing which branch-file keys createTopPanel binds to the columns.
     */
    private char ftype;
    /**
     * Branch at which to open the table; null or empty means no particular branch.
     */
    private String init_br;
    private BranchatedFile file_br;
    private String title_desc;

    private JLabel vo_label;
    
    private InputField type_input;
    /**
     * Record whose central warehouse type is edited; its changes are started, committed and
     * ignored alongside file_br's.
     */
    private StandardFile parent_file;
    /**
     * Set by a public constructor to the product or buy-line type field.
     */
    private FieldKey central_warehouse_type_FieldKey = null;
	private FieldKey getCentralWarehouseType_FieldKey() { return central_warehouse_type_FieldKey; }
	private void setCentralWarehouseType_FieldKey(FieldKey central_warehouse_type_FieldKey) { this.central_warehouse_type_FieldKey = central_warehouse_type_FieldKey; }
    
}
