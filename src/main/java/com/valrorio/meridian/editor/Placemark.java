/*
 * Parses one placemark from the API's JSON and then serves read-only fields, except hideOnMap.
 * fromJSON nests the key as placemark id under map id under the given app key, and does the same
 * for the related map. Missing fields get defaults: an empty name, type "generic", gray colour,
 * searchable true, and NaN coordinates.
 */
package com.valrorio.meridian.editor;

import android.graphics.Color;

import com.valrorio.meridian.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A point of interest on a map. Its key's parent is the key of its map. A placemark with no position
 * (x or y missing) is invalid: it can be referred to by key only.
 */
public class Placemark implements Serializable {
    private static final long serialVersionUID = 1L;

    private EditorKey key;
    private String name;
    private String type;
    private String typeName;
    private String typeCategory;
    /**
     * NaN marks a missing coordinate; isInvalid tests for it.
     */
    private float x = Float.NaN;
    private float y = Float.NaN;
    private int color;
    private boolean disabled;
    private boolean hideOnMap;
    private boolean searchable;
    private String imageURL;
    private String imageLayout;
    private String description;
    private String email;
    private String phone;
    private String url;
    private EditorKey relatedMapKey;

    /** Reads a placemark of the app {@code appKey} from the API's JSON. */
    public static Placemark fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        Placemark p = new Placemark();
        // getString throws JSONException when "id" or "map" is missing, so the whole placemark is
        // rejected.
        p.key = new EditorKey(json.getString("id"), EditorKey.forMap(json.getString("map"), appKey));
        p.name = json.optString("name", "");
        p.type = json.optString("type", "generic");
        // The display type name falls back to the type id, e.g. "restroom" when only "type" is
        // given.
        p.typeName = json.optString("type_name", p.type);
        p.typeCategory = optString(json, "type_category");
        // Both coordinates are needed: a JSON object with only "x" leaves x and y as NaN.
        if (json.has("x") && json.has("y")) {
            p.x = (float) json.getDouble("x");
            p.y = (float) json.getDouble("y");
        }
        String color = optString(json, "color");
        // A missing, null or empty colour gives Color.GRAY. Color.parseColor takes "#RRGGBB",
        // "#AARRGGBB" or a colour name and throws IllegalArgumentException on anything else, and
        // that exception leaves fromJSON.
        p.color = Strings.isNullOrEmpty(color) ? Color.GRAY : Color.parseColor(color);
        p.disabled = json.optBoolean("disabled");
        p.hideOnMap = json.optBoolean("hide_on_map");
        // Placemarks are searchable unless the JSON says false; disabled and hide_on_map default
        // to false.
        p.searchable = json.optBoolean("searchable", true);
        p.imageURL = optString(json, "image_url");
        p.imageLayout = optString(json, "image_layout");
        p.description = optString(json, "description");
        p.email = optString(json, "email");
        p.phone = optString(json, "phone");
        p.url = optString(json, "url");
        String related = optString(json, "related_map");
        p.relatedMapKey = Strings.isNullOrEmpty(related) ? null : EditorKey.forMap(related, appKey);
        return p;
    }

    private static String optString(JSONObject json, String name) {
        // The isNull check also catches a JSON null, so these fields become Java null rather than
        // the text "null" that optString returns for JSONObject.NULL.
        return json.isNull(name) ? null : json.optString(name, null);
    }

    public EditorKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /** The lower-case type id, such as "restroom_men" or "generic". */
    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeCategory() {
        return typeCategory;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isInvalid() {
        return Float.isNaN(x) || Float.isNaN(y);
    }

    public int getColor() {
        return color;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isHideOnMap() {
        return hideOnMap;
    }

    public void setHideOnMap(boolean hideOnMap) {
        this.hideOnMap = hideOnMap;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getImageLayout() {
        return imageLayout;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    public EditorKey getRelatedMapKey() {
        return relatedMapKey;
    }
}
