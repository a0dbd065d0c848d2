package app.ui;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class PagerDotTabStrategy
  implements TabLayoutMediator.TabConfigurationStrategy
{
  /**
   * Stateless singleton; reuse INSTANCE instead of creating new listeners.
   */
  public static final PagerDotTabStrategy INSTANCE = new PagerDotTabStrategy();

  /** The tabs are the pager's dots: they need no text or icon. */
  @Override
  public void onConfigureTab(@NonNull TabLayout.Tab tab, int position)
  {
  }
}
