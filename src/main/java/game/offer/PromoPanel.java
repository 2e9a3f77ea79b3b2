/*
 * Draws a full-screen promo: a background picked by orientation, a title (on two lines in portrait
 * full-text mode when it has a space or hyphen), body text, a feature image, a description label,
 * and a download button beside footer text. setSize computes every inset, gap, text size and
 * image, so it must run with a positive size before draw. draw stacks the parts top to bottom and
 * records where the button and the footer area lie. onEvent tests clicks against those two areas,
 * reports YES or THIRD to the ChoiceListener and closes the overlay.
 */
package game.offer;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.catalog.TextUtils2;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.StringIds;
import app.keyboard.HitRect;
import app.keyboard.TextFitter;
import app.screen.AdRequestHelper;

import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;

import ui.widgets.Component;
import ui.widgets.InfoLabel;

public class PromoPanel extends Component {		
	
	private Label fillPaint, strokePaint, textPaint;
	
	private ChoiceListener listener;
	
	private Image featureImage;
	
	private Image downloadButton;
	
	private HitRect yesBounds = new HitRect(), thirdBounds = new HitRect();

	private boolean compactLayout, showFullText;
	
	private int titleGap, rowGap, footerGap, bottomGap, textLineHeight, buttonHeight, gapUnit, sideInset, topInset, contentWidth, contentHeight;

	private String bodyText, footerText, actionText, titleText, subtitleLines[], actionLines[], titleWords[];
	
	private InfoLabel titleLabel;
	
	public PromoPanel(Component parent, boolean showFullText, ChoiceListener listener, boolean compact) {
		super(parent);

		initPaints();
		
		this.listener = listener;

		titleLabel = new InfoLabel(this);

		this.compactLayout = compact;
		
		this.showFullText = showFullText;
	}
	
	@Override
	public void draw(Canvas2 canvas) {
		super.draw(canvas);
		
		// pad and pady are the content's left and top. rm is half of contentWidth less 2*rowGap,
		// which centres the feature image that setSize loads 2*rowGap wide.
		int pad = posX + sideInset, pady = posY + topInset, rm = (contentWidth - rowGap * 2) / 2;
		
		textPaint.setColor(ColorPalette.colorLightBlue);
		textPaint.setOutlineColor(ColorPalette.colorBlack);
		// buttonHeight holds the fitted title text size computed in setSize.
		textPaint.setTextSize(buttonHeight);
		if(titleWords != null) {
			// Each title line is centred in its own buttonHeight band, and the body starts a
			// quarter band below the second line; the single-line branch keeps the same
			// quarter-band gap.
			canvas.drawText(titleWords[0], pad + contentWidth / 2, pady + buttonHeight / 2, textPaint);
			canvas.drawText(titleWords[1], pad + contentWidth / 2, pady + buttonHeight + buttonHeight / 2, textPaint);
			
			textPaint.setColor(ColorPalette.colorBlack);
			textPaint.setTextSize(buttonHeight / 2);

			canvas.drawTextBlock(bodyText, pad + contentWidth / 2, pady + buttonHeight + buttonHeight * 5 / 4, textPaint);
		}
		else {
			canvas.drawText(titleText, pad + contentWidth / 2, pady + buttonHeight / 2, textPaint);

			textPaint.setColor(ColorPalette.colorBlack);
			textPaint.setTextSize(buttonHeight / 2);
			canvas.drawTextBlock(bodyText, pad + contentWidth / 2, pady + buttonHeight * 5 / 4, textPaint);
		}

		// Each section moves pady down by its height from setSize plus gapUnit: titleGap, then the
		// feature image's rowGap, then the label's footerGap.
		pady += titleGap + gapUnit;
		
		canvas.drawImage(featureImage, pad + rm, pady);

		pady += rowGap + gapUnit;
		
		titleLabel.setLocation(pad, pady);
		titleLabel.draw(canvas);
		
		pady += footerGap + gapUnit;
		
		// The button is inset a tenth of the content width in portrait and a fifth in landscape;
		// setSize uses the same divisor for the footer hit width and the footer text width.
		int side = width < height ? 10 : 5, yesOffset = contentWidth / side, thirdOffset = 0;

		int yApos = pad + yesOffset;
		
		// Only the corner is set here, since the width and height come from setSize, so clicks can
		// match only after a draw.
		yesBounds.left = yApos;
		yesBounds.top = pady;
		
		canvas.drawImage(downloadButton, yApos, pady);

		// Example: contentWidth 600, portrait inset 60, button 300 wide: (600-60-300)/2 = 120,
		// plus pad+60+300, gives pad+480, the middle of the space right of the button.
		thirdOffset = (contentWidth - yesOffset - downloadButton.getWidth()) / 2;

		thirdOffset += yApos + downloadButton.getWidth();
		
		textPaint.setTextSize(textLineHeight);
		textPaint.setColor(ColorPalette.colorWhite);
		textPaint.setAlignment(Alignment.CENTER);
		
		// The action text is centered on the left 68% of the button
		int actionTextWidth = (int)(downloadButton.getWidth() * 0.68);
		
		if(actionLines != null) {
			// The two lines sit half a line above and below the button's middle.
			canvas.drawText(actionLines[0], yApos + actionTextWidth / 2, pady + (downloadButton.getHeight() - textLineHeight) / 2, textPaint);
			canvas.drawText(actionLines[1], yApos + actionTextWidth / 2, pady + (downloadButton.getHeight() + textLineHeight) / 2, textPaint);
		}
		else {
			canvas.drawText(actionText, yApos + actionTextWidth / 2, pady + downloadButton.getHeight() / 2, textPaint);
		}
		
		textPaint.setColor(ColorPalette.colorBlack);
		
		// The footer area starts at the button's right edge; its width from setSize runs to the
		// content's right edge.
		thirdBounds.left = pad + yesOffset + downloadButton.getWidth();
		thirdBounds.top = pady;
		
		if(subtitleLines != null) {
			canvas.drawTextBlock(subtitleLines[0], thirdOffset, pady + (downloadButton.getHeight() - textLineHeight) / 2, textPaint);
			canvas.drawTextBlock(subtitleLines[1], thirdOffset, pady + (downloadButton.getHeight() + textLineHeight) / 2, textPaint);
		}
		else {
			canvas.drawTextBlock(footerText, thirdOffset, pady + downloadButton.getHeight() / 2, textPaint);
		}
	}
	
	@Override
	public void onEvent(Event event) {	
		if(event.isClick())	{
			// Each area is tested on its own, and listener must be non-null; both close the
			// overlay after reporting.
			if(yesBounds.contains(event.getX(), event.getY())) {
				listener.onChoice(PromoChoice.YES);
				AdRequestHelper.instance.closeOverlay();
			}

			if(thirdBounds.contains(event.getX(), event.getY())) {
				listener.onChoice(PromoChoice.THIRD);
				AdRequestHelper.instance.closeOverlay();
			}
		}
	}
	
	@Override
	public void setLocation(int x, int y) {
		super.setLocation(x, y);
	}
	
	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		
		// An early return leaves earlier layout values in place; draw needs at least one call with
		// both sides non-zero.
		if(width == 0 || height == 0) {
			return;
		}
		
		if(width > height) {
			setBackgroundName("promoicons/AA/aa_promo_background_landscape.jpg");
		} else {
			setBackgroundName("promoicons/AA/aa_promo_background_portrait.jpg");
		}
		
		setSizeMode(1);
						
		// Example: 1000x800 without compact gives sideInset 50, topInset 64 and content 900x672.
		sideInset = (int)(width * (compactLayout ? 0.10 : 0.05)); 
		topInset = (int)(height * (compactLayout ? 0.12 : 0.08));
		
		contentWidth = width - sideInset * 2;
		contentHeight = height - topInset * 2;

		titleLabel.setBackgroundColor(null);
		
		AppInfo app =  GameCatalog.getAppById(33);
		
		titleText = showFullText ? GameCatalog.getLocalizedTitle(GameCatalog.defaultLocale) : app.getLabel();
		
		// The title is split only in portrait full-text mode, and only when it has a space or
		// hyphen to split at.
		if(showFullText && width < height && (titleText.contains(" ") || titleText.contains("-"))) {
			titleWords = TextUtils2.splitLabel(titleText);
		}
		else {
			titleWords = null;
		}
		
		bodyText = GlobalContext.platform.getString(StringIds.promoBody);
		actionText = GlobalContext.platform.getString(StringIds.promoAction);
		footerText = GlobalContext.platform.getString(StringIds.promoFooter);
		
		titleLabel.setText(GlobalContext.platform.getString(StringIds.promoDescription));
		
		// Continuing the example: titleGap 80, rowGap min(188, 450) = 188, footerGap 302 and
		// bottomGap 100.
		titleGap = (int)(height * 0.10);
		rowGap = Math.min((int)(contentHeight * 0.28), contentWidth / 2);

		footerGap = (int)(contentHeight * 0.45);
		bottomGap = (int)(contentHeight * 0.15);
		
		// Small gap unit for vertical spacing
		gapUnit = (int)(contentHeight * 0.01999999999999999) / 3;
				
		if(titleWords != null) {
			// Each line may use up to 37.5% of titleGap within 90% of the content width; the
			// smaller fitted size is kept so both lines match.
			buttonHeight = (int)(titleGap * 0.375);
			
			int firstLineHeight = TextFitter.fitText(titleWords[0], (int)(contentWidth * 0.9), buttonHeight, textPaint);
			buttonHeight = Math.min(firstLineHeight, TextFitter.fitText(titleWords[1], (int)(contentWidth * 0.9), buttonHeight, textPaint));
		}
		else {
			// A single line may use up to 60% of titleGap.
			buttonHeight = (int)(titleGap * 0.6);
			buttonHeight = TextFitter.fitText(titleText, (int)(contentWidth * 0.9), buttonHeight, textPaint);
		}

		titleLabel.setSize(contentWidth, footerGap);
		
		// The image is reloaded only when rowGap changes; it is twice as wide as tall.
		if(featureImage == null || featureImage.getHeight() != rowGap) {
			featureImage = GlobalContext.platform.loadImage("promoicons/AA/AA-feature.jpg", rowGap * 2, rowGap);
		}
		
		// The button keeps a 3.3:1 ratio, half the content width wide unless that makes it taller
		// than bottomGap. Example: content 900 gives 450x136, which exceeds bottomGap 100, so
		// 330x100.
		int dw = (contentWidth / 2), dh = (int)(dw / 3.3);
		if(dh > bottomGap) {
			dh = bottomGap;
			dw = (int)(dh * 3.3);
		}
		
		// The image and button hit size are refreshed only when the button size changes.
		if(downloadButton == null || downloadButton.getWidth() != dw || downloadButton.getHeight() != dh) {
			downloadButton = GlobalContext.platform.loadImage("base/download_button.png", dw, dh);
			
			yesBounds.width = dw;  
			yesBounds.height = dh;
		}
			
		// Example: landscape content 900 (inset 180) with a 330-wide button gives 900-180-330 =
		// 390.
		thirdBounds.width = contentWidth - contentWidth / (width < height ? 10 : 5) - dw;  
		thirdBounds.height = dh;
		
		int actionTextWidth = (int)(downloadButton.getWidth() * 0.67);
		
		// The text is fitted to a third of the button height. If that leaves it under 30% of the
		// height and it can be split, it goes on two lines, each fitted up to 30%.
		textLineHeight = TextFitter.fitText(actionText, actionTextWidth, (int)(0.33 * dh), textPaint);
		
		if(textLineHeight < (int)(dh * 0.3) && (actionText.indexOf(' ') != -1 || actionText.indexOf('-') != -1)) {
			actionLines = TextUtils2.splitLabel(actionText);

			textLineHeight = TextFitter.fitText(actionLines[0], actionTextWidth, (int)(dh * 0.3), textPaint);
			
			// The second line is fitted no larger than the first
			textLineHeight = TextFitter.fitText(actionLines[1], actionTextWidth, textLineHeight, textPaint);
		}
		else {
			actionLines = null;
		}
		
		int lowerWidth = width < height ? 10 : 5;
		
		// The footer splits into two lines when it is wider than 80% of the space right of the
		// button, measured with textPaint's current settings.
		int maxFooterWidth = (int)((contentWidth - (contentWidth / lowerWidth) - downloadButton.getWidth()) * 0.8);
		
		if(textPaint.measureWidth(footerText) > maxFooterWidth) {
			subtitleLines = TextUtils2.splitLabel(footerText);
		}
		else {
			subtitleLines = null;
		}
	}
		
	/**
	 * draw shares textPaint across every text part, so it sets the colour and size before each
	 * one.
	 */
	protected void initPaints() {
		strokePaint = GlobalContext.platform.createLabel();
		strokePaint.setStyle(DrawStyle.STROKE);
		strokePaint.setColor(ColorPalette.colorBlack);
		
		fillPaint = GlobalContext.platform.createLabel(); 
		fillPaint.setStyle(DrawStyle.FILL);
		fillPaint.setColor(ColorPalette.colorWhite);		
		
		textPaint = GlobalContext.platform.createLabel();
		textPaint.setColor(ColorPalette.colorBlack);
		textPaint.setAlignment(Alignment.CENTER);
		textPaint.setVerticalAlignment(Alignment.CENTER);
		textPaint.setStyle(DrawStyle.FILL);
		textPaint.setFontStyle(FontStyle.BOLD);
	}
}
