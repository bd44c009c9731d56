package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class creates a frame/panel used to allow a user to select a send code
 * from a list. The selected code is returned once the panel is closed.
 */
public class EDIErrorQueueAddSubIDPanel extends ContentPane {

    private static final long serialVersionUID = 1L;

    // Variables
    private EDynArray sendCodeList = null;
    private String returnVal;

    public EDIErrorQueueAddSubIDPanel() {
        super("Send Code Select List");
    }

    /**
     * This constructor does not set a title, but initContent sets one anyway.
     */
    public EDIErrorQueueAddSubIDPanel(EDynArray sendCodeList) {
        this.sendCodeList = sendCodeList;
    }

    public Dimension getMinimumSize() {
        return this.getPreferredSize();
    }

    public void initContent() {
        setTitle("Send Code Select List");
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(200, 150));

        // sendCodeList may be null if the no-argument constructor was used. It is passed to
        // setData as-is.
        add(createEclipseTable().getScrollContainer(), BorderLayout.CENTER);
    }

    public boolean hasExternalMenus() {
        return false;
    }

    public boolean windowCloseAllowed() {
        return true;
    }

    /**
     * Creates the eclipse table.
     */
    private EclipseTable createEclipseTable() {

        String columnOneName = "";
        EclipseTableColumn[] columns = new EclipseTableColumn[1];

        columns[0] = TableColumnFactory.createReadOnlyColumn(columnOneName, false, 15);

        // Create eclipse table object. ID column not added - It is used to store the table data.
        final EclipseTable eclipseTable = new EclipseTable(columns, false, false);

        // Configure table
        eclipseTable.getTableHeader().setEnabled(false);
        eclipseTable.setAutoCreateRowSorter(false);
        eclipseTable.setEditable(false);
        eclipseTable.setHelpID("EDIErrorQueue_SendCodeListTable");

        /**
         * Mouse adapter responsible for handling mouse clicks made on EclipseTable
         */
        eclipseTable.addMouseListener(new MouseAdapter() {
 
            public void mouseClicked(MouseEvent e) {
                // Fires on any click count, so a single click both selects the row and closes the
                // panel.
                if (e.getID() == MouseEvent.MOUSE_CLICKED && eclipseTable.getSelectedRow() >= 0) {
                    // Row selection event
                    onTableRowSelected(eclipseTable.getIDValueAt(eclipseTable.getSelectedRow(), 0));                    
                }
            }
        });

        eclipseTable.addKeyListener(new KeyListener() {
            
            public void keyTyped(KeyEvent e) {
                //not used
            }

            public void keyReleased(KeyEvent e) {
                //not used
            }

            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && eclipseTable.getSelectedRow() >= 0) {
                    onTableRowSelected(eclipseTable.getIDValueAt(eclipseTable.getSelectedRow(), 0));
                }
            }
        });

        eclipseTable.setData(sendCodeList);

        return eclipseTable;
    }

    /**
     * method handler for when a row is selected on the Send Code list table
     * 
     * @param newCode
     */
    private void onTableRowSelected(String newCode) {
        // Save the selected send code to returnVal, which is
        // returned from this panel once it is closed
        if (!newCode.equalsIgnoreCase("<ABORT SELECTION>")) {
            returnVal = newCode;
        }

        closeWindow();
    }

    /**
     * @return - returns the selected send code
     */
    public String getReturnValue() {
        // Null if the panel closed without a valid selection.
        return returnVal;
    }
}
