/*
 * Keeps up to capacity CounterSlots, filled from index 0 without gaps by insert and ordered
 * ascending by value, and reports their rounded mean. setSlot writes any index directly, bypassing
 * the ordering.
 */
package app.economy;

public class SlotTable {

    public static int defaultCapacity = 20;

    private CounterSlot[] slots;

    /**
     * Counts every insert call, including those that return -1.
     */
    private int insertions;

    public SlotTable(int capacity) {
        this.slots = new CounterSlot[capacity];
    }

    private void shiftFrom(int start) {
        // Moves each slot one place right, from the end down to start + 1. The last slot is
        // dropped, and slot start keeps its old reference until the caller overwrites it.
        for (int j = this.slots.length - 1; j > start; j--) {
            this.slots[j] = this.slots[j - 1];
        }
    }

    public int average() {
        int sum = 0;
        int i = 0;
        // Stops at the first empty slot: values 1 and 2 give 3 / 2 = 1.5, rounded to 2, and an
        // empty table gives 0.
        while (i < this.slots.length && this.slots[i] != null) {
            sum += this.slots[i].value;
            i++;
        }
        if (i == 0) {
            return 0;
        }
        return Math.round((float) sum / (float) i);
    }

    // Keeps the slots sorted ascending; returns the insert position or -1 when full
    public int insert(int value) {
        this.insertions++;
        // Equal values go after existing ones. In a full table a smaller value pushes the largest
        // out, while a value at least the last returns -1.
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] == null) {
                this.slots[i] = new CounterSlot(value);
                return i;
            }
            if (value < this.slots[i].value) {
                shiftFrom(i);
                this.slots[i] = new CounterSlot(value);
                return i;
            }
        }
        return -1;
    }

    public void setSlot(int index, int value, int packed) {
        if (this.slots[index] == null) {
            this.slots[index] = new CounterSlot(value, packed);
        } else {
            this.slots[index].update(value, packed);
        }
    }

    public CounterSlot getSlot(int index) {
        return this.slots[index];
    }

    public CounterSlot[] getSlots() {
        return this.slots;
    }

    public int getInsertions() {
        return this.insertions;
    }

    public void setInsertions(int insertions) {
        this.insertions = insertions;
    }
}
