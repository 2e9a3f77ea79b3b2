/*
 * Accumulates numeric readings and timestamped samples for one count and channel. addValue adds to
 * total and stores the value at an index in values. values exists only when the constructor got
 * more than one field, so addValue needs fieldCount above 1. addSample creates the sample list on
 * first use and appends one SampleEntry per call.
 */
package app.economy;

import java.io.Serializable;
import java.util.ArrayList;

public class SampleStats implements Serializable {

    /**
     * Running sum of every addValue call; setTotal overwrites it.
     */
    private double total;

    private double[] values;

    private int channel;

    private int count;

    private long startTime;

    private long endTime;

    private ArrayList<SampleEntry> samples;

    private byte[] keyBytes;

    private byte[] valueBytes;

    public SampleStats() {
    }

    public SampleStats(int count, int channel, int fieldCount) {
        this.count = count;
        this.channel = channel;
        // With fieldCount 0 or 1, values stays null and getValues returns null.
        if (fieldCount > 1) {
            this.values = new double[fieldCount];
        }
    }

    public void addValue(double val, int index) {
        // Repeated indexes still add: addValue(2.0, 0) then addValue(3.0, 0) leaves total 5.0 and
        // values[0] 3.0.
        this.total += val;
        this.values[index] = val;
    }

    public void addSample(byte[] key, int value, long timestamp) {
        // Each entry keeps the key array as passed.
        if (this.samples == null) {
            this.samples = new ArrayList();
        }
        SampleEntry entry = new SampleEntry();
        entry.count = value;
        entry.time = timestamp;
        entry.key = key;
        this.samples.add(entry);
    }

    public long getEndTime() {
        return this.endTime;
    }

    public double[] getValues() {
        return this.values;
    }

    public int getCount() {
        return this.count;
    }

    public double getTotal() {
        return this.total;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setKeyBytes(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setValueBytes(byte[] valueBytes) {
        this.valueBytes = valueBytes;
    }
}
