/*
 * MainActivity.onStop calls onCancelTimer on whatever fragment fills its container, if that
 * fragment implements this.
 */
package com.ellarex.entheroento;

/** A screen whose running countdown can be cancelled, e.g. when the app goes to the background. */
public interface ICancelTimer {
    void onCancelTimer();
}
