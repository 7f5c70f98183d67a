/*
 * Tests tag lookups and the live tag stream against two local servers: the API server and a gRPC
 * tracking server on port 50051, loaded from stubs/data/tags.json. Before the servers start, setup
 * points the JVM trust store at the tracking server's key store and the tags base URI at
 * localhost. getAllAssetsAsync and TagsRequest are checked through their callbacks.
 * startUpdatingTags opens no stream here, so the streaming test makes the TrackingGrpc call itself
 * and rebuilds TagBeacons from the updates. The last test checks TagStream.Builder's validation.
 */
package com.valrorio.meridian.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PointF;
import android.net.Uri;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.grpccode.TrackingGrpc;
import com.valrorio.meridian.grpccode.trackProto;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;

import io.grpc.Context;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.stub.StreamObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import replacement.ApiServer;
import replacement.TrackingServer;

// Netty's TLS needs the JDK's own provider (for ALPN) rather than the Conscrypt that Robolectric installs.
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TagStreamTest {
    private static final EditorKey APP = new EditorKey("northcampus", null);
    private static final EditorKey FLOOR1 = EditorKey.forMap("floor1", APP);
    private static final EditorKey FLOOR2 = EditorKey.forMap("floor2", APP);
    /**
     * The MACs are compared as written; TagsRequest is also given one in upper case.
     */
    private static final String CART1 = "c4:7f:51:00:00:01";
    private static final String CART2 = "c4:7f:51:00:00:02";
    private static final String PROJECTOR = "c4:7f:51:00:00:03";
    private static final String WHEELCHAIR = "c4:7f:51:00:00:04";

    private ApiServer api;
    private TrackingServer tracking;

    @Before
    public void start() throws Exception {
        // The tracking replacement's self-signed certificate is trusted as the JVM's trust store.
        System.setProperty("javax.net.ssl.trustStore", TrackingServer.KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", TrackingServer.KEY_STORE_PASSWORD);
        api = TestServer.start();
        // The tracking channel later takes its host from this URI, so the gRPC call goes to the
        // local tracking server.
        Meridian.getShared().setTagsBaseUri(Uri.parse("https://localhost"));
        tracking = new TrackingServer(new File("stubs/data/tags.json"), 50051).start();
    }

    @After
    public void stop() throws Exception {
        // The servers are stopped in the reverse order of starting.
        tracking.stop();
        api.stop();
    }

    /**
     * Pass an app key or a map key. The helper waits for either callback, fails on an error, and
     * returns the tags.
     */
    private static List<TagBeacon> getAllAssets(EditorKey appKey, EditorKey mapKey) throws Exception {
        AtomicReference<List<TagBeacon>> tags = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        TagStream.getAllAssetsAsync(appKey, mapKey, tags::set, error::set);
        // Waits for whichever of the two callbacks comes first, so a failure does not hang until
        // the wait gives up.
        TestServer.await(() -> tags.get() != null || error.get() != null);
        assertNull(error.get());
        return tags.get();
    }

    /**
     * Keeps the order of the input, so list assertions also check the order the tags were returned
     * in.
     */
    private static List<String> macs(List<TagBeacon> tags) {
        List<String> macs = new ArrayList<>();
        for (TagBeacon tag : tags) {
            macs.add(tag.getMac());
        }
        return macs;
    }

    @Test
    public void getAllAssetsAsyncForAnAppKeyReturnsEveryTagOfTheLocation() throws Exception {
        List<TagBeacon> tags = getAllAssets(APP, null);
        // All six tags of the location come back, in this order.
        assertEquals(Arrays.asList(CART1, CART2, PROJECTOR, WHEELCHAIR, "c4:7f:51:00:00:05", "c4:7f:51:00:00:06"),
                macs(tags));
        TagBeacon projector = tags.get(2);
        assertEquals("Projector", projector.getName());
        // Labels and label IDs are parallel lists in the same order.
        assertEquals(Arrays.asList("AV Equipment", "Loanable"), projector.getLabels());
        assertEquals(Arrays.asList("lbl-av", "lbl-loan"), projector.getLabelIDs());
        assertEquals(FLOOR1, projector.getLocation().getMapKey());
        assertEquals(new PointF(330, 150), projector.getLocation().getPoint());
        // The location's age is in milliseconds: not negative and under a minute.
        assertTrue(projector.getLocation().getAgeMillis() >= 0 && projector.getLocation().getAgeMillis() < 60_000);
        assertTrue(tags.get(4).isControlTag());
        // The laptop is on no map.
        assertNull(tags.get(5).getLocation());
    }

    @Test
    public void getAllAssetsAsyncForAMapKeyReturnsThatFloorsTags() throws Exception {
        // No app key is passed; the location is taken from FLOOR2's app, and only the tags on that
        // floor are returned.
        List<TagBeacon> tags = getAllAssets(null, FLOOR2);
        assertEquals(Arrays.asList(CART2, WHEELCHAIR), macs(tags));
        assertEquals(FLOOR2, tags.get(1).getLocation().getMapKey());
    }

    @Test
    public void getAllAssetsAsyncWithoutALocationTellsTheErrorListener() {
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The map key has no app, so there is no location. The assertion follows at once without
        // waiting, which means the error must be reported before getAllAssetsAsync returns.
        TagStream.getAllAssetsAsync(null, EditorKey.forMap("floor1", null), tags -> fail(), error::set);
        assertTrue(error.get() instanceof IllegalArgumentException);
    }

    @Test
    public void tagsRequestReturnsTheTagWithThatMacAndItsLocation() throws Exception {
        List<TagBeacon> tags = new ArrayList<>();
        AtomicBoolean complete = new AtomicBoolean();
        // Given the MAC in upper case, the request still finds the tag, and the response carries
        // the lower-case MAC.
        new TagsRequest.Builder().setAppKey(APP).setTagMac(CART1.toUpperCase())
                .setListener(new MeridianRequest.PageListener<List<TagBeacon>>() {
                    @Override
                    public void onResponse(List<TagBeacon> response) {
                        tags.addAll(response);
                    }

                    @Override
                    public void onComplete() {
                        complete.set(true);
                    }
                })
                .setErrorListener(error -> fail(error.toString()))
                .build().sendRequest();
        TestServer.await(complete::get);
        assertEquals(Collections.singletonList(CART1), macs(tags));
        TagBeacon cart = tags.get(0);
        assertEquals("LIB-CART-001", cart.getExternalId());
        assertEquals("https://northcampus.example/tags/cart.png", cart.getImageURL());
        assertEquals(Collections.singletonList("lbl-carts"), cart.getLabelIDs());
        assertEquals(FLOOR1, cart.getLocation().getMapKey());
        assertEquals(new PointF(180, 120), cart.getLocation().getPoint());
    }

    @Test
    public void startUpdatingTagsDoesNothingWithoutTheTagsFeature() throws Exception {
        List<TagBeacon> heard = Collections.synchronizedList(new ArrayList<>());
        // This subscription covers the same floor and tag as the streaming test below.
        TagStream stream = new TagStream.Builder().addMapKey(FLOOR1).addTagMac(APP, WHEELCHAIR)
                .setListener(new TagStream.Listener() {
                    @Override
                    public void onTagsUpdated(List<TagBeacon> updated) {
                        heard.addAll(updated);
                    }

                    @Override
                    public void onTagsRemoved(List<TagBeacon> removed) {
                        heard.addAll(removed);
                    }
                }).build();
        stream.startUpdatingTags();
        // The tag is moved on the subscribed floor. With a stream open, this move would be sent.
        tracking.moveTag(CART1, "floor1", 200, 130);
        // Waits a fixed second by polling the clock, which gives a stray stream time to open.
        long end = System.currentTimeMillis() + 1000;
        TestServer.await(() -> System.currentTimeMillis() > end);
        // The tracking server never saw a stream, and the listener heard nothing.
        assertEquals(0, tracking.streamCount());
        assertTrue(heard.isEmpty());
        // Stop and dispose are still called, so no stream state is left for other tests.
        stream.stopUpdatingTags();
        stream.dispose();
    }

    private static trackProto.AssetUpdate next(BlockingQueue<trackProto.AssetUpdate> updates,
                                               trackProto.AssetUpdate.EventType type) throws Exception {
        // If nothing arrives within ten seconds, poll returns null and the test fails on the next
        // line's dereference.
        trackProto.AssetUpdate update = updates.poll(10, TimeUnit.SECONDS);
        assertEquals(type, update.getEventType());
        return update;
    }

    // TagStream's own stream starts only past the tags feature check (startUpdatingTags), which answers
    // no. So this opens the call that restartStream opens for addMapKey(FLOOR1).addTagMac(APP, WHEELCHAIR),
    // on a channel built as it builds it, and merges the updates into TagBeacons as its observer does.
    @Test
    public void trackAssetsReportsNewMovedAndRemovedTagsUntilCancelled() throws Exception {
        // ManagedChannelBuilder uses TLS by default, which is why setup trusts the tracking
        // server's key store.
        ManagedChannel channel = ManagedChannelBuilder.forAddress(Meridian.getShared().getTagsBaseUri().getHost(), 50051).build();
        // There are two requests for the same location: one for the tag by MAC with resource type
        // value 1, and one for the floor by map id with value 2.
        trackProto.AssetRequestList requests = trackProto.AssetRequestList.newBuilder()
                .addAssetRequests(trackProto.AssetRequest.newBuilder().setLocationId(APP.getId())
                        .setResourceTypeValue(1).addResourceIds(WHEELCHAIR).build())
                .addAssetRequests(trackProto.AssetRequest.newBuilder().setLocationId(APP.getId())
                        .addResourceIds(FLOOR1.getId()).setResourceTypeValue(2).build()).build();
        BlockingQueue<trackProto.AssetUpdate> updates = new LinkedBlockingQueue<>();
        // The call is started inside this context, so cancelling the context ends the server's
        // stream.
        Context.CancellableContext context = Context.current().withCancellation();
        context.run(() -> TrackingGrpc.newStub(channel).trackAssets(requests, new StreamObserver<trackProto.AssetUpdateList>() {
            @Override
            public void onNext(trackProto.AssetUpdateList list) {
                // Each list is split into single updates, so next() sees them one at a time.
                updates.addAll(list.getAssetUpdatesList());
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onCompleted() {
            }
        }));
        // Tags are moved only once the server has the stream open; earlier moves could be missed.
        TestServer.await(() -> tracking.streamCount() == 1);

        tracking.moveTag(CART2, "floor1", 100, 100);
        TagBeacon cart = TagBeacon.fromAssetUpdate(next(updates, trackProto.AssetUpdate.EventType.UPDATE));
        assertEquals(FLOOR1, cart.getLocation().getMapKey());
        tracking.moveTag(CART2, "floor1", 110, 105);
        trackProto.AssetUpdate moved = next(updates, trackProto.AssetUpdate.EventType.UPDATE);
        // A beacon rebuilt from the moved update equals the earlier one even though the points
        // differ, so equality does not depend on the point.
        assertEquals(cart, TagBeacon.fromAssetUpdate(moved));
        // The update changes the existing beacon in place, which the new point confirms.
        cart.updateFromAssetUpdate(moved);
        assertEquals(new PointF(110, 105), cart.getLocation().getPoint());

        tracking.moveTag(WHEELCHAIR, "floor2", 400, 300);
        // The wheelchair is subscribed by MAC, so its move to floor2 still comes as an UPDATE.
        assertEquals(WHEELCHAIR, next(updates, trackProto.AssetUpdate.EventType.UPDATE).getMac());
        // A tag that leaves the floor is deleted from the stream; its later moves are not sent.
        tracking.moveTag(CART1, "floor2", 60, 60);
        assertEquals(CART1, next(updates, trackProto.AssetUpdate.EventType.DELETE).getMac());
        tracking.moveTag(CART1, "floor2", 70, 60);
        tracking.removeTag(PROJECTOR);
        assertEquals(PROJECTOR, next(updates, trackProto.AssetUpdate.EventType.DELETE).getMac());
        // The stream delivers in order and the projector's DELETE has already arrived, so an
        // immediate poll returning null shows that CART1's second move was never sent.
        assertSame(null, updates.poll());

        // Cancelling the context, as stopUpdatingTags and dispose do, ends the server's stream.
        context.cancel(null);
        // Waits until the server has dropped the stream before the channel is shut down.
        TestServer.await(() -> tracking.streamCount() == 0);
        channel.shutdownNow();
    }

    @Test
    public void builderRefusesASecondLocationAndNoSubscriptions() {
        TagStream.Builder builder = new TagStream.Builder().addAppKey(APP);
        // The builder already holds APP, so adding a floor of another app throws at once.
        IllegalStateException mismatch = assertThrows(IllegalStateException.class,
                () -> builder.addMapKey(EditorKey.forMap("floor1", new EditorKey("southcampus", null))));
        assertTrue(mismatch.getMessage().startsWith("AppKeys do not match"));
        // A builder with no app, map or tag refuses to build.
        IllegalStateException none = assertThrows(IllegalStateException.class, () -> new TagStream.Builder().build());
        assertEquals("No subscriptions specified.", none.getMessage());
    }
}
