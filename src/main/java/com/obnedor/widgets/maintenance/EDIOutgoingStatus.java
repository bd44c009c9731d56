/*
 * Builds a left-aligned filter panel with a date range, trading partner, document type and status,
 * and converts it to and from WidgetParameters. Every input and label name starts with the helpid
 * prefix. Dates are saved as both an ID and a display string, and the other inputs as IDs only.
 * windowCloseAllowed never blocks closing.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.ELabel;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;

public class EDIOutgoingStatus extends AbstractWidgetParamPanel
{	
	/**
	 * helpid is read here before its declaration below, which works because it is a static
	 * constant set before any instance field is initialized.
	 */
	protected DateInput startDate = new DateInput(helpid + "StartDate", true);
	protected DateInput endDate = new DateInput(helpid + "EndDate", true);
	protected InputField tradingPartner;
	protected InputField docType;
	protected InputField status;
	
	protected static final String helpid = "EDIOutgoingStatusWidget~";
	
	public EDIOutgoingStatus()
	{
		startDate.setPreferredWidth(10);
		endDate.setPreferredWidth(10);
		
		
		// Trading partner and doc type take lookup validations built from fixed strings, while
		// status uses the fixed DataValidation list below.
		tradingPartner =  new InputField(helpid + "TradingPartner",new Validation("EDI.ISA,3","TEDI.ISA;X;3;3"), 35, true);
		tradingPartner.setPreferredWidth(20);
		docType = new InputField(helpid + "DocType",new Validation("C:VALID.EDI.TS",""), 12, true);
		docType.setPreferredWidth(5);
		
		DataValidation validStatuses = new DataValidation("HOLD\u00fdSEND\u00fdSENT\u00fdACK ERROR");
		
		status = new InputField(helpid + "Status",validStatuses, 12, true);
		status.setPreferredWidth(12);
		
		ELabel sdLbl = new ELabel(helpid + "StartDateLabel", "Start Date");
		ELabel edLbl = new ELabel(helpid + "SndDateLabel", "End Date");
		ELabel tpLbl = new ELabel(helpid + "TradingPartnerLbl", "Trading Partner");
		ELabel docTypeLbl = new ELabel(helpid + "DocTypeLbl", "Doc Type");
		ELabel statusLbl = new ELabel(helpid + "StatusLbl", "Status");
		
		InputPanel ip = new InputPanel();
		ip.add(sdLbl, startDate);
		ip.add(edLbl, endDate);
		ip.add(tpLbl, tradingPartner);
		ip.add(docTypeLbl, docType);
		ip.add(statusLbl, status);
			
		ip.setBorder(BorderFactory.createTitledBorder(""));
		// FlowLayout LEADING keeps the InputPanel at its preferred size against the leading edge
		// instead of stretching it across the widget.
		setLayout(new FlowLayout(FlowLayout.LEADING));
		add(ip);
	}

	public WidgetParameters getParameters() 
	{
		WidgetParameters param = new WidgetParameters();
		// Each date is saved twice, as its ID and as its display string under separate keys, so
		// loadData can restore both.
		param.addParameter("start date", startDate.getID());
		param.addParameter("start date display", startDate.getDisplayString());
		param.addParameter("end date", endDate.getID());
		param.addParameter("end date display", endDate.getDisplayString());
		param.addParameter("trading partner", tradingPartner.getID());
		param.addParameter("doc type", docType.getID());
		param.addParameter("status", status.getID());
		
		return param;
	}

	
	public boolean windowCloseAllowed(ContentPane contentPane)
	{
		return true;
	}
	
	public void loadData(WidgetParameters param)
	{
		// Both dates are restored with setID; in each case the
		// saved display string is set afterward, so it is the text shown.
		startDate.setID(param.getNonNullParamValue("start date"));
		startDate.setDisplayString(param.getNonNullParamValue("start date display"));
		endDate.setID(param.getNonNullParamValue("end date"));
		endDate.setDisplayString(param.getNonNullParamValue("end date display"));
		tradingPartner.setValue(param.getNonNullParamValue("trading partner"));
		docType.setValue(param.getNonNullParamValue("doc type"));
		status.setValue(param.getNonNullParamValue("status"));
	}
}
