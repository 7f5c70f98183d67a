package com.valrorio.meridian.internal.util;

import java.util.Collections;
import java.util.Set;

/**
 * The SDK's purchased features. Each check answers whether the app has bought that feature; nothing
 * has been purchased here, so every one answers no.
 */
public final class Sku {
    private static final Sku shared = new Sku(Collections.<String>emptySet());

    private final Set<String> purchased;

    private Sku(Set<String> purchased) {
        this.purchased = purchased;
    }

    public static Sku getShared() {
        return shared;
    }

    public boolean showBlueDot() {
        return purchased.contains("blue_dot");
    }

    public boolean showTags() {
        return purchased.contains("tags");
    }

    public boolean showMaps() {
        return purchased.contains("maps");
    }
}
