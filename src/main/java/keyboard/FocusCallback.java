/*
 * Focus hooks that KeyboardRouter fires on attaching (onCapture) and releasing (onRelease) input.
 */
package keyboard;

public interface FocusCallback
{
	public void onRelease();
	public void onCapture();
}
