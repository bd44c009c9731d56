/*
 * Builds an inquiry screen where the user enters a ship via code and, on the Update command, fills
 * a read-only twelve-column table with zip-code delivery rows. initContent lays out the input row
 * above the table, and both must be built before actionPerformed runs, because getData reads the
 * shipVia field and writes into the table. getData sends the ship via ID as argument 0 to
 * ADV.SHIP.VIA.INQ and loads argument 1 as the table data. A session failure is only logged, so
 * the previous rows stay visible.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class AdvanceDeliveryShipViaInquiry extends ContentPane implements ActionListener {
	
	@Override
	public void initContent() {
		JPanel panel = new JPanel();
		setLayout( new BorderLayout() );
		panel.setLayout( new BorderLayout() );
		panel.add( createTop(), BorderLayout.NORTH );
		panel.add( createTable(), BorderLayout.CENTER );
		add(panel);
		setTitle("Advance Delivery Ship Via Inquiry");
	}

	/** Build external menu */
	public boolean hasExternalMenus() {
		return true;
	}
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		// The File menu holds only an Exit item, whose command actionPerformed handles by closing
		// the window.
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].setParentPane(this);
		menus[0].addExitItem(this);
		return menus;
	}

	private JPanel createTop() {	
		// setup upper input panel
		JPanel comboPanel = new JPanel();
		InputPanel panel = new InputPanel();
		// The table does not refresh as this field changes; new rows are loaded only on the Update
		// command.
		shipVia = new InputField("shipVia", new Validation("S:VERF.BR.SHIPVIA","MCU"), 30, true);
		shipVia.addInputChangeListener(this);		
		
		// setup buttons
		update = new EButton("update","Update", 'U', this);

		// define the layout
		panel.add( "Ship Via", shipVia);
		comboPanel.setLayout( new BorderLayout(3,3) );
		comboPanel.add( panel, BorderLayout.CENTER );
		comboPanel.add( update, BorderLayout.EAST );
		
		return comboPanel;
	}

	private Container createTable() { 
		String[] colsName = {"Zip Code", "City", "State", "Monday", "Tuesday", "Wednesday", 
			"Thursday", "Friday", "Saturday", "Sunday", "Sequence", "Delivery Branch"};
		
		EclipseTableColumn[] cols = new EclipseTableColumn[colsName.length];
		 
		// The columns follow the order of colsName, so the subroutine's result must supply the
		// fields in that order.
		for(int i = 0; i < colsName.length;i++){
			cols[i] = TableColumnFactory.createReadOnlyColumn(colsName[i], false, 15);
		}
		table = new EclipseTable(cols, false);
		table.setHelpID("shipViaTable");
		return table.getScrollContainer();
	}
	
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Update")) {
			// A blank ship via skips the subroutine call, which leaves the current rows in the
			// table.
			if(!shipVia.getID().isEmpty())
			{
				getData();
			}
		}
		else if (cmd.equals("Exit")) {	
			closeWindow();
		}
	}
	
	private void getData(){
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("ADV.SHIP.VIA.INQ",2);
			sbr.setArg(0, shipVia.getID());
			sbr.call();
			// Argument 1 carries the whole result, and its parsed rows replace everything in the
			// table.
			table.setData(new EDynArray(sbr.getArg(1)));
		} catch (SessionException e) {
			LOGGER.error("Failed to complete subroutine call to ADV.SHIP.VIA.INQ.", e);
		}
	}
	//-----------------------FIELDS----------------------------------//

	private static final Logger LOGGER = Logger.getLogger(AdvanceDeliveryShipViaInquiry.class);

	private EclipseTable table;
	private InputField shipVia;
	private EButton update;
	
	private static final long serialVersionUID = 1L;
}
