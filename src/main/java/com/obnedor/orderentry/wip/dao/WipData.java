package com.obnedor.orderentry.wip.dao;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.orderentry.wip.FieldMeta;

/**
 * A work order as work order entry shows and edits it: the order (ledger and the ledger
 * generation of the step being worked on) with the data of its steps and of their material lines,
 * as the host sends them.
 * <p>
 * Step data: one attribute a step (gen, from 1), one value a field (the field's id), in it
 * sub-value 1 the id stored, 2 the text shown, 3 any additional text.<br>
 * Line data: one attribute a step, one value a line (from 1), one sub-value a field (the field's
 * id); a line field holds its id, or the id, the text shown and any additional text separated by
 * the mark below sub-value (0xFB).<br>
 * Step view data: one attribute a step; value 1 "1" when the step can't be changed, value 2 the
 * authorization key that allows changing it, value 3 the message asking to.
 */
public class WipData {

	/** Separates a line field's id, display and additional text. */
	private static final char SSVM = '\u00FB';

	private Ledger ledger;
	private final LedgerGen ledgerGen;
	private final EDynArray genData;
	private final EDynArray lineData;
	private EDynArray genViewData = new EDynArray();
	private boolean forcedViewOnly;
	private String brokenTagReason = "";

	/**
	 * @param ledger the order, or null for a new one
	 * @param genData the step data
	 * @param lineData the line data
	 */
	public WipData(Ledger ledger, EDynArray genData, EDynArray lineData) {
		this(ledger, null, genData, lineData);
	}

	/**
	 * @param ledger the order, or null for a new one
	 * @param ledgerGen the generation (step) of the order being worked on, or null
	 * @param genData the step data
	 * @param lineData the line data
	 */
	public WipData(Ledger ledger, LedgerGen ledgerGen, EDynArray genData, EDynArray lineData) {
		this.ledger = ledger;
		this.ledgerGen = ledgerGen;
		this.genData = genData;
		this.lineData = lineData;
	}

	public Ledger getLedger() {
		return ledger;
	}

	public void setLedger(Ledger ledger) {
		this.ledger = ledger;
	}

	public LedgerGen getLedgerGen() {
		return ledgerGen;
	}

	/**
	 * Returns the step data itself (changes to it change this work order).
	 */
	public EDynArray getGenData() {
		return genData;
	}

	/**
	 * Returns the line data itself (changes to it change this work order).
	 */
	public EDynArray getLineData() {
		return lineData;
	}

	public EDynArray getGenViewData() {
		return genViewData;
	}

	public void setGenViewData(EDynArray genViewData) {
		this.genViewData = genViewData;
	}

	/**
	 * Returns the number of steps.
	 */
	public int getGenCount() {
		return genData.dcount();
	}

	/**
	 * Returns the number of material lines of a step.
	 */
	public int getLineCount(int gen) {
		return lineData.dcount(gen);
	}

	/**
	 * Returns a step's value of a field.
	 */
	public WipItem getField(FieldMeta field, int gen) {
		int id = field.getFieldId();
		String value = genData.toString(gen, id, 1);
		String display = genData.toString(gen, id, 2);
		return new WipItem(value, display.isEmpty() ? value : display, genData.toString(gen, id, 3));
	}

	/**
	 * Returns a material line's value of a field.
	 */
	public WipItem getLineField(FieldMeta field, int gen, int line) {
		String[] parts = lineData.toString(gen, line, field.getFieldId()).split(String.valueOf(SSVM), -1);
		String value = parts[0];
		String display = parts.length > 1 ? parts[1] : value;
		String additional = parts.length > 2 ? parts[2] : "";
		return new WipItem(value, display, additional);
	}

	/**
	 * Sets a material line's value of a field.
	 */
	public void setLineField(FieldMeta field, int gen, int line, WipItem item) {
		String value = item.getId();
		if (!item.getAdditional().isEmpty()) {
			value += SSVM + item.getDisplay() + SSVM + item.getAdditional();
		} else if (!item.getDisplay().equals(item.getId())) {
			value += SSVM + item.getDisplay();
		}
		lineData.set(gen, line, field.getFieldId(), value);
	}

	/**
	 * Returns true when the step can't be changed: the work order was opened view only, or the
	 * host marked the step so.
	 * @param gen the step
	 * @param pane the window asking
	 */
	public boolean isGenViewOnly(int gen, ContentPane pane) {
		return forcedViewOnly || Tools.uniBoolean(genViewData.toString(gen, 1));
	}

	public boolean getForcedViewOnly() {
		return forcedViewOnly;
	}

	/**
	 * Marks the work order as opened view only by its caller.
	 */
	public void setForcedViewOnly(boolean forcedViewOnly) {
		this.forcedViewOnly = forcedViewOnly;
	}

	public String getBrokenTagReason() {
		return brokenTagReason;
	}

	public void setBrokenTagReason(String brokenTagReason) {
		this.brokenTagReason = brokenTagReason;
	}
}
