/*
 * Crops the user's country flag from a sprite sheet of world flags. setFlag reads JSON saved under
 * kUSER_LOCATION in the default shared preferences. It maps the first two letters of countryCode
 * to a column and row of 16 by 11 cells, scaled by display density, and returns null if nothing is
 * saved or the JSON lacks countryCode.
 */
package com.milario.prilelix.utilities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.milario.dryjanuary.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryFlag {

	public Bitmap setFlag(Activity activity){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String userInfo = sharedPref.getString("kUSER_LOCATION", null);
        int xFlagLenghtInPixel = 16;
        int yFlagHeightInPixel = 11;
        Bitmap flagImage = null;
        if (userInfo != null){
        	try {
				JSONObject userCountry = new JSONObject(userInfo);
				String mLocation = userCountry.getString("countryCode");
				
				char[] flagAsciiCode = mLocation.toCharArray();
				// Letters count from 'A' as 1. "GB" gives column 7 and row 2, so at density 2.0
				// the crop starts at x 224, y 44 and spans 32 by 22 pixels.
				int xFlag = (int) flagAsciiCode[0] - 64;
				int yFlag = (int) flagAsciiCode[1] - 64;
				Bitmap worldFlag = BitmapFactory.decodeResource(activity.getResources(), R.drawable.world_flags_2x);
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				float logicalDensity = metrics.density;
				flagImage = Bitmap.createBitmap(worldFlag, (int) (xFlag * logicalDensity * xFlagLenghtInPixel), (int) (yFlag * logicalDensity * yFlagHeightInPixel), (int) (xFlagLenghtInPixel * logicalDensity), (int) (logicalDensity * yFlagHeightInPixel));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
		return flagImage;
	}
}
