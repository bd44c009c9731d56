/*
 * Shows which branches may access one G/L account and writes any edits back to that account's
 * GLFile record. When the frame opens, display() fills the header fields and getData() sends the
 * stored branch list to GL.GET.AUTH.BRS.LOAD. That subroutine splits the list into branches shown
 * in the table and an unauthorized list kept in unauthBrList. Table edits, row deletions and type
 * changes set the shared changed flag. save() sends the table's branch IDs plus unauthBrList to
 * GL.SET.AUTH.BRS.LIST and stores the result and type in the record, and closing with unsaved
 * changes asks whether to save first.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.GLFile;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

/**
 * Lists the accessible branches for the given G/L account.
 */

public class GLAccessibleBranches extends ContentPane	{

	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";


	public GLAccessibleBranches( GLFile glfile ){
		this.glfile = glfile;

	}//constructor
	/**
	 * Record read when the frame opens and written by a successful save; it must be given before
	 * the frame opens, as display() reads it there.
	 */
	private GLFile glfile;

	private EclipseTable table;
	private InputField descriptionField;
	private InputField typeField;
	private JLabel idLabel;


	private void createTable(){
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createBranchColumn("Branch", true, 2);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Description", "L", 8);
		table = new EclipseTable(cols) {
			@Override
			public void deleteRow(int row){
				super.deleteRow(row);
				// A deleted row changes the branch list, so it must mark the pane dirty just as an
				// edit does.
				GLAccessibleBranches.this.changed = true;
			}//deleteRow
		};

		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(6);
		table.setEditabilityVerifier(new EditabilityVerifier(){
			@Override
			public boolean verifyEditability(int row, int col ) {
				// The description cell of a row with no branch ID can't be edited; every other
				// cell passes this check.
				if (col == 1){
					if (table.getIDValueAt(row, 0).equals("")){
						return false;
					}
				}
				return true;
			}//verifyEditability
		});


	}//createTable

	@Override
	public void initContent(){
		createTable();
		descriptionField = new InputField("", null, -1, true);
		idLabel = new JLabel();
		descriptionField.setPreferredWidth(30);
		descriptionField.setEditable(false);
		typeField = new InputField("accessibletype", new Validation("D:,Include,Exclude", ""), 7, false);
		typeField.setEditable(true);
		typeField.addInputChangeListener(this);

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Account ID : ", idLabel, .3);
		bar.add("", new JLabel(), .5);
		bar.add("", table.getLineInfoComponent(), .2);

		InputPanel p = new InputPanel();
		p.add("G/L Account", descriptionField);
		p.add("Type", typeField);

		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);

		setTitle("Accessible Branches");
	}//initContent


	@Override
	public void frameOpened(EclipseFrameEvent e){
		display();
	}//frameOpened

	/**
	 * Must run after initContent, since it writes into idLabel, descriptionField and typeField.
	 */
	protected void display(){
		idLabel.setText(glfile.getID());
		descriptionField.setValue(glfile.getField(GLFile.FULL_DESC).toString());
		// Any stored type other than "E", including an empty one, is shown as Include.
		if (glfile.getField(GLFile.AUTH_BR_TYPE).toString().equals("E"))
			typeField.setValue("Exclude");
		else
			typeField.setValue("Include");
		setTitle("Accessible Branches - "+descriptionField.getDisplayString());
		getData();
	}//display

	protected void getData(){
		EDynArray branchListToFilter = new EDynArray(Tools.raise(glfile.getField(GLFile.AUTH_BR_LIST)));
		try{
			//get the authorized and restricted branches
			EclipseSubroutine subr = new EclipseSubroutine("GL.GET.AUTH.BRS.LOAD", 4);
			subr.setArg(0, branchListToFilter);
			subr.call();
			EDynArray authBrs = new EDynArray(subr.getArg(1));
			EDynArray authBrNames = new EDynArray(subr.getArg(2));
			// Kept so save() can hand the branches missing from the table back to the server; it
			// stays null if this call throws.
			unauthBrList = new EDynArray(subr.getArg(3));
	
			EDynArray data = new EDynArray();
			int ct = authBrs.dcount();
			// Each row is set by its own 1-based index, so the table keeps the order of authBrs
			// even though the loop runs backward.
			for (int i = ct; i > 0; i --){
				data.set(i, 1, authBrs.get(i));
				data.set(i, 2, authBrNames.get(i));
			}//for
			table.setData(data);
		}catch(Exception e){
			LOGGER.error("Failed to complete call to subroutine GL.GET.AUTH.BRS.LOAD.", e);
		}
	}


	@Override
	public boolean hasExternalMenus(){
		return true;
	}//hasExternalMenus

	@Override
	public Component[] getExternalMenus(){
		EMenu[] menus = new EMenu[1];

		//File menu
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", 'S', KeyEvent.VK_S, this, false, true);
		menus[0].addExitItem(this);


		return menus;
	}//getExternalMenus

	@Override
	public void actionPerformed(ActionEvent e){
		if(e.getActionCommand().equals("Save"))
			doSave();
		else if (e.getActionCommand().equals("Exit"))
			closeWindow();
	}//actionPerformed


	@Override
	public String getReturnValue(){
		return returnValue;
	}//getReturnValue

	/** This saves the changes into the G/L file record.
	 */
	public boolean save(){
		// changed is set by edits, row deletions and the type toggle, and it is cleared only at
		// the end of a successful save.
		if (!changed){
			//then there is nothing to do - saving will always be successful
			return true;
		}

		int ct = table.getRowCount();
		EDynArray accBranches  = new EDynArray();
		int index = 1;
		// Rows with a blank branch ID are skipped and the rest are packed from position 1, so rows
		// "01", "", "03" give positions 1 and 2.
		for (int i = 0; i < ct; i++) {
			if(!table.getIDValueAt(i, 0).equals("")){
				accBranches.set(index, table.getIDValueAt(i, 0));
				index++;
			}
		}//for

		//combine the active branch list with the unauthorized branch list we got from the server
		try{
			EclipseSubroutine saveSubr = new EclipseSubroutine("GL.SET.AUTH.BRS.LIST", 3);
			saveSubr.setArg(0, accBranches);
			saveSubr.setArg(1, unauthBrList);
			saveSubr.call();
			// If the call throws, the record and the changed flag are left as they are and the
			// save fails.
			accBranches.setValue(saveSubr.getArg(2));
		}catch(Exception e){
			LOGGER.error("Failed to complete call to subroutine GL.SET.AUTH.BRS.LIST.", e);
			return false;
		}

		glfile.setField(GLFile.AUTH_BR_LIST, Tools.lower(Tools.lower(accBranches)));
		// Stores the first character of the type field's ID; display() compares this value with
		// "E" to choose Exclude.
		glfile.setField( GLFile.AUTH_BR_TYPE, typeField.getID().substring(0, 1) );

		// getReturnValue reports OK only after a save has written the record; otherwise it stays
		// CANCEL.
		returnValue = OK;
		changed = false;
		return true;
	}//save

	@Override
	public boolean windowCloseAllowed(){
		if (changed){
			int op = EclipseOptionPane.showSaveDialog(this);
			// Choosing Yes closes the window only if the save succeeds, No closes and discards the
			// edits, and any other answer keeps the window open.
			if (op == EclipseOptionPane.YES_OPTION)
				return save();
			else if (op == EclipseOptionPane.NO_OPTION)
				return true;
			else
				return false;//they canceled
		}
		else
			return true;
	}//windowCloseAllowed

 	private String returnValue = CANCEL;
 	private EDynArray unauthBrList;
 	private boolean changed = false;
	private static final Logger LOGGER = Logger.getLogger(GLAccessibleBranches.class);

	protected void doSave(){
		if (!changed)
			return;

		save();
	}//doSave

	//table change listener
	@Override
	public void inputValueChanged(TableInputChangeEvent evt){
		changed = true;
		int row = evt.getRow();
		String brID = table.getIDValueAt(row, 0);
		// Fills the read-only description cell from the TERRITORY record of the branch ID just
		// entered.
		String brDesc = Tools.readRecord("TERRITORY", brID, 1).toString();
		table.setValueAt(brDesc, row, 1);
	}//inputValueChanged


	//main input changed - the include/exclude toggle
	@Override
	public void inputValueChanged(InputChangeEvent e){
		changed = true;
	}//inputValueChanged



}//GLAccessibleBranches
