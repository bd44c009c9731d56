/*
 * Maps a base widget ID to a new parameter maintenance panel. getParameterMaintPanel is the entry
 * point. On the FX UI thread, creation is handed to a worker run through runNowWithoutUI and the
 * panel is read back through getResult; on any other thread, create runs directly. create compares
 * the ID with a fixed list of exact, case-sensitive strings and builds a new panel on every call.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;

public class WidgetParamMaintMap {

	/**
	 * The private constructor leaves only the static methods for use.
	 */
	private WidgetParamMaintMap() {
	}

	public static AbstractWidgetParamPanel getParameterMaintPanel(String widgetBaseID) {
		// The worker's result is typed Object, so it is cast back to the panel type.
		if (EclipseThreadHelper.isThreadForFXUI()) {
			EclipseThreadResultsWorker<Object> doRun = new EclipseThreadResultsWorker<Object>() {
				@Override
				protected Object run() {
					return WidgetParamMaintMap.create(widgetBaseID);
				}
			};
			doRun.runNowWithoutUI();
			return (AbstractWidgetParamPanel) doRun.getResult();
		} else {
			return create(widgetBaseID);	
		}	
	}

	/**
	 * Never returns null for a non-null ID. IDs not listed fall through to
	 * DefaultWidgetParamPanel, as MSGQ, GLCHART and ERWW also do explicitly. A null ID throws
	 * NullPointerException at the first equals. Example: "XRATE" yields a CurrencyExchangeRate,
	 * while "xrate" matches nothing and gets the default. A new widget type needs its own branch
	 * placed before the final else.
	 */
	private static AbstractWidgetParamPanel create(String id) {
		AbstractWidgetParamPanel p = null;
		if (id.equals("FXQ")) {
			p = new OutgoingFax();
		} else if (id.equals("CCQ")) {
			p = new CustomerCalling();
		} else if (id.equals("XRATE")) {
			p = new CurrencyExchangeRate();
		} else if (id.equals("OOSRQ")) {
			p = new OpenOrderReview();
		} else if (id.equals("OWIP")) {
			p = new OpenWorkOrder();
		} else if (id.equals("SWIP")) {
			p = new SuggestedWorkOrder();
		} else if (id.equals("PCQ")) {
			p = new ProcurementConfirmation();
		} else if (id.equals("RORQ")) {
			p = new RemoteOrderReview();
		} else if (id.equals("RPORQ")) {
			p = new PORemoteOrderReview();
		} else if (id.equals("IPQ")) {
			p = new InvoicePreview();
		} else if (id.equals("MSGQ")) {
			p = new DefaultWidgetParamPanel();
		} else if (id.equals("QUICK.OE")) {
			p = new QuickOrderEntry();
		} else if (id.equals("SPOQ")) {
			p = new SuggestedPO();
		} else if (id.equals("POEX")) {
			p = new POExpedite();
		} else if (id.equals("INPORD")) {
			p = new InProcessOrders();
		} else if (id.equals("POVQ")) {
			p = new POVariance();
		} else if (id.equals("CPQ")) {
			p = new CutProduct();
		} else if (id.equals("WCOQ")) {
			p = new WillCallOrders();
		} else if (id.equals("RETGQ")) {
			p = new ReturnGoods();
		} else if (id.equals("JQ")) {
			p = new UserJobQueue();
		} else if (id.equals("POBOQ")) {
			p = new ReviewPOBackorders();
		} else if (id.equals("BIDQ")) {
			p = new BidFollowUp();
		} else if (id.equals("APPQ")) {
			p = new APPreview();
		} else if (id.equals("EOSQ")) {
			p = new EDIOutgoingStatus();
		} else if (id.equals("PTPQ")) {
			p = new PriceTagPrint();
		} else if (id.equals("AVA")) {
			p = new AvalaraError();
		} else if (id.equals("LCQ")) {
			p = new ProductLifecycle();
		} else if (id.equals("SPA")) {
			p = new SPAMatrixReview();
		} else if (id.equals("845RQ")) {
			p = new EDI845Review();
		} else if (id.equals("DTS")) {
			p = new DirectThroughStock();
		} else if (id.equals("849RQ")) {
			p = new EDI849Review();
		} else if (id.equals("CCRQ")) {
			p = new CCPaymentReconciliation();
		} else if (id.equals("PORQ")) {
			p = new POReconciliation();
		} else if (id.equals("GLCHART")) {
			p = new DefaultWidgetParamPanel();
		} else if (id.equals("WEBW")) {
			p = new WebWidgetOpts();
		} else if (id.equals("ERWW")) {
			p = new DefaultWidgetParamPanel();
		} else if (id.equals("PROGB")) {
			p = new ProgressBillingParams();
		} else if (id.equals("SSRS")) {
			p = new SSRSWidgetParams();
		} else if (id.equals("FAQ")) {
			p = new FreightAuditWidgetParams();
		} else if (id.equals("QUICK.POE")) {
			p = new QuickPurchaseOrderEntry();
		} else if (id.equals("TRQ")) {
			p = new TransferRegisterWidgetParams();
		} else {
			p = new DefaultWidgetParamPanel();
		}
		return p;
	}

}
