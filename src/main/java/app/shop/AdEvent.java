package app.shop;

/**
 * The level caption a theme shows under its level button (ThemeConfig.getLayout).
 */
public interface AdEvent {
	String getText();
}
