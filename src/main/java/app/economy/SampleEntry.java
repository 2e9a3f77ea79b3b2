package app.economy;

import java.io.Serializable;

/**
 * One timed sample of SampleStats.
 */
public class SampleEntry implements Serializable {

    public int count;

    public long time;

    public byte[] key;
}
