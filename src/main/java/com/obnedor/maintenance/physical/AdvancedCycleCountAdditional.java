/*
 * A Swing panel that launches a supplemental run of an advanced cycle count for one branch,
 * narrowed by buy line, price line, product, product select code, rank, minimum cost with cost
 * basis, or a location range. The constructor builds the fields, and setData then fills branch,
 * rank number and valid ranks from the owning AdvancedCycleCount and locks the panel until a count
 * has run. The start button goes through actionPerformed to startAddlCount, which checks the
 * selections and asks for a schedule. It then packs 24 option slots plus the branch and count ID
 * into a parameter list, starts the report, and clears and refills the screen. inputValueChanged
 * reverts branches the owner rejects and ties whether cost basis can be edited to whether minimum
 * cost is filled.
 */
package com.obnedor.maintenance.physical;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.AdvCycleCount;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.switcher.Switchable;
import com.obnedor.util.EclipseIcon;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AdvancedCycleCountAdditional extends Switchable implements ActionListener, InputChangeListener {
	
	/**
	 * Owner screen whose define tab, select tab and cycle count record supply the values this
	 * panel reads and sends.
	 */
	AdvancedCycleCount advancedCycleCount;
	protected AdvCycleCount cycleCount;
	
	protected BranchInputField branch;
	protected InputField rank;
	protected InputField buyLine;
	protected InputField priceLine;
	
	protected InputField product;
	protected InputField beginLocation;
	protected InputField endLocation;
	protected InputField prdSelectCode;
	protected InputField costBasis;
	
	protected NumberInput rankNumber;
	protected NumberInput minCost;
	
	protected EButton startButton;
	
	/**
	 * The owner is stored before the panels are built; setData must be called after construction,
	 * since it reads the fields built here.
	 */
	public AdvancedCycleCountAdditional(AdvancedCycleCount advancedCycleCount) {
		
		this.advancedCycleCount = advancedCycleCount;
		
		setLayout(new BorderLayout());
		
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createSouthPanel(), BorderLayout.SOUTH);
	}
	
	public JPanel createCenterPanel() {
		
		branch = new BranchInputField("Branch", 10, false, false, false);
		
		rankNumber = new NumberInput("rankNumber", 0, 0, true);

		// Rank starts out accepting only "OTHER"; setData replaces this with the cycle count's
		// ranks plus "OTHER".
		rank = new InputField("rank", new DataValidation("OTHER"), -1, true, "Rank Selection", "");
		buyLine = new InputField("buyLine", new Validation("S:VERF.BLNE.ID", "MCU"), -1, true, "Buy Line Selection", "" );
		priceLine = new InputField("priceLine", new Validation("S:VERF.PLNE.ID", "MCU"), -1, true, "Price Line Selection", "" );
		
		product = new InputField("productField", new ProductValidation(), -1, true, "Product Selection", "");
		prdSelectCode = new InputField("ProductSelectCode", new ControlValidation("VALID.PRD.SELECT"), 26, true, "Product Select Codes", "");
		
		minCost = new NumberInput("minCost", 2, 0, true);
		// Cost basis is created read-only, and only inputValueChanged unlocks it, once minimum
		// cost has a value.
		costBasis = new InputField("costBasis", new Validation("S:VERF.GLOBAL.BASIS", ""), -1, true);
		
		beginLocation = new InputField("beginLocation", null, 12, true);
		endLocation = new InputField("endLocation", null, 12, true);
		
		// The listener lets inputValueChanged put back the previous branch when the owner refuses
		// the new one.
		branch.addInputChangeListener(this);
		addRequiredField(branch, "Branch is required.");
		
		minCost.addInputChangeListener(this);
		costBasis.setEditable(false);
		
		// Each field is registered for both the ID-only and view-only toggles, so
		// setAddlCountIDOnly and setAddlCountViewOnly switch all of them together.
		addIDOnlyComponent(branch);
		addIDOnlyComponent(rankNumber);
		addIDOnlyComponent(rank);
		addIDOnlyComponent(buyLine);
		addIDOnlyComponent(priceLine);
		addIDOnlyComponent(product);
		addIDOnlyComponent(prdSelectCode);
		addIDOnlyComponent(minCost);
		addIDOnlyComponent(costBasis);
		addIDOnlyComponent(beginLocation);
		addIDOnlyComponent(endLocation);
		
		addViewOnlyComponent(branch);
		addViewOnlyComponent(rankNumber);
		addViewOnlyComponent(rank);
		addViewOnlyComponent(buyLine);
		addViewOnlyComponent(priceLine);
		addViewOnlyComponent(product);
		addViewOnlyComponent(prdSelectCode);
		addViewOnlyComponent(minCost);
		addViewOnlyComponent(costBasis);
		addViewOnlyComponent(beginLocation);
		addViewOnlyComponent(endLocation);
		
		// Selections Panel
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		GridBagConstraints gc = Tools.createConstraints();

		// Column 0 holds labels at zero weight, so spare width goes to the fields in column 1.
		gc.gridx = 0;
		gc.weightx = 0.0;
		gc.gridy = 0;
		panel.add(Tools.createLabel(branch.getBranchLabel(), 'B', branch), gc);
		
		gc.gridy = 1;
		panel.add(new JLabel("Buy Line"), gc );
		gc.gridy = 2;
		panel.add(new JLabel("Price Line"), gc );
		gc.gridy = 3;
		panel.add(new JLabel("Product"), gc );
		gc.gridy = 4;
		panel.add(new JLabel("Product Select Code"), gc );
		gc.gridy = 5;
		panel.add(new JLabel("Begin Location"), gc );
		gc.gridy = 6;
		panel.add(new JLabel("End Location"), gc );

		gc.gridx = 1;
		gc.weightx=1.0;
		gc.gridy = 0;
		panel.add(branch, gc);
		gc.gridy = 1;
		panel.add(buyLine, gc);
		gc.gridy = 2;
		panel.add(priceLine, gc);
		gc.gridy = 3;
		panel.add(product, gc);
		gc.gridy = 4;
		panel.add(prdSelectCode, gc);
		gc.gridy = 5;
		panel.add(beginLocation, gc);
		gc.gridy = 6;
		panel.add(endLocation, gc);
		
		// Columns 2 and 3 fill only rows 0 to 3, which leaves the right side of rows 4 to 6 empty.
		gc.gridx = 2;
		gc.weightx = 0.0;
		gc.gridy = 0;
		panel.add(new JLabel("Use Rank Number"), gc);
		gc.gridy = 1;
		panel.add(new JLabel("Rank"), gc );
		gc.gridy = 2;
		panel.add(new JLabel("Minimum Cost"), gc );
		gc.gridy = 3;
		panel.add(new JLabel("Cost Basis"), gc );
		
		gc.gridx = 3;
		gc.weightx =1.0;
		gc.gridy = 0;
		panel.add(rankNumber, gc);
		gc.gridy = 1;
		panel.add(rank, gc);
		gc.gridy = 2;
		panel.add(minCost, gc);
		gc.gridy = 3;
		panel.add(costBasis, gc);
		
		// Placing the grid at NORTH of a BorderLayout keeps it at its preferred height instead of
		// stretching it down the panel.
		JPanel apanel = new JPanel(new BorderLayout());
		apanel.add(panel, BorderLayout.NORTH);
		return apanel;
	}
	
	private JPanel createSouthPanel(){
		
		// actionPerformed acts only on action commands that begin with "Start".
		startButton = new EButton("startCount", "Start Additional Count", START_ICON);
		startButton.setMnemonic('C');	
		startButton.addActionListener(this);
		startButton.setMargin(new Insets(5, 10, 5, 10));
		addIDOnlyComponent(startButton);
		addViewOnlyComponent(startButton);
		Font font = startButton.getFont();
		// Scales the button font by 1.3, so a 12-point font becomes 15.6 points.
		float size = font.getSize() * 1.3f;
		startButton.setFont(font.deriveFont(size));
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		panel.add(new JLabel(" "), BorderLayout.CENTER);
		panel.add(startButton, BorderLayout.EAST);
		return panel;
	}
	
	/**
	 * Treats the count as not yet started during this session.
	 */
	public void setData(){
		setData(false);
	}
	
	/**
	 * countStarted is passed as true right after startAddlCount submits a run, so the panel stays
	 * usable before a last run date is recorded.
	 */
	public void setData(boolean countStarted){
		
		// Shows only the first entry of the branches selected on the define tab.
		EDynArray brs = advancedCycleCount.defineTab.branches.getSelectedBranches();		
		branch.setValue(brs.get(1, 1));

		rankNumber.setValue(advancedCycleCount.defineTab.rankNumber.getValue());
		
		EDynArray validRanks = advancedCycleCount.cycleCount.getField(AdvCycleCount.RANKS);
		// locate returns a negative value when "OTHER" is absent, so it is appended once and never
		// duplicated.
		if (Tools.locate("OTHER", validRanks, 1, 1) < 0){
			validRanks.append(1, "OTHER");
		}
		rank.setValidation(new DataValidation(validRanks));
		
		// When the owner is view-only, the panel's lock state is left unchanged.
		if(!advancedCycleCount.isViewOnly()) {
			// Example: a new count with a blank LAST_RUN_DATE and countStarted false makes the
			// panel view-only; a count that has a run date, or one just started, unlocks it.
			if(!countStarted && advancedCycleCount.cycleCount.getField(AdvCycleCount.LAST_RUN_DATE).equals("")){
				setAddlCountViewOnly(true);
			} else {
				setAddlCountViewOnly(false);
			}
		}
	}
	
	/**
	 * Clears every selection after a submit; rank loses its validation here, so setData must run
	 * again before rank is usable.
	 */
	public void resetScreen(){
		branch.setValue("");
		buyLine.setValue("");
		priceLine.setValue("");
		product.setValue("");
		prdSelectCode.setValue("");
		rankNumber.setValue("");
		rank.setValue("");
		rank.setValidation(new Validation("","")); // Clear the rank validation
		costBasis.setValue("");
		costBasis.setEditable(false);
		minCost.setValue("");
		beginLocation.setValue("");
		endLocation.setValue("");	
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// Does nothing until the owner has a cycle count loaded, which means its ID is non-empty.
		if(cmd.startsWith("Start") && !advancedCycleCount.cycleCount.getID().isEmpty()){ 
			startAddlCount(); 
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src =evt.getSource();
		
		// If checkBranches rejects the selection, both the ID and the displayed text are restored
		// from the event.
		if (src.equals(branch)) {
			if(!advancedCycleCount.checkBranches(branch.getSelectedBranches())){
				branch.setID(evt.getOldID());
				branch.setDisplayString(evt.getOldDisplayString());
			}
		} else if (src.equals(minCost)) {
			// Clearing minimum cost also blanks cost basis, so an old basis is not sent in option
			// slot 14.
			if(!(minCost.getID()).isEmpty()){
				costBasis.setEditable(true);
			} else {
				costBasis.setValue("", "", false);
				costBasis.setEditable(false);
			}
		}
	}
	
	public void startAddlCount(){
		
		if(!checkRequiredFields()){
			return;
		} else if(advancedCycleCount.cycleCount.getField(AdvCycleCount.LAST_RUN_DATE).equals("") && advancedCycleCount.selectTab.activeLabel.getText().isEmpty()){
			EclipseOptionPane.showErrorMessage("startError", advancedCycleCount, "The Advanced Cycle Count has not started yet.");
			return;
		} else {
			// Only the first group whose trigger field is filled is checked, in the order rank,
			// begin location, end location, minimum cost. The "selection required" error appears
			// only when all four are empty and so are buy line, price line, product and select
			// code.
			if(!rank.getID().isEmpty()){
				if(rankNumber.getID().isEmpty()){
					EclipseOptionPane.showErrorMessage("rankNumberError", advancedCycleCount, "Rank Number is required.");
					rankNumber.requestFocus();
					return;
				}
			} else if(!beginLocation.getID().isEmpty()){
				if(endLocation.getID().isEmpty()){
					EclipseOptionPane.showErrorMessage("endLocationError", advancedCycleCount, "End Location is required.");
					endLocation.requestFocus();
					return;
				}
			} else if(!endLocation.getID().isEmpty()){
				if(beginLocation.getID().isEmpty()){
					EclipseOptionPane.showErrorMessage("beginLocationError", advancedCycleCount, "Begin Location is required.");
					beginLocation.requestFocus();
					return;
				}
			} else if(!minCost.getID().isEmpty()){
				if(costBasis.getID().isEmpty()){
					EclipseOptionPane.showErrorMessage("costBasisError", advancedCycleCount, "A Cost Baisis is required.");
					costBasis.requestFocus();
					return;
				}
			} else if(buyLine.getID().isEmpty() && priceLine.getID().isEmpty() && product.getID().isEmpty() && prdSelectCode.getID().isEmpty()){
				EclipseOptionPane.showErrorMessage("selectError", advancedCycleCount, "A selection option is required.");
				buyLine.requestFocus();
				return;
			}
			
			String runTitle = "Advance Cycle Count Supplemental";
			String programName = "ADV.CC.PH.ADDL";
			
			// The schedule starts out holding only the run title; the scheduler dialog is modal,
			// so its result is ready when showDialog returns.
			EDynArray schedule = new EDynArray(runTitle);
			ReportPhantomScheduler rps = new ReportPhantomScheduler(schedule, true);
			EclipseWindowController.showDialog(advancedCycleCount, rps, true);
			
			if(rps.getCloseOption().equals("OK")){
				
				schedule = new EDynArray(rps.getReturnValue());
				// When the scheduler returns the program name itself (ignoring case), nothing is
				// submitted.
				if(!rps.getReturnValue().equalsIgnoreCase(programName)){
					
					// Create the report
					ReportOptions rptOpts = new ReportOptions(advancedCycleCount, runTitle, programName);
					rptOpts.setSchedule(schedule);
					
					// Slots 1 to 24 are positional; moving an assignment changes which value
					// ADV.CC.PH.ADDL gets in that slot.
					EDynArray opts = new EDynArray();
					// Slot 1 is "1" when the RF option text begins with "RF", and empty otherwise.
					opts.set(1, advancedCycleCount.selectTab.RFOptions.getValue().startsWith("RF") ? "1" : "");
					opts.set(2, advancedCycleCount.selectTab.sortBy.getID());
					opts.set(3, advancedCycleCount.defineTab.stockDays.getID());
					opts.set(4, advancedCycleCount.defineTab.nonstockDays.getID());
					opts.set(5, advancedCycleCount.defineTab.includeOnlyStock.getValue());
					opts.set(6, advancedCycleCount.selectTab.locTypes.getID());
					opts.set(7, buyLine.getID());
					opts.set(8, priceLine.getID());
					opts.set(9, product.getID());
					opts.set(10, prdSelectCode.getID());
					opts.set(11, rankNumber.getID());
					opts.set(12, advancedCycleCount.cycleCount.getField(AdvCycleCount.RANKS));
					
					opts.set(13, rank.getID());
					opts.set(14, costBasis.getID());
					opts.set(15, minCost.getID());
					opts.set(16, beginLocation.getID());
					opts.set(17, endLocation.getID());
					// Slots 18 to 20, 23 and 24 come from columns 2, 3, 4, 1 and 5 of the select
					// tab table row for this panel's branch.
					int brRow = advancedCycleCount.selectTab.getBrRow(branch.getID());
					opts.set(18, advancedCycleCount.selectTab.table.getIDValueAtAbsolute(brRow, 2));
					opts.set(19, advancedCycleCount.selectTab.table.getIDValueAtAbsolute(brRow, 3));
					opts.set(20, advancedCycleCount.selectTab.table.getIDValueAtAbsolute(brRow, 4));
					opts.set(21, advancedCycleCount.defineTab.includeOnlyPIL.getValue());
					opts.set(22, advancedCycleCount.defineTab.blankLocs.getValue());
					opts.set(23, advancedCycleCount.selectTab.table.getIDValueAtAbsolute(brRow, 1));
					opts.set(24, advancedCycleCount.selectTab.table.getIDValueAtAbsolute(brRow, 5));
					
					// The parameter list holds the branch, the count ID and the option slots, in
					// that order.
					EDynArray paramList = new EDynArray();
					paramList.set(1, branch.getID());
					paramList.set(2, advancedCycleCount.cycleCount.getID());
					paramList.set(3, opts.lower(1));
					
					// After submitting, the screen is cleared and refilled with countStarted true,
					// so the panel stays editable for another supplemental run.
					PhantomExecute.startReport(advancedCycleCount, 3, runTitle, programName, paramList, rptOpts, null, null);
					resetScreen();
					setData(true);
				}
			}
		}
	}
	
	/**
	 * Thin wrappers that let the owner toggle the components registered in createCenterPanel and
	 * createSouthPanel.
	 */
	public void setAddlCountIDOnly(boolean enabled){ setIDOnly(enabled); }
	public void setAddlCountViewOnly(boolean enabled){ setViewOnly(enabled); }
	
	/** the icon displayed on the start button */
	public static Icon START_ICON = EclipseIcon.START.getImage(36f);
}
