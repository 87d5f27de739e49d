/*
 * Exercises iBeaconService through its AIDL interfaces and the shadow Bluetooth adapter. A client
 * binds with the interface's class name as action and registers a callback. Records fed to the LE
 * scan callback then reach that callback as uuid, major, minor, rssi and txPower, and stop once it
 * is unregistered. The other tests check three things: repeated start commands keep a single scan,
 * destroy stops both the scan and the scanner thread, and the thread keeps running without an
 * adapter until destroyed. The service's scannerThread field is read directly.
 */
package jp.gartador.barkyoka.beacon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static beaconparser.BeaconDataBuilderTest.IBEACON;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class iBeaconServiceTest {

  /** A binder in "another process": it only forwards parcels, so asInterface gives the Proxy. */
  static IBinder remote(IBinder target) {
    return new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException {
        // transact on a local Binder runs the target's onTransact on the calling thread, so each
        // call has been delivered when it returns.
        return target.transact(code, data, reply, flags);
      }
    };
  }

  /** Waits up to 10 s for the scanner thread to start an LE scan on the shadow adapter. */
  static void awaitScan(BluetoothAdapter adapter) throws InterruptedException {
    // The deadline bounds the wait; if no scan starts, the later iterator().next() fails instead
    // of the test hanging.
    long deadline = System.currentTimeMillis() + 10_000;
    while (shadowOf(adapter).getLeScanCallbacks().isEmpty()
        && System.currentTimeMillis() < deadline) {
      Thread.sleep(20);
    }
  }

  @Test
  public void scannedRecordsReachRegisteredClientsUntilUnregistered() throws Exception {
    BluetoothAdapter adapter = RuntimeEnvironment.getApplication()
        .getSystemService(BluetoothManager.class).getAdapter();
    shadowOf(adapter).setEnabled(true);
    iBeaconService service = Robolectric.buildService(iBeaconService.class).create().get();

    // Only an intent whose action is iBeaconServiceInterface's class name gets a binder; any other
    // action gets null.
    assertNull(service.onBind(new Intent("other")));
    IBinder binder = service.onBind(new Intent(iBeaconServiceInterface.class.getName()));
    iBeaconServiceInterface client = iBeaconServiceInterface.Stub.asInterface(remote(binder));

    List<String> calls = new ArrayList<>();
    // The callback also goes through remote(), so the service calls it through a Proxy and its
    // arguments are parceled.
    iBeaconServiceCallback callback = iBeaconServiceCallback.Stub.asInterface(remote(
        new iBeaconServiceCallback.Stub() {
          @Override
          public void onBeaconDetected(String uuid, String major, String minor, int rssi,
              int txPower) {
            calls.add(uuid + " " + major + " " + minor + " " + rssi + " " + txPower);
          }
        }));
    client.registerCallback(callback);

    awaitScan(adapter);
    // Only the service has registered an LE callback, so the first one is its own.
    BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
    scan.onLeScan(null, -60, IBEACON);
    // A record with only a flags structure still produces a call, with null strings and txPower 0
    // but its own rssi.
    scan.onLeScan(null, -70, new byte[] {0x02, 0x01, 0x06});

    // Each string is uuid, major, minor, rssi and txPower; rssi comes from onLeScan and txPower
    // from the record.
    assertEquals(List.of(
        "e2c56db5-dffb-48d2-b060-d0f5a71096e0 32769 42 -60 -59",
        "null null null -70 0"), calls);

    client.unregisterCallback(callback);
    scan.onLeScan(null, -60, IBEACON);
    // The same record after unregistering adds no call, so the count stays at the two from before.
    assertEquals(2, calls.size());
  }

  @Test
  public void repeatedStartsKeepOneScanWhichDestroyStops() throws Exception {
    BluetoothAdapter adapter = RuntimeEnvironment.getApplication()
        .getSystemService(BluetoothManager.class).getAdapter();
    shadowOf(adapter).setEnabled(true);
    ServiceController<iBeaconService> controller =
        Robolectric.buildService(iBeaconService.class).create().startCommand(0, 1).startCommand(0, 2);
    awaitScan(adapter);
    // The pause gives a second scan, if one were started, time to register before the count is
    // taken.
    Thread.sleep(200);
    assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

    controller.destroy();
    // The join is bounded, so a thread that never stops fails the assertion rather than hanging
    // the test.
    controller.get().scannerThread.join(10_000);
    assertFalse(controller.get().scannerThread.isAlive());
    assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
  }

  @Test
  public void scannerWithoutBluetoothAdapterKeepsRunningUntilDestroyed() throws Exception {
    // With Bluetooth unsupported there is no adapter, yet after 200 ms the scanner thread must
    // still be alive and only destroy may end it.
    ShadowBluetoothAdapter.setIsBluetoothSupported(false);
    ServiceController<iBeaconService> controller = Robolectric.buildService(iBeaconService.class).create();
    Thread.sleep(200);
    assertTrue(controller.get().scannerThread.isAlive());

    controller.destroy();
    controller.get().scannerThread.join(1_000);
    assertFalse(controller.get().scannerThread.isAlive());
  }
}
