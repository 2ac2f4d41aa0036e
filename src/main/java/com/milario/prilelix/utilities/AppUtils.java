package com.milario.prilelix.utilities;

import android.content.Context;

public class AppUtils {

    /**
     * Same check as CommonUtilities.isServiceRunning, arguments the other way round.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        return CommonUtilities.isServiceRunning(context, serviceClass);
    }
}
