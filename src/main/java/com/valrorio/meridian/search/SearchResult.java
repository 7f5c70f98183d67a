package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.tags.TagBeacon;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** One search hit: a placemark, a tag (asset beacon), a tag label (beacon tag) or a map. */
public class SearchResult {
    public enum ResultType {
        PLACEMARK, ASSETBEACON, BEACONTAG, MAP
    }

    private ResultType type;
    private String id;
    private String name;
    private EditorKey mapKey;
    private Placemark placemark;
    private TagBeacon tagBeacon;

    /** A hit of the app {@code appKey} as the search API sends it. */
    public static SearchResult fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        SearchResult result = new SearchResult();
        result.type = ResultType.valueOf(json.getString("kind").toUpperCase(Locale.US));
        if (result.type == ResultType.PLACEMARK) {
            result.placemark = Placemark.fromJSON(json.getJSONObject("placemark"), appKey);
            result.id = result.placemark.getKey().getId();
            result.name = result.placemark.getName();
            result.mapKey = result.placemark.getKey().getParent();
        } else if (result.type == ResultType.ASSETBEACON) {
            result.tagBeacon = TagBeacon.fromJSON(json.getJSONObject("tag"), appKey);
            result.id = result.tagBeacon.getMac();
            result.name = result.tagBeacon.getName();
            result.mapKey = result.tagBeacon.getMapId() == null ? null : EditorKey.forMap(result.tagBeacon.getMapId(), appKey);
        } else {
            result.id = json.getString("id");
            result.name = json.optString("name", "");
            result.mapKey = result.type == ResultType.MAP ? EditorKey.forMap(result.id, appKey) : null;
        }
        return result;
    }

    public ResultType getType() {
        return type;
    }

    /** The placemark id, the tag's MAC, the label id or the map id. */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The map the hit is on (or is); null for a label or a tag on no map. */
    public EditorKey getMapKey() {
        return mapKey;
    }

    /** Set for {@link ResultType#PLACEMARK}. */
    public Placemark getPlacemark() {
        return placemark;
    }

    /** Set for {@link ResultType#ASSETBEACON}. */
    public TagBeacon getTagBeacon() {
        return tagBeacon;
    }
}
