/*
 * Renders the supporter offer screen: header and footer text, one or two columns of feature cards
 * with icons, decorative corner images, an optional partnership banner, a buy button showing the
 * price, and optional fair-choice and restore buttons. setSize picks the layout, loads every
 * scaled image and fits all text sizes. setLocation then stacks the sections top to bottom from
 * those sizes, and draw and onEvent both read the resulting y positions, so the three must stay in
 * step. As a purchase listener it caches the supporter product and its price, and reports purchase
 * results through a notice or a thank-you overlay.
 */
package app.shop;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.catalog.TextUtils2;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.ProductInfo;
import app.core.PurchaseListener;
import app.core.PurchaseManager;
import app.core.RetryCallback;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.core.Timer;
import app.keyboard.TextFitter;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;
import ui.widgets.AbstractButton;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.ImageLabel;
import ui.widgets.InfoLabel;

import java.util.ArrayList;

public class SupporterView extends Component implements PurchaseListener
{
	/////////////////////////////////////////////////
	// DATA DEFINITIONS:
	/////////////////////////////////////////////////
	private class RefreshCallback implements RetryCallback
	{
		/**
		 * Polled by the repeating task started from the fair-choice button; once settings report
		 * supporter status it hides the fair-choice button, asks for a screen transition and stops
		 * its own timer, so the check keeps running until the status flips or the view is paused
		 * or resumed.
		 */
		@Override
		public void onTick() //test if supporter status changed
		{
			if (GlobalContext.platform.getSettings().isSupporter())
			{
				showFairChoice = false;
				AdRequestHelper.instance.beginTransition();
				cancelPurchaseTask();
			}
		}
	}
	
	// definition of a feature card
	private class FeatureCard
	{
		/**
		 * Filled in setSize; descriptionSecond stays null unless the description was split over
		 * two lines.
		 */
		String title;
		String description;
		String descriptionSecond;
		Image icon;	
	}
	
	/**
	 * The three feature tables run in parallel by index: 0 no ads, 1 half cost, 2 unlock, 3 free
	 * coins; setSize walks them with a separate index so a card can skip the unlock entry.
	 */
	private static final int featureTitleIds[]={StringIds.featureNoAdsTitle, StringIds.featureHalfCostTitle, StringIds.featureUnlockTitle, StringIds.featureFreeCoinsTitle};
	private static final int featureDescIds[]={StringIds.featureNoAdsDescription, StringIds.featureHalfCostDescription, StringIds.featureUnlockDescription, StringIds.featureFreeCoinsDescription};
	private static final String featureImagePaths[]={"supporter/no_ads.png", "supporter/half_cost.png", "supporter/padlock_open.png", "supporter/free_coins.png"};
	
	private InfoLabel headerText;
	private InfoLabel footerText;
	/**
	 * Holds optionCount cards, from 1 to 4, created empty in the constructor and filled in
	 * setSize.
	 */
	private FeatureCard options[];
	private int optionCount;
	private int sideMargin;
	private int cornerMargin;
	private Image partnershipImage;
	private int partnershipWidth;	
	private int partnershipHeight;
	private Image buyButtonImage;
	private int buyButtonWidth;
	private int buyButtonHeight;
	private int buyButtonY;
	private Image corner1Image;
	private Image corner2Image;
	private Image corner3Image;
	private Image corner4Image;
	private int cornerSize;
	private int cornerPadding;
	private int gap;
	private int titleMaxHeight;
	private int descMaxHeight;
	private int cornerIconOffset;
	private int cornerIconSize;
	private int optionsTop;
	private int optionRowHeight;
	private int optionWidth;
	private Label titleFont;
	private Label descFont;
	private Label buttonFont;
	private Label strokePaint;
	private Label fairChoicePaint;
	private int buyTextHeight;
	private String buyButtonText;
	private ProductInfo product;
	/**
	 * One-element list holding the supporter package id; it is both the product request and the
	 * filter for loaded products and purchase results.
	 */
	private String[] productIds=new String[1];
	private PurchaseManager purchaseManager;
	private String productPrice;
	private int restoreTextHeight;
	private String restoreText;
	/**
	 * Repeating timer running RefreshCallback; null when no poll is pending.
	 */
	private Timer purchaseTask;
	/**
	 * Recomputed in setSize from the stored supporter flag and cleared by RefreshCallback; it
	 * decides whether the fair-choice row takes space, is drawn and can be hit.
	 */
	private boolean showFairChoice;
	private int fairChoiceWidth;
	private int fairChoiceHeight;
	private String fairChoiceTitle;
	private int fairChoiceTitleHeight;
	private String fairChoiceSubtitle;
	private int fairChoiceSubtitleHeight;
	private int fairChoiceY;
	private int restoreY;
	private boolean showRestore;
	private int restoreWidth;
	private int restoreHeight;
	private String restoreLabel;
	private int restoreLabelHeight;
	/**
	 * True when the width exceeds twice the height; the cards then fill two columns of
	 * (optionCount+1)/2 rows.
	 */
	private boolean wideLayout;
	private boolean showPartnership;
		
	/////////////////////////////////////////////////
	// METHODS
	/////////////////////////////////////////////////
	public SupporterView(BaseScreen parent)
	{	
		// The card count comes from the selected app: a full version gives 3, otherwise 2, or 1
		// when categoryId is 1; a special edition adds one, so the count is 1 to 4. For example a
		// non-full special edition with categoryId 5 gets 3 cards.
		super(parent);
		Color background=GlobalContext.platform.createColor(255, 240, 240, 240);
		setBackgroundColor(background);
		headerText=new InfoLabel(this);
		headerText.setBackgroundColor(background);
		footerText=new InfoLabel(this);
		footerText.setBackgroundColor(background);
		AppInfo info=GameCatalog.getSelectedApp();
		
		optionCount=info.fullVersion? 3:(info.categoryId!=1? 2:1);
		if (info.isSpecialEdition()) optionCount++;
		// Swaps the half-cost description id for its lite variant when the app is not a full
		// version.
		if (!info.fullVersion) featureDescIds[1]=StringIds.featureHalfCostDescriptionLite;
		options=new FeatureCard[optionCount];
		for(int i=0;i<optionCount;i++)
		{
			options[i]=new FeatureCard();
		}
		
		// configure payment manager
		purchaseManager=GlobalContext.platform.getPurchaseManager();
		// Registers for product and purchase callbacks only when the platform has a purchase
		// manager.
		if (purchaseManager!=null) purchaseManager.addListener(this);
		productIds[0]=GlobalContext.platform.getSettings().getSupporterPackage();
		
		// titleFont and descFont carry the card text sizes that setSize settles; buttonFont is
		// shared by the buy, price, fair-choice and restore texts and has its size and style set
		// again before each of those uses.
		titleFont=GlobalContext.platform.createLabel();
		titleFont.setColor(ColorPalette.colorBlue);
		titleFont.setAlignment(Alignment.LEFT);
		titleFont.setVerticalAlignment(Alignment.CENTER);
		titleFont.setStyle(DrawStyle.FILL);
		titleFont.setFontStyle(FontStyle.BOLD);
		
		descFont=GlobalContext.platform.createLabel();
		descFont.setColor(ColorPalette.colorBlack);
		descFont.setAlignment(Alignment.LEFT);
		descFont.setVerticalAlignment(Alignment.CENTER);
		descFont.setStyle(DrawStyle.FILL);
		descFont.setFontStyle(FontStyle.NORMAL);

		buttonFont=GlobalContext.platform.createLabel();
		buttonFont.setColor(ColorPalette.colorBlack);
		buttonFont.setAlignment(Alignment.CENTER);
		buttonFont.setVerticalAlignment(Alignment.CENTER);
		buttonFont.setStyle(DrawStyle.FILL);
		buttonFont.setFontStyle(FontStyle.BOLD);

		fairChoicePaint=GlobalContext.platform.createLabel();
		fairChoicePaint.setColor(ColorPalette.colorGreen);
		fairChoicePaint.setStyle(DrawStyle.FILL);

		strokePaint=GlobalContext.platform.createLabel();
		strokePaint.setColor(ColorPalette.colorBlack);
		strokePaint.setStyle(DrawStyle.STROKE);

		// The restore button is offered on every platform except Android.
		showRestore=GlobalContext.platform.getPlatform()!=Platform.ANDROID;
	}

	/**
	 * Stops and drops the fair-choice poll; does nothing when no poll is pending.
	 */
	private void cancelPurchaseTask()
	{
		if (purchaseTask!=null)
		{
			purchaseTask.cancel();
			purchaseTask=null;
		}
	}
	
	@Override
	public void onProductState(String productId, int result, String message, String purchaseToken, long time)
	{
	}
	
	/**
	 * Paints in a fixed order over the base background: banner, four corners, header and footer,
	 * cards, buy button, then the optional fair-choice and restore buttons; every y position comes
	 * from setLocation and every size from setSize.
	 */
	@Override
	public void draw(Canvas2 canvas)
	{
		super.draw(canvas);
		
		if (showPartnership)
		{
			int x=(width-partnershipWidth)/2;
			int y=partnershipHeight/20;
			canvas.drawImage(partnershipImage, x, posY+y);
		}		
		// Corner images go to the four corners, inset by cornerPadding: 1 top-left, 4 top-right, 3
		// bottom-left, 2 bottom-right.
		canvas.drawImage(corner1Image, posX+cornerPadding, posY+cornerPadding);
		canvas.drawImage(corner4Image, posX+width-cornerSize-cornerPadding, posY+cornerPadding);
		canvas.drawImage(corner3Image, posX+cornerPadding, posY+height-cornerSize-cornerPadding);
		canvas.drawImage(corner2Image, posX+width-cornerSize-cornerPadding, posY+height-cornerSize-cornerPadding);
		headerText.draw(canvas);
		if (optionCount>1) footerText.draw(canvas);

		int x=posX+cornerMargin;
		int y=optionsTop;
		// Centres a block of one title line and two description lines inside each row; with
		// optionRowHeight 100, title height 40 and description height 20 the offset is
		// (100-40-40)/2 = 10.
		int textVerticalOffset=(optionRowHeight-titleFont.getTextHeight()-descFont.getTextHeight()*2)/2;
		for(int i=0;i<optionCount;i++)
		{
			// Text starts right of the square icon area, one row height wide, plus gap; y values
			// are line centres because the fonts are vertically centred.
			canvas.drawText(options[i].title, x+optionRowHeight+gap, y+textVerticalOffset+titleFont.getTextHeight()/2, titleFont);
			if (optionCount>1)
			{
				canvas.drawText(options[i].description, x+optionRowHeight+gap, y+textVerticalOffset+titleFont.getTextHeight()+descFont.getTextHeight()/2, descFont);
				if (options[i].descriptionSecond!=null)
				{
					canvas.drawText(options[i].descriptionSecond, x+optionRowHeight+gap, y+textVerticalOffset+titleFont.getTextHeight()+descFont.getTextHeight()*3/2, descFont);
				}
			}
			
			// The icon is centred in the square row area by cornerIconOffset.
			canvas.drawImage(options[i].icon, x+cornerIconOffset, y+cornerIconOffset);
						
			y+=optionRowHeight;
			// in the wide layout the remaining options go to a second column
			if (wideLayout && ((optionCount==2 && i==0) || (optionCount>2 && i==1)))
			{
				x=posX+cornerMargin+optionWidth;
				y=optionsTop;
			}
		}

		// The button label sits above the button's vertical centre and the price line below it,
		// each at its own fitted height.
		canvas.drawImage(buyButtonImage, posX+(width-buyButtonWidth)/2, buyButtonY);
		buttonFont.setTextSize(buyTextHeight);
		buttonFont.setColor(ColorPalette.colorBlue);
		buttonFont.setFontStyle(FontStyle.BOLD);
		canvas.drawText(buyButtonText, posX+width/2, buyButtonY+(buyButtonHeight-buyTextHeight)/2, buttonFont);
		buttonFont.setColor(ColorPalette.colorBlack);
		buttonFont.setTextSize(restoreTextHeight);
		canvas.drawText(restoreText, posX+width/2, buyButtonY+(buyButtonHeight+restoreTextHeight)/2, buttonFont);
		if (showFairChoice)
		{
			// The corner radius is a fifth of the button height; a filled shape and a strokePaint
			// outline are drawn over the same rectangle.
			int radius=fairChoiceHeight/5;
			x=posX+(width-fairChoiceWidth)/2;
			fairChoicePaint.setColor(ColorPalette.colorGreen);
			canvas.drawRoundRect(x, fairChoiceY, fairChoiceWidth, fairChoiceHeight, radius, radius, fairChoicePaint);
			canvas.drawRoundRect(x, fairChoiceY, fairChoiceWidth, fairChoiceHeight, radius, radius, strokePaint);
			buttonFont.setTextSize(fairChoiceTitleHeight);
			buttonFont.setFontStyle(FontStyle.ITALIC);
			// A subtitle exists only in portrait; in landscape setSize joined it into the title,
			// giving one centred line.
			if (fairChoiceSubtitle!=null)
			{
				canvas.drawText(fairChoiceTitle, posX+width/2, fairChoiceY+(fairChoiceHeight-fairChoiceTitleHeight)/2, buttonFont);
				buttonFont.setTextSize(fairChoiceSubtitleHeight);
				canvas.drawText(fairChoiceSubtitle, posX+width/2, fairChoiceY+(fairChoiceHeight+fairChoiceSubtitleHeight)/2, buttonFont);
			}
			else
			{
				canvas.drawText(fairChoiceTitle, posX+width/2, fairChoiceY+fairChoiceHeight/2, buttonFont);				
			}
		}
		if (showRestore)
		{
			int radius=restoreHeight/5;
			x=posX+(width-restoreWidth)/2;

			// fairChoicePaint doubles as the restore fill with yellow, which is why the
			// fair-choice branch sets green again on every draw.
			fairChoicePaint.setColor(ColorPalette.colorYellow);
			canvas.drawRoundRect(x, restoreY, restoreWidth, restoreHeight, radius, radius, fairChoicePaint);
			canvas.drawRoundRect(x, restoreY, restoreWidth, restoreHeight, radius, radius, strokePaint);
			buttonFont.setFontStyle(FontStyle.NORMAL);
			buttonFont.setTextSize(restoreLabelHeight);
			canvas.drawText(restoreLabel, posX+width/2, restoreY+restoreHeight/2, buttonFont);
		}
	}
	
	/**
	 * Stops the fair-choice poll while the screen is not shown.
	 */
	@Override
	public void onPaused()
	{
		cancelPurchaseTask();	
	}
	
	/**
	 * Any old poll is dropped and the supporter product is requested again; the answer arrives in
	 * onProductsLoaded.
	 */
	@Override
	public void onResumed()
	{
		super.onResumed();
		cancelPurchaseTask();
		if (purchaseManager!=null) purchaseManager.requestProducts(productIds);
	}
	
	/**
	 * Hit-testing uses only the y coordinate, against the bands laid out in setLocation, and
	 * reacts only to presses; without a connection every press just shows a notice.
	 */
	@Override
	public void onEvent(Event event)
	{
		if (!event.isPressed()) return;
		
		if (!GlobalContext.platform.checkConnection())
		{
			AdRequestHelper.instance.showNoticeById(StringIds.noConnection);
			return;
		}

		// The band from the top of the cards to the bottom of the buy button starts a purchase;
		// nothing happens until the product has been loaded.
		if (event.getY()>=optionsTop && event.getY()<=buyButtonY+buyButtonHeight)
		{
			if (product!=null)
			{
				System.out.println("Buy Button Pressed");
				purchaseManager.purchase(product.getId());
			}		
		}
		else if (showFairChoice && event.getY()>=fairChoiceY && (!showRestore || event.getY()<=fairChoiceY+fairChoiceHeight))
		{
			// Without a restore button the fair-choice band reaches down to the bottom of the
			// view. Choosing it records that it was shown, cancels any earlier poll so only one
			// RefreshCallback task runs, starts a new one and requests a transition.
			System.out.println("Fair Choice Button Pressed");
			GlobalContext.platform.getSettings().recordFairChoiceShown();
			cancelPurchaseTask();
			purchaseTask=GlobalContext.platform.createTask(new RefreshCallback(), 1000, true);
			AdRequestHelper.instance.beginTransition();
		}
		else if (showRestore && event.getY()>=restoreY && event.getY()<=restoreY+restoreHeight)
		{
			System.out.println("Restore subscriptiom Button Pressed");
			GlobalContext.platform.getPurchaseManager().startRestore();
		}
	}
	
	/**
	 * Stacks the sections from y downwards with a margin of 1% of the height: banner, header,
	 * footer, cards, buy button, fair choice, restore. It reads sizes that setSize computes, so
	 * setSize must run first for the positions to match. Example: height 1000 gives margin 10;
	 * three rows of 100 starting at optionsTop 400 put the buy button at 400+300+20 = 720.
	 */
	@Override
	public void setLocation(int x, int y)
	{
		super.setLocation(x, y);
		int margin=(int)(height*0.01);
		if (showPartnership) y+=partnershipHeight+margin;
		headerText.setLocation(x+sideMargin, y);
		y+=headerText.getCurrentHeight()+margin;
		footerText.setLocation(x+sideMargin, y);
		y+=footerText.getCurrentHeight()+margin;
		optionsTop=y;
		int rows=wideLayout? ((optionCount+1)/2):optionCount;
		buyButtonY=y+(optionRowHeight*rows+margin*2);
		y=buyButtonY+buyButtonHeight+margin*2;
		if (showFairChoice)
		{
			fairChoiceY=y;
			y+=fairChoiceHeight+margin*2;
		}
		if (showRestore)
		{
			restoreY=y;
		}
	}
	
	/**
	 * Ignores a null list; the product whose id matches the supporter package is kept with its
	 * price and a transition is requested. The price text itself is rebuilt only in setSize.
	 */
	@Override
	public void onProductsLoaded(ArrayList<ProductInfo> products, String message)
	{
		if (products==null) return;
		for(ProductInfo pr : products)
		{
			if (pr.getId().equals(productIds[0]))
			{
				product=pr;
				productPrice=pr.getPrice();
				AdRequestHelper.instance.beginTransition();
			}
		}	
	}

	/**
	 * Chooses the layout and derives every size as a share of the height. The cards get what is
	 * left of 94% after header, footer and button, less the banner, fair-choice and restore
	 * shares. Portrait example, height 1000, 3 cards, not yet a supporter, not Android: header
	 * 0.15, footer 0.04 and button 0.19 leave 0.56; the banner takes 0.16, fair choice 0.06 and
	 * restore 0.04, leaving 0.30, which is three rows of 100 pixels.
	 */
	@Override
	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		showFairChoice=!GlobalContext.platform.getSettings().isSupporter();
		wideLayout=width>height*2;
		// The banner shows in portrait or on tablets.
		showPartnership=width<height || GlobalContext.platform.getScreenMetrics().isTablet();

		ScreenMetrics metrics=GlobalContext.platform.getScreenMetrics();
		double partnershipHeightRatio=0.15, titlePanelRatio=0.15, footerPanelRatio=0.05, buttonRatio=0.16, fairChoiceRatio=0.05, restoreRatio=0.07;
		if (wideLayout)
		{
			partnershipHeightRatio=0.2;
			buttonRatio=0.24;
			fairChoiceRatio=0.07;
		}
		if (showPartnership)
		{
			titlePanelRatio=0.10;
		}
		if (!showPartnership)
		{
			footerPanelRatio=0.05;
		}
		else if (wideLayout)
		{
			footerPanelRatio=0.04;
		}
		else
		{
			footerPanelRatio=0.03;			
		}
		if (width<=height) restoreRatio=0.03;

		// Fewer cards give the header and button more room; with one card the footer gets no
		// height.
		switch(optionCount)
		{
			case 1:
				titlePanelRatio+=0.1; 
				footerPanelRatio=0;
				buttonRatio+=0.05;
				fairChoiceRatio+=0.04;
				break;
			case 2:
				if (width<height)
				{
					titlePanelRatio+=0.17;
					footerPanelRatio+=0.02;
					buttonRatio+=0.05;
					fairChoiceRatio+=0.02;
				}
				else
				{
					buttonRatio+=0.03;
					fairChoiceRatio+=0.01;
				}
				break;
			case 3:
				if (width<height)
				{
					titlePanelRatio+=0.05;
					footerPanelRatio+=0.01;
					buttonRatio+=0.03;
				}
				else
				{
					footerPanelRatio+=0.01;
					buttonRatio+=0.02;
				}
				break;
			case 4:
				break;
		}
		
		double contentPanelRatio=0.94-(titlePanelRatio+footerPanelRatio+buttonRatio);
		// With a single card the content share shrinks further: by 0.8 or 0.7 in portrait, and by
		// 0.9 in landscape on a device that is not a phone.
		if (optionCount==1) contentPanelRatio*=(width>height)? (metrics.isPhone()? 1:0.9):(metrics.isPhone()? 0.8:0.7);
		if (showPartnership) contentPanelRatio-=0.01+partnershipHeightRatio;
		if (showFairChoice)
		{
			// In portrait with one or two cards the fair-choice room is taken from the header
			// instead of the cards.
			if (optionCount>2 || width>=height)
			{
				contentPanelRatio-=0.01+fairChoiceRatio;
			}
			else
			{
				titlePanelRatio-=0.01+fairChoiceRatio;
			}
		}
		if (showRestore)
		{
			// Only with exactly two cards in portrait does the restore room come out of the
			// header.
			if (optionCount==2 && width<height)
			{
				titlePanelRatio-=0.01+restoreRatio;
			}
			else
			{
				contentPanelRatio-=0.01+restoreRatio;
			}
		}
		
		AppInfo info=GameCatalog.getSelectedApp();
		// categoryId 27 takes the catalog's localized title and other apps the appName string;
		// either is formatted into the header text.
		String appName=(info.categoryId==27)? GameCatalog.getLocalizedTitle(GameCatalog.defaultLocale):GlobalContext.platform.getString(StringIds.appName);

		String headerString=String.format(optionCount==1? GlobalContext.platform.getString(StringIds.supporterHeaderSingle):GlobalContext.platform.getString(StringIds.supporterHeader), appName);
		headerText.setText(headerString);

		String footerString=GlobalContext.platform.getString(StringIds.supporterFooter);
		footerText.setText(footerString);
	


		// The banner is twice as wide as it is tall and is clamped to the width, with height
		// width/2, when that overflows; height 1000 at 0.15 gives 150 by 300. The corners are
		// sized from partnershipHeight even when the banner is hidden: 0.6 of it, here 90, with
		// padding 9.
		partnershipHeight=(int)(height*partnershipHeightRatio);
		if (showPartnership)
		{
			partnershipWidth=partnershipHeight*2;
			if (partnershipWidth>width)
			{
				partnershipWidth=width;
				partnershipHeight=width/2;
			}
			partnershipImage=GlobalContext.platform.loadImage("supporter/partnership.png", partnershipWidth, partnershipHeight);
		}
		cornerSize=(int)(partnershipHeight*0.6);
		cornerPadding=(int)(cornerSize*0.1);
		corner1Image=GlobalContext.platform.loadImage("supporter/corner_feature1.png", cornerSize, cornerSize);
		corner4Image=GlobalContext.platform.loadImage("supporter/corner_feature4.png", cornerSize, cornerSize);
		corner3Image=GlobalContext.platform.loadImage("supporter/corner_feature3.png", cornerSize, cornerSize);
		corner2Image=GlobalContext.platform.loadImage("supporter/corner_feature2.png", cornerSize, cornerSize);

		// Without the banner the header is inset past the corner images on both sides.
		sideMargin=showPartnership? (int)(width*0.02):(cornerSize+cornerPadding*2+(int)(width*0.01));
		cornerMargin=(int)(width*(wideLayout? 0.02:0.04));
		gap=metrics.toPixelsY(8);

	
		headerText.setSize(width-sideMargin*2, (int)(height*titlePanelRatio));
		footerText.setSize(width-sideMargin*2, (int)(height*footerPanelRatio));

		buyButtonHeight=(int)(height*buttonRatio);
		// The button is capped at 3.5 times its height and at 65% of the width; width 600 and
		// button height 190 give min(390, 665) = 390.
		buyButtonWidth=Math.min((int)(width*0.65), (int)(buyButtonHeight*3.5));
		buyButtonImage=GlobalContext.platform.loadImage("supporter/buy_button.png", buyButtonWidth, buyButtonHeight);
		buyButtonText=GlobalContext.platform.getString(StringIds.buyButton).toUpperCase();
		// The label starts at a fifth of the button height and TextFitter shrinks it to fit 85% of
		// the button width; the price line is fitted with the label height as its upper bound.
		buyTextHeight=buyButtonHeight/5;
		buyTextHeight=TextFitter.fitText(buyButtonText, (int)(buyButtonWidth*0.85), buyTextHeight, buttonFont);
		// Without a loaded price a fallback text is shown.
		if (productPrice!=null)
		{
			restoreText=GlobalContext.platform.getString(StringIds.buyPriceFormat);
			restoreText=String.format(restoreText, productPrice);
		}
		else
		{
			restoreText=GlobalContext.platform.getString(StringIds.buyNoPrice);
		}
		restoreTextHeight=TextFitter.fitText(restoreText, (int)(buyButtonWidth*0.85), buyTextHeight, buttonFont);
		fairChoiceWidth=(int)(width*0.85);
		fairChoiceHeight=(int)(height*fairChoiceRatio);
		fairChoiceTitle=GlobalContext.platform.getString(StringIds.fairChoiceTitle);
		fairChoiceSubtitle=GlobalContext.platform.getString(StringIds.fairChoiceSubtitle);
		buttonFont.setFontStyle(FontStyle.ITALIC);
		// Fair-choice text must clear the corner images on both sides and stay within 95% of the
		// initial width; after fitting, fairChoiceWidth becomes the widest measured line plus 5%.
		int maxFairChoiceWidth=Math.min(width-(cornerSize+cornerPadding*2)*2, (int)(fairChoiceWidth*0.95));
		// Landscape joins title and subtitle into one line fitted to 95% of the button height;
		// portrait fits each to 45% and gives both the smaller size.
		if (width>height)
		{
			fairChoiceTitle+=" "+fairChoiceSubtitle;
			fairChoiceSubtitle=null;
			fairChoiceTitleHeight=TextFitter.fitText(fairChoiceTitle, maxFairChoiceWidth, (int)(fairChoiceHeight*0.95), buttonFont);
		}
		else
		{
			fairChoiceTitleHeight=TextFitter.fitText(fairChoiceTitle, maxFairChoiceWidth, (int)(fairChoiceHeight*0.45), buttonFont);
			fairChoiceSubtitleHeight=TextFitter.fitText(fairChoiceSubtitle, maxFairChoiceWidth, (int)(fairChoiceHeight*0.45), buttonFont);
			int minHeight=Math.min(fairChoiceTitleHeight, fairChoiceSubtitleHeight);
			fairChoiceSubtitleHeight=minHeight;
		}
		buttonFont.setTextSize(fairChoiceTitleHeight);
		int fairChoiceMeasuredWidth=buttonFont.measureWidth(fairChoiceTitle);
		buttonFont.setTextSize(fairChoiceSubtitleHeight);
		fairChoiceMeasuredWidth=Math.max(fairChoiceMeasuredWidth, buttonFont.measureWidth(fairChoiceSubtitle));
		fairChoiceWidth=(int)(fairChoiceMeasuredWidth*1.05);
		
		restoreWidth=fairChoiceWidth;
		restoreHeight=(int)(height*restoreRatio);
		restoreLabel=GlobalContext.platform.getString(StringIds.restorePurchases);
		buttonFont.setFontStyle(FontStyle.NORMAL);
		// The restore label is fitted to 90% of its band, and the button width follows its
		// measured width plus 5%.
		restoreLabelHeight=TextFitter.fitText(restoreLabel, maxFairChoiceWidth, (int)(restoreHeight*0.9), buttonFont);
		buttonFont.setTextSize(restoreLabelHeight);
		int restoreMeasuredWidth=buttonFont.measureWidth(restoreLabel);
		restoreWidth=(int)(restoreMeasuredWidth*1.05);
		
		int optionsHeight=(int)(height*contentPanelRatio);
		// Rows share the card height equally; icons take 90% of a row and are centred, so a row of
		// 100 gives an icon of 90 at offset 5.
		optionRowHeight=optionsHeight/(wideLayout? ((optionCount+1)/2):optionCount);
		cornerIconSize=(int)(optionRowHeight*0.9);
		cornerIconOffset=(optionRowHeight-cornerIconSize)/2;
		
		titleMaxHeight=(int)(optionRowHeight*0.6);
		descMaxHeight=(int)(optionRowHeight*0.4);
		
		// Text width is what remains beside the icon; in the wide layout each of the two columns
		// gets (width minus three margins)/2.
		int optionTextWidth=width-optionRowHeight-cornerIconOffset-gap-cornerMargin*2;
		if (wideLayout)
		{
			optionWidth=(width-cornerMargin*3)/2;
			optionTextWidth=optionWidth-optionRowHeight-cornerIconOffset-gap;
		}
		// maxTitleHeight and maxDescriptionHeight only shrink across the loop, so every card ends
		// up with the same title size and the same description size.
		int maxTitleHeight=(int)(titleMaxHeight*0.9);
		int maxDescriptionHeight=(int)(descMaxHeight*0.9);
		int rewardCount=GameCatalog.getSelectedApp().rewardCount;
	
		// r indexes the feature tables; after card 1 without a special edition it is bumped once
		// more, skipping the unlock entry, so three cards show entries 0, 1 and 3.
		for(int i=0, r=0;i<optionCount;i++, r++)
		{
			options[i].title=GlobalContext.platform.getString(featureTitleIds[r]);
			maxTitleHeight=Math.min(maxTitleHeight, TextFitter.fitText(options[i].title, optionTextWidth, maxTitleHeight, titleFont));
			options[i].description=GlobalContext.platform.getString(featureDescIds[r]);
			if (r==3) //for the last option, add appropriate number for free coins
			{
				options[i].description=String.format(options[i].description, rewardCount);
			}
			options[i].descriptionSecond=null;
			int localDescriptionHeight=TextFitter.fitText(options[i].description, optionTextWidth, maxDescriptionHeight, descFont);
			if (localDescriptionHeight<descMaxHeight/2 && options[i].description.contains(" ")) // if small, try to split the string
			{
				// Each half is fitted to half the description band so both lines fit the row, and
				// the smaller of the two halves limits the shared description size.
				String[] parts=TextUtils2.splitLabel(options[i].description);
				int part1Height=Math.min(maxDescriptionHeight, TextFitter.fitText(parts[0], optionTextWidth, descMaxHeight/2, descFont));
				int part2Height=Math.min(maxDescriptionHeight, TextFitter.fitText(parts[1], optionTextWidth, descMaxHeight/2, descFont));
				options[i].description=parts[0];
				options[i].descriptionSecond=parts[1];
				localDescriptionHeight=Math.min(part1Height, part2Height);
				if (localDescriptionHeight<maxDescriptionHeight) maxDescriptionHeight=localDescriptionHeight;
			}
			else if (localDescriptionHeight<maxDescriptionHeight)
			{
				maxDescriptionHeight=localDescriptionHeight;
			}
			options[i].icon=GlobalContext.platform.loadImage(featureImagePaths[r], cornerIconSize, cornerIconSize);
			if (i==1 && !info.isSpecialEdition()) r++;
		}

		titleFont.setTextSize(maxTitleHeight);
		descFont.setTextSize(maxDescriptionHeight);
		strokePaint.setStrokeWidth(metrics.toPixelsY(1));
	}

	/**
	 * Only results for the supporter package count; result 1 shows the thank-you overlay and any
	 * other result shows the returned message.
	 */
	@Override
	public void onPurchaseResult(String productId, String orderId, String purchaseToken, long time, int result, String message)
	{
		if (productId!=null && productId.equals(productIds[0]))
		{
			if (result!=1)
			{
				AdRequestHelper.instance.showNotice(message);
			}
			else
			{
				showThankYou();
			}
		}		
	}
		
	/**
	 * Shows a handshake image overlay that closes on click, 90% of the view width on tablets and
	 * 50% otherwise, with its height a third of its width.
	 */
	private void showThankYou()
	{
		int adWidth=0, adHeight=0;
		ImageLabel side=new ImageLabel(this, "supporter/handshake.png", new ClickListener()
		{
			public void onClick(AbstractButton button)
			{
				AdRequestHelper.instance.closeOverlay();
			}
		});
		adWidth=(int)(width*(GlobalContext.platform.getScreenMetrics().isTablet()? 0.90:0.50));

		adHeight=adWidth/3;		
		AdRequestHelper.instance.showOverlaySized(side, adWidth, adHeight);
	}	
}
