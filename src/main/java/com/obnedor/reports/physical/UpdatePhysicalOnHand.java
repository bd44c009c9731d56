/*
 * Collects the parameters for a server-side routine that updates physical on-hand counts, on two
 * tabs: count selection and error handling. Choosing a count ID reads its WORK.MISC record to fill
 * the read-only fields and to set postNum and lockDate, which later validation and parameter
 * building read. Switching between a control-number range and a price line swaps which fields are
 * shown and required. runReportAllowed validates the input, runs a G/L period check when a lock
 * date exists, and saves the screen settings; getParameterList then packs the fields into a
 * multivalued array.
 */
package com.obnedor.reports.physical;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class UpdatePhysicalOnHand extends AbstractReportPane
{
    /**
     * Taken from attribute 2 of the count record, the same value shown as Branch, and used to
     * build the CONTROL.BR key in getParameterList. A failed count lookup does not clear it, so it
     * keeps the previous count's value.
     */
    String postNum;
    /**
     * Attribute 7 of the count record; null or empty means no lock date. It decides whether the
     * Nulls box can be used and whether the G/L period check runs. A failed lookup leaves it
     * unchanged.
     */
    String lockDate;

    //-------------------------------
    //--------------------------------
    // Data members
    //-------------------------------
    //-------------------------------

    private boolean              runAllowed;
    private String				 errorMessage;
	
    private InputField			 countIdField;
    private InputField			 titleField;
    private InputField			 branchField;
    private InputField			 lastControlField;
    private InputField			 controlOrPriceLineField;
    private NumberInput			 startControlField;
    private NumberInput			 endControlField;
    private JLabel				 startControlLabel;
    private JLabel				 endControlLabel;
    private InputField			 priceLineField;
    private InputField			 costBasisField;
    private JLabel				 priceLineLabel;
    private JLabel				 costBasisLabel;
    private DateInput           priceDateField;
    private EclipseCheckBox		 nullsCheckBox;
    private InputField           GLAcctField;
    private EclipseTabbedPane	 tabbedPane;
    private EclipseRadioButton   updateCounts;
    private EclipseRadioButton   updateCountsNewControl;

    /**
     * Attribute 1 holds the cost basis and attribute 2 whether "update counts without errors" is
     * selected. Attribute 3 is written by recordScreenSettings but is not read back by
     * getUserScreenSettings.
     */
    private EDynArray      		screenSettings;

    private static final String USER_SCREEN_SETTINGS = "Update Physical On Hand Settings";

    private static final long serialVersionUID = -3887706137031700412L;

    /**
     * getUserScreenSettings writes to costBasisField and to the radio buttons, so it must run
     * after both tab panels are built; called earlier it would find those fields null.
     */
    @Override
    protected void buildComponents()
    {
        setLayout( new BorderLayout() );

        tabbedPane = new EclipseTabbedPane();
        tabbedPane.addTab("Count Selection", createCountSelectionPanel());
        tabbedPane.addTab("Error Handling",  createErrorOptionsPanel());
		
        add( tabbedPane);
        
        getUserScreenSettings();
    }
    
    protected InputPanel createCountSelectionPanel()
    {
    	InputPanel countPanel = new InputPanel();
    	
    	// The validation names WORK.MISC and the PHYS: prefix, the same file and key prefix that
    	// inputValueChanged reads. The listener is what makes a new count ID trigger that lookup.
    	countIdField       = new InputField( "CountID", new Validation("WORK.MISC,1,,PHYS:", ""), 10, false);
    	countIdField.setAsInitialIDField(true);
    	countIdField.addInputChangeListener(this);
    	titleField         = new InputField( "Title");
    	titleField.setEditable(false);
    	branchField        = new InputField( "Branch" );
    	branchField.setEditable(false);
    	lastControlField   = new InputField( "LastControl");
    	lastControlField.setEditable(false);

    	
    	// The default "Ctrl #" fits the initial layout: the control range is shown and required,
    	// and the price line is hidden further down.
    	controlOrPriceLineField   = new InputField("ControlOrPriceLine", new DataValidation(",Ctrl #,Prc Line"), 20, true);
		controlOrPriceLineField.setValue("Ctrl #");
		controlOrPriceLineField.addInputChangeListener(this);
    	
    	startControlLabel = new JLabel("Start Control #");
		startControlField = new NumberInput( "StartControl" );
		endControlLabel = new JLabel("End Control #");
		endControlField   = new NumberInput( "EndControl");
		priceLineLabel = new JLabel("Price Line");
        priceLineField  = new InputField("PriceLine", new Validation("PRICE.LINE","MCU"), 30, true);
		costBasisLabel = new JLabel("Cost Basis");
		costBasisField = new InputField( "CostBasis", new Validation( "S:VERF.GLOBAL.BASIS" , "" ), 30, true);
		priceDateField = new DateInput("Price Date", true );
		nullsCheckBox  = new EclipseCheckBox("Nulls");
        nullsCheckBox.addInputChangeListener(this);
        GLAcctField   = new InputField( "GLAcct",  new Validation( "S:VERF.GL,INVA~~NODYN" , "TGENLED;X;3;3" )
                                   , 35, false);
		
        // Default G/L account taken from the posting table
        String default_gl_account_id = GLAuto.getPosting( 12 );
        // The account ID is converted to its description with the same conversion code the field's
        // validation uses. If the session call fails, the field is blanked rather than left with
        // an ID that has no description.
        try
        {
	        @SuppressWarnings("deprecation")
	        String default_gl_account_description = Tools.oconv( default_gl_account_id,  "TGENLED;X;3;3" );
	        GLAcctField.setValue(default_gl_account_id, default_gl_account_description);
        }
        catch( SessionException ex )
        {
			GLAcctField.setValue("");
        }
		
		// Start and end control are registered here because control-number mode is the default;
		// inputValueChanged removes or re-adds them when the mode changes. Price line is never
		// made required.
		addRequiredField( startControlField , "Missing Required Field: Start Control #");
		addRequiredField( endControlField , "Missing Required Field: End Control #");
		addRequiredField( costBasisField , "Missing Required Field: Cost Basis Field");
		addRequiredField( priceDateField , "Missing Required Field: Price Date");
		addRequiredField( GLAcctField,    "Missing Required Field: G/L Acct");
    
    	final JLabel countIDLabel = new JLabel("Count ID#");
    	countPanel.add( countIDLabel , countIdField);
    	countPanel.add( new JLabel("Title") , titleField);
    	countPanel.add( new JLabel("Branch") , branchField );
    	countPanel.add( new JLabel("Last Control #") , lastControlField );
    	countPanel.add( new JLabel("Ctrl #/Prc Line") , controlOrPriceLineField );
    	countPanel.add( startControlLabel, startControlField );
    	countPanel.add( endControlLabel, endControlField);
    	countPanel.add( priceLineLabel, priceLineField );
    	countPanel.add( costBasisLabel, costBasisField );
    	countPanel.add( new JLabel("Price Date") , priceDateField);
    	countPanel.add( new JLabel("Nulls = 0") , nullsCheckBox);
        countPanel.add( new JLabel("G/L Acct") , GLAcctField);
        
    	// Hidden at first to match the default "Ctrl #" choice; inputValueChanged swaps it with
    	// the control-range fields.
    	priceLineLabel.setVisible(false);
        priceLineField.setVisible(false);
    	
    	return countPanel;	
    }
    
    protected JPanel createErrorOptionsPanel()
    {
    	updateCounts = new EclipseRadioButton("UpdateNoErrors", "", true);
    	updateCountsNewControl = new EclipseRadioButton("UpdateAndAdd", "", false);
    	
    	updateCounts.addActionListener(this);
    	updateCountsNewControl.addActionListener(this);
    	
    	// The group makes the two options mutually exclusive; getUserScreenSettings later selects
    	// one from the saved settings.
    	ButtonGroup errorOptions = new ButtonGroup();
    	errorOptions.add(updateCounts);
    	errorOptions.add(updateCountsNewControl);
  
    	JLabel updateCountsLabel = new JLabel("Update counts without errors");
    	
    	JPanel updateCountsPanel = new JPanel( new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
      
        gc.insets  = new Insets( 2, 0, 15, 0);
        gc.anchor  = GridBagConstraints.NORTHWEST;
        
        gc.gridx   = 0;
        gc.gridy   = 0;
        gc.gridwidth  = 1;
        
        updateCountsPanel.add( updateCounts , gc);
        
        gc.gridx ++;
        
        updateCountsPanel.add( updateCountsLabel , gc);
        
    	// The second option's text is split over this label and the one in the next row. That row
    	// starts with a blank spacer label so the second line sits under the text, not under a
    	// radio button.
    	JLabel updateCountsLabel2 = new JLabel("Update counts without errors AND create new");
    	
    	JPanel updateCountsPanel2 = new JPanel( new GridBagLayout());
        GridBagConstraints gc1 = new GridBagConstraints();
      
        gc1.anchor  = GridBagConstraints.NORTHWEST;
        
        gc1.gridx   = 0;
        gc1.gridy   = 0;
        gc1.gridwidth  = 1;
        
        updateCountsPanel2.add( updateCountsNewControl , gc1);
        
        gc1.gridx ++;
        
        updateCountsPanel2.add( updateCountsLabel2 , gc1);
		
    	JLabel updateCountsLabel3 = new JLabel("control file for any counts containing errors");
    	
    	JPanel updateCountsPanel3 = new JPanel( new GridBagLayout());
        GridBagConstraints gc2 = new GridBagConstraints();
      
        gc2.anchor  = GridBagConstraints.NORTHWEST;
        
        gc2.gridx   = 0;
        gc2.gridy   = 0;
        gc2.gridwidth  = 1;
        
        updateCountsPanel3.add( new JLabel("     "), gc2);
    	
        gc2.gridx ++;
        
        updateCountsPanel3.add( updateCountsLabel3 , gc);
        
    	JPanel errorOptionsPanel = new JPanel( new GridBagLayout());
        GridBagConstraints gc3 = new GridBagConstraints();
        
        gc3.anchor  = GridBagConstraints.NORTHWEST;
        
        gc3.gridx   = 0;
        gc3.gridy   = 0;
        gc3.gridwidth  = 1;
        
        errorOptionsPanel.add( updateCountsPanel, gc3 );
        
        gc3.gridy ++;
        
        errorOptionsPanel.add( updateCountsPanel2, gc3 );
        
        gc3.gridy ++;
        
        errorOptionsPanel.add( updateCountsPanel3, gc3 );
    
        errorOptionsPanel.setBorder( BorderFactory.createTitledBorder("Error Handling Options") );
    	
        JLabel messageLabel1 = new JLabel("If errors occur, the system automatically sends a ");
        JLabel messageLabel2 = new JLabel("report to your hold file with details.");
    	
        JPanel messagePanel = new JPanel( new GridBagLayout());
        GridBagConstraints gc4 = new GridBagConstraints();
       
        gc4.insets = new Insets(0, 5, 0, 0);
        gc4.anchor  = GridBagConstraints.NORTHWEST;
        
        gc4.gridx   = 0;
        gc4.gridy   = 0;
        gc4.gridwidth  = 1;
        
        messagePanel.add( messageLabel1, gc4);
        
        gc4.gridy ++;
        
        messagePanel.add( messageLabel2, gc4);
    	
    	JPanel errorPanel = new JPanel( new GridBagLayout());
        GridBagConstraints gc5 = new GridBagConstraints();
        
        gc5.insets = new Insets(5, 0, 5, 0);
        gc5.anchor  = GridBagConstraints.NORTHWEST;
        
        gc5.gridx   = 0;
        gc5.gridy   = 0;
        gc5.gridwidth  = 1;
        
        errorPanel.add( messagePanel, gc5);
        
        gc5.gridy ++;
        
        errorPanel.add( errorOptionsPanel, gc5);
        
        final JPanel errorHandlingPanel = new JPanel( new BorderLayout() );
        errorHandlingPanel.add( errorPanel, BorderLayout.NORTH);
    	
        return errorHandlingPanel;
    }
    
    @Override
    protected String getPhantomRoutine()
    {
        // Name of the routine that the base class runs with the array built by getParameterList.
        return "PHYS.PH.UPD.ONHAND";
    }
    
    @Override
    protected String getReportTitle()
    {
    	return "Update Physical On Hand";
    }
    
    @Override
    public void inputValueChanged( InputChangeEvent event )
    {
    	if (event.getSource().equals(countIdField))
    	{
            // The record key is "PHYS:" plus the entered ID. When no record exists only title,
            // branch and last control are cleared; price date, lockDate and postNum keep their
            // earlier values.
            String phys_id = "PHYS:" + countIdField.getDisplayString();
            
    		EDynArray retArray = Tools.readRecord("WORK.MISC", phys_id);
    		
    		if( retArray == null )
    		{
                titleField.setValue("");    
                branchField.setValue("");
                lastControlField.setValue("");
                return;    
            }
            
    		postNum            = retArray.get(2).toString();
    		
    		titleField.setValue(retArray.get(1));
    		branchField.setValue(retArray.get(2));
            
    		// Attribute 4 is stored in the internal date format and is converted for the date
    		// input; getParameterList converts it back.
    		priceDateField.setDate(ToolsDateTime.convertDateEclipseToJava(retArray.get(4).toString()));
    		lockDate = retArray.get(7).toString();
            
    		// Shows attribute 6 minus one, so a stored 15 is shown as last control 14. An empty
    		// attribute leaves the field blank, which turns off the end-control limit in
    		// runReportAllowed.
    		if(!retArray.get(6).toString().equals(""))
    		{
                lastControlField.setValue(Integer.toString(retArray.toInt(6) - 1));    
            }
    		else
    		{
                lastControlField.setValue("");    
            }
		}
    	else if (event.getSource().equals(controlOrPriceLineField))
    	{
    		// Any ID other than "Ctrl #", including "Prc Line" or blank, switches to price-line
    		// mode and drops the control-range required checks.
    		if (controlOrPriceLineField.getID().equals("Ctrl #"))
    		{
    			priceLineLabel.setVisible(false);
    			priceLineField.setVisible(false);
    			startControlLabel.setVisible(true);
                startControlField.setVisible(true);
                endControlLabel.setVisible(true);
                endControlField.setVisible(true);
                addRequiredField(startControlField , "Missing Required Field: Start Control #");
                addRequiredField(endControlField ,   "Missing Required Field: End Control #");
    		}
    		else
    		{
    			startControlLabel.setVisible(false);
                startControlField.setVisible(false);
                endControlLabel.setVisible(false);
                endControlField.setVisible(false);
                priceLineLabel.setVisible(true);
                priceLineField.setVisible(true);
                removeRequiredField(startControlField);
                removeRequiredField(endControlField);
    		}
    	}
    	else if (event.getSource().equals(nullsCheckBox))
    	{
    		// With no lock date the box is forced to NO and disabled, and an error is shown. No
    		// shown code enables it again, so it stays disabled even if a later count has a lock
    		// date.
    		if (lockDate == null || lockDate.isEmpty())
    		{
    			nullsCheckBox.setValue( "NO" );
    			nullsCheckBox.setEnabled(false);
    			EclipseOptionPane.showMessageDialog("", this, "Warning! No Count Lock date Specified! Only items with Count Date can be updated", getTitle() + " Error" , JOptionPane.ERROR_MESSAGE);
    		}
    	}
    }

    @Override
    public boolean hasPrintAbility()
    {
        // The routine's output is not printed from this pane.
        return false;
    }
    
    @Override
    protected boolean runReportAllowed()
    {
    	runAllowed = true;
    	errorMessage = "Your report cannot run with the current parameters. Check the following:";
    	
        // check required fields
        boolean requiredFields = checkRequiredFields();
        
        if( !requiredFields )
        {
            return false;    
        }

        if ("Ctrl #".equals(controlOrPriceLineField.getID()))
        {
        	// Only a start above the end fails: start 20 with end 10 is rejected, while start 10
        	// with end 10 passes.
        	if (startControlField.getLongValue() > endControlField.getLongValue())
        	{
        		errorMessage += "\n  - Start Control # must be less than End Control #";
        		runAllowed = false;
        	}
        	
        	// The end must not exceed last control. With last control "14", end 15 is rejected and
        	// end 14 passes. The field only ever holds text from Integer.toString or an empty
        	// string, so parseInt gets digits here.
        	if (!lastControlField.getID().isEmpty() && endControlField.getLongValue() > Integer.parseInt(lastControlField.getID()))
        	{
        		errorMessage += "\n  - End Control # must be less than Last Control #";
        		runAllowed = false;
        	}
        }
        
        // The G/L check runs only when the count has a lock date. The runnable may append to
        // errorMessage and clear runAllowed, so the runAllowed test below is placed after this
        // call.
        if (lockDate != null && !lockDate.isEmpty())
        {    
        	EclipseOptionPane.showProcessingDialog("productType", this, "Calculating, please wait...", "Run Report", getCalculatingRunnable());
        }
        
    	if (!runAllowed)
    	{
    		errorMessage += "\nCorrect any errors and restart your report.";
    		EclipseOptionPane.showMessageDialog("", this, errorMessage, getTitle() + " Error" , JOptionPane.ERROR_MESSAGE);
    	}
        
    	// Settings are saved even when the run is refused, as long as the required fields were
    	// present.
    	recordScreenSettings();
    	
        return runAllowed;
    }
    
    private Runnable getCalculatingRunnable()
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
            	boolean dateOk = true;
            	
                // The subroutine takes four arguments: the lock date goes in argument 0, "A" in
                // argument 2, and argument 1 returns the result, which uniBoolean turns into a
                // boolean.
                EclipseSubroutine productSubr = new EclipseSubroutine("CHK.GL.POST", 4);
                
                try
                {
                	productSubr.setArg( 0,  lockDate);
                	productSubr.setArg( 2,  "A");                	
                	productSubr.call();
                	
                	dateOk = Tools.uniBoolean( productSubr.getArg( 1 ) );

                	if (!dateOk)
                	{
                		errorMessage += "\n  - Lock Date cannot be in a closed G/L period.";
                		runAllowed = false;
                	}
                }
                catch( com.obnedor.SessionException ex )
                {
                    // A failed call only shows a message; runAllowed is left unchanged, so the
                    // report can still run.
                    EclipseOptionPane.showMessageDialog("", UpdatePhysicalOnHand.this, "Error running the CHK.GL.POST Subroutine" , getTitle() + " Error" , JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        
        return runnable;
    }
    
    @Override
    public EDynArray getParameterList()
    {
        EDynArray retVal = new EDynArray();
        // Looks up the post-dated control entry for postNum. A non-empty record leads to the
        // picking question below.
        EDynArray postArray = Tools.readRecord("CONTROL.BR", "PHYS.POST.DATED~" + postNum);
        
        // Layout: 1 count ID, 2 and 3 control range, 4 mode, 5 cost basis, 6 price line, 7 price
        // date, 8 nulls and post-dated answer as values 1 and 2, 9 G/L account, 10 the
        // create-new-control flag. The range and price line are both sent whichever mode is
        // active.
        retVal.set ( 1, countIdField.getDisplayString());
        retVal.set ( 2, startControlField.getID());
        retVal.set ( 3, endControlField.getID());
        if ("Ctrl #".equals(controlOrPriceLineField.getID()))
        {
        	// Mode code: 1 for a control-number range, 2 for a price line.
        	retVal.set(4, 1);
        }
        else
        {
        	retVal.set(4, 2);
        }
        retVal.set( 5, costBasisField.getID());
        retVal.set( 6, priceLineField.getID());
        retVal.set( 7, ToolsDateTime.convertDateJavaToEclipse( priceDateField.getDate() ) );
        // An unchecked box sends empty, a checked but disabled box sends "0", and otherwise the
        // box's own value is sent.
        if( !nullsCheckBox.isSelected() )
        {
        	retVal.set( 8,  1, "" );    
        }
        else if( !nullsCheckBox.isEnabled() )
        {
        	retVal.set( 8,  1, "0" );    
        }
        else
        {
        	retVal.set( 8, 1, nullsCheckBox.getValue()  );
        }
        if (postArray != null && !postArray.toString().isEmpty())
        {
            // If the dialog returns neither yes nor no, value 2 of attribute 8 is left unset.
            int value = EclipseOptionPane.showConfirmDialog("", this, "Have you picked all post dated orders?", getTitle(), EclipseOptionPane.YES_NO_OPTION );
            
            // 6 = yes, 1 = no
            if (value == EclipseOptionPane.YES_OPTION)
            {
            	retVal.set ( 8,  2,  "1");
            }
            else if (value == EclipseOptionPane.NO_OPTION)
            {
            	retVal.set ( 8,  2,  "0");
            }
        }
        else
        {
        	retVal.set ( 8,  2,  "");
        }
        retVal.set(9, GLAcctField.getID());
        // True only when the option that also creates a control file for counts with errors is
        // selected.
        retVal.set(10, updateCountsNewControl.isSelected());
        
        return retVal;
    }
    
    /**
     * Defaults used when nothing is saved: blank cost basis and "update counts without errors"
     * selected.
     */
    private void setupDefaultScreenSettings()
    {
        screenSettings = new EDynArray();
        screenSettings.set(1, "");
        screenSettings.set(2, true);     
    }
    
    private void getUserScreenSettings()
    {
        String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
        
        if(defaults.isEmpty())
        {
            setupDefaultScreenSettings();
        }
        else
        {
            // The counterpart of the lowerString(1) call in recordScreenSettings, turning the
            // stored string back into separate attributes.
            screenSettings = new EDynArray(defaults).raise(1);
        }
        
        costBasisField.setValue(screenSettings.get(1).toString());
        // True selects "update counts without errors"; false selects the option that also creates
        // a new control file.
        boolean updateErrors = screenSettings.get(2).toBoolean();
        
        if (updateErrors)
        {
            updateCounts.setSelected(true);
        }
        else
        {
            updateCountsNewControl.setSelected(true);
        }
    }
    
    private void recordScreenSettings()
    {
        // Saves the current cost basis and radio choices so the next screen opens with them;
        // getUserScreenSettings reads them back.
        screenSettings.set(1, costBasisField.getID().toString());
        screenSettings.set(2, updateCounts.isSelected());
        screenSettings.set(3, updateCountsNewControl.isSelected());
        
        setScreenSetting(USER_SCREEN_SETTINGS, screenSettings.lowerString(1));
    }
}
