package app.ui;

/**
 * Marks the request a banner view is created for.
 */
public interface AdRequest2
{
}
