/*
 * Maps drink names to drawable resource ids and loads the drawables. getImageForDrinkName resolves
 * a name with getImageResourceIdForDrinkName, then loads that id through getImageForDrink. The
 * nested BigIcons and SmallIcons classes supply the ids the name switch picks from.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.milario.dryjanuary.R;

public class DrinkImageRetriever {
	

	/**
	 * returns image icons for specific drinks
	 */
	public static Drawable getImageForDrink(Context applicationContext, int drinkIconResourceId) {
		Drawable icon;
    	int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    	Resources resources = applicationContext.getResources();
    	// Lollipop and later use the overload that takes a theme, passed here as null; older
    	// versions only have the single-argument form.
    	if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP)
    		icon = resources.getDrawable(drinkIconResourceId, null);
    	else icon = resources.getDrawable(drinkIconResourceId);
    	
    	return icon;
    	
	}
	/**
	 * Nothing here signals an unknown name; such a name just loads the small beer icon.
	 */
	public static Drawable getImageForDrinkName(Context applicationContext, String drinkName, boolean isSmallIcon) {
		int drinkIconResourceId = getImageResourceIdForDrinkName(applicationContext, drinkName, isSmallIcon);
		
		return getImageForDrink(applicationContext, drinkIconResourceId);
		
	}

	/**
	 * returns image resource icons for specific drinks; unknown names get the small beer icon
	 */
	public static int getImageResourceIdForDrinkName(Context applicationContext, String drinkName, boolean isSmallIcon) {
		// Names outside the switch keep this small beer id, even when isSmallIcon is false.
		int resourceId = SmallIcons.BEER;
		// Lower-casing makes the match case-insensitive: "Wine" with isSmallIcon false yields
		// BigIcons.WINE.
		switch (drinkName.toLowerCase()) {
    	case "beer":
   			resourceId = (isSmallIcon)?SmallIcons.BEER:BigIcons.BEER;
    		break;
    	case "wine":
    		resourceId = (isSmallIcon)?SmallIcons.WINE:BigIcons.WINE;
    		break;
    	case "cider":
    		resourceId = (isSmallIcon)?SmallIcons.CIDER:BigIcons.CIDER;
    		break;
    	case "champagne":
    		resourceId = (isSmallIcon)?SmallIcons.CHAMPAGNE:BigIcons.CHAMPAGNE;
    		break;
    	// The whole label, slash and spaces included, must match.
    	case "sherry / martini":
    		resourceId = (isSmallIcon)?SmallIcons.SHERRY:BigIcons.SHERRY;
    		break;
    	case "alcopop":
    		resourceId = (isSmallIcon)?SmallIcons.ALCOPOP:BigIcons.ALCOPOP;
    		break;
    	case "spirits":
    		resourceId = (isSmallIcon)?SmallIcons.SPIRITS:BigIcons.SPIRITS;
    		break;
    		
    	}
		
		return resourceId;
		
	}
	
	/**
	 * Large-variant ids, used when isSmallIcon is false.
	 */
	public class BigIcons {
    	public static final int BEER = R.drawable.beer_large;
    	public static final int WINE = R.drawable.wine_large;
    	public static final int SPIRITS = R.drawable.spirits;
    	public static final int CIDER = R.drawable.cider_large;
    	public static final int CHAMPAGNE = R.drawable.champ_large;
    	public static final int SHERRY = R.drawable.sherry_large;
    	public static final int ALCOPOP = R.drawable.alcopop_large;

    }
	
	/**
	 * Small-variant ids, used when isSmallIcon is true and as the fallback.
	 */
	public class SmallIcons {
    	public static final int BEER = R.drawable.beer_small;
    	public static final int WINE = R.drawable.wine_small;
    	public static final int SPIRITS = R.drawable.spirits_small;
    	public static final int CIDER = R.drawable.cider_small;
    	public static final int CHAMPAGNE = R.drawable.champ_small;
    	public static final int SHERRY = R.drawable.sherry_small;
    	public static final int ALCOPOP = R.drawable.alcopop_small;

    }
}
