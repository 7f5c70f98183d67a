/*
 * Shows one friend in a sheet. newInstance stores the title and friend key as arguments, onCreate
 * reads them back and onCreateView binds the views and shows that title at once. Each resume asks
 * location sharing for the friend list and keeps the friend whose key matches, taking its full
 * name as the title. It then requests the map infos of the friend's app to name the friend's map.
 * The friend lookup and the completed map request both end in updateViews. Callbacks reach the
 * fields only through runOnUiThread while the fragment is added.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.LocationSharingException;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.requests.AllMapsInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;

import java.util.List;

/**
 * Sheet for one friend: the name, the map the friend shares a location on, and directions to
 * the friend. The friend is looked up by key among the current user's friends.
 */
public class FriendBottomSheet extends Fragment {
    /**
     * Starts as the argument title and is replaced by the friend's full name once the lookup finds
     * one that is not empty.
     */
    private String title;
    private String friendKey;
    /**
     * Stays null until a lookup finds a friend with the key; a lookup with no match sets it back
     * to null.
     */
    private Friend friend;
    /**
     * Stays null until a map info matches, so updateViews shows the map key's id until then.
     */
    private String mapName;
    private TextView titleView;
    private TextView locationView;
    private ProgressBar progressBar;
    private AppCompatButton directionsButton;
    /**
     * Non-null only while a map request is pending; each completion or error sets it back to null.
     */
    private AllMapsInfoRequest mapsRequest;

    public static FriendBottomSheet newInstance(String title, String friendKey) {
        final FriendBottomSheet fragment = new FriendBottomSheet();
        // A new fragment has no arguments yet, so a fresh Bundle is used.
        final Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        arguments.putString("meridian.FriendBottomSheet.Title", title);
        arguments.putString("meridian.FriendBottomSheet.FriendKey", friendKey);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("meridian.FriendBottomSheet.Title");
            friendKey = getArguments().getString("meridian.FriendBottomSheet.FriendKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mr_friend_sheet, container, false);
        titleView = view.findViewById(R.id.ffr_title);
        locationView = view.findViewById(R.id.ffr_location);
        progressBar = view.findViewById(R.id.ffr_progress);
        directionsButton = view.findViewById(R.id.ffr_directions_button);
        if (getContext() != null) {
            ColorUtil.tintBackground(directionsButton, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
            directionsButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_white));
        }
        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden unless the friend has a location, but a click can still
                // arrive before the friend is known, so both are checked here.
                if (friend != null && friend.getLocation() != null) {
                    OpenLinkEvent.link(Link.forDirectionsToFriend(friend)).post();
                }
            }
        });
        titleView.setText(title);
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
        // Redraws from what an earlier resume found before the lookup starts; loadFriend then
        // shows the progress bar again until its callback redraws.
        updateViews();
        loadFriend();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending map request and forgets it, so the next resume starts from no request.
        if (mapsRequest != null) {
            mapsRequest.cancel();
            mapsRequest = null;
        }
        // With the views cleared, updateViews returns early for any callback that arrives after
        // the view is gone.
        titleView = null;
        locationView = null;
        progressBar = null;
        directionsButton = null;
    }

    /**
     * Location sharing may not be set up in this app; the sheet then shows the name alone.
     */
    private void loadFriend() {
        // With no key there is nothing to look up, and the sheet keeps the argument title.
        if (Strings.isNullOrEmpty(friendKey)) return;
        final LocationSharing sharing;
        try {
            sharing = LocationSharing.shared();
        } catch (Exception e) {
            // The progress bar is not shown in this case, so the sheet stays as the last redraw
            // left it.
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        sharing.getFriends(new LocationSharing.Callback<List<Friend>>() {
            @Override
            public void onSuccess(List<Friend> friends) {
                Friend found = null;
                // The first friend whose key equals the argument is taken; a friend with a null
                // key never matches, because equals is called on friendKey.
                for (Friend candidate : friends) {
                    if (friendKey.equals(candidate.getKey())) {
                        found = candidate;
                        break;
                    }
                }
                // A final copy is needed so the runnable can read the result.
                final Friend result = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fields change only on the UI thread, so updateViews and loadMapName read
                        // the same state.
                        friend = result;
                        if (friend != null && !Strings.isNullOrEmpty(friend.getFullName())) {
                            title = friend.getFullName();
                        }
                        // loadMapName runs first but only sends a request, so this redraw shows
                        // the map id and the name comes with the request's completion.
                        loadMapName();
                        updateViews();
                    }
                });
            }

            @Override
            public void onError(LocationSharingException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The friend is left as it was (null on a first load), so the redraw hides
                        // the progress bar and shows what was known before.
                        updateViews();
                    }
                });
            }
        });
    }

    /**
     * The friend's map is named by its map info, "Group - Map" when it has a group.
     */
    private void loadMapName() {
        if (friend == null || friend.getLocation() == null || friend.getLocation().getMapKey() == null) return;
        final EditorKey mapKey = friend.getLocation().getMapKey();
        // The map key's parent is used as the app key; without one no request is made and the
        // sheet keeps showing the map id.
        if (mapKey.getParent() == null) return;
        if (mapsRequest != null) {
            mapsRequest.cancel();
        }
        mapsRequest = new AllMapsInfoRequest.Builder()
                .setAppKey(mapKey.getParent())
                .setListener(new MeridianRequest.PageListener<List<MapInfo>>() {
                    @Override
                    public void onResponse(List<MapInfo> infos) {
                        // The loop does not stop at a match, so the last matching info decides the
                        // name; for example a group "Campus" and map "Floor 2" give "Campus -
                        // Floor 2", and an empty group gives "Floor 2".
                        for (MapInfo info : infos) {
                            if (mapKey.equals(info.getKey())) {
                                mapName = Strings.isNullOrEmpty(info.getGroupName()) ? info.getName()
                                        : info.getGroupName() + " - " + info.getName();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        mapsRequest = null;
                        updateViews();
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable error) {
                        // The request is dropped and no redraw follows, so the map line keeps the
                        // map id.
                        mapsRequest = null;
                    }
                })
                .build();
        mapsRequest.sendRequest();
    }

    private void runOnUiThread(Runnable runnable) {
        // The runnable is dropped when the fragment is not added or has no activity.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    private void updateViews() {
        // titleView is null between onDestroyView and the next onCreateView, which is when late
        // callbacks are skipped.
        if (!isAdded() || titleView == null) return;
        titleView.setText(title);
        // Every redraw hides the progress bar, so it only shows between a lookup starting and its
        // callback.
        progressBar.setVisibility(View.GONE);
        final boolean sharing = friend != null && friend.getLocation() != null
                && friend.getLocation().getMapKey() != null;
        if (friend == null) {
            locationView.setVisibility(View.GONE);
        } else if (sharing) {
            locationView.setText(getString(R.string.mr_sheet_friend_sharing,
                    mapName != null ? mapName : friend.getLocation().getMapKey().getId()));
            locationView.setVisibility(View.VISIBLE);
        } else {
            locationView.setText(R.string.mr_sheet_friend_not_sharing);
            locationView.setVisibility(View.VISIBLE);
        }
        directionsButton.setVisibility(sharing ? View.VISIBLE : View.GONE);
        BottomSheetEvent.showPartial(true).post();
    }
}
