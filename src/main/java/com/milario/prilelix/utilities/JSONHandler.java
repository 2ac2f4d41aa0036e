/*
 * Reads values from org.json objects using fallbacks instead of exceptions; the typed method
 * returns a per-type default for missing keys and parses dates and floats.
 */
package com.milario.prilelix.utilities;

import com.milario.prilelix.common.PrileLixProperties;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHandler {
	
	/**
	 * Returns the raw value, or the string "0" when the key is missing or reading fails.
	 */
	@Deprecated
	public static Object getJSONValue(JSONObject jsnObj,String key){
		try{
			if(jsnObj.has(key))
				return jsnObj.get(key);
			else
				return "0";
		}catch(Exception e){
			return "0";
		}
	}
	
	/**
	 * Present keys are returned as stored, without conversion, unless the type is Date or float.
	 * Missing keys give "" for String, -1 for int, long and double, false for boolean, or an empty
	 * JSONObject or JSONArray; other types and any failure give null. Because the checks use
	 * cls.isAssignableFrom, asking for Object.class with a missing key yields "".
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getJSONValue(JSONObject jsnObj,String key,Class<T> cls){
		try{
				if(jsnObj.has(key)&& !cls.isAssignableFrom(Date.class) && !cls.isAssignableFrom(Float.TYPE) && !cls.isAssignableFrom(Float.class))
					return (T) jsnObj.get(key);
				else{
					if(cls.isAssignableFrom(String.class))
						return (T)"";
					else if(cls.isAssignableFrom(Date.class)){
						// Dates are parsed with cyberLiverPlatformFormat first, then with
						// dateFormat. A missing key, or a string that neither format parses, ends
						// in the outer catch and returns null.
						Date jsonDate=null;
						try{
							jsonDate= PrileLixProperties.cyberLiverPlatformFormat.parse(jsnObj.getString(key));
						}catch (Exception e) {
							jsonDate= PrileLixProperties.dateFormat.parse(jsnObj.getString(key));
						}
						return (T)jsonDate;
					}
					else if(cls.isAssignableFrom(Float.TYPE) || cls.isAssignableFrom(Float.class)){
						// A missing key makes getDouble throw, so the result is null rather than a
						// default.
						return (T)new Float((float)jsnObj.getDouble(key));
					}
					else if(cls.isAssignableFrom(Integer.TYPE) || cls.isAssignableFrom(Integer.class)){
						return (T)new Integer(-1);
					}
					else if(cls.isAssignableFrom(Boolean.TYPE) || cls.isAssignableFrom(Boolean.class)){
						return (T)new Boolean(false);
					}
					else if(cls.isAssignableFrom(Long.TYPE) || cls.isAssignableFrom(Long.class)){
						return (T)new Long(-1);
					}
					else if(cls.isAssignableFrom(Double.TYPE) || cls.isAssignableFrom(Double.class)){
						return (T)new Double(-1D);
					}
					else if(cls.isAssignableFrom(JSONObject.class)){
						return (T)(new JSONObject());
					}
					else if(cls.isAssignableFrom(JSONArray.class)){
						return (T)(new JSONArray());
					}
					else
						return null;
			}
		}catch(Exception e){
			return null;
		}
	}

}
