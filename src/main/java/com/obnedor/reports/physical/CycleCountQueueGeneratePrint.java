/*
 * Gathers branch, product and print options for the PHYS.PH.CONTROL.GEN cycle count queue report
 * and offers a read-only view of the queue. Choosing a branch enables the View menu item, extends
 * the page break choices from that branch's location layout record and refreshes the item count
 * through the PHYS.COUNT.ITEM.QUEUE subroutine. Choosing a product refreshes the count again and
 * reports an empty result. The Print and Hold toolbar buttons and the View menu item all route
 * through actionPerformed. The view fetches rows with VIEW.COUNT.QUEUE under a processing dialog
 * into viewList, then shows them in a table dialog.
 */
package com.obnedor.reports.physical;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

/**
 *
 * <p>Title: CycleCountQueueGeneratePrint </p>
 * <p>Description: Cycle Count Queue: Generate Print</p>
 */
public class CycleCountQueueGeneratePrint
    extends AbstractReportPane
{

    private BranchInputField branchField;
    private InputField productField;
    private InputField itemCountField;
    private InputField printTypeField;
    private InputField pageBreakField;
    private EclipseCheckBox pastYearCheckbox;
    /**
     * Rows loaded by the runnable from getRunnable and passed to ViewWindow; it keeps its last
     * value whenever a fetch does not run.
     */
    private EDynArray viewList;

    /**
     * Assigned only in createAdditionalMenus; inputValueChanged enables it, so the menus must be
     * created before a branch is chosen.
     */
    private EMenuItem menuItem;

    public CycleCountQueueGeneratePrint()
    {
        super();
    }

    protected void buildComponents()
    {
        InputPanel myInputPanel = new InputPanel();

        setLayout(new BorderLayout(5,5));
        setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

        branchField = new BranchInputField("branchField",30, -1,false,false);
        branchField.addInputChangeListener(this);
        branchField.setAsInitialIDField(false);
        productField = new InputField("productField", new ProductValidation(),-1,true,"Product Selection","");
        productField.addInputChangeListener(this);
        itemCountField = new InputField("itemCount");
        itemCountField.setEditable(false);
        printTypeField = new InputField("printTypeField",new DataValidation(",Sheets,Cards"),-1,true);
        printTypeField.setValue("Sheets");
        pageBreakField = new InputField("pageBreakField",new DataValidation(",No Page Breaks,Line"),-1,true);
        pageBreakField.setValue("No Page Breaks");
        pastYearCheckbox = new EclipseCheckBox("PastYear");
        myInputPanel.add("Branch", 'B', branchField);
        myInputPanel.add(new JLabel("Product"), productField);
        myInputPanel.add(new JLabel("Item Count"),itemCountField);
        myInputPanel.add(new JLabel("Print Sheets or Cards"), printTypeField);
        myInputPanel.add(new JLabel("Page Break"), pageBreakField);
        myInputPanel.add(new JLabel("Include Locations from Past Year"), pastYearCheckbox);

        add(myInputPanel);
    }

    public void inputValueChanged(InputChangeEvent event)
    {
        if (event.getSource().equals(branchField))
        {
            // The view needs a branch, so the menu item stays disabled until one is entered.
            menuItem.setEnabled(true);
            EDynArray retArray = Tools.readControlRecord("PROD.LOCATION.LAYOUT~" + branchField.getID());
            // Page break options become No Page Breaks, Line, plus the fifth attribute of the
            // branch's PROD.LOCATION.LAYOUT control record.
            pageBreakField.setValidation(new DataValidation(",No Page Breaks,Line," + retArray.get(5).toString()));
            // Errors are suppressed here, so a branch change with no matching items just shows the
            // returned count.
            setItemCountField(false);
        }else if (event.getSource().equals(productField))
        {
            setItemCountField(true);
        }
    }

    private void setItemCountField(boolean showError)
    {
        // The subroutine takes branch and product in arguments 0 and 1 and returns the item count
        // in argument 2.
        EclipseSubroutine productSubr = new EclipseSubroutine("PHYS.COUNT.ITEM.QUEUE",4);

        try
        {
            productSubr.setArg(0, branchField.getID());
            productSubr.setArg(1, productField.getID());
            productSubr.call();

            // A count of 0 after a product change clears the product and count and sends focus
            // back to the branch; otherwise the returned count is shown, even when it is 0 after a
            // branch change.
            if (productSubr.getArg(2).equals("0") && showError)
            {
                EclipseOptionPane.showMessageDialog("", this, "No Items Found", getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
                productField.clearValue(false);
                itemCountField.clearValue();
                branchField.requestFocus();
            }else
                itemCountField.setValue(productSubr.getArg(2));
        }
        catch (SessionException e)
        {
            // A failed session call leaves the item count field unchanged.
            EclipseOptionPane.showMessageDialog("", this, "Error updating the product demand forecast.", getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    protected String getPhantomRoutine()
    {
        return "PHYS.PH.CONTROL.GEN";
    }

    protected String getReportTitle()
    {
        return "Cycle Count Queue: Generate/Print";
    }

    protected boolean runReportAllowed()
    {
        // Every run is allowed; this form makes no checks of its own before the report runs.
        return true;
    }

    public boolean hasExternalMenus()
    {
        return true;
    }


    public JMenu[] createAdditionalMenus()
    {
        EMenu [] menus = new EMenu[1];
        menus[0] = new EMenu( "View", 'V');
        menuItem = new EMenuItem("Cycle Count View");
        menuItem.setMnemonic('C');
        menuItem.setEnabled(false);
        menuItem.addActionListener(this);
        menus[0].add(menuItem);
        return menus;
    }

    public EButton[] getPredefinedToolbarButtons()
    {
        ImageIcon  print_icon = ImageLoader.getImageIcon("print.gif");
        ImageIcon  hold_icon = ImageLoader.getImageIcon("hold.gif");

        // Each button falls back to a text label when its icon image cannot be loaded.
        if (print_icon == null)
        {
            print_button = new EButton("Print_button", "Print");
        }
        else
        {
            print_button = new EButton("print_button", print_icon);
        }

        if (hold_icon == null)
        {
            hold_button = new EButton("hold_button", "Hold");
        }
        else
        {
            hold_button = new EButton("hold_button", hold_icon);
        }

        print_button.setMargin(new Insets(2, 0, 2, 0));
        hold_button.setMargin(new Insets(2, 0, 2, 0));
        print_button.setBorderPainted(false);
        hold_button.setBorderPainted(false);
        print_button.setFocusPainted(false);
        hold_button.setFocusPainted(false);
        print_button.setFocusable(false);
        hold_button.setFocusable(false);
        // Borders are drawn only while the pointer is over a button, giving a flat toolbar look.
        hold_button.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered (MouseEvent e)
            {
                hold_button.setBorderPainted(true);
            }

            public void mouseExited (MouseEvent e)
            {
                hold_button.setBorderPainted(false);
            }
        }
        );
        print_button.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered (MouseEvent e)
            {
                print_button.setBorderPainted(true);
            }

            public void mouseExited (MouseEvent e)
            {
                print_button.setBorderPainted(false);
            }
        }
        );

        print_button.setToolTipText ("Print Report");
        hold_button.setToolTipText ("Send Report to Hold File");


        // These action commands are what actionPerformed matches to choose the run mode.
        print_button.setActionCommand("Print");
        hold_button.setActionCommand("Hold");

        print_button.addActionListener(this);
        hold_button.addActionListener(this);

        EButton [] buttons = new EButton[2];
        buttons[0] = print_button;
        buttons[1] = hold_button;

        return buttons;

    }

    public void actionPerformed(ActionEvent e)
    {
        // Print runs the report with mode 1 and Hold with mode 3; Cycle Count View is the view
        // menu item's label.
        if (e.getActionCommand().equals("Print"))
            runReport(1);
        else if (e.getActionCommand().equals("Hold"))
            runReport(3);
        else if (e.getActionCommand().equals("Exit"))
            closeWindow(false);
        else if (e.getActionCommand().equals("Cycle Count View"))
            viewWindow();
    }

    private Runnable getRunnable()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                EclipseSubroutine productSubr = new EclipseSubroutine("VIEW.COUNT.QUEUE",3);

                try
                {
                    // Without a branch no call is made and viewList keeps whatever it held, which
                    // viewWindow still passes to the table.
                    if (!branchField.getID().equals(""))
                    {
                        productSubr.setArg(0, branchField.getID());
                        productSubr.setArg(1, productField.getID());
                        productSubr.call();
                        // The subroutine's third argument is parsed into the rows shown by
                        // ViewWindow.
                        viewList = new EDynArray(productSubr.getArg(2));
                    }else
                        EclipseOptionPane.showMessageDialog("", CycleCountQueueGeneratePrint.this, "Branch Required", getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
                }
                catch (SessionException e)
                {
                    EclipseOptionPane.showMessageDialog("", CycleCountQueueGeneratePrint.this, "Error getting Items.", getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        return r;
    }

    public void viewWindow()
    {
        // The dialog is built from viewList as it stands once showProcessingDialog returns.
        EclipseOptionPane.showProcessingDialog("Selecting Items", this, "Selecting Items ... ", getRunnable());
        EclipseWindowController.showDialog(this,new ViewWindow(branchField.getID(),viewList),true);
    }



    public EDynArray getParameterList()
    {
        EDynArray retVal = new EDynArray();

        // Attribute 1 holds four values: an empty first value, the branch, the session user and
        // the product in lower case.
        retVal.set(1,1, "" );
        retVal.set(1,2, branchField.getID());
        retVal.set(1,3, EclipseSession.getUserID());
        retVal.set(1,4,productField.getID().toString().toLowerCase());
        // Attribute 2 is always true.
        retVal.set(2,true);
        retVal.set(3,printTypeField.getID());
        retVal.set(4,pageBreakField.getID());
        // Attribute 5 is set only while the past-year box is enabled; otherwise it is not set at
        // all.
        if (pastYearCheckbox.isEnabled())
            retVal.set(5,pastYearCheckbox.getValue());
        return retVal;
    }

    /**
     * Read-only dialog content listing the queue rows for one branch in a Product and Price Line
     * table, titled with that branch.
     */
    private class ViewWindow
        extends ContentPane
    {

        private String branch;
        private EDynArray data;

        public ViewWindow(String branch, EDynArray data)
        {
            this.branch = branch;
            this.data = data;
        }

        public void initContent()
        {
            setLayout(new BorderLayout());
            // Columns come from createTableColumns and the rows from the array passed to the
            // constructor.
            EclipseTable table = new EclipseTable(createTableColumns());
            table.setHelpID("cycleTable");
            table.setData(data);
            add(table.getScrollContainer(), BorderLayout.CENTER);
            setTitle("Cycle Count Queue for Branch " + branch);
        }

        private EclipseTableColumn[] createTableColumns()
        {

            EclipseTableColumn[] cols = new EclipseTableColumn[2];
            cols[0] = TableColumnFactory.createReadOnlyColumn("Product",false,30);
            cols[1] = TableColumnFactory.createReadOnlyColumn("Price Line",false,20);
            return cols;
        }
    }
}
