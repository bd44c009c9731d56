/*
 * Collects a branch, a date range and optional customer, ship-via and order-status filters, then
 * passes them to the SOE.PHR.MANIFEST routine as one delimited parameter string. buildComponents
 * creates every input, giving the two status fields an empty validation at first.
 * reportFrameOpened later swaps in the real status list for both fields, so it depends on
 * buildComponents having run first. runReportAllowed blocks a run until the branch and both dates
 * are filled.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class ShippingManifest extends AbstractReportPane{

    protected BranchInputField branch_input;

    protected DateInput start_input;
    protected DateInput end_input;

    protected InputField customer_input;
    protected InputField ship_via_input;

    protected InputField select_order_input;
    protected InputField set_status_input;


    /**
     * Creates new form ShippingManifest
     */
    public ShippingManifest() {
        super("S");
    }


    public void buildComponenets(){
        initContent();
    }

    @Override
    public String getPhantomRoutine() {
        return "SOE.PHR.MANIFEST";
    }

    @Override
    public EDynArray getParameterList(){
        String param = branch_input.getID() + "\u00fe" + branch_input.getDisplayString() + "\u00fe" +
                start_input.getID() + "\u00fe" +end_input.getID() + "\u00fe" + customer_input.getID() + "\u00fe" +
                ship_via_input.getID() + "\u00fe" + select_order_input.getID() + "\u00fe" + set_status_input.getID() +
                "\u00fe" + this.getSelectionCriteria();

        return new EDynArray( param );
    }

    @Override
    public String getReportTitle() {
        return "Shipping Manifest Report";
    }

    @Override
    public boolean runReportAllowed(){
        // Customer, ship via and both status fields are optional. Only these three blanks stop the
        // run, and they share one combined message.
        if ( branch_input.getID().equals("") || start_input.getID().equals("") || end_input.getID().equals("") ) {
            EclipseOptionPane.showErrorMessage("runReportAllowed", this, "You must select a branch, a start date, and an end date.", "Incomplete Information");
        } else return true;

        return false;
    }

    @Override
    public void reportFrameOpened(EclipseFrameEvent ev) {

        EDynArray select_order = new EDynArray("Printed");
        // The list starts with "Printed" and gains the CONTROL record VALID.INPROCESS.STATUSES.
        // That record is read each time the frame opens, not when the pane is built.
        select_order.insert(1,2,Tools.readRecord("CONTROL","VALID.INPROCESS.STATUSES",1));

        // Both status fields get the same list, so an order can be selected by, and set to, the
        // same statuses.
        select_order_input.setValidation( new DataValidation(select_order,select_order) );
        set_status_input.setValidation( new DataValidation(select_order,select_order) );

    }

    @Override
    public void buildComponents() {
        InputPanel mainpanel = new InputPanel();

        branch_input = new BranchInputField("branch_input",15,true,false);
        branch_input.setAsInitialIDField(true);

        start_input = new DateInput("start_input",true);
        end_input = new DateInput("end_input",true);

        customer_input = new InputField("customer_input",new CustomerValidation(),20,true);
        ship_via_input = new InputField("ship_via_input",new Validation("SHIP.VIAS",""),20,true);

        // These empty validations are placeholders until reportFrameOpened replaces them.
        select_order_input = new InputField("select_order_input",new DataValidation(),20,true);
        set_status_input = new InputField("set_status_input",new DataValidation(),20,true);

        mainpanel.add(branch_input.getBranchLabel(),branch_input);
        mainpanel.add("Start Date  ",start_input);
        mainpanel.add("End Date  ",end_input);
        mainpanel.add("Customer  ",customer_input);
        mainpanel.add("Ship Via  ",ship_via_input);
        mainpanel.add("Select Order Status  ",select_order_input);
        mainpanel.add("Set Order Status to  ",set_status_input);

        this.setLayout(new BorderLayout());

        mainpanel.setBorder(BorderFactory.createTitledBorder(""));

        this.add( mainpanel , BorderLayout.CENTER );
    }
}
