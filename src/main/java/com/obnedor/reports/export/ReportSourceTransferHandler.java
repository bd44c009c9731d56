/*
 * Drag handler that exports a fixed ReportSource as a copy-only ReportSourceTransferrable carrying
 * its source and dictionary IDs, and that accepts only drops of that same transferable type.
 */
package com.obnedor.reports.export;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class ReportSourceTransferHandler  extends TransferHandler {
    private static final long serialVersionUID = 1L;
    protected ReportSource source;
    
    public ReportSourceTransferHandler(ReportSource source){
        super();
        this.source  = source;
        // A null source becomes one with empty IDs, so createTransferable always has IDs to read;
        // such a drag carries just the string ",".
        if (this.source == null){
            this.source = new ReportSource("", "");
        }
    }
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY;
    }
    protected Transferable createTransferable(JComponent c) {
        return new ReportSourceTransferrable(source.getReportSourceID(), source.getDictionaryID());
    }
    
    public boolean canImport(TransferHandler.TransferSupport support){
        System.out.println("support transferable = "+support.getTransferable().getClass().getName());
        if (support.getTransferable() instanceof ReportSourceTransferrable){
            return true;
        }
        return false;
    }
    
    public boolean importData(TransferHandler.TransferSupport support){
        // Only this transferable type is passed on to the default import, and any other type is
        // refused with false.
        if (support.getTransferable() instanceof ReportSourceTransferrable){
            super.importData(support);
            return true;
        }
        return false;
    }
}
