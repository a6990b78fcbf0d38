/*
 * Declares an empty listener interface; implementing it requires no methods.
 */
package com.lorretra.xysdk;

public interface SignStateChangeListener {
}
