package beldetia.common.util;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntVector {

    private int[] values;
    private int size;

    /**
     * Creates an empty list.
     */
    public IntVector() {
        this(10);
    }

    /**
     * Creates an empty list with room for a number of values.
     *
     * @param   capacity  the initial room
     */
    public IntVector(int capacity) {
        values = new int[Math.max(1, capacity)];
    }

    /**
     * Appends a value.
     *
     * @param   value  the value
     */
    public void add(int value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, 2 * size);
        }
        values[size++] = value;
    }

    /**
     * Returns a value.
     *
     * @param   i  the index of the value
     * @return  the value
     */
    public int get(int i) {
        return values[i];
    }

    /**
     * Returns the number of values.
     *
     * @return  the size
     */
    public int size() {
        return size;
    }

    /**
     * Returns the values as an array.
     *
     * @return  a new array of the values
     */
    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
