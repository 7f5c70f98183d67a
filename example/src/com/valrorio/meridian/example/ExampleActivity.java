package com.valrorio.meridian.example;

import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapSheetFragment;

/**
 * The host app's part, and no more: starts the SDK against the server its intent names ("api", the
 * REST base URI) and shows the map screen, MapSheetFragment, for the map "map" of the app "app".
 */
public class ExampleActivity extends AppCompatActivity {
    public static final String EXTRA_API = "api";
    public static final String EXTRA_APP = "app";
    public static final String EXTRA_MAP = "map";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        Meridian.configure(this).setAPIBaseUri(Uri.parse(getIntent().getStringExtra(EXTRA_API)));
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.content + 1);
        setContentView(container);
        if (savedInstanceState == null) {
            EditorKey appKey = new EditorKey(getIntent().getStringExtra(EXTRA_APP), null);
            MapSheetFragment mapSheet = new MapSheetFragment.Builder()
                    .setMapKey(EditorKey.forMap(getIntent().getStringExtra(EXTRA_MAP), appKey))
                    .build();
            getSupportFragmentManager().beginTransaction().add(container.getId(), mapSheet).commit();
        }
    }
}
