/*
 * One static method whose empty body makes every call a no-op.
 */
package app.ralberix;

public abstract class EmptyInitializerT {
  public static void noOp() {}
}
