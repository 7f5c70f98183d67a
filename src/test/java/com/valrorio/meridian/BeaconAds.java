/*
 * Builds fake BLE scan results that all carry one fixed beacon UUID, with the given major, minor
 * and RSSI. It pushes them to every scan callback registered on the default adapter's LE scanner
 * shadow. Tests call see only after the code under test has started a scan, because with no
 * registered callback the sighting reaches nothing.
 */
package com.valrorio.meridian;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.util.UUID;

/** Test helper: iBeacon advertisements fed to the BLE scans started on the default adapter. */
public final class BeaconAds {
    /**
     * Every advertisement carries this one UUID, so tests tell beacons apart only by major and
     * minor.
     */
    private static final UUID BEACONS = UUID.fromString("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0");

    private BeaconAds() {
    }

    /**
     * Each call reads the shadow of the adapter's current LE scanner, so callbacks registered
     * after an earlier call are still seen.
     */
    public static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /** One sighting of beacon major:minor (sent from {@code address}) to every scan callback. */
    public static void see(String address, int major, int minor, int rssi) {
        ScanResult result = scanResult(address, major, minor, rssi);
        for (ScanCallback callback : scanner().getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public static ScanResult scanResult(String address, int major, int minor, int rssi) {
        // The 30 bytes are the 9-byte prefix, two 8-byte UUID halves, two 2-byte shorts and one
        // final byte. ByteBuffer writes big-endian by default, and the short cast keeps the low 16
        // bits, so major 65535 is written as 0xFFFF.
        ByteBuffer record = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(BEACONS.getMostSignificantBits()).putLong(BEACONS.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        return new ScanResult(ShadowBluetoothDevice.newInstance(address),
                ScanRecord.parseFromBytes(record.array()), rssi, 0);
    }
}
