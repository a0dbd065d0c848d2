/*
 * Generic interface whose single method get returns a T value.
 */
package app.function;

public abstract interface Supplier<T>
{
  public abstract T get();
}
