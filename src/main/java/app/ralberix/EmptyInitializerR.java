/*
 * Its single static method has an empty body, so a call has no effect.
 */
package app.ralberix;

public abstract class EmptyInitializerR {
  public static void noOp() {}
}
