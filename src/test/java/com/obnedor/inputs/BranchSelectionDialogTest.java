package com.obnedor.inputs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The branch and territory selection dialog shows the field's territories selected when it
 * opens, also where the field holds no branches.
 */
class BranchSelectionDialogTest
{
	@Test
	void theInitialTerritoriesAreSelectedWithoutInitialBranches() throws Exception
	{
		EDynArray[] selected = new EDynArray[1];
		SwingUtilities.invokeAndWait(() -> {
			BranchSelectionDialog dialog = new BranchSelectionDialog(new EDynArray(""),
				new EDynArray("NORTH\u00fdSOUTH\u00feNorth\u00fdSouth"), false, true, true);
			// as showDialog does before it shows the dialog
			dialog.clearSelection();
			dialog.displayInitBranches(new EDynArray("\u00feSOUTH"));
			selected[0] = dialog.getSelectedTerritories();
		});

		assertEquals("SOUTH", selected[0].toString());
	}
}
