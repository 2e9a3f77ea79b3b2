/*
 * A ParentScreen with a title bar (back button, auto-fitting label, optional extra image button),
 * one content component and an optional on-screen keypad, stacked in one vertical LayoutPanel.
 * setExtra, setSpacerVisible and createKeyboard must run before the first setContent, because only
 * that call places the header, extra row, spacer and keypad; later calls replace the content
 * alone. Titles form a stack: setTitleWithSuffix saves the previous one, popTitle restores it, and
 * clearTitle, also run on BACK, empties it. Drawing and events go to an overlay when one is set,
 * and the focus callbacks turn keypad touches on and off.
 */
package app.screen;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.layout.LayoutPanel;
import app.shop.SettingsListView;
import app.shop.SettingsPage;
import app.catalog.TutorialOverlay;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.Event;
import app.graphics.Key;
import java.util.ArrayList;
import keyboard.FocusCallback;
import keyboard.KeyboardRouter;
import keyboard.KeypadView;
import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.ImageLabel;
import ui.widgets.StyledLabel;
import app.keyboard2.LayoutData;
import app.keyboard2.AppContext;
import app.keyboard2.KeyboardLayouts;

public class TitledInputScreen extends ParentScreen implements FocusCallback
{
    /**
     * Earlier titles saved by pushTitle, newest last; popTitle takes from the end and clearTitle
     * empties it.
     */
    private ArrayList<String> titleHistory;
    /**
     * Vertical root holding the header, extra row, spacer, content and keypad, in that order.
     */
    private LayoutPanel contentPane;
    private KeyboardRouter keyboard;
    /**
     * The title last set through setTitleWithSuffix, stored without its suffix.
     */
    private String currentTitle;
    protected Component content;
    protected StyledLabel titleLabel;
    private LayoutPanel titleBar;
    private ImageLabel backButton;
    private ImageLabel extraButton;
    protected BasicPanel spacer;
    protected Component extraContent;
    /**
     * Size passed to contentPane for extraContent.
     */
    private int extraPosition;
    protected Component header;
    private TutorialOverlay overlay;
    /**
     * Created by createKeyboard and null until then.
     */
    private KeypadView keyboardField;
    /**
     * The keypad's share in portrait (largeWidth) and in landscape (smallWidth).
     */
    private int largeWidth;
    private int smallWidth;
    private boolean recordHistory;

    public TitledInputScreen(String name, BaseScreen parent)
    {
        this(name, parent, null, true);
    }

    public TitledInputScreen(String name, BaseScreen parent, String extraImage)
    {
        this(name, parent, extraImage, true);
    }

    /**
     * Both public constructors pass true for withTitleBar, so header is the title bar.
     */
    private TitledInputScreen(String name, BaseScreen parent, String extraImage, boolean withTitleBar)
    {
        super(name, parent);
        this.titleHistory = new ArrayList<>();
        this.recordHistory = true;
        this.contentPane = new LayoutPanel(this, true);
        final ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();

        if (withTitleBar)
        {
            this.titleLabel = new StyledLabel(this);
            this.titleLabel.setAutoFit(true);
            this.titleBar = new LayoutPanel(this, false);
            this.titleBar.setBackgroundColor(ColorPalette.colorLightBlue);
            final ScreenMetrics titleMetrics = GlobalContext.platform.getScreenMetrics();
            this.backButton = new ImageLabel(this, "base/back.png");
            this.backButton.setStroke(0, titleMetrics.getLineSpacing(), null, null);
            this.backButton.setStroked(false);
            this.backButton.setBackgroundColor(ColorPalette.colorLightBlue);
            this.backButton.setListener(new ClickListener()
            {
                public void onClick(AbstractButton source)
                {
                    TitledInputScreen.this.goToParent();
                }
            });
            // The back button is a square of header height, and the label fills the remaining
            // share.
            this.titleBar.addChild(this.backButton, this.getHeaderHeight(), 2);
            this.titleBar.addChild(this.titleLabel, 100, 1);

            if (extraImage != null)
            {
                // The stroke is 2 converted to pixels, drawn in the same colour as the bar.
                final int strokeHeight = titleMetrics.toPixelsY(2);
                this.extraButton = new ImageLabel(this, extraImage);
                final Color lightBlue = ColorPalette.colorLightBlue;
                this.extraButton.setStroke(0, strokeHeight, lightBlue, lightBlue);
                this.extraButton.setListener(new ClickListener()
                {
                    public void onClick(AbstractButton source)
                    {
                        TitledInputScreen.this.onExtraPressed();
                    }
                });
                this.titleBar.addChild(this.extraButton, this.getHeaderHeight(), 2);
            }

            this.header = this.titleBar;
        }

        // 100 on a large tablet, 70 otherwise.
        this.largeWidth = metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 100 : 70;
        this.smallWidth = metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 100 : 70;
    }

    /**
     * Example: setTitleWithSuffix with "A" and then "B" leaves history [A] with B current, and
     * popTitle then shows A. The first title is not pushed, since there is no current one yet.
     */
    private void pushTitle(String title)
    {
        if (this.recordHistory && this.currentTitle != null)
        {
            this.titleHistory.add(this.currentTitle);
        }

        this.currentTitle = title;
    }

    public TutorialOverlay getOverlay()
    {
        return this.overlay;
    }

    protected void onExtraPressed()
    {
    }

    /**
     * Only the first call lays out the pane; later calls swap the content in place, so the header,
     * extra row, spacer and keypad must be configured before it.
     */
    public void setContent(Component component)
    {
        final int headerHeight = this.getHeaderHeight();

        if (this.content != null)
        {
            this.contentPane.replaceChild(this.content, component);
            // The replaced component is detached so it no longer has this screen as parent.
            this.content.setParent(null);
        }
        else
        {
            if (this.header != null)
            {
                this.contentPane.addChild(this.header, headerHeight, 2);
            }

            if (this.extraContent != null)
            {
                this.contentPane.addChild(this.extraContent, this.extraPosition, 2);
            }

            // The spacer goes in only below a header or an extra row.
            if ((this.extraContent != null || this.header != null) && this.spacer != null)
            {
                this.contentPane.addChild(this.spacer, 1, 2);
            }

            this.contentPane.addChild(component, 100, 1);

            if (this.keyboardField != null)
            {
                // The first layout uses largeWidth; setSize switches it by orientation afterwards.
                this.contentPane.addChild(this.keyboardField, this.largeWidth, 1);
            }
        }

        this.content = component;
        this.content.setParent(this);
    }

    /**
     * Needs the constructor with an extra image, since extraButton is created only there.
     */
    public void setExtraEnabled(boolean enabled)
    {
        this.extraButton.setTouchable(enabled);
    }

    /**
     * Creates a new black panel each time; it affects layout only when called before the first
     * setContent.
     */
    public final void setSpacerVisible(boolean visible)
    {
        if (visible)
        {
            this.spacer = new BasicPanel(this);
            this.spacer.setBackgroundColor(ColorPalette.colorBlack);
        }
        else
        {
            this.spacer = null;
        }
    }

    /**
     * Underscores become spaces, so "High_Score" shows as "High Score"; the history is untouched
     * and AdRequestHelper is notified of the change.
     */
    public void setTitleText(String text)
    {
        final String caption = text.replace("_", " ");
        this.titleLabel.setText(caption);
        AdRequestHelper.instance.handleScreenChange(this);
    }

    /**
     * Sets the label text from a resource id.
     */
    public void setTitleSize(int resId)
    {
        this.titleLabel.setTextResId(resId);
    }

    /**
     * Example: ("Level_2", "easy") shows "Level 2 (easy)", and a null suffix shows "Level 2". The
     * raw title is pushed before display.
     */
    public void setTitleWithSuffix(String title, String suffix)
    {
        this.pushTitle(title);
        final String caption = title.replace("_", " ");
        this.titleLabel.setText(caption + (suffix != null ? " (" + suffix + ")" : ""));
        AdRequestHelper.instance.handleScreenChange(this);
    }

    public void setExtra(Component extra, int position)
    {
        this.extraContent = extra;
        this.extraPosition = position;
    }

    /**
     * Does nothing on an empty history. The restored text is the stored raw title, without
     * underscore replacement or suffix.
     */
    public void popTitle()
    {
        if (this.titleHistory.size() != 0)
        {
            this.currentTitle = this.titleHistory.remove(this.titleHistory.size() - 1);
            this.titleLabel.setText(this.currentTitle);
            AdRequestHelper.instance.handleScreenChange(this);
        }
    }

    /**
     * The base draw is not called; only the pane is drawn, then the overlay on top.
     */
    public void draw(Canvas2 canvas)
    {
        this.contentPane.draw(canvas);

        if (this.overlay != null)
            this.overlay.onStyleChanged(canvas);
    }

    public void onPaused()
    {
        super.onPaused();

        if (this.content != null)
            this.content.onPaused();

        // Settings content types also drop their cached bitmaps while paused.
        if (this.content instanceof SettingsPage)
            ((SettingsPage)this.content).clearBitmap();

        if (this.content instanceof SettingsListView)
            ((SettingsListView)this.content).clearBitmapCache();
    }

    public void onResumed()
    {
        super.onResumed();

        if (this.content != null)
            this.content.onResumed();
    }

    public void onEvent(Event event)
    {
        // While an overlay exists, it takes every event and the pane gets none.
        if (this.getOverlay() != null)
            this.getOverlay().handlePointer(event);
        else
            this.contentPane.onEvent(event);
    }

    public void setLocation(int x, int y)
    {
        super.setLocation(x, y);
        this.contentPane.setLocation(x, y);
    }

    public void setSize(int width, int height)
    {
        super.setSize(width, height);
        this.contentPane.setSize(width, height);

        // Landscape (width > height) uses smallWidth and portrait uses largeWidth; for example,
        // 800x600 gives smallWidth.
        if (this.keyboardField != null)
        {
            if (width > height)
                this.contentPane.updateChildValue(this.keyboardField, this.smallWidth, 1);
            else
                this.contentPane.updateChildValue(this.keyboardField, this.largeWidth, 1);
        }
    }

    public boolean handleKey(Key keyCode)
    {
        if (keyCode == Key.BACK)
        {
            // The title and its history are cleared on BACK before ParentScreen handles the key,
            // even when no parent is set.
            this.clearTitle();
        }

        return super.handleKey(keyCode);
    }

    /**
     * Focus callback: the keypad stops taking touches. It needs createKeyboard to have run first.
     */
    public void onRelease()
    {
        this.keyboardField.setTouchable(false);
        AdRequestHelper.instance.invalidateIfOwned(this);
    }

    public void layoutContentPane()
    {
        this.addDeferred(this.contentPane);
    }

    /**
     * Must run before the first setContent for the keypad to be placed. With no layout given, the
     * stored keyboard type preference picks one, defaulting to "AtoZ".
     */
    public KeyboardRouter createKeyboard(LayoutData layout)
    {
        this.keyboard = new KeyboardRouter(this);
        this.keyboardField = new KeypadView(this);

        if (layout == null)
        {
            final PreferenceStore store = PreferenceManager.getInstance().getDefaultPrefs();
            final String layoutId = store.getString(PreferenceBase.getDefaultText() + "preferences.keyboardType", "AtoZ");

            if (layoutId.equals("AtoZ"))
            {
                // "AtoZ" takes its characters from the app's default layout, and any other id is
                // resolved as a language layout.
                this.keyboardField.setChars(AppContext.getInstance().getDefaultLayout().getChars());
            }
            else
            {
                this.keyboardField.setLayout(KeyboardLayouts.forLanguage(layoutId));
            }
        }
        else
        {
            this.keyboardField.setLayout(layout);
        }

        this.keyboardField.setListener(this.keyboard);
        // The keypad starts untouchable until onCapture.
        this.keyboardField.setTouchable(false);
        this.keyboardField.setBackgroundColor(ColorPalette.colorGray);
        return this.keyboard;
    }

    /**
     * Focus callback: the keypad accepts touches again.
     */
    public void onCapture()
    {
        this.keyboardField.setTouchable(true);
        AdRequestHelper.instance.invalidateIfOwned(this);
    }

    public void clearTitle()
    {
        if (this.titleLabel != null)
        {
            this.titleLabel.setText(null);
        }

        this.currentTitle = null;
        this.titleHistory.clear();
    }

    public Component getContent()
    {
        return this.content;
    }

    /**
     * The portrait top panel height, used both for the header row and for the title bar buttons.
     */
    public final int getHeaderHeight()
    {
        return GlobalContext.platform.getScreenMetrics().getTopPanelHeightPortrait();
    }
}
