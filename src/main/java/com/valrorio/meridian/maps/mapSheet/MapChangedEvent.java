/*
 * Carries the key of the map that is now shown; it is built only through mapKey and read back with
 * getMapKey.
 */
package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.editor.EditorKey;

/** The map sheet now shows another map. */
public class MapChangedEvent extends BaseEvent {
    private final EditorKey mapKey;

    private MapChangedEvent(EditorKey mapKey) {
        this.mapKey = mapKey;
    }

    public static MapChangedEvent mapKey(EditorKey mapKey) {
        return new MapChangedEvent(mapKey);
    }

    public EditorKey getMapKey() {
        return mapKey;
    }
}
