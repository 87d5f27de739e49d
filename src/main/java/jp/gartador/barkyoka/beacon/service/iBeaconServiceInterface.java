/*
 * Binder interface through which clients subscribe to iBeaconService's beacon notifications. Each
 * of its two calls carries one iBeaconServiceCallback binder. Proxy sends the call one-way, so the
 * caller gets no result or error back. Stub.onTransact reads the binder, turns it back into a
 * callback through iBeaconServiceCallback.Stub.asInterface and hands it to the implementation. In
 * iBeaconService, the implementation adds the callback to a RemoteCallbackList or removes it.
 */
package jp.gartador.barkyoka.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface iBeaconServiceInterface extends IInterface {
  public void registerCallback(iBeaconServiceCallback callback) throws RemoteException;
  public void unregisterCallback(iBeaconServiceCallback callback) throws RemoteException;
  public static abstract class Stub extends Binder implements iBeaconServiceInterface {
    private static class Proxy implements iBeaconServiceInterface {
      private IBinder remote;
      Proxy(IBinder remote) {
        this.remote = remote;
      }
      public IBinder asBinder() {
        return remote;
      }
      @Override
      public void registerCallback(iBeaconServiceCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken("jp.gartador.barkyoka.beacon.service.iBeaconServiceInterface");
          // writeStrongInterface writes the callback's binder, or null for a null callback. The
          // service receives the same binder identity on each call, which lets unregister find the
          // entry that register added.
          data.writeStrongInterface(callback);
          remote.transact(Stub.TRANSACTION_registerCallback, data, null, FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
      @Override
      public void unregisterCallback(iBeaconServiceCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken("jp.gartador.barkyoka.beacon.service.iBeaconServiceInterface");
          data.writeStrongInterface(callback);
          remote.transact(Stub.TRANSACTION_unregisterCallback, data, null, FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
    }
    /**
     * The two codes sit 0 and 1 above FIRST_CALL_TRANSACTION, and Proxy and onTransact must agree
     * on them.
     */
    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
    public Stub() {
      attachInterface(this, "jp.gartador.barkyoka.beacon.service.iBeaconServiceInterface");
    }
    /**
     * Returns null for a null binder, the local Stub when the service runs in the caller's
     * process, and otherwise a Proxy that marshals every call.
     */
    public static iBeaconServiceInterface asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj
          .queryLocalInterface("jp.gartador.barkyoka.beacon.service.iBeaconServiceInterface");
      if (iin != null && iin instanceof iBeaconServiceInterface) {
        return (iBeaconServiceInterface) iin;
      }
      return new Proxy(obj);
    }
    public IBinder asBinder() {
      return this;
    }
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface("jp.gartador.barkyoka.beacon.service.iBeaconServiceInterface");
      }
      switch (code) {
      case INTERFACE_TRANSACTION:
        reply.writeString("jp.gartador.barkyoka.beacon.service.iBeaconServiceInterface");
        return true;
      case TRANSACTION_registerCallback: {
        iBeaconServiceCallback callback;
        // In the service process this yields a Proxy for a client in another process, or the
        // client's own Stub in the same process.
        callback = iBeaconServiceCallback.Stub
            .asInterface(data.readStrongBinder());
        this.registerCallback(callback);
        return true;
      }
      case TRANSACTION_unregisterCallback: {
        iBeaconServiceCallback callback;
        callback = iBeaconServiceCallback.Stub
            .asInterface(data.readStrongBinder());
        this.unregisterCallback(callback);
        return true;
      }
      }
      return super.onTransact(code, data, reply, flags);
    }
  }
}
