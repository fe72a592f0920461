/*
 * Exposes a static method that does nothing when called and returns immediately.
 */
package app.ralberix;

public abstract class EmptyInitializerS {
  public static void noOp() {}
}
