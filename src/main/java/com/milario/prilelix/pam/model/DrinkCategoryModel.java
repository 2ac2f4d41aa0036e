/*
 * Describes one drink category by its integer id, name, info text and default image name. It can
 * be built empty and filled by setters, or built in one step with all four values.
 */
package com.milario.prilelix.pam.model;

public class DrinkCategoryModel {

    private int dc_id;
    private String dc_name;
    private String dc_info;
    private String default_img;

    public DrinkCategoryModel() {
    }

    /**
     * The arguments run id, name, info, image. Name and info are both Strings, so swapping them is
     * not caught by the compiler.
     */
    public DrinkCategoryModel(int dc_id, String dc_name, String dc_info, String default_img) {
        this.dc_id = dc_id;
        this.dc_name = dc_name;
        this.dc_info = dc_info;
        this.default_img = default_img;
    }

    public int getDc_id() {
        return dc_id;
    }

    public String getDc_info() {
        return dc_info;
    }

    public String getDc_name() {
        return dc_name;
    }

    public String getDefault_img() {
        return default_img;
    }

    public void setDc_id(int dc_id) {
        this.dc_id = dc_id;
    }

    public void setDc_info(String dc_info) {
        this.dc_info = dc_info;
    }

    public void setDc_name(String dc_name) {
        this.dc_name = dc_name;
    }

    public void setDefault_img(String default_img) {
        this.default_img = default_img;
    }
}
