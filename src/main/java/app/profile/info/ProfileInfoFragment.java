/*
 * Profile screen showing the user's avatar, name and subscription tier, plus rows that each react
 * to a click. onCreateView finds the rows, attaches their handlers and creates the presenter last.
 * onResume calls bindView, which fetches the user and calls showUser, and onPause unregisters the
 * presenter from the bus. Most rows post an event on the presenter's bus, some only once the
 * presenter's user has loaded. Others open the FAQ link, the Play Store subscriptions page, a
 * support email or a logout confirmation.
 */
package app.profile.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.BaseFragment;
import app.util.AppHelper;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.calvivo.app.R;
import com.calvivo.app.data.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileInfoFragment extends BaseFragment implements InfoView {
    public static final String TAG = ProfileInfoFragment.class.getName();

    public InfoPresenter presenter;

    public View rootView;

    public TextView nameText;
    public TextView subscriptionTypeText;
    public CircleImageView avatarImage;
    public ConstraintLayout gettingSubscriptionLayout;
    public ConstraintLayout manageSubscriptionLayout;
    public ConstraintLayout eventsLayout;
    public ConstraintLayout historyLayout;
    public ConstraintLayout editLayout;
    public ConstraintLayout mapVisibleLayout;
    public ConstraintLayout supportLayout;
    public ConstraintLayout faqLayout;
    public ConstraintLayout logoutLayout;

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the user on every resume, so the displayed data and presenter.user refresh
        // each time the screen returns.
        this.presenter.bindView();
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_profile_info_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public void setPresenter(InfoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // register unsubscribes the presenter from the bus.
        this.presenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_profile_info, container, false);

        this.avatarImage = (CircleImageView) this.rootView.findViewById(R.id.fragment_profile_info_user_image_view);
        this.nameText = (TextView) this.rootView.findViewById(R.id.fragment_profile_info_user_name_text_view);
        this.editLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_info_edit_layout);
        // Handlers read the presenter field at click time, so it is already set when a click
        // arrives even though it is assigned at the end of this method. This row posts 202 with no
        // payload, even before the user has loaded.
        this.editLayout.setOnClickListener(view -> {
            ((ProfileInfoPresenterImpl) presenter).bus.share(202, null);
        });
        this.subscriptionTypeText = (TextView) this.rootView.findViewById(R.id.fragment_profile_info_subscription_type_text_view);
        this.gettingSubscriptionLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_info_getting_subscription_layout);
        // Posts 216 with 1; HistoryPresenterImpl posts the same event with 0.
        this.gettingSubscriptionLayout.setOnClickListener(view -> {
            ((ProfileInfoPresenterImpl) presenter).bus.share(216, Integer.valueOf(1));
        });
        this.manageSubscriptionLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_info_manage_subscription_layout);
        this.manageSubscriptionLayout.setOnClickListener(view -> {
            // Hands a view intent for the Play Store subscriptions page to whichever app handles
            // it.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions")));
        });
        this.eventsLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_info_user_events_layout);
        this.eventsLayout.setOnClickListener(view -> {
            ProfileInfoPresenterImpl presenterImpl = (ProfileInfoPresenterImpl) presenter;
            UserInfo user = presenterImpl.user;
            // Posts 220 only once bindView has stored a user; clicks before that are dropped.
            if (user != null) {
                presenterImpl.bus.share(220, user);
            }
        });
        this.historyLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_info_user_history_layout);
        this.historyLayout.setOnClickListener(view -> {
            ProfileInfoPresenterImpl presenterImpl = (ProfileInfoPresenterImpl) presenter;
            UserInfo user = presenterImpl.user;
            // The UserInfo posted on 225 is what HistoryPresenterImpl's bindView subscription
            // receives and uses to load history.
            if (user != null) {
                presenterImpl.bus.share(225, user);
            }
        });
        this.mapVisibleLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_info_map_visible_settings_layout);
        this.mapVisibleLayout.setOnClickListener(view -> {
            ProfileInfoPresenterImpl presenterImpl = (ProfileInfoPresenterImpl) presenter;
            UserInfo user = presenterImpl.user;
            // Same guard as the other user-dependent rows: no event is posted until a user has
            // loaded.
            if (user != null) {
                presenterImpl.bus.share(218, user);
            }
        });
        this.supportLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_info_support_layout);
        this.supportLayout.setOnClickListener(view -> {
            Context context = getContext();
            ProfileInfoPresenterImpl presenterImpl = (ProfileInfoPresenterImpl) this.presenter;
            UserInfo user = presenterImpl.user;
            // Needs both a loaded user and its id, because the id goes into the email body along
            // with a fixed app label, the OS release, the device model and the locale country.
            if (user != null && user.getId() != null) {
                AppHelper.sendEmail(context, context.getString(R.string.support_email),
                        context.getString(R.string.app_issue_mail_subject),
                        context.getString(R.string.app_issue_mail_text, presenterImpl.user.getId(), "FML1.1.3",
                                Build.VERSION.RELEASE, Build.MODEL,
                                context.getResources().getConfiguration().locale.getCountry()));
            }
        });
        this.faqLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_info_faq_layout);
        this.faqLayout.setOnClickListener(view -> {
            // The FAQ address comes from a string resource.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.fragment_profile_info_faq_link))));
        });
        this.logoutLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_info_logout_layout);
        this.logoutLayout.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.fragment_profile_info_logout);
            builder.setMessage(R.string.fragment_profile_info_logout_confirmation);
            // Only the positive button logs out; the negative button just closes the dialog.
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                ((ProfileInfoPresenterImpl) presenter).logout();
            });
            builder.setNegativeButton(R.string.no, (dialog, which) -> {
            });
            // Dialog icon
            builder.setIcon(R.drawable.ic_warning);
            builder.show();
        });

        // Created after the listeners are attached; onResume's bindView then stores it through
        // setPresenter as well.
        this.presenter = new ProfileInfoPresenterImpl(this);

        return this.rootView;
    }

    public void showUser(UserInfo user) {
        // Glide loads the avatar bitmap asynchronously and shows the stub drawable until it
        // arrives.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
        requestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_place_image_stub));
        requestBuilder.load(user.getPicUrl());
        requestBuilder.into(this.avatarImage);
        this.nameText.setText(user.getName());
        int premiumIndex = user.getPremiumAsNumber();
        // The lookup runs before the switch, so premiumIndex must be a valid index of
        // subscription_type; the switch's default, which hides the label, applies to any valid
        // index above 5.
        this.subscriptionTypeText.setText(getResources().getStringArray(R.array.subscription_type)[premiumIndex]);
        // Cases 0 to 2 and 4 share white text on the gray-backed purple border; 3 uses gray500
        // text on a cyan border, and 5 uses white text on the purple border without the gray
        // background.
        switch (premiumIndex) {
            case 0:
                this.subscriptionTypeText.setTextColor(this.getResources().getColor(R.color.white));
                this.subscriptionTypeText.setBackgroundResource(R.drawable.rounded_purple_border_1dp_gray_background);
                break;
            case 1:
                this.subscriptionTypeText.setTextColor(this.getResources().getColor(R.color.white));
                this.subscriptionTypeText.setBackgroundResource(R.drawable.rounded_purple_border_1dp_gray_background);
                break;
            case 2:
                this.subscriptionTypeText.setTextColor(this.getResources().getColor(R.color.white));
                this.subscriptionTypeText.setBackgroundResource(R.drawable.rounded_purple_border_1dp_gray_background);
                break;
            case 3:
                this.subscriptionTypeText.setTextColor(this.getResources().getColor(R.color.gray500));
                this.subscriptionTypeText.setBackgroundResource(R.drawable.rounded_cyan_border_1dp_background);
                break;
            case 4:
                this.subscriptionTypeText.setTextColor(this.getResources().getColor(R.color.white));
                this.subscriptionTypeText.setBackgroundResource(R.drawable.rounded_purple_border_1dp_gray_background);
                break;
            case 5:
                this.subscriptionTypeText.setTextColor(this.getResources().getColor(R.color.white));
                this.subscriptionTypeText.setBackgroundResource(R.drawable.rounded_purple_border_1dp_background);
                break;
            default:
                this.subscriptionTypeText.setVisibility(View.GONE);
                break;
        }
        // The get-subscription row shows only for tier 0; the manage row is hidden in both
        // branches.
        if (user.getPremiumAsNumber() != 0) {
            this.gettingSubscriptionLayout.setVisibility(View.GONE);
            this.manageSubscriptionLayout.setVisibility(View.GONE);
        } else {
            this.gettingSubscriptionLayout.setVisibility(View.VISIBLE);
            this.manageSubscriptionLayout.setVisibility(View.GONE);
        }
    }
}
