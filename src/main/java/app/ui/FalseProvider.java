package app.ui;

import kotlin.jvm.functions.Function0;
import androidx.navigation.ui.AppBarConfiguration;

/**
 * Stateless: no fields are kept, so instances are interchangeable.
 */
public final class FalseProvider
  implements AppBarConfiguration.OnNavigateUpListener
{
  // the given fallback is not consulted; this handler always reports false
  public FalseProvider(Function0<Boolean> fallback) {}
  
  @Override
  public final boolean onNavigateUp()
  {
    return false;
  }
}
