/*
 * Decodes a media record that holds one optional album-or-film reference, up to three artist
 * references and up to three track references. It prints the record, ranks how a target slot
 * relates to it, and renders it as text. readFields must run first, because it allocates
 * artistRefs and trackRefs, which every other method reads. render collects parts with codes and
 * borrows the album's own artists when none are listed. It may move a random part to the front
 * before handing everything to generateText with 34. priorityFor gives 56 or 57 for an artist
 * match and may give 55 for a track match.
 */
package app.clues;

import app.dictionary.Dictionary;
import app.keyboard2.ArticleKinds;
import java.util.ArrayList;
import java.util.Random;

public class MediaDescriptionBuilder extends BaseDescriptionBuilder {
    private int albumRef;
    private int filmRef;
    private int[] artistRefs;
    private int[] trackRefs;
    private boolean strictMode;

    @Override
    public void dump(Dictionary words) {
        super.dump(words);
        // At most one of albumRef and filmRef is set, since readFields stores the single reference
        // in only one of them.
        if(this.albumRef != 0) {
            Clue album = words.getReader().getRecord(words, this.albumRef);
            System.out.println("Album: " + album.getName());
        } else if(this.filmRef != 0) {
            Clue film = words.getReader().getRecord(words, this.filmRef);
            System.out.println("Film: " + film.getName());
        }
        for(int idx = 0; idx < this.artistRefs.length; ++idx) {
            Clue artist = words.getReader().getRecord(words, this.artistRefs[idx]);
            System.out.println("Artist: " + artist.getName());
        }
    }

    @Override
    public int priorityFor(Clue clue, int targetSlot, ClueContext context) {
        int result = 0;
        for(int i = 0; i < this.artistRefs.length; ++i) {
            if(this.artistRefs[i] != targetSlot) continue;
            // Strict mode ranks every artist match 57. Otherwise a GenreClue whose genre equals
            // abbrev entry 5, 6 or 7 ranks 56, any other GenreClue 57, and a clue that is not a
            // GenreClue 56.
            if(this.strictMode) {
                result = 57;
            } else if(clue != null && clue instanceof GenreClue) {
                int genre = ((GenreClue)clue).getGenreCode();
                Dictionary resources = context.resources;
                result = (genre == resources.getAbbrevRaw(5) || genre == resources.getAbbrevRaw(6)
                        || genre == resources.getAbbrevRaw(7)) ? 56 : 57;
            } else {
                result = 56;
            }
            break;
        }
        // The album's own artists are checked only when no listed artist matched. The record is
        // cast to CollectionItem, so albumRef must resolve to one.
        if(result == 0 && this.albumRef != 0) {
            CollectionItem album = (CollectionItem)context.resources.getReader().getRecord(context.resources, this.albumRef);
            int[] albumArtists = album.getArtistRefs();
            for(int i = 0; i < albumArtists.length; ++i) {
                if(albumArtists[i] != targetSlot) continue;
                result = this.strictMode ? 57 : 56;
                break;
            }
        }
        // A track match returns 55. It is checked when nothing else matched, or on a one-in-four
        // draw, where it can override 56 or 57. The draw only happens when result is nonzero, so
        // random numbers are consumed only then.
        if(result == 0 || context.random.nextInt(4) == 0) {
            for(int i = 0; i < this.trackRefs.length; ++i) {
                if(this.trackRefs[i] != targetSlot) continue;
                return 55;
            }
        }
        return result;
    }

    @Override
    public void readFields(Dictionary words, int startPos) {
        super.readFields(words, startPos);
        // Flag bit 16 marks an album-or-film reference and bit 32 turns on strict mode.
        boolean hasAlbum = (this.flags & 16) != 0;
        this.strictMode = (this.flags & 32) != 0;
        if(hasAlbum) {
            int ref = this.readUint24();
            // The referenced entry's type byte picks the field: 39 makes it an album and 57 a
            // film. Any other type drops the reference, though its three bytes are still consumed.
            byte typeCode = words.getReader().getKeyBytes()[ref];
            if(typeCode == 39) {
                this.albumRef = ref;
            } else if(typeCode == 57) {
                this.filmRef = ref;
            }
        }
        // Track count is the low two bits of rawShort, and only when hasSpecial is set. Artist
        // count is bits 6 and 7 of flags. Each ranges from 0 to 3.
        int trackCount = this.hasSpecial ? this.rawShort & 3 : 0;
        int artistCount = this.flags >> 6 & 3;
        this.artistRefs = new int[artistCount];
        // Artists are read before tracks, and this order must match the record layout.
        for(int i = 0; i < artistCount; ++i) {
            this.artistRefs[i] = this.readUint24();
        }
        this.trackRefs = new int[trackCount];
        for(int i = 0; i < trackCount; ++i) {
            this.trackRefs[i] = this.readUint24();
        }
    }

    @Override
    public String render(Dictionary source, ClueContext context) {
        ArrayList<int[]> parts = new ArrayList<int[]>();
        // At most three parts are added, because album and film exclude each other and the album's
        // artists are only used when no artists are listed, so four slots suffice.
        int[] codes = new int[4];
        int partCount = 0;

        Random random = context.random;
        if(this.albumRef != 0) {
            parts.add(new int[]{this.albumRef});
            codes[partCount++] = 32;
        }
        if(this.filmRef != 0) {
            parts.add(new int[]{this.filmRef});
            codes[partCount++] = 33;
        }
        if(this.artistRefs.length > 0) {
            // The whole artist array forms one part that carries a single code.
            parts.add(this.artistRefs);
            codes[partCount++] = this.resolveSubCode(source, this.strictMode, this.artistRefs);
        }
        if(this.trackRefs.length > 0) {
            parts.add(this.trackRefs);
            codes[partCount++] = 10;
        }
        if(this.albumRef != 0 && this.artistRefs.length == 0) {
            CollectionItem album = (CollectionItem)source.getReader().getRecord(source, this.albumRef);
            if(album.getArtistRefs().length > 0) {
                parts.add(album.getArtistRefs());
                codes[partCount++] = this.resolveSubCode(source, this.strictMode, album.getArtistRefs());
            }
        }
        // On a one-in-three draw, the first part swaps with a later one; with partCount 2, that is
        // always index 1.
        if(partCount > 1 && random.nextInt(3) == 0) {
            int swapIdx = random.nextInt(partCount - 1) + 1;
            int[] tmp = parts.get(0);
            int tmpCode = codes[0];
            parts.set(0, parts.get(swapIdx));
            codes[0] = codes[swapIdx];
            parts.set(swapIdx, tmp);
            codes[swapIdx] = tmpCode;
        }
        return this.generateText(this, source, 34, codes, parts, context);
    }

    @Override
    public int getKind(int kind) {
        switch(kind) {
            case 5: {
                return ArticleKinds.kindThree;
            }
            case 6: {
                return ArticleKinds.kindTwo;
            }
        }
        return ArticleKinds.kindOne;
    }

    /**
     * Resolves the description code for a list of artist references.
     *
     * <ul>
     * <li>Strict mode → code 31</li>
     * <li>A single real reference of kind 1 whose genre is one of the
     * dictionary's category ids 5, 6 or 7 → code 30</li>
     * <li>Default → code 31</li>
     * </ul>
     */
    private int resolveSubCode(Dictionary resources, boolean strict, int[] refs) {
        if (strict) return 31;
        // Only a single reference below 2000000 is looked up. Several artists, or one larger
        // value, fall through to 31.
        if (refs.length == 1 && refs[0] < 2000000) {
            Clue clue = resources.getReader().getRecord(resources, refs[0]);
            int genre = clue.getGenreCode();
            if (clue.kindCode == 1 && (genre == resources.getAbbrevRaw(5) || genre == resources.getAbbrevRaw(6) || genre == resources.getAbbrevRaw(7))) {
                return 30;
            }
        }
        return 31;
    }
}
