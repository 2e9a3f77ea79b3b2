/*
 * Shows a single shared promo panel that either draws its own image-and-text layout or drives a
 * platform overlay view, depending on the static useNewLayout flag. Visibility is gated twice.
 * draw does nothing unless the panel is both enabled and touchable. setTouchable combines the
 * requested state with enabled, and setEnabled also requires autoShow or a live connection.
 * Location and size changes are forwarded to the layout container or to the overlay.
 */
package wiki;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.ColorPalette;
import app.core.ScreenMetrics;
import app.layout.LayoutPanel;
import app.ui.AdRequest2;
import app.ui.ViewLifecycle;

import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Label;

import ui.widgets.Component;
import ui.widgets.ImageWidget;
import ui.widgets.InfoLabel;

public class PromoBanner extends Component {
    /** The single instance of this panel shared between different screens. */
    private static PromoBanner instance;

    /**
     * The constructor builds the container and its widgets only when this is true. draw,
     * setLocation and setSize read the flag again on each call.
     */
    public static boolean useNewLayout;

    private ViewLifecycle overlay;
    private boolean autoShow;
    private boolean enabled = true;

    // new layout.
    private LayoutPanel container;
    private ImageWidget imageView;
    private InfoLabel textView;
    private String languageCode;
    private Label paint;
    private Color brightColor;
    private Color dimColor;

    /**
     * Created on first call with no parent and then reused by every screen.
     */
    public static PromoBanner getInstance(Component parent) {
        if(instance == null) {
            instance = new PromoBanner(null);
        }
        return instance;
    }

    private PromoBanner(Component parent) {
        super(parent);
        setBackgroundColor(ColorPalette.colorBlack);
        // Starts untouchable, so nothing is drawn until setTouchable or setEnabled turns it on.
        super.setTouchable(false);
        if(useNewLayout) {
            container = new LayoutPanel(this, false);
            imageView = new ImageWidget(this);
            textView = new InfoLabel(this);
            textView.setWordWrap(true);
            textView.setBackgroundColor(null);
            boolean useSmallIcons = GlobalContext.platform.getScreenMetrics().isTablet();
            // Tablets give the image 90 instead of 50; setSize uses the same pair of values.
            container.addChild(imageView, useSmallIcons ? 90 : 50, 2);
            container.addChild(textView, 100, 1);
            updatePromoIcon();
            paint = GlobalContext.platform.createLabel();
            paint.setStyle(DrawStyle.FILL);
            // Gradient end colors for draw: the brighter one at the top of the container and the
            // dimmer one at its bottom.
            brightColor = GlobalContext.platform.createColor(255, 200, 255, 200);
            dimColor = GlobalContext.platform.createColor(255, 50, 255, 50);
        }
    }

    /**
     * Called only inside useNewLayout branches, since it writes to imageView and textView. Example
     * with app name "Word" and locale "FR": it tries promoicons/Word/Word-FR.jpg, then
     * promoicons/Word/Word-EN.jpg, then icons/ plus the app's icon name plus .jpg, checking each
     * with hasPermission on "Drawables". It also records languageCode so that setSize can detect a
     * locale change.
     */
    private void updatePromoIcon() {
        int app = GameCatalog.getSelectedApp().categoryId;
        languageCode = GameCatalog.defaultLocale;
        String appName = GameCatalog.getAppById(app).gameName;
        String iconName = "promoicons/" + appName + "/" + appName + "-" + languageCode + ".jpg";
        // Fall back to the English icon, then to the plain app icon.
        if(!GlobalContext.platform.hasPermission("Drawables", iconName)) {
            iconName = "promoicons/" + appName + "/" + appName + "-" + "EN" + ".jpg";
            if(!GlobalContext.platform.hasPermission("Drawables", iconName)) {
                iconName = "icons/" + GameCatalog.getAppById(app).iconName + ".jpg";
            }
        }
        imageView.setImagePath(iconName);
        textView.setText("<B>New Brightleaf word game!  A fun game to guess the word behind the picture</B>");
    }

    @Override
    public final int getInsetX() {
        return 0;
    }

    @Override
    public void draw(Canvas2 g) {
        if(!enabled) {
            return;
        }
        if(isTouchable()) {
            super.draw(g);
            if(useNewLayout) {
                int height = container.getCurrentHeight();
                // The gradient runs vertically over the container's current height, not over the
                // component's height.
                paint.setGradient(brightColor, posX, posY, dimColor, posX, posY + height);
                g.fillRect(posX, posY, width, height, paint);

                container.draw(g);
            } else if(overlay != null) {
                overlay.attach(g);
            }
        }
    }

    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        if(useNewLayout) {
            container.setLocation(x, y);
        } else if(overlay != null) {
            overlay.moveTo(x, y);
        }
    }

    @Override
    public void setSize(int w, int h) {
        this.width = w;
        if(useNewLayout) {
            ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
            // The height argument is replaced. Tablets use 90 and other devices 50, converted by
            // toPixelsX, and on Android an existing overlay's height takes precedence.
            h = metrics.toPixelsX(metrics.isTablet() ? 90 : 50);
            if(GlobalContext.platform.getPlatform() == Platform.SWING) {
                container.updateChildValue(imageView, metrics.isTablet() ? 90 : 50, 2);
            } else if(GlobalContext.platform.getPlatform() == Platform.ANDROID) {
                if(overlay != null) {
                    h = overlay.getHeight();
                }
            }
            container.setSize(w, h);
            // Reloads the icon and text when the default locale has changed since the last
            // updatePromoIcon call.
            if(!languageCode.equals(GameCatalog.defaultLocale)) {
                updatePromoIcon();
            }
        } else if(!enabled || (!autoShow && !GlobalContext.platform.checkConnection())) {
            return;
        }
        if(overlay != null) {
            overlay.resizeTo(w, h);
        }
    }

    @Override
    public void setTouchable(boolean yes) {
        // The panel can become touchable only while enabled, and the overlay's visibility follows
        // the same combined value.
        super.setTouchable(yes && enabled);
        if(overlay != null) {
            overlay.setVisible(yes && enabled);
        }
    }

    public void addOverlay() {
        // createAdapter may return null; the null checks here and in the other methods then skip
        // all overlay calls.
        overlay = GlobalContext.platform.getSettings().createAdapter(new PromoEntry());
        if(overlay != null) {
            overlay.setVisible(isTouchable() && enabled);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling shows the banner only if autoShow is set or a connection is available;
        // disabling always passes false.
        setTouchable(enabled && (autoShow || GlobalContext.platform.checkConnection()));
    }

    private class PromoEntry implements AdRequest2 {
        int offset = -10;
    }
}
