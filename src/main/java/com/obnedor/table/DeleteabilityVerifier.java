package com.obnedor.table;

public interface DeleteabilityVerifier
{
    /** Returns true if row is deleteable. **/
    boolean verifyDeleteability(int row);
}
