package app.core;

public enum Platform
{
	ANDROID, // android
	IOS, // ios
	SWING, // desktop
	WEB, // web
	APP_ENGINE, // google app engine
	STAND_ALONE // standalone
}
