/*
 * Names the three puzzle modes and maps each one to its title and description string ids; it also
 * builds a settings choice list that offers the modes.
 */
package app.crossword;

import config.ConfigIds;
import app.settings.ChoiceList;
import app.settings.ChoiceSetting;

public enum PuzzleMode {
    Normal,
    StraightOnly,
    GeneralKnowledgeOnly;

    public static ChoiceList hints = buildHints();

    /**
     * Choice values 1 to 3 follow declaration order, so each is one above the constant's ordinal.
     */
    private static ChoiceList buildHints() {
        ChoiceSetting setting = new ChoiceSetting();
        setting.addIntChoice(ConfigIds.normalTitle, 1);
        setting.addIntChoice(ConfigIds.straightOnlyTitle, 2);
        setting.addIntChoice(ConfigIds.generalKnowledgeOnlyTitle, 3);
        return setting;
    }

    public static int getTitleId(PuzzleMode mode) {
        // A null mode throws NullPointerException at the switch; no current constant reaches the
        // fallback 0.
        switch (mode) {
            case Normal:
                return ConfigIds.normalTitle;
            case StraightOnly:
                return ConfigIds.straightOnlyTitle;
            case GeneralKnowledgeOnly:
                return ConfigIds.generalKnowledgeOnlyTitle;
        }

        return 0;
    }

    public static int getDescriptionId(PuzzleMode mode) {
        // Follows the same mapping as getTitleId but returns description ids.
        switch (mode) {
            case Normal:
                return ConfigIds.normalDescription;
            case StraightOnly:
                return ConfigIds.straightOnlyDescription;
            case GeneralKnowledgeOnly:
                return ConfigIds.generalKnowledgeOnlyDescription;
        }

        return 0;
    }
}
