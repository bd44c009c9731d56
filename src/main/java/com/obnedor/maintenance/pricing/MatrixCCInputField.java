/*
 * An input field that, besides the value held by the superclass, records an ID and display text
 * for one of four PriceMatrixMaintenance.CCType kinds: CLASS, CSIZE, ENTITY or TYPE. The typed
 * setValue first empties all four pairs and then fills the one for the given type, so at most one
 * pair is non-empty. clearValue empties all of them, and the getters read index 0 for the ID and
 * index 1 for the display text.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

public class MatrixCCInputField extends InputField
{
	/**
	 * Index 0 holds the ID and index 1 the display string; all four arrays start as empty strings.
	 */
	private String class_id[] = new String[2];
	private String csize_id[] = new String[2];
	private String entity_id[] = new String[2];
	private String type_id[] = new String[2];

	public MatrixCCInputField (String help_id, Validation validation, int columns, boolean nulls_allowed)
	{
		super (help_id, validation, columns, nulls_allowed);
		class_id [0] = "";
		class_id [1] = "";
		csize_id [0] = "";
		csize_id [1] = "";
		entity_id [0] = "";
		entity_id [1] = "";
		type_id [0] = "";
		type_id [1] = "";
	}

	/**
	 * Both deprecated overloads only update the superclass value and leave the typed pairs as they
	 * were.
	 */
	@Deprecated
	public void setValue(String value)
	{
		super.setValue (value);
	}

	@Deprecated
	public void setValue(String id, String disp)
	{
		super.setValue (id, disp);
	}

	public void clearValue()
	{
		super.clearValue();
		class_id [0] = "";
		class_id [1] = "";
		csize_id [0] = "";
		csize_id [1] = "";
		entity_id [0] = "";
		entity_id [1] = "";
		type_id [0] = "";
		type_id [1] = "";
	}

	/**
	 * The ID doubles as the display text.
	 */
	public void setValue (String value, PriceMatrixMaintenance.CCType type)
	{
		setValue (value, value, type);
	}

	public void setValue (String id, String disp, PriceMatrixMaintenance.CCType type)
	{
		super.setValue (id, disp);
		class_id [0] = "";
		class_id [1] = "";
		csize_id [0] = "";
		csize_id [1] = "";
		entity_id [0] = "";
		entity_id [1] = "";
		type_id [0] = "";
		type_id [1] = "";

		// A type not among these four cases leaves every pair empty.
		switch (type)
		{
			case CLASS:
				class_id [0] = id;
				class_id [1] = disp;
				break;
			case CSIZE:
				csize_id [0] = id;
				csize_id [1] = disp;
				break;
			case ENTITY:
				entity_id [0] = id;
				entity_id [1] = disp;
				break;
			case TYPE:
				type_id [0] = id;
				type_id [1] = disp;
				break;
		}
	}

	public String getClassID ()
	{
		return class_id [0];
	}

	public String getCSizeID ()
	{
		return csize_id [0];
	}

	public String getEntityID ()
	{
		return entity_id [0];
	}

	public String getTypeID ()
	{
		return type_id [0];
	}

	public String getClassDisplayString ()
	{
		return class_id [1];
	}

	public String getCSizeDisplayString ()
	{
		return csize_id [1];
	}

	public String getEntityDisplayString ()
	{
		return entity_id [1];
	}

	public String getTypeDisplayString ()
	{
		return type_id [1];
	}
}
