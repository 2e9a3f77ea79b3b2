package content;

/**
 * The view a WordStore gives for one loaded word.
 */
public interface ContentView {
}
