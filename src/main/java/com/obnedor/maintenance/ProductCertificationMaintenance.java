/*
 * Edits a customer's product certifications in a four-column table of cert code, certified name,
 * certification number and contact. The constructor switches to view-only when the user lacks the
 * CUST.CERTIFY.EDIT key. initContent builds the table and status bar and then calls init, which
 * loads the rows from cert_data. Cell edits and row inserts or deletes set changed. Save packs the
 * rows into one EDynArray string that getReturnValue returns, and closing with unsaved changes
 * asks whether to save first.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ProductCertificationMaintenance extends ContentPane
                      implements TableInputChangeListener, ActionListener, TableModelListener
{
  private EclipseTable table;
  private JLabel       view_only_label;
  private JMenu[]      menus;
  private String       result;
  private boolean      changed;
  private String       cus_name;
  private String       cus_id;
  private EDynArray    cert_data;
  private boolean      view_only;

  public ProductCertificationMaintenance()
  {
    this( "", "", new EDynArray(""), false );
  }

  public ProductCertificationMaintenance( String cus_name, String cus_id )
  {
    this( cus_name, cus_id, new EDynArray(""), false );
  }

  public ProductCertificationMaintenance( String cus_name, String cus_id, EDynArray cert_data, boolean view_only )
  {
    this.cus_name  = cus_name;
    this.cus_id    = cus_id;
    this.cert_data = cert_data;
    this.view_only = view_only;
    // Without the edit key the window is view-only, whatever the caller passed.
    if( !Authorization.checkKey("CUST.CERTIFY.EDIT") )
      this.view_only = true;
  }

  public void initContent()
  {
    setLayout( new BorderLayout() );

    JPanel p = new JPanel( new BorderLayout() );
    p.setBorder( BorderFactory.createEmptyBorder(6,5,5,5) );
    table = createTable();
    table.addTableInputChangeListener( this );
    table.getModel().addTableModelListener( this );
    addViewOnlyComponent( table );
    p.add( table.getScrollContainer(), BorderLayout.CENTER );
    add( p, BorderLayout.CENTER );

    EclipseStatusBar sb = new EclipseStatusBar();
    if (!cus_id.equals(""))
    {
      JLabel cus_label = new JLabel("Customer : " + cus_id);
      sb.add("",cus_label,12,0.8);
    }

    view_only_label = new JLabel();
    view_only_label.setForeground( Color.red );
    sb.add("",view_only_label,6,0.2);
    add( sb, BorderLayout.SOUTH );

    init( cert_data, view_only );
  }

  public void init( EDynArray cert_data, boolean v_only )
  {
    // result stays null until saveData runs, so a caller that closes without saving gets null
    // back.
    result = null;
    setViewOnly( v_only );
    view_only_label.setText( v_only ? "View Only" : "" );
    setTableData(cert_data); // CERT;NAME;NUMBER;CONTACT
    // changed is cleared after the rows are loaded, so filling the table does not count as an
    // unsaved edit.
    changed = false;
  }

  public void actionPerformed( ActionEvent e )
  {
    String cmd = e.getActionCommand();
    if ( cmd.equals("Exit") )
    {
      closeWindow();
    }
    else if ( cmd.equals("Save") )
    {
      saveData();
    }
  }

  public boolean windowCloseAllowed()
  {
    boolean close_ok = true;
    if ( changed )
    {
      int ret = EclipseOptionPane.showSaveDialog( this );
      // NO closes without saving, YES saves and then closes, and any other answer keeps the window
      // open.
      switch( ret )
      {
        case EclipseOptionPane.NO_OPTION: break;
        case EclipseOptionPane.YES_OPTION: saveData(); break;
        default: close_ok = false;
      }
    }
    return close_ok;
  }

  public void inputValueChanged( TableInputChangeEvent e )
  {
    changed = true;
    // Column 3 is the contact, and a given cert code and contact pair may appear on only one row.
    if (e.getColumn() == 3)
    {
      int row = e.getRow();
      int col = e.getColumn();
      String newRowID  = table.getIDValueAt(row,3);
      String certCode  = table.getDisplayValueAt(row,0);

      // The scan stops before the last table row, and the other row's cert code and contact must
      // both be non-blank to count as a match.
      for(int i = 0;i < table.getRowCount() -1;i++)
      {
        if( i != row )
        {
       if( newRowID.equals(table.getIDValueAt(i,3)) && certCode.equals(table.getDisplayValueAt(i,0))
            && !table.getDisplayValueAt(i,0).equals("") && !table.getDisplayValueAt(i,3).equals(""))
       {
         EclipseOptionPane.showErrorMessage("Product Cetification Maint", this, "This combination already exists at line "+ (i + 1));
         // On a match, the contact just entered is cleared in both display and id, and the cert
         // code is left in place.
         table.setDisplayValueAt("", row,col,false);
         table.setIDValueAt("", row,col,false);
       }
     }
   }
  }
  }


  public void tableChanged( TableModelEvent e )
  {
    int type = e.getType();
    // inputValueChanged catches cell edits; this listener adds only row inserts and deletes to the
    // changed flag.
    if( type == TableModelEvent.INSERT || type == TableModelEvent.DELETE )
    {
      changed = true;
    }
  }

  public String getTitle()
  {
    if( cus_name.equals("") )
      return "Product Certification Maintenance";
    else
      return "Product Certification Maintenance - " + cus_name;
  }

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		// Whether Save is enabled depends on the view_only field set by the constructor, not on
		// the flag later passed to init.
		menus = createMenus();
		return menus;
	}

	public String getReturnValue()
	{
		return result;
	}

  private EMenu[] createMenus()
  {
    EMenu[] result = new EMenu[1];

    result[0] = new EMenu( "File", 'F' );
    EMenuItem item = result[0].addItem( "Save", KeyEvent.VK_S, KeyEvent.VK_S,this );
    result[0].addExitItem( this );

    if( view_only )
    {
      item.setEnabled( false );
    }

    return result;
  }

  private EclipseTable createTable()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[4];
    cols[0] = TableColumnFactory.createInputTableColumn("Cert Code", new ControlValidation("VALID.CERT.CODES"),
      11, true, false, true, 11);
    cols[1] = TableColumnFactory.createInputTableColumn("Certified Name", null, 30, true, false, true, 30);
    cols[2] = TableColumnFactory.createInputTableColumn("Certification #", null, 25, true, false, true, 25);
    cols[3] = TableColumnFactory.createInputTableColumn("Contact Name",
      new Validation("S:VERF.CONTACT.ID," + cus_id,""), 25, true, false, true, 25);



    return( new EclipseTable( cols, true, true ) );
  }

  private void setTableData( EDynArray cert_data )
  {
    EDynArray tbl_data = new EDynArray();
    // cert_data keeps the four columns as values 1 to 4 of attribute 1, with one sub-value per
    // line; the line count comes from the cert code value.
    int ct = cert_data.dcount(1,1);
    String firstName = "";
    String lastName = "";
    EDynArray contInfo = new EDynArray();

    for( int line = 1; line <= ct; line++ )
    {
      tbl_data.set( line, 1, cert_data.get(1,1,line) );
      tbl_data.set( line, 2, cert_data.get(1,2,line)  );
      tbl_data.set( line, 3, cert_data.get(1,3,line) );
      if (!cert_data.get(1,4,line).toString().equals(""))
      {
        String cont_id = cert_data.get(1,4,line).toString();
        // The contact cell gets the id in sub-value 1 and, in sub-value 2, the name built from
        // record fields 3 and 1. For example, fields 1 = Ann and 3 = Lee give "Lee, Ann". If no
        // CONTACT record is read, the cell stays blank.
        contInfo = Tools.readRecord("CONTACT",cont_id);
        if (contInfo != null)
        {
          tbl_data.set( line, 4, 1, cont_id);
          firstName = contInfo.get(1).toString();
          lastName  = contInfo.get(3).toString();
          tbl_data.set( line, 4, 2, lastName + ", " + firstName );
        }
      }
    }

    table.setData( tbl_data );
  }

  private void saveData()
  {
    EDynArray data = new EDynArray();
    EDynArray tbl_data = table.getData();
    int ct = tbl_data.dcount();

    for( int line = 1; line <= ct; line++ )
    {
      String cert_code = tbl_data.toString(line,1,1);
      // Rows without a cert code are skipped, but each kept row stays at its table line number:
      // with rows 1 and 3 filled, sub-values 1 and 3 are set and sub-value 2 stays empty.
      if (!cert_code.equals(""))
      {
        data.set(1,1,line,cert_code);
        data.set(1,2,line,tbl_data.get(line,2,1));
        data.set(1,3,line,tbl_data.get(line,3,1));
        // Only the contact id is saved, not the name shown beside it.
        data.set(1,4,line,tbl_data.get(line,4,1));
      }
    }

    changed = false;
    // Saving stores the result for the caller and clears changed, but leaves the window open.
    result = data.toString();
  }

}
