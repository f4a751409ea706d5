/*
 * Holds a single mutable static int, DEFAULT_STATE, initially -3.
 */
package unnamed;

public final class DefaultState {
	public static int DEFAULT_STATE = -3;
}
