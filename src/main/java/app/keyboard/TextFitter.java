/*
 * Fits text to a pixel width by changing a label's font size, and splits a phrase into two halves.
 * fitText starts from an estimate based on the width and the screen's vertical DPI. It then moves
 * the size one point at a time toward the largest size that fits and leaves that size set on the
 * label. splitAtSpace reads the session's spacing setting to choose one of two cuts: at the space
 * nearest the middle, or at a word break the session finds.
 */
package app.keyboard;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.graphics.Label;

public class TextFitter {
	/**
	 * Read once when the class loads, so GlobalContext.platform must be ready before TextFitter is
	 * first used.
	 */
	private static double charWidthFactor = GlobalContext.platform.getScreenMetrics()
			.yDpi * 2.0F;
	private int limit;

	public TextFitter(int limit) {
		this.limit = limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	// Adjusts the label's font size (never below 4, never above maxSize) so that the text fits maxWidth, and returns it.
	public static int fitText(String text, int maxWidth, int maxSize, Label label) {
		// Null or empty text, or a maxSize of zero or less, sets maxSize as it is and returns it
		// without measuring.
		if (text != null && text.length() != 0 && maxSize > 0) {
			// A width of zero or less, or a cap of 4 or less, falls back to the fixed minimum size
			// 4.
			if (maxWidth > 0 && maxSize > 4) {
				int estimate = (int) ((double) maxWidth / charWidthFactor);
				int size = Math.min(maxSize, estimate);
				// direction records the last move (1 growing, -1 shrinking); the search stops at
				// the first reversal. Example: estimate 20, maxSize 30, text fits at 20 → tries
				// 21, too wide → returns 20.
				int direction = 0;

				while (true) {
					label.setTextSize(size);
					if (label.measureWidth(text) > maxWidth) {
						// Growing overshot the width, so step back to the last size that fit.
						if (direction == 1) {
							size = Math.max(4, size - 1);
							label.setTextSize(size);
							break;
						}

						if (size <= 4) {
							size = 4;
							label.setTextSize(size);
							break;
						}

						--size;
						direction = -1;
					} else {
						if (size >= maxSize) {
							size = maxSize;
							label.setTextSize(maxSize);
							break;
						}

						// Shrinking has just reached a size that fits, so it is kept.
						if (direction == -1) {
							label.setTextSize(size);
							break;
						}

						++size;
						direction = 1;
					}
				}

				return size;
			} else {
				label.setTextSize(4);
				return 4;
			}
		} else {
			label.setTextSize(maxSize);
			return maxSize;
		}
	}

	public static String[] splitAtSpace(String text) {
		// When the session is spaced the separating space is dropped from both halves; otherwise
		// no character is dropped.
		int separatorLength = GameCatalog.session.isSpaced() ? 1 : 0;
		// Spaced text with no space cannot be split, so callers must handle a null result.
		if (separatorLength != 0 && text.indexOf(" ") == -1) {
			return null;
		} else {
			int middle = text.length() / 2;
			int splitIndex;
			if (separatorLength != 0) {
				// Search outward from the middle for the nearest space.
				int distance = 0;

				int candidate;
				// Tries middle-d before middle+d+1, so of two equally near spaces the left one
				// wins; the range reaches both ends, so an existing space is always found.
				// Example: "ab cd ef" has middle 4, which is 'd'; index 5 is a space → "ab cd" and
				// "ef".
				for (splitIndex = 0; distance <= middle; ++distance) {
					candidate = middle - distance;
					if (text.charAt(candidate) == ' ') {
						splitIndex = candidate;
						break;
					}

					candidate = middle + distance + 1;
					if (candidate < text.length() && text.charAt(candidate) == ' ') {
						splitIndex = candidate;
						break;
					}

					++splitIndex;
				}
			} else {
				// The session picks the break near the middle; -1 means no break and gives null.
				splitIndex = GameCatalog.session.findWordBreak(text, middle);
				if (splitIndex == -1) {
					return null;
				}
			}

			return new String[]{text.substring(0, splitIndex), text.substring(splitIndex
					+ separatorLength)};
		}
	}
}
