/*
 * Dialog that shows one table in one of three modes chosen by the constructor. The first
 * constructor reads a templateID whose text before the first ";" picks template mode ("Template")
 * or filter mode. The second takes parallel display and ID arrays and lists the available
 * templates with a checkbox column. initContent builds the layout, adding the filter controls at
 * the top except when listing available templates. frameOpened then fills the table through
 * display(). After the dialog is used, callers read the checkbox states, the chosen filter ID, the
 * rows first loaded, or the selected IDs once OK was pressed.
 */
package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TemplateDialog extends MultipleInputDialog implements TableInputChangeListener, ActionListener
{

    private static final long serialVersionUID = 1L;

    public TemplateDialog(String help_id, String title,	String templateID, String file_code, ContentPane parent)
	{
		super(help_id, title, 10, true, file_code, null);
		this.templateID=templateID;

		// templateID must contain ";" and must not be null. Without ";", indexOf gives -1 and
		// substring throws. For example, "Template;X" gives the type "Template", and any other
		// prefix means filter mode.
		int indexOf = this.templateID.indexOf(";");
		String type = this.templateID.substring(0, indexOf);
		this.parent=parent;
		isDisplayAvailableTemplates=false;
		if(type.equals("Template"))
			isTemplate=true;
	}

	public TemplateDialog(String help_id, String title,	EDynArray templateDisplay, EDynArray templatesID, ContentPane parent)
	{
		super(help_id, title, 10, true, "", null);
		templateIDs = templatesID;
		this.templateDisplay = templateDisplay;
		isDisplayAvailableTemplates=true;
		this.parent=parent;
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt)
    {
    	super.frameOpened(evt);
    	// The table is filled only when the needed inputs are present. Otherwise it stays empty.
    	if(isDisplayAvailableTemplates)
    	{
    		if(templateDisplay!=null && !templateDisplay.equals("") && templateIDs!=null && !templateIDs.equals(""))
    			display();
    	}
    	else
    	{
    		if(templateID!=null && !templateID.equals(""))
    			display();
    	}
    }

	private void doTemplates()
	{
		// Argument 0 sends the template ID. Argument 1 returns the table rows, and argument 2
		// returns a two-part value that becomes the validation for selectedFilter. selectedFilter
		// exists only after buildTop, so initContent must run before this.
		EclipseSubroutine sub = new EclipseSubroutine("GET.USERS.BY.TEMPLATE", 4);
		sub.setArg(0, templateID);

		try {
			sub.call();
			EDynArray data = new EDynArray(sub.getArg(1));
            // The rows as first loaded are kept so getOriginalList can be compared with the edited
            // table.
            originalData=data;
            EDynArray val = new EDynArray(sub.getArg(2));
            this.selectedFilter.setValidation(new DataValidation(val.get(1), val.get(2)));
            table.setData(data);
		}catch (Exception e) {
		    String msg = "There was an error retrieving assigned users";
			// On any failure the error is shown over parent and logged together with the text the
			// dialog returns. The table keeps whatever it held before.
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, TemplateDialog.CLASS_NAME, e);
			TemplateDialog.LOGGER.error(msg, e, addlInfo);
		}
	}

	private void doFilters()
	{
	    EclipseSubroutine sub = new EclipseSubroutine("GET.USERS.BY.FILTER", 4);
	    sub.setArg(0, templateID);
	    try
	    {
		sub.call();
		EDynArray data = new EDynArray(sub.getArg(1));
                originalData=data;
                EDynArray val = new EDynArray(sub.getArg(2));
                // In filter mode, argument 2 holds the display text and ID of the current filter
                // instead of a validation.
                selectedFilter.setDisplayString(val.get(1).toString());
                selectedFilter.setID(val.get(2).toString());
		table.setData(data);
	    }
	    catch(Exception e)
	    {
	        String msg = "There was an error retrieving assigned users";
	    	String addlInfo = ErrorLogDialog.showDialog(parent, msg, TemplateDialog.CLASS_NAME, e);
	    	TemplateDialog.LOGGER.error(msg, e, addlInfo);
	    }
	}

	private void doDisplayAvailableTemplates()
	{
		// The row count comes from templateIDs. Row x gets two cells. Cell 1 takes sub-part 1 of
		// entry x, and cell 2 takes sub-part 2. In each cell, position 1 holds the ID and position
		// 2 holds the display text.
		int size = templateIDs.dcount(1);
		EDynArray tmp = new EDynArray();
		for(int x=1;x<=size;x++)
		{
			tmp.set(x, 1, 2, templateDisplay.get(1,x,1));
			tmp.set(x, 1, 1, templateIDs.get(1,x,1));
			tmp.set(x, 2, 2, templateDisplay.get(1,x,2));
			tmp.set(x, 2, 1, templateIDs.get(1,x,2));
		}

		table.setData(tmp);
	}
	private void display()
	{
		if(isDisplayAvailableTemplates)
    		doDisplayAvailableTemplates();
		else if(isTemplate)
			doTemplates();
		else
			doFilters();
	}

	public void initContent()
	{
		setLayout(new BorderLayout());
		if(!isDisplayAvailableTemplates)
			add(buildTop(), BorderLayout.NORTH);
		add(buildTable(), BorderLayout.CENTER);
		add(buildButtons(), BorderLayout.SOUTH);
	}

	private Component buildTop()
    {
        InputPanel pan = new InputPanel();

        loadFilters = new EclipseCheckBox("setLoadFilters", "Set Filter when table Load");
        setAsDefault = new EclipseCheckBox("setDefaultFilters", "Set As Default");
        selectedFilter = new InputField("selectedFilterID");
        selectedFilter.setEnabled(false);
        setAsDefault.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				 // The filter field becomes editable only while "Set As Default" is checked in
				 // template mode. In filter mode it stays disabled.
				 selectedFilter.setEnabled((setAsDefault.isSelected() && isTemplate));

			}
		});

        InputPanel pan2 = new InputPanel();
        pan2.add(setAsDefault, selectedFilter);

        pan.add(loadFilters, pan2);


        return pan;
    }

    /**
     * These getters read controls built only by buildTop, so they can be used only outside the
     * available-templates mode.
     */
    public boolean getFilterTableLoad()
    {return loadFilters.isSelected();}

    public boolean getFilterAsDefault()
    {return setAsDefault.isSelected();}

    public String getSelectedFilterAsDefault()
    {return selectedFilter.getID();}

	protected Component buildTable()
	{
		if(isDisplayAvailableTemplates)
		{
			EclipseTableColumn cols[] = new EclipseTableColumn[2];
			// Column 0 holds the template and column 1 the checkbox. getSelectedID reads the IDs
			// of both columns by these positions.
			cols[0] = TableColumnFactory.createReadOnlyColumn("Template", false);
			cols[1] = TableColumnFactory.createCheckBoxColumn("Filter is in", true);
			table = new EclipseTable(cols, true, true, false);
			table.addTableInputChangeListener(this);
			table.setNewDeleleteOk(false);
		}
		else
		{
			EclipseTableColumn cols[] = new EclipseTableColumn[1];
			cols[0] = TableColumnFactory.createInputTableColumn("User",
					new Validation("S:VERF.MESSAGE.ID", "CALL SEL.CONV.INITIALS"), 35, false, true, true, 20);
			table = new EclipseTable(cols, true, true, false);
			table.addTableInputChangeListener(this);
			// A cell is locked when its ID and display text differ in length and the display
			// contains "*"; for example, ID "ABC" shown as "A*" is locked. Each check also sets
			// whether rows may be deleted, so the last cell checked decides.
			table.setEditabilityVerifier(new EditabilityVerifier()
			{
				public boolean verifyEditability(int row, int col)
				{
					String userID = table.getIDValueAt(row,col);
					String userDisplayVal = table.getDisplayValueAt(row,col);

					if(((userID.length()-userDisplayVal.length())!=0) && userDisplayVal.contains("*"))
					{
						table.setDeleteOk(false);
						return false;
					}
					else
					{
						table.setDeleteOk(true);
						return true;
					}
				}
			});
		}
		return table.getScrollContainer();
	}

	private Component buildButtons()
	{
		// Every button sends its command to actionPerformed, which hands it to the superclass
		// before its own check.
		EButton ok_button = new EButton("", "OK");
		ok_button.addActionListener(this);
		ok_button.setMnemonic('O');

		EButton cancel_button = new EButton("", "Cancel");
		cancel_button.addActionListener(this);
		cancel_button.setMnemonic('C');

		JPanel button_panel = new JPanel();

		button_panel.add(ok_button);
		button_panel.add(cancel_button);

		if(!isDisplayAvailableTemplates)
		{
			EButton save_button = new EButton("", "Save List");
			save_button.addActionListener(this);
			save_button.setMnemonic('S');

			EButton recall_button = new EButton("", "Recall List");
			recall_button.setMnemonic('R');
			recall_button.addActionListener(this);

			EButton clear_button = new EButton("", "Clear Selection");
			clear_button.addActionListener(this);
			clear_button.setMnemonic('l');

			button_panel.add(save_button);
			button_panel.add(recall_button);
			button_panel.add(clear_button);
		}

		return button_panel;
	}


	public void inputValueChanged(TableInputChangeEvent evt)
	{
		int col = evt.getColumn();

		switch(col)
		{
		/**Auto-populate users from group*/
		case 0:
			// An edit in column 0 loads the entered ID as an Initials record and writes its
			// distribution list into column 0 from the selected row down. Member x goes to row
			// selectedRow - 1 + x. For example, selected row 3 with two members fills rows 3 and
			// 4, and the first member replaces the edited cell.
			Initials ini = new Initials(table.getIDValueAt(evt.getRow(), col));
			EDynArray users = ini.getField(Initials.DISTRIBUTION_LIST);
			int currRow = table.getSelectedRow()-1;
			int size = users.dcount(1);
			for(int x=1; x<=size; x++)
			{
				table.setValueAtAbsolute(users.get(1,x), currRow+x, 0, false);
			}

			break;
		}
	}

	public EDynArray getOriginalList()
	{
		return originalData;
	}
	public void actionPerformed(ActionEvent event)
    {
		super.actionPerformed(event);

		// ok is set only in available-templates mode and only by the "OK" command. Nothing here
		// resets it to false.
		if(isDisplayAvailableTemplates && event.getActionCommand().equals("OK"))
    	{
			ok= true;
    	}

    }

	public EDynArray getSelectedID()
	{
		int tblsize = table.getRowCount();
		EDynArray retVal = new EDynArray();
		// Before OK, the result is empty. After OK, entry x+1 holds row x's column-0 ID in part 1
		// and its column-1 ID in part 2.
		if(ok)
			for(int x=0;x<tblsize;x++)
			{
				retVal.set(x+1,1,table.getIDValueAt(x,0));
				retVal.set(x+1,2,table.getIDValueAt(x,1));
			}
		return retVal;
	}

    private static final String CLASS_NAME = TemplateDialog.class.getName();
    private static final Logger LOGGER = Logger.getLogger(TemplateDialog.CLASS_NAME);
    private String templateID = "";
    private EDynArray originalData = new EDynArray();
    private EclipseCheckBox setAsDefault;
    private EclipseCheckBox loadFilters;
    private InputField selectedFilter;
    private boolean isTemplate = false;
    private ContentPane parent;
    private EDynArray templateDisplay, templateIDs;
    private boolean isDisplayAvailableTemplates=false;
    private boolean ok=false;

}
