/*
 * Collects markers, a change type, an animation length and a listener in a Builder, then hands
 * them to MapView as one Transaction. Type, duration and listener are fixed at build(), but the
 * marker list is not copied.
 */
package com.valrorio.meridian.maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A batch of marker changes that {@link MapView#commitTransaction(Transaction)} applies at once: ADD (the
 * default) and UPDATE put each marker on the map or redraw it where it is, REMOVE takes them off.
 */
public class Transaction {
    public enum Type {
        ADD, UPDATE, REMOVE
    }

    public interface Listener {
        void onTransactionAnimationComplete();

        void onTransactionCanceled();

        void onTransactionComplete();

        void onTransactionFailed();
    }

    private final Type type;
    private final long animationDuration;
    private final List<Marker> markers;
    private final Listener listener;

    private Transaction(Builder builder) {
        type = builder.type;
        animationDuration = builder.animationDuration;
        // This shares the builder's list, so markers added to the builder after build() also
        // appear in this transaction, and every transaction built from one builder shares one
        // list.
        markers = builder.markers;
        listener = builder.listener;
    }

    public Type getType() {
        return type;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public Listener getListener() {
        return listener;
    }

    public static class Builder {
        /**
         * Without setType the transaction adds; without setAnimationDuration the duration is 0.
         */
        private Type type = Type.ADD;
        private long animationDuration;
        private final List<Marker> markers = new ArrayList<>();
        private Listener listener;

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setAnimationDuration(long animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        public Builder addMarker(Marker marker) {
            markers.add(marker);
            return this;
        }

        public Builder addMarkers(Collection<? extends Marker> markers) {
            // Appends in the collection's iteration order and keeps duplicates; a null collection
            // throws NullPointerException.
            this.markers.addAll(markers);
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Counts entries including duplicates, so it can exceed the number of distinct markers.
         */
        public int getSize() {
            return markers.size();
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
