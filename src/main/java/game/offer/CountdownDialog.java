/*
 * Shows a popup whose title counts down from five, then starts a rewarded video or, with no
 * connection and no video ready, shows an offline notice. start builds the message, creates a
 * repeating platform task with this dialog as callback and opens the popup as the overlay; each
 * onTick lowers the count and rewrites the title. Any selection, including the -1 sent on dismiss,
 * reaches TimerCallback, which stops the task and calls the FinishListener instead.
 */
package game.offer;

import app.catalog.GameCatalog;
import app.core.FullscreenListener;
import app.core.GlobalContext;
import app.core.RetryCallback;
import app.core.StringIds;
import app.core.Timer;
import app.screen.AdRequestHelper;

import ui.widgets.Component;

public class CountdownDialog extends OptionPopup implements RetryCallback {
	FullscreenListener owner;
	private String messageBase, countdownFormat;
	
	private int messageResId = StringIds.coinCostMessage;
	
	private int buttonResId = StringIds.countdownFormat;
	
	private int secondsLeft;
	Timer timer;
	FinishListener finishListener;
	
	private boolean lowCoinMode;
	
	public CountdownDialog(Component parent, FullscreenListener owner) {
		super(parent, 0, true, false, null);
		
		// The superclass is given a null listener, so the countdown's callback is installed here;
		// notifyOnDismiss makes a tap on the dismiss corner reach it as well.
		this.setListener(new TimerCallback());
		this.owner = owner;
		this.setNotifyOnDismiss(true);
	}
	
	private void refreshCountdown() {		
		String countdownLabel = String.format(countdownFormat, secondsLeft);
		setTitle(messageBase + countdownLabel);
	}
	
	public void start(String title, FinishListener listener, boolean lowCoins) {		
		// start must run before onTick or any selection, because the timer and both text formats
		// are set only here.
		finishListener = listener;
		
		this.lowCoinMode = lowCoins;
		
		int coinCost = GameCatalog.getSelectedApp().rewardAmount;
		messageBase = title + "\n\n" + String.format(GlobalContext.platform.getString(messageResId), coinCost) + "\n\n";
				
		countdownFormat = GlobalContext.platform.getString(buttonResId);
		
		secondsLeft = 5;
		
		refreshCountdown();
		timer = GlobalContext.platform.createTask(this, 1000, true);
		
		AdRequestHelper.instance.showOverlay(this);
	}
	
	public boolean hasEnoughCoins() {
		return GlobalContext.platform.getSettings().isRewardedVideoReady();
	}
	
	@Override
	public void onTick() {
		secondsLeft--;
		
		if(secondsLeft == 0) {
			timer.cancel();
			
			if(GlobalContext.platform.checkConnection() || GlobalContext.platform.getSettings().isRewardedVideoReady()) {
				// The reason tells the video request which mode started the countdown.
				String reason = lowCoinMode ? "auto_low_coins" : "auto_not_enough_coins";
				GlobalContext.platform.getSettings().showRewardedVideo(owner, reason);
			}
			else {
				AdRequestHelper.instance.showNoticeById(StringIds.offlineMessage);
			}
			
			// The overlay is closed on both branches once the count ends.
			AdRequestHelper.instance.closeOverlay();
		}
		else {
			refreshCountdown();
			AdRequestHelper.instance.beginTransition();
		}
	}
	
	private class TimerCallback implements OptionPopup.SelectListener {		
		@Override
		public void onSelect(int item) {
			timer.cancel();
			
			if(finishListener != null) {
				finishListener.onFinished();
			}
		}
	}
}
