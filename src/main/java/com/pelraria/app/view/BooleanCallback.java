/*
 * Callback interface that hands one boolean result back to its caller.
 */
package com.pelraria.app.view;

public interface BooleanCallback {
    public void onResult(boolean result);
}
