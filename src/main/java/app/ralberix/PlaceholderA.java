/*
 * Abstract class with no members, so it carries no state or behaviour.
 */
package app.ralberix;

public abstract class PlaceholderA {
}
