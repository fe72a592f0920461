/*
 * Stateless abstract base class; subclasses call its protected no-argument constructor.
 */
package app.base;

public abstract class BaseHolder {
  protected BaseHolder() {}
}
