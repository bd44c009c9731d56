/*
 * Declares an abstract class with no members, usable only as a supertype.
 */
package com.obnedor;

public abstract class AbstractConnection {
}
