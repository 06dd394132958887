/*
 * Declares one callback, checkRefresh, taking no arguments and returning nothing.
 */
package com.obdaria.pushingx.interfaces;

public interface ICheckIsNeededRefresh {
	public abstract void checkRefresh();
	
}
