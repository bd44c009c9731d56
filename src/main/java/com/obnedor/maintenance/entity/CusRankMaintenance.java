package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.Entity;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Edits five customer ranks held in attribute 1 of a dynamic array. The caller reads the results
 * back through getCustomerRanks and getManualFlags after the window closes.
 */
public class CusRankMaintenance extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener
{
	protected Entity entity;
	private InputField fields_array[];
	private EDynArray ranks;
	private EDynArray old_ranks;
	private EDynArray manual_flags;
	private String[] field_labels;
	private static final int ARRAY_DIMENSION = 5;
	private boolean viewOnly;

	public CusRankMaintenance(EDynArray cus_ranks, EDynArray cus_manual_flags, boolean view_only)
	{
		// Separate copies are made so old_ranks keeps the opening values, which are used for
		// change detection and for restoring on discard.
		this.ranks = new EDynArray(cus_ranks);
		this.old_ranks = new EDynArray(cus_ranks);
		this.manual_flags = new EDynArray(cus_manual_flags);
		this.viewOnly = view_only;
		this.setViewOnly(viewOnly);
	}

	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		// Field index i maps to value position i+1 in attribute 1.
		for (int i=0;i<=ARRAY_DIMENSION;i++)
		{
			if (src.equals(fields_array[i]))
			{
				this.ranks.set(1,i+1,fields_array[i].getID());
				break;
			}
		}
	}

	/**
	 * Overridden version of the method in ContentPane, to return true
	 * to indicate that there are external menus.
	 */
	public boolean hasExternalMenus()
	{
		return(true);
	}

	/**
	 * Returns a single menu for the ContentPane, this menu will be
	 * placed on the main menu bar of the Frame.
	 */
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("Save", 'S', 'S', this );
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return(menus);
    }

    /**
     * This method is called from the event dispatching thread when interaction
     * occurs with the external menus on the main menu bar.
     */
    public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
        if (cmd.equals("Exit"))
        {
            this.closeWindow();
        }
		else if (cmd.equals("Save"))
		{
			// Save just closes the window. windowCloseAllowed does the actual work of prompting
			// and setting the manual flags.
			this.closeWindow();
		}
	}

	/**
	 * Called when the window is about to close; returns whether it may close.
	 */
	public boolean windowCloseAllowed()
	{
		//In view-only mode or with unchanged ranks, close without asking.
		if (this.isViewOnly() || ranks.equals(old_ranks))
		{
			return true;
		}
		else
		{
			int ans = EclipseOptionPane.showSaveDialog(CusRankMaintenance.this);
			switch(ans)
			{
				// 0 keeps the window open and leaves the edits in place.
				case EclipseOptionPane.CANCEL_OPTION:
					return(false);
				case EclipseOptionPane.NO_OPTION:
					//If users choose NO in save dialog, resume saved ranks
					this.ranks.setValue(old_ranks);
					return true;
				case EclipseOptionPane.YES_OPTION:
					// Only positions whose value differs from the original get the "M" flag. Flags
					// already present are never cleared.
					for (int i=1;i<=ARRAY_DIMENSION;i++)
					{
						//If ranks are modified by user, set Manual flags.
						if (!ranks.get(1,i).equalsString(old_ranks.get(1,i).toString()))
							manual_flags.set(1,i,"M");
					}
					return true;
			}
			return false;
		}
	}

	/**
	 * Displays the current ranks when the frame opens.
	 */
    public void frameOpened(EclipseFrameEvent ev)
	{
		this.displayData();
    }

	/**
	 * Sets the fields on the maintenance screen to their current
	 * values in the EDyArray.
	 */
	private void displayData()
	{
		// Positions 1 to 5 of attribute 1 fill fields 0 to 4.
		for (int i=0;i<ARRAY_DIMENSION;i++)
		{
			this.fields_array[i].setValue(this.ranks.get(1,i+1).toString());
		}
	}

    /**
     * Draws the GUI for the maintenance, and creates the panels and
     * fields used in it.
     */
    public void initContent()
    {
		this.setLayout(new BorderLayout());
		this.add(this.createCenterPanel(), BorderLayout.CENTER);
		this.add(createStatusBar(), BorderLayout.SOUTH);

		this.setTitle("Customer Rank Maint");
	}

	/**
	 *Creates the EclipseStatusBar and returns it.
	 */
	private Component createStatusBar()
	{
		EclipseStatusBar statusBar = new EclipseStatusBar();
		ELabel viewOnlyLabel = new ELabel("view_Only");

		viewOnlyLabel.setForeground(Color.RED);

		if(this.viewOnly)
		{
			viewOnlyLabel.setText("View Only");
		}

		statusBar.add("", viewOnlyLabel, 0.4);

		return statusBar;
	}

	/**
	 * This method will create the inputs
	 * for Ranks 1,2,3,4 and 5.
	 */
	protected final JPanel createCenterPanel()
	{
		InputPanel center_panel =  new InputPanel();
		fields_array = new InputField[ARRAY_DIMENSION];
		field_labels = new String[ARRAY_DIMENSION];
		// The list of allowed rank codes, separated by value marks, used by the validation of
		// every field.
		EDynArray RnkCds = new EDynArray("A\u00FDB\u00FDC\u00FDD\u00FDE\u00FDF\u00FDG");
		for (int i=0;i<ARRAY_DIMENSION;i++)
		{
			this.field_labels[i] = "Rank #" + (i+1);
			this.fields_array[i] = new InputField("rank",new Validation("D:"+RnkCds,"MCU"),-1,true);
			// Each rank is a single code, so input is limited to one character.
			this.fields_array[i].setMaximumCharacters(1);
			this.fields_array[i].setPreferredWidth(8);
			this.fields_array[i].setEditable(true);
			this.fields_array[i].addInputChangeListener(this);
			// Registering the field lets setViewOnly lock it along with the rest of the pane.
			this.addViewOnlyComponent(fields_array[i]);
			center_panel.add(field_labels[i],this.fields_array[i]);
		}

		return(center_panel);
	}

	public EDynArray getCustomerRanks()
	{
		return (ranks);
	}

	public EDynArray getManualFlags()
	{
		return (manual_flags);
	}
}
