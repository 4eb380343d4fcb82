/*
 * Checked exception the native wrapper methods declare, with no fields of its own.
 */
package com.bravoria.clearquest.cqjni;

public class CQException extends Exception{}
