package com.obnedor;

/**
   An interface for constant values commonly used for dialogs.
*/

public interface DialogConstants
{
   /**
    * These match the action command strings set on dialog buttons.
    */
   public static final String OK_OPTION = "OK";
   public static final String CANCEL_OPTION = "Cancel";
   public static final String CLOSE_OPTION = "Close";
}
