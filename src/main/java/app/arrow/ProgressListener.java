package app.arrow;

/**
 * Told how far the generation of a grid has got, from 0 to 100.
 */
public interface ProgressListener {

	public void onProgress(int percent);
}
