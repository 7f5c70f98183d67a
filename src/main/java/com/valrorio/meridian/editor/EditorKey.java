/*
 * Keys form a chain from placemark to map to app. toJSON nests each parent under "parent", and
 * fromJSON reads the nesting back recursively, so a key whose ids are all non-null comes back
 * equal. equals and hashCode recurse through the whole chain. toString joins the ids root first
 * with "/", e.g. forPlacemark("p1", "floor1", "northcampus") prints "northcampus/floor1/p1".
 */
package com.valrorio.meridian.editor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies an app (location), a map in an app, or a placemark on a map: an id and the key of its parent.
 * Two keys are equal when their ids and parents are.
 */
public class EditorKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final EditorKey parent;

    public EditorKey(String id, EditorKey parent) {
        this.id = id;
        this.parent = parent;
    }

    public static EditorKey forMap(String mapId, EditorKey appKey) {
        return new EditorKey(mapId, appKey);
    }

    public static EditorKey forPlacemark(String placemarkId, String mapId, String appId) {
        return new EditorKey(placemarkId, forMap(mapId, new EditorKey(appId, null)));
    }

    public String getId() {
        return id;
    }

    public EditorKey getParent() {
        return parent;
    }

    public JSONObject toJSON() {
        try {
            // put drops a null value, so a null id is left out here, and fromJSON then throws on
            // getString("id").
            JSONObject json = new JSONObject().put("id", id);
            if (parent != null) {
                json.put("parent", parent.toJSON());
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static EditorKey fromJSON(String json) throws JSONException {
        return fromJSON(new JSONObject(json));
    }

    private static EditorKey fromJSON(JSONObject json) throws JSONException {
        // optJSONObject gives null when "parent" is missing or is not an object, which ends the
        // recursion at the root key.
        JSONObject parent = json.optJSONObject("parent");
        return new EditorKey(json.getString("id"), parent == null ? null : fromJSON(parent));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EditorKey)) {
            return false;
        }
        EditorKey other = (EditorKey) o;
        return Objects.equals(id, other.id) && Objects.equals(parent, other.parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, parent);
    }

    @Override
    public String toString() {
        // A null id prints as "null".
        return parent == null ? id : parent + "/" + id;
    }
}
