/*
 * Holds a grid puzzle product's dimensions, generation type, limit and per-item scores. Fields
 * arrive either by position from a catalog attribute row through populate or by tag through
 * parseField. getRank, getSubtitle and getLabelFor turn the dimensions into a sort rank and
 * display text. onRatingChange averages the scores into the product rating; matches tests that
 * rating against 1, and isEligible tests a single score against 1.
 */
package puzzle;

import app.bytes.DoubleUtil;
import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.iap.message.ProductBase;
import app.protocol.MessageReader;

import com.havos.base.message.MSException;

/** A settings class representing a grid puzzle */
public class GameSettings extends ProductBase {

    /****************************** VARIABLES **************************************/

    protected GameSettings() {
    }

    private int limit;

    private int cols;

    private int sizeIndex;

    private double[] scores;

    /********************************** METHODS ********************************************/

    private GridGenerationType gameType;

    /** {@inheritDoc} */

    @Override
    public boolean matches(String searchTerms, int sizeIndex, int columns) {

        // Explicitly include if full rating
        return DoubleUtil.areEqual(getRating(), 1D);
    }

    /** {@inheritDoc} */

    @Override
    public boolean isEligible(int postId) {
        // A null scores array makes every item ineligible; otherwise only an item whose stored
        // score equals 1 qualifies, with postId counted from 1.
        return scores != null && DoubleUtil.areEqual(scores[postId - 1], 1D);
    }

    /** {@inheritDoc} */

    @Override
    public void populate(AppInfo catalogInfoCopy, String attrs[], String atrValues[], int index) {
        // Reads four consecutive values starting at index: rows, columns, generation type ordinal
        // and limit. A non-numeric value throws NumberFormatException, and an ordinal outside
        // GridGenerationType.values() throws ArrayIndexOutOfBoundsException.
        this.sizeIndex = Integer.parseInt(atrValues[index]);
        this.cols = Integer.parseInt(atrValues[index + 1]);
        this.gameType = GridGenerationType.values()[Integer.parseInt(atrValues[index + 2])];
        this.limit = Integer.parseInt(atrValues[index + 3]);
    }

    /** {@inheritDoc} */

    @Override
    public void onRatingChange(int count, double rating) {
        if (scores == null) {
            // The array is sized once from getItemCount on first use; count is 1-based and must
            // not exceed that size.
            scores = new double[getItemCount()];
        }
        scores[count - 1] = rating;
        // The mean covers every slot, and unrated slots count as 0: with 3 items and only item 2
        // rated 1.0, scores is {0, 1, 0} and the rating becomes 1/3.
        double avg = 0;
        for (int k = 0; k < scores.length; k++) {
            avg += scores[k];
        }
        avg = (avg / scores.length);
        setRating(avg);
    }

    /****************************** ACCESSORS/MUTATORS ******************************************/

    /** @return the limit */
    public int getLimit() {
        return limit;
    }

    /** {@inheritDoc} */

    @Override
    public void parseField(MessageReader reader, String tag, String value) throws MSException {
        super.parseField(reader, tag, value);
        // The superclass sees every tag first; here only these four tags set grid fields, and any
        // other tag is left alone.
        if (tag.equals("GGT")) {
            this.gameType = GridGenerationType.values()[Integer.parseInt(value)];
        } else if (tag.equals("CCT")) {
            this.limit = Integer.parseInt(value);
        } else if (tag.equals("COL")) {
            this.cols = Integer.parseInt(value);
        } else if (tag.equals("ROW")) {
            this.sizeIndex = Integer.parseInt(value);
        }

    }

    /** {@inheritDoc} */

    @Override
    public int getRank() {
        // Both dimensions must match: 11x11 ranks 0, 13x13 ranks 1, 15x15 ranks 2, and anything
        // else, such as 11x13, ranks 3.
        if (sizeIndex == 11 && cols == 11) {
            return 0;
        } else if (sizeIndex == 13 && cols == 13) {
            return 1;
        } else if (sizeIndex == 15 && cols == 15) {
            return 2;
        } else {
            return 3;
        }
    }

    /** {@inheritDoc} */

    @Override
    public String getSubtitle() {
        return padToTwoDigits(sizeIndex) + "x" + padToTwoDigits(cols);
    }

    /** {@inheritDoc} */

    @Override
    public String getLabelFor(int index) {

        // Category 21 relabels the first two sizes as 9x9 and 12x12. Otherwise indices 0 to 2 name
        // the same square sizes that getRank ranks 0 to 2, and any other index yields null.
        boolean largeGrids = GameCatalog.getSelectedApp().categoryId == 21;

        switch (index) {
            case 0:
                return largeGrids ? "9x9" : "11x11";
            case 1:
                return largeGrids ? "12x12" : "13x13";
            case 2:
                return "15x15";
            default:
                return null;
        }
    }

    /** @return the gameType */
    public GridGenerationType getGameType() {
        return gameType;
    }

    /** @param scores the scores to set */
    public void setScores(double[] scores) {
        this.scores = scores;
    }

    /** {@inheritDoc} */

    @Override
    public String getDescription() {
        return super.getDescription() != null ? super.getDescription() : null;
    }

}
