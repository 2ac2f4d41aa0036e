/*
 * Holds two float BAC limits for one region, one in bac_under_21 and one in bac_over_21.
 */
package com.milario.prilelix.pam.model;

public class BACLimitByAreaModel {

    private float bac_under_21;
    private float bac_over_21;
    private String region;

    public BACLimitByAreaModel() {
    }

    /**
     * The parameters run under-21 value first, then over-21, then region. Because both limits are
     * floats, swapping them still compiles.
     */
    public BACLimitByAreaModel(float bac_under_21, float bac_over_21, String region) {
        this.bac_under_21 = bac_under_21;
        this.bac_over_21 = bac_over_21;
        this.region = region;
    }

    public float getBac_over_21() {
        return bac_over_21;
    }

    public float getBac_under_21() {
        return bac_under_21;
    }

    public String getRegion() {
        return region;
    }

    public void setBac_over_21(float bac_over_21) {
        this.bac_over_21 = bac_over_21;
    }

    public void setBac_under_21(float bac_under_21) {
        this.bac_under_21 = bac_under_21;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
