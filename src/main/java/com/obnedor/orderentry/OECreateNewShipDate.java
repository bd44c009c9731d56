package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/****************************************************************************************
* This pane is used to create a new generation and set the ship and receive dates;
* the required date; Branch; and Status, as well as move line items or part quantities
* to the new generation.
****************************************************************************************/
public class OECreateNewShipDate extends ContentPane implements ActionListener, InputChangeListener {


    // Class name used for logging
    private static final String CLASS_NAME = OECreateNewShipDate.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);


    // Choice selected when the window closes. It is either cancel or OK
    public static final String CANCEL_OPTION = "0";
    public static final String OK_OPTION = "1";

    // number of the new generation created by this window
    private int new_gen;

    // some basic information, such as current host date and the option selected
    private long host_date;
    protected String exit_option;
    private Ledger order;

    // input fields
    protected DateInput req_date_input;
    protected DateInput ship_date_input;
    protected BranchInputField ship_branch_input;
    protected InputField status_input;

  // this is true if this is opened at the point of receiving a new shipment
    private boolean new_receipt;

    
    public OECreateNewShipDate(Ledger current_order){

        this(current_order, false);
    }

    /************************************************************************************
    * State: Public
    ************************************************************************************/
    public OECreateNewShipDate(Ledger current_order, boolean new_receipt){

        // set up order information and set whether the new receipt variable is true or false
        setNoWindowCloseIfUnvalidated( true );
        order = current_order;
        new_gen = 0;
        // "0" is the same as CANCEL_OPTION, so closing without pressing OK reports a cancel.
        exit_option = "0";
        this.new_receipt = new_receipt;
        createPanel();
    }

    /************************************************************************************
    * State: Private
    ************************************************************************************/
    private void createPanel(){

        setTitle("New Shipment Creation - " + order.getID());

        setLayout( new BorderLayout() );

        JPanel center_panel = new JPanel( new GridBagLayout() );
        GridBagConstraints gc = Tools.createConstraints();

        req_date_input = new DateInput("req_date_inp");
        ship_date_input = new DateInput("ship_date_inp");
        ship_branch_input = new BranchInputField("Branch",15,25,false,true);
        status_input = new InputField("status_inp",new DataValidation(""),25,false);

        req_date_input.addInputChangeListener(this);
        ship_date_input.addInputChangeListener(this);
        ship_branch_input.addInputChangeListener(this);
        status_input.addInputChangeListener(this);

        // set up terminology of labels, based on if a shipment or receipt is being made.
        String ship_date_label;
        String branch_label;
        // Mode "P" is a purchase order, where dates and branches refer to receiving rather than
        // shipping.
        if ( order.getMode().equals("P") ){

            ship_date_label = "New Receive Date";
            branch_label = "New Receive Branch";

        }else{

            ship_date_label = "New Ship Date";
            branch_label = "New Ship Branch";
        }

        center_panel.add(Tools.createLabel("New Required Date",'R',req_date_input),gc);
        center_panel.add( new JLabel( ship_date_label ),gc);
        center_panel.add( new JLabel( branch_label ), gc );
        center_panel.add( new JLabel( "New Ship Status" ),gc);

        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1; gc.gridx = 1;

        center_panel.add(req_date_input, gc);
        center_panel.add(ship_date_input, gc);
        center_panel.add(ship_branch_input, gc);
        center_panel.add(status_input, gc);

        JPanel button_panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );

        EButton ok_button = new EButton("","OK");
        EButton cancel_button = new EButton("","Cancel");

        ok_button.setMnemonic('O');
        cancel_button.setMnemonic('C');

        ok_button.addActionListener(this);
        cancel_button.addActionListener(this);

        button_panel.add( ok_button );
        button_panel.add( cancel_button );

        add( center_panel, BorderLayout.CENTER );
        add( button_panel, BorderLayout.SOUTH );
    }

    public int getNewGen(){

        // A cancel always reports generation 0, even if a generation number was set before.
        if ( exit_option.equals(CANCEL_OPTION ) ){
            return 0;
        }
        return new_gen;
    }

    @Override
    public boolean windowCloseAllowed() {

        // verify required information is present if the new gen is created and not cancelled.
        if ( exit_option.equals(OK_OPTION) ){

            Component focus_comp = null;
            String exit_error = null;

            // required ship date control flag for the price branch
            String req_it = req_dt_ctrl_rec.get(1).toString();

            // no error if the required date is populated, or if it is a sales order whose
            // control flag is 'R'; an error is shown if not populated in all other cases.
            if (!req_date_input.getID().equals("") || ( order.getMode().equals("S") && req_it.equals("R") ) ){

            }else{

                exit_error = "A required date must be entered.";
                focus_comp = req_date_input;
            }

            // the date input must also be filled, as well as a branch and status
            if ( exit_error == null ){

                if ( ship_date_input.getID().equals("") ){

                    String date_type;
                    if ( order.getMode().equals("P") ){

                        date_type = "receive";

                    }else{

                        date_type = "ship";
                    }

                    exit_error = "A " + date_type + " date must be entered.";
                    focus_comp = ship_date_input;

                }else if ( ship_branch_input.getID().equals("") ){

                    exit_error = "A branch must be entered.";
                    focus_comp = ship_branch_input;

                }else if ( status_input.getID().equals("") ){

                    exit_error = "An order status must be entered.";
                    focus_comp = status_input;

                }else if ( order.getField(Ledger.EXPORT_ONLY).toString().equals("1") && status_input.getID().equals("P") ){

                    exit_error = "Export orders cannot have a status of Pick-Up Now.";
                    focus_comp = status_input;
        	}
            }

            if ( exit_error != null ){

                displayErrorMessage(exit_error);
                focus_comp.requestFocus();
                // The exit option is reset to cancel so that getNewGen returns 0 if the window
                // closes by some other path after a failed validation.
                exit_option = "0";
               return false;
            }
        }
        return true;
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt){

    	retrieveData();
    }

    @Override
    public String getReturnValue(){

    	return exit_option;
    }

    /************************************************************************************
    * If the OK option is selected then basic validation is done to make sure required
    * fields are all populated before the new generation is created.
    ************************************************************************************/
    @Override
    public void actionPerformed(ActionEvent evt){

    	String cmd = evt.getActionCommand();

    	if(cmd.equals("OK")){

            exit_option = OK_OPTION;

        // windowCloseAllowed resets the exit option to cancel when validation fails, so nothing is
        // created.
        if ( windowCloseAllowed() ){
        	createNewGen();
           }
    	}else if(cmd.equals("Cancel")) {

    		exit_option = CANCEL_OPTION;
    		closeWindow();
        }
    }

    /****************************************************************************
    * State: Private
    ****************************************************************************/
    private void checkBranch( String newBranch, String oldBranch ){

    	OESubroutine sub = new OESubroutine(order,"OE.NEW.SHDT.BR.CHECK",5);
            sub.setArg(0, order.getID());
            sub.setArg(1, order.getGen());
            sub.setArg(2, newBranch);

        try{

            sub.call();

            String msg = sub.getArg(4);

        	// A non-empty message in argument 4 means the branch was rejected, so the previous
        	// branch is restored.
        	if( !msg.equals("") ){

        		EclipseOptionPane.showErrorMessage("f1",this,msg);
        		ship_branch_input.setValue( oldBranch );
        		ship_branch_input.requestFocus();
        	}

        }catch( Exception ex ){

            String msg = "There was an error checking branch authorization";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt){

        Object src = evt.getSource();
    	String error_msg = null;

        if( src.equals(req_date_input)){

            long check_date = Tools.uniLong(req_date_input.getID());

            // An empty required date is accepted here; windowCloseAllowed decides later whether
            // one is required. Dates are compared as Eclipse day numbers against the host date,
            // not the local clock.
            if ( req_date_input.getID().equals("") || check_date >= host_date ){

        	}else{

        		error_msg = "The required date cannot be before today.";
        		displayErrorMessage(error_msg);
        		req_date_input.setValue(evt.getOldID(),evt.getOldDisplayString());
        	}

        }else if( src.equals(ship_branch_input) ){

        	checkBranch(evt.getNewID(),evt.getOldID());
                // checkBranch puts the old branch back when authorization fails, so the advance
                // delivery recalculation runs only when the branch actually changed.
                if( !ship_branch_input.getID().equals(evt.getOldID()) ){
        	    applyAdvanceDelivery(evt);
        	}

        }else if( src.equals(ship_date_input) ){

            long check_date = Tools.uniLong( ship_date_input.getID() );
            // For a new receipt the earliest allowed date is the order's current ship date rather
            // than today. A new receiving generation therefore cannot be dated before the shipment
            // it splits from.
            long valid_date = ( new_receipt ) ? Tools.uniLong( order.getField( Ledger.SHIP_DATE ) ) : host_date ;

            if ( check_date < valid_date ){

                String date_msg = "ship";
                String day_msg = "today";

            	if( order.getMode().equals("P") ){

            		date_msg = "receive";
            		if ( new_receipt ){

            			// The message shows the actual earliest date only for a purchase order
            			// receipt; in every other case it says today.
            			day_msg = ToolsDateTime.convertEclipseDate( valid_date );
            		}
            	}

            	error_msg = "The " + date_msg + " date cannot be before " + day_msg + ".";
            	displayErrorMessage(error_msg);
            	ship_date_input.setValue(evt.getOldID(),evt.getOldDisplayString());

            }else{

                  applyAdvanceDelivery( evt ) ;
            }

        }else if( src.equals(status_input) ){

            try {

                OESubroutine subr = new OESubroutine(order.getID(), "OE.STATUS.CONV", 7);
                subr.setArg(0, order.getID());
                subr.setArg(1, "" + order.getGen());
                subr.setArg(2, status_input.getID());
                subr.call();

                // Argument 4 of OE.STATUS.CONV is read as the invalid flag for the status passed
                // in argument 2 with the order ID and generation.
                boolean invalid_status = Tools.uniBoolean(subr.getArg(4));

                if ( invalid_status ){

                    error_msg = "Invalid order status.";
                    displayErrorMessage(error_msg);
                    status_input.setValue(evt.getOldID(), evt.getOldDisplayString());

                }else{

                      applyAdvanceDelivery( evt ) ;
                }
            } catch (Exception e) {

                // A failed call leaves the new status in place without telling the user.
                LOGGER.error("Failed to complete call to subroutine OE.STATUS.CONV.", e );
            }
      }
    }

    /****************************************************************************
    * applyAdvanceDelivery recalculates the ship date from the advance delivery
    * ship via when the ship date, ship branch or status is changed. It only
    * applies to sales orders.
    ****************************************************************************/
    private void applyAdvanceDelivery( InputChangeEvent evt ) {

        Object src = evt.getSource();

         if ( !order.getMode().equals("S") ){
            return;	 // We only need to check this for sales orders
         }

         // If we are calling this from the status input and the old status is already valid
         // and there is already a ship date, then we want to skip this section of logic.
         if ( src.equals( status_input ) &&
          	    OrderTools.isStatusValidtoUseADS( evt.getOldID() ) &&
                !ship_date_input.getID().isEmpty() ) {

	    	  return;
             }

	   String ShipBr = ship_branch_input.getID() ;

	   int ShipViaPos = -1 ;
	   EDynArray ShipViaAdvDeliv =  new EDynArray() ;

       int ChangeDate = 0 ;
       if ( src.equals( ship_date_input )) {

	    	  // ChangeDate is the offset in days from today to the chosen ship date; it stays 0
	    	  // when the ship branch or status triggered the call. For example, a ship date of
	    	  // 20100 with a host date of 20095 gives 5.
	    	  ChangeDate = Tools.uniInt( ship_date_input.getID() ) - //New Ship Date
                         Tools.uniInt( Tools.uniInt( ToolsDateTime.getHostDate() ));
       }

           boolean FindShipVia = true ;
	       boolean isADGen = Tools.uniBoolean( order.getField( Ledger.ADVANCE_DELIVERY ));
           // if it's an advance delivery and they're staying at the ship branch,
           // then don't look for a new ship via.
           if( isADGen &&
             ShipBr.equals( order.getField( Ledger.SHIP_BRANCH ) ) ) {

	          FindShipVia = false ;
          }

           ShipViaPos = OrderTools.locateAdvDelivInTerritory( ShipBr,
                                                      order.getField( Ledger.SHIP_TO_ENTITY ),
          order.getField( Ledger.SHIP_VIA ),
          order.getMode(),
          status_input.getID(),
          FindShipVia,
          ShipViaAdvDeliv,
          ChangeDate, order,
          false, null ) ;

      // Position 1 of ShipViaAdvDeliv is read whether or not a ship via was located, but the ship
      // date is only replaced when the position is not -1.
      String newShipVia = ShipViaAdvDeliv.get( 1 ).toString();
      if (ShipViaPos > -1) {

	      Date newDate = OrderTools.getAdvShipDate( ShipBr, newShipVia, ChangeDate, this) ;

		  ship_date_input.setID( ToolsDateTime.convertDateJavaToEclipse( newDate ) );
      }
    }

    /****************************************************************************
    * State: Private
    ****************************************************************************/
    private void retrieveData(){

    	try{

    		OESubroutine subr = new OESubroutine(order.getID(),"OE.NEW.GEN.INFO.GET.DATA",7);
                subr.setArg(0,order.getID());
                subr.setArg(1,""+order.getGen());
                subr.call();

		EDynArray valid_stats = new EDynArray(subr.getArg(2));
		EDynArray disp_stats = new EDynArray(subr.getArg(3));
		EDynArray help_stats = new EDynArray(subr.getArg(5));

		String dflt_status;

		if( new_receipt ){

			// A new receipt adds status 'R' to the choices returned by the server and makes it the
			// default. The display and help text are added to value 2 at the index of the new
			// entry.
			valid_stats.append(1,"R");
			disp_stats.append(1,"R ");
			// The count is taken after "R " is appended, so it is the position of the new entry.
			int temp_count = disp_stats.dcount(1);
			disp_stats.append(1,temp_count," Received Purchase Order");

			help_stats.append(1,"R ");
			help_stats.append(1,temp_count," Received Purchase Order");

			dflt_status = "R";

			// For a purchase order receipt, both dates are prefilled from the current order.
			if ( order.getMode().equals("P") ){

				req_date_input.setID( order.getField( Ledger.REQUIRED_DATE) );
				ship_date_input.setID( order.getField( Ledger.SHIP_DATE ) );
			}
		}else{

			dflt_status = subr.getArg(4);
		}

		// host_date is set only here; before the frame opens it is 0, and the date checks compare
		// against that.
		host_date = Tools.uniLong( subr.getArg(6) );

		status_input.setValidation( new DataValidation(valid_stats,help_stats,disp_stats));
		status_input.setValue( dflt_status );

		// ship branch input
		EDynArray ship_branch = order.getEField( Ledger.STOCK_BRANCH );
		EDynArray prc_branch = order.getEField( Ledger.PRICE_BRANCH );

		ship_branch_input.setSelectedBranches(ship_branch);

                // read the required ship date control record for the price branch
                if ( req_dt_ctrl_rec == null ){

                    req_dt_ctrl_rec = Tools.readRecord("CONTROL.BR","REQ.SHIP.DT~"+prc_branch);

                    if( req_dt_ctrl_rec == null){

                        req_dt_ctrl_rec = new EDynArray();
                    }
                }
                req_date_input.requestFocus();

	}catch(Exception e){

            // Any failure here leaves the status choices, host date and control record unset.
            e.printStackTrace();
	}
    }

    protected EDynArray req_dt_ctrl_rec = null;

    private void createNewGen(){

    	String resp = "";

    	// if the current purchase order has been received then bring up the move line item
    	// panel before creating the new gen
    	if( new_receipt ){

            OEMoveLineItemSelect oem = new OEMoveLineItemSelect(order, order.getGen() );
            resp = EclipseWindowController.showDialog(this,oem,true);
    	}

    	// if the move of line items was cancelled from a receiving stand point then
    	// close this window.
    	if( resp.equals("") && new_receipt ){

            exit_option = "0";
    		closeWindow();

    	}else{

                try {
                    OESubroutine subr = new OESubroutine(order, "JAVA.OE.NEW.GEN.INFO.UPD", 11);

                    // set the parent pane for the subroutine
                    subr.setParentPane(this);

                    subr.setArg(0,order.getID());           // Order ID.
                    subr.setArg(1,"" + order.getGen());     // Current Gen.
                    subr.setArg(3,req_date_input.getID());  // Required Date.
                    subr.setArg(4,ship_date_input.getID()); // Ship Date.
                    subr.setArg(5,ship_branch_input.getID()); // Ship Branch.
                    subr.setArg(6,status_input.getID());  // Status.

                    if( new_receipt ){
                        EDynArray tempIDs = new EDynArray(resp);

                        // The move dialog's response carries the line item IDs in value 1 and the
                        // quantities in value 2, positionally matched.
                        EDynArray ids = tempIDs.get(1);
                        EDynArray mqtys = tempIDs.get(2);

                        subr.setArg(8,"1");       // =1 For Create New Gen line item moves.

                        subr.setArg(9,ids);      // Line items to move.
                        subr.setArg(10,mqtys);   // Quantities to move.
                    }

                    subr.call();
                    // When argument 7 is true, the server reports that the previous generation was
                    // used; new_gen keeps its value, which is 0 unless set earlier.
                    boolean prev_gen = Tools.uniBoolean(subr.getArg(7));

                    if (!prev_gen) {
                        new_gen = Tools.uniInt(subr.getArg(2));
                    }

                    // order.setNewGen is called even when new_gen is 0.
                    order.setNewGen( new_gen );

                    int old_gen = order.getGen();

                    // if the new status of the order is 'D'irect, then change mode; if that fails, delete the new gen
                    if (status_input.getID().equals("D")) {

    				// The order is switched to the new generation first, because
    				// changeModeToDirect acts on the order's current generation.
    				order.setGen(new_gen);
                        if (!OrderTools.changeModeToDirect(this, order, "", 0, false)) {
                                OESubroutine sub = new OESubroutine(order, "OE.DEL.GEN", 3);
                                sub.setArg(0, order.getID());
                                sub.setArg(1, new_gen);
                                try {
                                    sub.call();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                        order.setGen(old_gen);
                                        new_gen = 0;
                                        order.setNewGen(-1);
                                }
                        }
    			}

    			// The window closes after a successful call even if the change to direct mode was
    			// rolled back. An exception leaves the window open.
    			closeWindow();
                } catch (Exception e) {
                    String msg = "There was an error creating the new shipment";
                    String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                    LOGGER.error(msg, e, addlInfo);
                }
    	}
    }

    /************************************************************************************
    * State: Private
    ************************************************************************************/
    private void displayErrorMessage(String error_msg){

        EclipseOptionPane.showMessageDialog("displayErrorMessage",this,error_msg,getTitle(),JOptionPane.ERROR_MESSAGE);
    }
}
