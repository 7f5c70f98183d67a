package com.valrorio.meridian.maps.mapSheet;

import org.greenrobot.eventbus.EventBus;

/** An event between the map sheet and its sheets, sent on the default EventBus. */
public abstract class BaseEvent {
    public void post() {
        EventBus.getDefault().post(this);
    }
}
