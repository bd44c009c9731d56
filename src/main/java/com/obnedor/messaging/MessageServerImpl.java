/*
 * Declares an empty class with no fields, methods or interfaces.
 */
package com.obnedor.messaging;

public class MessageServerImpl
{

}
