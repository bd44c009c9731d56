/*
 * Holds a select statement with its prompt texts and prompt types, and shows a shortened form of
 * the statement as its text.
 */
package com.obnedor.reports.source.maintenance;

import com.obnedor.EDynArray;

public class SelectStatement {

	protected String selectStatement = "";
	protected EDynArray promptTexts = new EDynArray();
	protected EDynArray promptTypes = new EDynArray();
	
	/**
	 * Keeps the given arrays as they are, without copying them.
	 */
	public SelectStatement(String selectStatement, EDynArray promptTexts, EDynArray promptTypes){
		this.selectStatement = selectStatement;
		this.promptTexts = promptTexts;
		this.promptTypes = promptTypes;
	}

	public EDynArray getPromptTexts() {
		return promptTexts;
	}

	public void setPromptTexts(EDynArray promptTexts) {
		this.promptTexts = promptTexts;
	}

	public EDynArray getPromptTypes() {
		return promptTypes;
	}

	public void setPromptTypes(EDynArray promptTypes) {
		this.promptTypes = promptTypes;
	}

	public String getSelectStatement() {
		return selectStatement;
	}

	public void setSelectStatement(String selectStatement) {
		this.selectStatement = selectStatement;
	}

	public String toString(){
		// Limits the display to 75 characters plus " ...", so a 100-character statement shows its
		// first 75 characters; 75 or fewer are shown whole.
		if (selectStatement.length() > 75){
			return selectStatement.substring(0,75) + " ...";
		}else{
			return selectStatement;
		}
	}

}
