package app.screen;

import app.layout.LayoutPanel;
import app.graphics.Canvas2;
import app.graphics.Event;

/**
 * Screen with two panes. It forwards draw, events, location and size to whichever pane is active.
 */
public class OrientedScreen extends BaseScreen
{
    protected LayoutPanel landscapePane;
    protected LayoutPanel portraitPane;
    protected LayoutPanel activePane;

    /**
     * createPanes must run before draw or onEvent, which use activePane without a check.
     */
    public void draw(Canvas2 canvas)
    {
        super.draw(canvas);
        this.activePane.draw(canvas);
    }

    public void onEvent(Event event)
    {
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
            // height >= width selects landscapePane. For example, 600x800 gives landscapePane and
            // 800x600 gives portraitPane.
            this.activePane = height >= width ? this.landscapePane : this.portraitPane;
            this.activePane.setSize(width, height);
        }
    }

    protected void addPanes()
    {
        this.addDeferred(this.landscapePane);
        this.addDeferred(this.portraitPane);
    }

    public void createPanes()
    {
        this.landscapePane = new LayoutPanel(this, true);
        this.portraitPane = new LayoutPanel(this, true);
        this.activePane = this.landscapePane;
    }

    public OrientedScreen(String name)
    {
        super(name);
    }
}
