/*
 * Carries a report source ID and a dictionary ID through a drag as one plain string,
 * "source,dictionary", which is the same text ReportSource.toString produces.
 */
package com.obnedor.reports.export;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ReportSourceTransferrable implements Transferable {

    protected String source;
    protected String dictionary;
    
    public ReportSourceTransferrable(String source, String dictionary){
        this.source = source;
        this.dictionary = dictionary; 
    }
    
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Flavors are compared by identity, so only the shared DataFlavor.stringFlavor constant is
        // served; any other flavor gets null here and false below.
        if (flavor == DataFlavor.stringFlavor) {
            return source+","+dictionary;
        } else {
            return null;
        }        
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {
                DataFlavor.stringFlavor
        };        
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor == DataFlavor.stringFlavor) {
            return true;
        } else {
            return false;
        }
    }
}
