/*
 * Routes key input to one active KeyListener at a time and tracks whether the owner's focus is
 * captured. attach captures focus through owner.onCapture and swaps in a listener, calling onHide
 * on the old one and onShow on the new one. dismiss releases focus and hides the listener.
 * Characters from the navigator, which the constructor subscribes to, are forwarded only while the
 * owner is the current screen.
 */
package keyboard;

import app.core.CharListener;
import app.screen.AdRequestHelper;

public class KeyboardRouter implements KeyListener, CharListener
{
    private KeyListener current;
    private FocusCallback owner;
    /**
     * True between an attach and the next dismiss or navigator character, so onCapture and
     * onRelease fire once per engagement.
     */
    private boolean engaged;

    public KeyboardRouter(FocusCallback owner)
    {
        this.owner = owner;
        AdRequestHelper.instance.getNavigator().addListener(this);
    }

    @Override public void onEnter()
    {
        dismiss();
    }

    @Override public void onDelete()
    {
        if (current == null) return;
        current.onDelete();
    }

    /**
     * A navigator character ends an on-screen engagement before the screen check, so focus is
     * released even when the character is then dropped; '\b' and 127 both go to onDelete.
     */
    @Override public void onChar(char c)
    {
        if (current == null) return;
        if (engaged)
        {
            engaged = false;
            owner.onRelease();
        }

        if (AdRequestHelper.instance.getCurrentScreen() != owner) return;
        if (c == '\b' || c == 127) current.onDelete();
        else current.onCharacter(c);
    }

    public final KeyListener getCurrent()
    {
        return current;
    }

    @Override public void onShow()
    {
    }

    public void dismiss()
    {
        if (engaged)
        {
            engaged = false;
            owner.onRelease();
        }

        if (current != null)
        {
            current.onHide();
            current = null;
        }
    }

    public final boolean isEngaged()
    {
        return engaged;
    }

    /**
     * Swaps listeners without changing engagement; keyboard must be non-null, and passing the
     * current one hides it and then shows it again.
     */
    public final void replace(KeyListener keyboard)
    {
        if (current != null)
        {
            current.onHide();
        }

        current = keyboard;
        keyboard.onShow();
    }

    public void attach(KeyListener keyboard)
    {
        if (!engaged)
        {
            engaged = true;
            owner.onCapture();
        }

        if (current != keyboard)
        {
            if (current != null)
            {
                current.onHide();
            }

            keyboard.onShow();
            current = keyboard;
        }
    }

    @Override public void onHide()
    {
    }

    /**
     * Forwards directly, skipping the engagement and current-screen checks that onChar applies.
     */
    @Override public void onCharacter(char c)
    {
        if (current == null) return;
        current.onCharacter(c);
    }
}
