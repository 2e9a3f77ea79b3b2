package app.shop;

import ui.widgets.Component;
import ui.widgets.OptionCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.economy.CatalogSource;
import app.economy.Attempt;
import app.economy.RecordSetBase;
import app.economy.SaveFile;

import app.keyboard2.AppContext;

import app.layout.LayoutPanel;
import app.layout.PageListener;
import app.layout.PagerPanel;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.ScreenMetrics;
import app.core.StringIds;

import app.iap.message.ProductBase;

import app.bytes.DoubleUtil;

import app.catalog.GameCatalog;

import app.screen.AdRequestHelper;
import app.screen.BaseGameView;

import app.settings.GameSettings;

import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.Event;

/**
 * Shows packs in a paged grid, one {@link PackRowView} per page. Packs are split into pages by
 * the selected row/column and filtered by the current filter mode.
 */
public class PackShopView extends Component implements PageListener {
	// Labels for a pack's tier (indexed by tier + 1), shown when the tier is not the page column.
	protected static final int[] LABEL_RES_IDS = { StringIds.noTierLabel, StringIds.firstTierLabel, StringIds.secondTierLabel, StringIds.thirdTierLabel };

	// Background colors that mark the state of a pack cell.
	private static final Color STYLE_PLAIN = ColorPalette.colorLightGray;
	private static final Color STYLE_BOLD = ColorPalette.colorLightBlue;
	private static final Color STYLE_ACCENT = ColorPalette.colorYellow;
	private static final Color STYLE_HIGHLIGHT = ColorPalette.colorOrange;
	private static final Color STYLE_MUTED = ColorPalette.colorRed;

	private int localPlayerId;
	private int baseGap;
	private int gap;
	private int itemSize;
	protected GameSettings parentPanel;

	private LayoutPanel pageScroller;
	private PagerPanel packGrid;
	private ArrayList<Component> rows;
	private CatalogSource packFilter;
	private ArrayList<ArrayList<ProductBase>> cardsByBucket;
	private ArrayList<OptionCell> allPackViews;

	private int bucketCount, selectedRow = -1, selectedColumn = -1;
	private boolean[] filterMask = null;
	private int portraitPackColumns = -1, landscapePackColumns = -1, portraitTileColumns = -1, landscapeTileColumns = -1, viewMode = 1;
	private HashMap<Integer, OptionCell> packViewCache = new HashMap<Integer, OptionCell>();

	private PackShopCallback callback;
	private int filterMode;

	/**
	 * Callback the view publishes to its parent when the user interacts with the grid.
	 */
	public interface PackShopCallback {
		// Whether a product is left out of the grid.
		boolean isPackFiltered(ProductBase p);
		void onPackClicked(PackRowView row, int index);
		void onSelectionChanged();
	}

	/**
	 * One page of the pager: a grid of pack cells that scrolls vertically. Cells are cached
	 * per product number in the shared {@link PackShopView#packViewCache}.
	 */
	public class PackRowView extends Component {
		private ArrayList<ProductBase> packs;
		private int rowIndex, columns, rowCount, cellWidth, cellHeight, maxCount, scrollOffset, scrollLimit;
		private ArrayList<OptionCell> cellViews;

		public PackRowView(Component parent) {
			super(parent);
			cellViews = new ArrayList<OptionCell>();
		}

		// Resolves the background color shown behind each cell.
		private Color styleFor(ProductBase pack)
		{
			if(pack.isAvailable())
				return (!pack.isProcessed() ? STYLE_MUTED : (pack.isVisible() ? STYLE_HIGHLIGHT : STYLE_ACCENT));
			else
				return (pack.isProcessed() ? STYLE_BOLD : STYLE_PLAIN);
		}

		// Formats a fraction as a rounded integer percent.
		private String formatPercent(double fraction)
		{
			double pct = 100 * fraction;
			int wholePart = (int) pct;
			// Rounds half up. Example: 0.425 gives 42.5 and so 43%, while 0.424 gives 42%.
			if(pct - (double) wholePart >= 0.5)
				wholePart += 1;
			return wholePart + "%";
		}

		// Computes the column/row counts and the cell size for the current view mode and area.
		private void layoutGrid() {
			if (width == 0 || height == 0 || packs == null || packs.size() == 0) {
				columns = rowCount = 0;
				return;
			}
			int num = maxCount;
			if (portraitPackColumns != -1) {
				boolean isPortrait = AdRequestHelper.instance.isFinished();
				int size = packs.size();
				if (viewMode == 2) {
					columns = isPortrait ? portraitPackColumns : landscapePackColumns;
					// Example: 10 packs in 3 columns need ceil(10/3) = 4 rows.
					rowCount = (int)Math.min(Math.ceil((double)size/(double)columns), (double)size);
					cellWidth = (width - gap * (columns + 1)) / columns;
					cellHeight = (int)((double)cellWidth*1.32);
				}
				else if (viewMode == 3) {
					columns = isPortrait ? portraitTileColumns : landscapeTileColumns;
					cellWidth = (width - gap * (columns + 1)) / columns;
					rowCount = (int)Math.min(Math.ceil((double)size/(double)columns), (double)size);
					cellHeight = computeItemSize();
				}
				else if (viewMode == 1) {
					double sqrt = Math.sqrt((double)size);
					// Column estimate for view mode 1: about sqrt(size) columns, stretched by the
					// aspect ratio, then rows and columns are re-derived to fit. Example: 12 packs
					// in 600x400 gives round(3.46 * 1.5) = 5 columns, ceil(12/5) = 3 rows, then
					// ceil(12/3) = 4 columns.
					columns = Math.min((int)Math.round(sqrt * ((double)width / (double)height)), size);
					// If the estimate is 0 columns, the double division gives infinity, which the
					// min caps at size, and the next line brings columns back to 1.
					rowCount = (int)Math.min(Math.ceil((double)size/(double)columns), (double)size);
					columns = (int)Math.min(Math.ceil((double)size/(double)rowCount), (double)size);
					cellWidth = (width - gap * (columns + 1)) / columns;
					cellHeight = (height - gap * (rowCount + 1)) / rowCount;
					// Cells narrower than 1/1.4 of their height get one more row, and the counts
					// and sizes are derived again.
					if(columns > 1) {
						int width2 = (int)((double)cellWidth*1.4);
						if(width2 < cellHeight) {
							rowCount++;
							columns = (int)Math.min(Math.ceil((double)size/(double)rowCount), (double)size);
							rowCount = (int)Math.min(Math.ceil((double)size/(double)columns), (double)size);
							cellWidth = (width - gap * (columns + 1)) / columns;
							cellHeight = (height - gap * (rowCount + 1)) / rowCount;
						}
					}
				}
			} else {
				// Without column counts from applyScreenLayout, the grid is sized for maxCount,
				// the largest bucket, so every page gets the same cell size whatever its own pack
				// count.
				double sqrt = Math.sqrt((double)num);
				columns = Math.min((int)Math.round(sqrt * ((double)width / (double)height)), num);
				rowCount = (int)Math.min(Math.ceil((double)num/(double)columns), (double)num);
				columns = (int)Math.min(Math.ceil((double)num/(double)rowCount), (double)num);
				cellWidth = (width - gap * (columns + 1)) / columns;
				cellHeight = (height - gap * (rowCount + 1)) / rowCount;
				if(columns > 1) {
					int width2 = (int)((double)cellWidth*1.4);
					if(width2 < cellHeight) {
						rowCount++;
						columns = (int)Math.min(Math.ceil((double)num/(double)rowCount), (double)num);
						rowCount = (int)Math.min(Math.ceil((double)num/(double)columns), (double)num);
						cellWidth = (width - gap * (columns + 1)) / columns;
						cellHeight = (height - gap * (rowCount + 1)) / rowCount;
					}
				}
			}
		}

		// Places cells at their computed grid positions, shifted by the vertical scroll offset.
		private void positionCells() {
			int x = 0;
			for (int y = 0; y < rowCount; y++) {
				for (int z = 0; z < columns; z++) {
					if(x < cellViews.size()) {
						cellViews.get(x).setLocation(posX + gap + (cellWidth + gap) * z, posY - scrollOffset + gap + (cellHeight + gap) * y);
						x++;
					}
				}
			}
		}

		/**
		 * Total height of the grid at the current layout.
		 */
		@Override
		public int getHeight()
		{
			return rowCount * cellHeight + (rowCount + 1) * gap;
		}

		// Draws only the cells that overlap the visible area of the shop view.
		@Override
		public void draw(Canvas2 canvas) {
			int y1 = PackShopView.this.posY;
			int y2 = PackShopView.this.posY + PackShopView.this.height;
			for (int x = 0; x < cellViews.size() && x < packs.size(); x++) {
				OptionCell cellView = cellViews.get(x);
				if(cellView.posY > y2 || cellView.posY + cellView.height < y1)
					continue;
				ProductBase pack = packs.get(x);
				cellView.setTextColor(pack.getProductId() == localPlayerId ? ColorPalette.colorDarkGreen : ColorPalette.colorBlack);
				if(pack.isEnabled()) {			
					cellView.setRimColor(ColorPalette.colorLightBlue);
					cellView.setProgress(pack.getWeight());
					if(viewMode == 1) {
						// Overwrites the last item each frame, so bindCell must leave a percent as
						// the last item for enabled packs in view mode 1.
						cellView.getItems().set(cellView.getItems().size() - 1, formatPercent(pack.getWeight()));
						cellView.setSize(cellView.getWidth(), cellView.getCurrentHeight());
					}
				}
				cellView.setBackgroundColor2(styleFor(pack));
				cellView.draw(canvas);
			}
		}

		/**
		* Routes click events to the callback and handles drag scrolling. The click maths
		* mirrors {@link #positionCells()}.
		*/
		@Override
		public void onEvent(Event event) {
			if (width == 0 || height == 0 || cellWidth == 0) {
				return;
			}
			if(event.isClick()) {
				int row = (event.getY() - posY + scrollOffset - gap) / (cellHeight + gap);
				// Mirrors positionCells in row-major order. Positions past the last pack are
				// dropped by the range check.
				int item = (event.getX() - posX - gap) / (cellWidth + gap) + row * columns;
				if (item >= 0 && item < packs.size()) {
					callback.onPackClicked(this, item);
				}
			} else if (this.containsEvent(event)) {
				if(event.isDrag()) {
					int delta = event.getDeltaY();
					if(delta != 0) {	
						scrollOffset -= delta;
						if(scrollOffset > scrollLimit)
							scrollOffset = scrollLimit;
						if(scrollOffset < 0)
							scrollOffset = 0;
						positionCells();
					}
				}	
			}
		}

		/**
		* Repositions every cell after the row moves, keeping the scroll offset.
		*/
		@Override
		public void setLocation(int x, int y) {
			super.setLocation(x, y);
			positionCells();
		}

		/**
		* Resizes the row, re-runs {@link #layoutGrid()} and resizes the cells. Also recomputes
		* the scroll limit from the new content height.
		*/
		@Override
		public void setSize(int w, int h) {
			super.setSize(w, h);
			layoutGrid();
			for (int x = 0; x < cellViews.size() && x < packs.size(); x++) {
				cellViews.get(x).setSize(cellWidth, cellHeight);
			}
			// Example: gap 8, cell height 100, 3 rows and h 300 give 8 + 108 * 3 - 300 = 32 px of
			// scroll.
			scrollLimit = gap + (cellHeight + gap) * rowCount - h;
		}

		public ArrayList<ProductBase> getPacks() {
			return packs;
		}

		public void bindAll() {
			if (packs == null || cellViews == null) {
				return;		
			}
			for (int x = 0; x < packs.size() && x < cellViews.size(); x++) {
				bindCell(x);
			}
		}

		public void bindCell(int index)
		{
			ProductBase pack = packs.get(index);
			OptionCell cellView = cellViews.get(index);
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<Integer> itemTypes = new ArrayList<Integer>();
			if(viewMode == 2 || viewMode == 3) {
				String locale = GameCatalog.defaultLocale;
				RecordSetBase rec = (SaveFile)pack;
				String key = rec.findEntry(locale).tag;
				items.add(key);
				if(key.contains(" ")) {
					// Split the text at the space nearest to its middle.
					int space = (key.length() - 1) / 2;
					// Looks outward from the middle, left side first. Example: "ab cd ef" starts
					// at index 3 and finds the space at 2, giving "ab" and "cd ef". The loop bound
					// keeps both indices inside the string.
					for (int z = 0; z < key.length() / 2; z++) {
						if(key.charAt(space - z) == ' ') {
							space -= z;
							break;
						}
						if(key.charAt(space + z + 1) == ' ') {
							space += z + 1;
							break;
						}
					}
					items.add(key.substring(0, space));
					items.add(key.substring(space + 1));
					itemTypes.add(1);
					itemTypes.add(1);
				} else if(locale.equals("th")) {
					// Thai text has no spaces, so a dictionary word break near the middle is used.
					// The second half starts at the break, because no separator is dropped.
					// Without a break only the full text is shown.
					int space = AppContext.getInstance().getDictionary("th").findWordBreak(key, (key.length() - 1) / 2);
					if(space != -1) {
						items.add(key.substring(0, space));
						items.add(key.substring(space));
						itemTypes.add(1);
						itemTypes.add(1);
					}
				}
				// This type belongs to the full text added first, so items and itemTypes stay the
				// same length.
				itemTypes.add(1);
				if(pack.isAvailable()) {
					cellView.setCount(((SaveFile)pack).getEntryValue(locale));
				}
			}
			else {
				if(pack.isEnabled()) {
					items.add(GlobalContext.platform.getString(StringIds.packLabel) + " " + pack.getProductNumber());
					itemTypes.add(1);
					String pct = formatPercent(0);
					items.add(pct);
					itemTypes.add(0);
					cellView.setProgress(0);
					cellView.setLabel(pct);
				}
				else {
					items.add(GlobalContext.platform.getString(StringIds.packLabel) + " " + pack.getProductNumber());
					itemTypes.add(0);
					if (pack.isAvailable()) {
						cellView.setProgress(pack.getRating());
					}
					if (selectedRow == -1) {
						items.add(pack.getSubtitle());
						itemTypes.add(2);
					}
					if(selectedColumn == -1) {
						// The tier must be -1..2, and -1 selects noTierLabel.
						items.add(GlobalContext.platform.getString(LABEL_RES_IDS[pack.getTier() + 1]));
						itemTypes.add(3);
					}
					if (!pack.isAvailable()) {
						ProductBase parent = pack.getParent();
						String counts = "";
						if(GameCatalog.getSelectedApp().categoryId != 33 && GameCatalog.filtered)
						{
							counts = "/" + Integer.toString(pack.getCost());
						}
						if (parent != null && parent.isAvailable() && !DoubleUtil.areEqual(parent.getRating(), 1)) {
							items.add("0*/" + Integer.toString(pack.getEffectiveAdPrice()) + counts);
						}
						else
						{
							items.add(Integer.toString(pack.getEffectiveAdPrice()) + counts);
						}
						itemTypes.add(1);
					}
					String subtitle = pack.getDisplayName();
					if(subtitle != null && subtitle.length() > 0) {
						items.add(subtitle);
						itemTypes.add(4);
					}
					if(pack.isEnabled() && !DoubleUtil.areEqual(pack.getWeight(), 100)) {			
						items.add(formatPercent(pack.getWeight()));
						itemTypes.add(5);
					}
					else if(pack.isAvailable()) {
						items.add(formatPercent(pack.getRating()));
						itemTypes.add(5);
					}
					cellView.setLabel(Integer.toString(pack.getProductNumber()));
				}
			}
			cellView.setItems(items, itemTypes);
			cellView.setSize(cellView.getWidth(), cellView.getCurrentHeight());
		}

		public void setRowIndex(int rowIndex) {
			this.rowIndex = rowIndex;
		}

		// Refreshes the background color and progress of a cell and rebinds its text.
		public void refreshCell(int index)
		{
			OptionCell cellView = cellViews.get(index);
			cellView.setBackgroundColor2(styleFor(packs.get(index)));
			// bindCell sets progress only for some states, so it is cleared first to drop a stale
			// value.
			cellView.setProgress(0);
			bindCell(index);
		}

		/**
		 * Assigns a fresh list of products to this row. Cells are reused from the
		 * shared {@link PackShopView#packViewCache}.
		 */
		public void setPacks(ArrayList<ProductBase> packs, int maxCount) {

			this.packs = packs;
			this.maxCount = maxCount;

			if(viewMode == 2 || viewMode == 3) {
				// Assigned before the sort so it is already set while the sort runs. The bucket
				// list is sorted in place, so cardsByBucket sees the new order.
				SaveFile.activeFilter = filterMask;
				try {
					Collections.sort(packs);
				} catch(Exception ex) {
					System.out.println("PackShopView.setPacksInView() exception thrown in sorting: " + ex.getMessage());
				}
			}

			cellViews.clear();

			for (int x = 0; x < packs.size(); x++) {
				ProductBase pack = packs.get(x);
				// One cell per product number across all pages. Products sharing a number share a
				// cell, and a cached cell keeps its bound text until bindAll runs.
				OptionCell cellView = packViewCache.get(pack.getProductNumber());
				if (cellView == null) {
					cellView = new OptionCell(this, pack, viewMode);
					packViewCache.put(pack.getProductNumber(), cellView);
				}
				cellView.setLayoutMode(viewMode);
				if(viewMode == 2 || viewMode == 3) {
					String locale = GameCatalog.defaultLocale;
					RecordSetBase rec = (SaveFile)pack;
					cellView.setMaxCount(rec.findEntry(locale).requiredCount);
					cellView.setCount(rec.getEntryValue(locale));
				}
				cellViews.add(cellView);
				allPackViews.add(cellView);
			}
			bindAll();

			layoutGrid();
			setSize(width, height);
		}
	}

	// Cell height that lets the rows of both pages share the available height when they
	// fit or nearly fit; otherwise the default item size.
	private int computeItemSize() {
		// Only takes effect once both pages exist. While rebuildRows sets up the first page, rows
		// holds one entry and itemSize is returned.
		int result = -1;
		if (rows.size() == 2) {
			PackRowView view1 = (PackRowView) rows.get(0);
			PackRowView view2 = (PackRowView) rows.get(1);
			if(view2.packs.size() >= 0) {
				int count = view2.packs.size();
 				int columns = AdRequestHelper.instance.isFinished() ? portraitTileColumns : landscapeTileColumns;
				// Side effect: the second page's rowCount is set here, before its own layout runs.
				view2.rowCount = Math.min((int)Math.ceil((double)count/(double)columns), count);
			} 	
			else {
				view2.rowCount = 0;	
			}
			int totalRows = view1.rowCount + view2.rowCount;
			int contentHeight = totalRows * itemSize + (totalRows + 1) * gap;
			if (contentHeight < height - packGrid.getSpacing() - (4 * gap)) {
				// Example: height 800, pager spacing 20, gap 8 leaves 748 px. With 5 rows this
				// gives 748/5 - 8 = 141 px cells. The 1.1 branch uses the same formula, so content
				// up to 10% too tall is shrunk to fit.
				result = ((height - packGrid.getSpacing()) - (4 * gap)) / totalRows - gap;
			} else if (contentHeight < ((double) (height - packGrid.getSpacing() - (4 * gap))) * 1.1) {
				result = ((height - packGrid.getSpacing()) - (4 * gap)) / totalRows - gap;
			} 
		}
		if (result != -1)
			return result;
		else
			return itemSize;
	}

	public PackShopView(Component parent, PackShopCallback callback, int presentationType) {
		super(parent);
		setBackgroundColor(ColorPalette.colorWhite);

		this.callback = callback;
		this.filterMode = 0;
		this.viewMode = presentationType;
	}

	// Decides which page a product belongs to. If both row and column are selected the index
	// combines rank and tier, if only one is set that dimension is used, otherwise bucket 0.
	private int computeBucketIndex(ProductBase p)
	{
		int tier = p.getRank();
		int level = p.getTier();
		if ((selectedRow != -1) && (selectedColumn != -1)) {
			// Pages hold 3 tiers per rank, so rank must be 0..3 and tier 0..2 to fit the 12
			// buckets. Example: rank 2, tier 1 gives bucket 7.
			return (tier * 3) + level;
		} else if (selectedColumn != -1) {
			return level;
		} else if (selectedRow != -1) {
			return tier;
		} else {
			return 0;
		}
	}

	// True when a product counts as completed: view mode 1 compares the rating, the other
	// modes compare the entry value with its minimum and goal.
	private boolean isCompleted(ProductBase p)
	{
		if(viewMode == 1) {
			return DoubleUtil.areEqual(p.getRating(), 1);
		}
		else {
			String locale = GameCatalog.defaultLocale;
			RecordSetBase rec = (SaveFile)p;
			return rec.getEntryValue(locale) >= rec.findEntry(locale).requiredLevel && rec.getEntryValue(locale) >= rec.findEntry(locale).requiredCount;
		}
	}

	// Picks gaps, item size and column counts for the current screen class.
	private void applyScreenLayout() {
		ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
		// On Swing setSize calls this on every resize, so each resize resets the row and column
		// selection to the screen-class defaults below.
		if(metrics.screenType != ScreenMetrics.ScreenType.SMALL_PHONE) { 
			selectedRow = -1;
		}
		baseGap = metrics.screenType == ScreenMetrics.ScreenType.SMALL_PHONE ? metrics.toPixelsY(6) : metrics.toPixelsY(8);
		itemSize = metrics.toPixelsY(metrics.screenType == ScreenMetrics.ScreenType.SMALL_PHONE ? 32 : 48);
		switch (metrics.screenType) {
		case SMALL_PHONE:
			portraitPackColumns = 3;
			landscapePackColumns = 5;
			portraitTileColumns = 2;
			landscapeTileColumns = 3;
			selectedRow = 0;
			break;
		case LARGE_PHONE:
			portraitPackColumns = 3;
			landscapePackColumns = 6;
			portraitTileColumns = 2;
			landscapeTileColumns = 4;
			selectedColumn = 0;
			break;
		case SMALL_TABLET:
			portraitPackColumns = 4;
			landscapePackColumns = 8;
			portraitTileColumns = 2;
			landscapeTileColumns = 4;
			break;
		case LARGE_TABLET:
			portraitPackColumns = 5;
			landscapePackColumns = 8;
			portraitTileColumns = 2;
			landscapeTileColumns = 3;
			break;
		}
	}

	// Shows the page that matches the current row/column selection.
	private void scrollToSelection() {
		int index = 0;
		if (selectedRow != -1 && selectedColumn != -1) {
			// Same formula as computeBucketIndex, so the page shown is the bucket of the
			// selection.
			index = (selectedRow * 3) + selectedColumn;
		} else if (selectedColumn != -1) {
			index = selectedColumn;
		} else if (selectedRow != -1) {
			index = selectedRow;
		}
		packGrid.setCurrentPage(rows.get(index));
	}

	/**
	 * Called by the underlying {@link PagerPanel} when the user swipes between pages. Maps the
	 * new page back to the row/column indices it represents and notifies the callback.
	 */
	@Override
	public void onPageChanged(Component page) {
		int index = rows.indexOf(page);
		if (selectedRow != -1) {
			// Inverts the bucket index. With 3 pager columns, page 7 gives row 2, column 1. With
			// one dimension selected the page index is the bucket index, so it is used as
			// is.
			selectedRow = selectedColumn != -1 ? index / packGrid.getColumns() : index;
		}
		if (selectedColumn != -1) {
			selectedColumn = selectedRow != -1 ? index % packGrid.getColumns() : index;
		}
		callback.onSelectionChanged();
	}

	/**
	 * Splits the catalog into buckets. How many buckets depends on view mode and which
	 * row/column dimensions are selected. Also applies the callback's filtering, the
	 * chosen filter mode and the filter mask.
	 */
	public void rebuildBuckets() {
		if (viewMode == 1) {
			if (selectedRow != -1 && selectedColumn != -1) {
				bucketCount = 12;
			} else if (selectedColumn != -1) {
				bucketCount = 3;
			} else if (selectedRow != -1) {
				bucketCount = 4;
			} else {
				bucketCount = 1;
			}
		}
		else {
			bucketCount = 2;
		}
	
		cardsByBucket = new ArrayList<ArrayList<ProductBase>>();
		for (int i = 0; i < bucketCount; i++) {
			cardsByBucket.add(new ArrayList<ProductBase>());		
		}
		// With no catalog items, every bucket stays empty.
		if(packFilter.getItems() != null) {
			for (ProductBase p : packFilter.getItems()) {
				if (callback.isPackFiltered(p)) {
					continue;
				}
				// A non-zero x drops the product in view mode 1. In the other modes it sends the
				// product to the second page.
				int x = 0;
				switch (filterMode) {
					case 1: if(!p.isAvailable())x = 1;
						break;
					case 2: if(p.isAvailable())x = 1;
						break;
					case 3: if(isCompleted(p))x = 1;
						break;
					case 4: if((!p.isAvailable() || isCompleted(p)))x = 1;
						break;
					case 5: if(!p.isProcessed())x = 1;
						break;
					case 6: if(!p.isAvailable() || p.isVisible()) x = 1;
						break;
					case 7: if(!p.isAvailable() || !p.isVisible()) x = 1;
						break;
					case 8: if(!isCompleted(p)) x = 1;
						break;
				}
				if(viewMode == 1) {
					// A pack with no tier (-1) is on no tier's page.
					if (x == 0 && (selectedColumn == -1 || p.getTier() != -1)) {
						int z = computeBucketIndex(p);
						cardsByBucket.get(z).add(p);
					}
				}
				else {
					// A product stays on the first page only if at least one of its mask indices
					// is set. Every index must be below filterMask.length, and a product with no
					// indices goes to the second page.
					if(filterMask != null) {
						SaveFile ef = (SaveFile)p;
						boolean res = false;
						int[] entries = ef.getSelectedIds();
						for(int i = 0; i < entries.length; i++) {
							if(filterMask[entries[i]])
								res = true;
						}
						if(!res) {
							x = 1;
						}
					}
					if (x != 0) {
						cardsByBucket.get(1).add(p);
					}
					else {
						cardsByBucket.get(0).add(p);
					}
				}
			}
		}
	}

	public int getSelectedColumn() {
		return selectedColumn;
	}

	public int getSelectedRow() {
		return selectedRow;
	}

	public void setupViews(GameSettings aParentPanel) {
		parentPanel = aParentPanel;
		allPackViews = new ArrayList<OptionCell>();
		applyScreenLayout();
		packFilter = CatalogSource.getSource(GameCatalog.getCurrentApp().code);
		packGrid = new PagerPanel(this);
		if (viewMode == 1) {
			packGrid.setColumns(3);
			packGrid.setRows(4);
		}
		else {
			packGrid.setColumns(1);
			packGrid.setRows(2);
			packGrid.setScrolling(true);
		}
		packGrid.setListener(this);   
		pageScroller = new LayoutPanel(this, true);
		pageScroller.addChild(packGrid, 100, 1);
	}

 	/**
	* Whether the catalog source marks the product as available.
	*/
	public boolean isItemAvailable(ProductBase p) {
		return packFilter.isItemAvailable(p.getProductId());
	}

	public void resetScroll() {
		packGrid.resetScroll();
	}

	/**
	 * Needs setupViews and rebuildBuckets to have run first, for allPackViews, packGrid and
	 * cardsByBucket.
	 */
	public void rebuildRows() {
		rows = new ArrayList<Component>();
		allPackViews.clear();
		// The largest bucket size is passed to every page so that the default layout gives all
		// pages the same grid.
		int numCells = 0;
		for (int i = 0; i < bucketCount; i++) {
			int itemSize = cardsByBucket.get(i).size();
			if (itemSize > numCells) {
				numCells = itemSize;
			}		
		}
		for (int i = 0; i < bucketCount; i++) {
			PackRowView view = new PackRowView(this);
			rows.add(view);
			ArrayList<ProductBase> packs = cardsByBucket.get(i);
			view.setRowIndex(i);
			view.setPacks(packs, numCells);
		}
		packGrid.setPages(rows);
		scrollToSelection();
	}

	public void setViewMode(int type) {
		viewMode = type;
		if(allPackViews != null) {
			for(int x= 0; x < allPackViews.size(); x++) {
				allPackViews.get(x).setLayoutMode(type);
			}
		}
	}

	public void setFilterMode(int filterMode) {
		this.filterMode = filterMode;
		parentPanel.setPackViewFilter(filterMode);
		rebuildBuckets();
		rebuildRows();
		AdRequestHelper.instance.invalidateScreen();
	}

	public void setSelectedColumn(int column)
	{
		selectedColumn = column;
		if (column != -1) {
			// Three pager columns match the rank * 3 + tier page index.
			packGrid.setColumns(3);
		}
		else {
			packGrid.setColumns(1);
		}
		rebuildBuckets();
		rebuildRows();
		AdRequestHelper.instance.invalidateScreen();
	}

	public void setFilterMask(boolean[] filterMask, boolean refresh) {
		this.filterMask = filterMask;
		rebuildBuckets();
		// Without refresh, the buckets change but the pages keep their old lists until rebuildRows
		// runs.
		if(refresh) {
			rebuildRows();
			AdRequestHelper.instance.invalidateScreen();
		}
	}

	public void setSelectedRow(int row) {
		selectedRow = row;
		if (row != -1) {
			packGrid.setRows(4);
		}
		else {
			packGrid.setRows(1);
		}
		rebuildBuckets();
		rebuildRows();
		AdRequestHelper.instance.invalidateScreen();
	}

	@Override
	public void draw(Canvas2 canvas) {
		super.draw(canvas);
		pageScroller.draw(canvas);
	}

	// Remembers the lesson id of the active game so the matching pack is drawn highlighted.
	@Override
	public void onResumed() {
		// The active game must be a BaseGameView. With no current game, 0 is stored.
		Attempt game = ((BaseGameView)AdRequestHelper.instance.getTutorialLayer()).getCurrentGame();
		if(game != null)
			localPlayerId = game.getLessonId();
		else
			localPlayerId = 0;
	}

	@Override
	// Forwards events down to the inner pager which performs its own routing.
	public void onEvent(Event event) {
		pageScroller.onEvent(event);
	}

	@Override
	public void setLocation(int x, int y) {
		super.setLocation(x, y);
		pageScroller.setLocation(x, y);
	}

	// On the Swing platform the screen layout is re-applied on every resize.
	@Override
	public void setSize(int w, int h) {
		super.setSize(w, h);
		if (GlobalContext.platform.getPlatform() == Platform.SWING) {
			applyScreenLayout();
		}
		if(viewMode == 2)
			gap = baseGap;
		else if(viewMode == 3)
			gap = baseGap/2;
		pageScroller.setSize(w, h);
	}

	// Stores the flag for a single product in the catalog source.
	public void setPackFlag(ProductBase pack, boolean flag)
	{
		packFilter.unlockSingle(pack.getProductId(), flag);
	}
}
