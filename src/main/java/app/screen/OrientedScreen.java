/*
 * Keeps a portrait and a landscape layout panel and forwards drawing, events, location and size to
 * the active one, which is chosen by aspect on each resize. createPanes must run before draw or
 * onEvent, since activePane is null until then.
 */
package app.screen;

import app.layout.LayoutPanel;
import app.graphics.Canvas2;
import app.graphics.Event;

public class OrientedScreen extends BaseScreen
{
    protected LayoutPanel portraitPane;
    protected LayoutPanel landscapePane;
    protected LayoutPanel activePane;

    public void draw(Canvas2 canvas)
    {
        super.draw(canvas);
        this.activePane.draw(canvas);
    }

    public void onEvent(Event event)
    {
        // Events skip the base screen and reach only the active pane.
        this.activePane.onEvent(event);
    }

    public void setLocation(int x, int y)
    {
        super.setLocation(x, y);

        if (this.activePane != null)
        {
            this.activePane.setLocation(x, y);
        }
    }

    public void setSize(int width, int height)
    {
        super.setSize(width, height);

        if (this.activePane != null)
        {
            // height >= width selects portraitPane. For example, 600x800 gives portraitPane and
            // 800x600 gives landscapePane.
            this.activePane = height >= width ? this.portraitPane : this.landscapePane;
            this.activePane.setSize(width, height);
        }
    }

    protected void addPanes()
    {
        this.addDeferred(this.portraitPane);
        this.addDeferred(this.landscapePane);
    }

    public void createPanes()
    {
        this.portraitPane = new LayoutPanel(this, true);
        this.landscapePane = new LayoutPanel(this, true);
        // Portrait stays active until the first setSize chooses by aspect.
        this.activePane = this.portraitPane;
    }

    public OrientedScreen(String name)
    {
        super(name);
    }
}
