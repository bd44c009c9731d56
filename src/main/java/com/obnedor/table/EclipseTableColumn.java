package com.obnedor.table;

import com.obnedor.Authorization;
import com.obnedor.AuthorizationKey;
import com.obnedor.EDynArray;
import com.obnedor.inputs.AbstractFieldIcon;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class EclipseTableColumn extends TableColumn
{

	/**
	 * Create an editable table column with default dimension and
	 * no built in ETableComparator
	 * @param heading column header
	 */
	public EclipseTableColumn( String heading)
	{
		this( heading, null, null, null, true,
			   -1, -1, -1, SORT_BLANKS_NONE);
	}

	/**
	 * Create table column with default dimension, no built in 
	 * ETableComparator
	 * @param heading column heading
	 * @param editable true if the user will be able to edit the
	 *                 column
	 */
	public EclipseTableColumn( String heading, boolean editable)
	{
		this( heading, null, null, null, editable,
			   -1, -1, -1, SORT_BLANKS_NONE);
	}

	/**
	 * Create an editable table column with no built in ETableComparator
	 * 
	 * @param heading        column header
	 * @param preferred_colsize column size in length of prototypical 
	 *                       wide character of table cell renderer
	 */
	public EclipseTableColumn(String heading, int preferred_colsize )
	{
		this( heading, null, null, null, true, preferred_colsize,
			   -1, -1, SORT_BLANKS_NONE);
	}

	/**
	 * Create an editable table column with no built in ETableComparator
	 * 
	 * @param heading        column header
	 * @param preferred_colsize column size in length of prototypical 
	 *                       wide character of table cell renderer
	 */
	public EclipseTableColumn(String heading, int preferred_colsize, 
											int min_colsize, int max_colsize)
	{
		this( heading, null, null, null, true, preferred_colsize,
					min_colsize, max_colsize, SORT_BLANKS_NONE);
	}
	
    /**
	 * Create a table column with no built in ETableComparator
	 * 
	 * @param heading column heading
	 * @param editable true if the user will be able to edit the
	 *                 column
	 * @param preferred_colsize  column size in length of prototypical 
	 *                       wide character of table cell renderer
	 */
	public EclipseTableColumn( String heading, boolean editable, 
									int preferred_colsize)
	{
		this( heading, null, null, null, editable, preferred_colsize,
			                                        -1, -1, SORT_BLANKS_NONE);
	}
	
    /**
	 * Create a table column with no built in ETableComparator
	 * 
	 * @param heading column heading
	 * @param editable true if the user will be able to edit the
	 *                 column
	 * @param preferred_colsize  column size in length of prototypical 
	 *                       wide character of table cell renderer
	 */
	public EclipseTableColumn( String heading, boolean editable, 
									int preferred_colsize, int min_colsize, 
									int max_colsize)
	{
		this( heading, null, null, null, editable, preferred_colsize, 
			min_colsize, max_colsize, SORT_BLANKS_NONE);
	}
	
	
	
	/**
	 * Create an editable table column using given cell editor, renderer, 
	 *                          and comparator
	 * 
	 * @param heading        column header titl
	 * @param editor         editor to use for this column's cells
	 * @param renderer       reference to the cell renderer for this column
	 * @param comparator     reference to built in sort for this column
	 */
	public EclipseTableColumn(String heading, TableCellEditor editor,
	                              EclipseCellRenderer renderer, 
								ETableComparator comparator)
	{
		this(heading, editor, renderer, comparator, true, -1,
				-1, -1, SORT_BLANKS_NONE);
	}
	
	/**
	 * Create an editable table column using given cell editor, renderer, 
	 *                          comparator and preferred column size.
	 * 
	 * @param heading        column header title
	 * @param editor         editor to use for this column's cells
	 * @param renderer       reference to the cell renderer for this column
	 * @param comparator     reference to built in sort for this column
	 * @param preferred_colsize column size in length of prototypical 
	 *                       wide character of table cell renderer
	 */
	public EclipseTableColumn(String heading, TableCellEditor editor,
	                              EclipseCellRenderer renderer, 
								ETableComparator comparator, 
								int preferred_colsize)
	{                                                 
		this(heading, editor, renderer, comparator, true, 
					preferred_colsize, -1, -1, SORT_BLANKS_NONE);
	}
	
	/**
	 * Create an editable table column using given cell editor, renderer, 
	 *                          comparator and preferred column size.
	 * 
	 * @param heading        column header title
	 * @param editor         editor to use for this column's cells
	 * @param renderer       reference to the cell renderer for this column
	 * @param comparator     reference to built in sort for this column
	 * @param preferred_colsize column size in length of prototypical 
	 *                       wide character of table cell renderer
	 */
	public EclipseTableColumn(String heading, TableCellEditor editor,
	                              EclipseCellRenderer renderer, 
								ETableComparator comparator, 
								int preferred_colsize, int min_colsize, 
								int max_colsize)
	{                                                 
		this(heading, editor, renderer, comparator, true, 
					preferred_colsize, min_colsize, max_colsize, 
												SORT_BLANKS_NONE);
	}
	
	/**
	 * Create a table column using given cell editor, renderer, 
	 *                          and comparator
	 * 
	 * @param heading        column header title
	 * @param editor         editor to use for this column's cells
	 * @param renderer       reference to the cell renderer for this column
	 * @param comparator     reference to built in sort for this column
	 * @param editable       specify if cells are editable
	 */
	public EclipseTableColumn(String heading, TableCellEditor editor,
	                              EclipseCellRenderer renderer, 
								ETableComparator comparator, boolean editable)
	{                                                 
		this(heading, editor, renderer, comparator, editable, -1,
										-1, -1, SORT_BLANKS_NONE);
	}
	
	
	/**
	 * Create a table column using given cell editor, renderer, 
	 *                          and comparator
	 * 
	 * @param heading        column header title
	 * @param editor         editor to use for this column's cells
	 * @param renderer       reference to the cell renderer for this column
	 * @param comparator     reference to built in sort for this column
	 * @param editable       specify if cells are editable
	 * @param preferred_colsize column size in length of prototypical 
	 *                       wide character of table cell renderer
	 */
	public EclipseTableColumn(String heading, TableCellEditor editor,
	                              EclipseCellRenderer renderer, 
								ETableComparator comparator, boolean editable,
								int preferred_colsize)
	{                                                 
		this(heading, editor, renderer, comparator, editable,
							preferred_colsize, -1, -1, SORT_BLANKS_NONE);
	}

	/**
	 * Create a table column using given cell editor, renderer, 
	 *                          and comparator
	 * 
	 * @param heading        column header title
	 * @param editor         editor to use for this column's cells
	 * @param renderer       reference to the cell renderer for this column
	 * @param comparator     reference to built in sort for this column
	 * @param editable       specify if cells are editable
	 * @param preferred_colsize column size in length of prototypical 
	 *                       wide character of table cell renderer
	 */
	public EclipseTableColumn(String heading, TableCellEditor editor,
	                              EclipseCellRenderer renderer, 
								ETableComparator comparator, boolean editable,
								int preferred_colsize, int min_colsize, 
											int max_colsize)
	{                                                 
		this(heading, editor, renderer, comparator, editable, preferred_colsize,
			min_colsize, max_colsize, SORT_BLANKS_NONE);
	}

	/**
	 * Create a table column using given cell editor, renderer, 
	 *                          and comparator
	 * 
	 * @param heading        column header title
	 * @param editor         editor to use for this column's cells
	 * @param renderer       reference to the cell renderer for this column
	 * @param comparator     reference to built in sort for this column
	 * @param editable       specify if cells are editable
	 * @param preferred_colsize column size in length of prototypical 
	 *                       wide character of table cell renderer
	 * @param sort_blanks    how to sort blanks (SORT_BLANKS_TOP, 
	 *                       SORT_BLANKS_BOTTOM, SORT_BLANKS_NONE)
	 */
	public EclipseTableColumn(String heading, TableCellEditor editor,
	                              EclipseCellRenderer renderer, 
								ETableComparator comparator, boolean editable,
								int preferred_colsize, int min_colsize, 
								int max_colsize, int sort_blanks)
	{   super();
		setHeaderValue(heading);
		setComparator(comparator);

          // if the column preferred_colsize has been specified, increase
          // the width slightly for input field editors with a validation,
          // date editors and branch editors

          if (preferred_colsize > 0)
          {
               // For an input field editor whose field has a non-empty validation string, two
               // character widths are added. Date and branch editors always get two more.
               if (editor instanceof EclipseInputFieldEditor)
               {
                    try
                    {
                         if( editor != null && ((EclipseInputFieldEditor) editor).getEditor() != null)
                         {
                              // The field is cast to InputField without a type check. The
                              // NullPointerException handler below logs a failure and keeps the
                              // unwidened size.
                              Validation val = ((InputField) ((EclipseInputFieldEditor) editor).getEditor()).getValidation();
                              if (val != null)
                              {
                                   String validation_string = val.getValidationString();
                                   if ((validation_string != null) && ( ! validation_string.equals("")))
                                        preferred_colsize += 2;
                              }
                         }
                    }
                    catch (NullPointerException e)
                    {
                         LOGGER.error("Failed to validate input field.", e);
                    }
               }
               else if (editor instanceof EclipseDateEditor || editor instanceof EclipseBranchEditor)
               {
                    preferred_colsize += 2;
               }
          }

		if (editor != null)
			setCellEditor(editor);
		if (renderer != null)
			setCellRenderer(renderer);
		else
			setCellRenderer(new DefaultEclipseCellRenderer());
		
          // A caller-supplied EclipseMultilineDisplayRenderer makes the column multi-lined. The
          // default renderer does not.
          multi_lined = (getCellRenderer() instanceof EclipseMultilineDisplayRenderer);
          setEditable(editable);

		// This is kept in character units. It becomes pixels only in initPreferedWidthFromCols,
		// once a table exists to measure against.
		prefWidthInCols= preferred_colsize;
		// -1 means no limit set. Min and max are turned into pixels now, with no table, so they
		// use the header renderer or the look-and-feel header font.
		if(min_colsize != -1)
			setMinWidth(calcWidthFromColumns(min_colsize, null));
		if(max_colsize != -1)
			setMaxWidth(calcWidthFromColumns(max_colsize, null));

		// This is created after setEditable and the width calls. setVisible would fail with a null
		// listener support if it ran before this line.
		property_listeners = new SwingPropertyChangeSupport(this);

		this.sort_blanks = sort_blanks;
		
	}
	
	
	/** Specify whether a column is editable or not
	 *
	 * @param editable true if editable, false otherwise
	 */
	public void setEditable(boolean editable)
	{
		is_editable = editable;
	} // end setEditable

	/** Is this column editable?
	 *
	 * @return true if column is editable, false otherwise
	 */
	public boolean isEditable()
	{
		// Masking overrides the editable flag, so a masked column always reports read-only while
		// is_editable keeps its stored value.
		if (isMasked())
			return false;
		else
			return is_editable;
	} // end isEditable

	/** Will <shift><tab> put focus back on this column?
	 *
	 * @return boolean     shift-tab value
	 */
	public boolean isPrevTabFocus()
	{
		return prevTabFocus; 
	}
	/** Will <shift><tab> put focus on this column?
	 *
	 * @param b  shift-tab value
	 */
	public void setPrevTabFocus(boolean b)
	{
		prevTabFocus = b;
	}

	/** 
	 *  Set a value in this column to masked. Only valid for columns using
     *	InputField as their data editor. Masked columns are read-only.
     *
     * @param masked  masked value
	 */
	public void setMasked(boolean masked)
	{
		// Setting the current value again does nothing, so no editor lookup or log happens.
		if (is_masked == masked)
			return;
		// Retrieve the field editor
		TableCellEditor editor = this.getCellEditor();
		if (editor == null)
		{
			LOGGER.error("Cannot set masked value on column. No editor found.");
			return;
		}

		// The cast assumes the editor is an EclipseInputFieldEditor. Any other non-null editor
		// type throws ClassCastException here and not the logged error.
		Component field = ((EclipseInputFieldEditor) editor).getEditor();
		// if this is an Eclipse input field, use it's setMasked method
		if (field instanceof InputField)
		{
			((InputField) field).setMasked(masked);
			// is_masked changes only when the field is an InputField, so a failed call leaves
			// isEditable unchanged.
			is_masked = masked;
		}
		else
			LOGGER.error("Cannot set masked value on column. Column does not use InputField.");
	}
	/** 
	 * Is this column masked?
	 *
     * @return boolean value to indicate if this column is masked
	 */
    public boolean isMasked()
   {
		return is_masked;
   }
   
   public boolean isMultiLined()
   {
		return multi_lined;
   }
	
	/** 
	 *  Returns the value to determine how blanks should sort
	 *	(SORT_BLANKS_TOP, SORT_BLANKS_NONE or SORT_BLANKS_BOTTOM).
	 */
	public int sortBlanks()
	{
		return sort_blanks;
	}

	/** Set popup menu items for cell values
	 *
	 * @param items array of menu items
	 */
	public void setBodyMenuItems(JMenuItem [] items)
	{
		body_menu_items = items;
	}  // end setBodyMenuItems

	/** Get array of popup menu items for cell values
	 *
	 * @return array of menu items
	 */
	public JMenuItem [] getBodyMenuItems()
	{
		return body_menu_items;
	}  // end getBodyMenuItems

	/** Set popup menu items for column headers
	 *
	 * @param items array of menu items
	 */
	public void setHeaderMenuItems(JMenuItem [] items)
	{
		header_menu_items = items;
	}  // end setHeaderMenuItems

	/** Return array of popup menu items for column headers
	 *
	 * @return array of menu items
	 */
	public JMenuItem [] getHeaderMenuItems()
	{
		return header_menu_items;
	}  // end getHeaderMenuItems

	/**
    * Set if this column should be totaled.
    * 
    * @param totaled the total status desired
    * 
    */   
	public void setIsTotaled(boolean totaled)
	{
		is_totaled = totaled;
	} // end setIsTotaled

	/**
    * Is this column totaled or not?
    * 
    * @return true if totaled, false otherwise
    */	
	public boolean isTotaled()
	{
		return is_totaled;
	} // end isTotaled

    /**
    *   Set the label for the column total in the footer of the table.
    *   The column_num indicates which column in the footer should be
    *   set to this label.
    *
    *   @param label         label displayed in footer of specified column
    *   @param column_num    column number in the footer
    */
	public void setTotalLabel(String label, int column_num)
	{
		totalLabel = label;
		totalLabelCol = column_num;
	}
     /**
    *   Return the label used for this column's total in the footer.
    */
	public String totalLabel()
	{
		return totalLabel;
	}
      /**
    *   Return the footer column number of the total label column
    */
	public int totalLabelColumn()
	{
		return totalLabelCol;
	}
	/**
     *  Sets whether this column is a required user defined data column.
     *  A column with auth key requirements cannot be made required.
     *
     * 	@param required column is a required column
	 */
	public void setIsUDRequired( boolean required )
	{
		// Required and auth-keyed exclude each other: this check and the one in
		// setRequiredAuthorization keep a column from being both.
		if ( auth_keys != null && required )
			throw new IllegalArgumentException("Column has auth key requirements. Cannot make column required!");
		required_ud_column = required;
	}

     /**
     *  Answers whether this column is a mandatory column or not.
     *
     * 	@return boolean value if column is a required column
	 */
	public boolean isUDRequired()
	{
		return required_ud_column;
	}

     /**
     *  Sets whether this column holds hidden user defined data.
     *
     * 	@param hidden column is a hidden column or not
	 */
	public void setIsUDHidden( boolean hidden )
	{
		hidden_ud_column = hidden;
	}

     /**
     *  Answers whether this column is a hidden column or not
     *	See setIsUDHidden above.
     * 	
     *	@return boolean value if column is hidden or not
	 */
	public boolean isUDHidden()
	{
		return hidden_ud_column;
	}


     /**
     *  Set the AuthorizationKey
     *	
     *	@param auth_key authorization key required to view this column
	 */
	public void setRequiredAuthorization( AuthorizationKey auth_key )
	{
		// A single key becomes a one-element array checked in all mode, which acts the same as
		// checking that key alone.
		AuthorizationKey keys[] = { auth_key };
		setRequiredAuthorization( keys );
	}

     /**
     *  Set the array of AuthorizationKeys.
     * 
     *	@param auth_keys AuthorizationKeys required to view this column
	 */
	public void setRequiredAuthorization( AuthorizationKey [] auth_keys )
	{
		setRequiredAuthorization( auth_keys, false );
	}

     /**
     *  Set the array of AuthorizationKeys.
     *	
     *	@param auth_keys AuthorizationKeys required to view this column
     *	@param any true if any of the list of keys will work, false if 
	 *		   assumed that all auth keys are required
	 */
	public void setRequiredAuthorization( AuthorizationKey [] auth_keys, boolean any )
	{

		// Once a column is required it takes no keys, so set keys before marking it required is
		// also refused the other way.
		if ( isUDRequired() )
			throw new IllegalArgumentException("Column is a required column. Cannot specify auth keys on a required column!");

		// The array is kept as given, so changes the caller makes to it later affect this column.
		this.auth_keys = auth_keys;
		any_auth_key = any;
	}

	/** 
     *  Deletes the requirement of authorizations for this column. After this
     * 	method is called, it is assumed that there is no authorization required
     *	for this column.
     *
	 */
	public void clearAuthorizationRequired()
	{
		// Only the keys are cleared. any_auth_key keeps its value until keys are set again.
		auth_keys = null;
	}

	/**
	 *  Return the AuthorizationKeys for this column. If any
	 *	returned auth keys have a level associated with them,
	 *	it must take precedence over the boolean flag in the 
	 *	AuthorizationKey object.
     * 
     *  @return requires AuthorizationKey object
	 */
	public AuthorizationKey[] getRequiredAuthorization()
	{
		return auth_keys;
	}

	/**
     * Is the user authorized for this column, specified in the auth_keys array.
	 * If a key requires a level of authorization, then that takes precedence
	 * over the boolean flag
     *
     * @return true if the user is authorized, false otherwise
	 */
	public boolean isColumnAuthorized()
	{
		// With no keys set the column needs no authorization.
		if ( auth_keys == null )
			return true;

		String auth_key = "";
		int level = 0;
		// In all mode (any_auth_key false) the first key that fails returns false. In any mode the
		// first key that passes returns true.
		for (int i=0; i < auth_keys.length; ++i )
		{
			auth_key = auth_keys[i].getAuthorizationKey();
			level = auth_keys[i].getLevel();


			// if the level specified is non-zero, so we must
			// check for levels
			if ( level > 0 )
			{
				 // is the users level less than what is required?
				 if(  Authorization.getInstance().getLevelInstance(auth_key) < level )
				 {
				    // if one is required (any) then continue, otherwise return false
					if (any_auth_key)
						continue;
					else
						return false;
				 }
				 else // we found the matching key
				 	if (any_auth_key)
						return true;
			}
			else
			{
				// we really don't care about the level, just the key
				if ( ! Authorization.checkKey( auth_key ))
				{
					// if one is required (any) then continue, otherwise return false
					if (any_auth_key)
						continue;
					else
						return false;
				}
				else // we found the matching key
					if (any_auth_key)
						return true;
			}
          }
		// in 'any' mode reaching here means none of the keys matched
		return !any_auth_key || auth_keys.length == 0;
	}
	

	public ETableComparator getComparator()
	{
		return comparator;
	} 

	/**
	 * Sets the comparator to use to sort the data in this column
	 
     * @param comp		an ETableComparator describing how to sort 
     * 					the data
	 */
	public void setComparator(ETableComparator comp)
	{
		comparator = comp;
	}
     
    /**
     * put the column visible in the table
     *
     */
	public void show()
	{
		setVisible(true);
	}
	/**
	 * hide the column in the table
	 */
	public void hide()
	{
		setVisible(false);
	}

	/**
     * Makes the column visible or not depending on the given parameter
     *
     * @param vis Sets the visibility of the column to true or false
	 */
	public void setVisible(boolean vis)
	{
	     boolean old_value = is_visible;
	     is_visible = vis;
	     // Listeners are told only on a real change. Calling show() on a visible column fires
	     // nothing.
	     if(old_value != is_visible)
			   fireVisibilityChanged(old_value, is_visible);

	}

	/** Returns if this column is visible.
     *
	 */
	public boolean isVisible()
	{
	     return is_visible;
	}

	public final void putClientProperty(Object key, Object value)
	{
	      client_properties.put(key, value);
	} // end putClientProperty

	public final Object getClientProperty(Object key)
	{
	     return client_properties.get(key);
	} // end getClientProperty

	/**
	 * Width is cols times the width of the '0' glyph in the renderer's font. For example, 10
	 * columns at 7 pixels per digit gives 70 pixels.
	 */
	protected int calcWidthFromColumns(int cols, JTable parentTable)
	{
		Component renderer =
			getRendererForWidthCalculation(parentTable);
		FontMetrics fm = renderer.getFontMetrics(renderer.getFont());

		return cols * fm.charWidth('0');
	} // end calcWidthFromCols

	/**
	 * parentTable must not be null when no header renderer is set, since its header's default
	 * renderer is read.
	 */
	public void initPreferedWidthFromCols(JTable parentTable)
	{
		TableCellRenderer renderer = getHeaderRenderer();

		if (renderer == null)
		{
			JTableHeader header = parentTable.getTableHeader();
			renderer = header.getDefaultRenderer();
		}

		Component comp =
			renderer.getTableCellRendererComponent(
				parentTable,
				getHeaderValue(),
				false,
				false,
				0,
				0);

		int widthFromCols =
			prefWidthInCols > 0
				? calcWidthFromColumns(prefWidthInCols, parentTable)
				: 0;
		int widthFromRenderer = comp.getPreferredSize().width;
		
		// The header text always fits: a column sized for 5 characters still widens to its
		// rendered heading.
		setPreferredWidth(Math.max(widthFromCols, widthFromRenderer));
	} // end initPrefereredWidthFromCols

	
	
	/**
	 * With a table, the header renderer component decides the font. Without one, a header renderer
	 * that is itself a Component is used. Otherwise a plain renderer with the look-and-feel header
	 * font is used, or that renderer's own font if none is set.
	 */
	protected Component getRendererForWidthCalculation(JTable parentTable)
	{
		Component result;

		if (parentTable != null)
		{
			TableCellRenderer renderer = getHeaderRenderer();
			if (renderer == null)
				renderer = parentTable.getTableHeader().getDefaultRenderer();

			result =
				renderer.getTableCellRendererComponent(
					parentTable,
					getHeaderValue(),
					false,
					false,
					0,
					0);
		}
		else
		{
			TableCellRenderer renderer = getHeaderRenderer();
			if (renderer instanceof Component)
			{
				result = (Component) renderer;
			}
			else
			{
				result = new DefaultTableCellRenderer();
				Font headerFont = UIManager.getFont("TableHeader.font");
				if (headerFont != null)
				{
					result.setFont(headerFont);
				}
			}
		}

		return result;
	} // end getRendererForWidthCalculation

	public void setUDColumnData( EDynArray data )
	{
		ud_column_data = data;
	}

	public EDynArray getUDColumnData()
	{
		return ud_column_data;
	}
	
	public void installFieldIcon( AbstractFieldIcon fieldImage )
	{
		TableCellRenderer renderer = getCellRenderer();
		if (renderer instanceof AbstractEclipseCellRenderer) {
			((AbstractEclipseCellRenderer)renderer).installFieldIcon( fieldImage );
		}
	}
	
	/**
	 * This is the renderer used when none is given, and when multi-line display is turned off.
	 */
	private class DefaultEclipseCellRenderer extends EclipseMultipleDisplayRenderer {}



	public void addToolTipCondition(EToolTipCondition condition)
	{
		// Conditions are keyed by name, so adding one with an existing name replaces the earlier
		// one.
		toolTipHash.put(condition.getName(), condition);
	}

	public void removeToolTipCondition(String condition_name)
	{
		toolTipHash.remove(condition_name);
	}

	/**
	 * Returns the tool tip text for a cell of this column, chosen from the
	 * registered tool tip conditions.
     * 
     * @param table    the table holding the cell
     * @param row      the row index to get the text for
     * @param col      the col index to get the text for
     * @param col_xref the column value to get the text for
     */
	public String getToolTipText(EclipseTable table, int row, int col, int col_xref)
	{
		String match = null;
		String tool_tip_match = null;
		String regex = null;
		String tool_tip_regex = null;
		String tool_tip_any = null;
		String tool_tip_empty = null;
		String tool_tip_empty_addl = null;
		String tool_tip_default = null;

		String match_addl = null;
		String tool_tip_match_addl = null;
		Object object_match_addl = null;

		String regex_addl = null;
		String tool_tip_regex_addl = null;
		Object object_regex_addl = null;

		String tool_tip_any_addl = null;
		Object object_any_addl = null;
		Object object_empty_addl = null;

		EToolTipCondition condition;

		String display_string = table.getDisplayValueAt(row, col_xref);
		// Only the first condition of each kind, in HashMap iteration order, is kept, so with
		// duplicates of one kind the winner is not fixed. A condition fills at most one slot per
		// pass because of the continue statements below.
		for (String name: toolTipHash.keySet())
		{
			condition = toolTipHash.get(name);
			if (condition == null)
				continue;

			// If this condition uses additional column data the set those below,
			// if this condition works on this column then set those above.
			if (condition.getAdditionalColumnKey() == null)
			{
				if (match == null)
				{
					match = condition.getExactMatch();
					if (match != null)
					{
						tool_tip_match = condition.getToolTipText();
						continue;      // we can only set one of the top conditions per loop
					}
				}

				if (regex == null)
				{
					regex = condition.getRegexMatch();
					if (regex != null)
					{
						tool_tip_regex = condition.getToolTipText();
						continue;
					}
				}
				if ((tool_tip_any == null) && condition.isAnyMatch())
				{
					tool_tip_any = condition.getToolTipText();
					continue;
				}
				if ((tool_tip_empty == null) && condition.isEmptyValue())
				{
					tool_tip_empty = condition.getToolTipText();
					continue;  
				}
				if ((tool_tip_default == null) && condition.isDefaultValue())
					tool_tip_default = condition.getToolTipText();
			}
			else
			{
				if (match_addl == null)
				{
					match_addl = condition.getExactMatch();
					if (match_addl != null)
					{
						tool_tip_match_addl = condition.getToolTipText();
						object_match_addl = condition.getAdditionalColumnKey();
						continue;      // we can only set one of the top conditions per loop
					}
				}

				if (regex_addl == null)
				{
					regex_addl = condition.getRegexMatch();
					if (regex_addl != null)
					{
						tool_tip_regex_addl = condition.getToolTipText();
						object_regex_addl = condition.getAdditionalColumnKey();
						continue;
					}
				}

				if ((tool_tip_any_addl == null) && condition.isAnyMatch())
				{
					tool_tip_any_addl = condition.getToolTipText();
					object_any_addl = condition.getAdditionalColumnKey();
					continue;
				}

				if ((tool_tip_empty_addl == null) && condition.isEmptyValue())
				{
					tool_tip_empty_addl = condition.getToolTipText();
					// The empty-value condition on additional data keeps its own column key,
					// separate from the one the any-match test reads.
					object_empty_addl = condition.getAdditionalColumnKey();
				}
			}
		}

		// Now test each condition in the order it was executed above
		if ((match != null) && display_string.equals(match))
			return tool_tip_match;

		if (match_addl != null)
		{
			// get the additional data and see if it matches
			if (object_match_addl != null)
			{
				String addl;
				// The additional data for this row is turned to a string with toString(1, 1, 1)
				// before it is compared.
				addl = table.getAdditionalData(object_match_addl, row).toString(1, 1, 1);
				if(addl.equals(match_addl))
					return tool_tip_match_addl;
			}
		}

		if ((regex != null) && display_string.matches(regex))
			return tool_tip_regex;

		if (regex_addl != null)
		{
			// get the additional data and see if it matches
			if (object_regex_addl != null)
			{
				String addl;
				addl = table.getAdditionalData(object_regex_addl, row).toString(1, 1, 1);
				if (addl.matches(regex_addl))
					return tool_tip_regex_addl;
			}
		}

		if ((tool_tip_any != null) && !display_string.isEmpty())
			return tool_tip_any;

		if (tool_tip_any_addl != null)
		{
			// get the additional data and see if it matches
			if (object_any_addl != null)
			{
				String addl;
				addl = table.getAdditionalData(object_any_addl, row).toString(1, 1, 1);
				if (!addl.isEmpty())
					return tool_tip_any_addl;
			}
		}

		if ((tool_tip_empty != null) && display_string.isEmpty())
			return tool_tip_empty;

		if (tool_tip_empty_addl != null)
		{
			// get the additional data and see if it matches
			if (object_empty_addl  != null)
			{
				String addl;
				addl = table.getAdditionalData(object_empty_addl, row).toString(1, 1, 1);
				if (addl.isEmpty())
					return tool_tip_empty_addl;
			}
		}

		// When nothing matched and no default condition was registered, this is null.
		return tool_tip_default;
	}

    /**                     
     *  Adds a PropertyChangeListener to the listener list.
 	 *  The listener will receive changes when the column
     *  is show or hidden. To remove the listener, use 
     *  removeVisibilityChangeListener. 
     *
     *  @param l the PropertyChangeListener to be added
     */
     public void addVisibilityChangeListener( PropertyChangeListener l )
     {
     	// Only "is_visible" events reach these listeners.
     	property_listeners.addPropertyChangeListener( "is_visible", l);
     }
     
     /**                     
     *   Removes a PropertyChangeListener from the listener list.
     *  The listener will receive changes when the column
     *  is show or hidden. To add the listener, use 
     *  addVisibilityChangeListener. 
     *
     *  @param l the PropertyChangeListener to be removed
     */
 	public void removeVisibilityChangeListener( PropertyChangeListener l )
     {
     	property_listeners.removePropertyChangeListener("is_visible", l);
     }
     
     /** fire that the visibility of this column has changed */
 	protected void fireVisibilityChanged(boolean old_value, boolean new_value)
	{
		property_listeners.firePropertyChange("is_visible", old_value, new_value);
	}
	
     
     /**
      * Set the overriden total value.
      * @param overriden_tot_value the total value to show instead of the calculated one
      */
   public void setOverridenTotalValue(String overriden_tot_value)
   {
   	  total_value = overriden_tot_value;
   }
   /**
    * get the overriden total value.
    * @return String
    */
   public String getOverridenTotalValue()
   {
   	return total_value;
   }

   /** 
    *  Set this column as MultiLined or otherwise. Multilined means it
    *	displays multilines values, if necessary, a value will break and wrap
    *	onto next line.
    * 
    * 	@param multi true if multilined , false otherwise
    */
	public void setMultiline(boolean multi)
	{
		// This replaces any custom renderer set before, including one given to the constructor,
		// and drops a field icon installed on it.
		if ( multi )
			setCellRenderer(new EclipseMultilineDisplayRenderer());
		else
			setCellRenderer(new DefaultEclipseCellRenderer());
		multi_lined = multi;
	}

	/** 
      *  Set the name of the help keyword to use when the Help button is 
      *  pressed while a cell in this column has focus.
      *  If help ends up being an empty string or null, then defaults to the
      *  identifier of the column.
      *  
      *  @param help_id help keyword string
      */
	public void setHelpID(String help_id)
	{
          this.help_id = help_id;
	}
	
     /** 
      *    Return the name of the help keyword that should be used
      *		when the Help button is pushed. 
      *    
      *	@return the help keyword 
      *        
      */
	public String getHelpID()
	{
		return help_id;
	}
	
	/** 
      *    Return the name of the help keyword that should be used
      *		when the Help button is pushed. If the help_id was set to 
	  *		empty string or null, then it returns the identifier
      *    
      * @return the help keyword
      */
	public String getHelpIDEffective()
	{
		// An empty or null help id falls back to the column identifier. The cast assumes the
		// identifier is a String or null.
		if (help_id == null || help_id.equals(""))
			return (String) getIdentifier();
		else
			return help_id;
	} 
	
	/**
	 * Return the String representation of this column.
	 * 
	 * @return the String representation of this column.
	 */
	public String toString()
	{
		return getClass().getName() + "(heading=" + getHeaderValue()
			+ ",editor=" + getCellEditor() + ",renderer=" + getCellRenderer()
			+	", comparator" + comparator + ",editable=" + is_editable 
			+ ",pwidth=" + prefWidthInCols + ")";
	}

	protected boolean is_masked = false;
	protected boolean is_editable;
	protected boolean prevTabFocus;
	protected boolean multi_lined;
	protected JMenuItem [] header_menu_items;
	protected JMenuItem [] body_menu_items;
	protected ETableComparator comparator;
	protected boolean is_totaled = false;


	protected boolean is_visible = true;
	protected Hashtable client_properties = new Hashtable();

	protected int sort_blanks;
	protected String help_id = "";

    private String total_value;
	private int prefWidthInCols;

	private boolean hidden_ud_column =false;
	private boolean required_ud_column =false;
	private AuthorizationKey [] auth_keys;
	private boolean any_auth_key = false;
	private HashMap<String, EToolTipCondition> toolTipHash = new HashMap<String, EToolTipCondition>();
	
	private EDynArray ud_column_data = null;

	private String totalLabel = null;
	private int totalLabelCol;

	protected SwingPropertyChangeSupport property_listeners;

	public static final int SORT_BLANKS_TOP = -1;
	public static final int SORT_BLANKS_NONE = 0;
	public static final int SORT_BLANKS_BOTTOM = 1;

	
	private static final Logger LOGGER = Logger.getLogger(EclipseTableColumn.class);
}
