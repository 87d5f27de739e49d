/*
 * Scans for Bluetooth LE advertisements on a background thread and relays each parsed result to
 * every callback that clients registered through the bound binder. onCreate starts a BeaconScanner
 * thread that alternates a scan window with a pause. Each scan result is parsed by
 * BeaconDataBuilder and fanned out by broadcastBeacon. onStartCommand starts a fresh scanner if
 * the thread has ended, and onDestroy clears the scanner's running flag so its loop exits at the
 * next check.
 */
package jp.gartador.barkyoka.beacon.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.ArrayList;

import beaconparser.BeaconDataBuilder;
import beaconmodel.BeaconData;

public class iBeaconService extends Service {

  private String tag = iBeaconService.class.getSimpleName();
  BluetoothManager bluetoothManager;
  BeaconScanner scanner;
  Thread scannerThread;
  final long scanWindowMs = 2000L;
  final long scanPauseMs = 5000L;
  /**
   * Registered client callbacks; RemoteCallbackList also drops entries whose hosting process has
   * died.
   */
  private final RemoteCallbackList<iBeaconServiceCallback> callbacks = new RemoteCallbackList<>();
  /**
   * Binder returned by onBind; its two methods only add entries to callbacks or remove them.
   */
  private iBeaconServiceInterface.Stub binder = new iBeaconServiceInterface.Stub() {
    @Override
    public void registerCallback(iBeaconServiceCallback callback) {
      callbacks.register(callback);
    }

    @Override
    public void unregisterCallback(iBeaconServiceCallback callback) {
      callbacks.unregister(callback);
    }
  };

  private void broadcastBeacon(String uuid, String major, String minor, int rssi, int txPower) {
    // beginBroadcast snapshots the callbacks and returns their count. A second broadcast cannot
    // begin until finishBroadcast ends this one, so finishBroadcast follows the loop.
    int N = callbacks.beginBroadcast();
    for (int i = 0; i < N; i++) {
      try {
        // A RemoteException from one client is swallowed so the remaining clients still receive
        // the beacon.
        callbacks.getBroadcastItem(i).onBeaconDetected(uuid, major, minor, rssi, txPower);
      } catch (RemoteException e) {
      }
    }
    callbacks.finishBroadcast();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Only a bind intent whose action equals the interface's class name gets the binder; any other
    // bind receives null and no connection.
    if (iBeaconServiceInterface.class.getName().equals(intent.getAction())) {
      return binder;
    }
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // getAdapter may return null on a device without Bluetooth; the scanner retries fetching it on
    // each loop.
    bluetoothManager = (BluetoothManager) iBeaconService.this.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = bluetoothManager.getAdapter();
    scanner = new BeaconScanner(adapter);
    // onStartCommand starts another scanner thread only once this one has ended.
    scannerThread = new Thread(scanner);
    scannerThread.start();
  }

  @Override
  public void onDestroy() {
    // The scanner ends after its current cycle, which stops its scan.
    scanner.running = false;
    super.onDestroy();
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The framework calls onCreate before this method, so scannerThread is already set;
    // START_STICKY asks the system to recreate the service after it is killed.
    if (!scannerThread.isAlive()) {
      BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
      scanner = new BeaconScanner(adapter);
      scannerThread = new Thread(scanner);
      scannerThread.start();
    }
    return START_STICKY;
  }

  public class BeaconScanner implements Runnable {
    private ArrayList devices;
    private BluetoothAdapter adapter = null;
    /**
     * volatile so the scanner thread sees the false written by onDestroy on the main thread.
     */
    private volatile boolean running = true;
    private BeaconScanner(BluetoothAdapter adapter) {
      this.adapter = adapter;
      devices = new ArrayList();
    }
    /**
     * Invoked by the Bluetooth stack for every advertisement seen while a scan is on; repeated
     * advertisements from one device are each parsed and broadcast.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
      @Override
      public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BeaconData beaconData = new BeaconDataBuilder().parse(scanRecord);
        broadcastBeacon(
                beaconData.getUuid(),
                beaconData.getMajor(),
                beaconData.getMinor(),
                rssi,
                beaconData.getTxPower()
        );
      }
    };
    @Override
    public void run() {
      while (true) {
        if(!running) {
          // Stopped by onDestroy; the last cycle has already stopped its scan.
          return;
        }
        // An interrupt during either sleep is ignored, and the loop returns to the running check.
        try {
          if (adapter == null) {
            // Covers a scanner built with a null adapter, for example one created before Bluetooth
            // was available.
            adapter = bluetoothManager.getAdapter();
          }
          if (adapter != null && adapter.isEnabled()) {
            if (adapter.startLeScan(scanCallback)) {
              // The scan runs for scanWindowMs and then rests for scanPauseMs. With 2000 and 5000,
              // each cycle takes about 7 s, and results arrive only during its first 2 s.
              Thread.sleep(scanWindowMs);
              adapter.stopLeScan(scanCallback);
              Thread.sleep(scanPauseMs);
            } else {
              // Toasts must be shown on the main thread, so the failure notice is posted to the
              // main looper.
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(iBeaconService.this, "failed", Toast.LENGTH_SHORT).show();
                }
              });
            }
          }
        } catch (InterruptedException ignored) { }
      }
    }
  }
}
