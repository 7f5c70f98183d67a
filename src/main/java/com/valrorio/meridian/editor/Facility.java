/*
 * Builds a facility from a placemark's type fields. fromPlacemark matches the placemark's
 * lower-case type id to the enum by upper-casing it, so "restroom_men" becomes RESTROOM_MEN, and
 * any type with no matching constant becomes GENERIC. The name, category and colour are copied
 * from the placemark as they are.
 */
package com.valrorio.meridian.editor;

import java.io.Serializable;
import java.util.Locale;

/** An amenity offered in the search sheet: a placemark type with its name, category and colour. */
public class Facility implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Constant names must stay the upper-case form of the placemark type ids, because
     * fromPlacemark matches by name; a renamed constant turns those placemarks into GENERIC.
     */
    public enum Type {
        GENERIC, ASSET, AED, CUSTOMER_SERVICE, ELEVATOR, EMERGENCY_DEPT, EXIT, FIRST_AID, CHANGING_STATION,
        INFORMATION, NURSING_STATION, OUTDOOR_AREA, PET_RELIEF, RESTROOM, RESTROOM_MEN_ADA, RESTROOM_MEN,
        RESTROOM_WOMEN_ADA, RESTROOM_WOMEN, RESTROOM_FAMILY, RESTROOM_ADA, SECURITY, WATER_FOUNTAIN
    }

    private Type type;
    private String name;
    private String category;
    private int color;

    public static Facility fromPlacemark(Placemark placemark) {
        Facility facility = new Facility();
        try {
            // Locale.US keeps upper-casing fixed whatever the device locale is. A null type would
            // throw NullPointerException here, which the catch does not handle; Placemark.fromJSON
            // defaults the type to "generic".
            facility.type = Type.valueOf(placemark.getType().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            facility.type = Type.GENERIC;
        }
        facility.name = placemark.getTypeName();
        facility.category = placemark.getTypeCategory();
        facility.color = placemark.getColor();
        return facility;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
