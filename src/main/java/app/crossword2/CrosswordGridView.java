/*
 * Renders a crossword board held by a CrosswordGame, lets the user pan, pinch-zoom and tap cells,
 * and in arrow mode lays out and draws the clue text inside the grid. setPuzzle must run first: it
 * stores the board size and mode flags and zeroes the cell size, so draw does nothing until
 * setSize has computed a cell size from the ZoomMode. In arrow mode, setSize and onPinch then call
 * wrapClues, whose results (wrappedClues, truncatedClues, clueLineHeight, linesPerClue) are read
 * later by drawArrowClues and isClueTruncated. draw paints in this order: auto-scroll to the
 * selection, grid origin, background, cells, word-part separators, and arrow clues last. Drag and
 * pinch events change offsetX, offsetY and zoomOffset, and clampOffsets keeps those values within
 * the view after each change.
 */
package app.crossword2;

import app.core.ColorPalette;
import app.core.ColorScheme;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.catalog.AppState;
import app.catalog.GameCatalog;
import app.crossword.CrosswordGame;
import app.crossword.ZoomMode;
import app.lists.LayoutBase;
import app.screen.AdRequestHelper;
import app.settings.ScaleOption;
import puzzle.Cell;
import puzzle.CellGrid;
import puzzle.CellState;
import puzzle.Grid;
import puzzle.GridGenerationType;
import puzzle.GridWord;
import puzzle.Orientation;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.EventType;
import app.graphics.FontStyle;
import app.graphics.Label;
import ui.widgets.Component;

import java.util.ArrayList;

/**
 * Draws a crossword grid with pan and pinch zoom, and in arrow mode also draws clue text and
 * arrows inside the clue cells. The inherited right and bottom hold the cell width and height in
 * pixels, left and top the grid origin.
 */
public class CrosswordGridView extends LayoutBase {

  /**
   * Game whose board, words and selection drive all drawing. It is null until setPuzzle runs, and
   * draw and onEvent return early while it is null.
   */
  private CrosswordGame puzzleView;
  
  /**
   * Chooses the size and anchor point of clue numbers in empty cells, through the switch in draw.
   */
  private ScaleOption fontSize = ScaleOption.Medium;      
  /**
   * These three flags are set together in setPuzzle by comparing one language value to three
   * different constants, so at most one of them is true.
   */
  private boolean englishMode;
  private boolean compactMode;
  private boolean arrowMode;
  /**
   * Sizing and scrolling policy. DisplayAll disables panning and auto-scroll, and ExpandAndPinch
   * is the only mode that uses zoomOffset.
   */
  private ZoomMode displayMode;
  
  /**
   * Pan of the grid in pixels relative to posX and posY. Each draw adds it into left and top.
   * offsetY is ignored in DisplayAll, where the grid is centred vertically instead.
   */
  private int offsetX = 0;
  private int offsetY = 0;

  /**
   * Bounds for the number of clue lines per cell, used by the search in wrapClues. setPuzzle
   * resets them, and so does every wrapClues(true) call; the free edition caps the maximum at 3.
   */
  private int maxLines = 9;
  private int minLines = 3;
  /**
   * One entry per board word, in the same order as getWords(), holding that clue's wrapped lines.
   * truncatedClues uses the same indexing.
   */
  private ArrayList<String[]> wrappedClues;
  private boolean[] truncatedClues;
  /**
   * Pixel height of one clue line, computed as bottom / (linesPerClue + 1), and also used as the
   * clue text size.
   */
  private int clueLineHeight;
  private int linesPerClue;

  /**
   * Number of pixels by which the zoomed grid is wider than the view minus its margins. Cell size
   * is derived as roughly (width + zoomOffset) / columnCount, so a negative value makes the grid
   * narrower than the view.
   */
  private int zoomOffset = 0;
  /**
   * Cell width at the last wrapClues run. A value of -1, or any value different from right, forces
   * a rewrap; otherwise lastHadTruncation is returned from the cache.
   */
  private int lastCellWidth = -1;
  private boolean lastHadTruncation = true;

  /**
   * Reusable paints, each configured once here. Their colour and size are changed per element
   * during draw.
   */
  private Label fillPaint;
  private Label strokePaint;
  private Label letterPaint;
  private Label numberPaint;
  private Label clueNumberPaint;
  /**
   * Pixel sizes taken from screen metrics: the pan and grid margin, the cap that bounds the arrow
   * size, and the thickness of word-part separators.
   */
  private int margin;
  private int minSize;
  private int arrowLineWidth;
  
  public CrosswordGridView(Component parent) {
    super(parent);

    // These colours are stored in static fields of EventJournal, so they are shared by every
    // instance rather than held per view.
    EventJournal.highlightColor = GlobalContext.platform.createColor(255, 159, 159, 255);
    EventJournal.wrongLetterColor = GlobalContext.platform.createColor(255, 47, 47, 255);
    EventJournal.currentCellColor = ColorPalette.colorYellow;
    fillPaint = GlobalContext.platform.createLabel();
    fillPaint.setStyle(DrawStyle.FILL);
    strokePaint = GlobalContext.platform.createLabel();
    strokePaint.setStyle(DrawStyle.STROKE);
    // A width of 4 is the default. Black-cell decoration in draw drops it to 1 and then restores
    // 4; drawArrowClues sets it to 1 without restoring.
    strokePaint.setStrokeWidth(4);
    strokePaint.setColor(ColorPalette.colorBlack);
    letterPaint = GlobalContext.platform.createLabel();
    letterPaint.setStyle(DrawStyle.FILL);
    letterPaint.setAlignment(Alignment.CENTER);
    letterPaint.setVerticalAlignment(Alignment.CENTER);
    letterPaint.setFontStyle(FontStyle.NORMAL);
    numberPaint = GlobalContext.platform.createLabel();
    numberPaint.setStyle(DrawStyle.FILL);
    numberPaint.setAlignment(Alignment.CENTER);
    numberPaint.setVerticalAlignment(Alignment.CENTER);
    clueNumberPaint = GlobalContext.platform.createLabel();
    clueNumberPaint.setStyle(DrawStyle.FILL);
    clueNumberPaint.setAlignment(Alignment.CENTER);
    clueNumberPaint.setVerticalAlignment(Alignment.CENTER);
    ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
    margin = metrics.toPixelsX(0);
    minSize = metrics.toPixelsX(16);
    arrowLineWidth = metrics.toPixelsX(4);
  }

  /**
   * For each word, draws its wrapped clue in the clue cell at (arrowClueX, arrowClueY) and an
   * arrow at the word's first square showing which way the answer runs. It relies on wrapClues
   * having filled wrappedClues for the current cell size. When a clue cell holds two queued words,
   * the cell height is split between them in proportion to their line counts. Example with bottom
   * = 60, 2 lines for the first word and 3 for the second: the top part gets 60/5*2-1 = 23 px; the
   * bottom part gets 35 px and starts at topOffset = 60-35-2 = 23.
   */
  private void drawArrowClues(Canvas2 canvas) {
    int arrowWidth, arrowHeight;

    // Every size assignment in this class sets bottom equal to right, so cells are square and
    // right also serves as the vertical cell extent below. Example with right = 40 and minSize =
    // 32: arrowWidth = min(16, 10) = 10, arrowHeight = min(3, 4) = 3, and the middle arrow spans
    // 11..29.
    arrowWidth = Math.min(minSize/2, right/4);
    arrowHeight = Math.min(3, right/10);
    int fromMiddle = right / 2 - arrowWidth + 1;
    int toMiddle = right / 2 + arrowWidth - 1;
    int fromTopCorner = right / 4 - arrowWidth + 1;
    int toTopCorner = right / 4 + arrowWidth - 1;
    int fromBottomCorner = 3 * right / 4 - arrowWidth + 1;
    int toBottomCorner = 3 * right / 4 + arrowWidth - 1;

    fillPaint.setColor(ColorPalette.colorBlack);

    letterPaint.setTextSize(clueLineHeight);
    letterPaint.setColor(ColorPalette.colorBlack);

    CellGrid[] cells = puzzleView.getBoard().getColumns();
    ArrayList<GridWord> words = puzzleView.getBoard().getWords();
    
    for (int w = 0; w < words.size(); w++) {
      GridWord word = words.get(w);
      Cell crossingCell = cells[word.arrowClueX].cells[word.arrowClueY];
      boolean split = crossingCell.getFirstQueued() != null && crossingCell.getSecondQueued() != null;
      int topOffset = 0;
      int height2 = bottom;
      boolean useTop = false;
      String[] lines = wrappedClues.get(w);
      if (split) {
        // The first queued word takes the top part of the split cell. The other word's line count
        // is looked up by its index in the word list.
        useTop = word == crossingCell.getFirstQueued();
        int secondIndex = words.indexOf(useTop ? crossingCell.getSecondQueued() : crossingCell.getFirstQueued());
        String[] secondLines = wrappedClues.get(secondIndex);
        int totalLines = lines.length + secondLines.length;
        height2 = (int)((1.0 * bottom) / totalLines  * lines.length) - 1;
        if (!useTop) {
          topOffset = bottom - height2 - 2;
        }
      }
      
      int xCell = word.arrowClueX * right + left;
      int yCell = word.arrowClueY * bottom + top;

      if (useTop && split) {
        // The 2 px divider is drawn only while handling the top word, so it is painted once per
        // split cell.
        canvas.fillRect(xCell, yCell + height2 + 1, right, 2, fillPaint);
      }
      if (lines.length == 1) {
        // Text is vertically centre-aligned, so a single line sits at the middle of this word's
        // area.
        canvas.drawText(lines[0], xCell + right / 2, yCell + topOffset + height2 / 2, letterPaint);
      } else {
        if (lines.length == 6) {
          System.out.print("");
        }
        // The space left over after linesPerClue lines is shared among linesPerClue + 1 gaps. The
        // full line count is used even when this clue has fewer lines or the cell is split.
        // Example: (60 - 3*15) / 4 = 3.
        int spacing = (bottom - linesPerClue * clueLineHeight) / (linesPerClue + 1);
        int lineTop;
        // Line positions are centres. With an odd count, the middle line sits at height2/2; with
        // an even count, the block is shifted by half a line. Example: 3 lines, height2 = 60, step
        // 18 gives centres at 12, 30 and 48.
        if (lines.length % 2 == 1) {
          lineTop = (int)(1.0 * height2 / 2 - 1.0 * (lines.length - 1) / 2 * (clueLineHeight + spacing) + topOffset);
        } else {
          lineTop = (int)(1.0 * height2 / 2 - 1.0 * (lines.length / 2) * (clueLineHeight + spacing) + topOffset + clueLineHeight / 2);
        }
        for (String line: lines) {
          canvas.drawText(line, xCell + right / 2, yCell + lineTop, letterPaint);
          lineTop += clueLineHeight + spacing;
        }
      }
      // From here on, positions are relative to the word's first square, where the arrow goes.
      xCell = word.x * right + left;
      yCell = word.y * bottom + top;
      strokePaint.setStrokeWidth(1);
      if (word.orientation == Orientation.VERTICAL) {
        // The clue sits directly above the word. Each row of the loop is 2 px narrower than the
        // one before, which draws a downward-pointing triangle centred on the top edge.
        if (word.x == word.arrowClueX) {
          int from = xCell + fromMiddle;
          int to = xCell + toMiddle;
          for(int i = 0; i < arrowWidth; i++) {
            canvas.drawLine(from + i, yCell + i, to - i, yCell + i, strokePaint);
          }
        } else if (word.x > word.arrowClueX) {
          // The word starts right of the clue column. A short bar from the left edge leads to a
          // down arrow at the first quarter. For the lower part of a split cell, the bar bends
          // down by topOffset + 2 so that it starts level with that clue.
          if (useTop || !split) {
            canvas.fillRect(xCell, yCell + arrowHeight, right / 4, arrowHeight, fillPaint);
          } else {
            canvas.fillRect(xCell + arrowHeight, yCell + arrowHeight, right/4 - arrowHeight, arrowHeight, fillPaint);
            canvas.fillRect(xCell + arrowHeight, yCell + arrowHeight, arrowHeight, arrowHeight + topOffset + 2, fillPaint);
            canvas.fillRect(xCell, yCell + arrowHeight + topOffset + 2, arrowHeight, arrowHeight, fillPaint);
          }
          int from = xCell + fromTopCorner;
          int to = xCell + toTopCorner;
          for(int i = 0; i < arrowWidth; i++) {
            canvas.drawLine(from + i, yCell + arrowHeight + i, to - i, yCell + arrowHeight + i, strokePaint);
          }
        } else {
          // The word starts left of the clue column, so the bar and down arrow sit at the right
          // quarter.
          canvas.fillRect(xCell + 3 * right / 4, yCell + arrowHeight, right / 4, arrowHeight, fillPaint);
          int from = xCell + fromBottomCorner;
          int to = xCell + toBottomCorner;
          for(int i = 0; i < arrowWidth; i++) {
            canvas.drawLine(from + i, yCell + arrowHeight + i, to - i, yCell + arrowHeight + i, strokePaint);
          }
        }
      } else {
        // The clue is in the same row, so the arrow points right from the left edge. In a split
        // cell it is moved to the vertical middle of this word's part of the clue cell.
        if (word.y == word.arrowClueY) {
          if (split) {
            yCell += (topOffset + height2 / 2 - bottom / 2);
          }
          int from = yCell + fromMiddle;
          int to = yCell + toMiddle;
          for(int i = 0; i < arrowWidth; i++) {
            canvas.drawLine(xCell + i, from + i, xCell + i, to - i, strokePaint);
          }
        } else if (word.y > word.arrowClueY) {
          int from = yCell + fromTopCorner;
          int to = yCell + toTopCorner;
          // The word starts below the clue, so a vertical bar near the top-left leads to a
          // right-pointing arrow at the top quarter. The next branch uses the bottom quarter
          // instead.
          canvas.fillRect(xCell + arrowHeight, yCell, arrowHeight, right / 4, fillPaint);
          for(int i = 0; i < arrowWidth; i++) {
            canvas.drawLine(xCell + arrowHeight + i, from + i, xCell + arrowHeight + i, to - i, strokePaint);
          }
        } else {
          int from = yCell + fromBottomCorner;
          int to = yCell + toBottomCorner;
          canvas.fillRect(xCell + arrowHeight, yCell + 3 * right / 4, arrowHeight, right / 4, fillPaint);
          for(int i = 0; i < arrowWidth; i++) {
            canvas.drawLine(xCell + arrowHeight + i, from + i, xCell + arrowHeight + i, to - i, strokePaint);
          }
        }
      }
    }
  }

  /**
   * Horizontally, a grid no wider than the view is centred; otherwise offsetX is kept between
   * width - gridWidth - margin and margin. Vertically, a short grid is pinned at margin rather
   * than centred. Example with margin 0, width 300 and gridWidth 400: offsetX stays within
   * -100..0.
   */
  private void clampOffsets() {
    int gridWidth = right * columnCount;
    int gridHeight = bottom * rowCount;
    if (gridWidth <= width) {
      offsetX = (width - gridWidth) / 2;
    } else if (offsetX < 0 && offsetX < width - gridWidth - margin) {
      offsetX = width - gridWidth - margin;
    } else if (offsetX > margin) {
      offsetX = margin;
    }
    if (gridHeight <= height) {
      offsetY = margin;
    } else if (offsetY < 0 && offsetY < height - gridHeight - margin) {
      offsetY = height - gridHeight - margin;
    } else if (offsetY > margin) {
      offsetY = margin;
    }
  }
  
  
  /**
   * left and top come from the last draw, so a tap is only mapped correctly after at least one
   * draw. The return value is whatever CrosswordGame.selectCell reports.
   */
  private boolean selectCellAt(int x, int y) {
    // When grid shifted down / right by offset, take into account 
    return puzzleView.selectCell(x - left, y - top, right, bottom);
  }
  
  /**
   * Word-wraps each clue into lines that fit right - 2 px, hyphenating words that are too long and
   * cutting overflow with "...". It returns whether any clue was cut. With adjustLines true, it
   * also searches for the smallest line count (largest text) that still fits every clue. Results
   * are cached by cell width.
   */
  private boolean wrapClues(boolean adjustLines) {
    if (adjustLines) {
      minLines = 3;
      maxLines = GameCatalog.isFreeEdition ? 3 : 9;
    }
    // This cache check comes after the bounds reset, so a repeated call with the same width only
    // resets the bounds.
    if (lastCellWidth == right) {
      return lastHadTruncation;
    }
    int densityFactorY = GlobalContext.platform.getScreenMetrics().getDensityY();
    // The line count grows with the cell's physical size and is then clamped to the range
    // 3..maxLines. Example: right = 48 at density 160 gives ceil(3.3) = 4; right = 160 gives 11,
    // capped at 9.
    linesPerClue = (int)Math.ceil(1.0 * right / densityFactorY * 11.0);
    linesPerClue = Math.max(3, linesPerClue);  // minimum 3 lines
    linesPerClue = Math.min(maxLines, linesPerClue);
    // The extra line's height is left for the gaps that drawArrowClues spreads between lines.
    clueLineHeight = bottom / (linesPerClue + 1);
    int newWidth = right - 2;
    Grid grid = puzzleView.getBoard();
    
    ArrayList<GridWord> words = grid.getWords();
    ArrayList<String> parts = new ArrayList<String>();
    wrappedClues = new ArrayList<>();
    truncatedClues = new boolean[words.size()];
    letterPaint.setTextSize(clueLineHeight);
    boolean anyTruncated = false;
    int wordIndex = 0;
    for (GridWord word : words) {
      // Keeps the text before the last "(" and drops the character just before it, so "Big cat
      // (4)" becomes "Big cat". rawClue must contain "(" at index 1 or later, otherwise substring
      // throws.
      String clueText = word.rawClue.substring(0, word.rawClue.lastIndexOf("(") - 1);
      Cell crossingCell = grid.getCell(word.arrowClueX, word.arrowClueY);
      int availableLines = linesPerClue;
      
      // In a shared clue cell, each word gets half the lines, rounded down, plus one more when the
      // other clue fits on a single line. Example with linesPerClue = 5: 3 lines if the other clue
      // fits on one line, else 2.
      if (crossingCell.getFirstQueued() != null && crossingCell.getSecondQueued() != null) {
        GridWord optw;
        // common square, split clue area in two
        if (crossingCell.getFirstQueued() == word) {
          optw = crossingCell.getSecondQueued();
        } else {
          optw = crossingCell.getFirstQueued();
        }
        String otherText = optw.rawClue.substring(0, optw.rawClue.lastIndexOf("(") - 1);
        if (letterPaint.measureWidth(otherText) < newWidth) {
          availableLines = linesPerClue / 2 + 1;
        } else {
          availableLines = linesPerClue / 2;
        }
      }
      String[] lines;
      if (letterPaint.measureWidth(clueText) >= newWidth) {
        parts.clear();
        String[] words1 = clueText.split(" ");
        String currentString = words1[0];
        int index = 1;
        // Greedy line fill: currentString is the line being built, and parts collects finished
        // lines.
        while (true) {
          // Takes the longest prefix that still fits with "-" appended, emits it, and carries the
          // rest forward. The search starts at length - 2, so at least two characters move to the
          // next line.
          if (letterPaint.measureWidth(currentString) >= newWidth) {
            // need to hyphenate ...
            for (int trimorg = currentString.length() - 2; trimorg >= 0; trimorg--) {
              String testOrg = currentString.substring(0, trimorg);
              if (letterPaint.measureWidth(testOrg + "-") < newWidth) {
                parts.add(currentString.substring(0, trimorg) + "-");
                currentString = currentString.substring(trimorg);
                break;
              }
            }
          } else if (index != words1.length) {
            // The next word is appended if the line still fits; otherwise the current line is
            // closed and the next line starts with that word.
            String newWord = words1[index++];
            String newString = currentString + " " + newWord;
            if (letterPaint.measureWidth(newString) > newWidth) {
              parts.add(currentString);
              currentString = newWord;
            } else {
              currentString = newString;
            }
          } else {
            // check that all lines fit in available space, else reduce 
            int linesUsed = parts.size() + 1;
            // if too many lines, then use available size and restring with ellipsis
            int actualLines = Math.min(linesUsed, availableLines);
            lines = new String[actualLines];
            for (int j = 0; j < actualLines && j < parts.size(); j++ ) {
              lines[j] = parts.get(j);
            }
            // Over the limit: lines beyond actualLines and the pending currentString are dropped.
            // The last kept line gets "..." appended if that fits, otherwise its last three
            // characters are replaced by "...". Example: 5 lines with 3 available keeps parts
            // 0..2, with the ellipsis on the third.
            if (linesUsed > actualLines) {
              anyTruncated = true;
              // shorten last line and add ellipsis
              String lastLine = lines[actualLines - 1];
              if (letterPaint.measureWidth(lastLine + "...") < newWidth || lastLine.length() <= 3) {
                lines[actualLines - 1] = lastLine + "...";
              } else {
                lines[actualLines - 1] = lastLine.substring(0, lastLine.length() - 3) + "...";
              }
              truncatedClues[wordIndex] = true;
            } else {
              // When everything fits, lines has parts.size() + 1 slots, and the pending line fills
              // the last one.
              lines[lines.length - 1] = currentString;
            }
            break;
          }
        }
      } else {
        lines = new String[] {clueText};
      }
      wrappedClues.add(lines);
      wordIndex++;
    }
    
    // The search runs only on adjusting calls and only while the range has room. The inner calls
    // pass false, so they neither search nor recurse.
    if (maxLines > minLines && adjustLines) {
      if (anyTruncated) {
        minLines = Math.max(minLines, linesPerClue + 1);
        maxLines = Math.max(minLines, maxLines) + 1;
      } else {
        // No truncation, so fewer lines with larger text are tried through non-adjusting calls,
        // which neither change the bounds nor recurse. lastCellWidth is cleared before each such
        // call, so every attempt rewraps instead of returning a cached result. The Safe copies hold the
        // last layout that did not truncate and are restored if the final attempt truncated.
        int linesPerClueSafe = linesPerClue;
        int clueLineHeightSafe = clueLineHeight;
        ArrayList<String[]> clueSafe = wrappedClues;
        boolean[] truncatedSafe = truncatedClues;
        
        // shrink until we get clipping
        maxLines = linesPerClue - 1;
        lastCellWidth = -1;
        while(maxLines >= minLines && !wrapClues(false)) {
          maxLines--;
          lastCellWidth = -1;
          linesPerClueSafe = linesPerClue;
          clueLineHeightSafe = clueLineHeight;
          clueSafe = wrappedClues;
          truncatedSafe = truncatedClues;
        }
        maxLines++;
        minLines = Math.max(minLines, maxLines);
        // A mismatch means the last trial cut a clue, so the saved layout comes back. The text
        // size is reset too, because the failed trial changed it on letterPaint.
        if (linesPerClueSafe != linesPerClue) {
          linesPerClue = linesPerClueSafe;
          clueLineHeight = clueLineHeightSafe;
          wrappedClues = clueSafe;
          truncatedClues = truncatedSafe;
          letterPaint.setTextSize(clueLineHeight);  
        }
      }
    }
    // This is written after the recursion, so it overrides the cache values left by the trial
    // calls with this call's result.
    lastCellWidth = right;
    lastHadTruncation = anyTruncated; 
    return anyTruncated;
  }
  
  @Override
  public void draw(Canvas2 canvas) {
    
    // There is nothing to draw before setPuzzle runs, or before setSize has produced a cell size.
    if (puzzleView == null || right <= 0) {
      return;
    }
    Color color;

    canvas.clipRect(posX, posY, width, height);
    // Auto-scroll runs once per selection change. Clearing the flag lets later manual pans stand
    // until the selection changes again.
    if (displayMode != ZoomMode.DisplayAll && puzzleView.isSelectionChanged() && puzzleView.getCurrentWord() != null) {
      puzzleView.setSelectionChanged(false);    // so it is not done on every redraw
      int mode = puzzleView.getHighlightMode();
      Cell scrollTo = puzzleView.getCurrentCell();
      GridWord currentWord = puzzleView.getCurrentWord();
      
      // oy and cy bound the vertical range to reveal. In arrow mode with highlight mode 2, the
      // range is widened to include the word's clue cell.
      if (scrollTo != null) { 
        int oy = scrollTo.y * bottom;
        int cy;
        if (arrowMode &&  mode == 2) {
          // in arrow mode, keep the clue cell in view as well
          Cell topCell = puzzleView.getBoard().getCell(currentWord.arrowClueX, currentWord.arrowClueY);
          oy = Math.min(topCell.y, scrollTo.y) * bottom;
          cy = Math.max(topCell.y, scrollTo.y) * bottom + bottom;
        } else {
          cy = oy + bottom;
        }
        int ch = cy;
        if (currentWord.orientation == Orientation.VERTICAL) {
          // For a vertical word, the range extends to the bottom of its last square.
          ch = (currentWord.squares[currentWord.squares.length - 1].y + 1) * bottom;
        }
        // First the view scrolls up just enough to show the bottom edge plus margin; then the top
        // edge check below wins if both cannot fit. Example: height 400, cy 500 gives offsetY =
        // -100; if oy were 60, offsetY becomes -60.
        if (mode == 2) {
          if (offsetY + ch + margin > height) {
            offsetY = height - ch - margin;
          }
        } else {
          if (offsetY + cy + margin > height) {
            offsetY = height - cy - margin;
          }
        }
        if (Math.abs(offsetY) > oy) {
          offsetY = -oy;
        }
        
        // The horizontal pass mirrors the vertical one, using columns and the end of a horizontal
        // word.
        int ox = scrollTo.x * right;
        int cx;
        if (arrowMode &&  mode == 2) {
          // in arrow mode, keep the clue cell in view as well
          Cell leftCell = puzzleView.getBoard().getCell(currentWord.arrowClueX, currentWord.arrowClueY);
          ox = Math.min(leftCell.x, scrollTo.x) * right;
          cx = Math.max(leftCell.x, scrollTo.x) * right + right;
        } else {
          cx = ox + right;
        }
        int cw = cx;
        if (currentWord.orientation == Orientation.HORIZONTAL) {
          cw = (currentWord.squares[currentWord.squares.length - 1].x + 1) * right;
        }
                
        if (mode == 2) {
          if (offsetX + cw + margin > width) {
            offsetX = width - cw - margin;
          }
        } else {
          if (offsetX + cx + margin > width) {
            offsetX = width - cx - margin;
          }
        }
        if (Math.abs(offsetX) > ox) {
          offsetX = -ox;
        }
      }
      clampOffsets();
    }
    
    // The grid origin is rebuilt on every draw from the pan offsets. DisplayAll centres vertically
    // from the grid height, while horizontal centring comes from clampOffsets.
    left = posX + 0 + offsetX;
    int yGridExpand = 0;
    if (displayMode != ZoomMode.DisplayAll) {
      yGridExpand = offsetY;
    } else {
      yGridExpand = (height - bottom * rowCount) / 2;
    }
    top = posY + yGridExpand;
    
    // For other colour schemes, non-English grids get one black rectangle 1 px larger than the
    // grid. Cells are then filled 1 px inside their bounds, leaving 2 px black lines between them.
    // English mode paints black per letter cell instead.
    if (GameCatalog.colorScheme == ColorScheme.COLOR_SCHEME_SOLID_BACKGROUND) {
      super.draw(canvas);
    } else {
      if (!englishMode) {
        fillPaint.setColor(ColorPalette.colorBlack);
        canvas.fillRect(left - 1, top - 1, right * columnCount + 2, bottom * rowCount + 2, fillPaint);
      }
    }
    fillPaint.setColor(ColorPalette.colorBlack);
    // Letters are drawn at 75% of the cell height.
    letterPaint.setTextSize((int)(0.75f * bottom));


    int xMiddle = right / 2, yMiddle = bottom / 2;
    // Small corner offsets for clue numbers drawn over a filled letter. x and y hold the anchor
    // for empty cells and depend on fontSize.
    int xSmall = right / 12, ySmall = bottom / 6;
    int x = xSmall, y = ySmall;
    
    clueNumberPaint.setTextSize((int)(0.75f * bottom / 3));
    clueNumberPaint.setAlignment(Alignment.LEFT);
    
    // Example with bottom = 48: Small draws 12 px numbers at the top-left, Medium draws 18 px at
    // (right/8, bottom/4), and Large draws 36 px centred.
    switch (fontSize) {
    case Small:
      numberPaint.setTextSize((int)(0.75f * bottom / 3));
      numberPaint.setAlignment(Alignment.LEFT);
      break;
    case Medium:
      numberPaint.setTextSize((int)(0.75f * bottom / 2));
      numberPaint.setAlignment(Alignment.LEFT);
      x = right / 8; y = bottom / 4;
      break;
    case Large:
      numberPaint.setTextSize((int)(0.75f * bottom));
      numberPaint.setAlignment(Alignment.CENTER);
      x = xMiddle; y = yMiddle;
      break;
    }

    GridWord currentWord = puzzleView.getCurrentWord();
    Cell currentCell = puzzleView.getCurrentCell();

    CellGrid[] cells = puzzleView.getBoard().getColumns();
    // The board is stored column-major as cells[x].cells[y].
    for (int yh = 0; yh < rowCount; yh++) {
      for (int xh = 0; xh < columnCount; xh++) {

        Cell current = cells[xh].cells[yh];

        if (current.gridType == CellState.LETTER) {
          // A cell is highlighted if it lies in the current word in either direction or is the
          // current cell; the current-cell colour takes priority over the highlight.
          boolean highlighted = 
              (currentWord != null && (current.getHorizontalWord() == currentWord || current.getVerticalWord() == currentWord)) ||
              (currentCell == current);

          if (currentCell == current) { 
            color = EventJournal.currentCellColor;
          } else if (highlighted) {
            color = EventJournal.highlightColor;
          } else {
            color = ColorPalette.colorWhite;
          }
          int xCell = right * xh + left;
          int yCell = bottom * yh + top;
          if (englishMode) {
            fillPaint.setColor(ColorPalette.colorBlack);
            canvas.fillRect(xCell - 1, yCell - 1, right + 2, bottom + 2, fillPaint);
          }
          fillPaint.setColor(color);

          canvas.fillRect(xCell + 1, yCell + 1, right - 2, bottom - 2, fillPaint);
          // Compact grids have no black squares, so 2 px bars mark word ends inside the white
          // area. A cell with no word in a direction gets bars on both sides. Bars on the grid's
          // outer edge are skipped.
          if (compactMode) {
            GridWord h = current.getHorizontalWord();
            GridWord v = current.getVerticalWord();
            fillPaint.setColor(ColorPalette.colorBlack);
            if (h == null) {
              // free cell
              if (xh != 0) {
                canvas.fillRect(xCell + 1, yCell + 1, 2, bottom, fillPaint);
              }
              if (xh != columnCount - 1) {
                canvas.fillRect(xCell + right - 3, yCell + 1, 2, bottom, fillPaint);
              }
            } else if (h.squares[0] == current  && xh != 0) {
              // first cell of word on horizontal axis, not at grid edge
              canvas.fillRect(xCell + 1, yCell + 1, 2, bottom, fillPaint);
            } else if (h.squares[h.squares.length - 1] == current && xh != columnCount - 1) {
              // last cell of word on horizontal axis, not at grid edge
              canvas.fillRect(xCell + right - 3, yCell + 1, 2, bottom, fillPaint);
            }
            if (v == null) {
              // free cell
              if (yh != 0) {
                canvas.fillRect(xCell + 1, yCell + 1, right, 2, fillPaint);
              }
              if (yh != rowCount - 1) {
                canvas.fillRect(xCell + 1, yCell + bottom - 3, right, 2, fillPaint);
              }
            } else if (v.squares[0] == current  && yh != 0) {
              // first cell of word on vertical axis, not at grid edge
              canvas.fillRect(xCell + 1, yCell + 1, right, 2, fillPaint);
            } else if (v.squares[v.squares.length - 1] == current && yh != rowCount - 1) {
              // last cell of word on vertical axis, not at grid edge
              canvas.fillRect(xCell + 1, yCell + bottom - 3, right, 2, fillPaint);
            }
          } 
          // A user letter index of -1 marks an empty cell, which shows only its number in fontSize
          // style. Arrow mode shows no numbers because its clues are drawn in the cells.
          if (current.getUserLetterIndex() == -1) {

            if (current.getClueNumber() > 0 && !arrowMode) {
              String s = Integer.toString(current.getClueNumber());
              numberPaint.setColor(ColorPalette.colorBlack);

              canvas.drawText(s, right * xh + x + left, bottom * yh + y + top, numberPaint);
            }
          } else {
            // Wrong?
            boolean wrongLetter = current.isGivenToUser();
            // A letter shows in wrongLetterColor if it was given to the user or if either of its
            // words is validated. Otherwise it is red when isWrong() holds, else black.
            if (current.getHorizontalWord() != null && current.getHorizontalWord().validated) {
              wrongLetter = true;
            }
            if (current.getVerticalWord() != null && current.getVerticalWord().validated) {
              wrongLetter = true;
            }
            letterPaint.setColor(wrongLetter ? EventJournal.wrongLetterColor : current.isWrong() ? ColorPalette.colorRed : ColorPalette.colorBlack);
            canvas.drawText(current.getUserSelectedLetter(), right * xh + xMiddle + left, bottom * yh + yMiddle + top, letterPaint);
            if (current.getClueNumber() > 0 && !arrowMode) {
              String s = Integer.toString(current.getClueNumber());
              clueNumberPaint.setColor(ColorPalette.colorBlack);
              canvas.drawText(s, right * xh + xSmall + left, bottom * yh + ySmall + top, clueNumberPaint);
            }
          }
        } else if (current.gridType == CellState.CLUE) {
          // CLUE cells are filled light grey; their text is added later by drawArrowClues.
          fillPaint.setColor(ColorPalette.colorLightGray);
          canvas.fillRect(right * xh + left + 1, bottom * yh + top + 1, right - 2, bottom - 2, fillPaint);
        } else if (current.gridType == CellState.BLACK) {
          // decorate black cells in arrow mode
          if (arrowMode) {
            fillPaint.setColor(ColorPalette.colorLightGray);
            int xCell = right * xh + left;
            int yCell = bottom * yh + top;
            int xm = xCell + right / 2;
            int ym = yCell + bottom / 2;
            canvas.save();
            canvas.fillRect(xCell + 1, yCell + 1, right - 2, bottom - 2, fillPaint);
            strokePaint.setStrokeWidth(1);
            // Draws eight ellipses in steps of 45 degrees around the cell centre. The rotations
            // add up, so the first one is 0, and save and restore undo them.
            canvas.rotate(0, xm, ym);
            canvas.drawEllipse(xCell, yCell + 3 * bottom / 8, right / 2, bottom / 4, strokePaint);
            canvas.rotate(45, xm, ym);
            canvas.drawEllipse(xCell, yCell + 3 * bottom / 8, right / 2, bottom / 4, strokePaint);
            canvas.rotate(45, xm, ym);
            canvas.drawEllipse(xCell, yCell + 3 * bottom / 8, right / 2, bottom / 4, strokePaint);
            canvas.rotate(45, xm, ym);
            canvas.drawEllipse(xCell, yCell + 3 * bottom / 8, right / 2, bottom / 4, strokePaint);
            canvas.rotate(45, xm, ym);
            canvas.drawEllipse(xCell, yCell + 3 * bottom / 8, right / 2, bottom / 4, strokePaint);
            canvas.rotate(45, xm, ym);
            canvas.drawEllipse(xCell, yCell + 3 * bottom / 8, right / 2, bottom / 4, strokePaint);
            canvas.rotate(45, xm, ym);
            canvas.drawEllipse(xCell, yCell + 3 * bottom / 8, right / 2, bottom / 4, strokePaint);
            canvas.rotate(45, xm, ym);
            canvas.drawEllipse(xCell, yCell + 3 * bottom / 8, right / 2, bottom / 4, strokePaint);
            canvas.restore();
            strokePaint.setStrokeWidth(4);
          }
        }
      }
    }

    ArrayList<GridWord> words = puzzleView.getBoard().getWords();
    fillPaint.setColor(ColorPalette.colorBlack);
    
    // draw separators between word parts
    for (GridWord word : words) {
      if (word.wordLengths == null || word.multiWordIndex != -1) {
        // only top-level words
        continue;
      }
      // wordLengths gives the part lengths of a multi-part answer. A separator follows the last
      // square of every part except the final one. Example: {3, 4} puts a bar after square index
      // 2.
      int cellIndex = 0;
      int y2 = 0;
      for(int j = 0; j < word.wordLengths.length - 1; j++) {
        int linkCellIndex = cellIndex + word.wordLengths[j] - 1;
        Cell linkCell = word.squares[linkCellIndex];
        cellIndex += word.wordLengths[j];
        if (word.orientation == Orientation.HORIZONTAL) {
          // Compact mode draws a 2 px white gap with a thin black rounded bar. Other modes draw a
          // bar arrowLineWidth thick, centred on the cell boundary.
          if (compactMode) {
            int x2 = (linkCell.x + 1) * right + left - 2;
            fillPaint.setColor(ColorPalette.colorWhite);
            canvas.fillRect(x2 + 1, top + linkCell.y * bottom + 1, 2, bottom - 2, fillPaint);
            fillPaint.setColor(ColorPalette.colorBlack);
            canvas.drawRoundRect(x2 + 2, top + linkCell.y * bottom, 2, bottom, 5, 5, fillPaint);
          } else {
            int x2 = (linkCell.x + 1) * right + left - arrowLineWidth / 2;
            // right boundary of last cell in current word
            canvas.fillRect(x2, top + linkCell.y * bottom, arrowLineWidth, bottom, fillPaint);
          }
        } else {
          if (compactMode) {
            y2 = (linkCell.y + 1) * bottom + top - 2;
            fillPaint.setColor(ColorPalette.colorWhite);
            canvas.fillRect(left + linkCell.x * right + 1, y2 + 1, right - 2, 2, fillPaint);
            fillPaint.setColor(ColorPalette.colorBlack);
            canvas.drawRoundRect(left + linkCell.x * right, y2 + 2, right, 2, 5, 5, fillPaint);
          } else {
            y2 = (linkCell.y + 1) * bottom + top - arrowLineWidth / 2;
          // bottom boundary of last cell in current word
            canvas.fillRect(left + linkCell.x * right, y2, right, arrowLineWidth, fillPaint);
          }
        }
      }
    }
    // Arrow clues are drawn last so they sit on top of the light grey clue cells.
    if (arrowMode) {
      drawArrowClues(canvas);
    }
    canvas.restore();
  }
  
  
  @Override
  public void onEvent(Event event) {
    // A touch that starts and ends inside the view and moves less than one cell is a tap on the
    // cell at the event point.
    if( event.isRelease() && contains(event.getX(), event.getY()) && contains(event.getStartX(), event.getStartY()) ) {
      if (puzzleView == null) {
        return;
      }
      // The tap tolerance is one cell width. The release is marked handled even when it is not a
      // tap. Drags pan the grid but are not marked handled.
      if (event.isTap(right, Integer.MAX_VALUE)) {
        selectCellAt(event.getX(), event.getY());
      }
      event.setHandled(true);
    } else if( event.isDrag() && contains(event.getX(), event.getY()) && displayMode != ZoomMode.DisplayAll ) {
      offsetX += event.getDeltaX();
      offsetY += event.getDeltaY();
      clampOffsets();
      AdRequestHelper.instance.handleScreenChange(this);
    }
  }

  @Override
  public void setSize(int width, int height) {
    super.setSize(width, height);
    
    // Sizing waits until setPuzzle has supplied the board dimensions.
    if (columnCount == 0 || rowCount == 0) {
      return;
    }
    // While AppState.isLoggingEnabled is set, margin and minSize are re-read from screen metrics
    // on every resize.
    if (AppState.isLoggingEnabled) {
      ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
      margin = metrics.toPixelsX(0);
      minSize = metrics.toPixelsX(16);
    }
    // Fit branch: used for every mode except pinch, and for the first pinch sizing. Cells take the
    // smaller of the width fit and the height fit, except ExpandFullWidth, which uses the width
    // fit. Example: 10 columns, 15 rows, 302x302 px gives 30 px cells in ExpandFullWidth, a 450 px
    // tall grid that scrolls.
    if ( displayMode != ZoomMode.ExpandAndPinch || 
        (right == 0 && bottom == 0 && zoomOffset == 0)) {
      right = (width - 2) / columnCount;
      bottom = (height - 2) / rowCount;
      if (displayMode != ZoomMode.ExpandFullWidth) {
        right = bottom = Math.min(right, bottom);
      } else {
        bottom = right;
      }
      if (displayMode == ZoomMode.ExpandAndPinch) {
        // Records the starting zoom so that later resizes in pinch mode keep the same overflow.
        zoomOffset = right * columnCount - width + margin * 2;
      }
    } else {
      // Pinch branch: zoomOffset is taken from the current cell size, and the cell size is rebuilt
      // from the new width plus that overflow.
      if (right != 0) {
        zoomOffset = right * columnCount - width + margin * 2;
      }
      right = bottom = (width + zoomOffset - margin * 2) / columnCount; 
      int remainingX = width - margin * 2 - right * columnCount;
      int remainingY = height - margin * 2 - right * rowCount;
      // If at least a pixel per column and per row is spare in both directions, cells re-fit to
      // the tighter axis. Example with margin 0: 300x500 px, a 10x10 grid and 20 px cells leave
      // 100 and 300 spare, so cells become 300/10 = 30.
      if (remainingX > columnCount && remainingY > rowCount) {
          // invert to stay within fixed area
        if (remainingX <= remainingY) {
          
          right = (width - margin * 2) / columnCount;
          bottom = right;
        } else {
          
          right = (height - margin * 2) / rowCount;
          bottom = right;
        }
        zoomOffset = right * columnCount - width + margin * 2; 
      }
    }
    clampOffsets();
    if (puzzleView != null && right > 0 && arrowMode) {
      wrapClues(true);
    }
  }
  
  /**
   * Returns false only in arrow mode, after wrapping, when this word's clue fit. The word must be
   * one of the board's words, since its index into truncatedClues comes from indexOf.
   */
  public boolean isClueTruncated(GridWord word) {
    if (!arrowMode) {
      return true;
    }
    if (truncatedClues == null) {
      return true;
    }
    int wordIndex = puzzleView.getBoard().getWords().indexOf(word);
    if (wordIndex < truncatedClues.length) {
      return truncatedClues[wordIndex];
    }
    return true;
  }

  public final ZoomMode getDisplayMode() {
    return displayMode;
  }
  
  /**
   * Pinching in lowers zoomOffset, but not below minZoom. minZoom is 0 when the grid fits the
   * view's aspect; otherwise it is the zoom at which the grid height matches the view height.
   * Example with margin 0: a 400x300 view and a 10x10 grid give minZoom = 300 - 400 = -100, so
   * cells of (400 - 100 - 2) / 10 = 29 px.
   */
  public void onPinch(Event event) {
    if (event.getType() != EventType.PINCH || displayMode != ZoomMode.ExpandAndPinch) {
      return;
    }
    int delta = event.getPinchDelta();
    if (event.isPinchIn()) {
      zoomOffset -= delta;
      // ensure that grid has same size or is bigger than screen
      int maxWidth = width * rowCount;
      int maxHeight = height * columnCount;
      int minZoom = 1.0 * maxWidth / maxHeight <= 1 ? 0  : 
        (int)(1.0 * height * columnCount / rowCount - width - margin * 2);
      if (zoomOffset < minZoom) {
        zoomOffset = minZoom;
      }
    } else {
      zoomOffset += delta;
    }
    // A negative zoom means the grid is narrower than the view, so half of the shortfall is used
    // as the left offset.
    if (zoomOffset < 0) {
      offsetX = -(zoomOffset / 2);
    }
    // Cells stay square, with the width reduced by 2 px here rather than by two margins as in
    // setSize.
    right = bottom = (width + zoomOffset - 2) / columnCount; 
    if (puzzleView != null && right > 0 && arrowMode) {
      wrapClues(true);
    }
    clampOffsets();
    AdRequestHelper.instance.invalidateScreen();
  }

  /**
   * wrapClues caches by cell width only, so clue lines already measured with the old face are kept
   * until the cell width changes.
   */
  public void setFontFace(String fontFace) {
    letterPaint.setFontFace(fontFace);
    numberPaint.setFontFace(fontFace);
    clueNumberPaint.setFontFace(fontFace);
  }

  /**
   * Takes effect on the next draw, which reads it when sizing the numbers.
   */
  public void setFontSize(ScaleOption fontSize) {
    this.fontSize = fontSize;

  }


  /**
   * Nothing is recomputed here; the new mode applies from the next setSize and draw.
   */
  public final void setDisplayMode(ZoomMode displayMode) {
    this.displayMode = displayMode;
  }

  /**
   * Resets the line bounds, board dimensions, mode flags and zoom. Zeroing right and bottom makes
   * draw return early until setSize runs, and makes setSize use its fit branch in pinch mode.
   */
  public final void setPuzzle(CrosswordGame puzzle) {
    minLines = 3;
    maxLines = GameCatalog.isFreeEdition ? 3 : 9; 
    this.rowCount = puzzle.getBoard().getHeight();
    this.columnCount = puzzle.getBoard().getWidth();
    this.puzzleView = puzzle;
    this.englishMode = puzzle.getPuzzleConfig().getLanguage() == GridGenerationType.ENGLISH;
    this.compactMode = puzzle.getPuzzleConfig().getLanguage() == GridGenerationType.COMPACT;
    this.arrowMode = puzzle.getPuzzleConfig().getLanguage() == GridGenerationType.ARROW;
    zoomOffset = 0;
    bottom = right = lastCellWidth = 0;
    AdRequestHelper.instance.invalidateScreen();
  }
}
