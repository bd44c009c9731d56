/*
 * Manages three linked input fields (category, work area and sub-area) whose valid choices depend
 * on the one before. The choices come from the WORK.AREAS control record, read once and cached in
 * a static shared by every instance. A change in one field triggers inputValueChanged, which
 * narrows the next field's list and clears values that are no longer valid. Callers get the fields
 * through the getters and place them on their own screens.
 */
package com.obnedor.calltracking;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

public class CallTrackingCategories implements InputChangeListener
{
	/**
	 * Shared by every instance and loaded by the first constructor. If the record is missing it
	 * becomes an empty array, so the lists below are empty rather than null.
	 */
	protected static EDynArray work_areas;
	protected DataValidation category_validation;
	protected InputField category_field;
	protected DataValidation work_area_validation;
	protected InputField work_area_field;
	protected DataValidation sub_area_validation;
	protected InputField sub_area_field;

	public CallTrackingCategories()
	{
		if (work_areas == null)
		{
			work_areas = Tools.readControlRecord("WORK.AREAS");

			if (work_areas == null)
			{
				work_areas = new EDynArray();
			}
		}

		// Attribute 1 of the record holds the category list. The work-area and sub-area lists
		// start empty until a category is chosen.
		category_validation = new DataValidation(work_areas.get(1));
		work_area_validation = new DataValidation("");
		sub_area_validation = new DataValidation("");
		category_field = new InputField("category_field", category_validation, -1, true);
		work_area_field = new InputField("work_area_field", work_area_validation, -1, true);
		sub_area_field = new InputField("sub_area_field", sub_area_validation, -1, true);
		category_field.addInputChangeListener(this);
		work_area_field.addInputChangeListener(this);
		sub_area_field.addInputChangeListener(this);
		// Run once so the dependent fields start with the right validation for the initial empty
		// values.
		setValidation();
	}

	public void setValidation()
	{
		setWorkValidation();
		setSubValidation();
	}

	public void setWorkValidation()
	{
		// With no category, the work area gets a plain Validation, which drops the category-based
		// list.
		if (category_field.getID().equals(""))
		{
			work_area_field.setValidation(new Validation());
		}
		else
		{
			// Attribute 2 holds one work-area list per category, at the same position as the
			// category in attribute 1.
			int pos = Math.abs(Tools.locate(category_field.getID(), work_areas, 1, 1));
			EDynArray valid = work_areas.raise(2, pos, 1);
			work_area_field.setValidation(work_area_validation);
			work_area_validation.setDataList(valid);
			pos = Tools.locate(work_area_field.getID(), valid, 1, 1);

			// If the current work area is not in the new list it is cleared, and so is the
			// sub-area that depended on it.
			if (pos < 0)
			{
				work_area_field.setValue("");
				sub_area_field.setValue("");
			}
		}
	}

	public void setSubValidation()
	{
		if (work_area_field.getID().equals("") || category_field.getID().equals(""))
		{
			sub_area_field.setValidation(new Validation());
		}
		else
		{
			// Sub-areas are looked up by work-area ID in attribute 3 and taken from the matching
			// position in attribute 4.
			int pos = Math.abs(Tools.locate(work_area_field.getID(), work_areas, 3, 1));
			EDynArray valid = work_areas.raise(4, pos, 1);
			sub_area_field.setValidation(sub_area_validation);
			sub_area_validation.setDataList(valid);
			pos = Tools.locate(sub_area_field.getID(), valid, 1, 1);

			if (pos < 0)
			{
				sub_area_field.setValue("");
			}
		}
	}

	public void inputValueChanged(InputChangeEvent evt)
	{
		Object source = evt.getSource();

		// A category change only rebuilds the work-area list. If that list clears the work area,
		// the sub-area is cleared too, so no separate sub-area update is needed.
		if (source.equals(category_field))
		{
			setWorkValidation();
		}

		if (source.equals(work_area_field))
		{
			setSubValidation();
		}
	}

	public InputField getCategoryField()
	{
		return getCategoryField(false);
	}

	/**
	 * Passing true replaces the stored field with a new one titled for multiple values and
	 * listened to by this object. The earlier field no longer drives validation, so callers should
	 * fetch the field before placing it.
	 */
	public InputField getCategoryField(boolean allow_multi)
	{
		if (allow_multi)
		{
			this.category_field = new InputField("category_field",
				this.category_validation, -1, true, "Call Tracking Categories", "");
			this.category_field.addInputChangeListener(this);
		}

		return category_field;
	}

	public InputField getWorkAreaField()
	{
		return getWorkAreaField(false);
	}

	public InputField getWorkAreaField(boolean allow_multi)
	{
		if (allow_multi)
		{
			this.work_area_field = new InputField("work_area_field",
				this.work_area_validation, -1, true, "Call Tracking Work Areas", "");
			this.work_area_field.addInputChangeListener(this);
		}

		return work_area_field;
	}

	public InputField getSubAreaField()
	{
		return getSubAreaField(false);
	}

	public InputField getSubAreaField(boolean allow_multi)
	{
		if (allow_multi)
		{
			this.sub_area_field = new InputField("sub_area_field",
				this.sub_area_validation, -1, true, "Call Tracking Sub Areas", "");
			this.sub_area_field.addInputChangeListener(this);
		}

		return sub_area_field;
	}
}
