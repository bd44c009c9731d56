/*
 * A DataFlavor built from a MIME type string that also holds a JComponent reference; the
 * superclass constructor throws ClassNotFoundException when the type's class cannot be loaded.
 */
package com.obnedor.dnd;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JComponent;

public class ReferenceDataFlavor extends DataFlavor
{
	protected JComponent reference;

	 public ReferenceDataFlavor(JComponent ref, String mimeType)
		throws ClassNotFoundException
	 {
		 super(mimeType);
		 this.reference = ref;
	 }

     public JComponent getSourceReference()
	 {
		 return reference;
	 }
}
