// Stand-in for the org.gmarz.googleplaces client (not served by the registry): the reply to a
// search for places near a point.
package org.gmarz.googleplaces.models;

import java.util.List;

public class PlacesResult {

    private final List<Place> places;

    public PlacesResult(List<Place> places) {
        this.places = places;
    }

    public List<Place> getPlaces() {
        return places;
    }
}
