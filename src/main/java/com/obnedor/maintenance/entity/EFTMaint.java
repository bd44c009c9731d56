/*
 * Validates and stores the electronic funds transfer rows of an entity, each row pairing a bank
 * account number with an ABA number plus an active flag in an EclipseTable. When a cell is edited,
 * checkValueChange rejects an account/ABA pair already present on another row. It then has
 * checkDuplicatedEFT ask the server subroutine ENT.FIND.ABA.NUM whether another entity uses the
 * pair, and that check can delete the row or clear the active flag. updateEFT later copies every
 * complete row into three parallel lists inside the entity's EFT_INFO field, and writes the whole
 * entity to a CONTROL record when use_default is set.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.table.EclipseTable;
import com.intuit.dms.framework.logging.Logger;

public class EFTMaint {

	/**
	 * When use_default is true the search sends an empty type and entity ID, and updateEFT also
	 * saves the entity as the CUSTOMER.CREDIT.DEFAULT control record.
	 */
	public EFTMaint(ContentPane parent, EclipseTable eft_table, Entity entity, boolean use_default) {
		this.parent = parent;
		this.eft_table = eft_table;
		this.entity = entity;
		this.use_default = use_default;
	}

	public boolean checkValueChange(String newID, String oldID, int row, int col) {
		if ("".equals(newID))
			return true;

		// Any column other than the account column is paired with the account column.
		int other_col = col == ACCTS_COLUMN ? ABAS_COLUMN : ACCTS_COLUMN;
		String other_col_id = eft_table.getIDValueAt(row, other_col);

		if ("".equals(other_col_id))
			return true;

		int row_cnt = eft_table.getRowCount();
		for (int i = 0; i < row_cnt; i++) {
			if (i != row && eft_table.getIDValueAt(i, col).equals(newID) && eft_table.getIDValueAt(i, other_col).equals(other_col_id)) {
				// The message always shows account first and ABA second, whichever column was
				// edited.
				String temp = col == ACCTS_COLUMN ? newID + "-" + other_col_id : other_col_id + "-" + newID;
				EclipseOptionPane.showErrorMessage("DuplicateEFT", parent, temp + " already exists on line " + (i + 1));
				eft_table.setValueAtAbsolute(oldID, row, col, false);

				return false;
			}
		}

		// Runs only after the in-table check passes; its result does not change the return value
		// even if it deletes the row.
		checkDuplicatedEFT(eft_table.getIDValueAt(row, ACCTS_COLUMN), eft_table.getIDValueAt(row, ABAS_COLUMN), row);

		return true;
	}

	private void checkDuplicatedEFT(String bank_num, String aba_num, int row) {
		String typ = "";
		String cus_id = "";
		// With use_default the type and entity ID stay empty, so the search is not tied to one
		// entity.
		if (use_default) {
			typ = "";
		} else {
			EDynArray cus_type = entity.getField(Entity.ENTITY_TYPE);
			// The first matching type flag wins, in the order C, V, B, P; with no match the type
			// stays empty.
			if (cus_type.toBoolean(1, 1) || cus_type.toBoolean(1, 2)) {
				typ = "C";
			} else if (cus_type.toBoolean(1, 5) || cus_type.toBoolean(1, 6)) {
				typ = "V";
			} else if (cus_type.toBoolean(1, 4)) {
				typ = "B";
			} else if (cus_type.toBoolean(1, 9)) {
				typ = "P";
			}

			cus_id = entity.getID();
		}

		// control record CR.AUTO.POST.OPTS
		boolean forceMicr = false;
		boolean dupAba = false;
		boolean onlyActiveDups = false;

		// Option 9 of this control record drives both search flags; a missing or empty record
		// leaves them false.
		EDynArray crOpts = Tools.readControlRecord("CR.AUTO.POST.OPTS");
		if (crOpts != null && !crOpts.equals("")) {
			forceMicr = crOpts.get(9).toBoolean();
		}

		dupAba = forceMicr;
		onlyActiveDups = forceMicr;

		String type = typ;
		// Search key order is ABA, then bank account, then type, joined with "~".
		String srch_id = aba_num + "~" + bank_num + "~" + type;
		String srch_entity = cus_id;

		EclipseSubroutine sub = new EclipseSubroutine("ENT.FIND.ABA.NUM", 4);
		sub.setArg(0, srch_id);
		sub.setArg(1, srch_entity);
		sub.setArg(2, dupAba);
		sub.setArg(3, onlyActiveDups);
		try {
			sub.call();

			String dup_aba = sub.getArg(2); // should return a 1 or a 0. display
											// error if a 1
			if (Tools.uniBoolean(dup_aba)) {
				// Argument 1 is read back after the call, and its value at (1,2) names the entity
				// that already holds the pair.
				EDynArray ents = new EDynArray(sub.getArg(1));
				String ent = ents.toString(1, 2);
				EclipseOptionPane.showErrorMessage("DuplicateABA", parent, "Duplicate ABA# and Bank Account # found for entity " + ent);
				// The offending row is removed and the active-flag checks are skipped.
				eft_table.deleteRow(row);
				return;
			}

			String actCus = sub.getArg(1); // will either be empty or will return
											// the ID of an already active
											// customer
			if (forceMicr) {
				// The active check uses the currently selected row rather than the row parameter;
				// column 2 is the active flag column.
				int selRow = eft_table.getSelectedRow();
				boolean isSelected = Tools.uniBoolean(eft_table.getIDValueAt(selRow, 2));
				if (isSelected) {
					if (!actCus.equals("")) {
						String actCusName = Tools.readRecord("ENTITY", actCus, 1).toString();
						String actMsg = "This customer's account information (ABA/Acct#) is mapped to\n";
						actMsg += "another customer who is set as Active (" + actCus + " - " + actCusName + ").\n";
						actMsg += "Only one customer may be active at a time.";
						EclipseOptionPane.showErrorMessage("activeFound", parent, actMsg, "Active Customer Already Exists");
						// Clearing the flag keeps only one active entity per ABA/account pair.
						eft_table.setValueAt("", selRow, 2);
					}
				} else {
					if (actCus.equals("")) {
						String noActMsg = "There is now no customer with this ABA/Acct# marked as Active.\n";
						noActMsg += "When the system processes cash receipts electronically, it will apply cash\n";
						noActMsg += "to the first match located.";
						EclipseOptionPane.showMessageDialog("activeNotFound", parent, noActMsg, "No Active Customer Found", EclipseOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		} catch (Exception ex) {
			// Failures are only logged; the edited value stays and checkValueChange still returns
			// true.
			LOGGER.error("Failed to complete subroutine call to ENT.FIND.ABA.NUM.", ex);
		}
	}

	/**
	 * Returns false at the first row where exactly one of account and ABA is empty, before the
	 * entity is touched; rows with both empty are skipped.
	 */
	protected boolean updateEFT() {
		EDynArray abas = new EDynArray();
		EDynArray banks = new EDynArray();
		EDynArray actFlags = new EDynArray();
		EDynArray existingRec = eft_table.getData();
		int row_cnt = eft_table.getRowCount();
		EDynArray secureAchFlag = Tools.readControlRecord("SECURE.ACH.ACCTS");

		for (int i = 0; i < row_cnt; i++) {
			boolean col_one_empty = eft_table.getIDValueAt(i, ACCTS_COLUMN).equals("");
			boolean col_two_empty = eft_table.getIDValueAt(i, ABAS_COLUMN).equals("");
			if (col_one_empty != col_two_empty) {
				EclipseOptionPane
						.showErrorMessage("EmptyValue", parent, "Empty " + (col_one_empty ? "Bank#" : "ABA#") + " on line " + (i + 1));
				return false;
			}

			String achAccountValue = eft_table.getIDValueAt(i, ACCTS_COLUMN);
			if (achAccountValue != null && achAccountValue.startsWith("*")) {
				// An account shown masked with a leading "*" is replaced by the stored value at
				// (1,4) of data row i+1, from the snapshot taken before the loop.
				achAccountValue = existingRec.get(i + 1).get(1, 4).toString();
			}

			// When the SECURE.ACH.ACCTS flag is set, each account value is stored encrypted with
			// an "ENC:" prefix.
			if (secureAchFlag.get(1).toBoolean()) {
				achAccountValue = "ENC:" + Tools.encryptPassword(achAccountValue);
			}

			if (!col_one_empty && !col_two_empty) {
				// Each set with position -1 appends, so index n of abas, banks and actFlags
				// describes the same row.
				abas.set(1, 1, -1, eft_table.getIDValueAt(i, ABAS_COLUMN));
				banks.set(1, 1, -1, achAccountValue);
				// the active flag keeps the same position in the record as its aba/bank info
				actFlags.set(1, 1, -1, eft_table.getIDValueAt(i, AFLAGS_COLUMN));
			}
		}

		EDynArray eft_info = entity.getField(Entity.EFT_INFO);
		// Positions 4, 5 and 6 of EFT_INFO are replaced as a whole, so rows deleted from the table
		// disappear from the entity.
		eft_info.set(1, 4, abas);
		eft_info.set(1, 5, banks);
		eft_info.set(1, 6, actFlags);
		entity.setField(Entity.EFT_INFO, eft_info);

		if (use_default) {
			String rec = entity.toString();
			Tools.writeRecord("CONTROL", "CUSTOMER.CREDIT.DEFAULT", rec);
		}

		return true;
	}

	private ContentPane parent;
	private EclipseTable eft_table;
	private Entity entity;

	private boolean use_default;

	private static final int ACCTS_COLUMN = 0;
	private static final int ABAS_COLUMN = 1;
	private static final int AFLAGS_COLUMN = 2; // active flag

	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(EFTMaint.class);
}
