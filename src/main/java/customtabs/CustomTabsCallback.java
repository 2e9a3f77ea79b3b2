package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the callback that a Custom Tabs client hands to the service.
 */
public interface CustomTabsCallback extends IInterface {
    abstract class Stub extends Binder implements CustomTabsCallback {
        /**
         * A null binder yields null; a same-process object is returned directly, anything else is
         * wrapped in a Proxy.
         */
        public static CustomTabsCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsCallback");
            return iInterface instanceof CustomTabsCallback ? (CustomTabsCallback) iInterface : new Proxy(binder);
        }

        private static class Proxy implements CustomTabsCallback {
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
