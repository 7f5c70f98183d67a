package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.locationsharing.Friend;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

/**
 * Moves the sheet to a state (expanded, collapsed or hidden) and, when it carries a placemark, a
 * tag MAC or links, swaps in the sheet that shows them. show, hide, showFull and showPartial carry none
 * of those (and no title or detail), so they only move the sheet.
 */
public class BottomSheetEvent extends BaseEvent {
    private final int targetState;
    private final boolean variableHeight;
    private String title = "";
    private String detail = "";
    private EditorKey key;
    private Placemark placemark;
    private String mac;
    private ArrayList<Link> links;
    private boolean amenitiesOnMap;

    private BottomSheetEvent(int targetState, boolean variableHeight) {
        this.targetState = targetState;
        this.variableHeight = variableHeight;
    }

    public static BottomSheetEvent show() {
        return new BottomSheetEvent(BottomSheetBehavior.STATE_COLLAPSED, false);
    }

    public static BottomSheetEvent hide() {
        return new BottomSheetEvent(BottomSheetBehavior.STATE_HIDDEN, false);
    }

    public static BottomSheetEvent showFull(boolean variableHeight) {
        return new BottomSheetEvent(BottomSheetBehavior.STATE_EXPANDED, variableHeight);
    }

    public static BottomSheetEvent showPartial(boolean variableHeight) {
        return new BottomSheetEvent(BottomSheetBehavior.STATE_COLLAPSED, variableHeight);
    }

    public static BottomSheetEvent showPlacemark(String title, Placemark placemark) {
        BottomSheetEvent event = new BottomSheetEvent(BottomSheetBehavior.STATE_COLLAPSED, true);
        event.title = title;
        event.placemark = placemark;
        event.key = placemark.getKey();
        return event;
    }

    public static BottomSheetEvent showTag(String title, String mac) {
        BottomSheetEvent event = new BottomSheetEvent(BottomSheetBehavior.STATE_COLLAPSED, true);
        event.title = title;
        event.mac = mac;
        return event;
    }

    /** The location dot's sheet: its callout's title and detail. */
    public static BottomSheetEvent showLocationDot(String title, String detail) {
        BottomSheetEvent event = new BottomSheetEvent(BottomSheetBehavior.STATE_COLLAPSED, true);
        event.title = title;
        event.detail = detail;
        return event;
    }

    public static BottomSheetEvent showAmenities(String title, ArrayList<Link> links, boolean onMap, String detail) {
        BottomSheetEvent event = new BottomSheetEvent(BottomSheetBehavior.STATE_COLLAPSED, true);
        event.title = title;
        event.links = links == null ? new ArrayList<>() : links;
        event.amenitiesOnMap = onMap;
        event.detail = detail;
        return event;
    }

    public int targetState() {
        return targetState;
    }

    public boolean variableHeight() {
        return variableHeight;
    }

    /** True only for a move to 6 that the level picker asks for; no factory here makes one. */
    public boolean isLevelPickerExpanding() {
        return false;
    }

    public String title() {
        return title;
    }

    public String detail() {
        return detail;
    }

    public EditorKey key() {
        return key;
    }

    public Placemark placemark() {
        return placemark;
    }

    public String mac() {
        return mac;
    }

    /** The friend whose sheet to show; no factory here makes such an event. */
    public Friend friend() {
        return null;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public boolean areAmenitiesOnMap() {
        return amenitiesOnMap;
    }
}
