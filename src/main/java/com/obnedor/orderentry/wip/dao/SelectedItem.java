package com.obnedor.orderentry.wip.dao;

/**
 * What is selected in the work order tree: a step (gen) and, when a product of the step is
 * selected, its line and line item id. Nothing selected is gen 0, line -1.
 */
public class SelectedItem {

	private int gen;
	private final int line;
	private final String ldid;

	public SelectedItem() {
		this(0, -1, "");
	}

	public SelectedItem(int gen, int line, String ldid) {
		this.gen = gen;
		this.line = line;
		this.ldid = ldid;
	}

	public int getGen() {
		return gen;
	}

	public void setGen(int gen) {
		this.gen = gen;
	}

	public int getLine() {
		return line;
	}

	public String getLdid() {
		return ldid;
	}
}
