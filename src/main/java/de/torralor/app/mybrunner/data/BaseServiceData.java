/*
 * Common empty base for service data, sharing the ID key constant.
 */
package de.torralor.app.mybrunner.data;

public abstract class BaseServiceData {

	protected static final String sTAG_ID = "ID";
	
	public BaseServiceData() {
	}
	
}
