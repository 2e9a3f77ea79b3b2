/*
 * Converts a binder into a callback for the unused-app-restrictions channel. asInterface returns
 * null for a null binder, and the binder's own local object when that object was attached under
 * the same descriptor string in this process. Otherwise it returns a Proxy that only wraps the
 * remote binder and declares no calls beyond asBinder.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {
   public abstract static class Stub extends Binder implements UnusedAppRestrictionsCallback {
      public static UnusedAppRestrictionsCallback asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface iInterface = binder.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
            return iInterface != null && iInterface instanceof UnusedAppRestrictionsCallback?(UnusedAppRestrictionsCallback)iInterface:new UnusedAppRestrictionsCallback.Stub.Proxy(binder);
         }
      }

      private static class Proxy implements UnusedAppRestrictionsCallback {
         private IBinder remote;

         Proxy(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }
      }
   }
}
