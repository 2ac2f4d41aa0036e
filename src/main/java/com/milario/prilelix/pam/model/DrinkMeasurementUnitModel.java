/*
 * Describes one measurement unit for drinks: its dmu_id, values and type text, a double original
 * value, standard-units text, and an image name, plus mapping, ethnicity and drink category ids.
 * The two constructors differ only in whether those three ids are filled; the shorter one leaves
 * them at 0. Neither constructor sets dmu_image, which stays null until setDmu_image is called.
 */
package com.milario.prilelix.pam.model;

public class DrinkMeasurementUnitModel {

    private int drink_measurement_mapping_id;
    private int ethnicity_id;
    private int drinks_category_id;
    private int dmu_id;
    /**
     * Held as text, separately from the numeric dmu_original_value; nothing here parses one into
     * the other.
     */
    private String dmu_values;
    private String dmu_type;
    /**
     * A double, unlike the float values used in the drink models of this package.
     */
    private double dmu_original_value;
    /**
     * Text, not a number, so any arithmetic on it needs parsing by the caller.
     */
    private String dmu_standard_units;
    private String dmu_image;

    public DrinkMeasurementUnitModel() {
    }

    /**
     * Takes eight values in the order of the fields above. dmu_values, dmu_type and
     * dmu_standard_units are all Strings, so passing them in the wrong order still compiles.
     */
    public DrinkMeasurementUnitModel(int drink_measurement_mapping_id, int ethnicity_id, int drinks_category_id, int dmu_id, String dmu_values, String dmu_type, double dmu_original_value, String dmu_standard_units) {
        this.drink_measurement_mapping_id = drink_measurement_mapping_id;
        this.ethnicity_id = ethnicity_id;
        this.drinks_category_id = drinks_category_id;
        this.dmu_id = dmu_id;
        this.dmu_values = dmu_values;
        this.dmu_type = dmu_type;
        this.dmu_original_value = dmu_original_value;
        this.dmu_standard_units = dmu_standard_units;
    }

    /**
     * Leaves drink_measurement_mapping_id, ethnicity_id and drinks_category_id at 0, so an object
     * built this way is not tied to any of those ids until they are set.
     */
    public DrinkMeasurementUnitModel(int dmu_id, String dmu_values, String dmu_type, double dmu_original_value, String dmu_standard_units) {
        this.dmu_id = dmu_id;
        this.dmu_values = dmu_values;
        this.dmu_type = dmu_type;
        this.dmu_original_value = dmu_original_value;
        this.dmu_standard_units = dmu_standard_units;
    }

    public int getDmu_id() {
        return dmu_id;
    }

    public String getDmu_image() {
        return dmu_image;
    }

    public double getDmu_original_value() {
        return dmu_original_value;
    }

    public String getDmu_standard_units() {
        return dmu_standard_units;
    }

    public String getDmu_type() {
        return dmu_type;
    }

    public String getDmu_values() {
        return dmu_values;
    }

    public int getDrink_measurement_mapping_id() {
        return drink_measurement_mapping_id;
    }

    public int getDrinks_category_id() {
        return drinks_category_id;
    }

    public int getEthnicity_id() {
        return ethnicity_id;
    }

    public void setDmu_id(int dmu_id) {
        this.dmu_id = dmu_id;
    }

    public void setDmu_image(String dmu_image) {
        this.dmu_image = dmu_image;
    }

    public void setDmu_original_value(double dmu_original_value) {
        this.dmu_original_value = dmu_original_value;
    }

    public void setDmu_standard_units(String dmu_standard_units) {
        this.dmu_standard_units = dmu_standard_units;
    }

    public void setDmu_type(String dmu_type) {
        this.dmu_type = dmu_type;
    }

    public void setDmu_values(String dmu_values) {
        this.dmu_values = dmu_values;
    }

    public void setDrink_measurement_mapping_id(int drink_measurement_mapping_id) {
        this.drink_measurement_mapping_id = drink_measurement_mapping_id;
    }

    public void setDrinks_category_id(int drinks_category_id) {
        this.drinks_category_id = drinks_category_id;
    }

    public void setEthnicity_id(int ethnicity_id) {
        this.ethnicity_id = ethnicity_id;
    }
}
