/*
 * Models one pledge shown on a wall of pledges, fetched from a remote service and paired with
 * display colors. Each getPledges overload sends a GET request and, on a success status, builds
 * one Pledge per array entry: the constructor picks the colors and initWithJSON copies the text
 * fields. Both overloads return a two-element array holding the reported total count and the
 * parsed list. Colors come from one static palette shared by all instances, and the image-loaded
 * and selected flags are plain state kept for callers.
 */
package com.milario.prilelix.models;

import android.content.Context;
import android.graphics.Color;

import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.JSONHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pledge {

    /**
     * Palette shared by all instances, filled once by the static block below with 25 fixed colors;
     * getColorNew picks from it uniformly at random.
     */
    private static ArrayList<Integer> colors = new ArrayList<>();

    static {
        colors.add(Color.parseColor("#639cd1"));
        colors.add(Color.parseColor("#818ac0"));
        colors.add(Color.parseColor("#ea889a"));
        colors.add(Color.parseColor("#9e5d2a"));
        colors.add(Color.parseColor("#052052"));
        colors.add(Color.parseColor("#f087a8"));
        colors.add(Color.parseColor("#021c4a"));
        colors.add(Color.parseColor("#231f20"));
        colors.add(Color.parseColor("#efc52d"));
        colors.add(Color.parseColor("#f66b2c"));
        colors.add(Color.parseColor("#094f92"));
        colors.add(Color.parseColor("#0c447f"));
        colors.add(Color.parseColor("#6b6f72"));
        colors.add(Color.parseColor("#b8713d"));
        colors.add(Color.parseColor("#f9fbf8"));
        colors.add(Color.parseColor("#659cd6"));
        colors.add(Color.parseColor("#e9eadd"));
        colors.add(Color.parseColor("#f0a1ed"));
        colors.add(Color.parseColor("#ffa500"));
        colors.add(Color.parseColor("#fb5463"));
        colors.add(Color.parseColor("#fed700"));
        colors.add(Color.parseColor("#ec8598"));
        colors.add(Color.parseColor("#004f9c"));
        colors.add(Color.parseColor("#ed8699"));
        colors.add(Color.parseColor("#00204e"));
    }

    private String name;
    private String pledge;
    private String photoUrl;
    private int nameBackgroundColor;
    private int pledgeBackgroundColor;
    private int textColor;
    private boolean imageLoaded;
    private boolean selected;

    /**
     * Colors are fixed at construction: the name background is a random palette entry, the pledge
     * background is that same color darkened, and the text color is chosen for contrast.
     */
    Pledge() {
        this.nameBackgroundColor = getColorNew();
        // Each RGB channel is scaled by 0.9 and truncated while alpha is kept, e.g. a channel of
        // 200 becomes 180 and 15 becomes 13 (13.5 truncated).
        this.pledgeBackgroundColor = Color.argb(Color.alpha(nameBackgroundColor), Math.max((int) (Color.red(nameBackgroundColor) * 0.9f), 0), Math.max((int) (Color.green(nameBackgroundColor) * 0.9f), 0), Math.max((int) (Color.blue(nameBackgroundColor) * 0.9f), 0));
        // Contrast is judged against the name background only, not against the darker pledge
        // background.
        this.textColor = isColorDark(nameBackgroundColor) ? Color.WHITE : Color.BLACK;
    }

    private int getColorNew() {
        // A new Random is created on each call, and the index ranges from 0 to colors.size() - 1.
        int randomIndex = new Random().nextInt(colors.size());
        return colors.get(randomIndex);
    }

    private int getColorOld() {
        int color1;
        int color2;
        int color3;

        Random random = new Random();
        color1 = random.nextInt(201);
        color1 += 25;
        color2 = random.nextInt(201);
        color2 += 25;
        color3 = random.nextInt(201);
        color3 += 25;

        int mainColor = Color.rgb(240, 240, 240);

        float factor = 1.7f;

        color1 = (int) ((color1 + Color.red(mainColor)) / factor);
        color2 = (int) ((color2 + Color.green(mainColor)) / factor);
        color3 = (int) ((color3 + Color.blue(mainColor)) / factor);

        return Color.argb(Color.alpha(mainColor), color1, color2, color3);
    }

    /**
     * Fetches one page of pledges; the server receives offset = index + 1, so index 0 sends offset
     * 1. Returns {count, pledges} with count boxed as an Integer and pledges as a List of Pledge,
     * so callers must cast each element. On a non-success status the result is {0, empty list}; on
     * an exception, the count and any pledges parsed before it are kept.
     */
    public static Object[] getPledges(Context context, int index) {
        int count = 0;

        List<Pledge> pledges = new ArrayList<>();
        try {
            JSONObject response = HttpRequester.HttpGetRequest(context, "https://api.pledgewall.example/pledge_wall/get_pledges",
                    HttpRequester.ParameterBuilder.getInstance().addParameter("offset", String.valueOf(index + 1)).build(), null, false, true);
            // A response without a "status" key throws here and is caught below, which leaves the
            // empty result.
            if (response.getString("status").equals("success")) {
                count = JSONHandler.getJSONValue(response, "count", int.class);

                JSONArray pledgesArray = JSONHandler.getJSONValue(response, "pledges", JSONArray.class);

                // An entry that is not a JSON object is logged and skipped without dropping the
                // rest of the array.
                for (int i = 0; i < pledgesArray.length(); i++) {
                    try {
                        JSONObject pledgeJSON = pledgesArray.getJSONObject(i);
                        // initWithJSON handles missing keys itself, so an entry lacking "pledge"
                        // is still added, with pledge and photoUrl left null because the later
                        // setters are skipped.
                        pledges.add(new Pledge().initWithJSON(pledgeJSON));
                    }catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new Object[]{count, pledges};
    }

    /**
     * Same request shape and result as the paged overload, but calls the search endpoint with a
     * name parameter and no offset.
     */
    public static Object[] getPledges(Context context, String nameToSearch) {
        int count = 0;

        List<Pledge> pledges = new ArrayList<>();
        try {
            JSONObject response = HttpRequester.HttpGetRequest(context, "https://api.pledgewall.example/pledge_wall/search_pledges",
                    HttpRequester.ParameterBuilder.getInstance().addParameter("name", nameToSearch).build(), null, false, true);
            if (response.getString("status").equals("success")) {
                count = JSONHandler.getJSONValue(response, "count", int.class);

                JSONArray pledgesArray = JSONHandler.getJSONValue(response, "pledges", JSONArray.class);

                for (int i = 0; i < pledgesArray.length(); i++) {
                    try {
                        JSONObject pledgeJSON = pledgesArray.getJSONObject(i);
                        pledges.add(new Pledge().initWithJSON(pledgeJSON));
                    }catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new Object[]{count, pledges};
    }

    /**
     * Darkness is 1 minus the weighted luminance (weights 0.299, 0.587, 0.114) divided by 255, and
     * 0.5 or more counts as dark. Example: gray 128,128,128 gives 128/255 ≈ 0.502, so darkness is
     * ≈ 0.498, the color counts as light and the text is black.
     */
    private boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    public String getName() {
        return name;
    }

    public int getNameBackgroundColor() {
        return nameBackgroundColor;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPledge() {
        return pledge;
    }

    public int getPledgeBackgroundColor() {
        return pledgeBackgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Copies name, pledge and photoUrl in that order; the first missing key stops the copying and
     * leaves the later fields unset, and the error is only logged. Returns this so it can be
     * chained right after the constructor.
     */
    public Pledge initWithJSON(JSONObject pledgeObj) {
        try {

            setName(pledgeObj.getString("name"));
            setPledge(pledgeObj.getString("pledge"));
            setPhotoUrl(pledgeObj.getString("photoUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setImageLoaded(boolean imageLoaded) {
        this.imageLoaded = imageLoaded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPledge(String pledge) {
        this.pledge = pledge;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
