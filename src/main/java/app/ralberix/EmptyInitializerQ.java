/*
 * Offers one static method with an empty body, so calling it does nothing.
 */
package app.ralberix;

public abstract class EmptyInitializerQ {

  public static void noOp() {}
}
