package com.obnedor.inputs;

import com.obnedor.EclipseWindowController;
import com.obnedor.ViewUserHistory;

/**
 * Customer Validation object. To be used by Customer InputField classes.<br><br>
 * 
 * The validation type selects the server validation routine; an optional
 * additional criterion can be passed and is appended after a comma.<br><br>
 * 
 * When help is requested on an empty field, a customer selection dialog is shown.
 */
public class CustomerValidation extends Validation
{

    /** The Filter given by the validation type. */
    private int filterType;
    
                            /** Indicates this field should search all possible bill to
                             * and ship to  customers */
    public static final int VALIDATION_TYPE_STBT = 0,
                            VALIDATION_TYPE_ST   = 1,
                            VALIDATION_TYPE_BT   = 2, 
                            VALIDATION_TYPE_BR   = 3,
                            VALIDATION_TYPE_BT_NP = 4,
							VALIDATION_TYPE_PROS = 5;
	
	
    /** Constructor that uses the default filter. */	
    public CustomerValidation()
    {
        // The default type adds no extra criterion and maps to the general customer id check.
        this(VALIDATION_TYPE_STBT,null);
    }

    /**
     * Constructor that takes only the second part of the filter string
     */
    public CustomerValidation(String passer)
    {
        this(VALIDATION_TYPE_STBT, passer);
    }
    
    /** Constructor that takes a filter type with optional additional criteria. */    
    public CustomerValidation(int validation_type, String passer)
    {
        // The validation string is the routine name, with ",passer" added when passer is present.
        // For example, type 1 with "X" gives "S:VERF.CUS.ST,X".
        super( getValidationString(validation_type)+
               (passer!=null?","+passer:""), "TENTITY;X;1;1");
        filterType = validation_type;
    }
    
    /**
     * VALIDATION_TYPE_STBT and any unknown number both fall to the default routine.
     */
    private static String getValidationString(int type)
    {
        String validation_string = null;
        
        switch(type)
        {
            case VALIDATION_TYPE_ST:
                validation_string = "S:VERF.CUS.ST";
                break;
            case VALIDATION_TYPE_BT:
                validation_string = "S:VERF.CUS.BT";
                break;
            case VALIDATION_TYPE_BR:
                validation_string = "S:VERF.CUS.BR";
                break;
            case VALIDATION_TYPE_BT_NP:
                validation_string = "S:VERF.CUS.BT.NP";
                break; 
            case VALIDATION_TYPE_PROS:
                validation_string = "S:VERF.CUS.PROSPECT";
                break;
            default:
                validation_string = "S:VERF.CUS.ID";
                break;
        }
        
        return validation_string;
    }
    
    public int validate(InputField field, Object word, boolean help, String validation_mode)
    {
        // If help is requested on an empty word, let the user pick a customer
        // from a dialog
        if (help && word.toString().equals(""))
        {
            // The dialog is opened with 6 and the filter type, so the choices follow this field's
            // validation type.
            ViewUserHistory customer_dialog = new ViewUserHistory
            		(6, filterType);

            word = EclipseWindowController.showDialog(field.getContentPane(),
                                   customer_dialog, true);
            
            // An empty result means the dialog gave no customer, so the field is marked invalid
            // right away.
            if (word.equals(""))
            {
                fireInvalidData(field);
                return 1;
            }

            // Data validation in the super class is sensitive to a leading '.'
            // character this indicates validation by customer ID.
            word = "."+word;
            // Mode "0" forces the id lookup, whatever mode the caller passed.
            validation_mode = "0";
        }
        return super.validate(field, word, help, validation_mode);
    }
    
    public String[] getValidationModes()
    {
        return new String[]{"Customer Index","Prospect Index"};
    }

    public int getDefaultHelpMode()
    {
        // This is index 1, "Prospect Index", in the list returned by getValidationModes.
        return 1;
    }

}
