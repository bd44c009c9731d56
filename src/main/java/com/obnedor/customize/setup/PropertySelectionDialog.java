package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.properties.PropertyConstants;
import com.obnedor.table.MenuTableDialog;

import java.util.ArrayList;

// This class is used to display a MenuTableDiaog that allows the user to select which property they
// want to customize for a given component.
public class PropertySelectionDialog
{
	private ContentPane parent;
	private MenuTableDialog dialog;
	private String[] property_disps, property_ids;
	private PropertyConstants.Properties[] properties;

	public PropertySelectionDialog(ContentPane parent)
	{
		this.parent = parent;
		initProperties();
	}

	/**
	 * The three arrays are read by the same index in showDialog, so they must come back in
	 * matching order, with properties at least as long as property_ids.
	 */
	private void initProperties()
	{
		// Get the property IDs
		property_ids = PropertyConstants.getPropertyIDs();

		// Get the property descriptions
		property_disps = PropertyConstants.getPropertyDescriptions();

		// Get the property enums
		properties = PropertyConstants.getProperties();
	}

	// Use this function to display the dialog
	public String showDialog(EclipseCustomizableComponent component)
	{
		EDynArray heading_info = new EDynArray();
		EDynArray display_list = new EDynArray();
		EDynArray id_list = new EDynArray();

		// Only EComponent instances can be customized; anything else gets an error and an empty
		// result.
		if (component instanceof EComponent)
		{
			String help_id = ((EComponent)component).getHelpID();
			if (help_id == null || help_id.isEmpty())
			{
				// The component does not have a Help ID so it can't be used
				String message = "No Help ID exists for this component!\u00FECustom properties cannot be set.";
				EclipseOptionPane.showErrorMessage("no_help", parent, message);
				// Every refused case returns "", so callers must treat an empty string as no
				// property chosen.
				return("");
			}

			// Disallow the Required property for components that do not allow a user-defined one
			if (!component.isUserDefinedRequiredAllowed())
			{
				// This adds to the component's own not-allowed list, so Required stays excluded on
				// every later call as well.
				component.addCustomizationPropertyNotAllowed(PropertyConstants.Properties.Required);
			}

			// Get a list of properties that are not allowed for this component
			ArrayList<PropertyConstants.Properties> propertiesNotAllowed = component.getCustomizationPropertiesNotAllowed();

			boolean no_properties = true;

			// Build the table that is displayed in this dialog
			for (int ct=0; ct < property_ids.length; ct++)
			{
				PropertyConstants.Properties property = properties[ct];

				if (!(propertiesNotAllowed.contains(property)))
				{
					// This component has the property
					no_properties = false;

					// One row is appended to both lists per allowed property, keeping ids and
					// descriptions aligned row for row.
					id_list.append(1, property_ids[ct]);
					display_list.append(1, property_disps[ct]);
				}
			}

			if (no_properties)
			{
				// This componet has no properties!
				String message = "This component has no properties that can be customized.";
				EclipseOptionPane.showErrorMessage("no_properties", parent, message);
				return("");
			}

			// Finish setting up the dialog so we can display it
			heading_info.set(1, "Property");
			dialog = MenuTableDialog.create(parent, "Select Property to Customize", heading_info, display_list, id_list);
			dialog.showDialog();
			return(dialog.getSelectedID());
		}
		else
		{
			// This component does not support customizations
			String message = "This component cannot be customized!";
			EclipseOptionPane.showErrorMessage("no_customize", parent, message);
			return("");
		}
	}
}
