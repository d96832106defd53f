/*
 * Carries the IntroFragment that the pager's page click handlers read after casting the adapter's
 * listener to this type.
 */
package app.ui.intro;

public class IntroPageListener implements IntroPagerAdapter.PageActionListener {

    public final IntroFragment fragment;

    public IntroPageListener(IntroFragment fragment) {
        this.fragment = fragment;
    }
}
