/*
 * Relays PromoManager callbacks to four static collaborators: a LifecycleListener,
 * ActivityCallbacks hooks, an Initializer and a ViewFactory. Each is installed through its static
 * setter and shared by every instance. Most overrides forward only when the target is set, so an
 * unset collaborator turns the call into a no-op and the boolean checks fall back to fixed
 * defaults. The only per-instance state is the ViewLifecycle delegate, which createAdapter builds
 * lazily and setUp, tearDown and release then drive.
 */
package app.android.resource;

import app.core.FullscreenListener;
import app.core.PromoManager;
import app.core.Screen;

import app.screen.BaseScreen;

import app.ui.AdRequest2;
import app.ui.ViewLifecycle;

// Forwards events to the statically registered listener, hooks, handler and factory
public class LifecycleBridge extends PromoManager {
    /**
     * Created by the first createAdapter call made while a factory is set, and null until then;
     * the lifecycle methods skip it while it is null.
     */
    ViewLifecycle delegate;
    private static Initializer handler;
    private static LifecycleListener listener;
    private static ViewFactory factory;
    private static ActivityCallbacks hooks;

    public LifecycleBridge() {
        super();
    }

    public static void setFactory(ViewFactory u) {
        factory = u;
    }

    public static void setHandler(Initializer h) {
        handler = h;
    }

    public static void setListener(LifecycleListener s) {
        listener = s;
    }

    public static void setHooks(ActivityCallbacks hooks) {
        LifecycleBridge.hooks = hooks;
    }

    /** Banners are on once the banner factory is set. */
    @Override
    public boolean isEnabled() {
        return factory != null;
    }

    @Override
    protected void fetchInterstitial() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void fetchBanner() {
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    protected void fetchAd(String s) {
        if (listener != null) {
            listener.onError(s);
        }
    }

    @Override
    protected void fetchRewardedAd(BaseScreen screen, boolean rooted) {
        if (listener != null) {
            listener.onRootedChanged(rooted);
        }
    }

    @Override
    protected boolean fetchAdForPlacement(BaseScreen screen, String action) {
        // False when no listener is set; otherwise the listener's onAction answer.
        return listener != null && listener.onAction(screen, action);
    }

    @Override
    protected void playRewardedVideo(FullscreenListener handler) {
        // Unlike the neighbouring forwards this has no null check, so a listener must be
        // registered before it runs.
        listener.onRemoved(handler);
    }

    @Override
    protected void playOptionalVideo(FullscreenListener handler) {
        // Same precondition as playRewardedVideo: the listener must already be set.
        listener.onAdded(handler);
    }

    @Override
    public void setUp() {
        if (delegate != null) {
            // setUp forwards onDestroy to the delegate but does not clear the field, so
            // createAdapter keeps returning the same object afterwards.
            delegate.onDestroy();
        }
    }

    @Override
    public void tearDown() {
        if (delegate != null) {
            // The delegate is paused before the listener; release resumes them in the same order.
            delegate.onPause();
        }
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void release() {
        if (delegate != null) {
            delegate.onResume();
        }
        if (listener != null) {
            listener.onResume();
        }
    }

    // Creates the delegate once through the factory and reuses it afterwards
    @Override
    public ViewLifecycle createAdapter(AdRequest2 ar) {
        // With no factory this returns null, or a delegate built earlier; a factory set later is
        // used on the next call.
        if (delegate == null && factory != null) {
            delegate = factory.createView(ar);
        }
        return delegate;
    }

    @Override
    public void initialize() {
        if (hooks != null) {
            // The hooks see onPause before the superclass initialization runs.
            hooks.onPause();
        }
        super.initialize();
    }

    @Override
    protected void handleAdEvent(Screen screen) {
        if (hooks != null) {
            // hooks.onDestroy runs before the screen receives its result.
            hooks.onDestroy();
        }
        // The consent form has been answered; the screen gets the manager's priority as the
        // result, as it does on a later start.
        screen.handleConsentResult(getPriority());
    }

    @Override
    protected void restorePurchase() {
        if (listener != null) {
            listener.dispose();
        }
    }

    @Override
    protected void showSpecialOffer() {
        if (listener != null) {
            listener.prepare();
        }
    }

    @Override
    protected void resumeSession() {
        if (hooks != null) {
            hooks.onResume();
        }
    }

    @Override
    protected void loadAd() {
        if (handler != null) {
            handler.initialize();
        }
    }

    @Override
    protected boolean checkInterstitial() {
        // With no hooks registered, this and checkSpecial report true, while the listener-based
        // checks report false.
        return hooks == null || hooks.isReady();
    }

    @Override
    protected boolean checkRewarded() {
        return listener != null && listener.isReady();
    }

    @Override
    protected boolean checkBanner() {
        return listener != null && listener.isBlocked();
    }

    @Override
    protected boolean checkSpecial() {
        return hooks == null || hooks.isBusy();
    }

    @Override
    protected boolean checkCondition() {
        return listener != null && listener.isEnabled();
    }
}
