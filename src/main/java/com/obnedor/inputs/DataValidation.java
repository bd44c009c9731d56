package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

/**
 * The base class for all validations based on static data. This class handles
 * including or excluding the validation button. The class performs the
 * validation against the given data using partial matching. For example, if two
 * words are entered in the text box, entries that contain both words match.
 * If exactly one entry matches, it is selected without showing a dialog.
 */
public class DataValidation extends Validation
{
	/**
	 * Attribute 1 holds the ids, 2 the trimmed display values and 3 the table display values, with
	 * one value per entry at the same position.
	 */
	protected EDynArray d_data;

	protected EDynArray titles;

	public DataValidation()
	{
	}
	
	public DataValidation(Validatable[] dataValidatables)
	{
		setDataList(dataValidatables);
	}

	/**
	 * A constructor that accepts one dynamic array.
	 */
	public DataValidation(Object display_list)
	{
		setDataList(display_list);
	}

	/**
	 * A constructor that accepts id and display data.
	 */
	public DataValidation(EDynArray id_list, EDynArray display_list)
	{
		setDataList(id_list, display_list);
	}

	/**
	 * A constructor that accepts id and display data.
	 */
	public DataValidation(EDynArray id_list, EDynArray display_list,
			EDynArray tbl_display_list)
	{
		this(id_list, display_list, tbl_display_list, new EDynArray());
	}

	/**
	 * A constructor that accepts id and display data and titles for column
	 * headings.
	 */
	public DataValidation(EDynArray id_list, EDynArray display_list,
			EDynArray tbl_display_list, EDynArray titles)
	{
		setDataList(id_list, display_list, tbl_display_list);
		this.titles = titles;
		buildHeader();
	}

	/**
	 * Get the length of the longest display value.
	 * 
	 * @return The number of characters in the longest display value.
	 */
	public int getMaxLength()
	{
		int max_length = 0;

		if (d_data != null)
		{
			// The length is measured on the display values in attribute 2, not on the table
			// display values.
			int vm_count = d_data.dcount(2);
			int new_length = 0;

			for (int vm = 1; vm <= vm_count; vm++)
			{
				new_length = d_data.get(2,vm).length();
				
				if (new_length > max_length)
				{
					max_length = new_length;
				}
			}
		}

		return max_length;
	}

	/**
	 * Get the data validation to perform.
	 * 
	 * @return The data we are going to validate against.
	 */
	public String getValidationString()
	{
		if (d_data == null)
		{
			// With no data list, the prefix alone is returned.
			return "D:";
		}

		return "D:" + d_data.get(2);
	}

	/**
	 * Determine if there is a button on the input field.
	 * 
	 * @return Always return true because if the user presses the validation
	 *         button, they need to see the choices.
	 */
	public boolean hasButton()
	{
		return true;
	}

	/**
	 * Validate the given input against the data list.
	 * 
	 * @param field
	 *            The InputField that called this method.
	 * @param word
	 *            The input to validate.
	 * @param help
	 *            Did this InputField call this because of a button press.
	 * @return 0 if validated, 1 if invalid, 2 if a choice still has to be made.
	 */
	public int validate(InputField field, Object word, boolean help,
			String validation_mode)
	{
		// Search the given data for an exact id match. Otherwise collect the
		// entries that contain the given string. Upon help, or when nothing
		// matches, use the entire list.

		// Cast the given input to a string.
		String target = word.toString();

		// Grab the data so we can pass on our response.
		EDynArray result_list = new EDynArray();
		EDynArray equal_list = new EDynArray();
		boolean found_match = false;

		// Without help, search the list for matches.
		if (!help)
		{
			// d_data must already be set before this point, because a validation built with the
			// no-arg constructor and no data list would fail here.
			int ct = d_data.dcount(1);
			for (int i = 1; i <= ct; i++)
			{
				// Get the id, display, and table display strings.
				String id = d_data.get(1,i).toString();
				String disp = d_data.get(2,i).toString();
				String tbl_disp = d_data.get(3,i).toString();

				// Collect exact id matches. Case does not count.
				String cmp = target.toUpperCase();
				// Exact matches are compared by id, not by the display text, and case is ignored.
				if (id.toUpperCase().equals(cmp))
				{
					equal_list.set(1,-1,id);
					equal_list.set(2,-1,disp);
					equal_list.set(3,-1,tbl_disp);
					found_match = true;
				}

				// Check to see if there is a match in the current value.
				if (tbl_disp.toUpperCase().indexOf(cmp) != -1)
				{
					// An empty first attribute means result_list has no entries yet, so position 1
					// is set rather than appended to.
					if (result_list.get(1).equals(""))
					{
						result_list.set(1,1,id);
						result_list.set(2,1,disp);
						result_list.set(3,1,tbl_disp);
					} else
					{
						result_list.set(1,-1,id);
						result_list.set(2,-1,disp);
						result_list.set(3,-1,tbl_disp);
					}
				}

				// Perform a partial search by ignoring blanks if this entry has
				// not already been added
				if (tbl_disp.toUpperCase().indexOf(cmp) == -1)
				{
					EDynArray brokenText = new EDynArray(cmp.toUpperCase()
							.replace(' ', '\u00FD'));
					int vct = Tools.dcount(brokenText, '\u00FD');
					// A single word already had its chance in the substring check above.
					if (vct > 1)
					{
						boolean found = true;
						// Every entered word must be contained in the table display
						for (int bi = 1; bi <= vct; bi++)
						{
							if (tbl_disp.toUpperCase().indexOf(
								brokenText.toString(1, bi)) < 0
							)
							{
								found = false;
							} 
						}
						// The entry contains all of the entered words
						if (found)
						{
							if (result_list.get(1).equals(""))
							{
								result_list.set(1,1,id);
								result_list.set(2,1,disp);
								result_list.set(3,1,tbl_disp);
							} else
							{
								result_list.set(1,-1,id);
								result_list.set(2,-1,disp);
								result_list.set(3,-1,tbl_disp);
							}
						}
					}
				}
			}

			// no match found; use the whole list
			if (result_list.equals(""))
			{
				// Nothing matched, so the whole list is offered instead of rejecting the input.
				result_list.setValue(d_data);
			}
			
			// if found exact match, select that one
			if (found_match)
			{
				// Any exact id match wins over all substring matches, even when some of those came
				// first.
				result_list = equal_list;
			}

		} else
		{
			result_list.setValue(d_data);
		}

		// We have computed the list of possibilities. If it is blank and the
		// total list is not blank, we have no match.
		if (result_list.equals("") && !d_data.get(1).equals(""))
		{
			fireInvalidData(field);

			return 1;
		}
		// With no ids to validate against, accept the input as is.
		else if (d_data.get(1).equals(""))
		{
			// The class is matched by name, so renaming or moving that editor class would change
			// this behavior without any error.
			if (field.getClass().getName().equals("com.obnedor.table.EclipseInputFieldEditor$EditorInputField"))
			{
				// table cell editors get no data fired for an empty list
				return 0;
			}
			// With no ids to check against, the raw input is passed through as the data.
			fireAllData(field, new EDynArray(target));

			return 0;
		}

		// Send out the matches.
		fireAllData(field, result_list);

		// if there is more than one, we still need to show a dialog
		if (result_list.dcount(1) > 1)
		{
			// Return 2 means the caller still needs to show the choice dialog.
			return 2;
		}
		// if there is only one, but we want popup anyway, still show the dialog
		if (getShowPopupAlways() && result_list.dcount(1) == 1)
		{
			return 2;
		}
		
		return 0;
	}


	/**
	 * Sets the list of values to validate against.
	 * 
	 * @param display_list
	 *            The list of valid values.
	 */
	public void setDataList(Object display_list)
	{
		if (display_list != null)
		{
			EDynArray dlist = new EDynArray(display_list);
			// Remove the first VM if it begins with a comma.
			try
			{
				// A leading comma marks a comma-separated list, which is turned into values and
				// the empty first value is dropped. For example, ",A,B" becomes A, B.
				if (dlist.toString().length()>0 && dlist.toString().charAt(0) == ',')
				{
					dlist.change(",", ""+'\u00FD');
					dlist.delete(1, 1);
				}
			}
			catch(Exception e)
			{
				LOGGER.error("Failed to delete the first VM from the list.", e);
			}
			// The same list serves as both the ids and the display text.
			setDataList(dlist, dlist);
		}
	}

	public void setDataList(Validatable[] dataValidatables)
	{
		EDynArray display_list = new EDynArray();
		EDynArray id_list = new EDynArray();
		// This throws on a null array. An empty array gives empty lists.
		for (Validatable data : dataValidatables)
		{
			display_list.append(1, data.getDisplayString());
			id_list.append(1, data.getID());
		}
		setDataList(id_list, display_list);
	}
	
	/**
	 * Sets the list of values to validate against.
	 * 
	 * @param display_list
	 *            The list of valid values.
	 */
	public void setDataList(EDynArray id_list, EDynArray display_list)
	{
		setDataList(id_list, display_list, display_list);
	}

	public void setDataList(EDynArray id_list, EDynArray display_list,
			EDynArray table_display_list)
	{
		setDataList(id_list, display_list, table_display_list, true);
	}

	/**
	 * Sets the list of values to validate against.
	 * 
	 * @param id_list
	 *            The list of id's.
	 * @param display_list
	 *            The list of display values.
	 * @param table_display_list
	 *            The list of display values used for table columns.
	 */
	public void setDataList(EDynArray id_list, EDynArray display_list,
			EDynArray table_display_list, boolean recalc_hdr)
	{
		// Trim leading and trailing white space from each item in the
		// display_list.
		EDynArray trimmed_display_list = new EDynArray(display_list);
		// Only the display list is trimmed. Ids and table text keep their spaces, so exact id
		// matching still sees them.
		int trimmed_count = trimmed_display_list.dcount(1);
		for (int i = 1; i <= trimmed_count; i++)
		{
			String value = trimmed_display_list.get(1, i).toString();
			String trimmed_value = value.trim();
			if ( ! value.equals(trimmed_value) )
			{
				trimmed_display_list.set(1, i, trimmed_value);
				LOGGER.debug("WARNING: In DataValidation.setDataList(): display_list<1,"+i+">=\""+value+"\".\n" +
			    "Data elements passed to DataValidation should not have leading or trailing white space.");
			}
		}

		// Cheap copy for us. Just get references to each element of the
		// dynamic array to create a new dynamic array. We do not do a
		// deep copy since we do not intend to change the elements in them.

		d_data = new EDynArray();
		d_data.set(1,id_list);
		d_data.set(2,trimmed_display_list);
		
		// An empty table list falls back to the untrimmed display list.
		if( table_display_list.toString().equals("") )
			d_data.set(3,display_list);
		else
			d_data.set(3,table_display_list);
		
		if (recalc_hdr)
		{
			buildHeader();
		}
	}

	/**
	 * Return the ID List contained in this object
	 * 
	 * @return The ID List.
	 */
	public EDynArray getIDList()
	{
		return d_data.get(1);
	}

	/**
	 * Return the Display List contianed in this object
	 * 
	 * @return The Display List
	 */
	public EDynArray getDisplayList()
	{
		return d_data.get(2);
	}

	/**
	 * Return the Table Display List contained in this object
	 * 
	 * @return The Table Display List
	 */
	public EDynArray getTableDisplayList()
	{
		return d_data.get(3);
	}

	/**
	 * Automatically creates the header based on the values and the tiltles
	 * given.
	 */
	public void buildHeader()
	{
		// Grab the title of each column.
		if (titles == null)
		{
			titles = new EDynArray();
		}

		EDynArray tbl_disp = d_data.get(3);
		hdr_info = new EDynArray();

		// Now loop through the table content and find out how long each
		// element.
		int ct = Math.max(titles.dcount(1,1),tbl_disp.dcount(1,1));
		int rows = d_data.dcount(1);

		for (int col = 1; col <= ct; col++)
		{
			// Row 1 holds the column titles and row 2 holds the column widths as strings.
			hdr_info.set(1,col,titles.get(1,1,col));
			int width = titles.get(1,1,col).toString().length();

			for (int row = 1; row <= rows; row++)
			{
				width = Math.max(width,tbl_disp.get(1,row,col).toString()
						.length());
			}

			hdr_info.set(2,col,Integer.toString(width));
		}
	}
	
	private static final Logger LOGGER=Logger.getLogger(DataValidation.class);
		
}
