package com.obnedor.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.files.Ledger;
import com.obnedor.table.EclipseTable;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The status tab's lines (one per generation) as the host's answer to JAVA.OE.STATUS.UPD.LINE
 * lays them out: argument 9 the lines (one attribute a line, one value a column), 10 the
 * generations, 11 to 14 and 24 to 29 a flag per line. updateValue hands them to displayData. The
 * stand-in host answers that subroutine with its arguments unchanged (no lines), so the test hands
 * displayData the answer itself, by reflection: nothing that is not private reaches it with lines.
 */
class OEStatusTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@Test
	void firstAnswerShowsTheLinesInTheHostsOrder() throws Exception {
		OEStatus status = statusTab();
		answer(status, "a", 2, 3, 1);
		assertEquals(Arrays.asList("2=2a", "3=3a", "1=1a"), lines(status));
	}

	@Test
	void laterAnswerKeepsEachGenerationOnItsRowAndAddsNewOnesAtTheEnd() throws Exception {
		OEStatus status = statusTab();
		answer(status, "a", 1, 2, 3);
		answer(status, "b", 3, 1, 2, 4);
		assertEquals(Arrays.asList("1=1b", "2=2b", "3=3b", "4=4b"), lines(status));
	}

	/** A sales order entry window's status tab, on a sales order (an order as loaded stands in). */
	private static OEStatus statusTab() throws Exception {
		Ledger order = new Ledger("S100001", 0, new EDynArray(), true, false);
		OEStatus[] status = new OEStatus[1];
		SwingUtilities.invokeAndWait(() -> {
			OrderEntry entry = new OrderEntry("S") {
				private static final long serialVersionUID = 1L;

				@Override
				public Ledger getLedger() {
					return order;
				}
			};
			status[0] = new OEStatus(entry, "S");
			status[0].orderLoaded(null);
		});
		return status[0];
	}

	/** The host's answer: per generation a line whose first column (price branch) is gen + tag. */
	private static void answer(OEStatus status, String tag, int... gens) throws Exception {
		EDynArray lines = new EDynArray();
		EDynArray genList = new EDynArray();
		EDynArray flags = new EDynArray();
		for (int i = 0; i < gens.length; i++) {
			lines.set(i + 1, 1, gens[i] + tag);
			genList.set(i + 1, Integer.toString(gens[i]));
			flags.set(i + 1, "1");
		}
		Method displayData = OEStatus.class.getDeclaredMethod("displayData", EDynArray.class, EDynArray.class,
				EDynArray.class, EDynArray.class, EDynArray.class, EDynArray.class, EDynArray.class, EDynArray.class,
				EDynArray.class, EDynArray.class, EDynArray.class);
		displayData.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			try {
				displayData.invoke(status, lines, genList, flags, flags, flags, flags, flags, flags, flags, flags, flags);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The table's lines top to bottom: each row's generation = its first column. */
	private static List<String> lines(OEStatus status) {
		EclipseTable table = find(status);
		List<String> lines = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++)
			lines.add(table.getAdditionalData("GENS", row) + "=" + table.getIDValueAtAbsolute(row, 0));
		return lines;
	}

	private static EclipseTable find(Component component) {
		if (component instanceof EclipseTable)
			return (EclipseTable) component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents()) {
				EclipseTable table = find(child);
				if (table != null)
					return table;
			}
		return null;
	}

}
