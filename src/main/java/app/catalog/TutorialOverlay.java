/*
 * Runs a step-by-step tutorial over a main menu screen: a caption in a framed box, Hint objects
 * that draw during a range of steps, and back, quit and next buttons. Steps advance through
 * platform-scheduled FrameCallbacks. Each callback takes a fresh id, and only the one whose id
 * equals activeId may call advance, so moving activeId in resetTimer silences older callbacks.
 * advance runs the hint hooks and moves stepIndex toward stepLimit. When steps run out, it
 * finishes the page if that was requested, or stops. The buttons move pages through goNext and
 * goBack, and finish restores saved panel positions and asks the host to close the game.
 */
package app.catalog;

import app.core.AnalyticsBase;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.RetryCallback;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.core.Timer;
import app.economy.Attempt;
import app.layout.FlexLayout;
import app.layout.SplitPanel;
import app.layout.SplitPanelPair;
import app.screen.AdRequestHelper;
import app.screen.MainMenuScreen;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Image;
import app.graphics.Label;
import ui.widgets.AbstractButton;
import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.CornerStyle;
import ui.widgets.InfoLabel;

import java.util.ArrayList;

public abstract class TutorialOverlay implements ClickListener, StyleListener {
  /**
   * The constructor both claims a new id and makes it active, so the newest callback always
   * supersedes earlier ones; a tick is ignored while the overlay is inactive or the callback is
   * stale.
   */
  public class FrameCallback implements RetryCallback {
    int index;

    @Override
    public void onTick() {
      if (!active)
        return;
      if (index != activeId)
        return;
      advance();
    }

    public FrameCallback() {
      activeId = nextId;
      index = nextId++;
    }
  }

  /**
   * Draws only while owner.stepIndex lies between startIndex and endIndex inclusive, so owner must
   * be assigned before drawing.
   */
  public class Hint {
    protected int startIndex;
    protected int endIndex;

    TutorialOverlay owner;

    public void drawIfActive(Canvas2 c) {
      if (owner.stepIndex < startIndex)
        return;
      if (owner.stepIndex > endIndex)
        return;
      draw(c);
    }

    public void onEnter() {}
    
    
    public void onExit() {}
    
    public void draw(Canvas2 c) {}
  }

  public abstract Attempt getGame();
  
  private int nextId;
  private int activeId;

  /**
   * Cancels any pending task, then moves activeId past every issued id, so a callback already
   * queued also does nothing; the hints are dropped as well.
   */
  private void resetTimer() {
    if (timer != null) {
      timer.cancel();
    }
    activeId = nextId++;
    hints.clear();
  }

  protected int  ringSize;
  private Timer  timer;
  
  protected int spacing;
  protected int  maxPage;

  protected int currentPage;

  private int labelX;

  protected int width;
  protected int height;

  /**
   * stepIndex counts up to this value, one step per timer tick, while there are hints.
   */
  protected int stepLimit;

  protected int minPage;
  protected int stepIndex;

  protected boolean complete;
  protected int pageCount;

  public abstract int computeTop();

  public int getPageCount() { return pageCount; }
  
  /**
   * When this returns false, updateButtons runs the layout on every call.
   */
  public boolean canAdvance() {
    return true;
  }
  
  /**
   * A negative arg leaves out the position value; the screen name is tutorial_ followed by
   * eventName.
   */
  public void logEvent(String eventName, int arg) {
    AnalyticsBase prefs = GlobalContext.platform.getPreferences();
    Object tracker = prefs.createTracker();
    prefs.logEvent(tracker, "game", GameCatalog.getCurrentApp().gameName);
    prefs.logEvent(tracker, "lang_code", GameCatalog.defaultLocale);
    if (arg >= 0) {
      prefs.logEventValue(tracker, "position", arg);
    }
    prefs.logScreen(tracker, "tutorial_" + eventName);
  }
  
  /**
   * Hooks for the current step run before the increment, so a hint whose start and end are equal
   * gets both onEnter and onExit. While hints and steps remain, a new callback is scheduled 100 ms
   * ahead. finishRequested is cleared before resetState, because resetState calls advance again;
   * with no hints left, that nested call only clears the timer and refreshes the buttons.
   */
  public void advance() {
    for (Hint hint : hints) {
      if (stepIndex == hint.startIndex) {
        hint.onEnter();
      }
      if (stepIndex == hint.endIndex) {
        hint.onExit();
      }
    }
    if (hints.size() > 0 && stepIndex < stepLimit) {      
      stepIndex++;
      scheduleTimer(100);
    } else if (finishRequested) {      
      goNext();
      timer = null;
      finishRequested = false;
      resetState();
    } else {
      timer = null;
    }
    updateButtons();
    AdRequestHelper.instance.beginTransition();
  }

  private String text;

  private boolean active;

  public final boolean isActive() {
    return active;
  }
  private boolean finishRequested;

  /**
   * Clears the caption and step data, then calls advance so that the buttons and transition
   * reflect the empty state.
   */
  private void resetState() {
    complete = false;
    hints.clear();
    stepIndex = 0;
    setText(null);
    hints.clear();
    stepLimit = 0;
    advance();
  }
  
  /**
   * The page argument is not used to choose anything; every call invalidates the current timer and
   * hints.
   */
  public void cancelTimer(int page) {
    resetTimer();
  }

  /**
   * Leaving a page partway through its steps first resets the timer and reapplies the panel inset
   * through onStepChanged.
   */
  public void goNext() {
    if (stepIndex < stepLimit) {
      onStepChanged(currentPage);
    }
    ++currentPage;
  }

  /**
   * On page 0 this finishes without success and skips the reset. Otherwise it invalidates the
   * timer, steps back one page, invalidates again if still past page 0, and resets the step state.
   */
  public void goBack() {
    if (currentPage == 0) {
      finish(false);
      return;
    }
    if (currentPage > 0) {
      cancelTimer(currentPage);
      currentPage--;
      if (currentPage > 0) {
        cancelTimer(currentPage);
      }
    }
    resetState();
  }

  private int fingerOffsetX, fingerOffsetY;

  private Image pointer, pointerShadow;

  public void drawHints(Canvas2 c) {
    for (Hint hint : hints) {
      hint.drawIfActive(c);
    }
  }
  
  /**
   * Unlike resetState, this keeps the current page and restarts ticking after 100 ms instead of
   * advancing at once.
   */
  public void restart() {
    cancelTimer(currentPage);
    stepIndex = 0;
    setText(null);
    hints.clear();
    stepLimit = 0;
    scheduleTimer(100);
  }

  public void scheduleTimer(int delay) {
    timer = GlobalContext.platform.scheduleTask(new FrameCallback(), delay, true);
  }
  
  /**
   * active is set first because FrameCallback ticks are ignored while the overlay is inactive.
   */
  public void start() {
    active = true;
    advance();
  }
  
  public final int getButtonHeight() {
    return buttonHeight;
  }
  
  private int topMargin;
  private int textWidth;
  private FlexLayout buttons;
  
  private int margin;
  private int compactMargin;

  protected int getInset() {
    return 0;
  }

  protected MainMenuScreen host;
  
  private SplitPanel landscapeHighlight;
  private SplitPanel portraitHighlight;
  private InfoLabel label;

  /**
   * Stay -1 unless the host is a SplitPanelPair; finish writes them back to the panels.
   */
  private int savedLeftState = -1, savedRightState = -1;

  /**
   * First tries stacked buttons at natural width (-1) with the normal margin. If that is wider
   * than the overlay, it switches to the compact margin, auto size and unstacked items, forced to
   * the overlay width. The row is centred: a width of 400 with 300 px of buttons gives left = 50.
   * The caption sits 20 px above the buttons.
   */
  protected void layoutControls() {

    int top = computeTop();

    buttons.setMargin(margin);
    buttons.setItemsEnabled(false);
    buttons.setStacked(true);

    int textHeight = buttonHeight ;
    buttons.setSize(-1, textHeight);

    if (buttons.getWidth() > width) {
      buttons.setMargin(compactMargin);
      buttons.setAutoSize(true);
      buttons.setItemsEnabled(true);
      buttons.setStacked(false);
      buttons.setSize(width, textHeight);
    }

    int buttonLeft = (width - buttons.getWidth()) / 2;
    buttons.setLocation(buttonLeft, top);
    label.setLocation(labelX, buttons.getPosY() - label.getCurrentHeight() - 20);
  }

  private int buttonHeight;

  private Label fillPaint;
  private Label strokePaint;
  private Button backButton, quitButton, nextButton;
  
  protected ArrayList<Hint> hints = new ArrayList<Hint>();

  /**
   * A square size counts as portrait.
   */
  protected boolean isPortrait() {
    return width <= height;
  }

  /**
   * A zero width or height is ignored. A real size change while active restarts the current page's
   * steps; the panel inset is reapplied on every call.
   */
  @Override
  public void onRangeDeleted(int width, int height) {
    if (width == 0 || height == 0)
      return;
    boolean resized = this.width != width || this.height != height;
    this.width = width;
    this.height = height;
    if (resized && isActive()) {
      restart();
    }
    relayout();
  }

  /**
   * Offers the event to next, quit and back in that order, stopping at the first that consumes it.
   * A press that no button took and that falls outside the caption shows a notice built from two
   * strings.
   */
  public void handlePointer(Event de) {
    nextButton.onEvent(de);
    if (de.isConsumed())
      return;
    quitButton.onEvent(de);
    if (de.isConsumed())
      return;
    backButton.onEvent(de);
    if (de.isPressed() && !de.isConsumed() && !label.containsEvent(de)) {
      String s = GlobalContext.platform.getString(StringIds.stringIdW4);
      String s1 = GlobalContext.platform.getString(StringIds.stringIdX4);
      AdRequestHelper.instance.showNotice(s + ". " + s1);
    }
  }

  public void drawButtons(Canvas2 c) {
    buttons.draw(c);
  }

  /**
   * The buttons are laid out first because setText positions the caption from the buttons' y
   * position.
   */
  @Override
  public void onRangeSelected(int part, int width) {
    layoutControls();
    setText(text);
  }
  
  
  public boolean isReady() {
    Attempt game = getGame();
    return game != null && game.hasSavedState();
  }
  
  /**
   * The next button shows one command while steps remain, another once complete, and a default
   * otherwise. The layout is redone when the command changes, since its text width may differ, or
   * when canAdvance is false.
   */
  protected void updateButtons() {
    int state = nextButton.getCommand();
    if (stepIndex < stepLimit) {
      nextButton.setCommand(StringIds.stringIdW3);
    } else {
      if (complete) {
        nextButton.setCommand(StringIds.stringIdR3);
      } else {
        nextButton.setCommand(StringIds.stringIdq2);
      }
    }
    if (state != nextButton.getCommand() || !canAdvance()) {
      layoutControls();
    }
  }

  /**
   * Draws the frame, then the hints, then the buttons, so the buttons end up on top.
   */
  @Override
  public void onStyleChanged(Canvas2 graphics) {
    if (getText() != null) {
      drawFrame(graphics);
    }
    if (hints.size() > 0) {
      drawHints(graphics);
    }
    drawButtons(graphics);
  }

  /**
   * Panel positions are loaded here and written back in finish. One white fill with alpha 200 is
   * shared by the caption box and all three buttons, and a 2 px black stroke outlines the caption.
   */
  public TutorialOverlay(String prefix, MainMenuScreen host) {
    tutorialId = prefix;
    this.host = host;

    if (host instanceof SplitPanelPair) {
      SplitPanelPair pair = (SplitPanelPair) host;
      landscapeHighlight = pair.getSecondary();
      portraitHighlight = pair.getPrimary();
      savedLeftState = portraitHighlight.loadPosition();
      savedRightState = landscapeHighlight.loadPosition();
    }

    Color shade = GlobalContext.platform.createColor(255, 255, 255, 200);
    fillPaint = GlobalContext.platform.createLabel();
    fillPaint.setStyle(DrawStyle.FILL);
    fillPaint.setColor(shade);
    strokePaint = GlobalContext.platform.createLabel();
    strokePaint.setStrokeWidth(2);
    strokePaint.setStyle(DrawStyle.STROKE);
    strokePaint.setColor(ColorPalette.colorBlack);

    backButton = new Button(host, StringIds.stringIdp, this);
    backButton.setFillColor(shade);
    backButton.setTextColor(ColorPalette.colorBlack);
    backButton.setRaised(false);
    backButton.setCornerStyle(CornerStyle.EDGED);
    quitButton = new Button(host, StringIds.stringIdj4, this);
    quitButton.setFillColor(shade);
    quitButton.setTextColor(ColorPalette.colorBlack);
    quitButton.setRaised(false);
    quitButton.setCornerStyle(CornerStyle.EDGED);
    nextButton = new Button(host, StringIds.stringIdq2, this);
    nextButton.setFillColor(shade);
    nextButton.setTextColor(ColorPalette.colorBlack);
    nextButton.setRaised(false);
    nextButton.setCornerStyle(CornerStyle.EDGED);
    
    ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
    // Button height is 90 on tablets and 60 otherwise, converted with toPixelsX; the caption text
    // width comes from the screen type: 40, 26, 22 or 18.
    buttonHeight = metrics.toPixelsX(metrics.isTablet() ? 90 : 60);
    topMargin = metrics.toPixelsY(50);
    
    ScreenMetrics.ScreenType type = metrics.screenType;
    int bigTextSize = type == ScreenMetrics.ScreenType.LARGE_TABLET ? 40 : type == ScreenMetrics.ScreenType.SMALL_TABLET ? 26 : 
      type == ScreenMetrics.ScreenType.LARGE_PHONE ? 22 : 18; 
        
    textWidth = metrics.toPixelsY(bigTextSize);
    
    buttons = new FlexLayout(host, backButton, quitButton, nextButton);
    buttons.setStacked(true);
    buttons.setPaddingOverride(0);
    compactMargin = metrics.toPixelsY(2);   
    margin = metrics.toPixelsY(metrics.isTablet() ? 30 : 10);
    buttons.setMargin(margin);
    
    label = new InfoLabel(host);    
    label.setWordWrap(false);
    label.setAutoShrink(true);
    label.setTextWidth(textWidth);
    label.setBackgroundColor(null);
    
    // Debug mode loads 20 px mouse pointer images with no offset; otherwise it loads 80 px finger
    // images, offset by half and a quarter of that size.
    if (ScreenMetrics.isDebugEnabled()) {
      fingerOffsetX = fingerOffsetY = 0;      
      int smSize = GlobalContext.platform.getScreenMetrics().toPixelsY(20);
      pointerShadow = GlobalContext.platform.loadImage("web/mouse_pointer_shadow.png", smSize, -1);
      pointer = GlobalContext.platform.loadImage("web/mouse_pointer.png", smSize, -1);
    } else {
      int smSize = GlobalContext.platform.getScreenMetrics().toPixelsY(80);
      pointerShadow = GlobalContext.platform.loadImage("base/finger_shadow.png", smSize, -1);
      pointer = GlobalContext.platform.loadImage("base/finger.png", smSize, -1);
      fingerOffsetX = smSize / 2;
      fingerOffsetY = smSize / 4;
    }    
  }

  /**
   * A null text is stored, so getText returns null and no frame is drawn, but the label keeps its
   * old contents. The label is 90% of the width, starting at 5%: a width of 1000 gives 900 px at x
   * 50. If the single-line, auto-shrunk text is taller than the buttons' y minus 30, it switches
   * to wrapping with its height capped at that value.
   */
  public void setText(String text) {    
    this.text = text;
    if (text != null) {
      label.setWordWrap(false);
      label.setAutoShrink(true);
      label.setText(text);
      label.setTextWidth(textWidth);
      label.setSize((int) (.9 * width), -1);      
      labelX = (int) (.05 * width);
      int bottom = buttons.getPosY() - 30;
      if (label.getCurrentHeight() > bottom) {
        label.setWordWrap(true);
        label.setAutoShrink(false);
        label.setSize(label.getWidth(), bottom);
      }        
      label.setLocation(labelX, buttons.getPosY() - label.getCurrentHeight() - 20);
    }
  }

  /**
   * In portrait the panel from getSecondary is moved to getInset(), and in landscape the one from
   * getPrimary; nothing happens without a SplitPanelPair host.
   */
  public void relayout() {
    if (landscapeHighlight != null) {
      int offset = getInset();
      if (isPortrait()) {
        landscapeHighlight.setPositionFromUser(offset);
      } else {
        portraitHighlight.setPositionFromUser(offset);
      }
    }
  }

  public final String getText() {
    return text;
  }

  public void setFinishRequested(boolean finishRequested) {
    this.finishRequested = finishRequested;
  }

  public String getDescription() {
    return GlobalContext.platform.getString(StringIds.stringIdQ4) + ", " + 
        GlobalContext.platform.getString(StringIds.stringIdR4)
        + ". " +
        GlobalContext.platform.getString(StringIds.stringIdS4);
  }

  public String getHelpText() {
    return GlobalContext.platform.getString(StringIds.stringIdT4) + ". " +
        GlobalContext.platform.getString(StringIds.stringIdU4);
  }
  
  private String tutorialId;
  
  /**
   * Invalidates the timer and hints, then reapplies the same inset to the same panel that relayout
   * chooses.
   */
  public void onStepChanged(int step) {
    resetTimer();
    if (landscapeHighlight != null) {
      (isPortrait() ? landscapeHighlight : portraitHighlight).setPositionFromUser(getInset());
    }
  }

  /**
   * Back and next do nothing until isReady is true. Next on the last page logs end and finishes
   * with success, and quit logs the current page and finishes without success. Back, a non-final
   * next and any other button all end in resetState.
   */
  @Override
  public void onClick(AbstractButton button) {
    if (button == backButton) {
      if (!isReady())
        return;
      goBack();
      return;
    } else if (button == nextButton) {
      if (!isReady())
        return;

      if (currentPage < getPageCount() - 1) {
        goNext();
      } else {
        logEvent("end", -1);
        finish(true);
        return;
      }
      
    } else if (button == quitButton) {
      logEvent("quit", currentPage);
      finish(false);
      return; 
    }    
    resetState();
  }

  /**
   * Restores both panels to the positions loaded at construction, deactivates, invalidates any
   * queued callback, then lets the host close the game with the success flag.
   */
  public void finish(boolean success) {
    if (landscapeHighlight != null) {
      portraitHighlight.setPosition(savedLeftState);
      landscapeHighlight.setPosition(savedRightState);
    }
    active = false;
    resetTimer();    
    host.closeGame(success);
  }


  /**
   * Fills and then strokes a rounded rectangle (radius 5) at the label's bounds before drawing the
   * label, so the text sits on top.
   */
  public void drawFrame(Canvas2 c) {
    c.drawRoundRect(label.getPosX(), label.getPosY(), label.getWidth(), label.getCurrentHeight(), 5, 5, fillPaint);
    c.drawRoundRect(label.getPosX(), label.getPosY(), label.getWidth(), label.getCurrentHeight(), 5, 5, strokePaint);
    label.draw(c);
  }
}
