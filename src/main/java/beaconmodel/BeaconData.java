package beaconmodel;

/**
 * One parsed scan record; uuid, major and minor are null and txPower is 0 when the record is not
 * an iBeacon advertisement.
 */
public class BeaconData {

  private final String uuid;
  /**
   * Major and minor are decimal strings of the unsigned 16-bit values, from 0 to 65535.
   */
  private final String major;
  private final String minor;
  /**
   * Signed measured-power byte; 0 is also the value for a non-iBeacon record.
   */
  private final int txPower;

  public BeaconData(String uuid, String major, String minor, int txPower) {
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.txPower = txPower;
  }

  public String getUuid() {
    return uuid;
  }

  public String getMajor() {
    return major;
  }

  public String getMinor() {
    return minor;
  }

  public int getTxPower() {
    return txPower;
  }
}
