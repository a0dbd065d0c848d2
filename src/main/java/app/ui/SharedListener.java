package app.ui;

import app.services.platform.widgets.layout.WidgetMediator;

public final class SharedListener
  implements WidgetMediator.Callback
{
  /**
   * Stateless singleton; reuse INSTANCE instead of creating new listeners.
   */
  public static final SharedListener INSTANCE = new SharedListener();
}
