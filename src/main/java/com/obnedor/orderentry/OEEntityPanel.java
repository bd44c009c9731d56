/*
 * Abstract base for order entry panels that shows a bill-to and a ship-to hyperlink field above
 * the inherited dynamic field panel, all inside the inherited scroll pane. The constructor builds
 * both link fields and the layout. loadFieldPane fills the links from the given id and the order
 * ledger. resetStaticFieldsInPanel empties and hides both links again. getXChangeRate is a
 * standalone static helper that asks the host for an exchange rate.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.EclipseHyperlinkAction;
import com.obnedor.inputs.EclipseHyperlinkListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * 
 * Base Class for panels in Order Entry
 * 
 **/

public abstract class OEEntityPanel extends OEDynamicFieldsPanel
	{

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(OEEntityPanel.class);

	private HyperlinkFieldPanel stIdPanel;
	private HyperlinkFieldPanel btIdPanel;
	protected String btId;

	public OEEntityPanel(JPanel parent, OrderEntry orderEntry, EclipseTabbedPane containerPane, String panelId, int indexTab)
		{
		super(parent, orderEntry, containerPane, panelId, indexTab);

		// One listener serves both links and passes the clicked link's action command to
		// Tools.viewEditString against the enclosing panel's orderEntry.
		EclipseHyperlinkListener linkListener = new EclipseHyperlinkListener()
			{
				@Override
				public void hyperlinkClicked(EclipseHyperlinkAction action)
					{
					Tools.viewEditString(OEEntityPanel.this.orderEntry, action.getActionCommand(), true, true, true);
					}
			};

		EclipseHtmlLabel stIdLink = new EclipseHtmlLabel();
		stIdLink.addHyperlinkListener(linkListener);
		EclipseHtmlLabel btIdLink = new EclipseHtmlLabel();
		btIdLink.addHyperlinkListener(linkListener);

		String stLabel = "Ship To ID";
		// In initial mode "P" the labels read Ship From and Pay To instead of Ship To and Bill To.
		if (orderEntry.getInitialMode().equals("P"))
			{
			stLabel = "Ship From ID";
			}
		String btLabel = "Bill To ID";
		if (orderEntry.getInitialMode().equals("P"))
			{
			btLabel = "Pay To ID";
			}
		stIdPanel = new HyperlinkFieldPanel(0, new PanelUDFields("0~ST_ID#", new EDynArray("\u00fe" + stLabel)), stIdLink);
		stIdPanel.setBackground(Color.WHITE);
		btIdPanel = new HyperlinkFieldPanel(0, new PanelUDFields("0~BT_ID#", new EDynArray("\u00fe" + btLabel)), btIdLink);
		btIdPanel.setBackground(Color.WHITE);

		// btId is given an empty string before updateDynamicPanel runs, so it is not null at that
		// point.
		btId = "";
		updateDynamicPanel();

		JPanel entitiesPanel = new JPanel(new BorderLayout());
		entitiesPanel.add(btIdPanel, BorderLayout.NORTH);
		entitiesPanel.add(stIdPanel, BorderLayout.CENTER);

		ContentPane mainPane = new ContentPane();
		mainPane.setLayout(new BorderLayout());
		mainPane.add(entitiesPanel, BorderLayout.NORTH);
		mainPane.add(dynamicPanel, BorderLayout.CENTER);

		scrollablePanel.setViewportView(mainPane);

		setLayout(new BorderLayout());
		add(scrollablePanel, BorderLayout.CENTER);
		}


	/**
	 * Composed fields are not built on this panel, so every design position gets an empty field
	 * panel.
	 */
	@Override
	protected FieldPanel createComposedFieldPanel(int designPos, PanelUDFields panelUDField)
		{
		return createEmptyFieldPanel();
		}

	/**
	 * Sends the currency id in argument 1 and the date in argument 2, then copies argument 0 into
	 * position 1 and argument 3 into position 2 of the result. On a SessionException the error is
	 * logged and an empty array is returned.
	 */
	public static EDynArray getXChangeRate(String xDate, String xCurrId)
		{
		EDynArray xCurrRateData = new EDynArray();
		try
			{

			EclipseSubroutine subr = new EclipseSubroutine("JAVA.XCURR.RATE.GET", 4);
			subr.setArg(1, xCurrId);
			subr.setArg(2, xDate);
			subr.call();
			xCurrRateData.set(1, subr.getArg(0));
			xCurrRateData.set(2, subr.getArg(3));
			}
		catch (SessionException e)
			{
			LOGGER.error("Failed to complete call to subroutine JAVA.XCURR.RATE.GET.", e);
			}
		return xCurrRateData;
		}

		@Override
	protected void resetStaticFieldsInPanel()
		{
		stIdPanel.setContentField(new EDynArray());
		stIdPanel.setVisible(false);

		btIdPanel.setContentField(new EDynArray());
		btIdPanel.setVisible(false);
		}

	/**
	 * The id is shown as the ship-to, and the bill-to is read from the ledger at its current
	 * generation, or left empty when there is no ledger. For example, id "A100" with a ledger
	 * bill-to of "A100" shows only the ship-to link. Returns false if the superclass load fails or
	 * if the update handler says to abort for this id.
	 */
	@Override
	public boolean loadFieldPane(String id)
		{
		if (!super.loadFieldPane(id))
			{
			return false;
			}
		Ledger led = orderEntry.getLedger();

		String stId = id;
		btId = "";

		if (led != null)
			{
			int gen = led.getGen();
			btId = led.getField(Ledger.BILL_TO_ENTITY, gen);
			}

		// Each id becomes an anchor whose href is "&" followed by the id, and that anchor is what
		// the shared listener receives when the link is clicked.
		stIdPanel.setContentField(new EDynArray("<a href=\"&" + stId + "\">" + stId + "</a>"));
		stIdPanel.setVisible(stIdPanel.shouldShowPane());

		btIdPanel.setContentField(new EDynArray("<a href=\"&" + btId + "\">" + btId + "</a>"));
		boolean btIsVisible = btIdPanel.shouldShowPane();
		if (btIsVisible && stId.equals(btId))
			{
			btIsVisible = false;
			}
		btIdPanel.setVisible(btIsVisible);
		if (updateHandler.shouldAbortFor(id))
			{
			return false;
			}
		return true;
		}

	}
