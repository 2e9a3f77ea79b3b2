package ui.widgets;

public interface FinishListener {
   /**
    * Called once when the FadeScreen has faded out.
    */
   void onFinished(FadeScreen screen);
}
