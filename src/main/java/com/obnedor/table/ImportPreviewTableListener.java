package com.obnedor.table;

import java.util.EventListener;

/**
 * Use to change column headers in import preview table from column indexes to the
 * column names of the imported file.
 * 
 */

public interface ImportPreviewTableListener extends EventListener {
    /**
     * Called with the header set whenever the preview table's columns change.
     */
    public abstract void columnCountChanged(ImportPreviewTableColumns e);
}
