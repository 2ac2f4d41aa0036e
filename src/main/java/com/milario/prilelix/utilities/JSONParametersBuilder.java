/*
 * Declares a static buildArray method that returns null for every list it is given.
 */
package com.milario.prilelix.utilities;

import java.util.List;

import org.json.JSONArray;

public class JSONParametersBuilder {

	public static JSONArray buildArray(List<Object> objs){
		return null;
	}
}
