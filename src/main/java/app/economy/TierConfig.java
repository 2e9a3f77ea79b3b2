/*
 * Picks the player's tier (0 to 13) and scales times, rates and counts by it. Each of the three
 * 14-entry index tables maps the tier to a slot in its multiplier array, so initTier or switchTier
 * must set tier before the scale methods give tier-specific results.
 */
package app.economy;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.settings.GameSettings;
import java.util.Random;

public class TierConfig {
    private static final int[] timeIndex = {1, 1, 2, 3, 1, 1, 2, 1, 2, 2, 3, 3, 3, 4};
    private static final int[] capIndex = {1, 1, 1, 1, 2, 3, 1, 1, 2, 2, 2, 2, 2, 2};
    private static final int[] rateIndex = {1, 1, 1, 1, 1, 1, 2, 3, 1, 2, 2, 2, 3, 2};
    // Tier override; when positive it replaces the stored tier
    private static int pendingTier = 0;
    public static int tier = 0;

    // Multipliers selected per tier through the index tables above

    // scales times, selected through timeIndex
    public static double[] timeMultipliers = {1.0, 1.0, 1.5, 2.0, 2.5};

    // scales counts, selected through capIndex
    public static double[] capMultipliers = {1.0, 1.0, 0.6, 0.3};

    // scales rates, selected through rateIndex
    public static double[] rateMultipliers = {1.0, 1.0, 1.25, 1.5};

    public static double[] bonusMultipliers = {1.0, 1.0, 2.0, 3.0};

    private static final int[] tierTableB = {0, 1, 1, 2, 3, 3, 4, 5, 6, 7};
    private static final int[] tierTableC = {0, 1, 1, 1, 2, 2, 3, 3, 4, 5};
    private static final int[] tierTableD = {0, 1, 1, 2, 3, 4};
    private static final int[] tierTableE = {0, 1, 1, 1, 2, 3};
    private static final int[] tierTableF = {0, 1, 1, 2, 2, 3};
    private static final int[] tierTableG = {0, 1, 2, 2, 3, 4};

    /**
     * Rounds up, so at tier 3 (timeIndex 3, multiplier 2.0) a time of 7 becomes 14, and at tier 2
     * (multiplier 1.5) it becomes 11.
     */
    public static final int scaleTime(int time) {return (int)Math.ceil((double)time * timeMultipliers[timeIndex[tier]]);}
    public static final int scaleRate(int rate) {
        return (int)Math.ceil((double)rate * rateMultipliers[rateIndex[tier]]);
    }
    /**
     * Rules 103, 104 and 105 are never scaled. For other rules at tier 5 (capIndex 3, multiplier
     * 0.3), a count of 2 gives ceil(0.6) = 1, and a count of 0 gives 0, which is then raised to 1.
     */
    public static final int scaleCount(int count, int rule) {
        if (rule == 103 || rule == 104 || rule == 105)
            return count;

        if (capIndex[tier] == 1) return count;
        int result = (int)Math.ceil((double)count * capMultipliers[capIndex[tier]]);
        return result == 0 ? 1 : result;
    }
    /**
     * Looks up tierTableB (10 entries) or tierTableC (10 entries), so any argument above 9 falls
     * outside them unless capIndex is 1.
     */
    public static final int mapTier(int tier) {
        if (tier < 0) tier = 0;
        if (capIndex[TierConfig.tier] == 1) {
            return tier;
        } else if (capIndex[TierConfig.tier] == 2) {
            return tierTableB[tier];
        } else {
            return tierTableC[tier];
        }
    }
    /**
     * A positive pendingTier always wins. Otherwise the tier is replaced, saved and reported only
     * when the current tier is above 1.
     */
    public static void switchTier(GameSettings store, int newTier) {
        if (pendingTier > 0) {
            tier = pendingTier;
        } else {
            if (tier > 1) {
                System.out.println("T IMCOMPATIBILITY, SWAPPING FROM " + tier + " to " + newTier);
                tier = newTier;
                store.setPlayerTier(newTier);
                // Update reit stats when tier change
                GlobalContext.platform.getPreferences().setUserId("tier", Integer.toString(tier));
            }
        }
    }
    /**
     * New users get a tier from 1 to 10 in category 31 and are stored as 13 otherwise. Returning
     * users load the stored tier, and unfiltered builds reset it to 0.
     */
    public static void initTier(GameSettings store, boolean isFirstDay){
        if (pendingTier > 0) {
            tier = pendingTier;
        } else if (isFirstDay) {
            if (GameCatalog.getSelectedApp().categoryId == 31) {
                // tier range from 1 - 10
                tier = (new Random().nextInt(10))+1;
            } else{
                int rand = new Random().nextInt(4);
                if (rand < 2) tier = 11;
                else tier = 10 + rand;
                tier = 13;
            }
            // Store tier in db
            store.setPlayerTier(tier);
            System.out.println("NEW USER, GENERATED T: " + tier);
        } else {
            tier = store.getPlayerTier();

            // Unfiltered builds are locked to tier 0
            if (!GameCatalog.filtered && tier != 0) {
                tier = 0;
                store.setPlayerTier(tier);
            }
            System.out.println("EXISTING USER, USING T: " + tier);
        }
        
        // Report the tier as a user property
        GlobalContext.platform.getPreferences().setUserId("tier", Integer.toString(tier));
    }
}
