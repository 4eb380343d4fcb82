/*
 * Empty marker interface with no methods to implement.
 */
package com.ralreto.log4oz;

public interface LogMarker {
}
