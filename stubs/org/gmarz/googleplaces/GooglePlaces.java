// Stand-in for the org.gmarz.googleplaces client of the Google Places web service (not served by
// the registry): asks the service over HTTPS, as the library does, and reads its JSON reply:
//   GET https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=LAT,LNG&radius=R&types=A|B&key=KEY
//       -> {"results": [{"name", "vicinity", "geometry": {"location": {"lat", "lng"}}}]}
//   GET https://maps.googleapis.com/maps/api/place/autocomplete/json?input=TEXT[&location=LAT,LNG]&key=KEY
//       -> {"predictions": [{"description"}]}
// Only the members the app calls.
package org.gmarz.googleplaces;

import org.gmarz.googleplaces.models.AutoCompletePlace;
import org.gmarz.googleplaces.models.AutoCompleteResult;
import org.gmarz.googleplaces.models.Place;
import org.gmarz.googleplaces.models.PlacesResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GooglePlaces {

    private static final String BASE_URL = "https://maps.googleapis.com/maps/api/place/";

    private final String apiKey;

    public GooglePlaces(String apiKey) {
        this.apiKey = apiKey;
    }

    /** places of the given types within radius metres of the point */
    public PlacesResult getPlaces(List<String> types, int radius, double latitude, double longitude)
            throws JSONException, IOException {
        StringBuilder joined = new StringBuilder();
        for (String type : types) {
            joined.append(joined.length() > 0 ? "|" : "").append(type);
        }
        JSONObject reply = get("nearbysearch/json?location=" + latitude + "," + longitude
                + "&radius=" + radius + "&types=" + encode(joined.toString()));
        List<Place> places = new ArrayList<Place>();
        JSONArray results = reply.optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            places.add(new Place(result.getString("name"), result.optString("vicinity"),
                    location.getDouble("lat"), location.getDouble("lng")));
        }
        return new PlacesResult(places);
    }

    public AutoCompleteResult getPlacesAutoComplete(String input) throws JSONException, IOException {
        return autoComplete("autocomplete/json?input=" + encode(input));
    }

    /** suggestions for the text, those near the point first */
    public AutoCompleteResult getPlacesAutoComplete(String input, double latitude, double longitude)
            throws JSONException, IOException {
        return autoComplete("autocomplete/json?input=" + encode(input) + "&location=" + latitude + "," + longitude);
    }

    private AutoCompleteResult autoComplete(String query) throws JSONException, IOException {
        JSONObject reply = get(query);
        List<AutoCompletePlace> places = new ArrayList<AutoCompletePlace>();
        JSONArray predictions = reply.optJSONArray("predictions");
        for (int i = 0; predictions != null && i < predictions.length(); i++) {
            places.add(new AutoCompletePlace(predictions.getJSONObject(i).getString("description")));
        }
        return new AutoCompleteResult(places);
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }

    private JSONObject get(String query) throws JSONException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + query + "&key=" + encode(apiKey)).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Google Places answered HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
