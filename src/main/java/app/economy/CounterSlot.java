/*
 * Holds an int value with a DateStamp, either fresh or built from a packed int; update replaces
 * both, creating a new DateStamp each time.
 */
package app.economy;

public class CounterSlot {

    public int value;

    public DateStamp detail;

    public CounterSlot(int value) {
        this.value = value;
        this.detail = new DateStamp();
    }

    public CounterSlot(int value, int packed) {
        this.value = value;
        this.detail = new DateStamp(packed);
    }

    public void update(int value, int packed) {
        this.value = value;
        this.detail = new DateStamp(packed);
    }
}
