/*
 * Exercises the generated tracking gRPC stubs against a fake service hosted in-process. Each test
 * gets a fresh server and channel under a generated name; both use directExecutor, so calls run on
 * the calling thread, and both are shut down after the test. The fake getAllAssets echoes the
 * requested floor into two fixed updates. The fake trackAssets streams one single-update list per
 * resource id, so the blocking stub's iterator can be checked element by element.
 */
package com.valrorio.meridian.grpccode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;
import java.util.Iterator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TrackingGrpcTest {
    private Server server;
    private ManagedChannel channel;

    /**
     * Builds an UPDATE event with y fixed at 2.5, so tests vary only mac, map id and x.
     */
    private static trackProto.AssetUpdate update(String mac, String floor, double x) {
        return trackProto.AssetUpdate.newBuilder().setMac(mac).setMapId(floor).setX(x).setY(2.5)
                .setEventType(trackProto.AssetUpdate.EventType.UPDATE).build();
    }

    @Before
    public void start() throws Exception {
        TrackingGrpc.TrackingImplBase service = new TrackingGrpc.TrackingImplBase() {
            @Override
            public void getAllAssets(trackProto.AllAssetRequest request,
                                     StreamObserver<trackProto.AssetUpdateList> observer) {
                // Both updates take the request's floor id as their map id, with x set to 1 and 2,
                // so the test can read its own floor back.
                observer.onNext(trackProto.AssetUpdateList.newBuilder()
                        .addAssetUpdates(update("aa:01", request.getFloorId(), 1))
                        .addAssetUpdates(update("aa:02", request.getFloorId(), 2)).build());
                observer.onCompleted();
            }

            @Override
            public void trackAssets(trackProto.AssetRequestList request,
                                    StreamObserver<trackProto.AssetUpdateList> observer) {
                // Emits one AssetUpdateList per id, in request order and then id order. Each
                // update uses its request's location id as the map id and x = 7, so two ids give
                // exactly two stream elements and then completion.
                for (trackProto.AssetRequest r : request.getAssetRequestsList()) {
                    for (String id : r.getResourceIdsList()) {
                        observer.onNext(trackProto.AssetUpdateList.newBuilder()
                                .addAssetUpdates(update(id, r.getLocationId(), 7)).build());
                    }
                }
                observer.onCompleted();
            }
        };
        // A generated unique name keeps this server apart from any other in-process server in the
        // same JVM.
        String name = InProcessServerBuilder.generateName();
        server = InProcessServerBuilder.forName(name).directExecutor()
                .addService(TrackingGrpc.bindService(service)).build().start();
        // With directExecutor on both ends, the fake's handlers run on the caller's thread, so a
        // blocking call returns with everything the fake emitted.
        channel = InProcessChannelBuilder.forName(name).directExecutor().build();
    }

    @After
    public void stop() {
        // shutdownNow cancels any call still open, so an unfinished stream cannot outlive its
        // test.
        channel.shutdownNow();
        server.shutdownNow();
    }

    @Test
    public void getAllAssetsReturnsTheServersUpdates() {
        trackProto.AssetUpdateList list = TrackingGrpc.newBlockingStub(channel).getAllAssets(
                trackProto.AllAssetRequest.newBuilder().setLocationId("loc").setFloorId("floor1").build());
        assertEquals(2, list.getAssetUpdatesCount());
        assertEquals("aa:02", list.getAssetUpdates(1).getMac());
        assertEquals("floor1", list.getAssetUpdates(0).getMapId());
        // The second update was built with x = 2; the double compares with zero tolerance.
        assertEquals(2.0, list.getAssetUpdates(1).getX(), 0);
        assertEquals(trackProto.AssetUpdate.EventType.UPDATE, list.getAssetUpdates(0).getEventType());
    }

    @Test
    public void trackAssetsStreamsOneBatchPerTag() {
        trackProto.AssetRequestList request = trackProto.AssetRequestList.newBuilder()
                .addAssetRequests(trackProto.AssetRequest.newBuilder().setLocationId("loc")
                        .setResourceType(trackProto.AssetRequest.ResourceType.TAG)
                        .addResourceIds("bb:01").addResourceIds("bb:02").build()).build();
        // The blocking stub returns an iterator that yields one AssetUpdateList per onNext the
        // fake sent.
        Iterator<trackProto.AssetUpdateList> stream = TrackingGrpc.newBlockingStub(channel).trackAssets(request);
        assertEquals("bb:01", stream.next().getAssetUpdates(0).getMac());
        trackProto.AssetUpdate second = stream.next().getAssetUpdates(0);
        assertEquals("bb:02", second.getMac());
        assertEquals("loc", second.getMapId());
        assertEquals(7.0, second.getX(), 0);
        // hasNext returning false shows onCompleted came right after the two per-id batches.
        assertFalse(stream.hasNext());
    }
}
