package app.core;

/**
 * The screen controller as the ad and consent code sees it; MainScreen implements it.
 */
public interface Screen
{
}
