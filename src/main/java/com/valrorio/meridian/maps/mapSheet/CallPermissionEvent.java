package com.valrorio.meridian.maps.mapSheet;

/** A sheet wants to place a call but lacks the CALL_PHONE permission. */
public class CallPermissionEvent extends BaseEvent {
}
