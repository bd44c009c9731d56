package com.obnedor.maintenance.control;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** RF warehouse inprocess queue types against the stand-in host. */
@Timeout(180)
class RFWarehouseInprocessQueueTypesTest {

	@BeforeAll
	static void logOn() throws Exception {
		// branches 1 to 4 are enabled for RF; branch 4 picks sales orders
		Map<String, List<String>> files = new HashMap<String, List<String>>();
		files.put("answers.txt", Collections.singletonList("CALC.RF.ENABLED|0|1\u00fe2\u00fe3\u00fe4"));
		files.put("records/CONTROL.BR.txt", Collections.singletonList("INPROCESS.QUEUE~4=S - Sales Order Picking"));
		LoggedOnClient.logOn(files);
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void typesTickedBeforeAnotherBranchIsEnteredAreSavedWithTheirBranch() throws Exception {
		RFWarehouseInprocessQueueTypes editor = new RFWarehouseInprocessQueueTypes();
		editor.initValues("RF.WAREHOUSE.INPROCESS.QUEUE.TYPES", "RF Warehouse Inprocess Queue Types",
				Tools.readRecord("CMP", "RF.WAREHOUSE.INPROCESS.QUEUE.TYPES"), false);
		StandInClient.openWindow(editor, "RF Warehouse Inprocess Queue Types");
		StandInClient.await(() -> editor.isShowing());
		InputField branch = editor.branch;
		EclipseCheckBox first = editor.queueTypes.get(0);
		SwingUtilities.invokeAndWait(() -> branch.setValue("1", "1", true));
		SwingUtilities.invokeAndWait(() -> first.doClick());
		StandInClient.awaitTasks(editor);
		// another branch entered with the box ticked: saved with a reason (the prompt is modal)
		SwingUtilities.invokeLater(() -> branch.setValue("2", "2", true));
		StandInClient.await(() -> {
			TextAreaInput reason = StandInClient.findShowing(TextAreaInput.class, "reason");
			if (reason != null)
				SwingUtilities.invokeLater(() -> find(SwingUtilities.getWindowAncestor(reason), EButton.class, "Yes").doClick());
			return editor.branchString.equals("2");
		});
		assertEquals(first.getText(), String.valueOf(Tools.readRecord("CONTROL.BR", "INPROCESS.QUEUE~1")));
	}

	@Test
	void typesTickedForABranchWithoutARecordAfterOneWithTypesAreSaved() throws Exception {
		RFWarehouseInprocessQueueTypes editor = new RFWarehouseInprocessQueueTypes();
		editor.initValues("RF.WAREHOUSE.INPROCESS.QUEUE.TYPES", "RF Warehouse Inprocess Queue Types",
				Tools.readRecord("CMP", "RF.WAREHOUSE.INPROCESS.QUEUE.TYPES"), false);
		StandInClient.openWindow(editor, "RF Warehouse Inprocess Queue Types");
		StandInClient.await(() -> editor.isShowing());
		SwingUtilities.invokeAndWait(() -> editor.branch.setValue("4", "4", true));
		SwingUtilities.invokeAndWait(() -> editor.branch.setValue("3", "3", true));
		SwingUtilities.invokeAndWait(() -> editor.queueTypes.get(0).doClick());
		StandInClient.awaitTasks(editor);
		SwingUtilities.invokeLater(() -> editor.branch.setValue("1", "1", true));
		StandInClient.await(() -> {
			TextAreaInput reason = StandInClient.findShowing(TextAreaInput.class, "reason");
			if (reason != null)
				SwingUtilities.invokeLater(() -> find(SwingUtilities.getWindowAncestor(reason), EButton.class, "Yes").doClick());
			return editor.branchString.equals("1");
		});
		assertEquals("S - Sales Order Picking", String.valueOf(Tools.readRecord("CONTROL.BR", "INPROCESS.QUEUE~3")));
	}
}
