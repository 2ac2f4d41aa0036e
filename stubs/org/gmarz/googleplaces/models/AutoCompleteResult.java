// Stand-in for the org.gmarz.googleplaces client (not served by the registry): the reply to an
// autocomplete query.
package org.gmarz.googleplaces.models;

import java.util.List;

public class AutoCompleteResult {

    private final List<AutoCompletePlace> places;

    public AutoCompleteResult(List<AutoCompletePlace> places) {
        this.places = places;
    }

    public List<AutoCompletePlace> getPlaces() {
        return places;
    }
}
