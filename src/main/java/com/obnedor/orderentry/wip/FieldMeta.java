package com.obnedor.orderentry.wip;

/**
 * Describes one work order field: its id (the position of its data in the work order record),
 * the name shown for it, its input type ("text", "textArea", "numeric", "date", "noteLabel"...),
 * its decimal places, and whether it can be edited and removed from a view design.
 */
public class FieldMeta {

	private String name;
	private String originalName;
	private final String type;
	private int fieldId;
	private int decimalPlaces;
	private boolean editable;
	private boolean removable;

	public FieldMeta(String name, String type) {
		this.name = name;
		this.originalName = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the name the field had before a view design renamed it.
	 */
	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public String getType() {
		return type;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	/**
	 * Two metas are the same field when their ids are equal.
	 */
	public boolean equals(FieldMeta other) {
		return other != null && other.fieldId == fieldId;
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof FieldMeta) && equals((FieldMeta) other);
	}

	@Override
	public int hashCode() {
		return fieldId;
	}

	/**
	 * The name, as lists of fields show it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
