/*
 * Runs a repeating 100 ms task that keeps a white background and black text through the first 800
 * of elapsed time, then lowers the first createColor argument of both toward 0. Once elapsed
 * reaches duration the timer is cancelled and onFinish receives this screen.
 */
package ui.widgets;

import app.core.GlobalContext;
import app.core.RetryCallback;
import app.core.Timer;
import app.screen.AdRequestHelper;

public class FadeScreen extends InfoLabel {

    private int duration;
    FinishListener onFinish;
    private int elapsed = 0;

    private Timer timer;

    public FadeScreen(Component parent, int duration, FinishListener onFinish) {
        super(parent);
        this.duration = duration;
        this.onFinish = onFinish;
        this.timer = GlobalContext.platform.createTask(new FadeStep(), 100, true);
    }

    class FadeStep implements RetryCallback {
        @Override
        public void onTick() {
            AdRequestHelper.instance.beginTransition();
            elapsed += 100;
            if (elapsed <= 800) {
                getBackgroundPaint().setColor(GlobalContext.platform.createColor(255, 255, 255, 255));
                setTextColor(GlobalContext.platform.createColor(255, 0, 0, 0));
            } else {
                // With duration 1800 at elapsed 1300 the fraction is 500 / 1000 = 0.5, so (1800 -
                // 650) / 1800 * 255 gives 162; at elapsed 1800 it reaches 0.
                int i = (int) ((duration - elapsed * ((elapsed - 800) / (double)(duration - 800))) / (double) (duration) * 255);
                i = Math.max(i, 0);
                getBackgroundPaint().setColor(GlobalContext.platform.createColor(i, 255, 255, 255));
                setTextColor(GlobalContext.platform.createColor(i, 0, 0, 0));
            }
            if (elapsed >= duration) {
                timer.cancel();
                onFinish.onFinished(FadeScreen.this);
            }
        }
    }
}
