/*
 * Records which of four product variants the app runs as by storing four boolean flags in
 * SharedPreferences, and answers queries about it. Each setter caches the preferences object in a
 * static field, then writes the flags so that exactly one is true. setSolutionType picks the
 * setter from the kSOLUTION_TYPE_VALUE string resource. The no-argument checks read the cached
 * object, so they return false until some setter has run in this process, while the Context
 * overloads compare the resource string directly and need no setter.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.milario.dryjanuary.R;

public class SolutionType {
    /**
     * Preference keys for the four flags; renaming one orphans values already stored under the old
     * key.
     */
    private static final String IS_CLINICAL = "isClinical";
    private static final String IS_QS = "isQS";
    private static final String IS_DryJanuary = "isDryJanuary";
    private static final String IS_IGODRY = "isiGoDry";
    
    /**
     * Set by every setter and read by the no-argument checks; while it is null those checks return
     * false.
     */
    private static SharedPreferences sharedPreferences;
    
    public static void setSolutionTypeAsClinical(SharedPreferences sharedPreferences) {
        SolutionType.sharedPreferences = sharedPreferences;
    
        // Each flag goes through its own edit and synchronous commit, so the four writes are not
        // one atomic change.
        sharedPreferences.edit().putBoolean(IS_CLINICAL, true).commit();
        sharedPreferences.edit().putBoolean(IS_QS, false).commit();
        sharedPreferences.edit().putBoolean(IS_DryJanuary, false).commit();
        sharedPreferences.edit().putBoolean(IS_IGODRY, false).commit();
    }
    
    public static void setSolutionTypeAsQS(SharedPreferences sharedPreferences) {
        SolutionType.sharedPreferences = sharedPreferences;
        
        sharedPreferences.edit().putBoolean(IS_CLINICAL, false).commit();
        sharedPreferences.edit().putBoolean(IS_QS, true).commit();
        sharedPreferences.edit().putBoolean(IS_DryJanuary, false).commit();
        sharedPreferences.edit().putBoolean(IS_IGODRY, false).commit();
    }
    
    public static void setSolutionTypeAsDryJanuary(SharedPreferences sharedPreferences) {
        SolutionType.sharedPreferences = sharedPreferences;
        
        sharedPreferences.edit().putBoolean(IS_CLINICAL, false).commit();
        sharedPreferences.edit().putBoolean(IS_QS, false).commit();
        sharedPreferences.edit().putBoolean(IS_DryJanuary, true).commit();
        sharedPreferences.edit().putBoolean(IS_IGODRY, false).commit();
    }
    
    public static void setSolutionTypeAsiGoDry(SharedPreferences sharedPreferences) {
        SolutionType.sharedPreferences = sharedPreferences;
        
        sharedPreferences.edit().putBoolean(IS_CLINICAL, false).commit();
        sharedPreferences.edit().putBoolean(IS_QS, false).commit();
        sharedPreferences.edit().putBoolean(IS_DryJanuary, false).commit();
        sharedPreferences.edit().putBoolean(IS_IGODRY, true).commit();
    }
    
    public static void setSolutionType(Context context, SharedPreferences sharedPreferences){
        SolutionType.sharedPreferences = sharedPreferences;
        
        // The resource value must match a case exactly, including letter case. Any other value
        // writes no flag, though the preferences were still cached above, so the flags already
        // stored stay as they were.
        switch (context.getString(R.string.kSOLUTION_TYPE_VALUE)){
            case "Clinical": {
                setSolutionTypeAsClinical(sharedPreferences);
                break;
            }
            case "QS": {
                setSolutionTypeAsQS(sharedPreferences);
                break;
            }
            case "DryJanuary": {
                setSolutionTypeAsDryJanuary(sharedPreferences);
                break;
            }
            case "iGoDry": {
                setSolutionTypeAsiGoDry(sharedPreferences);
                break;
            }
        }
    }
    
    public static boolean isClinical(){
        // Reads the stored flag rather than the resource, so it reflects the last setter called,
        // which may differ from kSOLUTION_TYPE_VALUE.
        if(sharedPreferences != null)
            return sharedPreferences.getBoolean(IS_CLINICAL, false);
        else
            return false;
    }
    
    public static boolean isQS() {
        if(sharedPreferences != null)
            return sharedPreferences.getBoolean(IS_QS, false);
        else
            return false;
    }
    
    public static boolean isDryJanuary() {
        if(sharedPreferences != null)
            return sharedPreferences.getBoolean(IS_DryJanuary, false);
        else
            return false;
    }
    
    public static boolean isiGoDry() {
        if(sharedPreferences != null)
            return sharedPreferences.getBoolean(IS_IGODRY, false);
        else
            return false;
    }
    
    /**
     * Compares the string resource directly on each call, independent of the stored flags and of
     * whether any setter ran.
     */
    public static boolean isClinical(Context context) {
        return context.getString(R.string.kSOLUTION_TYPE_VALUE).equals("Clinical");
    }
    
    public static boolean isQS(Context context) {
        return context.getString(R.string.kSOLUTION_TYPE_VALUE).equals("QS");
    }
    
    public static boolean isDryJanuary(Context context) {
        return context.getString(R.string.kSOLUTION_TYPE_VALUE).equals("DryJanuary");
    }
    
    public static boolean isiGoDry(Context context) {
        return context.getString(R.string.kSOLUTION_TYPE_VALUE).equals("iGoDry");
    }
}
