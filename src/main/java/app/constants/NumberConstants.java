/*
 * Holds one shared boxed Integer constant whose value is zero.
 */
package app.constants;

public final class NumberConstants
{
  public static final Integer ZERO = Integer.valueOf(0);
}
