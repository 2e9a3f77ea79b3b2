/*
 * Parentless Component holding static keyboard size ratios and punctuation characters; only
 * subclasses or package code can create it.
 */
package keyboard;

import ui.widgets.Component;

public class KeyboardSettings extends Component {

    public static double widthRatio = 1.5483870967741935;
    public static double heightRatio = 0.6888888888888889;

    public static final char[] punctuation = {' ', '-', '\'', '.', ',', 183, 8217};

    protected KeyboardSettings() {
        super(null);
    }


}
