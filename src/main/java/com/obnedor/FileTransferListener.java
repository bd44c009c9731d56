/*
 * Callbacks for the stages of a file transfer; every method defaults to doing nothing, so
 * implementers override only the stages they need.
 */
package com.obnedor;

public interface FileTransferListener
{
    public default void transferStarted()
    {
        
    }
    
    public default void transferSuccessful()
    {
        
    }
    
    public default void transferFailed()
    {
        
    }
    
    public default void transferProgressed(long bytesSent, long totalBytesTransfered)
    {
        
    }
}
