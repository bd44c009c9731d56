package com.obnedor.addon.creditcard;

import com.obnedor.EDynArray;

/**<pre>
 * <b>public interface CreditCardSkeleton</b>
 * Pairs up JPanels with credit card data. 
 *
 * </pre>
 */
public interface CreditCardSkeleton {
	
	/**<pre>
	 * Loads a credit card record.
	 * 
	 * </pre>
	 */
	public abstract void loadCard(EDynArray e);

   /**<pre>
	 * Loads a credit card from the passer.
	 * 
	 * </pre>
	 */
	public abstract void loadPasser(EDynArray p);
	
	/**<pre>
	 * Sets whether an item is shown on a screen or not.
	 * </pre>
	 */
	public abstract void setVisibility(boolean show_);
	
	/**<pre>
	 * Clears the data fields.
	 * </pre>
	 */
	public abstract void clear();
	
	/**<pre>
	 * Determines if the authorization type is valid.
	 * </pre>
	 */
	public abstract boolean authTypeValid();
	
}
