/*
 * Wraps a UserHistoryPanel for choosing an order and adds a south panel with Edit Order and Close
 * Multiple buttons. It turns the history panel's action commands and its own button clicks into
 * OrderCloseEvent types, attaching the selected order ID where one applies. frameOpened fills the
 * history table and, when the panel was built with a non-empty order ID, preloads that order in
 * single-order mode. Most other methods delegate straight to the history panel, so init must run
 * before any of them.
 */
package com.obnedor.orderentry.sales.closing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.UserHistoryPanel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OrderSelectionPanel extends BodyPanel implements InputChangeListener, ListSelectionListener, ActionListener {

	private UserHistoryPanel historyPanel;
	private EButton editOrderButton;
	private EButton closeMultipleButton;
	private ELabel question;
	/**
	 * Used only once, in frameOpened; a null or empty value means no order is preloaded.
	 */
	private String initialOrderID;
	
	private static final Logger LOGGER = Logger.getLogger(OrderSelectionPanel.class);
	
	public OrderSelectionPanel(ContentPane contentPane, String orderId) {
		super(contentPane, new BorderLayout());
		initialOrderID = orderId;
	}
	
	@Override
	protected void init() {
		historyPanel = new UserHistoryPanel(getContentPane());
		// Registering this panel lets the history panel's action commands reach actionPerformed.
		historyPanel.addActionListener(this);
		add(historyPanel, BorderLayout.CENTER);
		add(getOrderEditPanel(), BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 1, 1, 1));
	}

	protected JPanel getOrderEditPanel() {
		JPanel editOrderPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.gridwidth = 2;
		// Created here but added two rows down, below the untitled "edit" label.
		question = new ELabel("changes_qty", "Need to change the quantites or items?");
		editOrderPanel.add(new ELabel("edit"), gc);

		gc.gridx = 0;
		gc.gridy++;
		editOrderPanel.add(question, gc);

		gc.gridx = 0;
		// Each jump of 3 starts a new block, so the question, edit button, order label,
		// close-multiple label and button land in rows 1, 4, 7, 8 and 11.
		gc.gridy += 3;
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		editOrderButton = new EButton("y", "Yes - Edit Order", 'Y', this);
		editOrderPanel.add(editOrderButton, gc);
		
		gc.gridy += 3;
		editOrderPanel.add(new ELabel("order"), gc);
		
		gc.gridy++;
		editOrderPanel.add(new ELabel("close_multiple", "Close Multiple Orders?"), gc);
		
		closeMultipleButton = new EButton("multi", "Yes - Close Multiple", 'C', this);
		gc.gridy += 3;
		editOrderPanel.add(closeMultipleButton, gc);
		
		editOrderPanel.setBorder(BorderFactory.createTitledBorder("Order Changes"));
		
		return editOrderPanel;
	}
	
	public void clearData() {
		
	}
	
	public void clearValues() {
		historyPanel.clearValues();
	}
	
	public void clearHistoryTable() {
		historyPanel.clearHistoryTable();
	}
	
	public void setEditOrderEnabled(boolean enabled) {
		editOrderButton.setEnabled(enabled);
	}
	
	public void bodyActivated() {
		historyPanel.requestFocus();
	}
	
	/**
	 * Enables or disables the history panel and both buttons together. setBodyEnabled routes here,
	 * and the call always returns true.
	 */
	public boolean setAllBodyEnabled(boolean enable) {		
		historyPanel.setEnabled(enable);	
		editOrderButton.setEnabled(enable);
		closeMultipleButton.setEnabled(enable);
		return true;
	}
	
	public boolean setBodyEnabled(boolean enable) {
		return setAllBodyEnabled(enable);
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		historyPanel.populateHistoryTable();
		// The table is populated before the preset order is applied. The steps then run in order:
		// set the field, switch to single-order mode, and trigger historyFieldChanged so that the
		// order is processed as if it had been typed.
		if(initialOrderID != null && !initialOrderID.equals("")) {
			historyPanel.setHistoryFieldValue(initialOrderID);
			historyPanel.setSingleOrder(true);
			historyPanel.historyFieldChanged();
		}
	}
	
	public void refreshData() {
		historyPanel.refreshHistory();
	}
	
	public void refreshHistoryTable() {
		historyPanel.populateHistoryTable();
	}
	
	public void setDisplayOrderLocked() {
		historyPanel.setDisplayOrderLocked();
	}
	
	public void setDisplayOrderUnlocked() {
		historyPanel.setDisplayOrderUnlocked();
	}
	
	public void valueChanged(ListSelectionEvent e) {
		// not used
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// not used
	}
	
	/**
	 * The action-command checks run before the source checks, so a history panel command is
	 * matched first. Button clicks are recognised by identity against the two fields.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if(LOGGER.isDebugEnabled()) { LOGGER.debug("Processing action " + e.getActionCommand()); }
		
		if(e.getActionCommand().equals("Order Changed")) {
			fireOrderCloseEvent(CloseCounterEventType.ORDER_HOVER, getOrderIDLoaded());			
		} else if(e.getActionCommand().startsWith("Order Selected")) {
			if(e.getActionCommand().equals("Order Selected - Load")) {
				fireOrderCloseEvent(CloseCounterEventType.ORDER_SELECTED_LOAD, getOrderIDLoaded());
			} else {				
				fireOrderCloseEvent(CloseCounterEventType.ORDER_SELECTED, getOrderIDLoaded());
			}
		} else if(e.getActionCommand().equals("History Order Changed")) {
			fireOrderCloseEvent(CloseCounterEventType.SELECT_NEW_ORDER, "");
		} else if(src == editOrderButton) {
			// The edited flag is set on the history panel before listeners are notified, so they
			// already see the order marked as edited.
			historyPanel.orderEdited(true);
			fireOrderCloseEvent(CloseCounterEventType.EDIT_ORDER,  "");
		} else if(src == closeMultipleButton) {
			fireOrderCloseEvent(CloseCounterEventType.CLOSE_MULTIPLE, "");
		}
	}
	
	/**
	 * This getter and the ones below it read the history panel's current selection on each call
	 * and keep no copy.
	 */
	public String getOrderIDLoaded() {
		return historyPanel.getSelectedOrderID();
	}
	
	public String getOrderGIDLoaded() {
		return historyPanel.getSelectedOrderGID();
	}
	
	public String getOrderInvoiceNumberLoaded() {
		return historyPanel.getSelectedOrderInvoiceNumber();
	}
	
	public String getBillToLoaded() {
		return historyPanel.getSelectedBillToID();
	}
	
	public String getShipToLoaded() {
		return historyPanel.getSelectedShipToID();
	}
	
	
	public ArrayList<String> getOrderErrors() {
		return historyPanel.getOrderErrors();
	}

	
	public ArrayList<String> getMultiOrderErrors(String baseOrder, String genID) {
		return historyPanel.getMultiOrderErrors(baseOrder, genID);
	}
	
	
	/**
	 * True when the history panel reports at least one error. The error list is fetched again on
	 * every call.
	 */
	public boolean isOrderErrors() {
		return (historyPanel.getOrderErrors().size() > 0);
	}
	
	/**
	 * Unlike frameOpened, this does not switch on single-order mode; it only sets the field and
	 * processes it.
	 */
	public void setOrderID(String orderID) {
		historyPanel.setHistoryFieldValue(orderID);
		historyPanel.historyFieldChanged();
	}
	
	public void setCustomerFieldValue(String value) {
		historyPanel.setCustomerFieldValue(value);
	}

	public void setOrderEditedFlag(boolean flag) {
		historyPanel.orderEdited(flag);
	}
}
