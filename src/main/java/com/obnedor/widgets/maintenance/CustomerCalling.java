package com.obnedor.widgets.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomerCalling extends AbstractWidgetParamPanel
{
	private static final long serialVersionUID = 6371786292489652795L;

	/**
	 * Built in the field initializer, before the constructor runs, so the listener added there can
	 * rely on it; IDs and labels come from the two parallel lists below.
	 */
	protected InputField type_field = new InputField( "Type", new DataValidation( new EDynArray( TYPE_IDS ), new EDynArray( TYPES ) ), 20, true );
		
	protected InputField writer_field, in_sls_field, out_sls_field, via_field, customer_field;		
	protected BranchInputField branch_field;
	protected DateInput end_date_field;
	private EclipseCheckBox all_ship_tos, shipDate_ckbox;
	protected EclipseRadioButton include_box, exclude_box, only_box;
	protected NumberInput troubleDayField;
	protected InputField directOptionField;
	
	private final static String TYPES = "NEW ITEMS\u00FdTROUBLE\u00FdCANCEL\u00FdDIRECTS\u00FdLOT ITEMS\u00FdCREDIT";
	private final static String TYPE_IDS =  "1\u00FD2\u00FD3\u00FD4\u00FD5\u00FD6";
	
	/**
	 * Fields are created, sized, laid out and then the writer is locked for unauthorized users.
	 * The writer lock comes last so the value it sets is not overwritten by earlier setup.
	 */
	public CustomerCalling()
	{
		type_field.setValue( "1", "NEW ITEMS" ); 
		type_field.addInputChangeListener( new InputChangeListener() {

			@Override
			public void inputValueChanged( InputChangeEvent e )
			{
				// Only ID 2 (TROUBLE) enables the direct option, trouble days and ship-date box;
				// leaving TROUBLE clears the direct option, while choosing it resets the direct
				// option to Include.
				if( e.getNewID().equals( "2" ) )
				{
					directOptionField.setEnabled( true );
					directOptionField.setValue( "Include" );
					troubleDayField.setEnabled( true );
					shipDate_ckbox.setEnabled( true );
				}
				else
				{
					directOptionField.setEnabled( false );
					directOptionField.setValue( "" );
					troubleDayField.setEnabled( false );
					shipDate_ckbox.setEnabled( false );
				}
			}
			
		} );
		
		branch_field = new BranchInputField( "Branch", 20, true, false, true );
		end_date_field = new DateInput( "End Date", true );		
		writer_field = new InputField( "Writer", new Validation( "INITIALS", "MCU" ), 20, true, "Writer Selection", "" );
		in_sls_field = new InputField( "In Salesperson", new Validation( "INITIALS", "MCU" ), 20, true, "In Salesperson Selection", "" );
		out_sls_field = new InputField( "Out Salesperson", new Validation( "INITIALS", "MCU" ), 20, true, "Out Salesperson Selection", "" );
		via_field = new InputField( "Ship Via", new Validation( "S:VERF.BR.SHIPVIA", "" ), 20, true, "Via Selection", "" );
		customer_field = new InputField( "customer", new CustomerValidation(), -1, true, "Customer Selection", "" );
		all_ship_tos = new EclipseCheckBox( "Ship-tos Option", "Include All Ship-tos For Selected Bill-tos");
		troubleDayField = new NumberInput("tdays");
		troubleDayField.setPreferredWidth( 7 );
		troubleDayField.setEnabled( false );
		shipDate_ckbox = new EclipseCheckBox( "Trouble Date Option", "Use original ship date to calculate trouble days");
		shipDate_ckbox.setEnabled( false );
		// The choice list starts with an empty entry, so a blank direct option is valid; the
		// constructor still starts it at Include while disabled.
		directOptionField = new InputField("directOpt", new DataValidation(",Only,Include,Exclude"), -1, true);
		directOptionField.setEnabled( false );
		directOptionField.setValue( "Include" );
		directOptionField.setPreferredWidth( 7 );
		
		branch_field.setPreferredWidth( 7 );
		type_field.setPreferredWidth( 7 );
		end_date_field.setPreferredWidth( 7 );
		writer_field.setPreferredWidth( 7 );
		in_sls_field.setPreferredWidth(7);
		out_sls_field.setPreferredWidth( 7 );
		via_field.setPreferredWidth( 7 );
		customer_field.setPreferredWidth( 24 );
		
		// Include is created selected, so a new panel reports credit type 1 until the user picks
		// another button.
		include_box = new EclipseRadioButton( "x1", "Include", true );
		include_box.setMnemonic('I');
		exclude_box = new EclipseRadioButton( "x2", "Exclude" );
		exclude_box.setMnemonic('x');
		only_box = new EclipseRadioButton( "x3", "Only" );	
		only_box.setMnemonic('y');

		
		// Grouping makes the three buttons mutually exclusive, which getCreditType depends on to
		// return a single value.
		ButtonGroup b = new ButtonGroup();
		b.add( include_box );
		b.add( exclude_box );
		b.add( only_box );			
		
		JPanel box_panel = new JPanel( new GridLayout( 3, 1 ) );
		box_panel.add( include_box );
		box_panel.add( exclude_box );
		box_panel.add( only_box );
		box_panel.setBorder( BorderFactory.createTitledBorder( "Credits" ) );		
		
		JPanel fields_panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0; gc.gridy = 0;
				
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;	
		gc.weightx = 1.0;	
		
		// Branch gets its own LabelBorder with a JLabel rather than createTitledBox, so the Alt+B
		// mnemonic moves focus to the branch field.
		JPanel pn = new JPanel(new BorderLayout());
		pn.add(branch_field,BorderLayout.CENTER);
		JLabel lbel = new JLabel("Branch");
		lbel.setDisplayedMnemonic('B');
		lbel.setLabelFor(branch_field);
		LabelBorder lbord = new LabelBorder(pn, lbel, LabelBorder.TOP_LEFT);
		pn.setBorder(lbord);
		
		fields_panel.add(pn, gc); 
		gc.gridx++;			
		fields_panel.add(createTitledBox( "Type", type_field), gc);
		gc.gridx++;
		fields_panel.add(createTitledBox( "Writer", writer_field), gc);
		gc.gridx++;
		fields_panel.add(createTitledBox( "Via", via_field), gc);
		gc.gridx = 0; gc.gridy = 1;
		fields_panel.add(createTitledBox( "End Date", end_date_field), gc);
		gc.gridx++;
		fields_panel.add(createTitledBox( "In Salesperson", in_sls_field), gc);
		gc.gridx++;
		fields_panel.add(createTitledBox( "Out Salesperson", out_sls_field), gc);
		gc.gridx++;
		fields_panel.add(createTitledBox( "Customer", customer_field), gc);
		
		gc.gridx = 0; gc.gridy = 2;
		fields_panel.add(createTitledBox("Trouble Days",troubleDayField),gc);
		gc.gridx ++;
		fields_panel.add(createTitledBox("Direct Options",directOptionField),gc);
		// Skips column 2, leaving the Ship-Tos box in column 3 under Customer.
		gc.gridx += 2;
		fields_panel.add(createTitledBox("Ship-Tos Option", all_ship_tos),gc);
		gc.gridx = 0;
		gc.gridy = 3; 
		// Gridwidth stays 3 only for this last add, so the ship-date box spans columns 0 through
		// 2.
		gc.gridwidth = 3;
		fields_panel.add(createTitledBox("Trouble Date Option", shipDate_ckbox), gc);
		
		this.setLayout( new GridBagLayout() );
		GridBagConstraints g = Tools.createConstraints();
		g.weightx = 1.0;
		add( fields_panel, g );
		
		// The Credits panel sits right of the fields with zero weight, so the fields panel absorbs
		// all extra width.
		g.gridx = 1;
		g.weightx = 0.0;
		add( box_panel, g );
		
		// set the writer, allow it to be changed if authorized
		int level = Authorization.getLevel( "CALLING.QUEUE" );
		if( level == 1 ) // not authorized
		{
			writer_field.setValue( EclipseSession.getUserID() );
			writer_field.setEnabled( false );
		}
	
	}
	
	/**
	 * Wraps a control in a BorderLayout panel with a titled border, giving each grid cell its
	 * caption.
	 */
	private JPanel createTitledBox( String title, Component com )
	{
		JPanel p = new JPanel( new BorderLayout() );
		p.add( com, BorderLayout.CENTER );
		p.setBorder( BorderFactory.createTitledBorder( title ) );
		return p;
	}
	
	@Override
	public WidgetParameters getParameters()
	{
		WidgetParameters param = new WidgetParameters();
		param.addParameter( "type", type_field.getID() );
		param.addParameter( "writer", writer_field.getID().replace( '\u00FD', ',' ) );
		param.addParameter( "inside salesperson", in_sls_field.getID().replace( '\u00FD', ',' ) );		
		param.addParameter( "branch", branch_field.getID().replace( '\u00FD', ',' ) );		
		param.addParameter( "end date", end_date_field.getID() );
		param.addParameter( "outside salesperson", out_sls_field.getID().replace( '\u00FD', ',' ) );
		param.addParameter( "ship via", via_field.getID().replace( '\u00FD', ',' ) );
		param.addParameter( "trouble days",troubleDayField.getID() );
		param.addParameter("direct option",directOptionField.getID());
		// Credit is stored as the digit from getCreditType; display branch keeps the branch text
		// so loadData can recognise ALL.
		param.addParameter( "credit", "" + getCreditType() );
		param.addParameter( "display branch", branch_field.getDisplayString() );
		// The customer ID string is passed through Tools.lower twice, once as a string and once
		// wrapped in an EDynArray.
		EDynArray customerData = new EDynArray (Tools.lower(customer_field.getID()));
		param.addParameter( "customer", Tools.lower(customerData) );
		// Checkboxes are stored as 1 or 0, matching the equals("1") tests in loadData.
		if( all_ship_tos.isSelected() )
			param.addParameter( "all ship-tos", "1" );
		else
			param.addParameter( "all ship-tos", "0" );
		if( shipDate_ckbox.isSelected() )
			param.addParameter( "original shipdate", "1" );
		else 
			param.addParameter( "original shipdate", "0" );
			
		return param;
	}

	@Override
	public boolean windowCloseAllowed( ContentPane contentPane )
	{
		if( branch_field.getID().equals( "" ) )
		{
			EclipseOptionPane.showErrorMessage( "er1", contentPane, "Branch is required." );
			branch_field.requestFocus();
			return false;
		}
		else if( type_field.getID().equals( "" ) )
		{
			EclipseOptionPane.showErrorMessage( "er2", contentPane, "Type is required." );
			type_field.requestFocus();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Falls through to 3 (Only) when neither Include nor Exclude is selected, which the button
	 * group makes equivalent to Only being chosen.
	 */
	private int getCreditType()
	{
		if( include_box.isSelected() )
			return 1;
		else if( exclude_box.isSelected() )
			return 2;
		else return 3;
	}

	@Override
	public void loadData( WidgetParameters param )
	{
		String type = param.getNonNullParamValue("type");
		// The position found in TYPE_IDS picks the label at the same position in TYPES, so stored
		// type 5 displays as LOT ITEMS. If no position is found, the field keeps its current
		// value, which is NEW ITEMS on a fresh panel.
		int pos = Tools.locate( type, TYPE_IDS, 1, 0 );
		if ( pos > 0 )
			type_field.setValue( type,new EDynArray(TYPES).toString(1,pos));
		// Tests the label rather than the ID, mirroring the listener's ID 2 check. Unlike the
		// listener, it does not reset the direct option, which is restored further down.
		if(type_field.getDisplayString().equals("TROUBLE") )
		{
			directOptionField.setEnabled( true );
			troubleDayField.setEnabled( true );
			shipDate_ckbox.setEnabled( true );
		}
		else
		{
			directOptionField.setEnabled( false );
			troubleDayField.setEnabled( false );
			shipDate_ckbox.setEnabled( false );
			
		}
		writer_field.setValue( param.getNonNullParamValue( "writer" ).replace( ',', '\u00FD' ) );
		in_sls_field.setValue( param.getNonNullParamValue( "inside salesperson" ).replace( ',', '\u00FD' ) );
		// When the saved display text is ALL, the branch field is set from that text instead of
		// from the stored branch list.
		if( param.getNonNullParamValue( "display branch" ).equals("ALL") )
			branch_field.setValue( new EDynArray(param.getNonNullParamValue( "display branch" )));
		else
			branch_field.setSelectedBranches( new EDynArray(param.getNonNullParamValue( "branch" ).replace( ',', '\u00FD' )));
		customer_field.setValue(param.getNonNullParamValue("customer").replace( '\u00FB', '\u00FD' ));
		// An empty customer also forces the ship-tos box off, whatever was saved.
		if(customer_field.getID().isEmpty())
		{
			customer_field.setValue( "" );
			all_ship_tos.setSelected(false);
		}
		else
		{
		// Stored customer IDs are converted to display values through the given lookup spec before
		// being shown.
		EDynArray disps = Tools.convertIDS( customer_field.getID(), "TENTITY;X;1;1" );
		customer_field.setValue(disps);
		all_ship_tos.setSelected(param.getNonNullParamValue("all ship-tos").equals("1"));
		}
		// The saved end date goes through realDate and then becomes a Java date for the date
		// input.
		end_date_field.setDate( ToolsDateTime.convertDateEclipseToJava( ToolsDateTime.realDate( param.getNonNullParamValue( "end date" ) ) ) );
		out_sls_field.setValue( param.getNonNullParamValue( "outside salesperson" ).replace( ',', '\u00FD' ) );
		via_field.setValue( param.getNonNullParamValue( "ship via" ).replace( ',', '\u00FD' ) );
		troubleDayField.setValue(param.getNonNullParamValue( "trouble days"));
		directOptionField.setValue( param.getNonNullParamValue( "direct option"));
		// Only 1 and 3 are matched exactly, so 2, blank or any other value selects Exclude. A
		// panel loaded without a credit entry therefore shows Exclude, whereas a new one shows
		// Include.
		String cred = param.getNonNullParamValue( "credit" );
		if( cred.equals("1") )
			include_box.setSelected( true );
		else if( cred.equals("3") )
			only_box.setSelected( true );
		else exclude_box.setSelected( true );
		String oship = param.getNonNullParamValue( "original shipdate" );
		if( oship.equals("1") )
			shipDate_ckbox.setSelected( true );
		else
			shipDate_ckbox.setSelected( false );
		
		
		// The auto-update control record is keyed by the current user ID, and a null read is
		// replaced by an empty array.
		EDynArray au = Tools.readControlRecord( "CALLING.Q.AUTO.UPDATE~" + EclipseSession.getUserID() );
		if( au == null )
			au = new EDynArray( "" );
	}
}
