/*
 * A Robolectric shadow that answers Geocoder lookups by building a query string and passing it to
 * ask, which makes one blocking HTTPS request and maps each JSON result to an Address. The
 * instance holds no state, so calls do not affect one another. Network failures reach the caller
 * as IOException, and so does an unreadable answer, which is wrapped.
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's geocoder (src/test/resources/robolectric.properties names it), which a
 * phone answers by asking its provider over the network: here it asks the geocoding route of the
 * stand-in server (maps.googleapis.com) and turns its results into Addresses, each with its point,
 * address lines (the formatted address's parts), country and areas. Robolectric's answers nothing.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // Both coordinates go through Double.toString. For example, 48.85 and 2.35 give
        // "latlng=48.85,2.35". The text holds only digits, '.', '-' or 'E', so it is not
        // URL-encoded.
        return ask("latlng=" + latitude + "," + longitude, maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        // Spaces and commas must be escaped for the query. For example, "Rue de Rivoli, Paris"
        // becomes "Rue+de+Rivoli%2C+Paris".
        return ask("address=" + URLEncoder.encode(locationName, "UTF-8"), maxResults);
    }

    private static List<Address> ask(String query, int maxResults) throws IOException {
        List<Address> addresses = new ArrayList<>();
        // Errors from opening or reading the connection propagate unchanged. Try-with-resources
        // closes the stream on every path.
        try (InputStream in = new URL("https://maps.googleapis.com/maps/api/geocode/json?" + query).openStream()) {
            JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
            // The loop stops at the smaller of the result count and maxResults, so a maxResults of
            // zero or less gives an empty list. An answer with no "results" array fails in
            // getJSONArray just above.
            for (int i = 0; i < results.length() && i < maxResults; i++) {
                JSONObject result = results.getJSONObject(i);
                Address address = new Address(Locale.getDefault());
                String[] lines = result.getString("formatted_address").split(", ");
                for (int l = 0; l < lines.length; l++) {
                    address.setAddressLine(l, lines[l]);
                }
                JSONObject point = result.getJSONObject("geometry").getJSONObject("location");
                address.setLatitude(point.getDouble("lat"));
                address.setLongitude(point.getDouble("lng"));
                JSONArray parts = result.getJSONArray("address_components");
                for (int p = 0; p < parts.length(); p++) {
                    JSONObject part = parts.getJSONObject(p);
                    // Only a component's first type is checked, so a component listing "political"
                    // first is ignored. A later component of the same type overwrites an earlier
                    // one.
                    String type = part.getJSONArray("types").getString(0);
                    if (type.equals("country")) {
                        address.setCountryCode(part.getString("short_name"));
                        address.setCountryName(part.getString("long_name"));
                    } else if (type.equals("administrative_area_level_1")) {
                        address.setAdminArea(part.getString("long_name"));
                    } else if (type.equals("administrative_area_level_2")) {
                        address.setSubAdminArea(part.getString("long_name"));
                    }
                }
                addresses.add(address);
            }
        } catch (JSONException e) {
            // Only JSON errors are wrapped here. I/O errors from the request are already
            // IOExceptions.
            throw new IOException("The geocoder's answer cannot be read", e);
        }
        return addresses;
    }
}
