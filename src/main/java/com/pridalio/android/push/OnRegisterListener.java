/*
 * Receives token registration outcomes exactly as a RegisterCallback does.
 */
package com.pridalio.android.push;

public interface OnRegisterListener extends RegisterCallback {
}
