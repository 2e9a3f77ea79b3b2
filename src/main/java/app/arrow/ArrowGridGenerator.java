/*
 * Lays out an empty arrow-word grid: it decides which cells hold clues, which cells start
 * horizontal or vertical runs and how long each run is, pairs every run with a clue, and returns
 * the runs as GridWord objects. buildPuzzle first seeds a border of clues and full-length runs
 * along the top row and left column, and can also carve a 3x3 picture block with its own clues. It
 * then keeps picking random interior cells and tries to turn each one into a clue. Each try passes
 * a chain of filters (line caps, room for an arrow, nearby clues, connectivity, minimum run
 * length); markArrowCells rewrites the affected runs, and a dry run of assignClues either keeps
 * the change or it is undone from the cells' saved state. All helpers read and change one shared
 * mesh of linked cells built by Column, together with width, height, random, config and context
 * from AbstractGenerator.
 */
package app.arrow;

import app.keyboard2.Dictionary;
import java.util.ArrayList;
import java.util.LinkedList;
import app.graphics.Direction;
import puzzle.CellGrid;
import puzzle.Grid;
import puzzle.GridWord;
import puzzle.PuzzleConfig;
import puzzle.CellState;

public class ArrowGridGenerator extends AbstractGenerator {
    // Cell states used while laying out the grid
    private static final int CLUE = 1;
    /**
     * Codes stored in Cell.type: BLACK cells are the first cell of a run and carry its length,
     * UNKNOWN is the default for every other cell, and PICTURE marks the centre block; printGrid
     * tests the literal 1 for CLUE, so changing CLUE's value also changes its output.
     */
    private static final int BLACK = 2;
    private static final int UNKNOWN = 3;
    private static final int PICTURE = 4;

    /**
     * One square of the mesh; the run lengths are only read as runs while type is BLACK, the
     * neighbour links are null at the grid edges, and the clue and arrow links are filled by
     * assignClues to pair a run start with the clue that introduces it.
     */
    public class Cell {

        /**
         * x is the column index and y the row index; the saved fields hold a one-level snapshot
         * used by saveState and restoreState.
         */
        int x, y, type, savedType;
        int verticalLength, horizontalLength, savedHorizontal, savedVertical;
        /**
         * Scratch flag for the flood fill in isDisconnected, which resets it on every cell before
         * each use.
         */
        boolean visited;

        public Cell(int nx, int ny) {
            visited = false;
            x = nx;
            y = ny;
            type = UNKNOWN;
            // -1 means no run in that direction; markArrowCells relies on both lengths being -1 to
            // turn a BLACK cell back into UNKNOWN.
            verticalLength = horizontalLength = -1;

        }

        /**
         * Single-slot snapshot: a second save before a restore overwrites the first, so
         * markArrowCells saves each touched cell once per attempt; neighbour, clue and arrow links
         * are not part of the snapshot.
         */
        public void saveState() {
            savedType = type;
            savedHorizontal = horizontalLength;
            savedVertical = verticalLength;
        }
        public void restoreState() {
            type = savedType;
            horizontalLength = savedHorizontal;
            verticalLength = savedVertical;
        }
        @Override
        public String toString() {
            return "ArrowGridCell [x=" + x + ", y=" + y + ", type=" + type + ", horizontalWordLength=" + horizontalLength
                    + ", verticalWordLength=" + verticalLength + "]";
        }
        /**
         * Set once by Column and never changed; a null link is how the direction walks detect the
         * border.
         */
        Cell down, up, left, right;
        /**
         * Clue paired with this cell's horizontal run (clueFromLeft) or vertical run (clueFromUp);
         * when assignClues falls back to neighbours, that clue may sit on any side of the start.
         */
        Cell clueFromLeft;
        Cell clueFromUp;
        /**
         * The two arrow slots of a clue cell, each pointing at a run start it introduces; the
         * first slot is always filled before the second, and assignClues fails any layout where a
         * clue's first slot stays empty.
         */
        Cell arrowFromRight;
        Cell arrowFromDown;
    }

    /**
     * Builds one column of linked cells and stitches it to the column on its left, so columns must
     * be created left to right with the previous one passed in, and leftCol must have the same
     * height.
     */
    public class Column {
        Cell[] cells;

        public Column(int x, int h, Column leftCol) {
            cells = new Cell[h];
            for (int y = 0; y < h; y++) {
                cells[y] = new Cell(x, y);
                if (y > 0) {
                    Cell prev = cells[y - 1];
                    prev.down = cells[y];
                    cells[y].up = prev;
                }
                if (leftCol != null) {
                    Cell leftCol_cell = leftCol.cells[y];
                    leftCol_cell.right = cells[y];
                    cells[y].left = leftCol_cell;
                }
            }
        }

    }

    /**
     * Indexed by width (for rows) or height (for columns) to cap how many clue cells a line may
     * hold beyond its first cell, e.g. width 9 gives 2; sizes above 20 run past the end of the
     * table.
     */
    private static final int[] MAX_RUNS = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6 };

    /**
     * Fraction of the free interior area to turn into clues, indexed by config level; negative
     * levels use entry 0, and levels above 6 fall outside the table.
     */
    private double[] densities = { .24, .23, .23, .22, .21, .20, .19 };
    /**
     * When true, buildPuzzle reserves a 3x3 PICTURE block near the middle with its own fixed clues
     * and runs.
     */
    private boolean hasCenter = false;
    /**
     * Work queue for the breadth-first walk in isDisconnected; kept as a field and cleared at the
     * start of each call.
     */
    private LinkedList<Cell> pendingCells = new LinkedList<Cell>();

    public ArrowGridGenerator(Grid g, PuzzleConfig pc, Dictionary lex) {
        super(g, pc, lex);
    }

    /**
     * Puts the run start into the clue's first empty arrow slot; if both slots are already taken,
     * the second slot is overwritten.
     */
    private void linkArrow(Cell clue, Cell arrowTarget) {
        if (clue.arrowFromRight == null) {
            clue.arrowFromRight = arrowTarget;
        } else {
            clue.arrowFromDown = arrowTarget;
        }
    }

    /**
     * Counts CLUE cells along row coord (xAxis true) or column coord, skipping index 0 because
     * that is the border column or row; buildPuzzle compares the result with MAX_RUNS.
     */
    private int countStartsInLine(Column[] columns, boolean xAxis, int coord) {
        int len = xAxis ? width : height;
        int starts = 0;
        for (int i = 1; i < len; i++) {
            if ((xAxis && columns[i].cells[coord].type == CLUE) ||
                    (!xAxis && columns[coord].cells[i].type == CLUE)) {
                starts++;
            }
        }
        return starts;
    }

    /**
     * Turns the cell at (startX, startY) into a clue and rewrites the runs it touches, saving each
     * cell before its first change and listing it in affected so the caller can undo the attempt.
     * Runs that now end at the new clue are shortened, and new runs are opened right of and below
     * it when at least two cells fit.
     */
    private void markArrowCells(Column[] columns, int startX, int startY, ArrayList<Cell> affected) {
        affected.clear();
        Cell topLeft = columns[startX].cells[startY];
        topLeft.saveState();
        affected.add(topLeft);
        topLeft.type = CLUE;
        Cell left = nextCellInDirection(topLeft, Direction.LEFT);
        if (left.type == BLACK) {
            left.saveState();
            affected.add(left);
            // The shortened length is the distance from the run start to the new clue: a start at
            // x=3 and a clue at x=6 give 3 (cells 3..5). A clue right next to the start would
            // leave 1 cell, so that run is dropped, and a start left with no runs reverts to
            // UNKNOWN.
            if (topLeft.x - left.x < 2) {
                left.horizontalLength = -1;
                if (left.verticalLength == -1) {
                    left.type = UNKNOWN;
                }
            } else {
                left.horizontalLength = topLeft.x - left.x;
            }
        }
        // Same rule for the vertical run that now ends at the new clue.
        Cell up = nextCellInDirection(topLeft, Direction.UP);
        if (up.type == BLACK) {
            up.saveState();
            affected.add(up);
            if (topLeft.y - up.y < 2) {
                up.verticalLength = -1;
                if (up.horizontalLength == -1) {
                    up.type = UNKNOWN;
                }
            } else {
                up.verticalLength = topLeft.y - up.y;
            }
        }
        Cell topRight = nextCellInDirection(topLeft, Direction.RIGHT);
        // New horizontal run up to the next stop on the right, or to the grid edge when there is
        // none; a clue at x=2 with the next stop at x=7 gives 4 (cells 3..6). Runs of 0 or 1 cells
        // are not created.
        int topBlackLen = ((topRight == null) ? width : topRight.x) - topLeft.x - 1;
        if (topBlackLen > 1) {
            topLeft.right.saveState();
            affected.add(topLeft.right);
            topLeft.right.type = BLACK;
            topLeft.right.horizontalLength = topBlackLen;
        }
        Cell bottomLeft = nextCellInDirection(topLeft, Direction.DOWN);
        // Same computation downward, ending at the next stop below or at height.
        int leftBlackLen = ((bottomLeft == null) ? height : bottomLeft.y) - topLeft.y - 1;
        if (leftBlackLen > 1) {
            topLeft.down.saveState();
            affected.add(topLeft.down);
            topLeft.down.type = BLACK;
            topLeft.down.verticalLength = leftBlackLen;
        }
    }

    /**
     * Pairs each run with a clue and reports whether every run got one and every clue got at least
     * one run. First each run start takes the clue directly left of it (horizontal) or above it
     * (vertical). Runs still unpaired then try a clue above or below the start (horizontal) or
     * left or right of it (vertical), preferring a free first slot over a free second slot. With
     * assignNothing true this is a dry run that stops at the first unpaired run and then clears
     * the links on every clue and run start; with false the links are kept.
     */
    private boolean assignClues(Column[] columns, boolean assignNothing, ArrayList<Cell> clueCells,
            ArrayList<Cell> wordStartCells) {
        // Both lists are rebuilt from the current types in column order, and that order decides
        // which runs claim contested clue slots first.
        clueCells.clear();
        wordStartCells.clear();
        for (int x = 0; x < width; x++) {
            Cell[] col = columns[x].cells;
            for (int y = 0; y < height; y++) {
                if (col[y].type == CLUE)
                    clueCells.add(col[y]);
                else if (col[y].type == BLACK)
                    wordStartCells.add(col[y]);
            }
        }

        boolean success = true;
        for (Cell wordStart : wordStartCells) {
            Cell clue = wordStart.left;
            if (wordStart.horizontalLength > 0 && clue != null && clue.type == CLUE) {
                wordStart.clueFromLeft = clue;
                linkArrow(clue, wordStart);
            }
            clue = wordStart.up;
            if (wordStart.verticalLength > 0 && clue != null && clue.type == CLUE) {
                wordStart.clueFromUp = clue;
                linkArrow(clue, wordStart);
            }
        }
        // Fallback pass for runs the direct pass left unpaired; when no slot is free, a dry run
        // breaks out at once, while a full run carries on and pairs as many runs as it can.
        outer: for (Cell wordStart : wordStartCells) {
            Cell clue;
            if (wordStart.horizontalLength > 0 && wordStart.clueFromLeft == null) {
                clue = wordStart.up;
                Cell afterClue = wordStart.down;
                if (clue != null && clue.type == CLUE && clue.arrowFromRight == null) {
                    wordStart.clueFromLeft = clue;
                    clue.arrowFromRight = wordStart;
                } else if ((afterClue != null && afterClue.type == CLUE
                        && afterClue.arrowFromRight == null)) {
                    wordStart.clueFromLeft = afterClue;
                    afterClue.arrowFromRight = wordStart;
                } else if (clue != null && clue.type == CLUE && clue.arrowFromDown == null) {
                    wordStart.clueFromLeft = clue;
                    clue.arrowFromDown = wordStart;
                } else if (afterClue != null && afterClue.type == CLUE
                        && afterClue.arrowFromDown == null) {
                    wordStart.clueFromLeft = afterClue;
                    afterClue.arrowFromDown = wordStart;
                } else {
                    if (assignNothing) {
                        success = false;
                        break outer;
                    }
                    success = false;
                }
            }
            if (wordStart.verticalLength > 0 && wordStart.clueFromUp == null) {
                clue = wordStart.left;
                Cell afterClue = wordStart.right;
                if (clue != null && clue.type == CLUE && clue.arrowFromRight == null) {
                    wordStart.clueFromUp = clue;
                    clue.arrowFromRight = wordStart;
                } else if (afterClue != null && afterClue.type == CLUE
                        && afterClue.arrowFromRight == null) {
                    wordStart.clueFromUp = afterClue;
                    afterClue.arrowFromRight = wordStart;
                } else if (clue != null && clue.type == CLUE && clue.arrowFromDown == null) {
                    wordStart.clueFromUp = clue;
                    clue.arrowFromDown = wordStart;
                } else if (afterClue != null && afterClue.type == CLUE
                        && afterClue.arrowFromDown == null) {
                    wordStart.clueFromUp = afterClue;
                    afterClue.arrowFromDown = wordStart;
                } else {
                    if (assignNothing) {
                        success = false;
                        break outer;
                    }
                    success = false;
                }
            }
        }
        // This check runs after the break as well, so the dry-run clearing below always happens.
        for (Cell wordStart : wordStartCells) {
            if (wordStart.horizontalLength > 0 && wordStart.clueFromLeft == null) {
                success = false;
            }
            if (wordStart.verticalLength > 0 && wordStart.clueFromUp == null) {
                success = false;
            }
            if (assignNothing) {
                wordStart.clueFromLeft = wordStart.clueFromUp = null;
            }
        }
        // Because the first slot is always filled before the second, an empty first slot means
        // this clue introduces no run at all.
        for (Cell clue : clueCells) {
            if (clue.arrowFromRight == null) {
                success = false;
            }
            if (assignNothing) {
                clue.arrowFromDown = clue.arrowFromRight = null;
            }
        }

        return success;
    }

    /**
     * Returns true when a clue at (x, y) would leave or create a run of at least 2 cells but fewer
     * than maxLen, which buildPuzzle treats as too short and postpones the cell. For example, with
     * maxLen 3 a run cut to 2 cells returns true. With maxLen 2 no length qualifies, so the result
     * is always false. Lengths are computed as in markArrowCells.
     */
    private boolean hasValidArrowLength(Column[] columns, int x, int y, int maxLen) {
        Cell topLeft = columns[x].cells[y];
        Cell left = nextCellInDirection(topLeft, Direction.LEFT);
        if (left.type == BLACK) {
            int len = (topLeft.x - left.x);
            if (len >= 2 && len < maxLen) {
                return true;
            }
        }
        Cell up = nextCellInDirection(topLeft, Direction.UP);
        if (up.type == BLACK) {
            int len = (topLeft.y - up.y);
            if (len >= 2 && len < maxLen) {
                return true;
            }
        }
        Cell topRight = nextCellInDirection(topLeft, Direction.RIGHT);
        int len = ((topRight == null) ? width : topRight.x) - topLeft.x - 1;
        if (len >= 2 && len < maxLen) {
            return true;
        }
        Cell bottomLeft = nextCellInDirection(topLeft, Direction.DOWN);
        len = ((bottomLeft == null) ? height : bottomLeft.y) - topLeft.y - 1;
        if (len >= 2 && len < maxLen) {
            return true;
        }
        return false;
    }

    /**
     * Builds the whole layout and converts it into words. The order matters: the optional centre
     * block comes first so the border runs can stop at it, the border then gives every interior
     * row and column a run, and only after that are interior clues added one at a time until
     * requested is reached or no candidate remains.
     */
    private ArrayList<GridWord> buildPuzzle() {
        long startTime = System.currentTimeMillis();
        ArrayList<GridWord> words = new ArrayList<GridWord>();
        CellGrid[] cellGrids = context.getColumns();
        Column[] columns = new Column[width];
        for (int x = 0; x < width; x++) {
            // Left to right, so each new column can link to the one before it.
            columns[x] = new Column(x, height, (x == 0) ? null : columns[x - 1]);
        }
        int centerLeft = -1;
        int centerTop = -1;
        int centerSize = -1;
        if (hasCenter) {
            // LEFT/RIGHT ASYMMETRY ON EVEN SIZED GRIDS
            centerLeft = (width - 3 + 1) / 2;
            centerTop = (height - 3 + 1) / 2;
            centerSize = 3;

            for (int x = centerLeft; x < centerLeft + centerSize; x++) {
                Column col = columns[x];
                for (int y = centerTop; y < centerTop + centerSize; y++) {
                    col.cells[y].type = PICTURE;
                }
            }

            // Clues and words leading away from the picture to the right and below.
            Column rightSide = columns[centerLeft + centerSize];
            // To the right of the block: clues in rows centerTop and centerTop+2 with run starts
            // beside them. The run in row centerTop+1 starts against the block and covers width -
            // centerLeft - 3 cells, e.g. 3 for width 9 (columns 6..8). The two runs one column
            // further right are one cell shorter.
            Cell c_p = rightSide.cells[centerTop + 0];
            c_p.type = CLUE;
            Cell c_r = rightSide.cells[centerTop + 1];
            c_r.type = BLACK;
            int c_r_len = (c_r.horizontalLength = (width - centerLeft - 3));
            Column aboveRightSide = columns[centerLeft + centerSize + 1];
            c_p = aboveRightSide.cells[centerTop + 0];
            c_p.type = BLACK;
            int c_p_len = (c_p.horizontalLength = (c_r_len - 1));
            c_p = rightSide.cells[centerTop + 2];
            c_p.type = CLUE;
            c_p = aboveRightSide.cells[centerTop + 2];
            c_p.type = BLACK;
            c_p.horizontalLength = (c_p_len);

            // The cell diagonally below and right of the block starts a vertical run of height -
            // centerTop - 3 cells down to the bottom; below, it also gets a horizontal run as long
            // as the middle run beside the block.
            Cell clue = rightSide.cells[centerTop + 3];
            clue.type = BLACK;
            int v_down = (clue.verticalLength = (height - centerTop - 3));

            // Below the block the right-side pattern is mirrored: clues under columns centerLeft
            // and centerLeft+2 with run starts beside them, and runs one cell shorter starting one
            // row lower.
            Column leftSide = columns[centerLeft];
            c_p = leftSide.cells[centerTop + 3];
            c_p.type = CLUE;
            c_p = columns[centerLeft + 1].cells[centerTop + 3];
            c_p.type = BLACK;
            c_p.verticalLength = (v_down);
            c_p = leftSide.cells[centerTop + 4];
            c_p.type = BLACK;
            int c_d_len = (c_p.verticalLength = (v_down - 1));
            c_p = columns[centerLeft + 2].cells[centerTop + 3];
            c_p.type = CLUE;
            c_p = columns[centerLeft + 2].cells[centerTop + 4];
            c_p.type = BLACK;
            c_p.verticalLength = (c_d_len);

            clue.type = BLACK;
            clue.horizontalLength = (width - centerLeft - 3);

            // End center

        }
        // The top-left corner is always a clue; the two loops below decide for each border line
        // whether it opens with a clue or with a run that uses the border cell itself.
        Cell wallAlongLeftSide = columns[0].cells[0];
        wallAlongLeftSide.type = CLUE;
        // Set when the left column holds a clue on row 1
        boolean secondRowHasClue = false;
        // yLongDown is true when the previous row got a border clue, yLongDownClue records whether
        // the row before a clue-less row had one, and lastYLeft marks the second of two clue-less
        // rows in a row.
        int lastYLeft = -2;
        boolean yLongDownClue = true;
        boolean yLongDown = true;
        for (int y = 1; y < height; y++) {
            boolean downClue = true;
            // A row goes without a border clue with chance 2/3 after a clue row, or 3/4 as a
            // second clue-less row, and never as a third. The last row may not be a second
            // clue-less row. After a pair, y must pass lastYLeft + 2, so clue-less rows 3 and 4
            // force clues in rows 5 and 6.
            if ((y > lastYLeft + 2) && (yLongDown || (y != height - 1))
                    && (yLongDown ? (random.nextInt(3) != 0) : (yLongDownClue && random.nextInt(4) != 0))) {
                downClue = false;
            }

            int replaceColumn;
            // Rows beside the centre block, and the row just below it, end their border run at the
            // block's left edge.
            if (hasCenter && y >= centerTop && y < centerTop + centerSize + 1) {
                replaceColumn = centerLeft;
            } else {
                replaceColumn = width;
            }

            if (downClue) {
                // With a clue in column 0 the run starts in column 1 and is one cell shorter;
                // otherwise the run starts in column 0 and covers the full span.
                Cell sideCell = columns[0].cells[y];
                sideCell.type = CLUE;
                sideCell = columns[1].cells[y];
                sideCell.type = BLACK;
                sideCell.horizontalLength = replaceColumn - 1;
                if (y == 1) {
                    secondRowHasClue = true;
                }
                yLongDown = true;
            } else {
                Cell sideCell = columns[0].cells[y];
                sideCell.type = BLACK;
                sideCell.horizontalLength = replaceColumn;
                lastYLeft = yLongDown ? -2 : y;
                yLongDownClue = yLongDown;
                yLongDown = false;
            }
        }

        // Same scheme along the top row: xAdjClue is 1 after a border clue, 0 after one clue-less
        // column and -1 after two.
        int lastX = -2;
        int xAdjClue = 1;
        for (int x = 1; x < width; x++) {
            boolean adjacentClue = true;
            if ((x > lastX + 2) && (xAdjClue == 1 || (x != width - 1))
                    && (xAdjClue == 1 ? (random.nextInt(3) != 0) : ((xAdjClue == 0) && random.nextInt(4) != 0))) {
                adjacentClue = false;
            }
            boolean fill = false;
            if (hasCenter && x >= centerLeft && x < centerLeft + centerSize + 1) {
                fill = true;
            }

            int replaceRow = fill ? centerTop : height;
            // (1, 0) and (0, 1) may not both be clues, because the corner clue at (0, 0) would
            // then have no run start next to it and every assignClues check would fail.
            if (x == 1 && secondRowHasClue && adjacentClue) {
                adjacentClue = false;
            }
            if (adjacentClue) {
                Column col = columns[x];
                Cell arrowCell = col.cells[0];
                arrowCell.type = CLUE;
                Cell infoCell = col.cells[1];
                infoCell.type = BLACK;
                infoCell.verticalLength = replaceRow - 1;
                xAdjClue = 1;
            } else {
                Column col = columns[x];
                Cell infoCell = col.cells[0];
                infoCell.type = BLACK;
                infoCell.verticalLength = replaceRow;
                lastX = (xAdjClue == 1) ? -2 : x;
                xAdjClue = (xAdjClue == 1) ? 0 : -1;
            }
        }

        ArrayList<Cell> affected = new ArrayList<Cell>();
        ArrayList<Cell> clues = new ArrayList<Cell>();
        ArrayList<Cell> wordStarts = new ArrayList<Cell>();
        // Interior area outside the border row and column, minus 4, and minus the picture block
        // when present; a 9x9 grid without a block gives 8*8 - 4 = 60, and level 0 then requests
        // (int)(60 * .24) = 14 clues.
        int freeSpace = (width - 1) * (height - 1) - 2 * 2;
        if (hasCenter) {
            freeSpace -= (centerSize * centerSize);
        }
        int sqrFreeSpace = freeSpace;
        int requested = (int) (sqrFreeSpace * densities[Math.max(0, config.getLevel())]);
        if (hasCenter) {
            requested -= 3 * 4;
        }
        // Per-line clue caps for rows and columns, and the minimum run length used early in the
        // search: 3, or 4 from level 4 on, and 2 when either side is under 5.
        int maxMinusMax_X = MAX_RUNS[width];
        int maxMinusMax_Y = MAX_RUNS[height];
        int maxMinusMax_Length;
        if (Math.min(width, height) >= 5) {
            maxMinusMax_Length = 3;
            if (config.getLevel() >= 4) {
                maxMinusMax_Length++;
            }
        } else {
            maxMinusMax_Length = 2;
        }

        int placed = 0;

        // Number of candidate positions still in play. Position p maps to x = p % (width-1) and y
        // = p / (width-1), so the last column and last row are never candidates. tApple marks
        // removed positions, and iApple marks positions postponed because of a too-short run.
        int breakOuter = (width - 1) * (height - 1);
        boolean[] tApple = new boolean[breakOuter];
        boolean[] iApple = new boolean[breakOuter];
        int encounters = 0;

        while (breakOuter > 0) {
            // Picks the select-th position still in play, a uniform choice among the remaining
            // ones: with select 3 and positions 0 and 2 removed, the scan stops at position 4.
            int select = random.nextInt(breakOuter) + 1;
            int appleCount = 0;
            int position = -1;
            do {
                position++;
                if (tApple[position] == true)
                    continue;
                appleCount++;
            } while (appleCount != select);
            int posX = position % (width - 1);
            int posY = position / (width - 1);
            // Counts picks since the last placed clue; it is reset after each success.
            encounters++;

            // Cells that recently failed the length check are skipped for a while.
            if (encounters < 100 && iApple[position]) {
                // A postponed position stays in the pool without decrementing breakOuter, so it
                // can be drawn again and is only tried again after 100 fruitless picks.
                ;
            } else {
                if (encounters > 150 && breakOuter == 0) {
                    printGrid(columns);
                }
                {
                    // Only (width-2, height-2) matches, since posX and posY never exceed those
                    // values.
                    if ((posX >= width - 2) && posY >= height - 2) {
                        tApple[position] = true;
                        breakOuter--;
                        continue;
                    }
                    Cell cell = columns[posX].cells[posY];
                    // Each rejection in this chain removes the position for good through the
                    // shared breakOuter decrement at the end of the chain.
                    if (cell.type == PICTURE) {
                        tApple[position] = true;
                    } else if (cell.type == CLUE) {
                        tApple[position] = true;
                    } else if (posX == 1 && (columns[posX - 1].cells[posY].type == BLACK
                            || columns[posX - 1].cells[posY].type == UNKNOWN)) {
                        // Cell to the left is a word start or still unknown.
                        tApple[position] = true;
                    } else if (posY == 1 && (columns[posX].cells[posY - 1].type == BLACK
                            || columns[posX].cells[posY - 1].type == UNKNOWN)) {
                        // Cell above is a word start or still unknown.
                        tApple[position] = true;
                    } else if (countStartsInLine(columns, true, posY) >= maxMinusMax_X) {
                        // The row or column already holds its cap of clues.
                        tApple[position] = true;
                    } else if (countStartsInLine(columns, false, posX) >= maxMinusMax_Y) {
                        tApple[position] = true;
                    } else if (!hasRoomForArrow(columns, posX, posY)) {
                        tApple[position] = true;
                    } else if (needsWallAround(columns, posX, posY)) {
                        tApple[position] = true;
                    } else if (isDisconnected(columns, posX, posY)) {

                        // A clue here would split the remaining non-clue cells into separate
                        // regions.
                        tApple[position] = true;

                    } else {
                        // For the first 100 picks after a success the minimum run length from
                        // above applies. After that, breathing_room 2 makes hasValidArrowLength
                        // always false, and postponed cells are tried again, so the search loosens
                        // instead of stalling.
                        int breathing_room = 2;
                        if (breakOuter != 0 && (encounters <= 100)) {
                            breathing_room = maxMinusMax_Length;
                        }
                        if (hasValidArrowLength(columns, posX, posY, breathing_room)) {
                            // Postponed rather than removed: breakOuter is left unchanged.
                            iApple[position] = true;

                            continue;
                        }

                        // Apply the clue, then dry-run assignClues on the whole grid; on success
                        // the change stays, otherwise every touched cell is restored from its
                        // snapshot and the position is removed.
                        markArrowCells(columns, posX, posY, affected);
                        if (assignClues(columns, true, clues, wordStarts)) {
                            placed++;
                            // placed starts at 0 and rises by one, so a requested of 0 or less
                            // never matches and the search runs until no candidates remain.
                            if (placed == requested)
                                break;
                            encounters = 0;
                        } else {
                            for (Cell undo : affected) {
                                undo.restoreState();
                            }
                            tApple[position] = true;
                            breakOuter--;
                        }
                        continue;
                    }
                    breakOuter--;
                }
            }
        }
        // Debug output only; the layout is used whether or not the target count was reached.
        if (placed != requested) {
            printGrid(columns);
            System.out.print("");
        }
        // Full pass with the links kept; the words below are built from these pairings.
        if (!assignClues(columns, false, clues, wordStarts)) {
            printGrid(columns);
            System.out.print("PANIC: Unexpected bad grid");
        }
        // Each run start yields up to two words. createRun builds each GridWord from the start
        // cell, a horizontal flag and the length, and the word is attached to its clue's cell in
        // the context's cell grid; the horizontal branch also sets that cell's gridType to CLUE.
        for (Cell wordStart : wordStarts) {
            int length = wordStart.horizontalLength;
            if (length > 0) {
                GridWord gw = createRun(true, wordStart.x, wordStart.y, length);
                Cell clue = wordStart.clueFromLeft;

                puzzle.Cell cs = cellGrids[clue.x].cells[clue.y];
                cs.gridType = CellState.CLUE;
                cs.addWordLink(gw);
                words.add(gw);
            }
            length = wordStart.verticalLength;
            if (length > 0) {
                GridWord gw = createRun(false, wordStart.x, wordStart.y, length);
                Cell clue = wordStart.clueFromUp;
                cellGrids[clue.x].cells[clue.y].addWordLink(gw);
                words.add(gw);
            }
        }

        long endTime = System.currentTimeMillis();
        System.out.println("Time to generate empty grid: " + (endTime - startTime));
        return words;
    }

    /**
     * Steps from cell in dir until it reaches a CLUE cell and returns it, or returns null past the
     * edge; the starting cell itself is never returned.
     */
    private Cell nextWallInDirection(Cell cell, Direction dir) {
        do {
            switch (dir) {
                case DOWN:
                    cell = cell.down;
                    break;
                case LEFT:
                    cell = cell.left;
                    break;
                case RIGHT:
                    cell = cell.right;
                    break;
                case UP:
                    cell = cell.up;
                    break;
            }
        } while (cell != null && cell.type != CLUE);
        return cell;
    }

    /**
     * Steps from cell in dir to the first cell that ends a run along that axis: a CLUE, a PICTURE,
     * or a BLACK cell that starts its own run on the same axis. It returns null past the edge.
     * UNKNOWN cells and run starts for the other axis are passed over, so going right from a new
     * clue finds where its horizontal run would stop.
     */
    private Cell nextCellInDirection(Cell cell, Direction dir) {
        int type;
        boolean horizontalDir = dir == Direction.LEFT || dir == Direction.RIGHT;
        boolean verticalDir = dir == Direction.UP || dir == Direction.DOWN;
        do {
            switch (dir) {
                case DOWN:
                    cell = cell.down;
                    break;
                case LEFT:
                    cell = cell.left;
                    break;
                case RIGHT:
                    cell = cell.right;
                    break;
                case UP:
                    cell = cell.up;
                    break;
            }
            if (cell == null) {
                return cell;
            }
            type = cell.type;
        } while (type != CLUE && type != PICTURE
                && !(type == BLACK && horizontalDir && cell.horizontalLength > 0)
                && !(type == BLACK && verticalDir && cell.verticalLength > 0));
        return cell;
    }

    /**
     * Returns true when the nearest clue to the left or above is only 1 or 2 cells away and has no
     * BLACK cell on either side across that axis. Such a clue keeps at most one cell before the
     * new clue, so markArrowCells would drop its run there. A run start directly above or below it
     * (left case), or beside it (up case), is where assignClues' fallback could still pair it.
     */
    private boolean needsWallAround(Column[] columns, int x, int y) {
        Cell cell = columns[x].cells[y];
        Cell nextWall = nextWallInDirection(cell, Direction.LEFT);
        if (nextWall != null) {
            int dist = x - nextWall.x;
            if (dist < 3 && nextWall.up.type != BLACK) {
                Cell below = nextWall.down;
                if (below == null || below.type != BLACK) {
                    return true;
                }
            }
        }
        nextWall = nextWallInDirection(cell, Direction.UP);
        if (nextWall != null) {
            int dist = y - nextWall.y;
            if (dist < 3 && nextWall.left.type != BLACK) {
                Cell right = nextWall.right;
                if (right == null || right.type != BLACK) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the clue could open a run of at least two cells to the right or downward: the next
     * stop is 3 or more steps away, or there is none and the x < width - 2 (or y) guard leaves two
     * cells to the edge. At x=4 with the next stop at x=6 only one cell lies between, so that
     * direction fails.
     */
    private boolean hasRoomForArrow(Column[] columns, int x, int y) {
        Cell cell = columns[x].cells[y];
        if (x < width - 2) {
            Cell nextCell = nextCellInDirection(cell, Direction.RIGHT);
            if (nextCell == null || nextCell.x - x >= 3) {
                return true;
            }
        }
        if (y < height - 2) {
            Cell nextCell = nextCellInDirection(cell, Direction.DOWN);
            if (nextCell == null || nextCell.y - y >= 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breadth-first flood over BLACK and UNKNOWN cells, starting from the first such cell in
     * column order, with (x, y) as a barrier: it is marked visited when reached, but its
     * neighbours are never queued from it. Returns true if any BLACK or UNKNOWN cell stays
     * unreached, which also happens when the area was split already. If the first such cell is (x,
     * y) itself nothing spreads, so any other such cell gives true.
     */
    private boolean isDisconnected(Column[] columns, int x, int y) {
        pendingCells.clear();
        Cell firstWall = null;
        for (int xx = 0; xx < width; xx++) {
            Cell[] col = columns[xx].cells;
            for (int yy = 0; yy < height; yy++) {
                Cell cell = col[yy];
                cell.visited = false;
                if (firstWall == null && (cell.type == BLACK || cell.type == UNKNOWN)) {
                    firstWall = cell;
                }
            }
        }
        pendingCells.add(firstWall);
        firstWall.visited = true;
        do {
            Cell cell = pendingCells.removeFirst();
            if (cell.x == x && cell.y == y) {
                // Treat the targeted cell as unpainted.
                continue;
            }
            Cell next = cell.up;
            if (next != null && !next.visited
                    && (next.type == BLACK || next.type == UNKNOWN)) {
                next.visited = true;
                pendingCells.add(next);
            }
            next = cell.down;
            if (next != null && !next.visited
                    && (next.type == BLACK || next.type == UNKNOWN)) {
                next.visited = true;
                pendingCells.add(next);
            }
            next = cell.left;
            if (next != null && !next.visited
                    && (next.type == BLACK || next.type == UNKNOWN)) {
                next.visited = true;
                pendingCells.add(next);
            }
            next = cell.right;
            if (next != null && !next.visited
                    && (next.type == BLACK || next.type == UNKNOWN)) {
                next.visited = true;
                pendingCells.add(next);
            }
        } while (!pendingCells.isEmpty());
        // Check if any unvisited cells remain.
        for (int xx = 0; xx < width; xx++) {
            Cell[] col = columns[xx].cells;
            for (int yy = 0; yy < height; yy++) {
                Cell cell = col[yy];
                if (cell.visited) {
                    continue;
                }
                if (cell.type == BLACK || cell.type == UNKNOWN) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Debug dump with one text line per row: C for clue, P for picture, W for BLACK and L for
     * anything else.
     */
    private void printGrid(Column[] columns) {
        int x, y;
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                Cell cell = columns[x].cells[y];
                System.out
                        .print((cell.type == 1) ? "C" : ((cell.type == PICTURE) ? "P"
                                : ((cell.type == BLACK) ? "W" : "L")));
            }
            System.out.println();
        }
    }

    /**
     * Overrides the superclass hook; each call lays out a fresh cell mesh, so repeated calls give
     * independent random layouts, while the words are attached to the context's existing cells.
     */
    @Override
    public ArrayList<GridWord> generate() {
        ArrayList<GridWord> words = buildPuzzle();
        return words;
    }

}
