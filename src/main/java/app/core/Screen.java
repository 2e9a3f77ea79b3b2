package app.core;

/**
 * A screen as the ad and consent code sees it: the controller, or the screen a pending ad leads to.
 */
public interface Screen
{
}
