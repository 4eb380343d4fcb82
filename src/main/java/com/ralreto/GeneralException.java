/*
 * Checked exception with no state and only the default constructor.
 */
package com.ralreto;

public class GeneralException extends Exception{
}
