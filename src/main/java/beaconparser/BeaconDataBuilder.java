package beaconparser;

import java.nio.ByteBuffer;
import java.util.UUID;

import beaconmodel.BeaconData;

/**
 * Parses a BLE advertisement, a run of AD structures [length][type][length-1 bytes of data], for
 * the iBeacon manufacturer-specific structure: 4C 00 02 15, a 16-byte proximity UUID, major and
 * minor (2 bytes each, big-endian, unsigned) and one signed byte of measured power.
 */
public class BeaconDataBuilder {

  private static final int TYPE_MANUFACTURER_SPECIFIC = 0xFF;
  private static final byte[] IBEACON_PREFIX = {0x4C, 0x00, 0x02, 0x15};
  /** Type byte, prefix, UUID, major, minor and measured power. */
  private static final int IBEACON_LENGTH = 1 + IBEACON_PREFIX.length + 16 + 2 + 2 + 1;

  public BeaconData parse(byte[] scanRecord) {
    int i = 0;
    while (scanRecord != null && i < scanRecord.length) {
      int length = scanRecord[i] & 0xFF;
      // Stop at a zero-length terminator or at a structure that would run past the end; i + length
      // is its last byte.
      if (length == 0 || i + length >= scanRecord.length) {
        break;
      }
      // Checking length >= 26 first keeps the prefix reads and the 21 data bytes inside this
      // structure.
      if ((scanRecord[i + 1] & 0xFF) == TYPE_MANUFACTURER_SPECIFIC && length >= IBEACON_LENGTH
          && hasPrefix(scanRecord, i + 2)) {
        ByteBuffer data = ByteBuffer.wrap(scanRecord, i + 2 + IBEACON_PREFIX.length, 21);
        UUID uuid = new UUID(data.getLong(), data.getLong());
        // The mask keeps the value unsigned: bytes 80 01 give 32769, not -32767.
        int major = data.getShort() & 0xFFFF;
        int minor = data.getShort() & 0xFFFF;
        // get() is signed, so C5 gives -59.
        return new BeaconData(uuid.toString(), String.valueOf(major), String.valueOf(minor),
            data.get());
      }
      // Skip the length byte plus length bytes: flags 02 01 06 at 0 put the next structure at 3.
      i += length + 1;
    }
    // Null, empty or beacon-less records give empty data, never null.
    return new BeaconData(null, null, null, 0);
  }

  private static boolean hasPrefix(byte[] record, int offset) {
    for (int k = 0; k < IBEACON_PREFIX.length; k++) {
      if (record[offset + k] != IBEACON_PREFIX[k]) {
        return false;
      }
    }
    return true;
  }
}
