/*
 * Holds two values in final fields; equality and hash use both elements, and a null element equals
 * only another null.
 */
package app.util;

import java.util.Objects;

public class Pair<F,S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pair &&
                Objects.equals(((Pair)o).first, first) &&
                Objects.equals(((Pair)o).second, second);
    }

    public static <A, B> Pair <A, B> of(A a, B b) {
        return new Pair <A, B> (a, b);
    }

    @Override
    public int hashCode()
    {
        // XOR makes equal elements cancel, so Pair.of("x", "x") and Pair.of(null, null) both hash
        // to 0.
        return (first == null ? 0 : first.hashCode()) ^
                ((second == null)	? 0 : second.hashCode());
    }

    @Override
    public String toString()
    {
        return "Pair{" + first + " " + second + "}";
    }

}
