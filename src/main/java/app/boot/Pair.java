/*
 * Mutable two-value holder; both fields are public and reassignable.
 */
package app.boot;

public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
