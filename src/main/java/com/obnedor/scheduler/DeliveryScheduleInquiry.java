/*
 * Shows a form with branch and ship-via inputs and a View Schedule button, and supplies its own
 * File and Scheduler menus. actionPerformed handles two commands: Exit closes the window, and View
 * Schedule opens a Scheduler dialog keyed by both input IDs and dated today.
 */
package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JPanel;

public class DeliveryScheduleInquiry extends ContentPane
	implements InputChangeListener
{

	private BranchInputField branchInput;
	private InputField shipViaInput;
	private EMenu menus[];
	private EButton viewSchedule;

	public String getTitle(){
		return "Delivery Schedule Inquiry";
	}

	public void frameOpened(EclipseFrameEvent e){}

	public boolean hasExternalMenus(){
	 	return true;
	}

	public Component[] getExternalMenus(){
		// The menu array is built again on every call.
		menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Exit", 120, 0, this);

		menus[1] = new EMenu("Scheduler", 'S');
		menus[1].addItem("View Schedule", KeyEvent.VK_V, 0, this, true, true);

		return menus;

	}

	public void initContent(){

    		setLayout(new BorderLayout());
               branchInput = new BranchInputField(
				"branch",
				15
			);
               shipViaInput = new InputField("ship_via",
                                              new Validation("SHIP.VIAS", "MCU"),
                                              -1,
                                            	false
                                            );
               InputPanel panel = new InputPanel();
               panel.add("Branch",branchInput);
               panel.add("Ship Via",shipViaInput);
               // Inputs go along the top edge and the button panel along the bottom edge of the
               // border layout.
               add(panel,BorderLayout.NORTH);
               JPanel buttonPanel = new JPanel();
               viewSchedule = new EButton("schedule_button", "View Schedule", 'V', this);
               buttonPanel.add(viewSchedule);
               add(buttonPanel,BorderLayout.SOUTH);

	}

	public void inputValueChanged(InputChangeEvent e){
		// always ignored in this panel
	}

	public void actionPerformed(ActionEvent e){

		String cmd = e.getActionCommand();

		if(cmd.equals("Exit")){
			closeWindow();
		}
		else if (cmd.equals("View Schedule")){
			// The scheduler key joins both IDs after a fixed prefix; for example, branch 10 and
			// ship via TRK give "SV:10.TRK".
			String deliveryUser = "SV:" + branchInput.getID() + "." + shipViaInput.getID();
			// Today's date is converted by ToolsDateTime before it is passed to the scheduler; the
			// remaining arguments are passed as they are.
			Scheduler sched = new Scheduler(deliveryUser,
									ToolsDateTime.convertDateJavaToEclipse(new Date()),true,
									0,2
				);
			EclipseWindowController.showDialog(this,sched,false);
		}
	}

}
