/*
 * Reads and writes one customer's sales budget for one year through the JAVA.SALES.BUDGET.DATA
 * subroutine. Arguments 0 and 1 carry customer and year, and argument 4 carries the action:
 * GET.DATA, UPDATE or DELETE. rec keeps the budget lines, with attributes 3 to 6 and 8 as parallel
 * values per product group, and default_rec keeps twelve monthly percentages in attribute 1.
 * Callers load with the two-argument constructor, edit through setField, deleteProduct or
 * setMonthPercentage, and then call update to send both records back.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.util.Calendar;

public class SalesBudget
{
    public SalesBudget()
    {
        rec = new EDynArray();
        default_rec = new EDynArray();
        cn = "";
        year = "";
    }

    /**
     *
     * @param customer_id String customer
     * @param yr String year of the budget.
     */
    public SalesBudget(String customer_id,String yr)
    {
        cn = customer_id;
        year = yr;
        // A null or empty year is replaced by the current calendar year, so the lookup always has
        // a year.
        if(year == null || year.equals(""))
            this.year = ""+Calendar.getInstance().get(Calendar.YEAR);

        EclipseSubroutine sub = new
                EclipseSubroutine("JAVA.SALES.BUDGET.DATA",6);

        try
        {
            sub.setArg(0,cn);
            sub.setArg(1,year);
            sub.setArg(4,"GET.DATA");
            sub.call();
            // Arguments 2, 3 and 5 return the record, the monthly percentages and the currency. On
            // failure both records become empty, and currency keeps its initial empty string.
            rec = new EDynArray(sub.getArg(2));
            default_rec = new EDynArray(sub.getArg(3));
            currency = sub.getArg(5);

        }
        catch(Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.SALES.BUDGET.DATA.", ex);
            rec = new EDynArray();
            default_rec = new EDynArray();
        }
    }

    /**
     *
     * @param month integer [1..12]
     * @return String month percentage
     */
    public String getMonthPercentage(int month)
    {
        if(month < 1 || month > 12)
            throw new IllegalArgumentException("Month must be in the interval of [1,12]");

        // Reads value number month of attribute 1, so month 3 returns the third monthly
        // percentage.
        return default_rec.toString(1,month);
    }

    public void setCN(String cn)
    {
        this.cn = cn;
    }

    public void setYear(String year)
    {
        this.year = year;
    }

    public String getCN()
    {
        return cn;
    }

    public String getYear()
    {
        return year;
    }

    public void deleteProduct(int pos)
    {
        // Removes position pos from all five per-group attributes so they stay aligned;
        // BUDGET_LIKE, TOTAL_BUDGET and TOTAL_GP are not touched.
        rec.remove(BGR_PRD_NAMES,pos);
        rec.remove(BUDGET_SALES,pos);
        rec.remove(BUDGET_GP,pos);
        rec.remove(PRODUCT_GROUP,pos);
        rec.remove(BUDGET_MONTHLY,pos);
    }

    /**
     *
     * @param month integer [1..12]
     * @param value String month percentage
     */
    public void setMonthPercentage(int month,String value)
    {
        if(month < 1 || month > 12)
            throw new IllegalArgumentException("Month must be in the interval of [1,12]");

        default_rec.set(1,month,value);
    }

    public void setField(int key, Object value)
    {
        rec.set(key,value);
    }

    public void setField(int key, int vm, int svm, Object val)
    {
        rec.set(key,vm,svm,val);
    }

    public void setField(int key, int vm, Object val)
    {
        rec.set(key,vm,val);
    }

    public EDynArray getField(int key)
    {
        return rec.get(key);
    }

    public void update(boolean delete)
    {
        // Sends the current record and monthly percentages, with DELETE or UPDATE in argument 4. A
        // failure is only logged, and the caller is not told.
        EclipseSubroutine sub = new
                EclipseSubroutine("JAVA.SALES.BUDGET.DATA",6);

        try
        {
            sub.setArg(0,cn);
            sub.setArg(1,year);
            sub.setArg(2,rec);
            sub.setArg(3,default_rec);
            if(delete)
                sub.setArg(4,"DELETE");
            else
                sub.setArg(4,"UPDATE");

            sub.call();
        }
        catch(Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.SALES.BUDGET.DATA.", ex);
        }
    }

    public void update()
    {
        update(false);
    }

    public long getTotalBudgetSales()
    {
        // The group count comes from attribute 3, and sales values beyond that count are ignored.
        // For example, two groups with sales "100" and "250" give 350 if uniLong reads them as
        // those numbers.
        int ct = this.getField(SalesBudget.PRODUCT_GROUP).dcount(1);
        long l = 0;
        for(int i = 1; i <= ct; i++)
        {
            l += Tools.uniLong(this.getField(SalesBudget.BUDGET_SALES).toString(1,i,1));
        }

        return l;
    }

    public long getTotalBudgetGP()
    {
        // Counted from the product groups in the same way as getTotalBudgetSales, but summing the
        // first subvalue of each gross-profit value.
        int ct = this.getField(SalesBudget.PRODUCT_GROUP).dcount(1);
        long l = 0;
        for(int i = 1; i <= ct; i++)
        {
            l += Tools.uniLong(this.getField(SalesBudget.BUDGET_GP).toString(1,i,1));
        }

        return l;
    }

    public EDynArray getRecord()
    {
        return rec;
    }

    public EDynArray getMonthPercRecord()
    {
        return default_rec;
    }

    public String getCurrencyRate()
    {
        return currency;
    }

    public void setRecord(EDynArray rec)
    {
        // Keeps the same rec object and gives it the text form of the argument, so the caller's
        // array itself is not stored.
        this.rec.setValue(rec.toString());
    }

    public void setMonthPercRecord(EDynArray mrec)
    {
        this.default_rec.setValue(mrec.toString());
    }

    /**
     * Set only when the two-argument constructor's call succeeds, and otherwise left as an empty
     * string.
     */
    private String currency ="";

    //Field keys.

    public static final int BUDGET_LIKE = 1;
    /**
     * Attribute positions within rec. PRODUCT_GROUP sets the number of groups, and BUDGET_SALES,
     * BUDGET_GP, BUDGET_MONTHLY and BGR_PRD_NAMES hold one value per group.
     */
    public static final int TOTAL_BUDGET = 2;
    public static final int PRODUCT_GROUP = 3;
    public static final int BUDGET_SALES = 4;
    public static final int BUDGET_GP = 5;
    public static final int BUDGET_MONTHLY = 6;
    public static final int TOTAL_GP = 7;
    public static final int BGR_PRD_NAMES = 8;

    private EDynArray rec;        // Record we are working on.
    private EDynArray default_rec;// Default record.

    private String cn;            // Customer we are working on.
    private String year;          // Year of the budget.

    private static final Logger LOGGER = Logger.getLogger(SalesBudget.class);
}
