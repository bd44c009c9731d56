/*
 * Builds a small dialog that collects five settings for adjusting sell or buy matrix formulas and,
 * when Adjust is pressed, copies them into adjust_data for the caller to read through
 * getAdjustData after the window closes. The constructor builds the fields, and the listeners
 * guard two of them. Adjustment Value is cleared whenever it is not numeric. Choosing Cost as the
 * formula basis is reverted to Price unless the user holds both cost edit keys. Cancel closes the
 * window without touching adjust_data.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class QuickMatrixAdjustFormula extends ContentPane
		implements ActionListener, InputChangeListener {

    public QuickMatrixAdjustFormula() {
	// All input fields and buttons are created here, so the listeners and setAdjustData depend on
	// this call having run first.
	createContent();
    }

    public String getTitle() {
	return "Quick Sell/Buy Matrix Adjust Formulas";
    }

    public void inputValueChanged( InputChangeEvent evt ) {
		Object obj = evt.getSource();
	if ( obj.equals( adjustment_value ) ) {
	    // A non-numeric entry is wiped rather than rejected, and focus returns to the field so the
	    // user retypes it. An empty value is then caught by the Adjust handler.
	    if ( !Tools.isNumeric(adjustment_value.getDisplayString() )) {
			adjustment_value.setDisplayString("");
			adjustment_value.requestFocus();
	    }	
	} else if (obj.equals(price_cost_formula)) {
        String temp = price_cost_formula.getID();
        // The check uses the field's ID, not its display text, and matches it case-insensitively.
        if (temp.equalsIgnoreCase("Cost")) {
            boolean hasCostEditKey = Authorization.getLevel("SMATRIX.COST.EDIT") != -1;
            boolean hasCOGSEditKey = Authorization.getLevel("SMATRIX.COGS.EDIT") !=  -1;
            // Cost needs both keys. A level of -1 from either lookup counts as not held, so
            // lacking either one triggers the error.
            if (!hasCostEditKey || !hasCOGSEditKey) {
                EclipseOptionPane.showErrorMessage("costError", this,
                        "You are not authorized to edit the Cost ");
                // Forcing the value back to Price keeps an unauthorized Cost choice from reaching
                // setAdjustData.
                price_cost_formula.setValue("Price");
            }
        }
    }
    }

    public void actionPerformed( ActionEvent evt ) {
		String command = evt.getActionCommand();

	if ( command.equals( "Adjust" ) ) {
	    // An empty value keeps the dialog open with focus on the field, so adjust_data is never
	    // filled with a blank value.
	    if ( adjustment_value.getDisplayString().equals( "" ) ) {
			adjustment_value.requestFocus();
			return;
	    }
		// The data is stored before the window closes so that getAdjustData already returns it
		// once the dialog has gone.
		setAdjustData();
		closeWindow();
	} else if ( command.equals( "Cancel" ) ) {
	    closeWindow();
	}
    }

    private void setAdjustData(){
		// A fresh array replaces any earlier one. Positions 1, 2, 4 and 5 hold display strings,
		// and position 3 holds the checkbox state as a boolean.
		adjust_data = new EDynArray();

		adjust_data.set( 1, price_cost_formula.getDisplayString() );
		adjust_data.set( 2, adjust_formula_type.getDisplayString() );
		adjust_data.set( 3, discounts_as_mult.isSelected() );
		adjust_data.set( 4, adjustment_function.getDisplayString() );
		adjust_data.set( 5, adjustment_value.getDisplayString() );
    }

    public EDynArray getAdjustData(){
		return adjust_data;
    }

    public boolean windowCloseAllowed(){
		return true;
    }

    protected void createContent(){
		setLayout( new BorderLayout() );
		add( createCenterPanel(), BorderLayout.CENTER );
		add( createButtonPanel(), BorderLayout.SOUTH );
    }

    protected InputPanel createCenterPanel(){
		// Each list holds the allowed choices of one field. Its first entry, read with get(1, 1),
		// becomes that field's starting value.
		EDynArray valid_price_costs =
		    new EDynArray( "Price\u00fdCost" );
		EDynArray valid_form_types =
		    new EDynArray( "Multipliers\u00fdConstants" );
		EDynArray valid_functions =
		    new EDynArray( "Add\u00fdSubtract\u00fdMultiply\u00fdDivide" );

		price_cost_formula = 
		    new InputField( "formula", new DataValidation( valid_price_costs ), 5, false );
		price_cost_formula.addInputChangeListener( this );
		adjust_formula_type = 
		    new InputField( "type", new DataValidation( valid_form_types ), 11, false );
		discounts_as_mult = new JCheckBox( "discounts" );
		adjustment_function = 
		    new InputField( "adj function", new DataValidation( valid_functions ), 8, false );
		adjustment_value = 
		    new InputField( "adj value", new Validation( "" , "R"), 8, true );
		adjustment_value.addInputChangeListener( this );

		price_cost_formula.setDisplayString( valid_price_costs.get( 1, 1 ).toString() );
		adjust_formula_type.setDisplayString( valid_form_types.get( 1, 1 ).toString() );
		adjustment_function.setDisplayString( valid_functions.get( 1, 1 ).toString() );

		// Only the width is forced to 300, and the height keeps the field's own preferred height.
		// The same size is also the minimum, so the row does not shrink below it.
		Dimension size = price_cost_formula.getPreferredSize();
		size.width = 300;

        price_cost_formula.setPreferredSize( size );
		price_cost_formula.setMinimumSize( size );

		InputPanel panel = new InputPanel();
		panel.add( "Price or Cost Formulas", 'P' , price_cost_formula );
		panel.add( "Adjust Formula Type", 'F', adjust_formula_type );
		panel.add( "Treat Discounts as Multipliers", 'D', discounts_as_mult );
		panel.add( "Adjustment Function", 'F', adjustment_function );
 		panel.add( "Adjustment Value", 'V', adjustment_value );
		panel.setBorder( BorderFactory.createTitledBorder( "" ) );

		return panel;
    }

    protected JPanel createButtonPanel(){
		JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );

		adjust = new EButton( "Adjust", "Adjust" );
		cancel = new EButton( "Cancel", "Cancel" );

		adjust.setMnemonic( 'A' );
		adjust.setActionCommand( "Adjust" );
		adjust.addActionListener( this );

		cancel.setMnemonic( 'C' );
		cancel.setActionCommand( "Cancel" );
		cancel.addActionListener( this );

        panel.add( adjust );
		panel.add( cancel );

		return panel;
    }

    /**
     * Until Adjust succeeds this stays the empty array created here, so a caller reading it after
     * Cancel gets no values.
     */
    protected EDynArray adjust_data = new EDynArray();

    protected InputField price_cost_formula;
    protected InputField adjust_formula_type;
    protected JCheckBox discounts_as_mult; 
    protected InputField adjustment_function;
    protected InputField adjustment_value;
    protected EButton adjust, cancel;
    protected int focus_comp = 0;
}
