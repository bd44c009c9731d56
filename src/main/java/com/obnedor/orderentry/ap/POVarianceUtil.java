/*
 * Reads, writes, creates, checks and deletes the variance between one payable (AP) and one
 * purchase order, keyed by the AP and PO ids given to the constructor. The constructor reads
 * control record EDI.POVAR.CHECK once. The resulting isPayableVarianceMethod flag decides, for
 * generateVarianceRecord, isVariance and deletePOVarianceRecord, whether the temporary
 * payable-variance subroutines or the PO.VARIANCE file are used. getOverallData and setOverallData
 * exchange a POVariance with host subroutines using the same three flag positions. getOverallData
 * also replaces the stored apId with the value the subroutine returns, and later calls then use
 * it. Session failures are printed and not rethrown, so callers can get an empty or partly filled
 * result.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.orderentry.OESubroutine;

public class POVarianceUtil
{
    /**
     * AP id; after getOverallData runs it holds the value PO.VARIANCE.GET.ALL returned, which
     * generateVarianceRecord and isVariance then use.
     */
    private String apId;
    private String poId;
    private String po_var_amt;
    private String ap_var_amt;
    private EDynArray notes;
    private EDynArray flags;
    /**
     * Fixed at construction; true selects the temporary payable-variance subroutines, false the
     * PO.VARIANCE file.
     */
    private boolean isPayableVarianceMethod;

    public POVarianceUtil(String apId, String poId)
    {
        this.apId = apId;
        this.poId = poId;

        EDynArray varCRData = Tools.readControlRecord("EDI.POVAR.CHECK");

        String varMethod = varCRData.toString(1);

        // Only an exact "2" in attribute 1 selects the payable method; any other value, empty
        // included, keeps the default false.
        if (varMethod.equals("2"))
            isPayableVarianceMethod = true;
    }

    /**
     * Calls PO.VARIANCE.GET.ALL with the PO id in argument 0 and the AP id in argument 1, then
     * copies arguments 1 to 5 into a new POVariance; on a SessionException the partly filled
     * object is still returned.
     */
    public POVariance getOverallData(ContentPane parent)
    {
        POVariance poVar = new POVariance();
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("PO.VARIANCE.GET.ALL", 6);

            subr.setArg(0, poId);
            subr.setArg(1, apId);
            subr.call();
            String errMsg = "";
            apId = subr.getArg(1).toString();
            po_var_amt = subr.getArg(2).toString();
            ap_var_amt = subr.getArg(3).toString();
            notes = new EDynArray(subr.getArg(4));
            flags = new EDynArray(subr.getArg(5));

            poVar.setPoVarTotal(po_var_amt);
            poVar.setVarTotal(ap_var_amt);
            // Flags attribute 1 holds three values: 1 additional PO lines, 2 additional invoice
            // lines, 3 different lines; setOverallData writes them back in the same positions.
            poVar.setAddlInvoiceLines(flags.toBoolean(1, 2));
            poVar.setAddlPOLines(flags.toBoolean(1, 1));
            poVar.setDifferentLines(flags.toBoolean(1, 3));
            poVar.setOtherDiff(notes.toString(1));
            poVar.setApId(apId);
            poVar.setPoId(poId);
            if (!errMsg.equals(""))
            {
                EclipseOptionPane.showErrorMessage("Overall variance data get failed", parent, errMsg, "PO Variance");
            }
        }
        catch (SessionException ex)
        {
            ex.printStackTrace();
        }
        return poVar;
    }

    public void setOverallData(ContentPane parent, POVariance poVar)
    {
        try
        {
            EDynArray flags_out = new EDynArray();
            flags_out.set(1, 1, poVar.isAddlPOLines());
            flags_out.set(1, 2, poVar.isAddlInvoiceLines());
            flags_out.set(1, 3, poVar.isDifferentLines());
            EclipseSubroutine subr = new EclipseSubroutine("PO.VARIANCE.SET", 5);

            subr.setArg(0, poVar.getPoId());
            subr.setArg(1, poVar.getApId());
            subr.setArg(3, poVar.getOtherDiff());
            // Argument order differs from PO.VARIANCE.GET.ALL: here the flags go in argument 2 and
            // the note text in argument 3, and argument 4 returns the error text.
            subr.setArg(2, flags_out);
            subr.call();
            String errMsg = subr.getArg(4);
            if (!errMsg.equals(""))
            {
                EclipseOptionPane.showErrorMessage("Overall variance data set failed", parent, errMsg, "PO Variance");
            }

        }
        catch (SessionException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the variance through PVR.CREATE.TMP.VARIANCE (payable method, four arguments) or
     * CREATE.PO.VARIANCE (five arguments), both given the PO number taken from poId; the error
     * text is read from argument 3 in either case.
     */
    public void generateVarianceRecord(ContentPane parent)
    {
        try
        {
            // create the variance with AP.ID and PO.ID and
            // get the error message from the subroutine
            int endLoc = poId.indexOf(".");
            // poId must contain a period: "12345.1" gives PO number "12345"; without a period
            // indexOf returns -1 and substring throws, which the SessionException handler does not
            // catch.
            String poNum = poId.substring(0, endLoc);
            OESubroutine subr;

            if (isPayableVarianceMethod)
                subr = new OESubroutine(poNum, "PVR.CREATE.TMP.VARIANCE", 4);
            else
                subr = new OESubroutine(poNum, "CREATE.PO.VARIANCE", 5);

            subr.setArg(0, apId);
            subr.setArg(1, poId);
            subr.call();

            String errMsg = subr.getArg(3);

            if (!errMsg.equals(""))
                EclipseOptionPane.showErrorMessage("Error during Variance Creation", parent, errMsg, "PO Variance");
        }
        catch (SessionException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches data for the given oid and gen through GET.AR.VARIANCE.DATA; an error message is
     * shown but reading continues, and the returned record stays empty unless attribute 2 of
     * argument 2 is true.
     */
    public POVarianceRecord getVarianceRecord(String oid, String gen, ContentPane parent)
    {
        POVarianceRecord poVarRec = new POVarianceRecord();

        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("GET.AR.VARIANCE.DATA", 5);
            subr.setArg(0, oid);
            subr.setArg(1, gen);
            subr.call();
            String errMsg = subr.getArg(3);
            if (!errMsg.equals(""))
            {
                EclipseOptionPane.showErrorMessage("po variance data get failed", parent, errMsg, "PO Variance");
            }
            EDynArray apIds = new EDynArray(subr.getArg(2));
            boolean hasVarRec = apIds.get(2).toBoolean();
            if (hasVarRec)
            {
                // take the data and put it into the pojo
                EDynArray poRec = new EDynArray(subr.getArg(4));

                // Argument 4 is positional: attributes 1 to 11 map in order to create date, user,
                // writer, ldids, qty, price, uom, the PO and invoice image flags, status and
                // assigned.
                poVarRec.setCreateDate(poRec.get(1).toString());
                poVarRec.setUser(poRec.get(2).toString());
                poVarRec.setWriter(poRec.get(3).toString());
                poVarRec.setLdids(poRec.get(4));
                poVarRec.setQty(poRec.get(5));
                poVarRec.setPrice(poRec.get(6));
                poVarRec.setUom(poRec.get(7));
                poVarRec.setHasPOImage(poRec.get(8).toBoolean());
                poVarRec.setHasInvImage(poRec.get(9).toBoolean());
                poVarRec.setStatus(poRec.get(10).toString());
                poVarRec.setAssigned(poRec.get(11).toString());

            }

        }
        catch (SessionException ex)
        {
            ex.printStackTrace();
        }
        return poVarRec;
    }

    public void checkAndPurgeVariance()
    {
    }

    public boolean isVariance()
    {
        if (isPayableVarianceMethod)
        {
            // payable variance method always returns false
            return false;
        }
        // Example: apId "A100" and poId "5000.1" give key "A100~5000.1"; deletePOVarianceRecord
        // builds the same key.
        String qid = apId + "~" + poId;

        EDynArray qrec = Tools.readRecord("PO.VARIANCE", qid);

        if (qrec == null)
        {
            return false;
        }
        else
        {
            String qtyDiff = qrec.get(5).toString();
            String priceDiff = qrec.get(6).toString();
            String uom = qrec.get(7).toString();
            String flags = qrec.get(12).toString();

            // A non-empty value in any of attributes 5 (qty), 6 (price), 7 (uom) or 12 (flags)
            // counts as a variance; a record with all four empty does not.
            if (qtyDiff.isEmpty() && priceDiff.isEmpty() && uom.isEmpty() && flags.isEmpty())
                return false;
            else
                return true;
        }
    }

    /**
     * Uses PVR.DEL.TMP.VARIANCE for the payable method, otherwise deletes the PO.VARIANCE record
     * under the same ap~po key that isVariance reads.
     */
    public void deletePOVarianceRecord(String ap_id, String po_id)
    {
        if (isPayableVarianceMethod)
        {
            EclipseSubroutine subr = new EclipseSubroutine("PVR.DEL.TMP.VARIANCE", 4);

            subr.setArg(0, ap_id);
            subr.setArg(1, po_id);

            try
            {
                subr.call();
            }
            catch (SessionException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            String qid = ap_id + "~" + po_id;
            Tools.deleteRecord("PO.VARIANCE", qid);
        }
    }
}
