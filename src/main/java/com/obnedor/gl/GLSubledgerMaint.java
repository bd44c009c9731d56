/*
 * Edits a G/L record's subledger settings as a dialog over a GLFile: whether subledgers are
 * allowed, how subledger IDs are validated, the validation file or subroutine, and the ID and
 * description lists. The constructor copies these five fields into working state. initContent
 * builds the widgets, and frameOpened calls display, which normalizes the working values and
 * pushes them into the fields. Each field change goes through inputValueChanged to a handler that
 * updates the working state, sets changed and redisplays. Only save writes the working values back
 * to the GLFile and sets the return value to OK.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.GLFile;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Subledger maintenance dialog.
 */
public class GLSubledgerMaint extends ContentPane implements InputChangeListener
{
	/**
	 * Shared record; its fields are read in the constructor and written back only by save.
	 */
	private GLFile glfile;
	private String s_allowed;
	private String s_validation;
	private String s_file;
	/**
	 * Working copies of the subledger ID and description lists; showList replaces them, and the
	 * handlers clear them when validation stops using a list.
	 */
	private EDynArray s_ids;
	private EDynArray s_descs;
	/**
	 * Set by any accepted edit; save writes nothing while it is false, and windowCloseAllowed uses
	 * it to decide whether to prompt.
	 */
	private boolean changed;

	private InputField allowed_field;
	private InputField validation_field;
	private InputField file_sub_field;

	/**
	 * Hold the ID and display lists of the two choice fields; display reads them back to map a
	 * working ID to its display text.
	 */
	private DataValidation allow_val, val_val;

	private EButton list_button;
	private EButton ok_button, cancel_button;

	public static final String OK="OK", CANCEL="CANCEL";

	public GLSubledgerMaint(GLFile glfile)
	{
		this.glfile=glfile;
		s_allowed=glfile.getField(GLFile.SUB_LEDGER_OK).toString();
		s_validation=glfile.getField(GLFile.SL_VALIDATION).toString();
		s_file=glfile.getField(GLFile.SL_FILE).toString();
		s_ids=new EDynArray(glfile.getField(GLFile.SL_IDS));
		s_descs=new EDynArray(glfile.getField(GLFile.SL_DESCS));
	}		
	
	public void frameOpened(EclipseFrameEvent e)
	{
		// Preset so that closing by Cancel or the window leaves CANCEL unless save succeeds.
		setReturnValue(CANCEL);
		display();	
	}
	
	/**
	 * Runs after every change as well as on open, and always shows the working values, so it also
	 * resets any field whose change a handler did not accept.
	 */
	private void display()
	{
		EDynArray ids=allow_val.getIDList();
		EDynArray displays=allow_val.getDisplayList();
		// If the stored value is not one of the IDs, the first entry (N, No) is used and written
		// back to the working value.
		int pos=Tools.locate(s_allowed,ids,1,1);
		if (pos<1)
		{
			pos=1;
			s_allowed=ids.toString(1,pos);
		}
		String display_str=displays.toString(1,pos);
		allowed_field.setValue(s_allowed,display_str);
		
		ids=val_val.getIDList();
		displays=val_val.getDisplayList();
		pos=Tools.locate(s_validation,ids,1,1);
		if (pos<1)
		{
			// An unknown validation defaults to the first ID, N (None), when subledgers are not
			// allowed, and otherwise to the second, L (List); for example, s_allowed Y with a
			// blank validation becomes L.
			pos=s_allowed.equals("N")?1:2;
			s_validation=ids.toString(1,pos);
		}
		display_str=displays.toString(1,pos);
		validation_field.setValue(s_validation,display_str);
		
		file_sub_field.setValue(s_file);
		
		setComponentStates();
		setFocus();
	}
	
	/**
	 * Focus goes to the first control that still needs attention: the allowed field when
	 * subledgers are off, the List button in list mode, the validation field while it is None, the
	 * file field while it is empty, else OK.
	 */
	private void setFocus()
	{
		Component focus_component;
		if (s_allowed.equals("N"))
		{
			focus_component=allowed_field;
		}
		else
		{
			if (s_validation.equals("L"))
			{
				focus_component=list_button;
			}
			else if (s_validation.equals("N"))
			{
				focus_component=validation_field;
			}
			else if (s_file.length()==0)
			{
				focus_component=file_sub_field;
			}
			else
			{
				focus_component=ok_button;
			}
		}
		focus_component.requestFocus();
	}
	
	/**
	 * Yes closes only if save succeeds, No closes and discards the edits, and any other answer
	 * keeps the window open.
	 */
	public boolean windowCloseAllowed()
	{
		boolean close_ok=true;
		if (changed)
		{
			int ans=EclipseOptionPane.showSaveDialog(this);
			if (ans==EclipseOptionPane.YES_OPTION)
			{
				close_ok=save();
			}
			else if (ans!=EclipseOptionPane.NO_OPTION)
			{
				close_ok=false;
			}
		}
		return close_ok;
	}
	
	private void setComponentStates()
	{
		boolean list_enabled=false;
		boolean file_enabled=false;
		boolean validation_enabled=false;
		
		// With subledgers off, all three dependent controls are disabled; otherwise the List
		// button is off only for Subroutine validation, and the file field is on only for File or
		// Subroutine.
		if (!s_allowed.equals("N"))
		{
			list_enabled=!s_validation.equals("S");
			validation_enabled=true;
			file_enabled=isFileMode();
		}
		validation_field.setEnabled(validation_enabled);
		list_button.setEnabled(list_enabled);
		file_sub_field.setEnabled(file_enabled);
	}
	
	public void inputValueChanged(InputChangeEvent e)
	{
		Object source=e.getSource();
		if (source==allowed_field)
		{
			handleAllowedChange();
		}
		else if (source==validation_field)
		{
			handleValidationChange();
		}
		else if (source==file_sub_field)
		{
			handleFileSubChange(e.getNewID(),e.getOldID());
		}
	}
	
	/**
	 * Takes the previous value as well, so a rejected entry can be put back.
	 */
	private void handleFileSubChange(String new_id, String old_id)
	{
		// Clearing the field is always accepted here; save later rejects the empty value in file
		// or subroutine mode.
		if (new_id.length()==0)
		{
			s_file="";
			changed=true;
			return;
		}
		
		String err=null;
		if (s_validation.equals("F"))
		{
			// Only the text before the first comma is checked as a file name; for example, with
			// "CUST,2" the file CUST must exist.
			String file_name=Tools.field(new_id,",",1);
			if (!Tools.fileExists(file_name))
			{
				err="File name "+new_id+" does not exist.";
			}
		}
		else if (s_validation.equals("S"))
		{
			if (!Tools.fileExists("OC"))
			{
				err="Error reading subroutine name.";
			}
			else
			{
				// The record read from the OC file under this key must exist and have at least six
				// comma-delimited parts.
				EDynArray oc_rec=Tools.readRecord("OC",new_id,1);
				if (oc_rec==null || oc_rec.equals("") || Tools.dcount(oc_rec,',')<6)
				{
					err="Subroutines that have less that 6 parameters are not allowed.";
				}
			}
		}
		
		// In any other validation mode the value is accepted unchecked.
		if (err==null)
		{
			s_file=new_id;
			changed=true;
		}
		else
		{
			EclipseOptionPane.showErrorMessage("subroutine_err",this,err);
			// Restores the previous value and keeps focus here so the user can correct it.
			file_sub_field.setValue(old_id);
			file_sub_field.requestFocus();
		}
	}
	
	private void handleValidationChange()
	{
		// Choosing None needs confirmation; if it is declined, the closing display call puts the
		// field back to the current working value.
		if (validation_field.getID().equals("N"))
		{
			String msg="WARNING! A setting of None here will allow users to enter " +
				"any value for a Subledger ID.\n" +
				"Eclipse recommends you do not select this option! Do you want to continue?";
			
			int op=EclipseOptionPane.showConfirmDialog("confirm_validation",this,msg,getTitle(),EclipseOptionPane.YES_NO_OPTION);
			if (op==EclipseOptionPane.YES_OPTION)
			{
				s_file="";
				s_validation="N";
				changed=true;
			}
		}
		else
		{
			changed=true;
			s_validation=validation_field.getID();
			// Every accepted switch clears the file, but only a switch to List keeps the ID and
			// description lists.
			if (s_validation.equals("L"))
			{
				s_file="";
			}
			else
			{
				s_file="";
				s_descs.clearValue();
				s_ids.clearValue();
			}
		}
		display();
	}
	
	private void handleAllowedChange()
	{
		// Turning subledgers off wipes validation, file and both lists once confirmed, and display
		// restores the field if it is declined; Yes or Required is taken without asking.
		if (allowed_field.getID().equals("N"))
		{
			String msg="WARNING! Setting this to No will delete all previous validation and subledger lists!\n" +
				"Do you want to continue?";
			int ans=EclipseOptionPane.showConfirmDialog("confirm_disallow",this,msg,getTitle(),EclipseOptionPane.YES_NO_OPTION);
			if (ans==EclipseOptionPane.YES_OPTION)
			{
				s_file="";
				s_descs.clearValue();
				s_ids.clearValue();
				s_validation="N";
				s_allowed="N";
				changed=true;
			}
		}
		else
		{
			s_allowed=allowed_field.getID();
			changed=true;
		}
		display();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Object source=e.getSource();
		if (source==list_button)
		{
			showList();
		}
		else if (source==ok_button)
		{
			// The dialog stays open when save rejects the data.
			if (save())
			{
				closeWindow(false);
			}
		}
		else if (source==cancel_button)
		{
			closeWindow(false);
		}
	}
	
	private boolean isFileMode()
	{
		return s_validation.equals("F") || s_validation.equals("S");
	}
	
	private boolean save()
	{
		// When nothing changed, no field is written and the return value stays CANCEL as set on
		// open.
		if (!changed)
		{
			return true;
		}
		
		// Both checks run before any write, so a rejected save leaves the GLFile untouched.
		if (isFileMode() && s_file.equals(""))
		{
			String msg="You must enter a validation file or subroutine.";
			EclipseOptionPane.showErrorMessage("file_mode_err",this,msg);
			file_sub_field.requestFocus();
			return false;
		}
		
		if (s_validation.equals("L") && s_ids.equals(""))
		{
			String msg="You must enter at least one subledger account.";
			EclipseOptionPane.showErrorMessage("list_err",this,msg);
			// Opens the list editor at once so the user can add the missing entries.
			showList();
			validation_field.requestFocus();
			return false;
		}
		
		glfile.setField(GLFile.SL_VALIDATION,s_validation);
		glfile.setField(GLFile.SL_DESCS,s_descs);
		glfile.setField(GLFile.SL_IDS,s_ids);
		glfile.setField(GLFile.SL_FILE,s_file);
		glfile.setField(GLFile.SUB_LEDGER_OK,s_allowed);
		setReturnValue(OK);
		return true;
	}
	
	private void showList()
	{
		// The editor receives copies of the lists, so the working lists change only when it
		// returns OK.
		SubledgerEntry sentry=new SubledgerEntry(s_validation,s_file,new EDynArray(s_ids),new EDynArray(s_descs));
		String s=EclipseWindowController.showDialog(this,sentry,true);
		if (s.equals("OK"))
		{
			changed=true;
			s_ids.setValue(sentry.getIDs());
			s_descs.setValue(sentry.getDescs());
		}
	}
	
	/**
	 * Three labeled rows sit on a three-column grid, with each input spanning columns 1 and 2
	 * except Validation, which shares its row with the List button in column 2; the OK and Cancel
	 * buttons span all columns below.
	 */
	public void initContent()
	{
		initializeComponents();
		setLayout(new BorderLayout());
		JPanel main_panel=new JPanel(new GridBagLayout());
		GridBagConstraints gc=initializeGBConstraints();
		main_panel.add(new JLabel("Subledger Allowed"),gc);
		gc.gridy++;
		main_panel.add(new JLabel("Validation"),gc);
		gc.gridy++;
		main_panel.add(new JLabel("File/Subroutine"),gc);
		
		gc.gridy=0;
		gc.gridx=1;
		gc.gridwidth=2;
		gc.weightx=1;
		main_panel.add(allowed_field,gc);
		
		gc.gridy=1;
		gc.gridwidth=1;
		main_panel.add(validation_field,gc);
		gc.gridx=2;
		gc.weightx=0;
		main_panel.add(list_button,gc);
		
		gc.gridx=1;
		gc.gridwidth=2;
		gc.gridy=2;
		main_panel.add(file_sub_field,gc);

		gc.anchor=GridBagConstraints.CENTER;
		gc.gridy=3;
		gc.gridx=0;
		gc.gridwidth=3;
		gc.weightx=0;
		gc.weighty=0;
		JPanel buttons=new JPanel();
		buttons.add(ok_button);
		buttons.add(cancel_button);
		main_panel.add(buttons,gc);
		
		add(main_panel,BorderLayout.NORTH);
		setTitle("G/L Subledgers");
	}
	
	private void initializeComponents()
	{
		// IDs and display texts are matched by position, so both lists must keep the same order
		// and length, because display relies on this.
		EDynArray allow_ids=new EDynArray("N\u00fdY\u00fdR");
		EDynArray allow_displays=new EDynArray("No\u00fdYes\u00fdRequired");
		allow_val=new DataValidation(allow_ids,allow_displays);
		allowed_field=new InputField("Allowed",allow_val,20,false);
		allowed_field.addInputChangeListener(this);
		
		EDynArray val_ids=new EDynArray("N\u00fdL\u00fdF\u00fdS");
		EDynArray val_displays=new EDynArray("None\u00fdList\u00fdFile\u00fdSubroutine");
		val_val=new DataValidation(val_ids,val_displays);
		validation_field=new InputField("Validation",val_val,20,false);
		validation_field.addInputChangeListener(this);
		
		file_sub_field=new InputField("FileSub",new Validation("","MCU"),-1,true);
		file_sub_field.setPreferredWidth(20);
		file_sub_field.addInputChangeListener(this);
		
		list_button=new EButton("List","List",'L',this);
		ok_button=new EButton("OK",OK,'O',this);
		cancel_button=new EButton("Cancel","Cancel",'C',this);
	}
	
	/**
	 * Common starting constraints: left-aligned, horizontal fill, a single cell, and insets of 2
	 * pixels top and bottom and 5 left and right.
	 */
	private GridBagConstraints initializeGBConstraints()
	{
		GridBagConstraints gc=new GridBagConstraints();
		gc.anchor=GridBagConstraints.WEST;
		gc.fill=GridBagConstraints.HORIZONTAL;
		gc.gridy=0;
		gc.gridx=0;
		gc.gridheight=1;
		gc.gridwidth=1;
		gc.weightx=0;
		gc.weighty=0;
		gc.insets=new Insets(2,5,2,5);
		return gc;
	}
}
