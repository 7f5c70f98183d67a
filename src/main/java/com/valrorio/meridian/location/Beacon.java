package com.valrorio.meridian.location;

import android.bluetooth.BluetoothDevice;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.triggers.ProximityBeacon;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A beacon seen or known: its iBeacon id (UUID, major, minor), Bluetooth address (12 hex digits), last
 * RSSI with a short history of readings, and, for a known beacon, where it is placed.
 */
public class Beacon implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int HISTORY = 10;

    private String uuid;
    private int major;
    private int minor;
    private String address;
    private int rssi;
    private EditorKey mapKey;
    private float x;
    private float y;
    private final ArrayList<Integer> proximity = new ArrayList<>();

    public static Beacon fromProximityBeacon(ProximityBeacon pb) {
        Beacon b = new Beacon();
        b.uuid = pb.getUUID();
        b.major = pb.getMajor();
        b.minor = pb.getMinor();
        b.address = pb.getAddress();
        b.mapKey = pb.getMapKey();
        b.x = pb.getX();
        b.y = pb.getY();
        return b;
    }

    /**
     * Reads an iBeacon advertisement (Apple manufacturer data 0x02 0x15: UUID, major, minor, power).
     * Returns null for any other record.
     */
    public static Beacon fromScanData(BluetoothDevice device, byte[] scanRecord, int rssi) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] > 0) {
            int length = scanRecord[i] & 0xFF;
            if (length >= 26 && i + length < scanRecord.length && (scanRecord[i + 1] & 0xFF) == 0xFF
                    && scanRecord[i + 2] == 0x4C && scanRecord[i + 3] == 0x00
                    && scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
                ByteBuffer data = ByteBuffer.wrap(scanRecord, i + 6, 20);
                Beacon b = new Beacon();
                b.uuid = new UUID(data.getLong(), data.getLong()).toString();
                b.major = data.getShort() & 0xFFFF;
                b.minor = data.getShort() & 0xFFFF;
                b.address = device.getAddress().replace(":", "").toUpperCase();
                b.setRssi(rssi);
                return b;
            }
            i += length + 1;
        }
        return null;
    }

    public String getMajorMinorString() {
        return major + ":" + minor;
    }

    public String getUUID() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    /** Keeps the reading, and the last few in {@link #getProximity()}. */
    public void setRssi(int rssi) {
        this.rssi = rssi;
        proximity.add(rssi);
        if (proximity.size() > HISTORY) {
            proximity.remove(0);
        }
    }

    /** The recent RSSI readings, oldest first. */
    public ArrayList<Integer> getProximity() {
        return proximity;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
