// Replacement for the live tag ("asset") tracking server, the gRPC service track.Tracking, which can't be
// had here. Built on the project's own TrackingGrpc.TrackingImplBase, it serves GetAllAssets and TrackAssets
// from the tags in stubs/data/tags.json, over TLS with the key store stubs/replacement/localhost.p12 (a
// self-signed certificate made with keytool for localhost and 127.0.0.1), on the loopback address only.
// TrackAssets sends changes only: moveTag and removeTag change a tag as a new position or a removal would,
// and each open stream whose requests match the tag before or after gets it as UPDATE, or as DELETE when
// the tag no longer matches (it left the floor, zone or location, or was removed).
// Run: mvn -q compile exec:java -Dexec.mainClass=replacement.TrackingServer -Dexec.classpathScope=test
package replacement;

import com.valrorio.meridian.grpccode.TrackingGrpc;
import com.valrorio.meridian.grpccode.trackProto;

import io.grpc.Server;
import io.grpc.TlsServerCredentials;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;

public class TrackingServer extends TrackingGrpc.TrackingImplBase {
    /** The key store of the server's certificate; a client trusts it as its trust store (javax.net.ssl.trustStore). */
    public static final String KEY_STORE = "stubs/replacement/localhost.p12";
    public static final String KEY_STORE_PASSWORD = "meridian";

    private final Map<String, trackProto.AssetUpdate> tags = new LinkedHashMap<>();
    private final Map<StreamObserver<trackProto.AssetUpdateList>, List<trackProto.AssetRequest>> streams =
            new LinkedHashMap<>();
    private final Server server;

    /** Loads the tags of {@code tagsFile} (app id -> array) and binds the loopback address at {@code port}. */
    public TrackingServer(File tagsFile, int port) throws Exception {
        JSONObject byApp = new JSONObject(new String(Files.readAllBytes(tagsFile.toPath()), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis() / 1000;
        for (Iterator<String> apps = byApp.keys(); apps.hasNext(); ) {
            String app = apps.next();
            JSONArray list = byApp.getJSONArray(app);
            for (int i = 0; i < list.length(); i++) {
                JSONObject tag = list.getJSONObject(i);
                trackProto.AssetUpdate.Builder update = trackProto.AssetUpdate.newBuilder()
                        .setMac(tag.getString("mac")).setName(tag.optString("name")).setLocationId(app)
                        .setMapId(tag.optString("map_id")).setX(tag.optDouble("x", 0)).setY(tag.optDouble("y", 0))
                        .setEventType(trackProto.AssetUpdate.EventType.UPDATE).setTimestamp(now)
                        .setExternalId(tag.optString("external_id")).setImageUrl(tag.optString("image_url"))
                        .setIsControlTag(tag.optBoolean("is_control_tag")).setCurrentZoneId(tag.optLong("current_zone_id"));
                JSONArray labels = tag.optJSONArray("labels");
                for (int j = 0; labels != null && j < labels.length(); j++) {
                    update.addTags(trackProto.Tag.newBuilder().setId(labels.getJSONObject(j).getString("id"))
                            .setName(labels.getJSONObject(j).optString("name")));
                }
                tags.put(update.getMac(), update.build());
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
        server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                TlsServerCredentials.newBuilder().keyManager(keys.getKeyManagers()).build()).addService(this).build();
    }

    public TrackingServer start() throws IOException {
        server.start();
        return this;
    }

    /** Returns once the port is free again. */
    public void stop() throws InterruptedException {
        server.shutdownNow().awaitTermination();
    }

    /** The tags of a location, and of one floor when the request names one. */
    @Override
    public synchronized void getAllAssets(trackProto.AllAssetRequest request,
                                          StreamObserver<trackProto.AssetUpdateList> observer) {
        trackProto.AssetUpdateList.Builder reply = trackProto.AssetUpdateList.newBuilder();
        for (trackProto.AssetUpdate tag : tags.values()) {
            if (tag.getLocationId().equals(request.getLocationId())
                    && (request.getFloorId().isEmpty() || tag.getMapId().equals(request.getFloorId()))) {
                reply.addAssetUpdates(tag);
            }
        }
        observer.onNext(reply.build());
        observer.onCompleted();
    }

    /** Keeps the stream open until the client cancels it. */
    @Override
    public synchronized void trackAssets(trackProto.AssetRequestList request,
                                         StreamObserver<trackProto.AssetUpdateList> observer) {
        ((ServerCallStreamObserver<trackProto.AssetUpdateList>) observer).setOnCancelHandler(() -> {
            synchronized (this) {
                streams.remove(observer);
            }
        });
        streams.put(observer, request.getAssetRequestsList());
    }

    /** The number of open TrackAssets streams. */
    public synchronized int streamCount() {
        return streams.size();
    }

    /** Puts the tag on {@code mapId} at x, y, heard now. */
    public synchronized void moveTag(String mac, String mapId, double x, double y) {
        trackProto.AssetUpdate before = tags.get(mac);
        trackProto.AssetUpdate after = before.toBuilder().setMapId(mapId).setX(x).setY(y)
                .setTimestamp(System.currentTimeMillis() / 1000).build();
        tags.put(mac, after);
        publish(before, after);
    }

    public synchronized void removeTag(String mac) {
        publish(tags.remove(mac), null);
    }

    private void publish(trackProto.AssetUpdate before, trackProto.AssetUpdate after) {
        for (Map.Entry<StreamObserver<trackProto.AssetUpdateList>, List<trackProto.AssetRequest>> stream : streams.entrySet()) {
            trackProto.AssetUpdate update = after != null && matches(after, stream.getValue()) ? after
                    : matches(before, stream.getValue())
                    ? before.toBuilder().setEventType(trackProto.AssetUpdate.EventType.DELETE).build() : null;
            if (update != null) {
                stream.getKey().onNext(trackProto.AssetUpdateList.newBuilder().addAssetUpdates(update).build());
            }
        }
    }

    private static boolean matches(trackProto.AssetUpdate tag, List<trackProto.AssetRequest> requests) {
        for (trackProto.AssetRequest request : requests) {
            List<String> ids = request.getResourceIdsList();
            boolean match;
            switch (request.getResourceType()) {
                case LOCATION: match = true; break;
                case FLOOR: match = ids.contains(tag.getMapId()); break;
                case TAG: match = ids.contains(tag.getMac()); break;
                case ZONE: match = ids.contains(String.valueOf(tag.getCurrentZoneId())); break;
                case LABEL:
                    match = false;
                    for (trackProto.Tag label : tag.getTagsList()) {
                        match |= ids.contains(label.getId());
                    }
                    break;
                default: match = false;
            }
            if (match && tag.getLocationId().equals(request.getLocationId())) {
                return true;
            }
        }
        return false;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 50051;
        TrackingServer tracking = new TrackingServer(new File(args.length > 1 ? args[1] : "stubs/data/tags.json"), port);
        tracking.start();
        System.out.println("Tracking replacement at localhost:" + port + " (TLS, trust " + KEY_STORE + ")");
        tracking.server.awaitTermination();
    }
}
