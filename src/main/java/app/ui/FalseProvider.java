package app.ui;

import kotlin.jvm.functions.Function0;
import support.navigation.ui.config.NavigateUpHandler;

/**
 * Stateless: no fields are kept, so instances are interchangeable.
 */
public final class FalseProvider
  implements NavigateUpHandler
{
  // the given fallback is not consulted; this handler always reports false
  public FalseProvider(Function0<Boolean> fallback) {}
  
  @Override
  public final boolean invoke()
  {
    Boolean result = Boolean.FALSE;
    return result.booleanValue();
  }
}
