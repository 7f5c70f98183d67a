package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.search.SearchResult;
import com.valrorio.meridian.tags.TagBeacon;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Something a sheet can open: a placemark, a tag, a tag label, amenities, directions, a web page or one
 * of the sheets. Its kind tells the map sheet what to do with it.
 */
public class Link implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Kind {
        PLACEMARK, NEAREST_AMENITY_TYPE, SHOW_PLACEMARK_TYPE_ON_MAP, CLEAR_SEARCH, BEACONTAG_LIST, BEACONTAG,
        ASSETBEACON, FRIENDS, DIRECTIONS, SEARCH, WEBPAGE, MAP
    }

    private final Kind kind;
    private String id;
    private String name;
    private String title;
    private String typeName;
    private String description;
    private String mapInfo;
    private EditorKey mapKey;
    private Placemark placemark;
    private Facility.Type facilityType;
    private boolean facility;
    private String amenitiesCategory;
    private String tagMac;
    private String friendKey;
    private DirectionsDestination destination;
    private String url;
    private boolean disabled;
    private double distance;
    private int color = -1;

    private Link(Kind kind) {
        this.kind = kind;
    }

    /** A placemark, tag, label or map hit of a search. */
    public static Link forSearchResult(SearchResult result) {
        if (result.getType() == SearchResult.ResultType.PLACEMARK) {
            return fromAmenitiesPlacemark(result.getPlacemark(), 0, null);
        }
        Link link = new Link(Kind.valueOf(result.getType().name()));
        link.id = result.getId();
        link.name = result.getName();
        link.mapKey = result.getMapKey();
        if (result.getType() == SearchResult.ResultType.ASSETBEACON) {
            link.tagMac = result.getId();
            link.facilityType = Facility.Type.ASSET;
        }
        return link;
    }

    /** A placemark, its distance in metres (0: unknown) and a line telling its map. */
    public static Link fromAmenitiesPlacemark(Placemark placemark, double distance, String mapInfo) {
        Link link = new Link(Kind.PLACEMARK);
        link.setPlacemark(placemark);
        link.id = placemark.getKey().getId();
        link.name = placemark.getName();
        link.mapKey = placemark.getKey().getParent();
        link.facility = !Facility.Type.GENERIC.name().equalsIgnoreCase(placemark.getType());
        link.disabled = placemark.isDisabled();
        link.color = placemark.getColor();
        link.distance = distance;
        link.mapInfo = mapInfo;
        return link;
    }

    /** "Show the N placemarks of this type on this map". */
    public static Link forPlacemarkTypeOnMap(String title, String name, EditorKey mapKey, Placemark placemark,
                                             String description, String amenitiesCategory) {
        Link link = new Link(Kind.SHOW_PLACEMARK_TYPE_ON_MAP);
        link.setPlacemark(placemark);
        link.title = title;
        link.name = name;
        link.mapKey = mapKey;
        link.description = description;
        link.amenitiesCategory = amenitiesCategory;
        return link;
    }

    /** The amenities of a type (or of a category, such as "grouped.restroom") nearest on a map. */
    public static Link forNearestAmenitiesByType(String name, EditorKey mapKey, Facility.Type type, String category) {
        Link link = new Link(Kind.NEAREST_AMENITY_TYPE);
        link.name = name;
        link.mapKey = mapKey;
        link.facilityType = type;
        link.amenitiesCategory = category;
        return link;
    }

    public static Link clearSearch() {
        return new Link(Kind.CLEAR_SEARCH);
    }

    public static Link forTagLabelList() {
        return new Link(Kind.BEACONTAG_LIST);
    }

    /** The tags that carry one label. */
    public static Link forSingleLabelList(String name, String id) {
        Link link = new Link(Kind.BEACONTAG);
        link.name = name;
        link.id = id;
        return link;
    }

    public static Link search() {
        return new Link(Kind.SEARCH);
    }

    public static Link forDirectionsToPlacemark(String title, String placemarkId, EditorKey mapKey) {
        Link link = new Link(Kind.DIRECTIONS);
        link.name = title;
        link.id = placemarkId;
        link.mapKey = mapKey;
        return link;
    }

    /** Directions to where the tag is now; a tag on no map has no destination. */
    public static Link forDirectionsToTag(TagBeacon tag, EditorKey appKey) {
        Link link = new Link(Kind.DIRECTIONS);
        link.name = tag.getName();
        link.tagMac = tag.getMac();
        if (tag.getMapId() != null && tag.getLocation() != null && tag.getLocation().getPoint() != null) {
            link.mapKey = EditorKey.forMap(tag.getMapId(), appKey);
            link.destination = DirectionsDestination.forTag(tag);
        }
        return link;
    }

    /** Directions to where the friend is now. */
    public static Link forDirectionsToFriend(Friend friend) {
        Link link = new Link(Kind.DIRECTIONS);
        link.name = friend.getFullName();
        link.friendKey = friend.getKey();
        link.destination = DirectionsDestination.forFriend(friend);
        return link;
    }

    public static Link forWebpage(String title, String url) {
        Link link = new Link(Kind.WEBPAGE);
        link.name = title;
        link.url = url;
        return link;
    }

    private void setPlacemark(Placemark placemark) {
        this.placemark = placemark;
        typeName = placemark.getTypeName();
        facilityType = Facility.fromPlacemark(placemark).getType();
    }

    /** What a recent search keeps of the link (not the placemark itself, nor the distance). */
    public JSONObject JSONSerialize() throws JSONException {
        return new JSONObject().put("kind", kind.name()).put("id", id).put("name", name).put("title", title)
                .put("type_name", typeName).put("description", description).put("map_info", mapInfo)
                .put("map", mapKey == null ? null : mapKey.getId())
                .put("facility_type", facilityType == null ? null : facilityType.name()).put("facility", facility)
                .put("category", amenitiesCategory).put("tag_mac", tagMac).put("friend_key", friendKey)
                .put("url", url).put("disabled", disabled).put("color", color);
    }

    /** A link that {@link #JSONSerialize()} wrote, its map being one of the app {@code appKey}. */
    public static Link fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        Link link = new Link(Kind.valueOf(json.getString("kind")));
        link.id = optString(json, "id");
        link.name = optString(json, "name");
        link.title = optString(json, "title");
        link.typeName = optString(json, "type_name");
        link.description = optString(json, "description");
        link.mapInfo = optString(json, "map_info");
        String map = optString(json, "map");
        link.mapKey = map == null ? null : EditorKey.forMap(map, appKey);
        String type = optString(json, "facility_type");
        link.facilityType = type == null ? null : Facility.Type.valueOf(type);
        link.facility = json.optBoolean("facility");
        link.amenitiesCategory = optString(json, "category");
        link.tagMac = optString(json, "tag_mac");
        link.friendKey = optString(json, "friend_key");
        link.url = optString(json, "url");
        link.disabled = json.optBoolean("disabled");
        link.color = json.optInt("color", -1);
        return link;
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public Kind getKind() {
        return kind;
    }

    /** The placemark id, tag MAC, label id or map id. */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDescription() {
        return description;
    }

    public String getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(String mapInfo) {
        this.mapInfo = mapInfo;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    /** The placemark's type (GENERIC when it has none of the types), ASSET for a tag, else null. */
    public Facility.Type getFacilityType() {
        return facilityType;
    }

    /** A placemark of some type other than generic. */
    public boolean isFacility() {
        return facility;
    }

    public String getAmenitiesCategory() {
        return amenitiesCategory;
    }

    public String getTagMac() {
        return tagMac;
    }

    public String getFriendKey() {
        return friendKey;
    }

    public DirectionsDestination getDestination() {
        return destination;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public double getDistance() {
        return distance;
    }

    /** A colour int, or -1 for none. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return kind + " " + (id == null ? "" : id + " ") + (name == null ? "" : name);
    }
}
