/*
 * Wraps a platform web view with its own back history and a spinner shown while a page loads.
 * loadUrl and loadHtml push the previous entry onto a list and record the new one as current;
 * goBack pops the last entry and redisplays it. showLoading starts a repeating task, and
 * drawSpinner paints only while that task exists. hideLoading cancels the task, and clearHistory
 * drops both the history and the spinner.
 */
package wiki;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.screen.AdRequestHelper;
import app.ui.CommandHandler;
import app.ui.Navigator;
import app.ui.ViewBase;

import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Label;

import ui.widgets.Component;

import java.util.ArrayList;

import app.core.StringIds;
import app.core.Timer;
import app.core.RetryCallback;

public class WebPageView extends VisibleChildView implements RetryCallback {
    /**
     * Obtained by name from the platform and returned as the child view, so VisibleChildView
     * handles its placement and visibility.
     */
    private Navigator webView;
    private boolean historyEnabled = true;
    private HistoryEntry currentEntry;
    private ArrayList<HistoryEntry> history = new ArrayList<>();

    private Label paint;
    private Label borderPaint;
    private Label fillPaint;
    private int spinAngle;

    private Timer loadingIndicator;

    public WebPageView(Component parent) {
        super(parent);
        webView = GlobalContext.platform.getWebView(GlobalContext.platform.getString(StringIds.webViewName));
        paint = GlobalContext.platform.createLabel();
        paint.setColor(ColorPalette.colorWhite);
        borderPaint = GlobalContext.platform.createLabel();
        borderPaint.setStyle(DrawStyle.STROKE);
        borderPaint.setStrokeWidth(GlobalContext.platform.getScreenMetrics().toPixelsY(2));
        borderPaint.setColor(ColorPalette.colorBlue);
        fillPaint = GlobalContext.platform.createLabel();
        fillPaint.setStyle(DrawStyle.FILL);
        fillPaint.setColor(ColorPalette.colorBlack);
        setBackgroundColor(ColorPalette.colorWhite);
    }

    @Override
    public ViewBase getChildView() {
        return webView;
    }

    /**
     * This object is the callback given to createTask in showLoading.
     */
    @Override
    public void onTick() {
        AdRequestHelper.instance.beginTransition();
    }

    public void clearHistory() {
        currentEntry = null;
        history.clear();
        hideLoading();
    }

    /**
     * The current entry is pushed onto the list only when it is replaced, so the list holds
     * earlier pages and never the one on screen.
     */
    private void pushHistory(String url, boolean isPage) {
        if(historyEnabled) {
            if(currentEntry != null) {
                history.add(currentEntry);
            }
            currentEntry = new HistoryEntry(url, isPage);
        }
    }

    public boolean goBack() {
        // The popped entry becomes current without saving the page being left, so there is no
        // forward history. Entries from loadUrl carry true and are shown again with select;
        // entries from loadHtml carry false and are shown again with remove, matching how each was
        // first displayed.
        if(history.size() > 0) {
            currentEntry = history.remove(history.size() - 1);
            if(currentEntry.isHtml) {
                webView.select(currentEntry.url);
            } else {
                webView.remove(currentEntry.url);
            }
            return true;
        } else {
            return false;
        }
    }

    public void drawSpinner(Canvas2 g, int x, int y, int diameter, Label background) {
        if(loadingIndicator != null) {
            g.fillRect(x, y, diameter, diameter, background);
            // Advances 5 degrees per call and wraps at 360 (355 goes to 0). A 30-degree arc is
            // drawn over a blue circle on the given background square.
            spinAngle = (spinAngle + 5) % 360;
            g.drawEllipse(x, y, diameter, diameter, borderPaint);
            g.drawArc(x, y, diameter, diameter, spinAngle, 30, fillPaint);
        }
    }

    public void loadHtml(String data) {
        pushHistory(data, false);
        webView.remove(data);
    }

    public void setLinkListener(CommandHandler commandHandler) {
        webView.setHandler(commandHandler);
    }

    public void loadUrl(String url) {
        pushHistory(url, true);
        System.out.println("Setting URL to: "+url);
        webView.select(url);
    }

    public void showLoading() {
        if(loadingIndicator == null) {
            spinAngle = 0;
            // The null check keeps repeated showLoading calls from starting a second task, and the
            // angle restarts at 0.
            loadingIndicator = GlobalContext.platform.createTask(this, 50, true);
        }
    }

    public void hideLoading() {
        if(loadingIndicator != null) {
            loadingIndicator.cancel();
            loadingIndicator = null;
        }
    }

    private class HistoryEntry {
        boolean isHtml;
        String url;
        HistoryEntry(String url, boolean isHtml) {
            this.url = url;
            this.isHtml = isHtml;
        }
    }
}
