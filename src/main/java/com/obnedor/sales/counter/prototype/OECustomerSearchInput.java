package com.obnedor.sales.counter.prototype;

import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.fx.AbstractETextField;
import com.obnedor.maintenance.control.QuickOrderEntryWidgetSettings;
import com.obnedor.sales.counter.prototype.table.HistoryOrder;
import com.obnedor.sales.counter.prototype.inputs.FieldValue;
import com.obnedor.sales.counter.prototype.inputs.ValidationEvent;
import com.obnedor.sales.counter.prototype.inputs.ValidationPopup;
import com.obnedor.sales.counter.prototype.inputs.ValidationSelectionEvent;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetData;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;

import java.util.ArrayList;
import java.util.Vector;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import javax.swing.SwingUtilities;

/**
 * Text field that searches customers or jumps straight to an order id, showing results in an
 * OECustomerSearchPopup; searchCount and lastSearchString, guarded by searchLock, track how many
 * searches are in flight.
 */
public class OECustomerSearchInput extends AbstractETextField
{

	private WidgetData		widgetData;
	private String			branch;
	private boolean			autoDeactivate	= false;
	private String			lastSearchString	= "";
	private int				searchCount			= 0;
	private Object			searchLock			= new Object();

	public OECustomerSearchInput(int width, String branch, WidgetData widgetData)
	{
		super("OECustomerSearch", width, new Validation("", ""));
		getEditor().setPromptText("Search Customers or Orders");
		this.branch = branch;
		this.widgetData = widgetData;
		// Pre load popup
		getPopup();

		// The control record is read off the UI thread; until it finishes autoDeactivate stays
		// false, so early searches keep the field editable.
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadResultsWorker<Void>()
		{

			@Override
			protected Void run()
			{
				autoDeactivate = Tools.readControlRecord("OVERRIDE.AUTO.COMPLETE")
					.toBoolean();
				return null;
			}
		});
	}

	/**
	 * F10 with the popup open cycles tabs; Ctrl+B, Ctrl+N, Ctrl+E and Ctrl+W close the popup and
	 * fire the selection listener with an "action-type" telling the listener what to do.
	 */
	@Override
	public void handleKeyEvent(final KeyEvent fEvent)
	{
		final KeyCode keyCode = fEvent.getCode();
		EclipseMainWindowFX.getInstance()
			.deactivateMainMenuKeyboardNavigation();
		if (keyCode == KeyCode.F10)
		{
			final OECustomerSearchPopup popup = (OECustomerSearchPopup) getPopup();
			if (popup.isVisible())
			{
				// Consumed and returned early so the superclass does not also treat this F10 as a
				// new help search.
				fEvent.consume();
				popup.incrementTab();
				return;
			}

			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker()
			{

				@Override
				protected Void run()
				{
					String[] tabs =
					{ "Recent Orders" };
					popup.configureTabPane(tabs);
					return null;
				}
			});
		}
		super.handleKeyEvent(fEvent);
		if (fEvent.isControlDown() && keyCode == KeyCode.B)
		{
			OECustomerSearchPopup popup = (OECustomerSearchPopup) getPopup();
			if (popup.isVisible())
			{
				FieldValue f = popup.getSelectableValue();
				// Creating a bid needs a selection that carries additional data; plain values with
				// an empty table are ignored.
				if (f != null && !f.getAdditionalTable()
					.isEmpty())
				{
					cancelPopup();
					f.addAdditional("action-type", "create-new-bid");
					popup.fireValidationSelectionListener(f);
				}
			}
		}
		else if (fEvent.isControlDown() && keyCode == KeyCode.N)
		{
			OECustomerSearchPopup popup = (OECustomerSearchPopup) getPopup();

			if (popup.isVisible())
			{
				FieldValue f = popup.getSelectableValue();
				if (f != null)
				{
					Object o = f.getAdditional("history-order");
					if (o != null)
					{
						// The cast relies on "history-order" only ever holding a Boolean, as the
						// popup stores it.
						Boolean b = (Boolean) o;
						if (b.booleanValue())
						{
							cancelPopup();
							f.addAdditional("action-type", "create-new-order");
							popup.fireValidationSelectionListener(f);
						}
					}
				}
			}
		}
		else if (fEvent.isControlDown() && keyCode == KeyCode.E)
		{
			OECustomerSearchPopup popup = (OECustomerSearchPopup) getPopup();

			if (popup.isVisible())
			{
				FieldValue f = popup.getSelectableValue();
				if (f != null)
				{
					Object o = f.getAdditional("customer-id");
					if (o != null)
					{
						cancelPopup();
						f.addAdditional("action-type", "edit-customer");
						popup.fireValidationSelectionListener(f);
					}
				}
			}
		}
		else if (fEvent.isControlDown() && keyCode == KeyCode.W)
		{
			OECustomerSearchPopup popup = (OECustomerSearchPopup) getPopup();

			if (popup.isVisible())
			{
				String text = getEditor().getText();
				FieldValue f = popup.getSelectableValue();
				// Creating a customer works with no selection; the typed text is passed as
				// "new-customer".
				if (f == null)
					f = new FieldValue();
				cancelPopup();
				f.addAdditional("new-customer", text);
				f.addAdditional("action-type", "create-new-customer");
				popup.fireValidationSelectionListener(f);

			}
		}

	}

	@Override
	public void componentActivated(Object source)
	{
		EclipseMainWindowFX.getInstance()
			.deactivateMainMenuKeyboardNavigation();
		super.componentActivated(source);
	}

	public void setSearchType(OESearchType search)
	{
		((OECustomerSearchPopup) getPopup()).setSearchType(search);
	}

	@Override
	protected ValidationPopup createPopup()
	{
		return new OECustomerSearchPopup(popupInvoker, this);
	}

	public void setColorScheme(final CustomerPopupColorScheme scheme)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				((OECustomerSearchPopup) getPopup()).setColorScheme(scheme);
			}
		});
	}


	@Override
	public void clearFieldValue()
	{
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
		{

			@Override
			protected Void run()
			{
				fieldValue = new FieldValue();
				getEditor().setText("");
				return null;
			}
		});

	}

	/**
	 * Runs the search on the calling thread; only the bookkeeping is done under searchLock so
	 * other calls can start while a query runs.
	 */
	@Override
	public void validate(ValidationEvent event)
	{

		String text = "";
		boolean f10;
		synchronized (searchLock)
		{
			final OECustomerSearchPopup popup = (OECustomerSearchPopup) getPopup();
			if (popup.getSearchPanel() != null)
			{
				popup.getSearchPanel()
					.setErrorLabel("");
			}
			// Help with blank or all-space text means F10 history mode, which swaps in a marker
			// text and switches the table to history display.
			f10 = event.isHelp() && event.getText()
				.trim()
				.equals("");
			// exclude spaces

			if (f10)
			{
				// action for F10 with textbox blank
				event.setText("**F10**");
				popup.getSearchPanel()
					.getTable()
					.setIsHistory(true);
			}
			else
			{
				popup.getSearchPanel()
					.getTable()
					.setIsHistory(false);
			}

			if (event.getType()
				.equals(ValidationEvent.EventType.CANCEL_POPUP))
			{
				if (popup != null && popup.isVisible())
					popup.cancelPopup();
				return; // exit method
			}
			else if (event.getType()
				.equals(ValidationEvent.EventType.SELECTION))
			{
				// Selection with unchanged text picks the highlighted row; changed text is treated
				// as a fresh search instead.
				if (popup != null && popup.isVisible()
					&& event.getText()
						.equals(event.getOldText()))
				{
					popup.selectItem();
					return;
				}
				else
				{
					event.setType(ValidationEvent.EventType.INITIAL);
				}
			}

			text = getInputText(event);

			if (text.trim()
					.equals(""))
			{
				cancelPopup();
				return;
			}

			// Skip if a search for this same string is already running
			if (searchCount > 0 && text.equals(lastSearchString))
			{
				// We should already be waiting on a search
				return;
			}

			// Counted before releasing the lock, and every path past this point reaches endSearch
			// in the finally block to balance it.
			startSearch();
			lastSearchString = text;
		}
		// this should allow other threads to invoke any calls into this func
		// without hanging this thread.
		cancelPopup();

		validationStack.push(text);
		enableValidatingMode(true);

		try
		{
			if (!validationStack.isEmpty())
			{
				// Only the search whose text is still on top of the stack shows results; an older
				// one finishing late does nothing.
				String searchString = validationStack.peek();

				if (searchString.equals(text))
				{

					if (f10)
					{
						// HISTORY
						OECustomerSearchPopup popup = (OECustomerSearchPopup) getPopup();
						Vector<HistoryOrder> list =
								CounterSalesTools.getHistoryOrders();
						popup.addHistoryOrders(list);
						showPopup();
					}
					else
					{
						String oid = text.toUpperCase();

						// Text that looks like an order id opens that order directly instead of
						// searching customers.
						if (Tools.isOrderId(oid))
						{
							// The quick widget may be limited to sales orders only
							if (widgetData != null && widgetData.getTitle()
									.equals("Quick Order Entry"))
							{
								char mode = oid.charAt(0);
								boolean limitTypes = Tools
										.readControlRecord("QUICK.OE.WIDGET.SETTINGS")
										.toBoolean(QuickOrderEntryWidgetSettings.LIMIT_TYPES,
												QuickOrderEntryWidgetSettings.SOE);
								// With the quick widget limited to sales orders, an id whose
								// first letter is not 'S' is ignored.
								if (limitTypes && mode != 'S')
								{
									return;
								}
							}
							Tools.viewEditString(null, oid, false);
							setValue(new FieldValue());
						}
						else
						{
							OECustomerSearchPopup popup = (OECustomerSearchPopup) getPopup();

							OECustomerSearchManager manager =
									new OECustomerSearchManager(text, getBranch(), widgetData);
							popup.setSearchManager(manager);
							manager.runQuery();


							ArrayList<OESearchBilltoCustomer> results =
									manager.getBranchResults();
							int numResults = results.size();
							// No branch hits fall back to all customers, moving the popup to the
							// second tab only if it still holds this manager.
							if (numResults == 0)
							{
								results = manager.getGlobalResults();
								if (popup.getManager() == manager)
									popup.setSelectedIndex(1);
								numResults = results.size();
							}

							boolean expandAll = false;
							if (numResults == 1)
							{
								OESearchBilltoCustomer cus = results.get(0);
								if (cus.getShiptoList()
										.size() <= 1)
								{
									expandAll = true;
								}
							}
							// A lone customer with at most one ship-to is expanded only when the
							// search began with "#".
							if (expandAll && searchString.startsWith("#"))
							{
								popup.expandAllPath();
							}
							showPopup();
						}
					}

					// Just clear all in all cases
					validationStack.clear();
				}
			} // end if
		}
		catch (SearchResultException rse)
		{
			// Only report the error when no newer search is pending
			synchronized (searchLock)
			{
				// A count of 2 or more means a newer search is pending, so this error is not shown
				// over it.
				if (searchCount < 2)
				{
					OECustomerSearchPopup popup = (OECustomerSearchPopup) getPopup();
					popup.clearCurrentData();
					popup.getSearchPanel()
						.setErrorLabel(rse.getMessage());
					showPopup();
					validationStack.clear();
				}
			}
		}
		finally
		{
			if (f10)
			{
				// F10 history
				clearFieldValue();
			}
			endSearch();
		}
	}

	/**
	 * Locks the field while searching when the OVERRIDE.AUTO.COMPLETE record is set.
	 */
	private void startSearch()
	{
		if (autoDeactivate)
		{
			setEditable(false);
		}
		synchronized (searchLock)
		{
			searchCount++;
		}
	}


	private void endSearch()
	{
		synchronized (searchLock)
		{
			searchCount--;
			// Clamped at zero so an extra endSearch cannot leave the count negative and block
			// re-enabling the field.
			if (searchCount < 0)
				searchCount = 0;
			// The field is re-enabled and focused only after the last pending search ends.
			if (searchCount == 0)
			{
				setEditable(true);
				enableValidatingMode(false);
				requestFocus();
			}
		}
	}

	private String getInputText(ValidationEvent event)
	{
		String text = event.getText();

		// Allow user to view last view from last sessions
		if (text.equals(".."))
		{
			String last_id = "";
			EclipseSubroutine sbr = new EclipseSubroutine("USER.VIEW.HISTORY.LAST1", 2);
			sbr.setArg(0, "2");
			try
			{
				sbr.call();
				last_id = sbr.getArg(1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (last_id != null && !last_id.equals(""))
			{
				return last_id;
			}
		}
		return text;
	}

	@Override
	public void valueSelected(ValidationSelectionEvent e)
	{
		super.valueSelected(e);
	}

	public String getBranch()
	{
		return branch;
	}
}
