/*
 * Shows a placemark's details in a fragment used as a map bottom sheet: a title, a disabled
 * notice, an image, an HTML description, a list of contact links and a directions button. The
 * newInstance factory stores the title, key and placemark in the arguments bundle, and onCreate
 * reads them back into fields. onCreateView binds the views and wires the button, then onResume
 * calls updateViews to fill them. With no placemark, updateViews shows a running loader instead.
 * LinksAdapter builds the link rows from the placemark's email, phone and URL, and taps on them or
 * on the directions button mostly post events rather than calling other components directly.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.Misc;
import com.valrorio.meridian.internal.util.RecyclerViewOrderedListAdapter;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianLoader;
import com.bumptech.glide.Glide;

public class PlacemarkBottomSheet extends Fragment {
    /**
     * Static, so every instance shares it and it outlives the fragment. The phone row writes the
     * tel: URI here before checking the call permission, so it is already set when the tap only
     * posts CallPermissionEvent.
     */
    private static String pendingPhoneUri;

    private ProgressBar progressBar;
    private TextView titleView;
    private TextView disabledView;
    private MeridianLoader loader;
    private WebView descriptionView;
    private ImageView imageView;
    private ViewGroup imageFrame;
    private RelativeLayout imageContainer;
    private RelativeLayout fullscreenContainer;
    private ImageView fullscreenImage;
    private LinksAdapter linksAdapter;
    private AppCompatButton directionsButton;
    private Placemark placemark;
    private EditorKey key;
    private String title;
    /**
     * Fills the bound views from title and placemark. It uses views set in onCreateView, so it
     * returns at once when the fragment is not added. onResume calls it, so it reruns each time
     * the fragment resumes.
     */
    private void updateViews() {
        if (!isAdded()) return;

        // The title falls back only when none was given: first the placemark's name, else its type
        // name unless the type equals GENERIC, ignoring case. If both fail, the title stays as
        // given.
        if (Strings.isNullOrEmpty(title) && placemark != null) {
            if (!Strings.isNullOrEmpty(placemark.getName())) {
                title = placemark.getName();
            }
            else if (!placemark.getType().equalsIgnoreCase(Facility.Type.GENERIC.toString())) {
                title = placemark.getTypeName();
            }
        }
        titleView.setText(title);

        // Resets to the enabled state first, so only a disabled placemark hides the directions
        // button.
        disabledView.setVisibility(View.GONE);
        directionsButton.setVisibility(View.VISIBLE);

        if(getContext()!=null) {
            loader.setTintColor(ContextCompat.getColor(getContext(), R.color.mr_color_primary));
        }

        // No placemark yet: show the animated loader, hide the image frame and empty the links,
        // then stop before any placemark field is read.
        if (placemark == null) {
            loader.setVisibility(View.VISIBLE);
            loader.runAnimation(true);
            imageFrame.setVisibility(View.GONE);

            if (linksAdapter != null) {
                linksAdapter.setPlacemark(null);
                linksAdapter.notifyDataSetChanged();
            }
            return;
        }

        if (placemark.isDisabled()) {
            disabledView.setVisibility(View.VISIBLE);
            directionsButton.setVisibility(View.GONE);
        }

        if (linksAdapter != null) {
            linksAdapter.setPlacemark(placemark);
            linksAdapter.notifyDataSetChanged();
        }

        // Stops the loader only if it was showing, so a sheet opened with data never touches the
        // animation here.
        if (loader.getVisibility() == View.VISIBLE) {
            loader.setVisibility(View.GONE);
            loader.runAnimation(false);
        }

        if (Strings.isNullOrEmpty(placemark.getImageURL())) {
            imageFrame.setVisibility(View.GONE);
        }
        else {
            imageFrame.setVisibility(View.VISIBLE);
            // Exactly "full_page" selects imageContainer with imageView. Any other layout value,
            // null included, selects fullscreenContainer with fullscreenImage. Only one of the two
            // containers is visible at a time.
            if("full_page".equals(placemark.getImageLayout())) {
                fullscreenContainer.setVisibility(View.GONE);
                imageContainer.setVisibility(View.VISIBLE);
                Glide.with(this)
                    .load(placemark.getImageURL())
                    .into(imageView)
                    .getRequest();
            }
            else {
                fullscreenContainer.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.GONE);
                Glide.with(this)
                    .load(placemark.getImageURL())
                    .into(fullscreenImage);
            }
        }

        if (!Strings.isNullOrEmpty(placemark.getDescription())) {
            // The description goes through Misc.getFromFile and loads as UTF-8 HTML with the asset
            // folder as base URL, so relative references resolve against the app's assets.
            descriptionView.loadDataWithBaseURL("file:///android_asset/",
                    Misc.getFromFile(descriptionView.getContext(), placemark.getDescription()),
                    "text/html; charset=utf-8", "utf-8", null);
            // Each link tapped in the description is sent to an ACTION_VIEW intent and kept out of
            // the WebView. If starting the activity throws, a toast appears while the fragment is
            // attached, and returning false lets the WebView load the URL itself.
            descriptionView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(request.getUrl());
                        view.getContext().startActivity(intent);
                        return true;
                    }
                    catch (Exception ex) {
                        if (getActivity() != null && getContext() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.mr_error_opening_link), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });
            descriptionView.setVisibility(View.VISIBLE);
        }
        else {
            descriptionView.setVisibility(View.GONE);
        }

        // Posted after each update that has a placemark, so the sheet is shown partially once
        // content is present.
        BottomSheetEvent.showPartial(true).post();
    }


    public PlacemarkBottomSheet() {
        super();
    }

    /**
     * Puts the inputs in the arguments bundle so they survive when the fragment manager re-creates
     * the fragment. Placemark may be null, and then updateViews shows the loader.
     */
    public static PlacemarkBottomSheet newInstance(@NonNull String title, @NonNull EditorKey key, @Nullable Placemark placemark) {
        PlacemarkBottomSheet frag = new PlacemarkBottomSheet();
        Bundle b = frag.getArguments();
        if (b == null) b = new Bundle();
        b.putSerializable("PlacemarkSheetFragment.PLACEMARK_TITLE", title);
        b.putSerializable("PlacemarkSheetFragment.PLACEMARK_KEY", key);
        b.putSerializable("PlacemarkSheetFragment.PLACEMARK_DATA", placemark);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the fields from the arguments before super.onCreate runs. The keys must match
        // the ones newInstance writes.
        Bundle b = getArguments();
        if (b != null) {
            key = (EditorKey) b.getSerializable("PlacemarkSheetFragment.PLACEMARK_KEY");
            title = b.getString("PlacemarkSheetFragment.PLACEMARK_TITLE");
            placemark = (Placemark) b.getSerializable("PlacemarkSheetFragment.PLACEMARK_DATA");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mr_placemark_bottomsheet, container, false);

        progressBar = root.findViewById(R.id.fps_progress);
        titleView = root.findViewById(R.id.fps_title);
        disabledView = root.findViewById(R.id.fps_disabled);
        loader = root.findViewById(R.id.fps_loader);
        // The loader starts stopped; updateViews starts it only while no placemark is set.
        loader.runAnimation(false);
        imageFrame = root.findViewById(R.id.fps_image_frame_container);
        imageContainer = root.findViewById(R.id.fps_image_container);
        fullscreenContainer = root.findViewById(R.id.fps_image_fullscreen_container);
        imageView = root.findViewById(R.id.fps_image);
        fullscreenImage = root.findViewById(R.id.fps_fullscreen_image);

        RecyclerView rv = root.findViewById(R.id.fps_links);
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The links adapter is created only when an activity exists, which is why updateViews
        // null-checks it.
        if (getActivity() != null) {
            linksAdapter = new LinksAdapter(getActivity());
            rv.setAdapter(linksAdapter);
        }

        descriptionView = root.findViewById(R.id.fps_description);

        directionsButton = root.findViewById(R.id.fps_directions_button);

        if(getContext()!=null) {
            ColorUtil.tintBackground(directionsButton, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
            Drawable img = ContextCompat.getDrawable(getContext(), R.drawable.mr_ic_directions);
            if (img != null) {
                // mutate gives this drawable its own state, so the white tint does not change
                // other users of the same icon resource.
                img.mutate();
                img.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(getContext(), R.color.mr_white), BlendMode.SRC_IN));

                // The icon sits 30dp in from the button's start, converted to pixels for the
                // screen density. For example, 30dp at density 2.0 gives 60px, so the bounds run
                // from 60 to 60 plus the intrinsic width.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                img.setBounds((int) px, 0, (int) px + img.getIntrinsicWidth(), img.getIntrinsicHeight());
                directionsButton.setCompoundDrawables(img, null, null, null);
            }
            directionsButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_white));
        }
        // A tap shows the progress bar, asks for the partial sheet and posts a directions link
        // built from the title and the key's id and parent. The key comes from the arguments, so
        // the factory must have supplied it.
        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                BottomSheetEvent.showPartial(true).post();
                OpenLinkEvent.link(Link.forDirectionsToPlacemark(title, key.getId(), key.getParent())).post();
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts the sheet state event on each start, before onResume fills the views.
        BottomSheetStateEvent.setState(7).post();
    }

    /**
     * Places a call only when an activity exists and CALL_PHONE is granted; otherwise it returns
     * silently. An empty URI shows errorString in a dialog whose one button dismisses it.
     */
    private static void dialPhone(String phoneUri, Activity activity, String errorString, String okString) {
        if (activity == null) return;

        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (Strings.isNullOrEmpty(phoneUri)) {
            Misc.message(activity, "", errorString,
                    okString, new Misc.Callback() {
                        @Override
                        public void onPositiveButton(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(phoneUri));
        activity.startActivity(callIntent);
    }




    /**
     * An ordered list of action rows, rebuilt from scratch for each placemark and sorted by
     * Section.order through compare.
     */
    private static class LinksAdapter extends RecyclerViewOrderedListAdapter {
        private final Resources resources;
        private final Activity activity;

        LinksAdapter(Activity activity) {
            super(Section.class, R.layout.mr_placemark_bottomsheet_item);
            this.resources = activity.getResources();
            this.activity = activity;
        }

        /**
         * Adds rows in email, phone, website order with running order numbers. For example, a
         * valid email and URL with no phone give email at 0 and website at 1. A null placemark
         * leaves the list empty.
         */
        void setPlacemark(Placemark placemark) {
            clear();

            int order = 0;
            if (placemark != null) {
                if (Misc.isEmailValid(placemark.getEmail())) {
                    add(new Section(order++, Section.Type.TYPE_EMAIL,
                            resources.getString(R.string.mr_send_email), placemark.getEmail(), R.drawable.mr_ic_mail));
                }

                if (!Strings.isNullOrEmpty(placemark.getPhone())) {
                    add(new Section(order++, Section.Type.TYPE_PHONE,
                            resources.getString(R.string.mr_call), placemark.getPhone(), R.drawable.mr_ic_phone));
                }

                if (Misc.isURLValid(placemark.getUrl())) {
                    add(new Section(order, Section.Type.TYPE_WEBSITE,
                            resources.getString(R.string.mr_visit_website), placemark.getUrl(), R.drawable.mr_ic_link));
                }
            }
        }

        @Override
        protected void bindView(final View itemView, Object item) {
            bindView(itemView, (Section) item);
        }

        @Override
        public int compare(Object left, Object right) {
            return compare((Section) left, (Section) right);
        }

        protected void bindView(final View itemView, final Section section) {
            TextView name = itemView.findViewById(R.id.fps_section_name);
            TextView details = itemView.findViewById(R.id.fps_section_details);
            name.setText(section.text);
            // Null or empty details are set to an empty string, so a recycled row does not keep
            // its old text.
            if (!Strings.isNullOrEmpty(section.details)) {
                details.setText(section.details);
            }
            else {
                details.setText("");
            }

            if (details.getText() != null) {
                BottomSheetEvent.showPartial(true).post();
            }
            else {
                BottomSheetEvent.showPartial(false).post();
            }

            ImageView iconView = itemView.findViewById(R.id.fps_section_icon);
            iconView.setImageResource(section.iconRes);
            ColorUtil.tintImageView(iconView, ContextCompat.getColor(itemView.getContext(), R.color.mr_color_primary));

            // Click behaviour depends on the row type; each case sets its own listener on the row
            // view.
            switch (section.type) {
                case TYPE_EMAIL: {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The mailto selector limits the chooser to email apps, while the
                            // ACTION_SEND intent carries the address with an empty subject and
                            // body.
                            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                            selectorIntent.setData(Uri.parse("mailto:"));

                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { section.details });
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                            emailIntent.setSelector(selectorIntent);

                            v.getContext().startActivity(Intent.createChooser(emailIntent, resources.getString(R.string.mr_send_email)));
                        }
                    });
                    break;
                }

                case TYPE_PHONE: {
                    // A phone row gets no click handler unless the device can place calls or the
                    // app is in testing mode.
                    if (!Dev.canMakeCall(itemView.getContext()) && !Dev.isTesting(itemView.getContext())) {
                        break;
                    }

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without calling ability, which here means the testing case, the
                            // number is only shown in a dialog with a close button.
                            if (!Dev.canMakeCall(itemView.getContext())) {
                                Misc.message(v.getContext(), resources.getString(R.string.mr_call), section.details.trim(),
                                        resources.getString(R.string.mr_close), new Misc.Callback() {
                                            @Override
                                            public void onPositiveButton(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                            else {
                                pendingPhoneUri = "tel:" + section.details.trim();
                                // If the permission is missing, the handler posts
                                // CallPermissionEvent and stops; the number stays in
                                // pendingPhoneUri.
                                if (ContextCompat.checkSelfPermission(activity,
                                        android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    new CallPermissionEvent().post();
                                    return;
                                }
                                dialPhone(pendingPhoneUri, activity,
                                        resources.getString(R.string.mr_error_generic),
                                        resources.getString(R.string.mr_ok));
                            }
                        }
                    });
                    break;
                }

                case TYPE_WEBSITE: {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A website row opens through an OpenLinkEvent as a webpage link
                            // titled with the row's text.
                            OpenLinkEvent.link(Link.forWebpage(section.text, section.details)).post();
                        }
                    });
                    break;
                }
            }
        }

        /**
         * Ascending by order; rows with equal orders compare as equal.
         */
        public int compare(Section left, Section right) { return Integer.compare(left.order, right.order); }
    }

    /**
     * Immutable data for one action row: its sort position, its kind, its label, the raw value
     * (address, number or URL) and its icon resource.
     */
    private static class Section {
        private final int order;
        private final Type type;
        private final String text;
        private final String details;
        private final int iconRes;

        Section(int order, Type type, String text, String details, int iconRes) {
            this.order = order;
            this.type = type;
            this.text = text;
            this.details = details;
            this.iconRes = iconRes;
        }

        private enum Type { TYPE_PHONE, TYPE_EMAIL, TYPE_WEBSITE }
    }
}
