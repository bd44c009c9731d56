package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * EditFolderPane allows users to edit the folders an item is listed in
 * from within the Manage Reports window.
 */

public class EditFolderPane
extends ContentPane
implements TableRowListener, ActionListener
{

   /**
    * Key of the per-row data holding each folder's name when the list was loaded, used to detect
    * renames.
    */
   private static final String ORIGINAL_NAME = "ORIGINAL_NAME";
	
	// options that can be returned 
	public static final String OK_OPTION = "OK";
	public static final String CANCEL_OPTION = "Cancel";
	
   protected EclipseTable table;
   protected java.util.Vector<String> deleted_folders;
   protected String return_value;

   /**
    * Constructor 
    */
   public EditFolderPane()
   {
      super("Folder Editor");

      setLayout(new BorderLayout(0, 5));
      setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
      
      EclipseTableColumn col[] = new EclipseTableColumn[1];
      col[0] = TableColumnFactory.createInputTableColumn("", null, 12, false, false, true, 12);

      table = new EclipseTable(col, true, false, false);
      table.setTableHeader(null); // no header
      table.addTableRowListener(this);
      table.setVisibleRowCount(6);
      add(table.getScrollContainer(), BorderLayout.CENTER);
      
      // add ok/cancel buttons
      JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
      EButton b = new EButton("", OK_OPTION);
      b.addActionListener(this);
      b.setMnemonic('O');
      p.add(b);

      b = new EButton("", CANCEL_OPTION);
      b.addActionListener(this);
      b.setMnemonic('C');
      p.add(b);
      
      add(p, BorderLayout.SOUTH);
      
      deleted_folders = new java.util.Vector<String>();
   }
   
	@Override
   public void frameOpened(EclipseFrameEvent e)
   {
      deleted_folders.removeAllElements();
      // Defaults to cancel so closing the window any other way counts as a cancel.
      return_value = CANCEL_OPTION; // if dialog is closed, it's as if cancel was clicked
   }
   
   /**
    * Set the list EDynArray of folders to edit.
    */
   public void setFolderList(EDynArray data)
   {
      // Raises the delimiter level so each folder becomes its own row, and the same rows are kept
      // as the original names.
      EDynArray temp = data.raise(1);
      table.setData(temp, false, ORIGINAL_NAME, temp);
   }
   
   /**
    * Returns an EDynArray of folders that are still alive.
    */
   public EDynArray getFolderList()
   {
      EDynArray result = new EDynArray();
      int ct = table.getRowCount();
      
      for(int i = 0; i < ct; i++)
      {
         String folder = table.getIDValueAt(i, 0);
         // Deleted rows read as blank and are skipped, but set still uses position i+1, so results
         // can contain empty values where rows were removed.
         if(!folder.equals("")) // don't add deleted entities  	    	
    	 {
        	  result.set(1, i+1, folder);
    	 }
      }
      return result;
   }
   
   /**
    * Gets list of folders that need renamed.  Each entry is the original name
    * followed by a value mark and the new name.
    */
   public EDynArray getRenamedFolderList()
   {
      EDynArray folders = new EDynArray();
      int ct = table.getRowCount();
      for(int i = 0; i < ct; i++)
      {
         String folder = table.getIDValueAt(i, 0);
     	 String origName = table.getAdditionalData(ORIGINAL_NAME, i).toString();
     	 if (!folder.equals(origName) && origName.length() > 0)
        	 folders.append(origName + "\u00fd" + folder);

      }
      return folders;
	  
   }

   /**
    * Returns list of all deleted folders that began with an original value.
    */
   public Vector<String> getDeletedFolders()
   {
	return deleted_folders;
   }
   
   
   /**
    * Return which option was clicked, ok or cancel.
    */
   public String getReturnValue()
   {
      return return_value;
   }

   /**
    * Keeps track of which button was clicked.
    * this method is actually a listener for this instance to guarantee
    * that the return value is set before anything else happens.
    */
	@Override
   public void actionPerformed(ActionEvent e)
   {
      // Set before closing so the value is ready when the caller reads it after the window closes.
      return_value = e.getActionCommand();
      closeWindow();
   }
   
	 /**
	  * this pane listens to the table and
	  * keeps track of deleted folder names.
	  */
	 @Override
	public void tableRowChanged(TableRowEvent e)
	 {
	    String folder = e.getRowData().toString(1, 1, 1);
	    // Records each name once and ignores blank rows, so only folders that had a value are
	    // tracked.
	    if(!folder.equals("") && !deleted_folders.contains(folder))
	    {
           deleted_folders.addElement(folder);
	    }
	 }


}
