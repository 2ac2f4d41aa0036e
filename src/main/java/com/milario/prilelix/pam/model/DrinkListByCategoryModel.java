/*
 * Carries a category id, a list of DrinkModel entries, an integer offset and a drink name
 * together. The fields have package access, so code in this package can read and write them
 * without the accessors.
 */
package com.milario.prilelix.pam.model;

import java.util.List;

public class DrinkListByCategoryModel {
    int categoryID;
    /**
     * The list reference is stored as given and not copied, so the holder and the caller share it.
     */
    List<DrinkModel> drinkList;
    /**
     * Not checked against the size of drinkList; any int, including a negative one, is stored.
     */
    int offset;
    String drinkName;

    public DrinkListByCategoryModel() {
    }

    public DrinkListByCategoryModel(int categoryID, List<DrinkModel> drinkList, int offset, String drinkName) {
        this.categoryID = categoryID;
        this.drinkList = drinkList;
        this.offset = offset;
        this.drinkName = drinkName;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public List<DrinkModel> getDrinkList() {
        return drinkList;
    }

    public String getDrinkName() {
        return drinkName;
    }

    public int getOffset() {
        return offset;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public void setDrinkList(List<DrinkModel> drinkList) {
        this.drinkList = drinkList;
    }

    public void setDrinkName(String drinkName) {
        this.drinkName = drinkName;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
