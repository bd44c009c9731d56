package com.obnedor.table;

public interface DynamicTableDataManager
{

    /**
     * Receives a new Request asking for data.
     * @param req Request that is requesting the data
     */
    public void requestReceived(DynamicTableModel.Request req);

}
