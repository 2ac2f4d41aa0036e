/*
 * Describes one drink: ids, a category id, name, alcohol content, images and info text, favourite
 * and preference markers, tag, barcode, trade name, and a search flag. It can be built empty, or
 * with a ten-argument constructor that fills the core fields. The remaining fields start at null
 * or 0 and are set one at a time. The search flag is the one field stored in a different form from
 * how it is passed in: the constructor takes an int and keeps a boolean.
 */
package com.milario.prilelix.pam.model;

public class DrinkModel {

    private int d_id;
    private int d_dc_id;
    private String d_name;
    /**
     * A float stored as given; the class does not check its range.
     */
    private float d_alcohol_content;
    private int d_acunit_id;
    private String d_image;
    private String d_image_info;
    /**
     * Kept as an int, unlike is_filterSearch, so it is returned exactly as stored with no
     * conversion to boolean.
     */
    private int d_favourite;
    private int is_preferred;
    private String d_img_rec_id;
    private String d_info;
    private int d_uacl_id;
    private int d_u_id;
    private String d_tag;
    private String d_barcode;
    private String d_tradeName;
    /**
     * Read through is_filterSearch() and written through setD_filterSearch(boolean); both use a
     * boolean, while the constructor takes an int.
     */
    private boolean is_filterSearch;

    public DrinkModel() {
    }

    /**
     * Leaves d_img_rec_id, d_info, d_uacl_id, d_u_id, d_tag, d_barcode and d_tradeName at null or
     * 0. Callers set those through their setters afterwards.
     */
    public DrinkModel(int d_id, int d_dc_id, String d_name, float d_alcohol_content, int d_acunit_id, String d_image, String d_image_info, int d_favourite, int is_preferred, int filterSearch) {
        this.d_id = d_id;
        this.d_dc_id = d_dc_id;
        this.d_name = d_name;
        this.d_alcohol_content = d_alcohol_content;
        this.d_acunit_id = d_acunit_id;
        this.d_image = d_image;
        this.d_image_info = d_image_info;
        this.d_favourite = d_favourite;
        this.is_preferred = is_preferred;
        // Only exactly 1 yields true. For example, 1 gives true, while 0, 2 and -1 all give false,
        // so any other nonzero marker is read as false.
        this.is_filterSearch = filterSearch == 1;
    }

    public int getD_acunit_id() {
        return d_acunit_id;
    }

    public float getD_alcohol_content() {
        return d_alcohol_content;
    }

    public String getD_barcode() {
        return d_barcode;
    }

    public int getD_dc_id() {
        return d_dc_id;
    }

    public int getD_favourite() {
        return d_favourite;
    }

    public int getD_id() {
        return d_id;
    }

    public String getD_image() {
        return d_image;
    }

    public String getD_image_info() {
        return d_image_info;
    }

    public String getD_img_rec_id() {
        return d_img_rec_id;
    }

    public String getD_info() {
        return d_info;
    }

    public String getD_name() {
        return d_name;
    }

    public String getD_tag() {
        return d_tag;
    }

    public String getD_tradeName() {
        return d_tradeName;
    }

    public int getD_u_id() {
        return d_u_id;
    }

    public int getD_uacl_id() {
        return d_uacl_id;
    }

    public int getIs_preferred() {
        return is_preferred;
    }

    public boolean is_filterSearch() {
        return is_filterSearch;
    }

    public void setD_acunit_id(int d_acunit_id) {
        this.d_acunit_id = d_acunit_id;
    }

    public void setD_alcohol_content(float d_alcohol_content) {
        this.d_alcohol_content = d_alcohol_content;
    }

    public void setD_barcode(String d_barcode) {
        this.d_barcode = d_barcode;
    }

    public void setD_dc_id(int d_dc_id) {
        this.d_dc_id = d_dc_id;
    }

    public void setD_favourite(int d_favourite) {
        this.d_favourite = d_favourite;
    }

    public void setD_filterSearch(boolean is_filterSearch) {
        this.is_filterSearch = is_filterSearch;
    }

    public void setD_id(int d_id) {
        this.d_id = d_id;
    }

    public void setD_image(String d_image) {
        this.d_image = d_image;
    }

    public void setD_image_info(String d_image_info) {
        this.d_image_info = d_image_info;
    }

    public void setD_img_rec_id(String d_img_rec_id) {
        this.d_img_rec_id = d_img_rec_id;
    }

    public void setD_info(String d_info) {
        this.d_info = d_info;
    }

    public void setD_name(String d_name) {
        this.d_name = d_name;
    }

    public void setD_tag(String d_tag) {
        this.d_tag = d_tag;
    }

    public void setD_tradeName(String d_tradeName) {
        this.d_tradeName = d_tradeName;
    }

    public void setD_u_id(int d_u_id) {
        this.d_u_id = d_u_id;
    }

    public void setD_uacl_id(int d_uacl_id) {
        this.d_uacl_id = d_uacl_id;
    }

    public void setIs_preferred(int is_preferred) {
        this.is_preferred = is_preferred;
    }
}
