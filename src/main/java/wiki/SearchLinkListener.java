/*
 * Link handler for a WikiPage that turns certain links into a title lookup instead of navigation.
 * On iOS and Android, links that mention neither "wikipedia" nor "wiktionary" are accepted for the
 * web view. For any other link, the last path segment without its fragment is looked up with
 * getProperty and shown as the page title. The pending load is then finished and false is
 * returned.
 */
package wiki;

import app.core.GlobalContext;
import app.core.Platform;
import app.ui.CommandHandler;
import app.ui.Navigator;

public class SearchLinkListener extends CommandHandler {
    WikiPage page;

    public SearchLinkListener(WikiPage page) {
        this.page = page;
    }

    @Override
    public void handle(Navigator source, String command) {
        page.finishLoad(command);
    }

    @Override
    public boolean canHandle(Navigator source, String command) {
        if((GlobalContext.platform.getPlatform() == Platform.IOS || GlobalContext.platform.getPlatform() == Platform.ANDROID) && !command.contains("wikipedia") && !command.contains("wiktionary")) {
          return true;
        } else {
          int slash = command.lastIndexOf('/');
          // Example: "x/wiki/Term#Usage" becomes "Term" after both cuts; a command with no '/' or
          // '#' is kept as is.
          command = slash < 0 ? command : command.substring(slash+1);
          int fragment = command.lastIndexOf('#');
          command = fragment < 0 ? command : command.substring(0, fragment);
          String searchTerm = GlobalContext.platform.getProperty(command);
          page.setTitleText(searchTerm);
          page.finishLoad(null);
          return false;
        }
    }
}
