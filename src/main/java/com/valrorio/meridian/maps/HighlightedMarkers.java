package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighlightedMarkers extends Marker {

    private ArrayList<MarkerPair> highlightedMarkers = new ArrayList<>();
    /**
     * Copy-on-write lets applyClusterLog remove records while iterating, because the iterator
     * keeps working on its snapshot.
     */
    private CopyOnWriteArrayList<ClusterRecord> clusterRecords = new CopyOnWriteArrayList<>();
    /**
     * Uptime at construction, used to skip animation for logs that arrive within 125 ms.
     */
    private long creationTime;

    class ClusterRecord {
        private ClusteredMarker clusteredMarker;
        /**
         * The ids of the collision set that produced this cluster. They are compared by list
         * equality, so order matters.
         */
        private ArrayList markerIds;

        ClusterRecord(ClusteredMarker clusteredMarker, ArrayList markerIds) {
            this.clusteredMarker = clusteredMarker;
            this.markerIds = markerIds;
        }
    }
    class MarkerPair {
        private Marker marker;
        private Marker highlightedMarker;
        /**
         * The original alpha, saved at pairing so that buildTransactions can restore it.
         */
        private float alpha;

        MarkerPair(Marker marker, Marker highlightedMarker) {
            this.marker = marker;
            this.highlightedMarker = highlightedMarker;
            this.alpha = marker.getAlpha();
        }

        Marker getHighlightedMarker() {
            return highlightedMarker;
        }

        Marker getMarker() {
            return marker;
        }

        float getAlpha() {
            return alpha;
        }
    }

    private HighlightedMarkers(ArrayList markersToHighlight) {
        this(markersToHighlight, null);
    }

    ArrayList getHighlightedMarkers() {
        return highlightedMarkers;
    }

    ArrayList buildTransactions() {
        Transaction.Builder updateMarkersTransaction = new Transaction.Builder()
                .setAnimationDuration(0)
                .setType(Transaction.Type.UPDATE);
        Transaction.Builder removeClusteredMarkersTransaction = new Transaction.Builder()
                .setAnimationDuration(0)
                .setType(Transaction.Type.REMOVE);
        ArrayList transactions = new ArrayList();

        for (ClusterRecord clusterRecord : clusterRecords) {
            removeClusteredMarkersTransaction.addMarker(clusterRecord.clusteredMarker);
        }

        for (MarkerPair markerPair : highlightedMarkers) {
            removeClusteredMarkersTransaction.addMarker(markerPair.getHighlightedMarker());
            Marker originalMarker = markerPair.getMarker();
            originalMarker.setAlpha(markerPair.getAlpha());
            updateMarkersTransaction.addMarker(originalMarker);
        }

        transactions.add(updateMarkersTransaction.build());
        transactions.add(removeClusteredMarkersTransaction.build());
        return transactions;
    }

    public boolean containsHighlightedMarker(Marker marker) {
        for(MarkerPair markerPair : highlightedMarkers) {
            // Markers are compared by identity, not by equals.
            if (markerPair.highlightedMarker == marker) {
                return true;
            }
        }
        return false;
    }

    public boolean containsMarker(Marker marker) {
        for(MarkerPair markerPair : highlightedMarkers) {
            if (markerPair.marker == marker) {
                return true;
            }
        }
        return false;
    }

    public Marker markerForHighlightedMarker(Marker highlightedMarker) {
        for(MarkerPair markerPair : highlightedMarkers) {
            if (markerPair.highlightedMarker == highlightedMarker) {
                return markerPair.marker;
            }
        }
        return null;
    }

    private HighlightedMarkers(ArrayList markersToHighlight, MarkerListener listener) {
        super(-1, -1, 0, 0, 1);

        for (Marker marker : (Iterable<Marker>) markersToHighlight) {
            highlightedMarkers.add(new MarkerPair(marker, null));
        }

        this.setListener(listener);
        this.setShowsCallout(false);
        this.setCollisionCondition(CollisionType.MATCHING_WEIGHT);
        this.creationTime = SystemClock.uptimeMillis();
    }

    @Override
    public boolean canBeSelected() {
        return false;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    void replaceMarker(Marker newMarker, Marker oldMarker) {
        for(MarkerPair markerPair : highlightedMarkers) {
            if (markerPair.marker == oldMarker) {
                markerPair.highlightedMarker = newMarker;
            }
        }
    }

    ArrayList applyClusterLog(Context context, String clusterLogJSON) {
        // Logs applied more than 125 ms after creation animate over 400 ms, while earlier ones
        // apply instantly.
        long animationDuration = (SystemClock.uptimeMillis() - creationTime) > 125 ? 400 : 0;
        Transaction.Builder addClusteredMarkersTransaction = new Transaction.Builder()
                .setAnimationDuration(animationDuration).setType(Transaction.Type.UPDATE);
        Transaction.Builder removeMarkersTransaction = new Transaction.Builder()
                .setAnimationDuration(200).setType(Transaction.Type.REMOVE);
        ArrayList unclusteredMarkers = new ArrayList();
        ArrayList transactions = new ArrayList();
        // Copy-on-write here too, because matched sets are removed during iteration below.
        CopyOnWriteArrayList clusterIdArrays = new CopyOnWriteArrayList();

        try {
            // Parse the cluster log and save the marker IDs of every collision set
            JSONArray logsFromServer = new JSONObject(clusterLogJSON).getJSONArray("log");

            // The expected shape is an object whose "log" array holds objects with
            // "collisionSets", each holding an "ids" int array. A JSONException stops parsing but
            // keeps the sets already read.
            for (int i = 0; i < logsFromServer.length(); i++) {
                JSONObject logFromServer = logsFromServer.getJSONObject(i);
                JSONArray collisionSets = logFromServer.getJSONArray("collisionSets");

                for (int j = 0; j < collisionSets.length(); j++) {
                    JSONObject collisionSet = collisionSets.getJSONObject(j);
                    ArrayList clusterIdArray = new ArrayList();

                    JSONArray ids = collisionSet.getJSONArray("ids");
                    for (int k = 0; k < ids.length(); k++) {
                        clusterIdArray.add(ids.getInt(k));
                    }

                    clusterIdArrays.add(clusterIdArray);
                }
            }
        } catch (JSONException ignored ){
        }

        // For each clustered marker we saved
        clusterRecord_for: for (ClusterRecord clusterRecord : clusterRecords) {

            // If the clustered marker still exists in the cluster log
            for (ArrayList clusterIdArray : (Iterable<ArrayList>) clusterIdArrays) {
                // ArrayList equality requires the same ids in the same order.
                if (clusterRecord.markerIds.equals(clusterIdArray)) {

                    // Remove this cluster from the array because it doesn't need to be handled later
                    // and then move on to the next cluster
                    clusterIdArrays.remove(clusterIdArray);
                    continue clusterRecord_for;
                }
            }

            // Remove the cluster because it is no longer in the cluster log
            removeMarkersTransaction.addMarker(clusterRecord.clusteredMarker);
            // Its members are queued to be shown again at alpha 1, unless a new cluster below
            // takes them.
            unclusteredMarkers.addAll(clusterRecord.clusteredMarker.getClusteredMarkers());

            clusterRecords.remove(clusterRecord);
        }

        for (ArrayList clusterIdArray : (Iterable<ArrayList>) clusterIdArrays) {
            ArrayList markersToBeCluster = new ArrayList();
            float averageX = 0;
            float averageY = 0;
            int numNotFound = 0;

            _markers_for : for (int markerId : (Iterable<Integer>) clusterIdArray) {

                for (MarkerPair markerPair : highlightedMarkers) {
                    Marker marker = markerPair.getHighlightedMarker();

                    if (marker.getId() == markerId) {
                        // Members are hidden rather than removed, and the cluster marker stands in
                        // for them.
                        marker.setAlpha(0);
                        addClusteredMarkersTransaction.addMarker(marker);

                        averageX += marker.getPosition()[0];
                        averageY += marker.getPosition()[1];

                        markersToBeCluster.add(marker);

                        // A marker that is clustered again must not be shown at full alpha below
                        unclusteredMarkers.remove(marker);
                        continue _markers_for;
                    }
                }

                // If we couldn't find the marker
                numNotFound++;
            }

            // A set that holds none of the highlighted markers makes no cluster.
            if (markersToBeCluster.isEmpty()) {
                continue;
            }
            // Only markers that were found count toward the average. Ids [3,7,9] with 9 missing
            // and x values 10 and 30 give 40 / (3 - 1) = 20.
            averageX /= (clusterIdArray.size() - numNotFound);
            averageY /= (clusterIdArray.size() - numNotFound);

            ClusteredMarker clusterMarker = new ClusteredMarker.Builder(context, this, markersToBeCluster)
                    .setPosition(averageX, averageY).build();

            addClusteredMarkersTransaction.addMarker(clusterMarker);
            // Recording the set means a later log with the same ids keeps this cluster instead of
            // rebuilding it.
            clusterRecords.add(new ClusterRecord(clusterMarker, clusterIdArray));
        }

        for (Marker marker : (Iterable<Marker>) unclusteredMarkers) {
            marker.setAlpha(1);
            addClusteredMarkersTransaction.addMarker(marker);
        }

        // The add/update transaction comes first in the list, followed by the removal.
        transactions.add(addClusteredMarkersTransaction.build());
        transactions.add(removeMarkersTransaction.build());
        return transactions;
    }

    public static class Builder {

        private ArrayList markersToHighlight;

        public Builder(ArrayList<Marker> markersToHighlight) {
            // A null list is rejected here with an UnsupportedOperationException.
            if (markersToHighlight != null) {
                this.markersToHighlight = markersToHighlight;
            } else {
                throw new UnsupportedOperationException("Must pass a non-null markersToHighlight object to HighlightMarkersBuilder()");
            }
        }

        public HighlightedMarkers build() {
            return new HighlightedMarkers(markersToHighlight);
        }

        public Builder setHighlightedMarkers(ArrayList<Marker> markersToHighlight) {
            this.markersToHighlight = markersToHighlight;
            return this;
        }
    }
}
