/*
 * Declares no fields or methods and, being abstract, cannot be instantiated directly.
 */
package app.ralberix;

public abstract class PlaceholderB {
}
