/*
 * Filled from two sources. Gson sets uuid, major, minor and wsProximity from the web service.
 * fromScanData builds a scanned beacon and derives accuracy and proximity through
 * calculateAccuracy and calculateProximity; Gson skips these transient scan fields. equals and
 * hashCode use only UUID, major and minor, with the UUID compared ignoring case, so a store beacon
 * from JSON can match a scanned one whose UUID is written in lowercase hex.
 */
package com.altario.beacon.model;

import android.bluetooth.BluetoothDevice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An iBeacon: UUID, major and minor. A store's beacon comes from the web service as JSON, with the
 * proximity level up to which a scanned beacon counts as the store's (getWsProximity). A scanned
 * beacon is read from an LE advertisement by fromScanData, with its distance estimated from the
 * signal strength (getAccuracy, metres) and the proximity level of that distance (getProximity).
 */
public class Beacon {

	public static final int PROXIMITY_UNKNOWN = 0;
	public static final int PROXIMITY_IMMEDIATE = 1;
	public static final int PROXIMITY_NEAR = 2;
	public static final int PROXIMITY_FAR = 3;

	@SerializedName("uuid")
	@Expose
	private String uuid;

	@SerializedName("major")
	@Expose
	private int major;

	@SerializedName("minor")
	@Expose
	private int minor;

	@SerializedName("proximity")
	@Expose
	private int wsProximity;

	// Scan values, not part of the JSON.
	private transient boolean beacon;
	private transient int proximity;
	private transient double accuracy;

	public String getUuid() {
		return uuid;
	}
	public int getMajor() {
		return major;
	}
	public int getMinor() {
		return minor;
	}
	public int getWsProximity() {
		return wsProximity;
	}
	public int getProximity() {
		return proximity;
	}
	public double getAccuracy() {
		return accuracy;
	}
	/**
	 * True when the advertisement was an iBeacon frame.
	 */
	public boolean isBeacon() {
		return beacon;
	}

	/**
	 * Reads an LE advertisement. An iBeacon frame has the manufacturer data type 0x02, length 0x15,
	 * then the 16-byte UUID, major, minor (big-endian) and the signed calibrated power at 1 m,
	 * starting a few bytes into the record depending on the flags sent before it.
	 */
	public static Beacon fromScanData(byte[] scanData, int rssi, BluetoothDevice device) {
		Beacon result = new Beacon();
		int startByte = 2;
		// Tries start offsets 2 to 5 for the marker at startByte+2 and startByte+3. It continues
		// only while startByte+24, the last byte read (the power), lies inside the array, so a
		// short record ends the search and yields a non-beacon.
		while (startByte <= 5 && startByte + 24 < scanData.length) {
			if ((scanData[startByte + 2] & 0xff) == 0x02 && (scanData[startByte + 3] & 0xff) == 0x15) {
				result.beacon = true;
				break;
			}
			startByte++;
		}
		if (!result.beacon) {
			return result;
		}

		StringBuilder hex = new StringBuilder();
		// Bytes startByte+4 to startByte+19 are the 16 UUID bytes. Their 32 hex digits are split
		// 8-4-4-4-12 into the dashed form.
		for (int i = startByte + 4; i <= startByte + 19; i++) {
			hex.append(String.format("%02x", scanData[i] & 0xff));
		}
		result.uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
				+ hex.substring(16, 20) + "-" + hex.substring(20, 32);
		result.major = (scanData[startByte + 20] & 0xff) * 0x100 + (scanData[startByte + 21] & 0xff);
		result.minor = (scanData[startByte + 22] & 0xff) * 0x100 + (scanData[startByte + 23] & 0xff);
		// Widening the byte keeps its sign, so for example 0xC5 becomes -59.
		int txPower = scanData[startByte + 24];
		result.accuracy = calculateAccuracy(txPower, rssi);
		result.proximity = calculateProximity(result.accuracy);
		return result;
	}

	/**
	 * Distance in metres from the received and the calibrated power; -1 when the signal strength
	 * is unknown (0).
	 */
	static double calculateAccuracy(int txPower, double rssi) {
		if (rssi == 0) {
			return -1.0;
		}
		// Both values are negative, so the ratio is positive. For example, rssi -59 and txPower
		// -59 give 1.0, which takes the second formula: 0.89976 + 0.111 = 1.01076 m. rssi -50
		// gives about 0.847, which is below 1, and 0.847^10 is about 0.19 m.
		double ratio = rssi / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		}
		return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
	}

	static int calculateProximity(double accuracy) {
		// Under 0.5 m is immediate, 0.5 to 4.0 m inclusive is near, and beyond that is far; the -1
		// of an unknown signal maps to unknown. The examples above give immediate for 0.19 m and
		// near for 1.01 m.
		if (accuracy < 0) {
			return PROXIMITY_UNKNOWN;
		}
		if (accuracy < 0.5) {
			return PROXIMITY_IMMEDIATE;
		}
		if (accuracy <= 4.0) {
			return PROXIMITY_NEAR;
		}
		return PROXIMITY_FAR;
	}

	/**
	 * The same beacon: same UUID (ignoring case), major and minor.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Beacon)) {
			return false;
		}
		Beacon other = (Beacon) o;
		return (uuid == null ? other.uuid == null : uuid.equalsIgnoreCase(other.uuid))
				&& major == other.major && minor == other.minor;
	}

	@Override
	public int hashCode() {
		// Lowercases the UUID so the hash agrees with the equals that ignores case.
		return (uuid == null ? 0 : uuid.toLowerCase().hashCode()) * 31 * 31 + major * 31 + minor;
	}
}
