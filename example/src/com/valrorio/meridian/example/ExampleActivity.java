package com.valrorio.meridian.example;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapView;

/**
 * The host app's part, and no more: starts the SDK against the server its intent names ("api", the
 * REST base URI) and shows the map "map" of the app "app".
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_API = "api";
    public static final String EXTRA_APP = "app";
    public static final String EXTRA_MAP = "map";

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Meridian.configure(this).setAPIBaseUri(Uri.parse(getIntent().getStringExtra(EXTRA_API)));
        EditorKey appKey = new EditorKey(getIntent().getStringExtra(EXTRA_APP), null);
        mapView = new MapView(this);
        setContentView(mapView);
        mapView.setAppKey(appKey);
        mapView.setMapKey(EditorKey.forMap(getIntent().getStringExtra(EXTRA_MAP), appKey));
    }

    public MapView getMapView() {
        return mapView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
