/*
 * Shows a single, lazily built screen listing storage-recovery steps that other code registers,
 * each rendered through its own decorate call. getInstance builds the layout once. open re-checks
 * each step's isEnabled, updates which rows accept touches and switches to the screen.
 */
package app.shop;

import java.util.ArrayList;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.StringIds;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import app.settings.Themeable;
import ui.widgets.BasicPanel;
import ui.widgets.Component;
import ui.widgets.InfoLabel;

/** Screen that lists the registered storage-recovery steps. */
public class RecoverStoragePage extends TitledInputScreen {

	private static RecoverStoragePage instance;
	/**
	 * Shared by all callers; steps must be registered before the first getInstance call, because
	 * the layout is built only once from this list.
	 */
	private static ArrayList<Themeable> steps = new ArrayList<>();
	private LayoutPanel contentPanel;
	/**
	 * Separator panels, one fewer than the steps: three steps give two separators, and a single
	 * step gives null.
	 */
	private BasicPanel[] stepRows; 
	private InfoLabel statusLabel;

	private RecoverStoragePage(String title, BaseScreen parent) {
		super(title, parent);
	}

	public static void registerStep(Themeable step) {
		steps.add(step);
	}

	/** Build the content panel with the status label and one row per step, separated by panels. */
	private void buildUi() {
		int stepCount, space;
		BasicPanel sep;
		Component step;
		LayoutPanel p;
		InfoLabel message; 
		
		instance.setTitleSize(StringIds.recoverStorageTitle);
		p = contentPanel = new LayoutPanel(contentPanel, true);
		setContent(contentPanel);
		statusLabel = new InfoLabel(contentPanel);
		message = statusLabel;
		p.addChild(message, 100, 1);
		statusLabel.setTextResId(StringIds.recoverStorageStatus);
		statusLabel.setWordWrap(false);
		// Separators are 4 units tall, converted to pixels.
		space = GlobalContext.platform.getScreenMetrics().toPixelsY(4);
		stepCount = steps.size();
		stepRows = stepCount <= 1 ? null : new BasicPanel[steps.size() - 1];
		for (int k = 0; k < stepCount; k++) {
			if (k > 0) {
				sep = new BasicPanel(contentPanel, ColorPalette.colorBlack);
				p.addChild(stepRows[k-1] = sep, space, 2);
			}
			step = steps.get(k).decorate(contentPanel);
			p.addChild(step, 100, 1);
		}
	}

	public static RecoverStoragePage getInstance() {
		if (instance == null) {
			instance = new RecoverStoragePage("RecoverStorage", null);
			instance.buildUi();
		}
		return instance;
	}

	public static void open(BaseScreen parent) {
		boolean available;
		getInstance();
		instance.setParentScreen(parent);
		available = false;
		for (int k = 0; k < steps.size(); k++) {
			boolean done = steps.get(k).isEnabled();
			if (done)
				available = true;
			if (k > 0) {
				// The separator above step k takes touches only when step k is enabled.
				instance.stepRows[k - 1].setTouchable(done);
			}
		}
		// The status label takes touches only when no step is enabled.
		instance.statusLabel.setTouchable(!available);
		AdRequestHelper.instance.switchScreen(instance);
	}

	public void onResumed() {
		// Reapplies the status text each time the screen is resumed.
		statusLabel.setTextResId(StringIds.recoverStorageStatus);
	}

}
