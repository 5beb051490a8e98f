/*
 * A single marker value meaning not built yet.
 */
package unnamed;

/** The value of a LazyValue that has not been built yet. */
public enum Uninitialized {
    VALUE
}
