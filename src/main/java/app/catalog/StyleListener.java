package app.catalog;

import app.graphics.Canvas2;

/**
 * Interface for receiving style and range notifications.
 */
public interface StyleListener {
  void onStyleChanged(Canvas2 canvas);

  /**
   * Both range callbacks take a start and end pair.
   */
  void onRangeSelected(int start, int end);

  void onRangeDeleted(int start, int end);
}
