/*
 * A titled screen that shows web content in a WebPageView and coordinates titles, loading state
 * and back navigation. loadUrl records the URL being fetched. finishLoad hides the spinner only
 * when called with null or when the notified URL maps to that recorded URL. The back action first
 * steps back through the browser's history and leaves the screen only when that history is empty.
 */
package wiki;

import app.core.GlobalContext;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import app.ui.CommandHandler;

import app.graphics.Canvas2;

public class WikiPage extends TitledInputScreen {
    private WebPageView browser;
    private String currentUrl;
    private String currentTitle;

    public WikiPage(BaseScreen parent) {
        this("WikiPage", parent, false);
    }

    public WikiPage(String title, BaseScreen parent, boolean isRTL) {
        super(title, parent);
        browser = new WebPageView(this);
        setContent(browser);
        if(isRTL) {
            layoutContentPane();
        }
    }

    private void showHtml(String data) {
        browser.loadHtml(data);
        browser.hideLoading();
        AdRequestHelper.instance.handleScreenChange(this);
    }

    public void setPageContent(String title, String data, String url) {
        // The url is stored as currentTitle and reused as the title suffix by later loadUrl calls.
        currentTitle = url;
        setTitleWithSuffix(title, url);
        showHtml(data);
    }

    public void setLinkListener(CommandHandler commandHandler) {
        browser.setLinkListener(commandHandler);
    }

    public void loadUrl(String title, String url) {
        if(url.startsWith("//")) {
            url = "http:" + url;
        }
        setTitleWithSuffix(title, currentTitle);
        currentUrl = url;
        browser.loadUrl(url);
        AdRequestHelper.instance.handleScreenChange(this);
    }

    public void showLoading() {
        browser.showLoading();
    }

    /**
     * A null url finishes unconditionally (onPaused, SearchLinkListener). A non-null url is mapped
     * through getPreference before comparing.
     */
    public void finishLoad(String url) {
        String urlKey = url == null ? null : GlobalContext.platform.getProperty(url);
        // Ignore notifications for a page other than the one being loaded.
        if(url != null && (currentUrl == null || !currentUrl.equals(urlKey))) {
            System.out.println(url + " " + currentUrl);
            return;
        }
        browser.hideLoading();
        AdRequestHelper.instance.handleScreenChange(this);
        currentUrl = null;
    }

    @Override
    public void draw(Canvas2 g) {
        super.draw(g);
        // The spinner is a square at the title label's origin, with a side equal to the label's
        // height, drawn over the label's background paint.
        browser.drawSpinner(g, titleLabel.getPosX(), titleLabel.getPosY(), titleLabel.getCurrentHeight(), titleLabel.getBackgroundPaint());
    }

    @Override
    public void onPaused() {
        super.onPaused();
        finishLoad(null);
    }

    @Override
    protected void goToParent() {
        if(!browser.goBack()) {
            super.goToParent();
        } else {
            // Pops the title stack in step with the browser's back step.
            popTitle();
        }
    }

    @Override
    public void clearTitle() {
        super.clearTitle();
        // clearHistory runs after the blank page is loaded, so the blank page is not left behind
        // as a back step.
        browser.loadHtml("<html></html>");
        browser.clearHistory();
    }
}
