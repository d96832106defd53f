/*
 * Holds four intro page views built once in the constructor and serves the same instances to the
 * ViewPager, adding and removing them from the container as pages come and go. Page clicks reach
 * the fragment through the listener field, which must be an IntroPageListener: the first two pages
 * advance the pager directly, the third runs the location permission check and the fourth runs
 * requestPermissionForAction.
 */
package app.ui.intro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.intro.FourthFeatureView;
import app.intro.SecondFeatureView;
import app.intro.ThirdFeatureView;
import app.intro.FirstFeatureView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IntroPagerAdapter extends PagerAdapter {

    /**
     * Has no methods; handlers get the fragment only after casting the listener to
     * IntroPageListener.
     */
    public interface PageActionListener {
    }

    /**
     * The order of adding sets positions 0 to 3, and getCount returns its size, 4.
     */
    public List<ConstraintLayout> pages = new ArrayList<>();

    /**
     * Must be set before any page click, since every handler dereferences it.
     */
    public PageActionListener listener = null;

    public IntroPagerAdapter(Context context) {
        FirstFeatureView firstFeatureView = new FirstFeatureView(context);
        firstFeatureView.setOnClickListener(() -> {
            IntroFragment fragment = ((IntroPageListener) listener).fragment;
            int page = fragment.viewPager.getCurrentItem();
            // ViewPager clamps the index to the last page, so page + 1 never goes past position 3.
            fragment.viewPager.setCurrentItem(page + 1);
        });
        SecondFeatureView secondFeatureView = new SecondFeatureView(context);
        secondFeatureView.setOnClickListener(() -> {
            IntroFragment fragment = ((IntroPageListener) listener).fragment;
            int page = fragment.viewPager.getCurrentItem();
            fragment.viewPager.setCurrentItem(page + 1);
        });
        ThirdFeatureView thirdFeatureView = new ThirdFeatureView(context);
        thirdFeatureView.setOnClickListener(() -> IntroFragment.onNextClicked(((IntroPageListener) listener).fragment));
        FourthFeatureView fourthFeatureView = new FourthFeatureView(context);
        fourthFeatureView.setOnClickListener(() -> IntroFragment.onOtherClicked(((IntroPageListener) listener).fragment));

        pages.add(firstFeatureView);
        pages.add(secondFeatureView);
        pages.add(thirdFeatureView);
        pages.add(fourthFeatureView);
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same cached view is re-added each time, so destroyItem must have removed it first,
        // since a view can have only one parent.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

}
