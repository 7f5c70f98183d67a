package com.valrorio.meridian.maps.mapSheet;

/** A state of the sheet: a BottomSheetBehavior state, or 7 when a sheet has loaded. */
public class BottomSheetStateEvent extends BaseEvent {
    private final int state;

    private BottomSheetStateEvent(int state) {
        this.state = state;
    }

    public static BottomSheetStateEvent setState(int state) {
        return new BottomSheetStateEvent(state);
    }

    public int state() {
        return state;
    }
}
