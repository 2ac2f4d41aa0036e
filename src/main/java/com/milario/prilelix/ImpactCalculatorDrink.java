/*
 * Loads drink records from the bundled asset impact_calculator.json, a top-level JSON array with
 * one object per drink, and fills one instance per object through initWithJSON. The per-drink
 * units, cost and calories come from that JSON. The total fields start at zero and are filled by
 * callers through the setters. getAllDrinkValues then adds up those totals across a list of
 * drinks.
 */
package com.milario.prilelix;

import android.content.Context;

import com.milario.prilelix.utilities.JSONHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Data model to contain drink data processed in impact calculator 
 *
 */
class ImpactCalculatorDrink {
	
	private String drinkName;
	/**
	 * units, calories and cost hold one drink's values as read from JSON. The total fields are
	 * written only through their setters, so they read zero until a caller sets them.
	 */
	private int units, calories, totalUnits, totalCalories;
	private float cost, totalCost;
	
	public String getDrinkName() {
		return drinkName;
	}
	
	public int getUnits() {
		return units;
	}

	public int getTotalUnits() {
		return totalUnits;
	}

	public void setTotalUnits(int totalUnits) {
		this.totalUnits = totalUnits;
	}

	public float getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(float totalCost) {
		this.totalCost = totalCost;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public int getTotalCalories() {
		return totalCalories;
	}

	public void setTotalCalories(int totalCalories) {
		this.totalCalories = totalCalories;
	}

	public float getCost() {
		return cost;
	}
	
	/**
	 * Reads the keys "Drink", "Units", "Cost" and "Calories".
	 */
	public void initWithJSON(JSONObject json) {
		this.drinkName = JSONHandler.getJSONValue(json, "Drink", String.class);
		this.units = JSONHandler.getJSONValue(json, "Units", int.class);
		this.cost = JSONHandler.getJSONValue(json, "Cost", float.class);
		this.calories = JSONHandler.getJSONValue(json, "Calories", int.class);
	}
	
	/**
	 * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. Any
	 * exception, from the asset open to JSON parsing, prints the trace and returns null rather
	 * than an empty list, so callers must test for null.
	 */
	public static List<ImpactCalculatorDrink> loadFromJSONFile(Context ctx) {
		
		List<ImpactCalculatorDrink> drinks = new ArrayList<ImpactCalculatorDrink>();
        try {
        	InputStream is = ctx.getAssets().open("impact_calculator.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");
     
            JSONArray drinksArray = new JSONArray(json);
            
            for(int idx = 0;idx < drinksArray.length();idx++) {
            	ImpactCalculatorDrink drink = new ImpactCalculatorDrink();
    			drink.initWithJSON(drinksArray.getJSONObject(idx));
    			drinks.add(drink);
    		}
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

		return drinks;
	}
	
	/**
	 * Returns the summed totals boxed as Integer units, Float cost and Integer calories, in that
	 * order. For example, totals (2, 4.5, 180) and (3, 6.0, 240) give [5, 10.5, 420]. An empty
	 * list gives [0, 0.0, 0].
	 */
	public static Object[] getAllDrinkValues(List<ImpactCalculatorDrink> drinks) {
		
		int units = 0, calories = 0;
		float cost = 0;
		for(ImpactCalculatorDrink drink : drinks) {
			
			units += drink.getTotalUnits();
			cost += drink.getTotalCost();
			calories += drink.getTotalCalories();
		}
		
		Object [] data = new Object[3];
		data[0] = units;
		data[1] = cost;
		data[2] = calories;
		
		return data;
	}
}
