/*
 * Receives typed characters, enter and delete, plus show and hide notices when made the active
 * keyboard.
 */
package keyboard;

public interface KeyListener
{
	public void onCharacter(char c);
	public void onEnter();
	public void onDelete();
    public void onShow();
    public void onHide();
}
