/*
 * Lists the clue display modes and builds the settings choices for them: a default list with five
 * modes and an extended list that also offers the sixth.
 */
package app.crossword;

import app.core.StringIds;
import config.ConfigIds;
import app.settings.ChoiceList;
import app.settings.ChoiceSetting;

public enum ClueDisplayMode {
    Smart,
    ClueList,
    PortraitSingleLandscapeList,
    SingleClueBeneath,
    OnNeed,
    ArrowHideOtherSmart;

    /**
     * Both lists are built once when the class loads; choice values count from 1 in declaration
     * order, so each is one above its constant's ordinal.
     */
    public static ChoiceList
            defaultHints = buildHints(false),
            extendedHints = buildHints(true);

    private static ChoiceList buildHints(boolean extended) {
        ChoiceSetting hints = new ChoiceSetting();
        hints.addIntChoice(StringIds.smartLabel, 1);
        hints.addIntChoice(ConfigIds.clueListLabel, 2);
        hints.addIntChoice(ConfigIds.portraitSingleLandscapeListLabel, 3);
        hints.addIntChoice(ConfigIds.singleClueBeneathLabel, 4);
        hints.addIntChoice(ConfigIds.onNeedLabel, 5);
        if (extended) {
            hints.addIntChoice(ConfigIds.arrowHideOtherSmartLabel, 6);
        }
        return hints;
    }
}
