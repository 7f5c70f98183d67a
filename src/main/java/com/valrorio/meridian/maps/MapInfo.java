/*
 * Builds a map's record from one JSON object, with its key made from "id" under the given app key.
 * A missing name becomes empty, and a missing published flag counts as published.
 */
package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A map (floor) of an app: its key, name, the group (building) it belongs to and whether it is published. */
public class MapInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private EditorKey key;
    private String name;
    private String groupName;
    private boolean published;

    public static MapInfo fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        MapInfo info = new MapInfo();
        // getString throws JSONException when "id" is missing, so that is the only required field.
        info.key = EditorKey.forMap(json.getString("id"), appKey);
        info.name = json.optString("name", "");
        // isNull is checked first because optString turns a JSON null into the text "null"; here
        // it becomes Java null, which setLevels treats as having no group.
        info.groupName = json.isNull("group_name") ? null : json.optString("group_name", null);
        info.published = json.optBoolean("published", true);
        return info;
    }

    public EditorKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isPublished() {
        return published;
    }
}
