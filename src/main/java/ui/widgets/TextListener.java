package ui.widgets;

public interface TextListener {
   /**
    * Called when the text of a TextInputWidget changes; typing is true while keys are still
    * coming in, false once the text has settled.
    */
   void onTextChanged(String text, boolean typing);
}
