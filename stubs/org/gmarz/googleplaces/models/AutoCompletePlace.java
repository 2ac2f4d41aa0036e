// Stand-in for the org.gmarz.googleplaces client (not served by the registry): a suggested place
// for a text typed.
package org.gmarz.googleplaces.models;

public class AutoCompletePlace {

    private final String name;

    public AutoCompletePlace(String name) {
        this.name = name;
    }

    /** the place's full description, e.g. "Main Street, Dublin, Ireland" */
    public String getName() {
        return name;
    }
}
