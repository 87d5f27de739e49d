/*
 * Checks BeaconDataBuilder.parse on an advertisement whose iBeacon structure comes after another
 * AD structure, and on records that must give the empty BeaconData. IBEACON is public because the
 * service test feeds the same record to its scan callback.
 */
package beaconparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import beaconmodel.BeaconData;

public class BeaconDataBuilderTest {

  /**
   * The structure in front of the iBeacon one makes parse step forward by its length byte plus one
   * before it can match.
   */
  public static final byte[] IBEACON = {
      0x02, 0x01, 0x06,
      0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
      (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
      (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
      (byte) 0x80, 0x01, 0x00, 0x2A, (byte) 0xC5};

  @Test
  public void iBeaconAfterFlagsIsParsed() {
    BeaconData data = new BeaconDataBuilder().parse(IBEACON);
    assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", data.getUuid());
    // Major is read as an unsigned 16-bit value, so a result above Short.MAX_VALUE stays positive.
    assertEquals("32769", data.getMajor());
    assertEquals("42", data.getMinor());
    // Measured power is one signed byte, so it comes back negative.
    assertEquals(-59, data.getTxPower());
  }

  @Test
  public void otherRecordsGiveEmptyData() {
    byte[] otherCompany = IBEACON.clone();
    otherCompany[5] = 0x59;
    // Each case ends differently: a changed prefix byte fails hasPrefix, dropping the last byte
    // lets the iBeacon structure's length reach past the end so the loop breaks, and an empty
    // array never enters the loop.
    for (byte[] record : new byte[][] {
        otherCompany, Arrays.copyOf(IBEACON, IBEACON.length - 1), new byte[0]}) {
      BeaconData data = new BeaconDataBuilder().parse(record);
      assertNull(data.getUuid());
      assertNull(data.getMajor());
      assertNull(data.getMinor());
      assertEquals(0, data.getTxPower());
    }
  }
}
