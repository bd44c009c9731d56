package com.obnedor.table.renderers;

import com.obnedor.EDynArray;
import com.obnedor.inputs.Validatable;
import com.obnedor.table.EclipseDisplayRenderer;

/**
 * Shows a cell holding the ID of one of a fixed set of Validatables (an enum's values, say) as that
 * Validatable's display string; an ID not in the set is shown as it is.
 */
public class ValidatableRenderer extends EclipseDisplayRenderer
{
	public ValidatableRenderer(Validatable[] validatables)
	{
		this.validatables = validatables;
	}

	@Override
	public String getDisplayValue(Object value)
	{
		String id = new EDynArray(value).toString(1, 1, 1);
		if (validatables != null)
		{
			for (Validatable v : validatables)
			{
				if (v != null && id.equals(v.getID()))
				{
					return v.getDisplayString();
				}
			}
		}
		return super.getDisplayValue(value);
	}

	private Validatable[] validatables;
}
