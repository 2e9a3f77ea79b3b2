package app.crossword2;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.crossword.CrosswordGame;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Label;
import app.screen.AdRequestHelper;
import puzzle.GridWord;
import puzzle.Orientation;
import ui.widgets.Component;

import java.util.ArrayList;

/**
 * The clue list of a crossword: the across clues, then the down clues, each broken into lines
 * that fit its column, with the current word highlighted. Dragging scrolls it; a tap on a clue
 * selects its word. In landscape the down clues get a column of their own.
 */
public class Board extends Component {

  private CrosswordGame game;
  private Label textPaint;
  private Label fillPaint;
  private Color listColor;
  private int lineHeight;
  private int scrollY;
  private boolean clueListMode;
  private boolean pickedClue;
  private boolean portrait = true;
  private boolean scrollPending;

  public Board(Component parent) {
    super(parent);
    textPaint = GlobalContext.platform.createLabel();
    textPaint.setColor(ColorPalette.colorBlack);
    fillPaint = GlobalContext.platform.createLabel();
    fillPaint.setStyle(DrawStyle.FILL);
    setFont(null, 10);
  }

  public void setGame(CrosswordGame game) {
    this.game = game;
    scrollY = 0;
  }

  public void setListColor(Color color) {
    listColor = color;
  }

  /**
   * The size is in the same units as the other word fonts, converted to pixels here.
   */
  public void setFont(String face, int size) {
    textPaint.setFontFace(face);
    textPaint.setTextSize(GlobalContext.platform.getScreenMetrics().toPixelsX(size * 3 / 2));
    lineHeight = textPaint.getTextSize() * 3 / 2;
  }

  /**
   * In clue list mode the list lies over the grid, and picking a clue is reported through
   * hasPickedClue so that the list can close.
   */
  public void setClueListMode(boolean clueListMode) {
    this.clueListMode = clueListMode;
    pickedClue = false;
  }

  public boolean hasPickedClue() {
    return pickedClue;
  }

  public void setPortrait(boolean portrait) {
    this.portrait = portrait;
  }

  /**
   * Showing the list scrolls it to the clue of the current word, when the list is drawn: the
   * screen shows it before laying it out, so its size is the one it has when hidden until then.
   */
  public void setListShown(boolean shown) {
    scrollPending = shown;
  }

  private void scrollToCurrent() {
    if (game != null && game.getCurrentWord() != null) {
      GridWord word = game.getCurrentWord();
      ArrayList<GridWord> column = portrait || word.orientation == Orientation.HORIZONTAL
          ? getClues(true, portrait) : getClues(false, true);
      int top = heightOf(column, Math.max(0, column.indexOf(word)));
      if (top < scrollY || top + linesOf(word).size() * lineHeight > scrollY + height) {
        scrollY = top;
        clampScroll();
      }
    }
  }

  /**
   * Across clues come first, then down clues, each group in the grid's word order.
   */
  private ArrayList<GridWord> getClues(boolean across, boolean down) {
    ArrayList<GridWord> clues = new ArrayList<GridWord>();
    if (game == null || game.getBoard() == null) {
      return clues;
    }
    for (GridWord w : game.getBoard().getWords()) {
      if (across && w.orientation == Orientation.HORIZONTAL) {
        clues.add(w);
      }
    }
    for (GridWord w : game.getBoard().getWords()) {
      if (down && w.orientation != Orientation.HORIZONTAL) {
        clues.add(w);
      }
    }
    return clues;
  }

  /**
   * The clue broken at spaces into lines that fit its column.
   */
  private ArrayList<String> linesOf(GridWord word) {
    int room = (portrait ? width : width / 2) - lineHeight / 2;
    ArrayList<String> lines = new ArrayList<String>();
    String line = "";
    for (String part : word.clue.split(" ")) {
      String longer = line.length() == 0 ? part : line + " " + part;
      if (line.length() > 0 && textPaint.measureWidth(longer) > room) {
        lines.add(line);
        line = part;
      } else {
        line = longer;
      }
    }
    lines.add(line);
    return lines;
  }

  /**
   * The height of the first count clues of a column.
   */
  private int heightOf(ArrayList<GridWord> clues, int count) {
    int h = 0;
    for (int i = 0; i < count; i++) {
      h += linesOf(clues.get(i)).size() * lineHeight;
    }
    return h;
  }

  private void clampScroll() {
    ArrayList<GridWord> across = getClues(true, portrait);
    ArrayList<GridWord> down = getClues(false, !portrait);
    int total = Math.max(heightOf(across, across.size()), heightOf(down, down.size()));
    scrollY = Math.max(0, Math.min(scrollY, total - height));
  }

  /**
   * A list that grows scrolls back as far as its clues leave room.
   */
  @Override
  public void setSize(int width, int height) {
    super.setSize(width, height);
    clampScroll();
  }

  @Override
  public void draw(Canvas2 canvas) {
    if (scrollPending) {
      scrollPending = false;
      scrollToCurrent();
    }
    canvas.save();
    canvas.clipRect(posX, posY, width, height);
    if (listColor != null) {
      fillPaint.setColor(listColor);
      canvas.fillRect(posX, posY, width, height, fillPaint);
    }
    if (portrait) {
      drawColumn(canvas, getClues(true, true), posX, width);
    } else {
      drawColumn(canvas, getClues(true, false), posX, width / 2);
      drawColumn(canvas, getClues(false, true), posX + width / 2, width - width / 2);
    }
    canvas.restore();
  }

  /**
   * A word wider than its column is cut at the column's edge.
   */
  private void drawColumn(Canvas2 canvas, ArrayList<GridWord> clues, int x, int columnWidth) {
    GridWord current = game == null ? null : game.getCurrentWord();
    int pad = lineHeight / 4;
    canvas.clipRect(x, posY, columnWidth, height);
    int y = posY - scrollY;
    for (GridWord w : clues) {
      ArrayList<String> lines = linesOf(w);
      if (w == current) {
        fillPaint.setColor(EventJournal.highlightColor);
        canvas.fillRect(x, y, columnWidth, lines.size() * lineHeight, fillPaint);
      }
      textPaint.setColor(w.validated ? ColorPalette.colorGray : ColorPalette.colorBlack);
      for (String line : lines) {
        canvas.drawText(line, x + pad, y + lineHeight - pad, textPaint);
        y += lineHeight;
      }
    }
    canvas.restore();
  }

  @Override
  public void onEvent(Event event) {
    if (game == null || game.getBoard() == null || lineHeight == 0) {
      return;
    }
    if (event.isDrag() && contains(event.getX(), event.getY())) {
      scrollY -= event.getDeltaY();
      clampScroll();
      event.setHandled(true);
      AdRequestHelper.instance.handleScreenChange(this);
    } else if (event.isClick() && contains(event.getX(), event.getY())) {
      int y = event.getY() - posY + scrollY;
      ArrayList<GridWord> clues = portrait ? getClues(true, true)
          : event.getX() < posX + width / 2 ? getClues(true, false) : getClues(false, true);
      for (GridWord w : clues) {
        y -= linesOf(w).size() * lineHeight;
        if (y < 0) {
          pickedClue = clueListMode;
          game.setCurrentWord(w);
          event.setHandled(true);
          break;
        }
      }
    }
  }
}
