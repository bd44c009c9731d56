/*
 * Shows a form that gathers a type, vendor, branch, buy line and central P/O choices, and passes
 * them to the JAVA.MAKE.SPO subroutine to turn suggested purchase orders into actual ones. Opening
 * the frame with a branch and buy line, changing the buy line, or changing to a different Line
 * type calls update with GET.DATA. That call fills the read-only cycle, target and date fields and
 * the three default-vendor lists that the vendor checks and the help dialog read. OK runs beginOK
 * and then update with CONVERT.PO, which closes the window and leaves OK or Error as the return
 * value. While the subroutine runs, SubroutineListener answers its prompts with dialogs, and
 * getPOData rebuilds the subroutine argument from the current fields on every call.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.Entity;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.orderentry.OECheckPIL;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class MakeSuggestedPO extends ContentPane implements InputChangeListener {

	private BranchInputField branchField, dropBrField;
	private InputField buy_line;
	private InputField vendor;
	private InputField when_generated, time_generated, normal_cycle, target, days_supply;
	private EclipseCheckBox round_short;
	private InputField line_or_emerg;
	private EclipseCheckBox combinePO, centralPOXfer;
	private Color bgColor;
	private EButton begin, exit;
 
	public MakeSuggestedPO() {
		this("", "");
	}
	
	/**
	 * Single branch and buy line, with an empty type list and no preset vendor; an empty branch or
	 * line stops frameOpened from loading data.
	 */
	public MakeSuggestedPO(String branchID, String bline) {
		this(new EDynArray(branchID), new EDynArray(bline), new EDynArray(), false, "");
	}
	
	public MakeSuggestedPO(String branchID, String bline, String vendorNo) {
		this(new EDynArray(branchID), new EDynArray(bline), new EDynArray(), false, vendorNo);
	}
	
	/**
	 * multiBlines picks the mode: when true the three arrays are parallel lists, position x of
	 * each giving one branch, line and type, and the type and line fields are locked to
	 * *Multiple*; when false only the first branch and line are used.
	 */
	public MakeSuggestedPO(EDynArray branchIDs, EDynArray blines, EDynArray types, boolean multiBlines, String vendorNo) {
		this.branchIDs = branchIDs;
		this.blines = blines;
		this.types = types;
		this.multiBlines = multiBlines;
		this.vendorNo = vendorNo;
	}
	
	@Override
	public void initContent() {

		// The choices begin with an empty entry; throughout this class an ID starting with S is
		// handled as Short and any other ID as Line.
		line_or_emerg = new InputField("le", new DataValidation(",Line (Target #1),Line (Target #2),Short"), -1, true);
		line_or_emerg.addInputChangeListener(this);
		
		// Help on this field offers the default vendors loaded by GET.DATA; see
		// SPOVendorValidation.
		vendor = new InputField("vendor", new SPOVendorValidation(), -1, true);
		vendor.setPreferredWidth(15);
		vendor.addInputChangeListener(this);
		
		// Set up check box to combine on one Central P/O.
		combinePO = new EclipseCheckBox("combinePO", "Combine on Central Purchase Order");
		combinePO.addInputChangeListener(this);
		combinePO.setBorderPainted(true);
		bgColor = combinePO.getBackground();
		combinePO.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				super.focusGained(e);
				combinePO.setBackground(UIManager.getColor("InputField.highlight"));
			}
			@Override
			public void focusLost(FocusEvent e) {
				super.focusGained(e);
				combinePO.setBackground(bgColor);
			}
		});

		// Set up check box to create central p/o transfers.
		centralPOXfer = new EclipseCheckBox("centralPOXfer", "Create Central P/O Transfers");
		centralPOXfer.addInputChangeListener(this);
		centralPOXfer.setBorderPainted(true);
		centralPOXfer.setEnabled(false);  // enabled if combinePO is checked
		bgColor = centralPOXfer.getBackground();
		centralPOXfer.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				super.focusGained(e);
				centralPOXfer.setBackground(UIManager.getColor("InputField.highlight"));
			}
			@Override
			public void focusLost(FocusEvent e) {
				super.focusGained(e);
				centralPOXfer.setBackground(bgColor);
			}
		});

		dropBrField = new BranchInputField("dropBranch", 15, false, false, true);
		dropBrField.addInputChangeListener(this);
		dropBrField.setEditable(false); // enabled if combinePO is checked
		
		branchField = new BranchInputField("branch", 15, false, false, true);
		branchField.addInputChangeListener(this);
		
		// Each change of the buy line reloads the data from the subroutine in inputValueChanged.
		buy_line = new InputField("buy line", new Validation("S:VERF.BLNE.ID", ""), -1, true);
		buy_line.addInputChangeListener(this);
		
		round_short = new EclipseCheckBox("round short", "Round Short to Package Quantity");
		
		// These read-only fields are filled only from the GET.DATA result in update.
		when_generated = new InputField("when", null, -1, true);
		when_generated.setEditable(false);
		
		time_generated = new InputField("time", null, -1, true);
		time_generated.setEditable(false);
		
		normal_cycle = new InputField("normal", null, -1, true);
		normal_cycle.setEditable(false);
		
		target = new InputField("target", null, -1, true);
		target.setEditable(false);
		
		days_supply = new InputField("days", null, -1, true);
		days_supply.setEditable(false);
				
		// The grid is six columns wide: labels sit in columns 0 and 3, their inputs span the two
		// columns after them, and separators span all six.
		JPanel vendor_panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc;
		
		gc = Tools.createConstraints();
		gc.gridy=0;
		gc.gridwidth=1;
		vendor_panel.add(new JLabel("Line or Short"), gc);
		gc.gridx=1;
		gc.weightx=1.0;
		gc.gridwidth=2;
		vendor_panel.add(line_or_emerg, gc);
		gc.gridx=3;
		gc.weightx=0.0;
		gc.gridwidth=1;	
		vendor_panel.add(new JLabel("Vendor"), gc);
		gc.gridx=4;
		gc.weightx=2.0;
		gc.gridwidth=2;
		vendor_panel.add(vendor, gc);
		
		gc.gridy++;
		gc.gridx=0;
		gc.weightx=0.0;
		gc.gridwidth=6;
		vendor_panel.add(new JSeparator(SwingConstants.HORIZONTAL), gc);

		gc.gridy++;
		gc.gridx=0;
		gc.weightx=2.0;
		gc.gridwidth=3;
		vendor_panel.add(combinePO, gc);
		gc.gridx=3;
		gc.weightx=0.0;
		gc.gridwidth=1;
		vendor_panel.add(new JLabel("Drop Branch"), gc);
		gc.gridx=4;
		gc.weightx=1.0;
		gc.gridwidth=2;
		vendor_panel.add(dropBrField, gc);

		gc.gridy++;
		gc.gridx=0;
		gc.weightx=2.0;
		gc.gridwidth=3;
		vendor_panel.add(centralPOXfer, gc);
		
		gc.gridy++;
		gc.gridx=0;
		gc.weightx=0.0;
		gc.gridwidth=6;
		vendor_panel.add(new JSeparator(SwingConstants.HORIZONTAL), gc);

		gc.gridy++;
		gc.gridx=0;
		gc.weightx=0.0;
		gc.gridwidth=1;	
		if (multiBlines)
			vendor_panel.add(new JLabel("Price Branches"), gc);
		else
			vendor_panel.add(new JLabel("Branch"), gc);
		gc.gridx=1;
		gc.weightx=1.0;
		gc.gridwidth=2;
		vendor_panel.add(branchField, gc);
		gc.gridx=3;
		gc.weightx=0.0;
		gc.gridwidth=1;
		vendor_panel.add(new JLabel("Line"), gc);
		gc.gridx=4;
		gc.weightx=1.0;
		gc.gridwidth=2;
		vendor_panel.add(buy_line, gc);
		
		gc.gridy++;
		gc.gridx=0;
		gc.weightx=0.0;
		gc.gridwidth=1;	
		vendor_panel.add(new JLabel("Normal Cycle"), gc);
		gc.gridx=1;
		gc.weightx=1.0;
		gc.gridwidth=2;
		vendor_panel.add(normal_cycle, gc);
		gc.gridx=3;
		gc.weightx=0.0;
		gc.gridwidth=1;	
		vendor_panel.add(new JLabel("Days Supply"), gc);
		gc.gridx=4;
		gc.weightx=1.0;
		gc.gridwidth=2;
		vendor_panel.add(days_supply, gc);
		
		gc.gridy++;
		gc.gridx=0;
		gc.weightx=0.0;
		gc.gridwidth=1;	
		vendor_panel.add(new JLabel("Generated On" ), gc);
		gc.gridx++;
		gc.weightx=0.7;
		gc.gridwidth=1;	
		Box box=Box.createHorizontalBox();
		box.add(when_generated);
		box.add(new JLabel(" At "));
		box.add(time_generated);				
		vendor_panel.add(box, gc);
		gc.gridx=3;
		gc.weightx=0.0;
		gc.gridwidth=1;	
		vendor_panel.add(new JLabel("Target"), gc);
		gc.gridx=4;
		gc.weightx=1.0;
		gc.gridwidth=2;	
		vendor_panel.add(target, gc);		
		vendor_panel.setBorder(BorderFactory.createTitledBorder(""));
		
		JPanel box_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		box_panel.add(round_short);
		box_panel.setBorder(BorderFactory.createTitledBorder(""));
		
		JPanel total_panel = new JPanel(new BorderLayout());
		total_panel.add(vendor_panel, BorderLayout.CENTER);
		total_panel.add(box_panel, BorderLayout.SOUTH);
		
		begin = new EButton("", "OK");
		begin.addActionListener(this);
		begin.setMnemonic('O');
		
		exit = new EButton("", "Cancel");
		exit.setMnemonic('C');
		exit.addActionListener(this);
		
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		p.add(begin);
		p.add(exit);
		
		setLayout(new BorderLayout());
		add(total_panel, BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
		
		setPreferredSize(new Dimension(570, 300));
		
		if (multiBlines) {
			line_or_emerg.setDisplayString("*Multiple*");
			line_or_emerg.setEditable(false);
			
			buy_line.setDisplayString("*Multiple*");
			buy_line.setEditable(false);
			
			// Builds validBranches as a distinct list: a negative locate result means the branch
			// is absent, and its absolute value is where it is inserted. Example: branchIDs 20,
			// 21, 20 gives validBranches 20, 21.
			int branchCnt = branchIDs.dcount();
			for (int x=1; x<=branchCnt; x++) {
				// could have selected 20 for central branch and 21 for a drop branch or 
				// could have selected only 20 or 21.  Need unique list.
				String br = branchIDs.toString(x);
				int pos = Tools.locate(br, validBranches, 1, "AL");
				if (pos < 0)
					validBranches.insert(Math.abs(pos), br);
			}
			setDropBranchValidation();
			
			// With two or more distinct branches the branch field offers *Multiple* ahead of the
			// branches, shows it, and holds all of them as its value; with one it simply holds
			// that branch.
			if (validBranches.dcount() > 1) {
				multiBranches = true;
				branchField.setValidation(new BranchValidation(-1, true, new EDynArray("*Multiple*\u00fd" + validBranches.lower(1))));
				branchField.setValue(validBranches.toString(), "*Multiple*", false);
			} else {
				branchField.setValidation(new BranchValidation(-1, true, validBranches.lower(1)));
				branchField.setValue(validBranches.get(1));
			}
			// The branch field stays locked until combinePO is checked.
			branchField.setEditable(false);
			vendor.requestFocus();
		} else {
			validBranches.set(1, branchIDs.get(1));
			branchField.setValue(validBranches.get(1));
			buy_line.setValue(blines.get(1));
			
			if (!branchIDs.equals("") && !blines.equals(""))
				setComponentAfter(vendor, round_short);
			
			// A preset vendor is shown with attribute 1 of its ENTITY record as its display; a
			// preset vendor also keeps type changes from replacing it with a default.
			if(!vendorNo.equals("")) {
				vendor.setValue(vendorNo);
				String vendorName = Tools.readRecord("ENTITY", vendorNo, 1).toString();
				vendor.setDisplayString(vendorName);
			}
			
			line_or_emerg.requestFocus();
		}
	}
	

	/**
	 * Limits the drop branch to the selected branches unless central P/O transfers are chosen.
	 */
	public void setDropBranchValidation() {
		// Called from initContent, after GET.DATA, and on each change of the transfer box, so the
		// drop branch rule always follows that box.
		if (centralPOXfer.isSelected())
			dropBrField.setValidation(new BranchValidation(-1, true, null));
		else
			dropBrField.setValidation(new BranchValidation(-1, true, validBranches.lower(1)));
	}
	
	/**
	 * Reacts to each input by its source: most cases move focus to the next field that needs
	 * filling, and some call update with GET.DATA, which rewrites the default-vendor lists and
	 * read-only fields.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if(e.getSource().equals(buy_line)) {
			
			update(GET_DATA, false);
		}else if(e.getSource().equals(branchField)) {
			// With several branches the branch field is not edited here, so focus goes straight to
			// OK; with one branch, a vendor that is not authorized for the new branch is cleared.
			if (multiBranches) {
				begin.requestFocus();
			} else {
				if (!vendor.getID().isEmpty() && !BranchAuthorization.checkEntityAuthorization(this, vendor.getID(), e.getNewID())) {
					vendor.setValue("");
					vendor.requestFocus();
				}
			}
		} else if (e.getSource().equals(line_or_emerg)) {
			// Defaults apply only when no vendor was passed in. Short sets the first short default
			// and its name; for Line a changed type reloads the data first, so the line defaults
			// read next are current.
			if (vendorNo.equals("")) {
				if (e.getNewID().startsWith("S")) {
					String dflt_vendor = EDefaultVendors.toString(1, 1);
					vendor.setValue( dflt_vendor, EDefaultVendors.toString(2, 1) );
				} else {
					if (!e.getNewID().equals(e.getOldID())) {
						update(GET_DATA, false);
					}
					String dflt_vendor = LDefaultVendors.toString(1, 1);
					vendor.setValue( dflt_vendor, LDefaultVendors.toString(2, 1) );
				}
			}
			if (vendor.getID().isEmpty())
				vendor.requestFocus();
			else if (branchField.isEditable())
				branchField.requestFocus();
		} else if (e.getSource().equals(vendor)) {
			// An empty new vendor is ignored. With several valid branches the vendor passes if
			// authorized for at least one of them; with one, it must be authorized for the branch
			// field's branch, and an empty branch passes.
			if (!e.getNewID().equals("")) {
				boolean entity_auth_ok=false;
				int branchCount = validBranches.dcount();
				if( branchCount > 1 ) {  // multiple branches selected
					for (int x=1; x<=branchCount; x++) {
						entity_auth_ok=BranchAuthorization.checkEntityAuthorization(this, e.getNewID(), validBranches.toString(x));
						if (entity_auth_ok)
							break;
					}
				}else{
					String br = branchField.getID();
					if (!br.isEmpty())
						entity_auth_ok=BranchAuthorization.checkEntityAuthorization(this, e.getNewID(), br);
					else
						entity_auth_ok = true;
				}
				
				// A refused vendor is put back to its previous ID and display text.
				if (!entity_auth_ok ) {
					vendor.setValue(e.getOldID());
					vendor.setDisplayString(e.getOldDisplayString());
					vendor.requestFocus();
					return;
				}
				
					// Picks the default list that matches the type: short, else multiple when the
					// line shows *Multiple*, else line. An empty list skips the check, and a
					// vendor not found (position below 1) only draws a warning and is kept.
					EDynArray default_vendors = new EDynArray();
					
					if (line_or_emerg.getID().startsWith("S"))
						default_vendors.setValue( EDefaultVendors.get(1) );
					else {
						if (line_or_emerg.getDisplayString().equals("*Multiple*"))
							default_vendors.setValue( MDefaultVendors.get(1) );
						else
							default_vendors.setValue( LDefaultVendors.get(1) );
					}
					if (!default_vendors.toString().equals("")) {
						int pos = Tools.locate( e.getNewID(), default_vendors, 1, 0 );
						if (pos < 1) {  // not among the default vendors
							String msg = "Warning: Selected vendor is not a valid \ndefault vendor for this buy line and type";
							showMessage(msg);
						}
					}
				if(multiBranches){
					if (combinePO.isSelected() && dropBrField.isEditable())
						dropBrField.requestFocus();
					else
						combinePO.requestFocus();
				}else{
					branchField.requestFocus();
				}
			}
		} else if (e.getSource().equals(combinePO)) {
			// Checking combine lets the user pick a drop branch and a central branch and turns on
			// the transfer option.
			if (combinePO.isSelected()) {
				dropBrField.setEditable(true);
				dropBrField.requestFocus();
				branchField.setEditable(true);
				centralPOXfer.setEnabled(true);
			} else {
				// Unchecking undoes everything combining allowed, and the branch field goes back
				// to the value initContent gave it.
				dropBrField.setValue("");
				dropBrField.setEditable(false);
				branchField.setEditable(false);
				centralPOXfer.setEnabled(false);
				centralPOXfer.setSelected(false);
				if (multiBranches)
					branchField.setValue(validBranches.toString(), "*Multiple*", false);
				else				
					branchField.setValue(validBranches.get(1));
			}
		} else if (e.getSource().equals(centralPOXfer)) {
			// Rechecks the drop branch against the new rule; once transfers are unchecked, a drop
			// branch outside validBranches is cleared.
			setDropBranchValidation();
			
			//  Clear dropBranch if it was removed from list.
			String br = dropBrField.getSelectedBranches().toString();
			int pos = Tools.locate(br, validBranches, 1);
			if (pos < 0)
				dropBrField.setValue("");
		}
	}

	public void actionPerformed(ActionEvent e){
		super.actionPerformed(e);
		if(e.getSource().equals(exit)) {
			closeWindow();
		} else if (e.getSource().equals(begin)) {
			begin();
		}
	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#getReturnValue()
	 */
	public String getReturnValue() {
		// Empty until an update with closeWindow finishes, then OK or Error; Cancel closes without
		// setting it.
		return ret_val;
	}
	
	public void begin() {
		// Conversion runs only after every check in beginOK passes, and the window always closes
		// afterwards.
		if (beginOK())
			update(CONVERT_PO, true);
	}
	
	public boolean beginOK() {
		// Checks the type, branch, vendor and the vendor's no-order-entry flag in that order,
		// stopping at the first failure with a message and focus on the field to fix; the type
		// check is skipped in multi mode, where that field is locked.
		if( line_or_emerg.getDisplayString().isEmpty() && !multiBlines) {
			EclipseOptionPane.showErrorMessage("error2", this, "You must select the type. Line or Short.");
			line_or_emerg.setEditable(true);
			line_or_emerg.requestFocus();
			return false;
		}
		
		if( branchField.getDisplayString().isEmpty()) {
			EclipseOptionPane.showErrorMessage("error3", this, "You must select a branch.");
			branchField.setEditable(true);
			branchField.requestFocus();
			return false;
		}
		
		if( vendor.getID().equals("") ) {
			EclipseOptionPane.showErrorMessage("error1",  this, "A vendor must be entered.");
			vendor.requestFocus();
			return false;
		}
		Entity vdr = new Entity(vendor.getID());
		EDynArray cr_info = vdr.getField(Entity.CREDIT_INFO);
		// The flag is read from position 1,5 of the vendor's credit info; when set, the vendor is
		// cleared.
		boolean no_oe = cr_info.get(1,5).toBoolean();
		if (no_oe) {
			EclipseOptionPane.showErrorMessage("noOE",  this, "Vendor is flagged as No Order Entry!");
			vendor.setValue("");
			vendor.requestFocus();
			return false;
		}
		
		return true;
	}
	  
	public void frameOpened(EclipseFrameEvent e) {
		// Loads the data as soon as the window opens when a branch and line were passed in.
		if (!branchIDs.equals("") && !blines.equals("")) {
			update(GET_DATA, false);
		}
	}
	
	/**
	 * Handles the prompts sent back by the JAVA.MAKE.SPO subroutine while it runs.
	 */
	private class SubroutineListener implements UvSubroutineListener {
		
		public SubroutineListener() {
			super();
		}
		
		public String onMessage(String message) {
			// Returns the reply sent back to the subroutine for each prompt. An empty message gets
			// an empty reply, and any other message that matches none of the known prefixes is
			// handled as a PIL check.
			String reply = "";
			
			if( !message.equals("")) {
				if(message.equals("CONSIGNPROMPT")) {
					YNValidation vald = new YNValidation();
					reply = EclipseOptionPane.showInputDialog("consign_prompt", MakeSuggestedPO.this, "Is this a consignment PO?", vald, "", "", 10, false, false).toString();
				}else if(message.startsWith("CUSPN")){
					EDynArray tableData = new EDynArray(message);
					
					// Field 2 is the title and field 3 the rows; with no selection the first row
					// is used. The reply is subvalue 1 of value selRow+1, so picking the third row
					// (selRow 2) replies with value 3.
					String title = tableData.get(2).toString();
					EDynArray display = new EDynArray(tableData.get(3));
					
					MenuTableDialog mt = MenuTableDialog.create(MakeSuggestedPO.this, title, null, display, null);
					mt.showDialog();
					
					int selRow = mt.getSelectedRow();
					
					if(selRow < 0)
						selRow = 0;
					
					reply = display.get(1, selRow+1, 1).toString();
				}else if(message.startsWith("POLEVEL")){
					EDynArray auth_data = new EDynArray(message);
					// Field 2 is the total cost, formatted with two decimals and then turned into
					// a number, and field 3 is the cost-allowed flag.
					String totalCstAmt = auth_data.toString(2);
					boolean costAllowed = Tools.uniBoolean(auth_data.toString(3));
					reply = OrderTools.getPOLevelAuthForAction(MakeSuggestedPO.this, OrderEntry.EnumPOLevelAuthActions.ACTION_CREATE, 
							Tools.uniDouble(Tools.oconvMR(totalCstAmt, 2)), costAllowed, null, "ALL", false);					
				}else if (message.startsWith("WARNING")) {
		    		YNValidation vald = new YNValidation();
		    		// Field marks become line breaks for display; Yes replies 1 and any other
		    		// answer replies 0.
		    		String newMsg = message.replace(EDynArray.FM, '\n');
		    		int ret = EclipseOptionPane.showConfirmDialog("credit_prompt", MakeSuggestedPO.this, newMsg, getTitle(), EclipseOptionPane.YES_NO_OPTION);
					if (ret == EclipseOptionPane.YES_OPTION) 
			    		reply = "1";
					else
						reply = "0";
		    	}else if (!message.equals("")){
		    		reply = getPILResponse(new EDynArray(message));
		    	}
			}
			
			return reply;
		}
	} 
	
	public void update(String option, boolean closeWindow) {
		
		// Runs JAVA.MAKE.SPO once, with the form data as argument 0 and the option as argument 1;
		// results come back in arguments 2 to 7. A new listener is attached on each call to answer
		// prompts.
		EclipseSubroutine sub =  new EclipseSubroutine("JAVA.MAKE.SPO", 8, true);
		UvSubroutineListener listener = new SubroutineListener();
		sub.setUvSubroutineListener(listener);
 		
 		sub.setParentPane(this);	
		
		try {
			sub.setArg(0, getPOData());
			sub.setArg(1, option);
			sub.call();
		
			if(option.equals(GET_DATA)) {
				// Argument 3 carries an error text; on error a multi-line window is closed, and
				// the buy line is reset to the line passed in and opened for editing.
				if(!sub.getArg(3).equals("")) {
					EclipseOptionPane.showErrorMessage("error3", this, sub.getArg(3));
					if (multiBlines)
						closeWindow();
					buy_line.setEditable(true);
					buy_line.setValue(blines.get(1));
					buy_line.requestFocus();
				}else{
					
					// Argument 2 holds date and time in field 1, cycle, target and days supply in
					// fields 2 to 4, and the line, short and multiple default vendors in fields 5
					// to 7, with IDs in value 1 and names in value 2. Fields 8 and 9 hold the
					// combine and transfer flags.
					EDynArray data = new EDynArray(sub.getArg(2));
					
					when_generated.setValue(data.get(1,1));
					time_generated.setValue(data.get(1,2));
					normal_cycle.setValue(data.get(2));
					target.setValue(data.get(3));
					days_supply.setValue(data.get(4));
					// Each default-vendor array keeps IDs as field 1 and names as field 2, which
					// is how the type handling and the help dialog read them.
					LDefaultVendors.set(1, data.get(5,1).raise(1));
					LDefaultVendors.set(2, data.get(5,2).raise(1));
					EDefaultVendors.set(1, data.get(6,1).raise(1));
					EDefaultVendors.set(2, data.get(6,2).raise(1));
					MDefaultVendors.set(1, data.get(7,1).raise(1));
					MDefaultVendors.set(2, data.get(7,2).raise(1));			
					combinePO.setSelected(data.get(8,1).toBoolean());
					// The transfer flag is taken only when combining is on; otherwise the transfer
					// box keeps its current state.
					if (combinePO.isSelected() ) {
						dropBrField.setEditable(true);
						branchField.setEditable(true);
						centralPOXfer.setEnabled(true);
						centralPOXfer.setSelected(data.get(9,1).toBoolean());
					}
					setDropBranchValidation();
	
					if( line_or_emerg.getDisplayString().isEmpty() && !multiBlines ) {
						line_or_emerg.setEditable(true);
						line_or_emerg.requestFocus();
					} else {
						vendor.requestFocus();
					}
				}
			} else if (option.equals(CONVERT_PO)) {  // begin option set
				// Argument 3 is SUCCESS, an error text or empty; argument 2 lists the text to
				// show; argument 4 holds the suggested P/Os in conflict; arguments 5 to 7 feed the
				// vendor matrix check.
				String err_msg = sub.getArg(3);
				EDynArray data = new EDynArray(sub.getArg(2));
				EDynArray bad_spos =  new EDynArray(sub.getArg(4));
				boolean checkBadSpos = true;
				String oid = sub.getArg(5);
				int gen = Tools.uniInt(sub.getArg(6));
				EDynArray costLdids = new EDynArray(sub.getArg(7));
				
				if (costLdids != null) {
					if (!oid.equals("")) {
						ProcurementConfirmation.CheckVendorMatrix(this, oid, gen, costLdids);
					}
				}
				// On success each field of argument 2 is shown in its own viewer.
				if( err_msg.equals("SUCCESS")) {
					
					int ct = data.dcount();
					for(int i = 1; i <= ct; ++i) {
						Tools.viewEditString(this, data.toString(i), false, false, true, false, true, false);
					}
				}else if (!err_msg.equals("")) {		
					EclipseOptionPane.showErrorMessage("error4", this, err_msg);
					ret_val = "Error";
					checkBadSpos = false;
				}
				
				// Conflicts are skipped after an error. In multi mode one conflict dialog opens
				// for each field of bad_spos, paired with the branch and line at the same
				// position; otherwise a single dialog uses the branch field and buy line.
				if (!bad_spos.equals("") && checkBadSpos) {
					if (multiBlines) {
						int cnt = bad_spos.dcount();
						for (int x=1; x<=cnt; x++) {
							MakeSPOConflicts spoConflics = new MakeSPOConflicts(branchIDs.toString(x), blines.toString(x), bad_spos.get(x).raise(1));
							EclipseWindowController.showDialog(this, spoConflics, true);
						}
					} else {
						MakeSPOConflicts spoConflics = new MakeSPOConflicts(branchField.getSelectedBranches().toString(), buy_line.getID(), bad_spos.get(1).raise(1));
						EclipseWindowController.showDialog(this, spoConflics, true);
					}
				}
			} //end begin option set
			
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine JAVA.MAKE.SPO.",ex);
			// Only a failed conversion marks the result as Error; a failed data load just leaves
			// the form as it was.
			if (option.equals(CONVERT_PO))
				ret_val = "Error";
		}finally {
			// With closeWindow set, the window closes whatever happened. The result is "Error"
			// when the subroutine sent back an error message or the conversion call failed;
			// otherwise it is "OK".
			if( closeWindow ) {
				if(!ret_val.equals("Error"))
					ret_val = "OK";
				closeWindow();
			}
		}
	}
	
	public EDynArray getPOData() {
		// Argument 0 layout: 1 branches, 2 buy lines, 3 vendor, 4 round short, 5 types, 6 combine
		// marker in multi mode, 7 central branch, 8 drop branch, 9 combine, 10 transfers; the
		// flags are sent as 1 or 0.
		EDynArray POData = new EDynArray();
		
		POData.set(3, vendor.getID());
		POData.set(4, round_short.getValue());
		POData.set(8, dropBrField.getSelectedBranches().toString());
		POData.set(9, combinePO.isSelected()?"1":"0");
		POData.set(10, centralPOXfer.isSelected()?"1":"0");
		if (multiBlines) {
			// In multi mode each whole list goes into one field, lowered one delimiter level.
			POData.set(1, branchIDs.lower(1));
			POData.set(2, blines.lower(1));
			POData.set(5, types.lower(1));
			if (combinePO.isSelected()) {
				POData.set(6, "1");
				// A central branch is sent only when a single branch is chosen, not *Multiple*.
				if (!branchField.getDisplayString().equals("*Multiple*")) {
					String br = branchField.getID();
					POData.set(7, br);
					// A chosen central branch is moved to the front of branchIDs, with its line and
					// type. This changes the fields themselves, so later calls see the new order.
					if (!branchIDs.toString(1).equals(br)) {
						int pos = branchIDs.locate(br, 0);
						// Only a position above 1 moves anything. Example: branchIDs 20, 21, 22
						// with branch 22 at position 3 becomes 22, 20, 21, and the line and type
						// at position 3 move to the front with it.
						if (pos > 1) {
							String bl = blines.toString(pos);
							String ty = types.toString(pos);
							branchIDs.delete(pos);
							branchIDs.insert(1, br);
							blines.delete(pos);
							blines.insert(1, bl);
							types.delete(pos);
							types.insert(1, ty);
						}
					}
				}
			}
		}else {
			// Single mode sends the branch field's selection, the buy line and the type ID.
			POData.set(1, branchField.getSelectedBranches());
			POData.set(2, buy_line.getID());		
			POData.set(5, line_or_emerg.getID());
		}
		
		return POData;
	}
	
	public String getTitle() {
		return "Convert Suggested P/Os To Actual P/Os";
	}
	
	private String getPILResponse(EDynArray data){   
		// Reads mode, branch, part number, description and change quantity from values 1 to 5 of
		// field 1, takes value 6 raised two levels as extra data, and sends back the authPIL
		// result as the reply.
		String order_mode =  data.toString(1,1);
		String br =  data.toString(1,2);
		String pn = data.toString(1,3);
		EDynArray pn_desc =  data.get(1,4);
		int change_qty = data.toInt(1,5);
		
		EDynArray addl_data = data.get(1,6).raise(2);
	
		EDynArray result = OECheckPIL.authPIL(this, order_mode, br, pn, pn_desc, change_qty, addl_data);
	
  		return result.toString();
	}
    
	/**
	 * Vendor validation that offers the default vendors when help is requested.
	 */
	public class SPOVendorValidation extends Validation {
		
		public SPOVendorValidation( ) {
			super("S:VERF.VEN.SF.NODEL", "TENTITY;X;1;1");
		}
		
		public int validate(InputField field, Object word, boolean help, String validation_mode) {

			// On help, offers the short defaults for a Short type and the line defaults otherwise.
			// If that list is empty it falls back to the multiple defaults, so a Short type with
			// no short defaults still sees the multiple ones; with no list or no pick, the
			// standard lookup runs.
			if(help) {
				boolean e = line_or_emerg.getID().startsWith("S");
				EDynArray data = null;
				if(e && !EDefaultVendors.toString(1).equals(""))
					data = EDefaultVendors;
				else if(!e && !LDefaultVendors.toString(1).equals(""))
					data = LDefaultVendors;
				else if(!MDefaultVendors.toString(1).equals(""))
					data = MDefaultVendors;

				if(data != null) {
					// Names from field 2 are shown, and IDs from field 1 are what gets selected.
					MenuTableDialog d = new MenuTableDialog(field.getContentPane(), data.get(2), data.get(1));
					d.setTitle("Vendors");
					d.showDialog();
					String sel = d.getSelectedID();
					String sel_disp=d.getSelectedDisplayData().toString(1,1);
					if(!sel.equals(""))
						return getReturn(field, sel, sel_disp);
				}
			}
			
			return super.validate(field, word, help, validation_mode);
		}
	}
	   
	/**
	 * Default vendor lists filled by GET.DATA: this one is used for Short types, the next for
	 * Line, and the third when the line shows *Multiple*.
	 */
	private EDynArray EDefaultVendors = new EDynArray();
	private EDynArray LDefaultVendors = new EDynArray();
	private EDynArray MDefaultVendors = new EDynArray();
	/**
	 * The distinct branches built in initContent; they limit the drop branch and are used for the
	 * vendor authorization checks.
	 */
	private EDynArray validBranches = new EDynArray();
	private EDynArray blines, branchIDs, types;
	private boolean multiBlines = false;
	/**
	 * True when validBranches holds more than one branch; it switches the branch field to
	 * *Multiple* and changes focus order.
	 */
	private boolean multiBranches = false;
	private String ret_val = "";
	/**
	 * When non-empty, the vendor is preset and type changes do not replace it with a default.
	 */
	private	String vendorNo="";
	
	/**
	 * Option strings passed to the subroutine as argument 1; update branches on them.
	 */
	private final String GET_DATA = "GET.DATA";
	private final String CONVERT_PO = "CONVERT.PO";
    
	private static final String CLASS_NAME = MakeSuggestedPO.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
