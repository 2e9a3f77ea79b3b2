package app.view;

/**
 * Base class of widgets.
 */
public class BaseWidget {
}
