package com.valrorio.meridian.maps.mapSheet;

import android.view.View;

/** Asks the map sheet to open a link, tapped in a view, perhaps in the search results. */
public class OpenLinkEvent extends BaseEvent {
    private final Link link;
    private View fromView;
    private boolean fromSearch;

    private OpenLinkEvent(Link link) {
        this.link = link;
    }

    public static OpenLinkEvent link(Link link) {
        return new OpenLinkEvent(link);
    }

    public OpenLinkEvent fromSearch() {
        fromSearch = true;
        return this;
    }

    public OpenLinkEvent fromView(View view) {
        fromView = view;
        return this;
    }

    public Link getLink() {
        return link;
    }

    public View getFromView() {
        return fromView;
    }
}
