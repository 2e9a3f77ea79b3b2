/*
 * Link handler for a WikiPage. On iOS and Android, links that do not mention "wikipedia" are
 * accepted for the web view as they are. All other links are loaded through the page, with the
 * text after the last '/' as the title, and handle finishes the load when notified.
 */
package wiki;

import app.core.GlobalContext;
import app.core.Platform;
import app.ui.CommandHandler;
import app.ui.Navigator;

public class WikiLinkListener extends CommandHandler {
    private WikiPage page;

    public WikiLinkListener(WikiPage page) {
        this.page = page;
    }

    @Override
    public void handle(Navigator source, String command) {
        page.finishLoad(command);
    }

    @Override
    public boolean canHandle(Navigator source, String command) {
        if((GlobalContext.platform.getPlatform() == Platform.IOS || GlobalContext.platform.getPlatform() == Platform.ANDROID) && !command.contains("wikipedia")) {
          return true;
        } else {
          int slash = command.lastIndexOf('/');
          // Example: "a/wiki/Cat" gives the title "Cat"; a link with no '/' is used whole as the
          // title.
          String postTitle = slash < 0 ? command : command.substring(slash + 1);
          page.loadUrl(postTitle, command);
          return true;
        }
    }
}
