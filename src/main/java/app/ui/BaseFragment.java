/*
 * Base for navigable screens: supplies the title resource and the tag used when navigating.
 */
package app.ui;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
  public abstract int getTitleResId();

  public abstract String getTitleKey();
}
