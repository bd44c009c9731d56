/*
 * Lets the user link one fixed source file to target files, choosing for each target a stored file
 * path and one dictionary for every step of that path. On open, loadData fills three parallel
 * arrays from the DICT.GET.FILE.LINKS subroutine. Entering a target file runs loadTree, which
 * offers the paths that reach that target and records the chosen path and dictionaries in shared
 * fields. Those fields control whether the dictionary field is enabled and whether check passes.
 * "Save&Add Another" packs them into one entry of resultData and clears the form. Callers read the
 * entries through getResultData.
 */
package com.obnedor.reports.export.util;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ETree;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EclipseFileLink extends ContentPane {
	protected ETree tree;
	protected String file;
	protected InputField toFileField, fromFileField, dictField;
	/**
	 * filePaths and dictPaths are read by the same index, so an index listed for a target in
	 * endFiles picks a file path and its matching dictionary path.
	 */
	protected EDynArray filePaths = new EDynArray();
	protected EDynArray dictPaths = new EDynArray();
	/**
	 * Attribute 1 holds the target file names; attribute 2, at the same position, holds the
	 * indexes into filePaths and dictPaths of the paths that reach that target.
	 */
	protected EDynArray endFiles = new EDynArray();
	protected JLabel filePath = new JLabel(), fullPath = new JLabel();
	protected DictionaryValidation dictVal = new DictionaryValidation();
	protected EDynArray resultData = new EDynArray();
	/**
	 * Both are set by loadTree and cleared on reset or when a target fails to load; check refuses
	 * an entry while either is empty.
	 */
	protected String selectedFilePath="", selectedDictionaries="";
	protected JLabel selectedItems = new JLabel();
	
	public EclipseFileLink(String file) {
		super("Eclipse File Link");
		this.file = file;
	}
	
	@Override
	public void initContent() {
		toFileField = new InputField("toFile", new Validation("FILE.DEFINE,1", "MCU"), -1, true);
		toFileField.addInputChangeListener(this);
		fromFileField = new InputField("fromFile", new Validation("FILE.DEFINE,1", "MCU"), -1, true);
		fromFileField.addInputChangeListener(this);
		// The source file is fixed by the constructor, so this field only displays it.
		fromFileField.setEnabled(false);
		fromFileField.setValue(file);
		dictField = new InputField("dictField", dictVal, -1, true);
		dictField.addInputChangeListener(this);
		// Stays disabled until a target file loads a path, because dictVal needs that file name
		// first.
		dictField.setEnabled(false);
		
		toFileField.setPreferredWidth(20);
		dictField.setPreferredWidth(20);
		fromFileField.setPreferredWidth(20);
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0; gc.gridy = 0; gc.weightx = 0;
		p.add(new JLabel("From File"), gc);
		gc.gridx++; gc.weightx = 1;
		p.add(fromFileField, gc);
		gc.gridx++; gc.weightx = 0;
		p.add(new JLabel("To File"), gc);
		gc.gridx++; gc.weightx = 1;
		p.add(toFileField, gc);
		gc.gridx++; gc.weightx = 0;
		p.add(new JLabel("Select Dictionary"), gc);
		gc.gridx++; gc.weightx = 1;
		p.add(dictField, gc);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		
		InputPanel cp = new InputPanel();
		fullPath.setForeground(Color.blue);
		filePath.setForeground(Color.blue);
		selectedItems.setForeground(Color.red);
		
		cp.add("Selected File Path:", filePath);
		cp.add("Full Selected Path:", fullPath);
		cp.add(" ", selectedItems);

		add(cp, BorderLayout.CENTER);
		
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("e1", "Finish", 'F', this));
		bp.add(new EButton("e3", "Save&Add Another", 'A', this));
		bp.add(new EButton("e2", "Cancel", 'C', this));
		add(bp, BorderLayout.SOUTH);
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		if(evt.getActionCommand().equals("Save&Add Another")) {
			if(!check(true))
				return;
			// The last chosen dictionary is added once after a ü separator, unless the list
			// already ends with it; for example "XüY" with field "Z" gives "XüYüZ", and "Xü" gives
			// "XüZ".
			if(!selectedDictionaries.endsWith("ü"+dictField.getID())) {
				if(selectedDictionaries.endsWith("ü"))
					selectedDictionaries += dictField.getID();
				else
					selectedDictionaries += "ü"+dictField.getID();
			}
			// Entry layout: "!", the target, "~" and the dictionary, then the path ID and the
			// dictionary list, each preceded by a ý.
			String val = "!"+toFileField.getID()+"~"+dictField.getID()+"ý"+selectedFilePath+"ý"+selectedDictionaries;
			resultData.set(-1, val);
			//Reset
			selectedFilePath = "";
			selectedDictionaries = "";
			dictField.setValue("");
			toFileField.setValue("");
			filePath.setText("");
			fullPath.setText("");
			toFileField.requestFocus();
			
			// The count shows entries that are only held in memory; Finish writes nothing either,
			// and callers read getResultData().
			selectedItems.setText(resultData.dcount()+" Items Selected - (Use Finish Button To Save)");
		}
		else if(evt.getActionCommand().equals("Cancel")) {
			// Cancel returns an empty value instead of the "Saved" that Finish returns; entries
			// already in resultData stay where they are.
			setReturnValue("");
			closeWindow();
		}
		else if(evt.getActionCommand().equals("Finish")) {
			// A complete entry still in the form is added first, as with "Save&Add Another".
			if(check(false))
				actionPerformed(new ActionEvent(evt.getSource(), evt.getID(), "Save&Add Another"));
			setReturnValue("Saved");
			closeWindow();
		}
	}
	
	public EDynArray getResultData() {
		return resultData;
	}
	
	
	
	/**
	 * Tests the target file, then the dictionary, then the loaded path and dictionaries, and stops
	 * at the first gap; with prompt false, Finish can test without showing any error.
	 */
	boolean check(boolean prompt) {
		if(toFileField.getID().equals("")) {
			if(prompt)
				EclipseOptionPane.showErrorMessage("p1", this, "Please enter a file name");
			return false;
		}
		else if(dictField.getID().equals("")) {
			if(prompt)
				EclipseOptionPane.showErrorMessage("p2", this, "Please enter a dictionary");
			return false;
		}
		else if(selectedDictionaries.equals("") || selectedFilePath.equals("")) {
			if(prompt)
				EclipseOptionPane.showErrorMessage("p3", this, "File Path or Dictionary Path was not selected");
			return false;
		}
		return true;
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		if(evt.getSource().equals(toFileField)) {
			// A failed load (no link exists, or a dialog was cancelled) restores the previous
			// target and clears both selections. loadTree may already have set selectedFilePath
			// before a dictionary dialog was cancelled.
			if(!loadTree(toFileField.getID())) {
				toFileField.setValue(evt.getOldID());
				selectedDictionaries = "";
				selectedFilePath = "";
			}
			else {
				// Ties dictionary lookups to the new target before the field is opened for input.
				dictVal.setFileName(toFileField.getID());
				dictField.setEnabled(true);
			}
		}
		else if(evt.getSource().equals(dictField) && evt.getNewID().indexOf("~") >= 0) {
			// Only values that contain a ~ are rewritten, to the part that Tools.field picks out
			// at position 2.
			dictField.setValue(Tools.field(evt.getNewID(),"~",2));
		}
	}
	
	
	protected boolean loadTree(String toFile) {
		// A position of 0 or less means the target is not among the targets in endFiles, so no
		// path reaches it.
		int pos = Tools.locate(toFile, endFiles, 1, 0);
		if(pos <= 0) {
			EclipseOptionPane.showMessageDialog("p1", this, "There's no link from "+file+"->"+toFile);
			return false;
		}
		
		EDynArray links = endFiles.get(2, pos);
		
		// Each sub-value of links is a 1-based index into filePaths and dictPaths; indexes outside
		// 1 to atCount are skipped.
		int ct = links.dcount(1, 1);
		int at, atCount=filePaths.dcount();
		EDynArray fPath, dPath, fPaths = new EDynArray(), dPaths = new EDynArray(), fPathDisps = new EDynArray();
		for(int i=1;i<=ct;i++) {
			at = links.toInt(1, 1, i);
			if(at <= 0 || at > atCount)
				continue;
			fPath = filePaths.get(at);
			dPath = dictPaths.get(at);
			// The menu ID is taken before the ý separators are turned into => for display, so the
			// ID keeps the layout that raise(1) splits again below.
			fPaths.set(1, i, fPath.lower(1));
			fPath.change("ý", "=>");
			fPathDisps.set(1, i, fPath);
			dPaths.set(1, i, dPath.lower(1));
		}
		
		MenuTableDialog d = new MenuTableDialog(this, fPathDisps, fPaths);
		d.setTitle("Select File Link Path");
		d.showDialog();
		// A row below 0 leaves selPos at 0 or less, which is treated as a cancel; otherwise selPos
		// is the 1-based position that matches fPaths and dPaths.
		int selPos = d.getSelectedRow()+1;
		if(selPos <= 0)
			return false;
		
		filePath.setText(d.getSelectedDisplayData().toString(1, 1, 1));
		// raise(1) undoes the lower(1) applied when the menu was built, giving one value per file
		// on the path.
		EDynArray selFPath = new EDynArray(d.getSelectedID()).raise(1);
		selectedFilePath = d.getSelectedID();
		EDynArray selDicts = dPaths.get(1, selPos).raise(1);
		//Now we have a path and dictionary paths, we must get the dictionary names
		int fc = selFPath.dcount(1);
		// full becomes the HTML for fullPath, with each file in bold followed by its dictionary;
		// for example, files A and B with dictionaries X and Y give "<b>A</b>->X=><b>B</b>Y".
		String full = "";
		EDynArray selectedDict= new EDynArray();
		for(int i=1;i<=fc;i++) {
			if(i == 1)
				full += "<b>"+selFPath.toString(1,i)+"</b>->";
			else if(i != fc)
				full += "=><b>"+selFPath.toString(1,i)+"</b>->";
			else
				full += "=><b>"+selFPath.toString(1,i)+"</b>";
			
			// Counts the dictionaries that can link step i; with more than one the user must pick,
			// and cancelling that pick fails the whole load.
			int single = selDicts.get(1,i).dcount(1,1);
			if(single > 1) {
				MenuTableDialog dd = new MenuTableDialog(this, selDicts.get(1, i).raise(1), selDicts.get(1, i).raise(1));
				String start= selFPath.toString(1,i), end ="";
				// The dialog title names this file and the next one on the path.
				end = selFPath.toString(1, i+1);
				
				String title = "Select Linking Dictionary For ";
				title+=start+"=>"+end;
				dd.setTitle(title);
				
				dd.showDialog();
				if(dd.getSelectedRow() < 0)
					return false;
				else {
					full += dd.getSelectedID();
					System.out.println("full="+full);
					selectedDict.set(1,1,i,dd.getSelectedID());
				}
			}
			else {
				full +=selDicts.toString(1,i,1);
				System.out.println("fulls="+full);
				selectedDict.set(1, 1, i, selDicts.toString(1,i,1));
			}
		}
		fullPath.setText("<html>"+full+"</html>");
		// Holds one dictionary per step, by position, as the string that check and the saved entry
		// use.
		selectedDictionaries = selectedDict.toString();
		return true;
	}
	
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		loadData();
	}
	
	/**
	 * Argument 0 carries the source file and results come back in arguments 2 to 5; a non-empty
	 * argument 5 is an error that closes the pane. An exception is only printed, and the arrays
	 * keep their earlier contents.
	 */
	protected void loadData() {
		EclipseSubroutine sub = new EclipseSubroutine("DICT.GET.FILE.LINKS", 6);
		sub.setArg(0, file);
		try {
			sub.call();
			filePaths.setValue(sub.getArg(2));
			dictPaths.setValue(sub.getArg(3));
			endFiles.setValue(sub.getArg(4));
			
			String errMsg = sub.getArg(5);
			
			if(!"".equals(errMsg)) {
				EclipseOptionPane.showErrorMessage("e1", this, errMsg);
				closeWindow(false);
			}
			else
				toFileField.requestFocus();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
