/*
 * Declares an empty class that is marked deprecated.
 */
package com.obnedor;

@Deprecated
public class EclipseLogonDialog
{
}
