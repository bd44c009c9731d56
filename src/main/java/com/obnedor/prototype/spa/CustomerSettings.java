/*
 * Empty subclass of Switchable that declares no fields or methods of its own.
 */
package com.obnedor.prototype.spa;

import com.obnedor.switcher.Switchable;

public class CustomerSettings extends Switchable {

}
