package com.milario.prilelix.models;

/**
 * A charity known to the fundraising site, by name and resource id.
 */
public class VMGCharity {

    private final String name;
    private final String resourceId;

    public VMGCharity(String name, String resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }
}
