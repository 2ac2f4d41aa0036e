/*
 * Groups a DrinkModel with a list of DrinkModel entries held under the name alcoholContent,
 * together with a colour code and a default quantity and alcohol percentage. Three constructors
 * allow building it empty, with only the drink and the list, or with every field filled.
 */
package com.milario.prilelix.pam.model;

import java.util.List;

public class ACEasyDrinkModel {

    private DrinkModel drinkModel;
    /**
     * The list reference is kept as given, so later changes the caller makes to that list show
     * through getAlcoholContent; it may also be null.
     */
    private List<DrinkModel> alcoholContent;
    private int colorCode;
    /**
     * Held as a double, while the default percentage beside it is a float.
     */
    private double defaultQuantity;
    private float defaultAlcoholPercentage;

    public ACEasyDrinkModel() {
    }

    /**
     * Leaves colorCode at 0, defaultQuantity at 0.0 and defaultAlcoholPercentage at 0.0f until
     * their setters are called.
     */
    public ACEasyDrinkModel(DrinkModel drinkModel, List<DrinkModel> alcoholContent) {
        this.drinkModel = drinkModel;
        this.alcoholContent = alcoholContent;
    }

    public ACEasyDrinkModel(DrinkModel drinkModel, List<DrinkModel> alcoholContent, int colorCode, double defaultQuantity, float defaultAlcoholPercentage) {
        this.drinkModel = drinkModel;
        this.alcoholContent = alcoholContent;
        this.colorCode = colorCode;
        this.defaultQuantity = defaultQuantity;
        this.defaultAlcoholPercentage = defaultAlcoholPercentage;
    }

    public List<DrinkModel> getAlcoholContent() {
        return alcoholContent;
    }

    public int getColorCode() {
        return colorCode;
    }

    public float getDefaultAlcoholPercentage() {
        return defaultAlcoholPercentage;
    }

    public double getDefaultQuantity() {
        return defaultQuantity;
    }

    public DrinkModel getDrinkModel() {
        return drinkModel;
    }

    public void setAlcoholContent(List<DrinkModel> alcoholContent) {
        this.alcoholContent = alcoholContent;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public void setDefaultAlcoholPercentage(float defaultAlcoholPercentage) {
        this.defaultAlcoholPercentage = defaultAlcoholPercentage;
    }

    public void setDefaultQuantity(double defaultQuantity) {
        this.defaultQuantity = defaultQuantity;
    }

    public void setDrinkModel(DrinkModel drinkModel) {
        this.drinkModel = drinkModel;
    }
}
