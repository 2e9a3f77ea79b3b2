/*
 * Draws a rounded scroll thumb over a component and fades it out after activity stops. Subclasses
 * supply the content size and the scrolled amount. Presses inside the component, or calls to
 * showTemporarily, reveal the thumb and arm a one-second delay. DelayCheck ticks re-arm themselves
 * until hideAt passes, and then a FadeStep timer lowers fadeAlpha until the thumb is hidden.
 * onEvent, scheduleHide and both callbacks hold the scroll bar's lock while changing the timer
 * fields, hideAt, fadeAlpha and needsReveal.
 */
package ui.widgets;

import app.core.GlobalContext;
import app.core.RetryCallback;
import app.core.ScreenMetrics;
import app.core.Timer;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Label;
import app.screen.AdRequestHelper;

public abstract class AutoHideScrollBar extends Component {

	/**
	 * Thumb opacity as a percentage: 100 draws the stored color, lower values scale its 128 alpha
	 * down, and FadeStep lowers it by 20 per tick.
	 */
	private int fadeAlpha = 100;
	private boolean vertical;
	private int thickness;
	private int margin;
	private Label paint;
	private Color color;
	private boolean forceShow;
	/**
	 * True while the thumb should be painted; it is set on reveal and cleared when the fade
	 * reaches zero.
	 */
	private boolean needsReveal;
	private Timer fadeTask;
	private Timer stepTask;
	/**
	 * Platform time after which DelayCheck starts fading; presses push it forward instead of
	 * creating new timers.
	 */
	private long hideAt;

	public AutoHideScrollBar(Component parent, boolean isVertical) {
		super(parent);
		vertical = isVertical;
		ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
		thickness = metrics.toPixelsY(5);
		margin = metrics.toPixelsY(3);
		paint = GlobalContext.platform.createLabel();
		color = GlobalContext.platform.createColor(128, 0, 0, 0);
		paint.setColor(color);
		paint.setStyle(DrawStyle.FILL);
	}

	/**
	 * Scrolling is needed only when content beyond the leading inset is longer than the visible
	 * length, and in vertical mode the inset is also taken off the height. Empty or negative
	 * content gives false.
	 */
	private boolean needsScroll() {
		int offset = getLeadingInset();
		int span = getTotalSize() - offset;
		int view = vertical ? height - offset : width;
		if (span <= 0) {
			return false;
		}
		return span > view;
	}

	/**
	 * Restarts the hide cycle: cancels any running fade and pending delay, arms a fresh one-second
	 * DelayCheck, and resets opacity to full so a fading thumb snaps back.
	 */
	private synchronized void scheduleHide() {
		if (stepTask != null) {
			stepTask.cancel();
			stepTask = null;
		}
		if (fadeTask != null) {
			fadeTask.cancel();
		}
		fadeTask = GlobalContext.platform.scheduleTask(new DelayCheck(), 1000, true);
		hideAt = GlobalContext.platform.currentTimeMillis() + 1000;
		fadeAlpha = 100;
	}

	@Override
	public void onEvent(Event sig) {
		if (!containsEvent(sig)) {
			return;
		}
		synchronized (this) {
			if (sig.isPressed()) {
				if (needsScroll()) {
					needsReveal = true;
					// A delay is already pending, so moving hideAt is enough; DelayCheck
					// reschedules itself for the time that remains.
					if (fadeTask != null) {
						hideAt = GlobalContext.platform.currentTimeMillis() + 1000;
					} else {
						scheduleHide();
					}
				}
				// With forceShow set, every press inside also calls beginTransition, even when no
				// scrolling is needed.
				if (forceShow) {
					AdRequestHelper.instance.beginTransition();
				}
			}
		}
	}

	public abstract int getViewSize();

	public int getLeadingInset() {
		return 0;
	}

	public abstract int getTotalSize();

	public void paintBase(Canvas2 g) {
		super.draw(g);
	}

	public void paintThumb(Canvas2 g) {
		if (!needsReveal) {
			return;
		}
		int offset = getLeadingInset();
		int span = getTotalSize() - offset;
		int view = vertical ? height - offset : width;
		if (span == 0 || span <= view) {
			return;
		}
		// Thumb length is the track (view minus both margins) scaled by the visible fraction: view
		// 400, margin 6 and span 1000 give track 388 and chunk 388*388/1000 = 150.
		int chunk = (int) ((view - margin * 2) * ((double) (view - margin * 2) / span));
		// getViewSize() is taken as the scrolled distance out of span - view; with the numbers
		// above and 300 of 600 scrolled, indent = 238*0.5 = 119.
		int indent = (int) ((view - margin * 2 - chunk) * ((double) getViewSize() / (span - view)));
		int alpha = fadeAlpha;
		// Full opacity reuses the stored color, otherwise a new one is built; for example
		// fadeAlpha 60 gives alpha 60*128/100 = 76.
		if (alpha == 100) {
			paint.setColor(color);
		} else {
			alpha = alpha * 128 / 100;
			paint.setColor(GlobalContext.platform.createColor(alpha, 0, 0, 0));
		}
		// Vertical thumbs run along the right edge below the inset, horizontal ones along the
		// bottom edge; the corner radius is half the thickness.
		if (vertical) {
			g.drawRoundRect(
				posX + width - thickness - margin,
				posY + offset + margin + indent,
				thickness,
				chunk,
				thickness / 2,
				thickness / 2,
				paint
			);
		} else {
			g.drawRoundRect(
				posX + margin + indent,
				posY + height - thickness - margin,
				chunk,
				thickness,
				thickness / 2,
				thickness / 2,
				paint
			);
		}
	}

	public void setForceShow(boolean set) {
		forceShow = set;
	}

	public void setVertical(boolean set) {
		vertical = set;
	}

	public void showTemporarily() {
		if (!needsScroll()) {
			return;
		}
		needsReveal = true;
		scheduleHide();
	}

	private class DelayCheck implements RetryCallback {

		@Override
		public void onTick() {
			synchronized (AutoHideScrollBar.this) {
				long now = GlobalContext.platform.currentTimeMillis();
				if (now >= hideAt) {
					if (stepTask != null) {
						stepTask.cancel();
					}
					// The delay is over, so a fade timer with period 50 starts, and fadeTask is
					// cleared so the next press goes through scheduleHide again.
					stepTask = GlobalContext.platform.createTask(new FadeStep(), 50, true);
					fadeTask = null;
					AdRequestHelper.instance.beginTransition();
				} else {
					// A press moved hideAt later while this tick waited, so wait again only for
					// the time left.
					fadeTask = GlobalContext.platform.scheduleTask(new DelayCheck(), (int) (hideAt - now), true);
				}
			}
		}
	}

	private class FadeStep implements RetryCallback {

		@Override
		public void onTick() {
			synchronized (AutoHideScrollBar.this) {
				// Ignores a tick that arrives after scheduleHide has cancelled and cleared this
				// fade.
				if (stepTask == null) {
					return;
				}
				// From 100, five ticks reach 0 (80, 60, 40, 20, 0), after which the thumb stops
				// being painted.
				fadeAlpha -= 20;
				if (fadeAlpha <= 0) {
					needsReveal = false;
					stepTask.cancel();
					stepTask = null;
				}
				AdRequestHelper.instance.beginTransition();
			}
		}
	}
}
