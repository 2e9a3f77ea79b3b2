/*
 * Holds a score, rank, timestamp and answer count, and moves them through DataBuffer in fixed
 * layouts. writeScore and readRecord share one layout: a double score, then a null string and two
 * zero ints. writeEmpty and readEmpty use the same tail without the score, so each reader must
 * match the writer it pairs with.
 */
package app.economy;

import app.settings.DataBuffer;
import java.io.Serializable;

public class ScoreRecord implements Serializable {
    protected double score;
    /**
     * Set at construction. writeRecord leaves a zero timestamp at zero and replaces any other with
     * the current time.
     */
    protected long timestamp = System.currentTimeMillis();
    protected int rank;
    protected int answerCount;

    public void writeRecord(DataBuffer dataBuffer) {
        if (timestamp != 0) {
            timestamp = System.currentTimeMillis();
        }
        dataBuffer.writeLong(timestamp);
        dataBuffer.writeInt(rank);
        dataBuffer.writeInt(getSubtotal());
    }

    public void writeEmpty(DataBuffer dataBuffer) {
        dataBuffer.writeString(null);
        dataBuffer.writeInt(0);
        dataBuffer.writeInt(0);
    }

    public void writeScore(DataBuffer dataBuffer) {
        dataBuffer.writeDouble(score);
        dataBuffer.writeString(null);
        dataBuffer.writeInt(0);
        dataBuffer.writeInt(0);
    }

    /**
     * Only the score is kept; the string and the ints after it are read just to stay aligned.
     */
    public boolean readRecord(DataBuffer dataBuffer) {
        score = dataBuffer.readDouble();
        dataBuffer.readString();
        dataBuffer.readInt();
        dataBuffer.readInt();
        return true;
    }

    public boolean readEmpty(DataBuffer dataBuffer) {
        dataBuffer.readString();
        dataBuffer.readInt();
        dataBuffer.readInt();
        return true;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRank() {
        return rank;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getSubtotal() {
        throw null;
    }

    public double getScore() {
        return score;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
