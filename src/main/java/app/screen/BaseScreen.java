/*
 * Base for screens that carry a promo banner and a set of child views whose visibility follows
 * pause and resume. Panels passed to addDeferred get the banner at once when the catalog is
 * filtered and settings are enabled; otherwise they wait in pendingRows until an onResumed call
 * finds both true. The active flag records that a banner was attached, and it gates touchability
 * and isActive. Connection changes reach the banner only while this screen is the helper's current
 * screen.
 */
package app.screen;

import app.catalog.GameCatalog;
import app.core.ConnectionStateListener;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.layout.LayoutPanel;
import ui.widgets.Component;
import app.graphics.Canvas2;
import app.graphics.Key;
import wiki.PromoBanner;
import wiki.VisibleChildView;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseScreen extends Component implements ConnectionStateListener {
    /**
     * Panels waiting for a banner. The list is created on first queueing and set back to null once
     * onResumed attaches them.
     */
    private ArrayList<LayoutPanel> pendingRows;
    /**
     * Stays true once any panel has a banner; nothing here clears it.
     */
    private boolean active;
    private String title;
    private ArrayList<VisibleChildView> observers = new ArrayList<VisibleChildView>();

   public BaseScreen(String str) {
      super(null);
      setTitle(str);
   }

   /**
    * Sets active first, so isActive and the touchable check in onResumed see this screen as having a
    * banner once any panel got one.
    */
   private void attach(LayoutPanel layoutPanel) {
      this.active = true;
      PromoBanner promoBanner = PromoBanner.getInstance(this);
      promoBanner.addOverlay();
      layoutPanel.addChild(promoBanner, -1, 2);
      GlobalContext.platform.getSettings().showBanner();
   }

   /**
    * Observers get setVisibleRequested(false) here and setVisibleRequested(true) in onResumed.
    */
   @Override
   public void onPaused() {
      for (VisibleChildView visibleChildView : this.observers) {
         visibleChildView.setVisibleRequested(false);
      }
   }

   @Override
   public void onResumed() {
      // Queued panels are attached only until the first banner is on. Clearing the list afterwards
      // stops a later resume from adding the same panels again.
      if (!this.active && this.pendingRows != null && GameCatalog.filtered && GlobalContext.platform.getSettings().isEnabled()) {
         Iterator<LayoutPanel> it = this.pendingRows.iterator();
         while (it.hasNext()) {
            attach(it.next());
         }
         this.pendingRows = null;
      }
      // The banner takes touches only when all three conditions hold, so a screen without a
      // banner, or with the feature off, leaves it untouchable.
      if (!this.active || !GameCatalog.filtered || !GlobalContext.platform.getSettings().isEnabled()) {
         PromoBanner.getInstance(this).setTouchable(false);
      } else {
         PromoBanner.getInstance(this).setTouchable(true);
      }
      Iterator<VisibleChildView> it2 = this.observers.iterator();
      while (it2.hasNext()) {
         it2.next().setVisibleRequested(true);
      }
   }

   /**
    * On SMALL_PHONE the panel is dropped and never gets a banner. Otherwise it is attached now if
    * filtered and ads are enabled, else queued for onResumed.
    */
   public void addDeferred(LayoutPanel layoutPanel) {
      ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();
      if (!GameCatalog.filtered || screenMetrics.screenType == ScreenMetrics.ScreenType.SMALL_PHONE || !GlobalContext.platform.getSettings().isEnabled()) {
         if (screenMetrics.screenType != ScreenMetrics.ScreenType.SMALL_PHONE) {
            if (this.pendingRows == null) {
               this.pendingRows = new ArrayList<>();
            }
            this.pendingRows.add(layoutPanel);
            return;
         }
         return;
      }
      attach(layoutPanel);
   }

   public void addObserver(VisibleChildView visibleChildView) {
      this.observers.add(visibleChildView);
   }

   public String getTitle() {
      return this.title;
   }

   public boolean isFinished() {
      // True when the component is at least as tall as it is wide, for example 480 wide by 800
      // high.
      return this.height >= this.width;
   }

   public boolean isActive() {
      return GameCatalog.filtered && this.active && PromoBanner.getInstance(this).isEnabled() && GlobalContext.platform.getSettings().isEnabled();
   }

   public boolean handleKey(Key event) {
      return false;
   }

   public void paintChildren(Canvas2 canvas2, Component component) {
      // Clips to the given component's bounds, using its current height, before this screen draws;
      // restore is called once drawing is done.
      canvas2.clipRect(component.getPosX(), component.getPosY(), component.getWidth(), component.getCurrentHeight());
      super.draw(canvas2);
      canvas2.restore();
   }

   public void removeObserver(VisibleChildView visibleChildView) {
      this.observers.remove(visibleChildView);
   }

   public void setTitle(String str) {
      // With a current app, the title gets that app's category id and an underscore as a prefix,
      // so "Home" in category 3 becomes "3_Home". Without one, the text is kept as given.
      if (GameCatalog.getCurrentApp() != null) {
         this.title = GameCatalog.getCurrentApp().categoryId + "_" + str;
      } else {
         this.title = str;
      }
   }

   @Override
   public void onConnectionChanged(boolean z) {
      // Only the screen the helper is showing reacts, so a background screen's banner keeps its
      // state.
      if (AdRequestHelper.instance.getCurrentScreen() == this) {
         PromoBanner.getInstance(this).setTouchable(z);
         AdRequestHelper.instance.beginTransition();
      }
   }
}
