/*
 * Component that arranges a title bar and two panels, cluesPanel and gridPanel, inside its bounds.
 * They are either stacked or placed side by side, depending on the tutorial layer's compact flag.
 * setSize works out each panel's size from the puzzle's column-to-row ratio, padding and device
 * metrics, and setLocation then places the panels using those sizes, so setSize must run before
 * setLocation. Nothing is drawn, and no panel is sized, until setPuzzleSize supplies a puzzle.
 * scheduleHint dismisses the title and arms a slide animation that the next setLocation starts.
 */
package app.lists;

import app.core.GlobalContext;
import app.core.Platform;
import app.core.ScreenMetrics;
import app.keyboard.SlideAnimation;
import app.layout.DismissibleLabel;
import app.screen.AdRequestHelper;
import app.shop.GameHud;
import app.graphics.Canvas2;
import puzzle.PuzzleScreen;
import ui.widgets.Component;

public class PuzzleLayout extends Component {

   private Component cluesPanel;
   private Component gridPanel;
   private DismissibleLabel titlePanel;
   /**
    * Source of the grid's columns and rows; while it is null, draw and setSize do nothing beyond
    * the base component.
    */
   private PuzzleScreen puzzleSize;
   private ScreenMetrics deviceInfo;
   private GameHud parentScreen;
   /**
    * Set by scheduleHint and cleared by the next setLocation, which starts the slide.
    */
   private boolean pendingHint;
   /**
    * Side-by-side order: true puts cluesPanel on the left and gridPanel to its right, with the
    * title above gridPanel.
    */
   private boolean gridFirst;
   /**
    * Stacked order: true puts cluesPanel above gridPanel.
    */
   private boolean cluesFirst;
   /**
    * Left shift of 15 units scaled with toPixelsY on Android, zero elsewhere; it is applied only
    * on large phones.
    */
   private int tabletOffset;
   private boolean autoSize;
   /**
    * Share of the width given to cluesPanel side by side, unless a fixed sidebar width or the
    * extra width overrides it.
    */
   private double widthRatio = 0.65D;
   /**
    * Cap on cluesPanel height in stacked mode, as a share of the total height.
    */
   private double heightRatio = 0.75D;
   /**
    * When positive, gridPanel gets at least this width side by side, and at least a fifth of the
    * total; -1 means unset.
    */
   private int fixedSidebarWidth;
   /**
    * When positive, this is the fixed gridPanel height in stacked mode; -1 lets gridPanel take the
    * remaining height.
    */
   private int clueHeight;
   /**
    * Padding applied on both sides of cluesPanel.
    */
   private int paddingY;
   private int paddingX;
   private boolean hideClues;


   public PuzzleLayout(Component parent, Component cluesPanel, DismissibleLabel titlePanel, Component gridPanel, GameHud parentScreen) {
      super(parent);
      this.fixedSidebarWidth = -1;
      this.clueHeight = -1;
      this.cluesPanel = cluesPanel;
      this.titlePanel = titlePanel;
      this.gridPanel = gridPanel;
      this.parentScreen = parentScreen;
      this.gridFirst = this.cluesFirst = true;
      this.deviceInfo = GlobalContext.platform.getScreenMetrics();
      this.tabletOffset = GlobalContext.platform.getPlatform() == Platform.ANDROID?this.deviceInfo.toPixelsY(15):0;
   }

   public void draw(Canvas2 canvas) {
      if(this.puzzleSize != null) {
         super.draw(canvas);
         // The title is drawn only when touchable and not animating; each panel is drawn only when
         // touchable.
         if(this.titlePanel.isTouchable() && !this.titlePanel.isRunning()) {
            this.titlePanel.draw(canvas);
         }

         if(this.gridPanel.isTouchable()) {
            this.gridPanel.draw(canvas);
         }

         if(this.cluesPanel.isTouchable()) {
            this.cluesPanel.draw(canvas);
         }

      }
   }

   public void setLocation(int x, int y) {
      super.setLocation(x, y);
      // Title height counts only while the title is shown, so a hidden title leaves no gap.
      int titleHeight = 0;
      if(this.titlePanel.isTouchable()) {
         titleHeight = this.titlePanel.getCurrentHeight();
      }

      if(AdRequestHelper.instance.getTutorialLayer().isCompact()) {
         if(this.titlePanel.isTouchable()) {
            this.titlePanel.setLocation(x, y);
         }

         // For example, with y 0, title 50, paddingY 4 and cluesPanel height 300, gridPanel lands
         // at 2*4+50+300 = 358.
         if(this.cluesFirst) {
            this.cluesPanel.setLocation(this.paddingX + x, this.paddingY + y + titleHeight);
            this.gridPanel.setLocation(x, 2 * this.paddingY + y + titleHeight + this.cluesPanel.height);
         } else {
            this.gridPanel.setLocation(x, y + titleHeight);
            this.cluesPanel.setLocation(this.paddingX + x, this.paddingY + y + titleHeight + this.gridPanel.height);
         }
      } else {
         // Width that cluesPanel occupies with its padding; gridPanel and the title start to the
         // right of it.
         int sideWidth = this.cluesPanel.width + 2 * this.paddingX;
         if(this.gridFirst) {
            if(this.titlePanel.isTouchable()) {
               this.titlePanel.setLocation(x + sideWidth, y);
            }

            // The large-phone shift moves both panels but not the title, which has already been
            // placed.
            if(this.deviceInfo.screenType == ScreenMetrics.ScreenType.LARGE_PHONE) {
               x += this.tabletOffset;
            }

            this.cluesPanel.setLocation(this.paddingX + x, this.paddingY + y);
            this.gridPanel.setLocation(sideWidth + x, y + titleHeight);
         } else {
            if(this.titlePanel.isTouchable()) {
               this.titlePanel.setLocation(x, y);
            }

            this.gridPanel.setLocation(x, y + titleHeight);
            this.cluesPanel.setLocation(x + this.gridPanel.width + this.paddingX, y + this.paddingY);
         }
      }

      // The flag is cleared before starting, so one scheduleHint gives one animation.
      if(this.pendingHint) {
         this.pendingHint = false;
         (new SlideAnimation(this.titlePanel, this.parentScreen.getNavBar(), this.titlePanel, 50, 10)).start();
      }

   }

   public void setSize(int width, int height) {
      super.setSize(width, height);
      PuzzleScreen puzzle = this.puzzleSize;
      if(puzzle == null) {
         return;
      }

      // For example, a 10-column, 8-row puzzle gives an aspect ratio of 1.25.
      double columns = (double)puzzle.getColumns();
      double rows = (double)this.puzzleSize.getRows();
      double aspectRatio = columns / rows;
      boolean hudVisible = this.parentScreen.isTouchable();
      // Base title size is 80 on large tablets, 70 on other tablets and 50 elsewhere, then scaled
      // with toPixelsX.
      int titleBaseSize = this.deviceInfo.isTablet()?(this.deviceInfo.screenType == ScreenMetrics.ScreenType.LARGE_TABLET?80:70):50;
      int titleHeight = this.deviceInfo.toPixelsX(titleBaseSize);
      boolean compact = AdRequestHelper.instance.getTutorialLayer().isCompact();
      int sidebarWidth = 0;
      if(compact) {
         if(this.titlePanel.isTouchable()) {
            this.titlePanel.setSize(width, titleHeight);
         }

         // Height that fits the given width at the puzzle's ratio; for example, width 500 with no
         // padding and ratio 1.25 gives 400.
         int fittedHeight = (int)((double)(width - 2 * this.paddingX) / aspectRatio);
         int availableHeight;
         // When parentScreen is not touchable, the portrait top-panel height is subtracted.
         if(!hudVisible) {
            availableHeight = height - this.deviceInfo.getTopPanelHeightPortrait();
         } else {
            availableHeight = height;
         }

         int cluesHeight;
         int gridHeight;
         if(!this.gridPanel.isTouchable()) {
            // With gridPanel hidden, cluesPanel takes all the available height, less the title
            // unless clues are hidden.
            cluesHeight = availableHeight - (this.hideClues?0:titleHeight);
            gridHeight = -1;
         } else {
            gridHeight = this.clueHeight;
            if(gridHeight > 0) {
               cluesHeight = availableHeight - gridHeight - (this.hideClues?0:titleHeight);
            } else {
               // cluesPanel gets the fitted height plus padding, capped at heightRatio of the
               // height; for example, 400 against 0.75*1000 = 750 gives 400, and gridPanel later
               // gets 1000-400-50 = 550 with a 50 title.
               cluesHeight = Math.min(fittedHeight + 2 * this.paddingY, (int)((double)height * this.heightRatio));
               gridHeight = -1;
            }
         }

         // Title visibility is set from hideClues here, before the gridPanel height below reads
         // it.
         this.titlePanel.setTouchable(this.isCluesVisible());
         if(!this.parentScreen.isTouchable()) {
            this.parentScreen.setTouchable(true);
         }

         this.cluesPanel.setSize(width - 2 * this.paddingX, cluesHeight - 2 * this.paddingY);
         this.gridPanel.setSize(width, gridHeight == -1?height - cluesHeight - (!this.titlePanel.isTouchable()?0:titleHeight):gridHeight);
      } else {
         int cluesAreaHeight = height - 2 * this.paddingY;
         int cluesWidth;
         if(!this.gridPanel.isTouchable() && this.hideClues) {
            // cluesPanel takes the full width less padding only when gridPanel is hidden and clues
            // are hidden.
            cluesWidth = width - 2 * this.paddingX;
         } else if(this.fixedSidebarWidth > 0) {
            // For example, a fixed width of 150 on width 1000 gives max(150, 200) = 200 for
            // gridPanel and 800 less padding for cluesPanel.
            sidebarWidth = Math.max(this.fixedSidebarWidth, width / 5);
            cluesWidth = width - sidebarWidth - 2 * this.paddingX;
         } else {
            // For example, width 1000 gives 650; without autoSize, height 400 at ratio 1.25 caps
            // it at 500, leaving 500 for gridPanel.
            cluesWidth = (int)((double)width * this.widthRatio);
            if(!this.autoSize) {
               cluesWidth = Math.min((int)((double)cluesAreaHeight * aspectRatio), cluesWidth);
            }

            sidebarWidth = width - cluesWidth - 2 * this.paddingX;
            int extraWidth = this.getExtraWidth();
            // An extra width larger than the computed side width replaces it, and cluesPanel
            // shrinks to match.
            if(extraWidth > sidebarWidth) {
               cluesWidth = width - extraWidth - 2 * this.paddingX;
               sidebarWidth = extraWidth;
            }
         }

         if(this.deviceInfo.screenType == ScreenMetrics.ScreenType.LARGE_PHONE) {
            // Takes off the same offset that setLocation adds to x on large phones, so gridPanel's
            // right edge still meets the component's.
            sidebarWidth -= this.tabletOffset;
         }

         this.titlePanel.setTouchable(this.isCluesVisible());
         int gridHeight;
         if(this.titlePanel.isTouchable()) {
            int titleWidth = width - cluesWidth - 2 * this.paddingX;
            // Title bar height is a quarter of its width, capped at the scaled base size; for
            // example, width 200 gives 50.
            int titleBarHeight = Math.min(titleWidth / 4, this.deviceInfo.toPixelsX(titleBaseSize));
            this.titlePanel.setSize(titleWidth, titleBarHeight);
            gridHeight = height - titleBarHeight;
         } else {
            gridHeight = height;
         }

         this.cluesPanel.setSize(cluesWidth, height - 2 * this.paddingY);
         this.gridPanel.setSize(sidebarWidth, gridHeight);
         this.parentScreen.setTouchable(true);
      }

   }

   public void scheduleHint() {
      this.pendingHint = true;
      // Starts dismissing the title and arms the slide that setLocation starts.
      this.titlePanel.dismiss(100);
   }

   public Component getCluesPanel() {
      return this.cluesPanel;
   }

   public int getExtraWidth() {
      // Zero here; setSize lets a larger value widen gridPanel's side.
      return 0;
   }

   public boolean isCluesVisible() {
      return !this.hideClues;
   }

   public void setPuzzleSize(PuzzleScreen puzzleSize) {
      this.puzzleSize = puzzleSize;
   }

   public void setGridFirst(boolean gridFirst) {
      this.gridFirst = gridFirst;
   }

   public void setCluesFirst(boolean cluesFirst) {
      this.cluesFirst = cluesFirst;
   }

   public void setHideClues(boolean hideClues) {
      this.hideClues = hideClues;
      // Also hides the title, blocks the parent's nav bar and refreshes its icons.
      this.titlePanel.setTouchable(!hideClues);
      this.parentScreen.getNavBar().setBlocked(hideClues);
      this.parentScreen.getNavBar().refreshIcons();
   }

   public void setAutoSize(boolean autoSize) {
      this.autoSize = autoSize;
   }
}
