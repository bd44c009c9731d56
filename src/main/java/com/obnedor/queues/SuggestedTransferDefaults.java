/*
 * Dialog for the default settings of suggested automatic transfers between a warehouse branch and
 * a receiving branch. The constructor splits a dot-separated key into the two branches and a mode.
 * frameOpened reads the CONTROL.BR record and shows that mode's values for cycle, lead days and
 * ship via. OK writes the edited values back into the same positions, but only if an input
 * changed; otherwise the return value stays CANCEL_OPTION.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JSeparator;

public class SuggestedTransferDefaults extends ContentPane implements ActionListener,InputChangeListener 
{
	protected NumberInput cycle_input;
	protected NumberInput lead_input;
	protected InputField svia_input;

	protected String whse_br;
	protected String type_desc;
	protected String recv_br;
	protected String xmode;
	protected EDynArray crec;
	/**
	 * Set by any change to the three editable inputs. saveAndClose skips the write when it is
	 * still false.
	 */
	protected boolean changed;

	/** Magic strings for pane.  Used with setReturnValue().
	 * Can be set or retrieved. */
	public static final String OK_OPTION = "OK";
	public static final String CANCEL_OPTION = "CANCEL";

	public SuggestedTransferDefaults(String whse_br_id,String type_desc) 
	{
		// The first, second and third dot-separated fields become the warehouse branch, the
		// receiving branch and the mode. For example "A.B.2" gives "A", "B" and "2" before the
		// zero trim.
		this.whse_br = Tools.field(whse_br_id,".",1);
		whse_br = Tools.trim(whse_br,'0',1);
		this.recv_br = Tools.field(whse_br_id,".",2);
		recv_br = Tools.trim(recv_br,'0',1);
		this.xmode = Tools.field(whse_br_id,".",3);
		this.type_desc = type_desc;
	}

	public void actionPerformed(ActionEvent ev) 
	{
		String cmd = ev.getActionCommand();

		if( cmd.equals(OK_OPTION) ) 
		{
			saveAndClose();
		} 
		else 
		{
			closeWindow();
		}
	}

	public void inputValueChanged(InputChangeEvent inputChangeEvent) 
	{
		changed = true;
	}

	protected void saveAndClose() 
	{
		if (!changed) 
		{
			closeWindow();
			return;
		}

		setReturnValue(OK_OPTION);

		// This record ID must be built the same way as in frameOpened so the write replaces the
		// record that was read.
		String cid = "AUTO.XFER.DFLT~" + whse_br + "." + recv_br;

		// The mode picks which value of attributes 1 to 3 is replaced. The record read in
		// frameOpened is written back whole, so values stored for other modes are kept.
		int mode = Tools.uniInt(xmode);

		// crec is loaded in frameOpened, so a save depends on that method having run first.
		crec.set(1, mode, cycle_input.getID());
		crec.set(2, mode, lead_input.getID());
		crec.set(3, mode, svia_input.getID());

		Tools.writeRecord("CONTROL.BR", cid, crec);

		closeWindow();
	}

	public void frameOpened(EclipseFrameEvent ev) 
	{
		int mode = Tools.uniInt(xmode);
		String cid = "AUTO.XFER.DFLT~" + whse_br + "." + recv_br;
		crec = Tools.readRecord("CONTROL.BR", cid);

		// A missing record becomes an empty array, so the inputs start blank and saving creates
		// the record.
		if (crec == null) 
		{
			crec = new EDynArray();
		}

		cycle_input.setValue(crec.toString(1,mode));
		lead_input.setValue(crec.toString(2,mode));
		svia_input.setValue(crec.toString(3,mode));
	}

	public void initContent() 
	{
		// f1 to f5 are display-only. f4 and f5 are never given a value in this class.
		InputField f1 = new InputField("Input1",null,-1,true);
		f1.setPreferredWidth(15);
		InputField f2 = new InputField("Input2",null,-1,true);
		InputField f3 = new InputField("Input3",null,-1,true);
		InputField f4 = new DateInput("Input4");
		InputField f5 = new DateInput("Input5");
		f1.setEnabled(false);
		f2.setEnabled(false);
		f3.setEnabled(false);
		f4.setEnabled(false);
		f5.setEnabled(false);

		cycle_input = new NumberInput("cycleInput");
		lead_input = new NumberInput("leadInput");
		svia_input = new InputField("sviaInput",new Validation("SHIP.VIAS","MCU"),
				15,true);

		svia_input.addInputChangeListener(this);
		cycle_input.addInputChangeListener(this);
		lead_input.addInputChangeListener(this);

		InputPanel ip = new InputPanel();
		ip.add("From Branch", f1);
		ip.add("To Branch", f2);
		ip.add("Transfer Type",f3);
		ip.add(new JSeparator(JSeparator.HORIZONTAL));
		ip.add("Normal Cycle",cycle_input);
		ip.add("Additional Lead Days",lead_input);
		ip.add("Ship Via",svia_input);
		ip.add(new JSeparator(JSeparator.HORIZONTAL));
		ip.add("Last Suggested Transfer",f4);
		ip.add("Last Converted Transfer",f5);

		JPanel buttons = new JPanel();
		EButton ok     = new EButton("",OK_OPTION);
		ok.addActionListener(this);
		ok.setMnemonic('O');
		// Its command is "Cancel", which is not OK_OPTION, so it reaches the else branch and
		// closes without saving.
		EButton cancel = new EButton("","Cancel");
		cancel.addActionListener(this);
		cancel.setMnemonic('C');
		buttons.add(ok);
		buttons.add(cancel);

		setLayout( new BorderLayout( ) );
		add( ip, BorderLayout.CENTER );
		add( buttons, BorderLayout.SOUTH );

		f1.setValue(whse_br);
		f2.setValue(recv_br);
		f3.setValue(type_desc);

		pack( );
		// The default result is CANCEL_OPTION. Only saveAndClose with a changed input switches it
		// to OK_OPTION.
		setReturnValue(CANCEL_OPTION);
		setTitle("Default Suggested Auto Transfer Information");
	}

	/**
	 * These getters return the inputs' current IDs, so they report the edited values whether or
	 * not they were saved.
	 */
	public String getCycle() 
	{
		return cycle_input.getID();
	}

	public String getLead() 
	{
		return lead_input.getID();
	}

	public String getSVia() 
	{
		return svia_input.getID();
	}

}
