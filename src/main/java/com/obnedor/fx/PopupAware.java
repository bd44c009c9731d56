package com.obnedor.fx;

/**
 * Implementations decide which popups count as tied to them.
 */
public interface PopupAware
{
   /**
    * Gives the opportunity for the calling object to re-order and give focus to any popup windows
    * tied to it.
    */
   public void fixPopupZOrder();
}
