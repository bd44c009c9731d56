/*
 * Unchecked exception with no fields and only the default constructor.
 */
package com.obnedor.orderentry;

public class DefunctOrderException extends RuntimeException {

}
