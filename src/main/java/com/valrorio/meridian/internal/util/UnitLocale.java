package com.valrorio.meridian.internal.util;

import java.util.Locale;

/** The distance units of the default locale: imperial (feet) in the US, Liberia and Myanmar, else metric. */
public final class UnitLocale {
    public static final UnitLocale Imperial = new UnitLocale();
    public static final UnitLocale Metric = new UnitLocale();

    private static final double FEET_PER_METER = 3.28084;

    private UnitLocale() {
    }

    public static UnitLocale getDefault() {
        String country = Locale.getDefault().getCountry();
        return "US".equals(country) || "LR".equals(country) || "MM".equals(country) ? Imperial : Metric;
    }

    /** Metres in the default locale's unit: metres, or feet where the locale is imperial. */
    public static double metersToDefaultDistanceMeasure(double meters) {
        return getDefault() == Metric ? meters : meters * FEET_PER_METER;
    }
}
