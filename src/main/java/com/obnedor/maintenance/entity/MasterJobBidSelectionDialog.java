/*
 * Lets the user pick one master job bid for the value passed in as cn, and returns its order ID,
 * or an empty string when nothing is chosen. frameOpened loads the rows from the
 * JAVA.MASTER.JB.DATA subroutine into a two-column table. A double-click, Enter, or OK on a
 * selected row sets ret_val from column 0 and closes the dialog. An empty result shows a message
 * and closes at once with an empty return.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class MasterJobBidSelectionDialog extends ContentPane {
  
  private String cn;
  private EclipseTable table;
  
  public MasterJobBidSelectionDialog(String cn){
    this.cn = cn;
  }  
  
  @Override
  public void initContent(){
    EclipseTableColumn cols[] = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Order ID", false, 12);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Status", false, 14);
    table = new EclipseTable(cols, false, false);
    table.setGraphEnabled(false);
    table.setSaveEnabled(false);
    table.setPrintEnabled(false);
    table.setVisibleRowCount(5);
    
    setLayout(new BorderLayout());
    add(table.getScrollContainer(), BorderLayout.CENTER);
    JPanel p = new JPanel(new FlowLayout());
    p.add(new EButton("", "OK", 'O', this));
    p.add(new EButton("", "Cancel", 'C', this));
    add(p, BorderLayout.SOUTH);
    setTitle("Master Job Bid Selection");
    
    // rowAtPoint gives -1 below the last row, so the bounds check stops a double-click on empty
    // table space from returning anything.
    table.addMouseListener(
      new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
            Point pp = e.getPoint();
            int row = table.rowAtPoint(pp);
            if(row < 0 || row >= table.getRowCount())
              return;
            ret_val = table.getIDValueAt(row, 0);
            closeWindow();
          }  
        }
      }
    );

    // Bound on the pane's map for focused descendants, so Enter picks the selected row even while
    // the table has focus. With nothing selected it does nothing.
    KeyStroke stroke = KeyStroke.getKeyStroke ('\n');
    InputMap imap = getInputMap (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap amap = getActionMap ();
    imap.put (stroke, "ENTER_SELECT");
    amap.put ("ENTER_SELECT", new EAction(this){
      public void runAction (ActionEvent ev){
        int row = table.getSelectedRow();
        if(row >= 0){
          ret_val = table.getIDValueAt(row, 0);
          closeWindow();
        }  
      }
    });
    
  }

  
  public void getData(){
    // Argument 0 carries cn in, and argument 1 comes back with the table rows.
    EclipseSubroutine sub = new EclipseSubroutine("JAVA.MASTER.JB.DATA", 2);
    sub.setArg(0, cn);
    try{
      sub.call();
      EDynArray data = new EDynArray(sub.getArg(1));
      table.setData(data);
      if(table.getRowCount() <= 0){
        EclipseOptionPane.showMessageDialog("MaintEnt MstrJobBidSelDial 1", this, "No Master Job Bid Found!");
        ret_val = "";
        closeWindow();
      }  
    } catch (Exception ex){
      LOGGER.error("Failed to complete subroutine call to JAVA.MASTER.JB.DATA.", ex);
    }
  }
  
  
  @Override
  public void actionPerformed(ActionEvent e){
    if (e.getActionCommand().equals("OK")){
      // With rows but no selection, OK only beeps and keeps the dialog open. With no rows it
      // closes with an empty return.
      if(table.getRowCount() > 0){
        int row = table.getSelectedRow();
        if(row >= 0){
          ret_val = table.getIDValueAt(row, 0);
          closeWindow();
        } else {
          Toolkit.getDefaultToolkit().beep();
        }  
      } else {
        ret_val = "";
        closeWindow();
      }  
    } else if (e.getActionCommand().equals("Cancel")){
      ret_val = "";
      closeWindow();
    }
  }  
  
  @Override
  public String getReturnValue(){
    return ret_val;
  }
  
  @Override
  public void frameOpened(EclipseFrameEvent e){
    getData();
  }

  /**
   * Starts empty, so closing the window any other way also returns an empty string.
   */
  private String ret_val = "";
  private static final Logger LOGGER = Logger.getLogger(MasterJobBidSelectionDialog.class);

}
