package com.obnedor.fx;

/**
 * PopupOwner interface is used to allow FX objects to communicate when opening a FX popup window.
 */
public interface PopupOwner
{
   /** Used to raise all popup windows currently associated to an object. */
   public void pushOpenPopupsToFront();
}
