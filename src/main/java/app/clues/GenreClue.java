package app.clues;

/**
 * A record whose genre code tells what its links mean (a person's profession, for example).
 */
public interface GenreClue {

    public int getGenreCode();
}
