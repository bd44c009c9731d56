/*
 * Lookup for the Use Dictionary link column. In building mode it defers to the base validation
 * over the from-file's dictionaries. Otherwise it offers only the dictionaries that the
 * from-file's FILE.DEFINE attribute 25 lists for the to-file.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

public class LinkDictValidation extends Validation {

	protected String fromFile="",toFile="";
	protected boolean isBuildingLink=false;

	public LinkDictValidation() {
		super("nothing", "MCU");
	}

	public void setFiles(String fromFile, String toFile) {
		this.fromFile = fromFile;
		this.toFile = toFile;
	}

	public void setIsBuildingLink(boolean building) {
		isBuildingLink = building;
	}

	public boolean isBuildingLink() {
		return isBuildingLink;
	}

	@Override
	public boolean hasButton() {
		return true;
	}

	@Override
	public int validate(InputField field, Object word, boolean help, String validation_mode) {
		if (isBuildingLink) {
			// Rebuilt on each call so it follows the latest setFiles.
			setValidationString("S:VERF.DICT,"+fromFile);
			return super.validate(field, word, help, validation_mode);
		} else {
			// Returns 0 when the word matches or there is nothing to offer, and 2 when the word is
			// not found and the full list is offered.
			if (fromFile.equals("") || toFile.equals("")) {
				fireAllData(field,new EDynArray(""));
				return 0;
			}
			EDynArray links=Tools.readRecord("FILE.DEFINE", fromFile, 25);
			// Value 1 lists to-files and value 2 lists dictionaries; the to-file's position in the
			// first selects the dictionary list at the same position. The word is uppercased
			// before matching.
			EDynArray files=links.get(1,1).raise(1);
			EDynArray dicts=links.get(1,2).raise(1);
			int pos=Tools.locate(toFile, files,1,0);
			if(pos<1){
				fireAllData(field,new EDynArray(""));
				return 0;
			}
			EDynArray list=dicts.get(1,pos).raise(1);
			pos=list.locate(word.toString().toUpperCase(),1,0);
			if(pos>0){
				fireAllData(field,list.toString(1,pos),list.toString(1,pos));
				return 0;
			}
			fireAllData(field,list);
			return 2;
		}
	}

}
