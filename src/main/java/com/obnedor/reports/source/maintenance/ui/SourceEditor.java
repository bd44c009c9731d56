/*
 * Provides the editor panel for a report Source: the header fields, the file name, a list of
 * select statements and a table of data object links. loadData copies Source fields into the
 * inputs, and saveData copies them back. The New, Edit and Delete buttons work on fields 9, 10 and
 * 11 as three parallel lists. New and Edit open SelectStatementMaint, which writes straight into
 * the Source; the list is redrawn when that dialog returns OK. Delete removes the entry at the
 * same position from all three fields. saveData then rebuilds those fields from the list in
 * display order, so list order decides the stored order.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.source.maintenance.DataObject;
import com.obnedor.reports.source.maintenance.SelectStatement;
import com.obnedor.reports.source.maintenance.Source;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SourceEditor extends EditorPanel<Source> implements InputChangeListener, 
																 ActionListener, TableInputChangeListener{

	protected InputField idField,titleField, akField, addonField;
	protected InputField fileField;
	protected TextAreaInput descField;
	protected LinkTable table;
	protected EList stmList;
	protected LinkDictValidation dictVal = new LinkDictValidation();
	
	protected ArrayList<DataObject> childDataObjects;
	
	protected JLabel versionLabel;
	protected EDynArray pgmVersion;
	
	
	/**
	 * After the base class disables the panel, the ID field is made editable again.
	 */
	public void disable()
	{
		super.disable();
		
		idField.setEditable(true);
	}
	
	public void init()
	{
		
		idField = new InputField("id", new Validation("REP.SOURCES,1", ""), -1, true);
		idField.addInputChangeListener(this);

		titleField = new InputField("title", null, -1, true);
		titleField.addInputChangeListener(this);
		
		descField = new TextAreaInput("desc", 4, 40);
		descField.addInputChangeListener(this);
		
		EDynArray validAos = Tools.readControlRecord("VALID.AO");
		addonField = new InputField("ao", new DataValidation(validAos.lower(1)), -1, true);
		
		addonField.addInputChangeListener(this);
			
		InputPanel header = new InputPanel();
	
		akField = new InputField("ak", new Validation("AUTH.KEYS,1", "MCU"), -1, true);
		akField.addInputChangeListener(this);
		
		header.add("Source ID", idField);
		header.add("Title", titleField);
		header.add("Description", descField);
		
		// The add-on field is added to the header only under this session check, but it is still
		// created, listened to and saved in every case.
		if(!EclipseSession.getAtVariable(0).equals("eclipse") ||
			EclipseSession.getUserID().equals("ECLIPSE"))
		{
			header.add("Authorized Add-On Product", addonField);
		}
			
		
		header.setBorder(BorderFactory.createTitledBorder("Source Information"));
			
		JPanel p = new JPanel(new BorderLayout());
		p.add(header, BorderLayout.NORTH);
		
		
		fileField = new InputField("file", new Validation("F:FILE.DEFINE","MCU"), -1, true);
		fileField.addInputChangeListener(this);
		
		
		InputPanel ip = new InputPanel();
		ip.setBorder(BorderFactory.createTitledBorder("File Name"));
		ip.add("Select Statement File Name", fileField);
		
		p.add(ip, BorderLayout.SOUTH);
		
		JPanel sp = new JPanel(new BorderLayout());
		
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		EButton newButton = new EButton("b1", "New", 'N', this);
		EButton edButton = new EButton("b2", "Edit", 'E', this);
		EButton delButton = new EButton("b2", "Delete", 'D', this);

		bp.add(newButton);
		bp.add(edButton);
		bp.add(delButton);
		
		sp.add(bp, BorderLayout.NORTH);

		stmList = new EList(new DefaultListModel());
		stmList.setVisibleRowCount(4);
		stmList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sp.add(new JScrollPane(stmList), BorderLayout.CENTER);
		
		sp.setBorder(BorderFactory.createTitledBorder("Select Statements"));
		
		createTable();
		
		setLayout(new BorderLayout());
		
		add(p, BorderLayout.NORTH);
		add(sp, BorderLayout.CENTER);
		
		JPanel linkPanel = new JPanel(new BorderLayout());
		String msg = "Data Object Links";
	
		linkPanel.add(table, BorderLayout.CENTER);
		linkPanel.setBorder(BorderFactory.createTitledBorder(msg));
		linkPanel.add(createStatusBar(), BorderLayout.SOUTH);
		
		add(linkPanel, BorderLayout.SOUTH); 

		idField.setEnabled(false);
		
		// Without a parent window, none of these components is registered with it.
		if(parent != null)
		{
			parent.addIDOnlyComponent(titleField);
			parent.addIDOnlyComponent(descField);
			parent.addIDOnlyComponent(newButton);
			parent.addIDOnlyComponent(edButton);
			parent.addIDOnlyComponent(delButton);
			parent.addIDOnlyComponent(table.getLinkTable());
			parent.addIDOnlyComponent(fileField);
			parent.addIDOnlyComponent(akField);
			parent.addIDOnlyComponent(addonField); 
		}
	}
	
	protected void createTable()
	{
		table = new LinkTable();
		table.getLinkTable().addTableInputChangeListener(this);
		table.getLinkTable().setVisibleRowCount(6);
	}
	
	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();

		versionLabel = new JLabel();
		
		bar.add("Version : ", versionLabel, 0, .3);
		
		return bar;
	}
	
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) 
	{
		
		// When a column 3 value arrives as a ~-joined id, the cell is reset to the piece
		// Tools.field returns for position 2 after splitting on ~.
		if(evt.getColumn() == 3 && evt.getNewID().indexOf("~") >= 0)
		{
			table.getLinkTable().setValueAtAbsolute(Tools.field(evt.getNewID(), "~", 2), evt.getRow(), 3);
		}
		
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("New"))
		{
			// New appends after the last statement; with 3 stored statements the dialog edits
			// position 4.
			int pos = getData().getEField(9).dcount(1) + 1;
			String s = EclipseWindowController.showDialog(parent, new SelectStatementMaint(getData(),pos),
					true);
			
			if(s.equals(SelectStatementMaint.OK))
			{
				displaySelectStatements();
			}
			
		}
		else if(e.getActionCommand().equals("Edit"))
		{
			int pos = stmList.getSelectedIndex();
			if(pos < 0) return;
			
			// List index 0 shows position 1, because displaySelectStatements adds statements in
			// order starting at 1.
			pos++;  //account for 1 based array
			
			String s = EclipseWindowController.showDialog(parent, new SelectStatementMaint(getData(),pos),
					true);
			
			if(s.equals(SelectStatementMaint.OK))
			{
				displaySelectStatements();
			}
	
		}
		else if(e.getActionCommand().equals("Delete"))
		{
			int pos = stmList.getSelectedIndex();
			if(pos < 0) return;
			
			pos++;
			
			int op = EclipseOptionPane.showConfirmDialog("conf2", parent, "Are you sure you want to delete the selected Select Statement?");
			if(op == EclipseOptionPane.OK_OPTION)
			{
				// All three parallel fields lose the same position, so each remaining statement
				// keeps its own prompts and types.
				EDynArray selS = getData().getEField(9);
				EDynArray promts = getData().getEField(10);
				EDynArray types = getData().getEField(11);
				
				selS.delete(1, pos);
				promts.delete(1, pos);
				types.delete(1, pos);
				
				// The edited arrays are written back to the Source before the list is redrawn from
				// it.
				getData().setField(10, promts);
				getData().setField(11, types);
				getData().setField(9, selS);
					
				displaySelectStatements();
			}
		}
		else if(e.getActionCommand().equals("Multi-Level Remote File Linkage"))
		{
			DOTools.editMultiLevelFile(table, parent);
		}
		else if(e.getActionCommand().equals("View Remote File Linkage"))
		{
			int row = table.getLinkTable().getSelectedRow();
			if(row < 0) return;
			
			String file = table.getLinkTable().getIDValueAt(row, 1);
			String doid = table.getLinkTable().getIDValueAt(row, 2);
			
			// The file and data object id in columns 1 and 2 of the selected row locate the
			// linkage; nothing is shown when no match is found.
			int pos = table.findFilePos(getData(), file, doid);
			if(pos < 0) return;
			
			DOTools.viewRemoteLinkage(getData(), parent, pos);

		}
	}
	
	public void inputValueChanged(InputChangeEvent evt) 
	{
		if(evt.getSource().equals(idField))
		{}
		
	}
	
	/* Behavioral Methods*/
	public boolean isClosable()
	{
		// The panel cannot close while the title or the select statement file name is empty.
		if(titleField.getID().equals("")) return false;
		
		if(fileField.getID().equals("")) return false;
		
		return true;
	}
	
	
	protected void displaySelectStatements()
	{
		((DefaultListModel)stmList.getModel()).clear();
		
		int ct = getData().getEField(9).dcount(1);
		
		for(int i =1; i<=ct; i++)
		{
			SelectStatement sel = new SelectStatement(getData().getField(9, i),
											getData().getEField(10, i),
											getData().getEField(11, i));
			((DefaultListModel)stmList.getModel()).addElement(sel);
		}
	}
	
	public void loadData() 
	{
		Source rs = getData();
	    idField.setValue(rs.getId());
	    titleField.setValue(rs.getField(1));
	    descField.setID(rs.getField(2));
	  
	    displaySelectStatements();
	    
	    fileField.setValue(rs.getField(4));
	    akField.setValue(rs.getField(16));

	    displaySelectStatements();
	    addonField.setValue(rs.getField(24));

	    loadLinkData();
	    
	    // The version record is keyed by REP.SOURCES and the source id joined with ~; a missing
	    // record is treated as empty.
	    pgmVersion = Tools.readRecord("PGM.VERSION", "REP.SOURCES" + "~" + rs.getId());
	    if(pgmVersion == null) pgmVersion = new EDynArray();
	    
	    // Field 4 is shown alone when field 8 or 2 is empty; otherwise field 8 is added in
	    // brackets, as in 4[ 8 ].
	    if(pgmVersion.toString(8).equals("") || pgmVersion.toString(2).equals(""))
		{
			versionLabel.setText(pgmVersion.toString(4));
		}
		else
			versionLabel.setText(pgmVersion.toString(4) + "[ "
					+ pgmVersion.toString(8) + " ]");
	}


	public InputField getIDField()
	{
		return idField;
	}

	public void saveData()
	{
		Source rs = getData();
		
		rs.setField(1, titleField.getID());
		rs.setField(2, descField.getID());
		rs.setField(4, fileField.getID());
		rs.setField(16, akField.getID());
		rs.setField(24, addonField.getID());
		
		EDynArray selSmts = new EDynArray();
		EDynArray selPrompts = new EDynArray();
		EDynArray selTypes = new EDynArray();
		// Statements are saved in list order, and each one supplies its own prompt texts and types
		// for the matching position.
		int size = ((DefaultListModel)stmList.getModel()).getSize();
		for(int i = 0; i< size; i++)
		{
			SelectStatement sel = (SelectStatement)((DefaultListModel)stmList.getModel()).get(i);	
			selSmts.set(1, i+1, sel.getSelectStatement());
			selPrompts.set(1, i+1,sel.getPromptTexts());
			selTypes.set(1, i+1, sel.getPromptTypes());
		}
		
		rs.setField(9,selSmts);
		rs.setField(10, selPrompts);
		rs.setField(11, selTypes);
		
		// Link table contents are saved into the same Source after the scalar and statement
		// fields.
		table.saveTableData(getData());
		
	}
	
	public void setChildDataObjects(ArrayList<DataObject> childs)
	{
		this.childDataObjects = childs;
	}
	
	public ArrayList<DataObject> getChildDataObjects()
	{
		return childDataObjects;
	}
	
	protected void loadLinkData()
	{
		// Links load only if setChildDataObjects was called before loadData; otherwise the link
		// table is left unchanged.
		if(childDataObjects == null) return;
		
		Source source = getData();
		
		table.loadData(source, childDataObjects);
	}
}
