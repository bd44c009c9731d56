/*
 * Builds and refreshes the header area of a work order screen, which is a row of two address
 * panels above a header detail view. itemSelected loads the vendor's entity into both address
 * panels and redisplays the detail view. inputValueChanged routes edits through a
 * WipFieldUpdateManager that shares this object's fieldMap, wipManager and wipData. The gen used
 * always comes from the parent's current tree selection.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.EDynArray;
import com.obnedor.files.Entity;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InternalFieldIDSupport;
import com.obnedor.orderentry.EntityAddressPanel;
import com.obnedor.orderentry.wip.dao.SelectedItem;
import com.obnedor.orderentry.wip.dao.WipData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Builds the work order header panel with the remit-to and ship-from
 * addresses and the header detail view.
 */
public class WIPHeader {

	private EntityAddressPanel remitToPanel;
	private EntityAddressPanel shipFromPanel;
	protected HeaderView headerDetailView;

	protected WorkOrderEntry parent;

	protected WipData wipData;

	/**
	 * Field initializers declared below run before this body despite their position, so the values
	 * set here are not overwritten by the defaults of false and 0.
	 */
	public WIPHeader(WorkOrderEntry parent, int gen, WipData wipData,
			boolean vOnly, boolean showCancelSteps) {
		setViewOnly(vOnly);
		this.parent = parent;
		this.initialGen = gen;
		this.vOnly = vOnly;
		this.wipData = wipData;
		this.showCancelSteps = showCancelSteps;
	}

	private Entity selEntity;

	protected JPanel createHeaderPanel() {
		JPanel p = new JPanel(new GridLayout(1, 2, 5, 5));
		p.setBorder(BorderFactory.createEtchedBorder());
		p.setRequestFocusEnabled(false);
		// Remit To
		remitToPanel = new EntityAddressPanel("Remit To");
		p.add(remitToPanel);
		// Ship From
		shipFromPanel = new EntityAddressPanel("Ship From");
		p.add(shipFromPanel);
		return p;
	}

	/**
	 * Expects headerDetailView to be assigned before this is called, since it is initialized with
	 * the default header field list before being placed in the center.
	 */
	public JPanel getWIPHeaderPanel() {
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerDetailView.init(fieldMap.getDefaultHeaderFieldList());

		headerPanel.add(createHeaderPanel(), "North");
		headerPanel.add(headerDetailView, "Center");

		return headerPanel;
	}

	public void inputValueChanged(InputChangeEvent e) {

		// Only sources that carry an internal field id can be mapped back to a FieldMeta; other
		// sources are ignored.
		if (e.getSource() instanceof InternalFieldIDSupport) {
			InternalFieldIDSupport idf = (InternalFieldIDSupport) e.getSource();
			updateField(idf.getInternalFieldId(), e.getNewID(), e.getOldID(), e
                            .getOldDisplayString());
		}

	}

	private void updateField(int fieldId, String newId, String oldId,
			String oldDisp) {

		WipFieldUpdateManager updManager = new WipFieldUpdateManager(parent,
				fieldMap, wipManager, wipData);
		SelectedItem item = parent.getSelectedTreeView();
		// When the update is rejected, the stored value for the gen is pushed back into the field,
		// undoing the edit on screen. When it succeeds, the whole detail view is redrawn for the
		// selected gen and line.
		if (!updManager.updateField(fieldId, item, newId, oldId, oldDisp, false)) {
			wipManager.displayGenData(fieldMap.map.get(fieldId), wipData, item
					.getGen());
		} else {
			headerDetailView.display(wipData, item.getGen(), item.getLine());
		}
	}

	public void init(List<FieldMeta> list) {
	}

	private void setViewOnly(boolean vOnly) {
		this.vOnly = vOnly;
	}

	private boolean isViewOnly() {
		return vOnly;
	}

	protected void clear() {

		// Displays an empty WipData at gen 1 so the header fields show blank values.
		WipData temp = new WipData(null, new EDynArray(), new EDynArray());
		int gen = 1;
		int line = 1;
		headerDetailView.displayData(temp, gen, 0);
	}

	public void displayAll() {

		int gen = parent.getSelectedTreeView().getGen();
		if (gen > 0) {
			headerDetailView.displayData(wipData, gen, 0);
		}
	}

	public void itemSelected(WipSelectionEvent e) {

		int gen = parent.getSelectedTreeView().getGen();

		String entityID = wipData.getField(fieldMap.VENDOR_FIELD, gen).getId();
		// Strips parentheses and spaces from the vendor ID before it is used as the entity key, so
		// "(AB 12)" becomes "AB12".
		entityID = entityID.replace("(", "");
		entityID = entityID.replace(")", "");
		entityID = entityID.replace(" ", "");
		selEntity = new Entity(entityID);

		remitToPanel.setAddress(selEntity);
		shipFromPanel.setAddress(selEntity);

		headerDetailView.display(wipData, gen, 0);
	}

	protected int initialGen = 0;
	protected boolean vOnly = false;
	protected boolean showCancelSteps = false;

	protected FieldMap fieldMap = new FieldMap();
	protected WIPManager wipManager = new WIPManager();
}
