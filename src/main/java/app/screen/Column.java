package app.screen;

/**
 * The area that an overlay in mode 4 is bound to.
 */
public interface Column
{
    int getX();

    int getY();

    int getWidth();

    int getHeight();
}
