/*
 * Keeps a live gRPC stream of tag positions for one location and passes each batch of changes to
 * listeners. A Builder collects subscriptions (whole location, floor, tag MAC, label, zone) that
 * must all name the same location, and build creates the stream object. startUpdatingTags opens a
 * channel and sends one trackAssets request covering every subscription, plus getAllAssets
 * snapshot calls for location and floor subscriptions and a one-off TagsRequest per MAC. Incoming
 * updates are merged into a shared beacon list under its lock before listeners are told what
 * changed or was removed. stopUpdatingTags and dispose cancel the context and shut the channel,
 * while the static getAllAssetsAsync does an unrelated one-shot fetch on its own channel.
 */
package com.valrorio.meridian.tags;

import io.grpc.Context;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.grpccode.TrackingGrpc;
import com.valrorio.meridian.grpccode.trackProto;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagStream
{
    private static final MeridianLogger logger = MeridianLogger.forTag("TagStream").andFeature(MeridianLogger.Feature.TAGS);
    /**
     * Cancellable context that the trackAssets call runs inside; cancelling it ends the live
     * stream, and restartStream replaces it on every restart.
     */
    private Context.CancellableContext context;
    /**
     * Set just before a deliberate cancel so the observer's onError skips its error log; onError
     * clears it again after each error callback.
     */
    private boolean shuttingDown;
    /**
     * Known tags for this stream, found by TagBeacon.equals through indexOf; every read and write
     * in the update handler holds this list's lock.
     */
    private final List<TagBeacon> beacons = new ArrayList<>();
    /**
     * Copied from the builder at construction; restartStream turns each entry into one
     * AssetRequest on every restart.
     */
    private final ArrayList<Subscription> subscriptions = new ArrayList<>();
    /**
     * Holds at most the one listener given at construction; dispose empties it.
     */
    private final ArrayList<Listener> listeners = new ArrayList<>();
    /**
     * Non-null while a stream is set up; stopUpdatingTags and dispose use it as the marker that
     * something is running.
     */
    private ManagedChannel channel = null;
    /**
     * The single location every subscription was checked against; MAC, label and map requests take
     * their location id from it.
     */
    private final EditorKey appKey;

    /**
     * Both callbacks receive only the beacons touched by one update batch, not the whole known
     * set.
     */
    public interface Listener {
        void onTagsUpdated(List<TagBeacon> beaconsUpdated);
        void onTagsRemoved(List<TagBeacon> beaconsRemoved);
    }

    /**
     * Only the Builder calls this; a null subscription list or listener leaves the matching list
     * empty.
     */
    private TagStream(EditorKey appKey, ArrayList<Subscription> subscriptions, Listener listener)
    {
        this.appKey = appKey;
        if (subscriptions != null) this.subscriptions.addAll(subscriptions);
        if (listener != null) this.listeners.add(listener);
    }

    /**
     * Marker base type; restartStream picks the request kind with instanceof checks on the
     * concrete subclasses.
     */
    private abstract static class Subscription {
    }

    private static class AppSubscription extends Subscription {
        final EditorKey appKey;
        AppSubscription(EditorKey appKey) {
            this.appKey = appKey;
        }
    }

    private static class MapSubscription extends Subscription {
        final EditorKey mapKey;
        MapSubscription(EditorKey mapKey) {
            this.mapKey = mapKey;
            // A parent is required because the parent is the location the builder compares against
            // its appKey.
            if (this.mapKey == null || this.mapKey.getParent() == null) {
                throw new IllegalStateException("MapKey is required to have valid parent");
            }
        }
    }

    /**
     * The stored key is not read when requests are built; restartStream uses the stream's appKey
     * as the location for MAC requests.
     */
    private static class TagMacSubscription extends Subscription {
        final EditorKey key;
        final String tagMac;
        TagMacSubscription(EditorKey key, String tagMac) {
            this.tagMac = tagMac;
            this.key = key;
        }
    }

    /**
     * As with MACs, restartStream takes the location from the stream's appKey rather than this
     * key.
     */
    private static class TagLabelSubscription extends Subscription {
        final EditorKey key;
        final String label;
        TagLabelSubscription(EditorKey key, String label) {
            this.label = label;
            this.key = key;
        }
    }
    /**
     * Unlike MAC and label subscriptions, restartStream takes the zone request's location id from
     * this subscription's own key.
     */
    private static class ZoneSubscription extends Subscription {
        final EditorKey key;
        final String zoneId;
        ZoneSubscription(EditorKey key, String zoneId) {
            this.zoneId = zoneId;
            this.key = key;
        }
    }

    /**
     * The first key passed to any add method fixes the location; every later key must equal it.
     */
    public static class Builder {
        private final ArrayList<Subscription> subscriptions = new ArrayList<>();
        private EditorKey appKey;
        private Listener listener;

        /**
         * Adopts the key when none is set yet, otherwise compares; for example addAppKey(A)
         * followed by addZone(B, id) throws when B does not equal A.
         */
        private void validateAppKey(EditorKey key)
        {
            if (appKey != null && !appKey.equals(key))
            {
                throw new IllegalStateException("AppKeys do not match, an instance of TagStream can only target one Location");
            }
            if (appKey == null)
            {
                appKey = key;
            }
        }

        public Builder addAppKey(EditorKey appKey)
        {
            validateAppKey(appKey);
            subscriptions.add(new AppSubscription(appKey));
            return this;
        }

        /**
         * Validates the map's parent rather than the map itself, so floors of the chosen location
         * can be mixed with location-level subscriptions.
         */
        public Builder addMapKey(EditorKey mapKey)
        {
            validateAppKey(mapKey.getParent());
            subscriptions.add(new MapSubscription(mapKey));
            return this;
        }

        public Builder addTagMac(EditorKey appKey, String tagMac)
        {
            validateAppKey(appKey);
            subscriptions.add(new TagMacSubscription(appKey, tagMac));
            return this;
        }

        public Builder addTagLabel(EditorKey appKey, String label)
        {
            validateAppKey(appKey);
            subscriptions.add(new TagLabelSubscription(appKey, label));
            return this;
        }

        public Builder addZone(EditorKey appKey, String zoneId)
        {
            validateAppKey(appKey);
            subscriptions.add(new ZoneSubscription(appKey, zoneId));
            return this;
        }

        /**
         * At least one subscription is required; the listener is optional and may be left unset.
         */
        public TagStream build()
        {
            if (subscriptions.size() > 0)
            {
                return new TagStream(appKey, subscriptions, listener);
            }
            throw new IllegalStateException("No subscriptions specified.");
        }

        public Builder setListener(Listener listener)
        {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Custom headers, when there are any, replace the editor token entirely; entries with a null
     * or empty value are skipped, so {"x-a":"1","x-b":""} sends only x-a.
     */
    private static Metadata buildHeaders()
    {
        Metadata headers = new Metadata();
        Map<String, String> customHeaders = Meridian.getShared().getCustomHttpHeaders();
        if (null != customHeaders && customHeaders.size() > 0)
        {
            for (String key : customHeaders.keySet())
            {
                Metadata.Key<String> headerKey = Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER);
                String value = customHeaders.get(key);
                if (!Strings.isNullOrEmpty(value))
                {
                    headers.put(headerKey, value);
                }
            }
        } else if (!Strings.isNullOrEmpty(Meridian.getShared().getEditorToken()))
        {
            // Used only when no custom headers exist: sends authorization as "Token " followed by
            // the editor token.
            Metadata.Key<String> key = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);
            headers.put(key, "Token " + Meridian.getShared().getEditorToken());
        }
        return headers;
    }

    /**
     * Tears down any running stream, then builds a fresh channel, snapshot calls and one combined
     * trackAssets stream from the current subscriptions.
     */
    private void restartStream()
    {
        try
        {
            if (channel != null)
            {
                // Flag first so the error the old call reports after cancellation is not logged as
                // a failure.
                shuttingDown = true;
                if (context != null) {
                    context.cancel(null);
                }
                channel.shutdown();
                channel = null;
                context = null;
            }
            // Host comes from the tags base URI while the port is fixed at 50051.
            channel = ManagedChannelBuilder.forAddress(Meridian.getShared().getTagsBaseUri().getHost(), 50051).build();

            TrackingGrpc.TrackingStub stub = TrackingGrpc.newStub(channel);
            // One observer serves both the snapshot getAllAssets calls and the trackAssets stream,
            // so snapshot results merge into the same beacon list and reach the same listeners.
            final StreamObserver<trackProto.AssetUpdateList> observer = new StreamObserver<trackProto.AssetUpdateList>() {
                public void handleAssetUpdates(trackProto.AssetUpdateList list)
                {
                    try {
                        ArrayList<TagBeacon> tagUpdates = new ArrayList<>(1);
                        ArrayList<TagBeacon> tagRemoves = new ArrayList<>(1);
                        for (trackProto.AssetUpdate update : list.getAssetUpdatesList()) {
                            if (update.getEventType() == trackProto.AssetUpdate.EventType.UPDATE)
                            {
                                synchronized (beacons)
                                {
                                    // A probe beacon is built only to find a match; an existing
                                    // tag is updated in place, so callers holding that object see
                                    // the new data.
                                    TagBeacon newTag = TagBeacon.fromAssetUpdate(update);
                                    int index = beacons.indexOf(newTag);
                                    if (index >= 0)
                                    {
                                        TagBeacon existingTag = beacons.get(index);
                                        existingTag.updateFromAssetUpdate(update);
                                        tagUpdates.add(existingTag);
                                    } else
                                    {
                                        beacons.add(newTag);
                                        tagUpdates.add(newTag);
                                    }
                                }
                            } else if (update.getEventType() == trackProto.AssetUpdate.EventType.DELETE)
                            {
                                synchronized (beacons)
                                {
                                    // A DELETE for a tag not in the list changes nothing and
                                    // reports nothing.
                                    TagBeacon newTag = TagBeacon.fromAssetUpdate(update);
                                    int index = beacons.indexOf(newTag);
                                    if (index >= 0)
                                    {
                                        TagBeacon existingTag = beacons.get(index);
                                        beacons.remove(index);
                                        tagRemoves.add(existingTag);
                                    }
                                }
                            } else {
                                logger.w ("Unknown event type %s", update.getEventType());
                            }
                        }
                        // Listeners run after the whole batch is processed and outside the lock,
                        // and every listener receives the same two list objects.
                        if (!listeners.isEmpty()) {
                            for (Listener listener : listeners) {
                                if (tagUpdates.size() > 0) {
                                    listener.onTagsUpdated(tagUpdates);
                                }
                                if (tagRemoves.size() > 0) {
                                    listener.onTagsRemoved(tagRemoves);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure partway through a batch skips listener calls for it, but
                        // beacons already changed in that batch stay changed.
                        logger.e("Error handling asset updates", e);
                    }
                }

                @Override
                public void onNext(trackProto.AssetUpdateList list) {
                    handleAssetUpdates(list);
                }

                @Override
                public void onError(Throwable e) {
                    // Only failures not caused by a deliberate cancel are logged; nothing here
                    // reconnects after an error.
                    if (!shuttingDown) {
                        logger.e("Error occurred (" + Meridian.getShared().getTagsBaseUri().getHost() + ")", e);
                    }
                    shuttingDown = false;
                }

                @Override
                public void onCompleted() {

                }
            };

            // Headers are read once per restart, so changes to tokens or custom headers apply at
            // the next start.
            final TrackingGrpc.TrackingStub trackingStub = stub.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(buildHeaders()));
            final trackProto.AssetRequestList.Builder requestList = trackProto.AssetRequestList.newBuilder();
            // Every subscription adds one AssetRequest to a single list, sent as one trackAssets
            // call after the loop.
            for (Subscription subscription : subscriptions)
            {
                // A MAC subscription streams by tag and also fires a TagsRequest to seed the tag's
                // current position.
                if (subscription instanceof TagMacSubscription) {
                    requestList.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(appKey.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.TAG_VALUE)
                            .addResourceIds(((TagMacSubscription)subscription).tagMac)
                            .build()
                    );
                    // Set the current state on first connection
                    TagsRequest request = new TagsRequest.Builder().setAppKey(appKey)
                            .setTagMac(((TagMacSubscription)subscription).tagMac)
                            .setListener(new MeridianRequest.PageListener<List<TagBeacon>>(){
                                @Override
                                public void onResponse(List<TagBeacon> response) {
                                    // don't update blasting null point information if tag isn't in a positioned area
                                    if (response.size() > 0 &&
                                            response.get(0).getLocation() != null &&
                                            response.get(0).getLocation().getPoint() != null) {
                                        // Only the first beacon is checked for a point, yet the
                                        // whole response goes to listeners without being merged
                                        // into the beacon list.
                                        for (Listener listener : listeners) {
                                            listener.onTagsUpdated(response);
                                        }
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            })
                            .build();
                    request.sendRequest();
                }
                if (subscription instanceof TagLabelSubscription) {
                    requestList.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(appKey.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.LABEL_VALUE)
                            .addResourceIds(((TagLabelSubscription)subscription).label)
                            .build()
                    );
                    continue;
                }
                // A floor subscription asks for a snapshot of that floor through the shared
                // observer as well as streaming floor updates.
                if (subscription instanceof MapSubscription) {
                    final trackProto.AssetRequest assetRequest = trackProto.AssetRequest.newBuilder()
                            .setLocationId(appKey.getId())
                            .addResourceIds(((MapSubscription)subscription).mapKey.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.FLOOR_VALUE)
                            .build();
                    trackingStub.getAllAssets(trackProto.AllAssetRequest.newBuilder()
                            .setLocationId(appKey.getId())
                            .setFloorId(((MapSubscription)subscription).mapKey.getId())
                            .build(), observer);
                    requestList.addAssetRequests(assetRequest);
                    continue;
                }
                // A location subscription uses its own key, equal to appKey by builder validation,
                // for both the location-wide snapshot and the stream request.
                if (subscription instanceof AppSubscription) {
                    requestList.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(((AppSubscription)subscription).appKey.getId())
                            .addResourceIds(((AppSubscription)subscription).appKey.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.LOCATION_VALUE)
                            .build()
                    );
                    trackingStub.getAllAssets(trackProto.AllAssetRequest.newBuilder()
                            .setLocationId(((AppSubscription)subscription).appKey.getId())
                            .build(), observer);
                    continue;
                }
                // Zones get a stream request only; no snapshot is fetched for them.
                if (subscription instanceof ZoneSubscription) {
                    requestList.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(((ZoneSubscription)subscription).key.getId())
                            .addResourceIds(((ZoneSubscription)subscription).zoneId)
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.ZONE_VALUE)
                            .build()
                    );
                }

            }
            // Cleared so errors on the new stream are logged.
            shuttingDown = false;
            // trackAssets starts inside this context so cancelling it ends that call; the
            // getAllAssets calls above were made outside it and are not tied to it.
            context= Context.current().withCancellation();
            try
            {
                context.run(new Runnable() {
                    @Override
                    public void run() {
                        trackingStub.trackAssets(requestList.build(),
                                observer
                        );
                    }
                });
            }
            catch (Exception e)
            {
                // The context is cancelled with the flag set so the failed start is not logged
                // twice through onError.
                logger.e("Exception occurred while configuring", e);
                shuttingDown = true;
                context.cancel(null);
            }
        } catch (Exception e)
        {
            // Shutting and clearing the channel leaves stop and dispose seeing nothing running.
            logger.e("Exception occurred while configuring", e);
            if (channel != null)
            {
                channel.shutdown();
                channel = null;
            }
        }
    }

    /**
     * One-shot fetch on its own channel: collects every update into a list, hands the list over
     * once the server completes, and shuts the channel on completion or error.
     */
    public static void getAllAssetsAsync(
            final EditorKey appKey,
            final EditorKey mapKey,
            final MeridianRequest.Listener<List<TagBeacon>> responseListener,
            final MeridianRequest.ErrorListener errorListener
    ) {
        final ArrayList<TagBeacon> beacons = new ArrayList<>();
        // A location is required from appKey or from the map's parent; for example a null appKey
        // with a parentless map key reports an error and makes no call.
        if (appKey == null && (mapKey == null || mapKey.getParent() == null)) {
            if (errorListener != null) {
                errorListener.onError(new IllegalArgumentException("The location id must be set in the appKey or the mapKey."));
            }
            return;
        }

        ManagedChannel newChannel = null;
        try {
            // newChannel is declared outside the try so the catch block can shut down a channel
            // built before the failure.
            final ManagedChannel channel = newChannel = ManagedChannelBuilder.forAddress(Meridian.getShared().getTagsBaseUri().getHost(), 50051).build();

            TrackingGrpc.TrackingStub stub = TrackingGrpc.newStub(channel);
            StreamObserver<trackProto.AssetUpdateList> observer = new StreamObserver<trackProto.AssetUpdateList>() {
                public void handleAssetUpdates(trackProto.AssetUpdateList list) {
                    try {
                        for (trackProto.AssetUpdate update : list.getAssetUpdatesList()) {
                            // Every update is converted whatever its event type, with no matching
                            // or removal, so a DELETE also ends up in the result.
                            beacons.add(TagBeacon.fromAssetUpdate(update));
                        }
                    } catch (Exception e) {
                        logger.e("Error handling asset updates", e);
                    }
                }

                @Override
                public void onNext(trackProto.AssetUpdateList list) {
                    handleAssetUpdates(list);
                }

                @Override
                public void onError(Throwable e) {
                    logger.e("Error occurred (" + Meridian.getShared().getTagsBaseUri().getHost() + ")", e);
                    if (errorListener != null) {
                        errorListener.onError(e);
                    }
                    if (channel != null) {
                        channel.shutdown();
                    }
                }

                @Override
                public void onCompleted() {
                    // The full collected list is delivered once, only when the server completes
                    // the call.
                    if (responseListener != null) {
                        responseListener.onResponse(beacons);
                    }
                    if (channel != null) {
                        channel.shutdown();
                    }
                }
            };

            final TrackingGrpc.TrackingStub trackingStub = stub.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(buildHeaders()));
            // appKey wins when both are given. Otherwise the map's parent supplies the location,
            // which the null check above guarantees. The floor is set only for a map key.
            String locationId = appKey != null ? appKey.getId() : mapKey.getParent().getId();
            trackProto.AllAssetRequest.Builder request = trackProto.AllAssetRequest.newBuilder()
                    .setLocationId(locationId);
            if (mapKey != null) {
                request.setFloorId(mapKey.getId());
            }
            trackingStub.getAllAssets(request.build(), observer);
        } catch (Exception e) {
            logger.e("Got error: %s", e.toString());
            if (errorListener != null) {
                errorListener.onError(e);
            }
            if (newChannel != null) {
                newChannel.shutdown();
            }
        }
    }

    /**
     * Ends the stream and drops listeners; the known beacons list is kept.
     */
    public void dispose()
    {
        if (channel != null)
        {
            if (context != null)
            {
                shuttingDown = true;
                context.cancel(null);
            }
            channel.shutdown();
            channel = null;
        }
        listeners.clear();
    }

    /**
     * Does nothing unless the SKU enables tags; calling it again while running tears down and
     * rebuilds the stream.
     */
    public void startUpdatingTags()
    {
        if (Sku.getShared().showTags()) {
            restartStream();
        }
    }

    /**
     * Stops the stream but keeps listeners and beacons, so startUpdatingTags can resume with the
     * same setup.
     */
    public void stopUpdatingTags()
    {
        if (channel != null) {
            shuttingDown = true;
            context.cancel(null);
            channel.shutdown();
            channel = null;
        }
    }
}
