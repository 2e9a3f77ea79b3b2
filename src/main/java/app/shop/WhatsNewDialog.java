/*
 * Builds a full-screen "what's new" page with three parts: a title carrying the version string, a
 * scrollable body with the release text, and a two-button toolbar. For some selected apps the body
 * also promotes another catalog app. The constructor puts everything into mainLayout, and the
 * draw, event, location and size overrides forward to that layout so it tracks the screen. The
 * promoted app's id is kept in promoId, which the constructor may rewrite and which PromoListener
 * reads on each click to open that app's store page. Both toolbar buttons leave the screen, and
 * one also stores a preference turning the page off.
 */
package app.shop;

import app.graphics.Alignment;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.layout.FlexLayout;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.catalog.StoreLinks;
import app.catalog.StoreType;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.graphics.Canvas2;
import app.graphics.Event;
import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.ImageLabel;
import ui.widgets.InfoLabel;
import ui.widgets.ScrollContainer;
import ui.widgets.StyledLabel;

public class WhatsNewDialog extends BaseScreen {

    private ScrollContainer contentView;
    private StyledLabel titleView;
    private InfoLabel messageView;
    private LayoutPanel mainLayout;
    private int promoId;
    private LayoutPanel innerLayout;
 
    /**
     * Static, so one value is shared by every instance; this class reads and writes it only
     * through the two accessors below and never sets it itself.
     */
    private static boolean hasShown;


    public static final boolean getHasShown()
    {
        return hasShown;
    }

    public static final void setHasShown(boolean hasBeenShown)
    {
        hasShown = hasBeenShown;
    }

    /**
     * text becomes the body message, and semVer is appended after a space to the localized title.
     */
    public WhatsNewDialog( Component owner, String text, String semVer )
    {
        super( "WhatsNew" );
        setBackgroundColor(ColorPalette.colorWhite);

        ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();

        this.mainLayout = new LayoutPanel(this, true);
        this.contentView = new ScrollContainer(this.mainLayout);

        //InnerLayout will hold  the dialog text and promotional section
        innerLayout = new LayoutPanel(contentView, true);
        innerLayout.setStretch(true);
        contentView.setContent(innerLayout);

        // Add the title for the dialog

        this.titleView = new StyledLabel( this );
        this.titleView.setText( GlobalContext.platform.getString( StringIds.whatsNewTitle )
                                + " " + semVer );


        // Add the main text describing the new version features
        this.messageView = new InfoLabel( this );
        this.messageView.setAlignment( Alignment.CENTER );
        this.messageView.setWordWrap( true );
        this.messageView.setText( text );
        innerLayout.addChild(messageView, -1, 2);

        this.promoId = GameCatalog.getSelectedApp().getPlatformId();
        // True only when the selected app's id is 27 and the platform is not Android; with it, the
        // heading and description use the alternate strings, exactly as id 33 does.
        boolean pittsPromo = (this.promoId == 27) && (GlobalContext.platform.getPlatform() != Platform.ANDROID);

        // The promotion section is built only for a positive id and a load state other than OTHER;
        // otherwise the body holds just the message text.
        if (this.promoId > 0 && GameCatalog.loadState != StoreType.OTHER) {
            String summary = GlobalContext.platform.getString((this.promoId == 33) || pittsPromo
                ? StringIds.altPromoHeading : StringIds.promoHeading) + ": ";
            String title;
            String description;
            int promoAppIndex;
            if (pittsPromo) {
                promoAppIndex = GameCatalog.positionOfId(27);
                title = GameCatalog.getLocalizedTitle(GameCatalog.defaultLocale);
                // The fallback assigns the field promoId, not a local, so the later lookups here
                // and every PromoListener click use id 33. Clearing pittsPromo leaves the
                // description choice to the id 33 test alone.
                if (title == null) {
                    // No localized title; fall back to promo 33
                    promoAppIndex = GameCatalog.positionOfId(33);
                    // String ids come in pairs per catalog index: the title is at index*2+2 and
                    // the description at index*2+3, so index 4 gives ids 10 and 11.
                    title = GlobalContext.platform.getString(promoAppIndex * 2 + 2);
                    promoId = 33;
                    pittsPromo = false;
                }
            } else {
                promoAppIndex = GameCatalog.indexOfId(this.promoId);
                 title = GlobalContext.platform.getString(promoAppIndex * 2 + 2);
            }
            description = (this.promoId == 33) || pittsPromo ? GlobalContext.platform.getString(StringIds.altPromoText)
                : GlobalContext.platform.getString(promoAppIndex * 2 + 3);
            // The heading ends up as "<heading>: <B>"title"</B>? <question>", with the title in
            // quotes inside the <B> tags.
            summary += "<B>\""+ title + "\"</B>? " + GlobalContext.platform.getString(StringIds.promoQuestion);
            InfoLabel tip = new InfoLabel(this);
            tip.setWordWrap(true);
            tip.setText(summary);
            final String defaultLocale = GameCatalog.defaultLocale;
            // Looked up with promoId after any fallback, so the icon matches the app the click
            // listener opens.
            AppInfo app = GameCatalog.getAppById(this.promoId);
            final String iconName = app.promoIconName;
            // Category 9 uses PNG icons, all others JPG
            final String ext = (app.categoryId == GameCatalog.APP_WORD_SEARCH) ? ".png" : ".jpg";
            // Paths are tried in order until hasPermission accepts one under "drawables". For icon
            // "foo", locale "de" and ".jpg", the order is promoicons/foo/foo-de.jpg, then
            // promoicons/foo/foo-en.jpg, then icons/<packageSuffix>.jpg, and the last is used
            // without a check.
            String cover = "promoicons/" + iconName + "/" +  iconName + "-" + defaultLocale + ext;
            if (!GlobalContext.platform.hasPermission("drawables", cover)) {
                cover = "promoicons/" + iconName + "/" +  iconName + "-en" + ext;
                if (!GlobalContext.platform.hasPermission("drawables", cover)) {
                    cover = "icons/" + app.packageSuffix +  ext;
                }
            }

            // The BasicPanels of size 20 and 10 act as empty spacers above and below the heading.
            innerLayout.addChild(new BasicPanel( this ), 20, 2);
            innerLayout.addChild(tip, -1, 2);
            innerLayout.addChild(new BasicPanel( this ), 10, 2);

            // A single listener serves both the cover image and the description, so either one
            // opens the same store page; openDirectly is true for both.
            PromoListener promoListener = new PromoListener(true);
            // The image is created with owner as its parent, unlike the other widgets, which use
            // this.
            ImageLabel coverImg = new ImageLabel( owner, cover, promoListener );
            coverImg.setScaleMode( ImageLabel.FIT_BOTH );
            int ICON_WIDTH = 150;
            int ICON_HEIGHT = ICON_WIDTH;
            int SPACING = 50;
            // Horizontal row with 50-wide spacers on either side of a 150-wide icon, added below
            // with height 150 so the icon box is square.
            LayoutPanel lp = new LayoutPanel(innerLayout, false);
            lp.addChild(new BasicPanel(this), SPACING, 1);
            lp.addChild(coverImg, ICON_WIDTH, 2);
            lp.addChild(new BasicPanel(this), SPACING, 1);
            InfoLabel promoInfo = new InfoLabel(this);
            promoInfo.setWordWrap( true );
            promoInfo.setText( description );
            promoInfo.setClickListener(promoListener);
            innerLayout.addChild(lp, ICON_HEIGHT, 2);
            innerLayout.addChild(promoInfo, 100, 1 );
        }

        // Build a simple toolbar to hold the buttons
        int[] barText = new int[] {
                StringIds.closeButton,
                StringIds.dontShowAgainButton
        };
        ClickListener[] barHandler = new ClickListener[] {
                new DismissListener(),
                new DontShowAgainListener()
        };
        FlexLayout toolbar = new FlexLayout( this, barText, barHandler );
        toolbar.setAutoSize( true );
        toolbar.setBackgroundColor(ColorPalette.colorWhite);


        // Finally build the main layout for the popup
        int titleHeight = (metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET) ? 50 :
            (metrics.screenType == ScreenMetrics.ScreenType.SMALL_TABLET) ? 40 : 30;
        int toolbarHeight = (metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET) ? 60 : 40;
        // The order of addChild sets the vertical order: title, scrolling content, toolbar.
        this.mainLayout.addChild( this.titleView, titleHeight, 2 );
        this.mainLayout.addChild(contentView, 100, 1);
        this.mainLayout.addChild( toolbar, toolbarHeight, 2 );

    }


    @Override
    public void draw( Canvas2 g )
    {
        // super is drawn first so the white background lies beneath the layout.
        super.draw( g );

        this.mainLayout.draw( g );

    }


    @Override
    public void onResumed() {
        super.onResumed();
        // The body returns to the top each time the screen resumes, not only on first display.
        this.contentView.scrollTo(0);
    }

    @Override
    public void onEvent( Event evt )
    {
        // Events go only to mainLayout; the base class handler is not called.
        this.mainLayout.onEvent( evt );
    }


    @Override
    public void setLocation( int x, int y )
    {
        super.setLocation( x, y );

        // Keeps the layout at the same origin as the screen so the children line up with it.
        this.mainLayout.setLocation( x, y );
    }


    @Override
    public void setSize( int w, int h )
    {
        super.setSize( w, h );

        // Resizes the layout to the screen's full size, so the title, content and toolbar heights
        // are fitted inside it.
        this.mainLayout.setSize( w, h );
    }

    /**
     * Dismisses the dialog
     */
    private class DismissListener
        implements ClickListener
    {

        @Override
        public void onClick( AbstractButton button )
        {
            // Leaves the screen without storing anything, so the page may appear again later.
            AdRequestHelper.instance.switchScreen( null );
        }

    }

    /**
     * Turns off the dialog for later starts, then dismisses it
     */
    private class DontShowAgainListener
        implements ClickListener
    {

        @Override
        public void onClick( AbstractButton button )
        {
            // Turn off the dialog being shown again
            PreferenceManager.getInstance()
                .getDefaultPrefs()
                .putBoolean( PreferenceBase.getDefaultText() + "newMessage.showAgain", false );

            AdRequestHelper.instance.switchScreen( null );
        }

    }

    /**
     * Opens the store page of the promoted app
     */
    private class PromoListener
        implements ClickListener
    {

        boolean openDirectly;

        public PromoListener(boolean openDirectly) {
            this.openDirectly = openDirectly;
        }

        @Override
        public void onClick(AbstractButton button) {
            try {
                // promoId is read at click time, so it includes any fallback the constructor
                // applied.
                AppInfo newVerApp = GameCatalog.getAppById( promoId );
                String url = newVerApp.getStoreLinkForCurrent( GameCatalog.loadState, openDirectly );
                // A null link means no store page exists for this load state, so the click does
                // nothing.
                if( url != null ) {
                    // The link is wrapped by buildStoreUrl with false and then opened, tagged
                    // "what_new_promote".
                    url = StoreLinks.buildStoreUrl( GameCatalog.loadState, false, url );
                    StoreLinks.launchFollowUrl( url, "what_new_promote" );
                }
            }
            catch( NumberFormatException e ) {
                // Only NumberFormatException is caught; it is printed and the click ends without
                // opening anything, while other exceptions propagate.
                System.out.println( "Exception trying to show new app" );
                e.printStackTrace();
            }
        }

    }
}
