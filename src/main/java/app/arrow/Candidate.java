/*
 * Plain mutable holder pairing a byte pattern with counters, a validity flag and two positions.
 */
package app.arrow;

public class Candidate {
    public byte[] pattern;
    public int hits;
    public int misses;
    public int total;
    public boolean valid;
    public int index;
    public int offset;
}
