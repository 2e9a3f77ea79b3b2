/*
 * Moves and resizes a component step by step on a repeating platform timer, going from one
 * component's bounds to another's. start() records both sets of bounds, creates the timer with
 * this object as its callback and registers itself as the tutorial layer's input listener. Each
 * onTick moves one step and requests a transition. The tick after the last step cancels the timer,
 * sets touchability, calls the target's onComplete and detaches the listener. Style changes redraw
 * the target.
 */
package app.keyboard;

import app.catalog.StyleListener;
import app.core.GlobalContext;
import app.core.RetryCallback;
import app.core.Timer;
import app.screen.AdRequestHelper;
import app.graphics.Canvas2;
import ui.widgets.Component;

public class SlideAnimation implements StyleListener, RetryCallback {
	private Timer tween;
	private int stepIndex;
	private Component target;
	private Component startPos;
	private Component endPos;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int destX;
	private int destY;
	private int srcX;
	private int srcY;
	private int duration;
	private int steps;
	private boolean hasMiddle;

	@Override
	public void onRangeSelected(int start, int count) {
	}

	@Override
	public void onRangeDeleted(int start, int count) {
	}

	public SlideAnimation(Component target, Component end, int duration, int steps) {
		this.target = target;
		this.startPos = target;
		this.endPos = end;
		this.duration = duration;
		this.steps = steps;
		this.hasMiddle = false;
	}

	public SlideAnimation(Component target, Component middle, Component end, int duration, int steps) {
		this.target = target;
		this.startPos = middle;
		this.endPos = end;
		this.duration = duration;
		this.steps = steps;
		this.hasMiddle = true;
	}

	@Override
	public void onStyleChanged(Canvas2 canvas) {
		this.target.draw(canvas);
	}

	public void start() {
		this.tween = GlobalContext.platform.createTask(this, this.duration, true);
		this.startX = this.startPos.posX;
		this.startY = this.startPos.posY;
		// endX/endY hold the start component's width and height, and srcX/srcY below hold the end
		// component's size; the names do not match their contents.
		this.endX = this.startPos.width;
		this.endY = this.startPos.height;
		this.destX = this.endPos.posX;
		this.destY = this.endPos.posY;
		this.srcX = this.endPos.width;
		this.srcY = this.endPos.height;
		// Starting at 1 makes the first tick already move one step; ticks 1..steps animate and the
		// next tick finishes.
		this.stepIndex = 1;
		// In the two-component form startPos is the target itself, so only the three-component
		// form has to jump the target to the middle bounds first.
		if (this.hasMiddle) {
			this.target.setSize(this.endX, this.endY);
			this.target.setLocation(this.startX, this.startY);
		}

		AdRequestHelper.instance.getTutorialLayer().setInputListener(this);
	}

	@Override
	public void onTick() {
		// A steps value of zero or less finishes on the first tick, so the divisions below never
		// see a zero divisor.
		if (this.stepIndex > this.steps) {
			this.tween.cancel();
			// The target stays touchable only in the three-component form.
			this.target.setTouchable(this.hasMiddle);
			((AnimationTarget) this.target).onComplete();
			AdRequestHelper.instance.getTutorialLayer().setInputListener(null);
			AdRequestHelper.instance.beginTransition();
		} else {
			// Position moves linearly from start toward dest and size from start size toward end
			// size; with steps 4, x 0→100 and width 40→80, step 1 gives x 25 and width 80 +
			// (40-80)*3/4 = 50.
			int curX = this.startX + (this.destX - this.startX) * this.stepIndex / this.steps;
			int curY = this.startY + (this.destY - this.startY) * this.stepIndex / this.steps;
			int curW = this.srcX + (this.endX - this.srcX) * (this.steps - this.stepIndex) / this.steps;
			int curH = this.srcY + (this.endY - this.srcY) * (this.steps - this.stepIndex) / this.steps;
			this.target.setSize(curW, curH);
			this.target.setLocation(curX, curY);
			++this.stepIndex;
			AdRequestHelper.instance.beginTransition();
		}
	}
}
