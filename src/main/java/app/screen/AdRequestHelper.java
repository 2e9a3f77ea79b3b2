package app.screen;

/**
 * Holds the one screen controller, so that screens, widgets and the platform reach it from
 * anywhere. MainScreen's constructor assigns it.
 */
public class AdRequestHelper
{
    public static MainScreen instance;
}
