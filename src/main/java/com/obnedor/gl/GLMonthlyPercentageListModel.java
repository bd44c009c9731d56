/*
 * Supplies a fixed list selection that ignores every change: anchor, lead, minimum and maximum are
 * always index 1, the mode is 0 (SINGLE_SELECTION), the selection is never reported empty, and
 * isSelectedIndex returns false for every index. Each setter, interval method and listener method
 * has an empty body. Nothing a caller does alters these answers, and no ListSelectionListener is
 * ever registered or notified.
 */
package com.obnedor.gl;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class GLMonthlyPercentageListModel implements ListSelectionModel  {

	@Override
	public int getAnchorSelectionIndex() {
		return 1;
	}

	@Override
	public int getLeadSelectionIndex() {
		return 1;
	}

	@Override
	public int getMaxSelectionIndex() {
		return 1;
	}

	@Override
	public int getMinSelectionIndex() {
		return 1;
	}

	@Override
	public int getSelectionMode() {
		return 0;
	}

	@Override
	public void clearSelection() {
		
	}

	@Override
	public boolean getValueIsAdjusting() {
		return false;
	}

	@Override
	public boolean isSelectionEmpty() {
		return false;
	}

	@Override
	public void setAnchorSelectionIndex(int index) {
		
	}

	@Override
	public void setLeadSelectionIndex(int index) {
		
	}

	@Override
	public void setSelectionMode(int selectionMode) {
		
	}

	@Override
	public boolean isSelectedIndex(int index) {
		return false;
	}

	@Override
	public void addSelectionInterval(int index0, int index1) {
		
	}

	@Override
	public void removeIndexInterval(int index0, int index1) {
		
	}

	@Override
	public void removeSelectionInterval(int index0, int index1) {
		
	}

	@Override
	public void setSelectionInterval(int index0, int index1) {
		
	}

	@Override
	public void insertIndexInterval(int index, int length, boolean before) {
		
	}

	@Override
	public void setValueIsAdjusting(boolean valueIsAdjusting) {
		
	}

	@Override
	public void addListSelectionListener(ListSelectionListener x) {
		
	}

	@Override
	public void removeListSelectionListener(ListSelectionListener x) {
		
	}
	
	

}
