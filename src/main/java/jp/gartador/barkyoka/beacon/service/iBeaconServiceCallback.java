/*
 * Binder plumbing for the one-way beacon notification that iBeaconService sends to clients. A
 * client subclasses Stub and implements onBeaconDetected. asInterface turns a received binder into
 * that local object in the same process, or into a Proxy otherwise. Proxy writes the interface
 * token, three strings and two ints into a Parcel, and Stub.onTransact checks the token and reads
 * the fields back in that order.
 */
package jp.gartador.barkyoka.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface iBeaconServiceCallback extends IInterface {
  public void onBeaconDetected(String uuid, String major, String minor, int rssi, int txPower) throws RemoteException;
  public static abstract class Stub extends Binder implements iBeaconServiceCallback {
    private static class Proxy implements iBeaconServiceCallback {
      private IBinder remote;
      Proxy(IBinder remote) {
        this.remote = remote;
      }
      public IBinder asBinder() {
        return remote;
      }
      @Override
      public void onBeaconDetected(String uuid, String major, String minor, int rssi,
          int txPower) throws RemoteException {
        // FLAG_ONEWAY makes transact return without waiting, so no reply parcel is needed and
        // failures inside the receiver are not reported back to the service.
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken("jp.gartador.barkyoka.beacon.service.iBeaconServiceCallback");
          data.writeString(uuid);
          data.writeString(major);
          data.writeString(minor);
          data.writeInt(rssi);
          data.writeInt(txPower);
          remote.transact(Stub.TRANSACTION_onBeaconDetected, data, null, FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
    }
    /**
     * Proxy and onTransact must use the same code; this is the first user-defined transaction.
     */
    static final int TRANSACTION_onBeaconDetected = IBinder.FIRST_CALL_TRANSACTION + 0;
    public Stub() {
      // attachInterface lets queryLocalInterface return this object for the descriptor, so
      // same-process callers skip Parcel marshalling.
      attachInterface(this, "jp.gartador.barkyoka.beacon.service.iBeaconServiceCallback");
    }
    public static iBeaconServiceCallback asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface("jp.gartador.barkyoka.beacon.service.iBeaconServiceCallback");
      if (iin != null && iin instanceof iBeaconServiceCallback) {
        return (iBeaconServiceCallback) iin;
      }
      return new Proxy(obj);
    }
    public IBinder asBinder() {
      return this;
    }
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Only user transaction codes carry the token written by writeInterfaceToken;
      // enforceInterface throws SecurityException when it does not match.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface("jp.gartador.barkyoka.beacon.service.iBeaconServiceCallback");
      }
      switch (code) {
      case INTERFACE_TRANSACTION:
        reply.writeString("jp.gartador.barkyoka.beacon.service.iBeaconServiceCallback");
        return true;
      case TRANSACTION_onBeaconDetected:
        String uuid;
        // Fields are read in exactly the order Proxy writes them, so adding or reordering an
        // argument needs the same change on both sides.
        uuid = data.readString();
        String major;
        major = data.readString();
        String minor;
        minor = data.readString();
        int rssi;
        rssi = data.readInt();
        int txPower;
        txPower = data.readInt();
        this.onBeaconDetected(uuid, major, minor, rssi, txPower);
        return true;
      }
      // System codes other than INTERFACE_TRANSACTION, and unknown codes, go to Binder's default
      // handling.
      return super.onTransact(code, data, reply, flags);
    }
  }
}
