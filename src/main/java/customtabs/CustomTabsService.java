/*
 * Defines the Binder interface of a Custom Tabs service together with its receiving Stub and its
 * sending Proxy. asInterface returns the local object when the binder lives in the same process,
 * and otherwise wraps the binder in a Proxy. Stub.onTransact checks the interface token, reads the
 * arguments from the Parcel in a fixed order, calls the matching method and writes a no-exception
 * marker followed by the result. In warmup and detachSession, the Proxy writes the same token and
 * arguments, transacts with the matching code and reads the reply back in the same order.
 */
package customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of a Custom Tabs service.
 */
public interface CustomTabsService extends IInterface {
    int postMessage(CustomTabsCallback callback, String message, Bundle extras) throws RemoteException;

    boolean warmup(long wait) throws RemoteException;

    boolean newSession(CustomTabsCallback callback, Bundle extras) throws RemoteException;

    boolean validateRelationship(CustomTabsCallback callback, int relation, Uri origin, Bundle extras) throws RemoteException;

    boolean updateVisuals(CustomTabsCallback callback, Uri uri) throws RemoteException;

    Bundle extraCommand(String commandName, Bundle args) throws RemoteException;

    boolean detachSession(CustomTabsCallback callback) throws RemoteException;

    boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) throws RemoteException;

    /**
     * Receiving side of the service interface; dispatches incoming transactions.
     */
    abstract class Stub extends Binder implements CustomTabsService {


        /**
         * Registering the descriptor makes queryLocalInterface return this object to callers in
         * the same process.
         */
        public Stub() {
            attachInterface(this, "android.support.customtabs.ICustomTabsService");
        }

        /**
         * A null binder gives null; a local object of this interface is returned directly,
         * avoiding parceling.
         */
        public static CustomTabsService asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            IInterface localIInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if ((localIInterface != null) && ((localIInterface instanceof CustomTabsService))) {
                return (CustomTabsService) localIInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case must read its arguments in exactly the order the sender wrote them; any
            // case not listed falls through to Binder's default handling.
            switch (code) {
                // Answers with the descriptor string, without checking a token.
                case 1598968902:
                    reply.writeString("android.support.customtabs.ICustomTabsService");
                    return true;
                case 2:
                    // enforceInterface rejects parcels whose token does not match the descriptor.
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    boolean result = warmup(data.readLong());
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false, and the Proxy reads any
                    // nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    result = detachSession(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    // A nullable Bundle is sent as an int flag; only a nonzero flag is followed by
                    // the Bundle data.
                    result = newSession(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0
                            ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    result = updateVisuals(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0
                            ? Uri.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 8:
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    // Unlike the other calls, this one returns an int code as is.
                    int msgCode = postMessage(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readString(), data.readInt() != 0
                            ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(msgCode);
                    return true;
                case 9:
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    // The read order is: callback binder, relation int, flagged Uri, flagged
                    // Bundle.
                    result = validateRelationship(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt(), data.readInt() != 0
                            ? Uri.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    Bundle args = extraCommand(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // A null result is sent as a 0 flag with no data after it, which mirrors how
                    // nullable arguments are read.
                    if (args != null) {
                        reply.writeInt(1);
                        args.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 4:
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    // The read order is: callback, flagged Uri, flagged Bundle, then a typed list
                    // of Bundles.
                    result = mayLaunchUrl(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null, data.createTypedArrayList(Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        /**
         * Holds the remote binder and turns calls into transactions against it.
         */
        private static class Proxy implements CustomTabsService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int postMessage(CustomTabsCallback callback, String metadata, Bundle orientation) throws RemoteException {
                return 0;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean bool;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeLong(flags);
                    // Code 2 matches the warmup case in Stub.onTransact.
                    this.remote.transact(2, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote in place of the
                    // no-exception marker.
                    _reply.readException();
                    bool = _reply.readInt() != 0;

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return bool;
            }

            @Override
            public boolean newSession(CustomTabsCallback callback, Bundle extras) throws RemoteException {
                return false;
            }

            @Override
            public boolean
            validateRelationship(CustomTabsCallback callback, int relation, Uri originAsUri, Bundle extras)
                    throws RemoteException {
                return false;
            }

            @Override
            public boolean updateVisuals(CustomTabsCallback callback, Uri uri) throws RemoteException {
                return false;
            }

            @Override
            public Bundle extraCommand(String commandName, Bundle args) throws RemoteException {
                return null;
            }

            @Override
            public boolean detachSession(CustomTabsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean bool;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is written as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 3 matches the detachSession case in Stub.onTransact.
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    bool = _reply.readInt() != 0;

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return bool;
            }

            @Override
            public boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles)
                    throws RemoteException {
                return false;
            }
        }
    }
}
