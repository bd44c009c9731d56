package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.VariableColumnEditor;
import com.obnedor.table.VariableColumnRenderer;
import com.obnedor.table.VariableColumnValidation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog window to enter phantom status selection criteria.
 */
public class PhantomFilterSelection extends ContentPane 
{
	private EclipseTable table;
	
	private DataValidation type_val;
	
	private EButton ok_button;
	
	private EButton cancel_button;
	
	private EButton clear_button;	
	
	private EDynArray orig_filters;
	
	/**
	 * The current filters
	 */
	private EDynArray filters;
	
	/**
	 * The prompts to be shown in the table
	 */
	private EDynArray prompts;
	
	/**
	 * The validations for the input column 
	 */
	private EDynArray validations;
	
	/**
	 * The conversions for the input column
	 */
	private EDynArray conversions;
	
	/**
	 * The titles used for any multi-valued prompts
	 */
	private EDynArray multi_titles;
	
	/**
	 * list of prompt value lists
	 * this array's contents are used to match a prompt with its value validation list
	 */
	private EDynArray[] prompt_lists;
	
	/**
	 * stores the prompt types for each row
	 */
	private int[] prompt_types;
	
	/**
	 * map of symbols to prompt text
	 */
	private HashMap<String, String> type_map;
	
	/**
	 * selection mode, 1 or 2; mode 1 shows the extended prompt set
	 */
	private int mode;
	
	/**
	 * number of total prompts, depends on mode
	 */
	private int prompt_count;
	
	private boolean initialized;
	
	/**
	 * whether phantoms and services are being selected
	 */
	private boolean auto_on;	
	
	private static final String EQUAL_TO_PROMPT = "Equal To";
	private static final String EQUAL_TO_SYMBOL = "=";	
	private static final String NOT_EQUAL_TO_PROMPT = "Not Equal To";
	private static final String NOT_EQUAL_TO_SYMBOL = "#";		
	private static final String LESS_THAN_PROMPT = "Less Than";
	private static final String LESS_THAN_SYMBOL = "<";	
	private static final String GREATER_THAN_PROMPT = "Greater Than";
	private static final String GREATER_THAN_SYMBOL = ">";		
	
	public static final String CANCEL = "Cancel";
	public static final String OK = "OK";	
	
	/** 
	 * Init a window used to select phantoms
	 */
	public PhantomFilterSelection(int mode)
	{
		this.mode = mode;
		// Mode 1 adds prompts 9 to 12 (Socket Port, Printer Loc, Type, Last Accessed); any other
		// mode gets the first 8.
		prompt_count = mode == 1 ? 12 : 8;
		// Filters are built before initialize, so getFilters holds usable defaults even if the
		// dialog is never shown.
		buildFilters(true);
	}
	
	private void buildFilters(boolean add_user)
	{		
		// On reuse the same object is emptied rather than replaced, so a reference already
		// returned by getFilters stays current.
		if (filters == null)
			filters = new EDynArray();
		else
			filters.setValue("");
				
		// add the default equal sign operator
		for (int i = 1; i <= prompt_count; i++)
			filters.set(1, i, EQUAL_TO_SYMBOL);
		
		// Account and Type defaults exist only in mode 1. Clearing passes false, so after Clear
		// those rows keep just the "=" operator.
		if (add_user == true && mode == 1)
		{
			String account = "";
			EDynArray result = Tools.readControlRecord("%SYNC.ID");
			if (result != null)
				account = result.toString(1,1);
			// If the control record cannot be read, the account value is left empty.
			filters.set(2, 2, account);
			filters.set(2, 11, "Phantom");						
		}				
	}
	
	public void initialize()
	{
		createPrompts();
		createTypeValidations();
		createValueValidations();
		
		initialized = true;
	}
	
	public void showDialog(ContentPane parent)
	{
		if (initialized == false)
			initialize();
		
		// CANCEL is the default, so only an explicit OK reports success.
		setReturnValue(CANCEL);
		
		// A copy is taken here, not a reference, because the table listener edits filters in place
		// and Cancel or discard must be able to return to this state.
		orig_filters = new EDynArray(filters);
		
		EclipseWindowController.showDialog(parent, this, true);		
	}
	
	public synchronized EDynArray getFilters()
	{
		return filters;
	}

	public void actionPerformed(ActionEvent evt) 
	{
		Object source = evt.getSource();
		
		if (source == ok_button)
		{
			setReturnValue(OK);
			closeWindow();	
		}
		else if (source == cancel_button)
		{
			// Cancel restores the copy taken when the dialog opened, throwing away edits made
			// through the table listener.
			filters.setValue(orig_filters.toString());
			setReturnValue(CANCEL);
			closeWindow();				
		}
		else if (source == clear_button)
		{
			clearFilters();
			displayTable();				
		}				
	}

	public void frameOpened(EclipseFrameEvent evt) 
	{
		setReturnValue(CANCEL);
		displayTable();				
	}
	
	/**
	 * create mapping of symbols to prompt text
	 */
	private void createTypeMap()
	{
		type_map = new HashMap<String, String>();
		type_map.put(NOT_EQUAL_TO_SYMBOL, NOT_EQUAL_TO_PROMPT);
		type_map.put(EQUAL_TO_SYMBOL, EQUAL_TO_PROMPT);
		type_map.put(LESS_THAN_SYMBOL, LESS_THAN_PROMPT);
		type_map.put(GREATER_THAN_SYMBOL, GREATER_THAN_PROMPT);				
	}
	
	private void createTypeValidations()
	{
		// create symbol to prompt mappings
		createTypeMap();
		
		// create type validations
		prompt_lists = new EDynArray[2];
		
		// setup equal and not equal to prompt array
		prompt_lists[0] = new EDynArray();
		prompt_lists[0].set(1, NOT_EQUAL_TO_SYMBOL + "\u00fd" + EQUAL_TO_SYMBOL);
		prompt_lists[0].set(2, NOT_EQUAL_TO_PROMPT + "\u00fd" + EQUAL_TO_PROMPT);
		
		// setup less than, equal to and greater than prompt array
		prompt_lists[1] = new EDynArray();
		prompt_lists[1].set(1, LESS_THAN_SYMBOL + "\u00fd" + EQUAL_TO_SYMBOL + 
				"\u00fd" + GREATER_THAN_SYMBOL);
		prompt_lists[1].set(2, LESS_THAN_PROMPT + "\u00fd" + EQUAL_TO_PROMPT + "\u00fd" + 
				GREATER_THAN_PROMPT);		
		
		// setup type mapping array		
		prompt_types = new int[prompt_count];
		
		// Start Time (4)
		prompt_types[3] = 1;			
		
		// Start Date (5)
		prompt_types[4] = 1;
		
		// Index 11 exists only when prompt_count is 12.
		if (mode == 1)
		{
			// Last Accessed (12)
			prompt_types[11] = 1;
		}		
	}
	
	private void createValueValidations()
	{
		validations = new EDynArray();
		conversions = new EDynArray();
		multi_titles = new EDynArray();
		
		// Start Time conversion (4)
		conversions.set(4, "MTHS");
		
		// Start Date conversion (5)
		conversions.set(5, "D4/");
		
		// User ID validation (6)
		validations.set(6, "S:VERF.USER.ID");
		
		// User ID conversion (6) 
		conversions.set(6, "MCU");
		
		// Phantom Name conversion (7)
		conversions.set(7, 1, "MCU");
		
		// Process State validation (8)
		String proc_states = "D:,Available,Busy,Allocate,Started,Killed,Queued";
		
		// Mode 2 has more states because its wider list adds four more.
		if (mode == 2)
		{
			// additional states for mode 2
			proc_states += ",Reschedule,Finished,Error,Timed Out";
		}
		validations.set(8, proc_states);
		
		if (mode == 1)
		{
			// Printer Loc validation
			validations.set(10, "S:VERF.LOC.MAINT");
			
			// Type Validation
			String types = "D:,Phantom,Term,Service,Solar,Thread";
			validations.set(11, types);
			
			// Last Accessed conversion
			conversions.set(12, "D4/");							
		}				
		
		// set multi title
		for (int i = 1; i <= prompt_count; i++)
		{
			// Start Time gets no multi-value title.
			if (i == 4)
				continue;
			
			// prompts must already be filled here, so createPrompts has to run before this method,
			// as initialize does.
			multi_titles.set(i, prompts.toString(i)+" Selection");
		}		
	}
	
	private void displayTable()
	{
		EDynArray table_data = new EDynArray();
		
		for (int i = 0; i < prompt_count; i++)
		{			
			int pos = i + 1;
			
			// put prompt in column 1
			table_data.set(pos, 1, prompts.toString(pos));
			
			// put prompt type in column 2
			String symbol = filters.toString(pos, 1);
			String prompt = getPromptFromSymbol(symbol);
			table_data.set(pos, 2, prompt);
			
			// put value in column 3
			table_data.set(pos, 3, filters.get(2, pos).lower(1));
		}
		
		// set additional data
		Object[] keys = {"validations", "conversions", "multi_titles"};
		Object[] addl = {validations, conversions, multi_titles};		
		table.setData(table_data, true, keys, addl);			
	}
	
	/**
	 * Gets a prompt value, if there is no prompt associated with the 
	 * given symbol 'Equal To' is returned.
	 */
	private String getPromptFromSymbol(String symbol)
	{
		// A null or unknown symbol, such as an empty one left after clearing, is shown as Equal
		// To.
		String prompt = type_map.get(symbol);
		
		if (prompt == null)
			prompt = type_map.get(EQUAL_TO_SYMBOL);
		
		return prompt;				
	}	
	
	public synchronized void clearFilters()
	{
		buildFilters(false);
	}
	
	private void createPrompts()
	{
		prompts = new EDynArray();
		prompts.set(1, "Search String");
		prompts.set(2, "Account");
		prompts.set(3, "Process ID");
		prompts.set(4, "Start Time");
		prompts.set(5, "Start Date");		
		prompts.set(6, "User ID");		
		prompts.set(7, "Phantom Name");
		prompts.set(8, "Process State");
		
		if (mode == 1)
		{
			prompts.set(9, "Socket Port");			
			prompts.set(10, "Printer Loc");
			prompts.set(11, "Type");
			prompts.set(12, "Last Accessed");			
		}			
	}
	
	public String getTitle() 
	{
		return "Phantom Status Selection Criteria";
	}

	public void initContent() 
	{
		createTable();
		
		ok_button = new EButton("OK", OK, 'O', this);
		cancel_button = new EButton("Cancel", CANCEL, 'C', this);
		clear_button = new EButton("Clear", "Clear", 'l', this);
		
		JPanel button_panel = new JPanel();
		
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		button_panel.add(clear_button);
		
		setLayout(new BorderLayout());
		
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);
		
		addF12Action();
	}
	
	private void createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[3]; 
		
		cols[0] = TableColumnFactory.createReadOnlyColumn("Select Prompt", false, 20);
		
		type_val = new DataValidation();
		
		cols[1] = TableColumnFactory.createInputTableColumn("Select Type",
				type_val, -1, true, false, true, 20);
		cols[1].setIdentifier("SELECT_TYPE");
				
		VariableColumnValidation value_val = new VariableColumnValidation();
		
		cols[2] = TableColumnFactory.createInputTableColumn("Select Value",
				value_val, -1, true, false, true, 25);
		cols[2].setIdentifier("SELECT_VALUE");
		
		table = new EclipseTable(cols, false, false);
				
		cols[2].setCellEditor(new VariableColumnEditor(table));
		cols[2].setCellRenderer(new VariableColumnRenderer(table));
		
		value_val.setTable(table);
		
		table.setGraphEnabled(false);
		// The table shows every prompt row without scrolling.
		table.setVisibleRowCount(prompt_count);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);		
				
		ListSelectionModel rowSM = table.getSelectionModel();

		rowSM.addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent e) 
			{
				// Only the final event of a selection change is acted on, so the dropdown list is
				// swapped once per row change.
				if (e.getValueIsAdjusting())
					return;
				
				// get selected row
				int row = table.getSelectedRow();
				
				// The selection can be empty, for example while the table data is being reset, so
				// there is no row to look up.
				if (row < 0)
					return;
								
				// get the "type" for the row
				int index = prompt_types[row];
				
				// find the correct prompts
				EDynArray val_list = prompt_lists[index];
								
				// update dropdown, uses id to reference the values while it 
				// references the display prompts
				type_val.setDataList(val_list.get(1), val_list.get(2));				
			}
		});			
		
		table.addTableInputChangeListener(new TableInputChangeListener()
		{
			public void inputValueChanged(TableInputChangeEvent evt)
			{				
				String value = evt.getNewID();					
				// swap the \u00fb delimiter for the \u00fc delimiter
				value = value.replace('\u00fb', '\u00fc');				
				// filters is addressed as (attribute, value): attribute 1 holds the operator
				// symbol and attribute 2 the value, with one value per prompt row. The table
				// column number is used as the attribute, so this relies on columns 1 and 2 being
				// "Select Type" and "Select Value"; row is zero based, so it gets +1.
				filters.set(evt.getColumn(), evt.getRow() + 1, value);																					
			}
		});		
	}		
	
	/**
	 * Each call flips the Type value between the single value Phantom and the two values Phantom
	 * and Service. This writes to row 11, which exists only in mode 1.
	 */
	public synchronized void toggleAutoSelection()
	{
		// use the equal operator for the type filter
		filters.set(1,11, EQUAL_TO_SYMBOL);		
				
		if (auto_on == true)
		{
			filters.set(2,11, "Phantom");
			auto_on = false;
		}
		else
		{
			filters.set(2,11,1, "Phantom");
			filters.set(2,11,2,"Service");
			auto_on = true;
		}
	}


	public boolean windowCloseAllowed() 
	{
		// Any return value other than OK means the window is closing without OK, for example from
		// the window frame. The save prompt is shown only when filters differ from the copy taken
		// in showDialog.
		if (!OK.equals(getReturnValue()) && !orig_filters.equalsEDynArray(filters))
		{
			int ans = EclipseOptionPane.showSaveDialog(this);
			
			// 1 discards the changes, 6 keeps them, anything else keeps the window open
			if (ans == EclipseOptionPane.NO_OPTION)
			{
				filters.setValue(orig_filters.toString());	
			}
			else if (ans != EclipseOptionPane.YES_OPTION)
			{	
				return false;
			}
		}
		
		return true;
	}
}
