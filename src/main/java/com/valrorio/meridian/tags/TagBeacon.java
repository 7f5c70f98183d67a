package com.valrorio.meridian.tags;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.grpccode.trackProto;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A tracked asset tag: its MAC, name, labels and, while it is on a map, its location (map key, point
 * and the age of the last position). It is made from a tracking server's AssetUpdate or from the
 * REST API's JSON, which uses the same field names. Two tags are equal when their MACs are.
 */
public class TagBeacon {
    private static final double NEVER_HEARD = -9999.0d;

    private String mac;
    private String name;
    private String externalId;
    private String imageURL;
    private String mapId;
    private boolean controlTag;
    private double lastHeard = NEVER_HEARD;
    private MeridianLocation location;
    private final List<String> labels = new ArrayList<>();
    private final List<String> labelIDs = new ArrayList<>();

    private TagBeacon() {
    }

    public TagBeacon(TagBeacon other) {
        mac = other.mac;
        name = other.name;
        externalId = other.externalId;
        imageURL = other.imageURL;
        controlTag = other.controlTag;
        labels.addAll(other.labels);
        labelIDs.addAll(other.labelIDs);
        updateLocation(other);
    }

    public static TagBeacon fromAssetUpdate(trackProto.AssetUpdate update) {
        TagBeacon tag = new TagBeacon();
        tag.mac = update.getMac();
        tag.updateFromAssetUpdate(update);
        return tag;
    }

    /** Takes everything but the MAC from {@code update}; a tag with no map has no location. */
    public void updateFromAssetUpdate(trackProto.AssetUpdate update) {
        name = orNull(update.getName());
        externalId = orNull(update.getExternalId());
        imageURL = orNull(update.getImageUrl());
        controlTag = update.getIsControlTag();
        labels.clear();
        labelIDs.clear();
        for (trackProto.Tag label : update.getTagsList()) {
            labelIDs.add(label.getId());
            labels.add(label.getName());
        }
        setLocation(new EditorKey(update.getLocationId(), null), orNull(update.getMapId()),
                update.getX(), update.getY(), update.getTimestamp());
    }

    /** A tag of the app {@code appKey} as the REST API sends it. */
    public static TagBeacon fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        TagBeacon tag = new TagBeacon();
        tag.mac = json.getString("mac");
        tag.name = optString(json, "name");
        tag.externalId = optString(json, "external_id");
        tag.imageURL = optString(json, "image_url");
        tag.controlTag = json.optBoolean("is_control_tag", false);
        JSONArray labels = json.optJSONArray("labels");
        for (int i = 0; labels != null && i < labels.length(); i++) {
            tag.labelIDs.add(labels.getJSONObject(i).getString("id"));
            tag.labels.add(labels.getJSONObject(i).optString("name", ""));
        }
        tag.setLocation(appKey, optString(json, "map_id"), json.optDouble("x", 0), json.optDouble("y", 0),
                json.optLong("timestamp", 0));
        return tag;
    }

    /** Takes the map, location and last-heard time of {@code other}, the same tag seen later. */
    public void updateLocation(TagBeacon other) {
        mapId = other.mapId;
        lastHeard = other.lastHeard;
        location = other.location == null ? null : new MeridianLocation(other.location);
    }

    /** {@code timestamp} is in seconds since the epoch; 0 means the tag has not been heard. */
    private void setLocation(EditorKey appKey, String mapId, double x, double y, long timestamp) {
        this.mapId = mapId;
        lastHeard = timestamp > 0 ? timestamp : NEVER_HEARD;
        location = null;
        if (mapId != null) {
            location = new MeridianLocation();
            location.setMap(EditorKey.forMap(mapId, appKey));
            location.setPoint(new PointF((float) x, (float) y));
            if (timestamp > 0) {
                location.setAgeMillis(System.currentTimeMillis() - timestamp * 1000);
            }
        }
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : orNull(json.optString(key, null));
    }

    private static String orNull(String value) {
        return Strings.isNullOrEmpty(value) ? null : value;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getMapId() {
        return mapId;
    }

    public boolean isControlTag() {
        return controlTag;
    }

    /** Seconds since the epoch, or -9999 when the tag has never been heard. */
    public double getLastHeard() {
        return lastHeard;
    }

    /** Null while the tag is on no map. */
    public MeridianLocation getLocation() {
        return location;
    }

    /** Label names, in the order of {@link #getLabelIDs()}. */
    public List<String> getLabels() {
        return labels;
    }

    public List<String> getLabelIDs() {
        return labelIDs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagBeacon && Objects.equals(mac, ((TagBeacon) o).mac);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mac);
    }
}
