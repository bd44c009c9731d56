/*
 * Lists backorder purchase orders for a branch/territory selection and a writer, showing P/O
 * number and vendor name, and lets the user view or edit the selected order. Opening the frame
 * with widget parameters fills the inputs from them and loads the data at once. Without
 * parameters, the Update button and the order menu start disabled. getData() runs the host
 * subroutine JAVA.POE.REVIEW.BO behind a processing dialog and enables the order menu only when
 * rows come back. enableMenus() uses the array built by getExternalMenus(), so that array must
 * exist first.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReviewPOBackOrder extends ContentPane {

	/**
	 * Without parameters, frameOpened() starts with the menus and Update disabled.
	 */
	public ReviewPOBackOrder() {}

	/**
	 * The parameters are only stored here; frameOpened() applies them through initParams() once
	 * initContent() has created the inputs.
	 */
	public ReviewPOBackOrder(WidgetParameters param) {
		params = param;
    }
    	
	@Override
	public void initContent() {
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("P/O Number", false, 12);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Vendor Name", false, 30);
		table = new EclipseTable(cols, false, true, false);
		// Shows two more rows than the table's default.
		table.setVisibleRowCount(table.getVisibleRowCount() + 2);

		// The item texts must equal the commands tested in actionPerformed().
		EMenuItem[] items = new EMenuItem[2];
		items[0] = new EMenuItem("View Order");
		items[0].addActionListener(this);
        items[0].setParentPane(this);
        items[1] = new EMenuItem("Edit Order");
        items[1].addActionListener(this);
		items[1].setParentPane(this);
		table.setPopupMenuItems(items);

        writer = new InputField("writer_input", new Validation("INITIALS,3","MCU"), -1, true);
        writer.setPreferredWidth(10);
        branch = new BranchInputField("branch_input", 10, true, false, false);
        branch.setAsInitialIDField(true);
        branch.addInputChangeListener(new InputChangeListener() {
            @Override
            public void inputValueChanged(InputChangeEvent e) {
                // Update is enabled only while the branch field holds a non-empty ID.
                if (e.getNewID().equals("")) {
                    update.setEnabled(false);
                } else {
                    update.setEnabled(true);
                }
            }
        });
        
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        p.add(Tools.createLabel("Branch/Territory/All",'B',branch), gc);

        // The two input fields share the spare width; the labels and button keep weight 0.
        gc.gridx++; gc.weightx = 1.0;
        p.add(branch, gc);
        
		gc.gridx++; gc.weightx = 0.0;
        p.add(new JLabel("Writer"), gc);

        gc.gridx++; gc.weightx = 1.0;
        p.add(writer, gc);

        // Update button
        update = new EButton("update_button","Update");
		// The button's mnemonic is P rather than the first letter of its label.
		update.setMnemonic('P');
		update.addActionListener(this);
		gc.gridx++;
		gc.anchor = GridBagConstraints.CENTER;
		gc.weightx = 0;
		p.add(update, gc);

		// A little spacing
        p.setBorder(BorderFactory.createTitledBorder(""));

        // The application status bar
        EclipseStatusBar bar = new EclipseStatusBar();
        // The empty label takes 0.9 of the bar and the table's line info takes 0.1.
        bar.add("",new JLabel(""),0.9);
		bar.add("",table.getLineInfoComponent(), 0.1);

        //Set up the layout for the frame
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
	}

    protected void initParams() {
        if (params.getNonNullParamValue("display branch").equals("ALL"))
            branch.setValue(new EDynArray(params.getNonNullParamValue("display branch")));
        else
            branch.setSelectedBranches(new EDynArray(params.getNonNullParamValue("branch").replace(',','\u00fd')));
        writer.setValue(params.getNonNullParamValue("writer"));
    }
    
	@Override
	public void actionPerformed(ActionEvent e) {
        
        // This check is separate from the command chain below. Clearing first means a failed or
        // empty load leaves an empty table.
        if (e.getSource().equals(update)) {
            table.clearTable();
            getData();
        }
        
        if (e.getActionCommand().equals("View Order")) {
			viewEditOrder(true);
        } else if (e.getActionCommand().equals("Edit Order")) {
			viewEditOrder(false);
        } else if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		}
    }
    
	protected void viewEditOrder(boolean viewOnly) {
		int row = table.getSelectedRow();
		// A negative row means nothing is selected, so the user is told and nothing opens.
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("viewEditOrder", this, "A row must be selected first!");
			return;
		}
		// Column 0 holds the P/O number, whose ID value is passed on with the view-only flag.
		String orderId = table.getIDValueAt(row, 0);
		Tools.viewEditString(this, orderId, viewOnly);
	}
    
    protected void getData() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                EclipseSubroutine sub = new EclipseSubroutine("JAVA.POE.REVIEW.BO", 3);
                // Arguments 0 and 1 carry the branches and writer; argument 2 is read back as the
                // rows.
                sub.setArg(0, branch.getSelectedBranches());
                sub.setArg(1, writer.getID());
                try {
                    sub.call();
                    EDynArray data = new EDynArray(sub.getArg(2));
                    // With no rows the user is told and the order menu is disabled; the finally
                    // block still resets the branch field.
                    if (data.dcount() == 0) {
                        EclipseOptionPane.showMessageDialog("getData", ReviewPOBackOrder.this, "                 No item found !                  ");
                        enableMenus(false);
                        return ;                          
                    }
					table.setData(data);
					enableMenus(true);
					table.selectCellAt(0, 0);
                } catch (Exception ex) {
					LOGGER.error("Failed to complete call to subroutine JAVA.POE.REVIEW.BO.", ex);
					return;
                } finally {
					// Runs after success, an empty result or a failure alike.
					branch.resetIDFieldState();
				}
            }
        };
        EclipseOptionPane.showProcessingDialog("viewEditOrder1", this, "Selecting backorder PO's ... ",
			"Select Items", task);
        // After the dialog returns, the first cell is selected again if any rows are present.
        if (table.getRowCount() > 0)
			table.selectCellAt(0, 0);
    }
    
	@Override
	public boolean hasExternalMenus() { return true; }

	@Override
	public Component[] getExternalMenus() {
        // The array is kept in a field because enableMenus() reaches into it later.
        menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Exit", 'x', 0, this);

		menus[1] = new EMenu("Order", 'O');
        menus[1].addItem("View Order", 'i', 'I', this);
        menus[1].addItem("Edit Order", 'E', 'E', this);

        return menus;
    }
    
    @Override
    public void frameOpened(EclipseFrameEvent e) {
        if (params != null) {
            initParams();
            getData();
        } else {
            enableMenus(false);
            update.setEnabled(false);
        }
        branch.requestFocus();
    }
    
    public void enableMenus(boolean b) {
        // Item 0 of the Order menu is View Order and item 1 is Edit Order.
        menus[1].getItem(0).setEnabled(b);
        menus[1].getItem(1).setEnabled(b);
    }
    
    @Override
    public String getTitle() { return "Review P/O Backorders"; }

    private InputField writer;
    private BranchInputField branch;
    private EMenu[] menus;
    private EButton update;
	private WidgetParameters params;
	private EclipseTable table;
    private static final Logger LOGGER = Logger.getLogger(ReviewPOBackOrder.class); 
}
