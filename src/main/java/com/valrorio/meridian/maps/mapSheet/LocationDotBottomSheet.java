/*
 * Shows the location dot's sheet. newInstance stores the title and detail as arguments, onCreate
 * reads them back and onCreateView writes them into the layout, hiding the detail line when it is
 * null or empty. onStart posts a sheet state event and onResume then posts the request to show the
 * sheet partly, so both are sent on every return to the foreground.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrorio.meridian.R;
import com.valrorio.meridian.util.Strings;

/**
 * Sheet for the current-location dot: the title and the detail of its callout.
 */
public class LocationDotBottomSheet extends Fragment {
    private String title;
    private String detail;

    public static LocationDotBottomSheet newInstance(String title, String detail) {
        final LocationDotBottomSheet fragment = new LocationDotBottomSheet();
        // A new fragment has no arguments yet, so a fresh Bundle is used.
        final Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        arguments.putString("meridian.LocationDotBottomSheet.Title", title);
        arguments.putString("meridian.LocationDotBottomSheet.Detail", detail);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("meridian.LocationDotBottomSheet.Title");
            detail = getArguments().getString("meridian.LocationDotBottomSheet.Detail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mr_location_dot_sheet, container, false);
        ((TextView) view.findViewById(R.id.fld_title)).setText(title);
        final TextView detailView = view.findViewById(R.id.fld_detail);
        detailView.setText(detail);
        // A null or empty detail hides the line, so the title is left alone in the sheet.
        detailView.setVisibility(Strings.isNullOrEmpty(detail) ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetStateEvent.setState(7).post();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host shows this sheet without changing the sheet's state, so the sheet asks to be
        // shown once its views are set.
        BottomSheetEvent.showPartial(true).post();
    }
}
