package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * This class provides the panel to input the Warehouse Operation Queueing
 * report parameters: the branch/territory and the item rank to load.
 */
public class WareHouseQueueing extends AbstractReportPane {
    private static final long serialVersionUID = 1L;
    
	/** 
	 * Initializes the <code>WareHouseQueueing</code> object and creates swing components.
	 */
    @Override
	public void buildComponents() {
        // Ranks are single letters A to Z or digits 0 to 9; the commas are turned into value marks
        // so each rank becomes one multivalue.
        String strValidRanks = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,0,1,2,3,4,5,6,7,8,9";

        strValidRanks = strValidRanks.replaceAll(",", EDynArray.AT_VM);        
        
        final EDynArray validRanks = new EDynArray(strValidRanks);
        // The same array is passed as both valid IDs and descriptions, so each rank is its own
        // description.
        final DataValidation udRankVal = new DataValidation(validRanks,validRanks);
        
        branch_input = new BranchInputField("branch_input", 10, true, false);
        branch_input.setAsInitialIDField(true);

        rank_input = new InputField("rank_input",udRankVal,1,true);

        InputPanel ip = new InputPanel();
        ip.add("Branch/Territory/All", branch_input);
        ip.add("Load All Items Ranked", rank_input);
        ip.setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new BorderLayout());
        add(ip, BorderLayout.CENTER);

        pack();
    }

    /**
     * Returns no message receiver.
     *
     */
    @Override
	public ContentPane getMessageReceiverContentPane() { return null; }


    /**
     * Returns the phantom report subroutine to be used to get report data.
     */
    @Override
	public String getPhantomRoutine() { return "WHSE.PH.QUEUEING"; }

    /**
     * Returns the title of the report.
     */
    @Override
	public String getReportTitle() { return "Warehouse Operation Queueing"; }

    /**
     * Packs the parmas into an EDynArray
     *
     * @see AbstractReportPane#getParameterList
     * @return the the parmas into an EDynArray
     */
    @Override
	public EDynArray getParameterList() {
        final String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(),"1","1");
        final String br_list = Tools.getBranchListParameter();
        
        return new EDynArray(br_disp + "\u00fe" + br_list + "\u00fe"+rank_input.getID());
    }

    protected BranchInputField branch_input;
    protected InputField rank_input;
}
