/*
 * Holds a publish permission list, a preference key name, a pending reauthorization flag, and a
 * check that one string collection is contained in another.
 */
package com.milario.prilelix.utilities;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ConsumedDrinkSharingOnFB extends Activity {

    public static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    public static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    public boolean pendingPublishReauthorization = false;

    public ConsumedDrinkSharingOnFB(Context context) {}

    public boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        // Returns false at the first missing element; an empty subset yields true.
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
}
