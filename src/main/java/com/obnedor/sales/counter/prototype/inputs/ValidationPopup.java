package com.obnedor.sales.counter.prototype.inputs;

/**
 * Row and page movement is driven from outside through these calls rather than by the popup's own
 * key handling.
 */
public interface ValidationPopup 
{
	void selectRow(int row);
	void selectNextRow();
	void selectPreviousRow();
	void selectNextPage();
	void selectPreviousPage();
	void gotoTop();
	void gotoEnd();
	@Deprecated
	void cancelPopup();
	/**
	 * add selection listener for popup results
	 * @param l
	 */
	void addValidationSelectionListener(ValidationSelectionListener l);
	boolean isVisible();
	void selectItem();
	void clearCurrentData();
	@Deprecated
	void showPopup();
	boolean isOnLastRow();
	void getNextPageData();
	void leftKey();
	void rightKey();
	/**
	 * bring the popup in front of all other windows
	 */
	void toFront();
}
