/*
 * Declares one method that returns a View for a given integer index.
 */
package com.obdaria.pushingx.interfaces;

import android.view.View;

public interface TabAdapter {
	View getView(int index);
}
