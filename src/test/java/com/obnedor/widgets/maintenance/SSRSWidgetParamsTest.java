package com.obnedor.widgets.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.Tools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetParameters;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Saved SSRS widget parameters load, in the widget's parameter panel and in its parameter dialog,
 * although the report's setup record (SSRS.SETUP.WIDGET) no longer has one of the saved parameters.
 */
@Timeout(180)
class SSRSWidgetParamsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
		// 4 the parameter labels, 5 their validation, 7 their enabled flag
		EDynArray report = new EDynArray();
		report.set(4, "Count");
		report.set(5, "Numeric");
		report.set(7, "1");
		Tools.writeRecord("SSRS.SETUP.WIDGET", "R1", report);
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** Parameters saved for report R1 with "Old", which the report no longer has, and "Count". */
	private static WidgetParameters savedParameters() {
		String[][] saved = { { "reportId", "R1" }, { "Old", "X" }, { "Count", "5" } };
		EDynArray names = new EDynArray();
		EDynArray values = new EDynArray();
		for (String[] entry : saved) {
			names.append(entry[0]);
			EDynArray value = new EDynArray();
			value.append(1, 1, entry[1]);
			value.append(1, 2, entry[1]);
			values.append(value);
		}
		WidgetParameters param = new WidgetParameters();
		param.addParameter("params", Tools.lower(names, 3));
		param.addParameter("values", Tools.lower(values, 3));
		return param;
	}

	@Test
	void aSavedParameterNoLongerInTheReportIsSkipped() throws Exception {
		String[] count = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			SSRSWidgetParams panel = new SSRSWidgetParams();
			panel.loadData(savedParameters());
			EDynArray reloaded = new EDynArray(Tools.raise(panel.getParameters().getNonNullParamValue("values"), 3));
			count[0] = reloaded.get(2, 1).toString();
		});
		assertEquals("5", count[0]);
	}

	@Test
	void theParameterDialogSkipsASavedParameterNoLongerInTheReport() throws Exception {
		WidgetData widget = new WidgetData();
		widget.setParameters(savedParameters());

		String[] url = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			SSRSWidgetChangeParams dialog = new SSRSWidgetChangeParams(widget);
			dialog.initContent();
			url[0] = dialog.getNewUrl();
		});
		assertEquals("&Count=5", url[0]);
	}
}
