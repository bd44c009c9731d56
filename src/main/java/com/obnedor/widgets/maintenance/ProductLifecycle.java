package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The Widget parameters for the Product Lifecycle widget.
 *
 *
 */
@SuppressWarnings("serial")
public class ProductLifecycle extends AbstractWidgetParamPanel {

	protected BranchInputField branchInput;
	protected InputField lifecycleInput;
	protected InputField buyLineInput;
	protected NumberInput daysSupplyInput;
	protected NumberInput daysInLfcInput;
	protected DateInput lastSaleInput;
	protected InputField prodStatusInput;
	protected InputField buyerInput;
	protected InputField selCodeInput;
	protected InputField commCodeInput;
	protected InputField glTypeInput;
	protected InputField prodIDInput;
	/**
	 * This field initializer reads the control record before the constructor body runs.
	 * getParameters later uses it to turn the chosen status text into a position number.
	 */
	protected EDynArray validStatuses = Tools.readControlRecord("PROD.STATUS");
	protected static final String helpid = "ProductLifecycleWidget";

	/**
	 * Constructor
	 */
	public ProductLifecycle() {
		// The status input checks against these four fixed names. getParameters, however, looks up
		// the chosen text in validStatuses, not in this list.
		EDynArray validStats = new EDynArray("Stock"+'\u00fd'+"NonStock"+'\u00fd'+"Delete"+'\u00fd'+"Review");
		// Attributes 1 and 2 of the GL.PRODUCT.TYPE control record become the two arguments of the
		// GL type DataValidation.
		EDynArray validTypes = Tools.readControlRecord("GL.PRODUCT.TYPE");
		branchInput = new BranchInputField("branchInput", 15, true, true, true);
		buyLineInput = new InputField("buylineInput", new Validation(
				"S:VERF.BLNE.ID","MCU"), -1,true,
				"Buy Line Selection", "");                
		daysSupplyInput = new NumberInput("daysSupplyInput", 5,0, 0, true, null, null);
		daysInLfcInput = new NumberInput("daysInQueueInput", 5,0, 0, true, null, null);
		lifecycleInput = new InputField("lifecycleInput", new Validation(
				"S:VERF.LIFECYCLE","TPRODUCT.LIFECYCLE;X;1;1"), 25,true, "Lifecycle Selection", "");
		lastSaleInput = new DateInput("lastSaleInput", true);
		prodStatusInput = new InputField("prodStatusInput", new Validation("D:"+validStats,""),35,true);
		buyerInput = new InputField("buyerInput", new Validation("INITIALS,3", "MCU"),35,true, 
				"Buyer Selection", "");            
		selCodeInput = new InputField("prodSelectInput", new Validation("C:VALID.PRD.SELECT", "MCU"), 35, true);
		commCodeInput = new InputField("commCodeInput", new Validation("C:VALID.PRD.COMM", ""), 35, true);
		glTypeInput = new InputField("gltypeInput", new DataValidation(validTypes.get(1), validTypes.get(2)), 30, true);
		prodIDInput = new InputField("prodIDInput", new ProductValidation(), 35,true,
				"Product Selection", "");

		branchInput.setPreferredWidth(15);
		buyLineInput.setPreferredWidth(15);
		daysSupplyInput.setPreferredWidth(15);
		daysInLfcInput.setPreferredWidth(15);
		lifecycleInput.setPreferredWidth(15);
		lastSaleInput.setPreferredWidth(15);
		prodStatusInput.setPreferredWidth(15);
		buyerInput.setPreferredWidth(15);
		selCodeInput.setPreferredWidth(15);
		commCodeInput.setPreferredWidth(15);
		glTypeInput.setPreferredWidth(15);
		prodIDInput.setPreferredWidth(15);

		// One constraints object places all twelve boxes. gridx goes up after each box and goes
		// back to 0 with gridy going up after every third box, which gives four rows of three.
		// Because fill is BOTH and weightx is 1, the columns share the width equally.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;

		JPanel p1 = new JPanel(new GridBagLayout());
		p1.add(createTitledBox("Br/Terr/All", branchInput), gc);
		gc.gridx++;
		p1.add(createTitledBox("Buy Line", buyLineInput), gc);
		gc.gridx++;
		p1.add(createTitledBox("Buyer", buyerInput), gc);

		gc.gridx = 0;
		gc.gridy++;

		p1.add(createTitledBox("Lifecycle Description", lifecycleInput), gc);
		gc.gridx++;
		p1.add(createTitledBox("Days in Lifecycle Greater Than", daysInLfcInput), gc);
		gc.gridx++;
		p1.add(createTitledBox("Days Supply Greater Than", daysSupplyInput), gc);

		gc.gridx = 0;
		gc.gridy++;

		p1.add(createTitledBox("Product", prodIDInput), gc);
		gc.gridx++;
		p1.add(createTitledBox("Product Status", prodStatusInput), gc);

		gc.gridx++;
		p1.add(createTitledBox("Product GL Type", glTypeInput), gc);


		gc.gridx = 0;
		gc.gridy++;   

		p1.add(createTitledBox("Last Sale Before", lastSaleInput), gc);
		gc.gridx++;
		p1.add(createTitledBox("Commodity Code", commCodeInput), gc);
		gc.gridx++;
		p1.add(createTitledBox("Product Select Code", selCodeInput), gc);

		// p1 is added with the constraints' last values (gridx 2, gridy 3). As the only child, it
		// sits in the one non-empty cell; weightx 1 stretches it across, and weighty 0 keeps its
		// preferred height.
		setLayout(new GridBagLayout());
		add(p1, gc);
	}

	/**
	 * Creates a JPanel with a Border and Title
	 *
	 * @param title the border title
	 * @param com1 the component to wrap
	 * @return the titled panel
	 */
	protected JPanel createTitledBox(String title, Component com1) {
		// Putting the component in CENTER of a BorderLayout lets it fill the box inside the titled
		// border.
		JPanel p = new JPanel(new BorderLayout());
		p.add(com1, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * Use to construct the parameters object
	 *
	 * @return A complete parameters object
	 */
	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch", branchInput.getID().replace('\u00fd', ','));
		// Only a positive position from Tools.locate is saved, as a number string. For example, a
		// position of 3 is stored as "3", and a result of 0 or less is stored as "".
		int statPos = Tools.locate(prodStatusInput.getDisplayString(), validStatuses, 1, 0);
		String statNumber ="";
		if (statPos > 0) {
			statNumber = ""+statPos;
		}
		param.addParameter("product status", statNumber);
		param.addParameter("lifecycle", lifecycleInput.getID());
		param.addParameter("buylines", buyLineInput.getID().replace('\u00fd', ','));
		param.addParameter("days supply", daysSupplyInput.getID());
		param.addParameter("lifecycle days", daysInLfcInput.getID());
		param.addParameter("last sale", lastSaleInput.getID());
		param.addParameter("buyer", buyerInput.getID().replace('\u00fd', ','));
		param.addParameter("select code", selCodeInput.getID());
		param.addParameter("commodity code", commCodeInput.getID());
		param.addParameter("gl type", glTypeInput.getID());
		param.addParameter("product id", prodIDInput.getID().replace('\u00fd', ','));
		// The display strings are saved next to the IDs so that loadData can restore the visible
		// text without looking values up again.
		param.addParameter("branch display", branchInput.getDisplayString());
		param.addParameter("last sale display", lastSaleInput.getDisplayString());
		param.addParameter("product id display", prodIDInput.getDisplayString());
		param.addParameter("lifecycle display", lifecycleInput.getDisplayString());
		param.addParameter("product status display", prodStatusInput.getDisplayString());
		return param;
	}

	/**
	 * Override this method if you want to put up a dialog stopping the close
	 *
	 */
	public boolean windowCloseAllowed(ContentPane contentPane)
	{
		return true;
	}   

	/**
	 * Load the parameters.
	 *
	 * @param param The parameters
	 */
	public void loadData(WidgetParameters param)
	{
		if ( !param.getNonNullParamValue("branch display").equals("") ) {
			branchInput.setValue( new EDynArray( param.getNonNullParamValue("branch display") ) );
		}
		else {
			branchInput.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		}
		// Lifecycle, last sale and product ID are restored with setID plus a separate
		// setDisplayString call, while the other fields use setValue.
		lifecycleInput.setID(param.getNonNullParamValue("lifecycle"));
		buyLineInput.setValue(param.getNonNullParamValue("buylines").replace(',', '\u00fd'));
		daysSupplyInput.setValue(param.getNonNullParamValue("days supply"));
		daysInLfcInput.setValue(param.getNonNullParamValue("lifecycle days"));
		lastSaleInput.setID(param.getNonNullParamValue("last sale"));
		lastSaleInput.setDisplayString(param.getNonNullParamValue("last sale display"));
		buyerInput.setValue(param.getNonNullParamValue("buyer").replace(',', '\u00fd'));
		selCodeInput.setValue(param.getNonNullParamValue("select code"));
		commCodeInput.setValue(param.getNonNullParamValue("commodity code"));
		glTypeInput.setValue(param.getNonNullParamValue("gl type"));
		prodIDInput.setID(param.getNonNullParamValue("product id").replace(',', '\u00fd'));
		lifecycleInput.setDisplayString(param.getNonNullParamValue("lifecycle display"));
		// Product status gets back only its display text; the numeric "product status" key is not
		// read here.
		prodStatusInput.setDisplayString(param.getNonNullParamValue("product status display"));
		prodIDInput.setDisplayString(param.getNonNullParamValue("product id display"));

	}

}
