/*
 * Draws a label's text inside a component, either as font text sized with TextFitter or as a row
 * of per-letter handwritten images, optionally split over two lines, outlined or partly struck
 * through. Text comes from textResId when it is non-zero, else from the text field. setSize does
 * the layout: it derives outline padding, the font size or letter images, the optional two-line
 * split and textWidth, and draw then places each line through drawTextLine using that state. Flags
 * such as setOutlined, setAutoFit and setSplitLines only take effect on the next setSize, which
 * setText and setTextResId trigger with the current size.
 */
package ui.widgets;

import java.util.ArrayList;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.keyboard.TextFitter;
import keyboard.KeyboardSettings;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;

public class StyledLabel extends Component
{
	/* Text properties */
	private Alignment alignment = Alignment.CENTER;
    /**
     * Draws the text and also measures widths for layout, resizing and strike offsets.
     */
    private Label textPaint;
    /**
     * Created lazily by ensureStroke and shared by the outline rectangle and the strike line, so
     * it stays null until setOutlined or a strike marker in setText.
     */
    private Label strokePaint;
    private String text;
    private int textResId;
    
    /* Layout */
    private double widthRatio = 0.8;
    /**
     * heightRatio scales the available width passed to fitText, while widthRatio (0.8) scales the
     * available height, crossed relative to their names.
     */
    private double heightRatio = 0.96;
    private int padding;
    private boolean fitToWidth;
    private boolean outlined;
    /**
     * outlineWidth is this fraction of the smaller side and serves as the corner radius;
     * outlinePad is half of it and insets the text.
     */
    private double outlineScale;
    private int outlineWidth;
    private int outlinePad;
    private boolean splitLines;
    private boolean drawAsFill;
    /**
     * Width of the widest laid-out line, used by drawTextLine to align the text.
     */
    private int textWidth;
    /**
     * -1 means no strike; strikeStart and strikeEnd are character indices into the text with
     * markers removed, and the X fields are pixel offsets from the line's left edge.
     */
    private int strikeStart = -1;
    private int strikeEnd;
    private int strikeStartX;
    private int strikeEndX;
    
    /* Handwritten letters */
    private boolean letterTiles;
    /**
     * One entry per character of the whole text, spaces as null, so the second line is read at an
     * offset past the first line and its space.
     */
    private ArrayList<Image> letterImages = new ArrayList<>();
    private int letterWidth;
    private int letterHeight;
    /**
     * Two strings from TextFitter.splitAtSpace while a two-line layout is in use, otherwise null.
     */
    private String[] lines;
    
    /**
     * Resize component to hug the text width. 
     */
	boolean sizeToText;
    
    public StyledLabel(Component parent)
    {
        super(parent);
        init();
    }
    
    public StyledLabel(Component parent, int textResId)
    {
        super(parent);
        this.textResId = textResId;
        init();
    }
    
    public StyledLabel(Component parent, String text)
    {
        // Text set here is not laid out until setSize receives a non-zero size.
        this(parent);
        this.text = text;
    }
    
    private void init()
    {
        textPaint = GlobalContext.platform.createLabel();
        // drawTextLine places each line by its left edge at the vertical middle.
        textPaint.setAlignment(Alignment.LEFT);
        textPaint.setVerticalAlignment(Alignment.CENTER);
        setBackgroundColor(ColorPalette.colorLightBlue);
        // Horizontal inset on each side, 5 x-units converted to pixels.
        padding = GlobalContext.platform.getScreenMetrics().toPixelsX(5);
    }
    
    /**
     * Black stroke of width 4, built once and reused.
     */
    private void ensureStroke()
    {
        if (strokePaint == null)
        {
            strokePaint = GlobalContext.platform.createLabel();
            strokePaint.setStyle(DrawStyle.STROKE);
            strokePaint.setStrokeWidth(4);
            strokePaint.setColor(ColorPalette.colorBlack);
        }
    }

	/**
	 * x comes from alignment and textWidth, then shifts by outlinePad; with posX 10, width 200,
	 * textWidth 120 and centre alignment, x is 10 + 40 = 50. yOffset moves the line from the
	 * vertical middle.
	 */
	private void drawTextLine(Canvas2 canvas, String text, int yOffset,
			int imgOffset)
	{
		int x = posX;
		if (alignment == Alignment.LEFT)
			x += padding;
		else if (alignment == Alignment.RIGHT)
			x += width - textWidth - padding;
		else
			x += (width- textWidth) / 2;
		
		x += outlinePad;
		int y = posY + (height / 2) + yOffset;
        
		/* Letter images? */
        if (letterTiles)
        {
            int nextX = x;
            // Letter tiles are placed from the top edge plus yOffset, not from the middle like
            // font text.
            int nextY = posY + yOffset;
            for (int n = 0; n < text.length(); n++)
            {
                /* Space character stored as null; leads to negative space */
                if (letterImages.get(n + imgOffset) != null)
                    canvas.drawImage(letterImages.get(n + imgOffset), nextX, nextY);
                // Advances for null space entries too, so a space still takes one letter width.
                nextX += letterWidth;
            }
        }
        else
        {
            if (drawAsFill)
                canvas.drawText(text, x, y, textPaint);
            else
                canvas.drawText(text, x, y, textPaint);
        }
        
        /* Strike-through. */
        if (strikeStart != -1)
        {
            /* Stroke thickness scales with the text size */
	        int strokeWidth = Math.max(2, (int)(textPaint.getTextSize() * 0.15));
	        // Thickness is 15% of the text size with a floor of 2: size 40 gives 6, size 10 gives
	        // 1 raised to 2. This changes strokePaint for later outline draws as well.
	        strokePaint.setStrokeWidth(strokeWidth);
	        // Drawn on the same y as the text, from the measured start to end offsets.
	        canvas.drawLine(x + strikeStartX, y, x + strikeEndX, y, strokePaint);
        }
	}
	
	public void setFont(FontStyle fontStyle)
	{
		textPaint.setFontStyle(fontStyle);
	}
	
	public void setHeightRatio(double ratio)
	{
		heightRatio = ratio;
	}
	
    public void setAltDraw(boolean enabled)
    {
        drawAsFill = enabled;
    }

    @Override
    public void draw(Canvas2 canvas)
    {
        super.draw(canvas);

        double x = posX;
        double y = posY;
        
        String text = textResId != 0 ? GlobalContext.platform.getString(textResId)
                : this.text;
        if (text == null)
            return;
        
        /* Draw outline */
        if (outlined)
        {
        	// Reset each draw because a strike line may have left strokePaint with another width.
        	strokePaint.setStrokeWidth(4);
        	canvas.drawRoundRect((int)x, (int)y, width, height,
        			outlineWidth, outlineWidth, strokePaint);
        }
        
        //*** Draw text ***
        if (lines == null)
        {
        	// A single line sits on the vertical middle.
        	drawTextLine(canvas, text, 0, 0);
        }
        else
       	{
       		if (letterTiles)
       		{
       			drawTextLine(canvas, lines[0], 0, 0);
       			// The second tile row starts half the height down and skips the first line's
       			// letters plus the space image.
       			drawTextLine(canvas, lines[1], (int)(height * 0.5), lines[0].length() + 1);
       		}
       		else
       		{
       			// Two font lines sit a quarter of the height above and below the middle.
       			drawTextLine(canvas, lines[0], (int)(height * -0.25), 0);
       			drawTextLine(canvas, lines[1], (int)(height * 0.25), 0);
       		}
       	}
    }

    @Override
    public void setLocation(int x, int y)
    {
        super.setLocation(x, y);
        
        String text = textResId != 0 ? GlobalContext.platform.getString(textResId)
                : this.text;
        if (text == null)
            return;
        
        // Shrinks only, never grows: width 200 and measured 140 move posX by 30 to keep the text
        // centred, then outlined labels add both outline pads back.
        if (!letterTiles && sizeToText && width > 0)
        {
        	int newWidth = textPaint.measureWidth(getText()) + padding * 2;
        	if (newWidth < width)
        	{
            	posX += (width - newWidth) / 2;
        		width = newWidth;
        		super.setSize(width, height);
        	}
        	if (outlined)
        	{
        		width += outlinePad * 2;
        		super.setSize(width, height);
        	}
        }
        
        // Strike offsets depend on the current font size, so they are remeasured here.
        if (strikeStart != -1)
        	updateStrike();
    }

    @Override
    public void setSize(int width, int height)
    {	
    	// Zero sizes leave the previous layout unchanged, so setText before any real size defers
    	// layout.
    	if (width == 0 || height == 0)
    		return;
    	
        super.setSize(width, height);

        String text = textResId != 0 ? GlobalContext.platform.getString(textResId)
        		: this.text;
        if (text == null)
            return;
        
        /* Padding for outline */
        int outlineW, outlineH;
        if (outlined && width > 0 && height > 0)
        {
            // Example: 200x60 at scale 0.2 gives outlineWidth 12 and outlinePad 6; with padding 5,
            // outlineW is 200 - 22 = 178 and outlineH is 60 - 22 = 38.
            outlineW = outlineWidth = (int)(Math.min(width, height)
            		* outlineScale);
            outlineW /= 2;
            outlinePad = outlineW;
        	outlineW = width - (outlinePad + padding) * 2;
            outlineH = height - (outlinePad + padding) * 2;
        }
        else
        {
        	// Without an outline only the width is padded; the full height is available.
        	outlinePad = 0;
        	outlineW = width - padding * 2;
        	outlineH = height;
        }
            
        /* Generate images and determine text size */
        if (letterTiles)
        {        	
            int length = text.length();
            if (length > 0)
            {
            	// Letter width is the height divided by KeyboardSettings.widthRatio, so each tile
            	// keeps that aspect.
            	int xWidth = (int)(outlineH / KeyboardSettings.widthRatio);
            	int xHight = outlineH;
                
                /* Reset line layout */
                lines = null;
                
                /* One line (no spaces) */
                textWidth = xWidth * length;
                
                /* If text too wide, set size and split into two lines */
                if (fitToWidth && textWidth > outlineW)
                {          	
                	//*** Starting width does not fit ***
                	xWidth = outlineW / length;
                	// Letters shrink to share the width evenly: 10 letters in 178 pixels become 17
                	// wide, with height following the same ratio.
                	xHight = (int)(xWidth * KeyboardSettings.widthRatio);
                	textWidth = xWidth * length;
                	
                	// Splitting is tried only when shrinking made letters shorter than half the
                	// height, since two 46% rows then give larger tiles.
                	if (splitLines && xHight < outlineH / 2)
                	{
	                	//*** Can we split into two lines ***
	                	lines = TextFitter.splitAtSpace(text);
	                	if (lines != null)
	                	{
		                	/* Check letter height and width might need reset */
                			xHight = (int)(outlineH * 0.46);
		                	xWidth = (int)(xHight / KeyboardSettings.widthRatio);
		                	int newLength = Math.max(lines[0].length(), lines[1].length());
		                	// If the longer line still overflows at that height, letters are
		                	// narrowed to fit it.
		                	if (newLength * xWidth > outlineW)
		                	{
		                    	xWidth = outlineW / newLength;
			                	xHight = (int)(xWidth * KeyboardSettings.widthRatio);
		                	}	                	
		                	textWidth = newLength * xWidth;
		                	
	                	}
                	}
                }
       
                // Images are regenerated only when the letter height changes or the cache is
                // empty; setText and setTextResId clear it to force a rebuild.
                if (xHight != letterHeight || letterImages.size() == 0)
                {
	                /* Generate letter images */
                	letterImages.clear();
                    letterWidth = xWidth;
                    letterHeight = xHight;
                    
                    for (int n = 0; n < length; n++)
                    {
                        String letter = String.valueOf(text.charAt(n));
                        // A repeated letter reuses the image loaded at its first occurrence
                        // instead of loading it again.
                        int duplicate = text.indexOf(letter.charAt(0));
                        if (letter.equals(" "))
                            letterImages.add(null);
                        else if (duplicate < n)
                            letterImages.add(letterImages.get(duplicate));
                        else
                        {
                            String filename = "hangman/handwritten/hwk-" + letter + ".png";
                            Image img = GlobalContext.platform.loadImage(filename, xWidth, xHight);
                            letterImages.add(img);
                        }
                    }
                }
                
                // Two rows double the height given to the component.
                if (sizeToText)
                    super.setSize(textWidth, lines == null ? letterHeight : letterHeight * 2);
            }
        }

        /* Regular text */
        else
        {
        	/* Fit text size to the available space */
        	if (fitToWidth)
        	{
        		// Returns the largest size fitting the whole text in one line within the scaled
        		// width and height.
        		int textHeight = TextFitter.fitText(text,
        				(int)(outlineW * heightRatio),
        				(int)(outlineH * widthRatio),
        				textPaint);
        	
        		/* Try splitting at space (if multiple words) */
        		if (splitLines)
        		{
        			lines = TextFitter.splitAtSpace(text);
        			if (lines != null)
        			{
        				// Each of the two lines gets half of the scaled height.
        				int split = (int)(outlineH * widthRatio * 0.5);
        				int height1 = TextFitter.fitText(lines[0],
        						(int)(outlineW * heightRatio), split, textPaint);
        				int height2 = TextFitter.fitText(lines[1],
        						(int)(outlineW * heightRatio), split, textPaint);
        				// The smaller of the two sizes makes both lines fit at one common size.
        				int split3 = Math.min(height1, height2);
        			
        				/* Use two lines if the font size gets larger */
        				if (split3 > textHeight)
        				{
        					textHeight = split3;
        				}
        				else
        				{
	        				// Splitting is dropped unless it gives a larger font than one line.
	        				lines = null;
        				}
        			}
        		}
        		textPaint.setTextSize(textHeight);
        	}
            else
            {
            	/* Default text size */
            	textPaint.setTextSize((int)(outlineH * widthRatio));
            }
            
        	//*** Get text dimensions ***
        	if (lines != null)
        		textWidth = Math.max(textPaint.measureWidth(lines[0]), textPaint.measureWidth(lines[1]));
        	else
        		textWidth = textPaint.measureWidth(text);
        	
        	/* Auto resize component */
        	if (sizeToText && outlineH >= 0)
        	{
        		// Width follows the whole text on one line plus padding on both sides.
        		String s = getText();
                this.width = s == null ? 0 : textPaint.measureWidth(s) + padding * 2;
                super.setSize(this.width, height);
            }
        }
    }
    
    /**
     * Start offset is the width of the text before the strike and end adds the struck part's
     * width; needs strike indices valid for the current text.
     */
    public void updateStrike()
    {
    	String text = getText();
    	strikeStartX = textPaint.measureWidth(text.substring(0, strikeStart));
    	strikeEndX = strikeStartX + textPaint.measureWidth(text.substring(strikeStart, strikeEnd));
    }
    
    public String getText()
    {
        if (textResId != 0)
            return GlobalContext.platform.getString(textResId);
        return text;
    }
    
    public int getTextResId()
    {
        return textResId;
    }
    
    public int getTextHeight()
    {
    	return textPaint.getTextSize();
    }
    
    public void setSplitLines(boolean splitLines)
    {
    	this.splitLines = splitLines;
    }
    
    /**
     * The stroke must exist because draw uses strokePaint whenever outlined is set.
     */
    public void setOutlined(boolean b, double scale)
    {
    	outlined = b;
    	outlineScale = scale;
    	ensureStroke();
    }
    
    /**
     * Set whether the text size is fitted to the available space.
     * @param b - true if yes
     */
    public void setAutoFit(boolean b)
    {
        fitToWidth = b;
    }

    /**
     * Only the first marker pair is used: "ab<S>cd</S>e" gives start 2, end 7, strikeEnd 4 and
     * text "abcde", striking "cd". A marker without a later closing tag clears the strike.
     */
    public void setText(String text)
    {
    	if (text != null)
    	{
    		/* Strikethrough text? */
    		int start = text.indexOf("<S>");
    		if (start != -1)
    		{
	    		int end = text.indexOf("</S>");
	    		if (end != -1 && end > start)
	    		{
	    			this.strikeStart = start;
	    			this.strikeEnd = end - 3;
	    			text = text.substring(0, start)
	    					+ text.substring(start + 3, end)
	    					+ text.substring(end + 4);
	    			ensureStroke();
	    		}
	    		else
	    			strikeStart = -1;
    		}
    		else
    			strikeStart = -1;
    	}
        this.text = text;
        // A null text drops only the label's own text, so a text id given before shows again.
        if (text != null)
            textResId = 0;
        // Clearing the cache makes the next setSize reload images for the new letters.
        if (letterTiles)
            letterImages.clear();
        // Relayout with the current size, which does nothing while the size is still zero.
        setSize(width, height);
    }
    
    public void setTextResId(int resId)
    {
    	// Resource text is not parsed for strike markers, so any earlier strike is dropped.
    	strikeStart = -1;
        this.textResId = resId;
        lines = null;
        if (letterTiles)
            letterImages.clear();
        setSize(width, height);
    }
    
    public void setPadding(int pixels)
    {
        this.padding = pixels;
    }
    
    public void setBold()
    {
    	textPaint.setFontStyle(FontStyle.BOLD);
    }
    
    public void setAlignment(Alignment alignment)
    {
        this.alignment = alignment;
    }
    
    public void setColor(Color color)
    {
        textPaint.setColor(color);
    }
    
    /**
     * Control auto-resize of component to fit text contents.
     * @param enabled - true if yes
     */
    public final void setSizeToText(boolean enabled)
    {
        this.sizeToText = enabled;
    }
    
    /**
     * Set the share of the available height used for the text size.
     * @param ratio - fraction of the height
     */
    public void setWidthRatio(double ratio)
    {
        widthRatio = ratio;
    }
    
    /**
     * Overrides the fitted size until the next setSize, and remeasures textWidth from any current
     * two-line split.
     */
    public void setTextSize(int pixels)
    {
        textPaint.setTextSize(pixels);

        /* Measure text */
        String text = textResId != 0 ? GlobalContext.platform.getString(textResId)
                : this.text;
        if (lines != null)
        	textWidth = Math.max(textPaint.measureWidth(lines[0]), textPaint.measureWidth(lines[1]));
        else
        	textWidth = textPaint.measureWidth(text);
        
     	if (strikeStart != -1)
    		updateStrike();
    }
}
