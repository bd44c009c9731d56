/*
 * Keeps a fixed list of import action classes as two parallel dynamic arrays, one of descriptions
 * and one of fully qualified class names. The constructor fills both arrays and hands them to the
 * DataValidation base through setDataList. The two static helpers translate between a description
 * and its class: they find the entry's position in one array and read the same position in the
 * other.
 */
package com.obnedor.importutils;

import com.obnedor.EDynArray;
import com.obnedor.inputs.DataValidation;

public final class ActionClassValidation extends DataValidation
{

    /**
     * Row 1 of this array pairs by position with row 1 of classes, at positions 1 through 9.
     * Adding an action means setting both arrays at the same next position.
     */
    private EDynArray descriptions = new EDynArray();
    private EDynArray classes = new EDynArray();

    /**
     * ActionClassValidation Constructor with no args
     */
    public ActionClassValidation()
    {
        // Generic Action Class
        descriptions.set(1, 1, "Generic Create/Update Action Class"); //$NON-NLS-1$ 
        classes.set(1, 1, "com.obnedor.importutils.actions.GenericActionsClass"); //$NON-NLS-1$ 

        // Generic Auto-Create Action Class
        descriptions.set(1, 2, "Generic Auto-Create Only Action Class"); //$NON-NLS-1$ 
        classes
                .set(1, 2, "com.obnedor.importutils.actions.GenericAutoCreateActionsClass"); //$NON-NLS-1$ 

        // Generic Create Action Class (specify IDs in the import file)
        descriptions.set(1, 3, "Generic Create (ID-specified) Action Class"); //$NON-NLS-1$ 
        classes
                .set(1, 3, "com.obnedor.importutils.actions.GenericCreateActionsClass"); //$NON-NLS-1$ 

        // Generic Update Only Action Class
        descriptions.set(1, 4, "Generic Update Only Action Class"); //$NON-NLS-1$ 
        classes
                .set(1, 4, "com.obnedor.importutils.actions.GenericUpdateActionsClass"); //$NON-NLS-1$ 

        // Payable Actions Class
        descriptions.set(1, 5, "Payable Actions Class"); //$NON-NLS-1$ 
        classes.set(1, 5, "com.obnedor.importutils.actions.PayableActionsClass"); //$NON-NLS-1$ 

        // Pricing Actions Class
        descriptions.set(1, 6, "Pricing Actions Class"); //$NON-NLS-1$ 
        classes.set(1, 6, "com.obnedor.importutils.actions.PricingImportActionsClass"); //$NON-NLS-1$ 

        // Matrix Actions Class
        descriptions.set(1, 7, "Matrix Actions Class"); //$NON-NLS-1$ 
        classes.set(1, 7, "com.obnedor.importutils.actions.MatrixImportActionsClass"); //$NON-NLS-1$ 

        // Order Entry Actions Class
        descriptions.set(1, 8, "Order Entry Actions Class"); //$NON-NLS-1$ 
        classes.set(1, 8, "com.obnedor.importutils.actions.OrderImportActionsClass"); //$NON-NLS-1$ 

        // Bank Reconciliation Actions Class
        descriptions.set(1, 9, "Bank Reconciliation Actions Class"); //$NON-NLS-1$ 
        classes
                .set(1, 9, "com.obnedor.importutils.actions.BankReconciliationActionsClass"); //$NON-NLS-1$ 

        // Called last so the base class receives both arrays fully populated, with classes passed
        // first and descriptions second.
        this.setDataList(classes, descriptions);
    }

    public EDynArray getActionDescriptions()
    {
        return this.descriptions;
    }

    public EDynArray getActionClasses()
    {
        return this.classes;
    }

    public static String getClassFromDescription(String actionDescription)
    {
        // A new instance is built on each call, so the lookup always uses the list set up in the
        // constructor.
        ActionClassValidation val = new ActionClassValidation();
        EDynArray classes = val.getActionClasses();
        EDynArray desc = val.getActionDescriptions();

        int pos = desc.locate(actionDescription, 1, 1);

        // A positive position means a match. For example, "Payable Actions Class" is found at
        // position 5, and position 5 of classes gives PayableActionsClass.
        if (pos > 0)
        {
            return classes.toString(1, pos);
        }
        else
        {
            // An unknown description gives null, unlike getDescriptionFromClass, which falls back
            // to its input.
            return null;
        }
    }

    public static String getDescriptionFromClass(String actionClass)
    {
        ActionClassValidation val = new ActionClassValidation();
        EDynArray classes = val.getActionClasses();
        EDynArray desc = val.getActionDescriptions();

        int pos = classes.locate(actionClass, 1, 1);

        if (pos > 0)
        {
            return desc.toString(1, pos);
        }
        else
        {
            // An unmatched class name is returned as given, so a class not in the list is shown by
            // its own name.
            return actionClass;
        }
    }
}
