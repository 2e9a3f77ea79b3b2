package app.android.graphics;

import android.app.Activity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.screen.AdRequestHelper;
import app.ui.CommandHandler;
import app.ui.Navigator;

/**
 * A WebView laid over the activity's content. select loads a URL, remove shows raw HTML; the
 * handler decides which links it takes over and hears when a page has loaded.
 */
public class AndroidNavigator implements Navigator {
    private WebView webView;
    private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
    private CommandHandler handler;

    public AndroidNavigator(Activity activity) {
        attach(activity);
    }

    private void attach(Activity activity) {
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handler != null && handler.canHandle(AndroidNavigator.this, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (handler != null)
                    handler.handle(AndroidNavigator.this, url);
            }
        });
        webView.setVisibility(View.GONE);
        activity.addContentView(webView, params);
    }

    /**
     * The web view, in the activity shown now: a page kept for the process (PolicyScreen's)
     * outlives the activity it was made in when MainActivity is created again, as on rotation.
     */
    private WebView view() {
        Activity activity = (Activity) AdRequestHelper.instance.getPayload();
        if (webView.getContext() != activity)
            attach(activity);
        return webView;
    }

    @Override
    public void setHandler(CommandHandler handler) {
        this.handler = handler;
    }

    @Override
    public void select(String url) {
        view().loadUrl(url);
    }

    @Override
    public void remove(String html) {
        view().loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void resizeTo(int width, int height) {
        params.width = width;
        params.height = height;
        view().setLayoutParams(params);
    }

    @Override
    public void moveTo(int x, int y) {
        params.leftMargin = x;
        params.topMargin = y;
        view().setLayoutParams(params);
    }

    @Override
    public int getHeight() {
        return params.height;
    }

    @Override
    public void setVisible(boolean visible) {
        view().setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
