package org.mockito;

import java.util.function.Consumer;

/** A {@link Consumer} whose action may throw checked exceptions. */
@FunctionalInterface
public interface ThrowingConsumer<T> extends Consumer<T> {
  void acceptOrThrow(T type) throws Throwable;

  /**
   * Only runtime exceptions and assertion errors propagate unchanged; any other Throwable, even an
   * Error, is wrapped in RuntimeException.
   */
  @Override
  default void accept(T type) {
    try {
      acceptOrThrow(type);
      return;
    } catch (RuntimeException | AssertionError e) {
      throw e; // Unchecked exceptions and assertion errors pass through unchanged.
    } catch (Throwable t) {
      // Wrap exceptions that were otherwise checked into unchecked exceptions.
      throw new RuntimeException(t);
    }
  }
}
