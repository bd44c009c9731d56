/*
 * Declares an empty interface with no methods or constants.
 */
package com.obnedor.messaging;

public interface MessageServer
{

}
