/*
 * A screen with a back target: BACK switches to the parent, MENU to the default screen, and other
 * keys are left unhandled. With no parent set, no key is handled. The parent can be changed later,
 * so cached screens return to their latest caller.
 */
package app.screen;

import app.graphics.Key;

public class ParentScreen extends BaseScreen
{
    protected BaseScreen parentScreen;

    public ParentScreen(String name, BaseScreen parent)
    {
        super(name);
        this.parentScreen = parent;
    }

    public boolean handleKey(Key keyCode)
    {
        if (this.parentScreen == null)
        {
            return false;
        }
        else if (keyCode == Key.MENU)
        {
            AdRequestHelper.instance.switchScreen(AdRequestHelper.instance.getDefaultScreen());
            return true;
        }
        else if (keyCode == Key.BACK)
        {
            this.goToParent();
            return true;
        }
        else
        {
            return false;
        }
    }

    protected void goToParent()
    {
        // Does nothing when no parent is set.
        if (this.parentScreen != null)
        {
            AdRequestHelper.instance.switchScreen(this.parentScreen);
        }
    }

    public BaseScreen getParentScreen()
    {
        return this.parentScreen;
    }

    public void setParentScreen(BaseScreen parent)
    {
        this.parentScreen = parent;
    }
}
