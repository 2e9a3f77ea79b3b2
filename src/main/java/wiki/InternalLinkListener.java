/*
 * Decides how the web view treats a clicked link for a WikiPage. On iOS and Android, a link
 * containing none of three excluded substrings is accepted for the web view with no extra work.
 * Every other link, on any platform, is loaded through the page with its last path segment as the
 * title, and handle reports completion through finishLoad.
 */
package wiki;

import app.core.GlobalContext;
import app.core.Platform;
import app.ui.CommandHandler;
import app.ui.Navigator;

public class InternalLinkListener extends CommandHandler {
    private WikiPage page;

    public InternalLinkListener(WikiPage page) {
        this.page = page;
    }

    @Override
    public void handle(Navigator source, String command) {
        page.finishLoad(command);
    }

    @Override
    public boolean canHandle(Navigator source, String command) {
        if((GlobalContext.platform.getPlatform() == Platform.IOS || GlobalContext.platform.getPlatform() == Platform.ANDROID) && !command.contains("brightleaf") && !command.contains("play.google") && !command.contains("apple.com")) {
          return true;
        } else {
          int slash = command.lastIndexOf('/');
          // Example: "a/wiki/Cat" gives the title "Cat"; a link with no '/' is used whole.
          String postTitle = slash < 0 ? command : command.substring(slash + 1);
          page.loadUrl(postTitle, command);
          return true;
        }
    }
}
