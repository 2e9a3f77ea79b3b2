/*
 * Server side of a binder service that accepts callback registrations. Stub attaches itself under
 * its descriptor at construction, so a local lookup of that descriptor returns the Stub itself.
 * onTransact decodes incoming calls and hands them to registerCallback, which subclasses
 * implement.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {
   void registerCallback(UnusedAppRestrictionsCallback callback) throws RemoteException;

   public abstract static class Stub extends Binder implements UnusedAppRestrictionsService {
      public Stub() {
         this.attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            // Rejects the call when the caller's interface token does not match the descriptor,
            // before the binder is read from the parcel.
            data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            this.registerCallback(UnusedAppRestrictionsCallback.Stub.asInterface(data.readStrongBinder()));
            return true;
         // Answers with the descriptor string so a caller can ask which interface this binder
         // serves.
         case 1598968902:
            reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }
   }
}
