/*
 * Declares an empty public class with no fields, methods or explicit constructor.
 */
package com.obnedor.orderentry.cut;

public class CutTools {
}
