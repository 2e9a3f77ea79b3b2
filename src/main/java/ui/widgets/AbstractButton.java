/*
 * Turns pointer events into click callbacks and a hover flag for a button-like component. onEvent
 * reacts only to events the component contains while it is enabled: a release with a listener may
 * fire onClick and mark the event handled, and any other event updates hovered, calling
 * AdRequestHelper.instance.beginTransition only when the flag flips. handleTap is a separate
 * hit-test path that ignores enabled.
 */
package ui.widgets;

import app.screen.AdRequestHelper;
import app.graphics.Event;

public abstract class AbstractButton extends Component
{
	private int holdTime;
    private ClickListener listener;
    protected boolean hovered = false;
    protected boolean enabled = true;

    public AbstractButton(Component parent)
    {
        this(parent, null);
    }

    public AbstractButton(Component parent, ClickListener listener)
    {
        super(parent);
        this.listener = listener;
        holdTime = 50;
    }

    @Override
    public void onEvent(Event event)
    {
    	if (containsEvent(event) && enabled)
    	{
    		/* Button click */
	        if (listener != null && event.isRelease())
	        {
	        	// A release counts as a click if the press began inside, or if it lasted less than
	        	// holdTime (50) while hovered; a 30-long tap that started outside the bounds still
	        	// clicks.
	        	if (contains(event.getStartX(), event.getStartY())
	        			|| (event.getDuration() < holdTime && hovered))
	        	{
	        		listener.onClick(this);
	        		event.setHandled(true);
	        	}
	        	hovered = false;
	        }
	        
	        /* Hover */
	        else
	        {
	        	boolean hover = false;
	        	if (!event.isRelease() && contains(event.getX(), event.getY()))
	        		hover = true;
	        	
	        	if (hover != hovered)
	        	{
		        	hovered = hover;
		        	AdRequestHelper.instance.beginTransition();
	        	}
	        }
    	}
    }
    
    /** Handle a click for this button. */
    public boolean handleTap(int x, int y)
    {
    	if (contains(x, y))
    	{
    		if (listener != null)
    			listener.onClick(this);
    		return true;
    	}
    	return false;
    }
    
    /** Set the listener for this button. Listener is notified when button is
     * pressed. */
    public final void setListener(ClickListener listener)
    {
        this.listener = listener;
    }
    
    public void setEnabled(boolean enabled)
    {
    	this.enabled = enabled;
    }

    public boolean isEnabled()
    {
    	return enabled;
    }
}
