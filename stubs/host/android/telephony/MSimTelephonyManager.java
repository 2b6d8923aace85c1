package android.telephony;

/**
 * Stand-in for the handset vendor's multi-SIM telephony service (the class behind system service
 * "phone_msim", which is not part of the Android SDK). It answers the four per-slot reads that
 * SimUtil makes through reflection from the values set for slots 0 and 1.
 */
public class MSimTelephonyManager {
	private final String[][] slots = new String[2][4];

	public void setSlot(int slot, String iccid, String number, String imei, String imsi) {
		slots[slot] = new String[] { iccid, number, imei, imsi };
	}

	public String getSimSerialNumber(int slot) {
		return slots[slot][0];
	}

	public String getLine1Number(int slot) {
		return slots[slot][1];
	}

	public String getDeviceId(int slot) {
		return slots[slot][2];
	}

	public String getSubscriberId(int slot) {
		return slots[slot][3];
	}
}
