/*
 * Shows one checkable chip per user inside a Material ChipGroup and reports which users are
 * selected. setUsers rebuilds the chips from a user list, and each UserChip pairs a UserInfo with
 * its Chip and a checked flag. The id getters and setCheckedUsers read or set that flag by user
 * id. Call setUsers first, because the other methods only touch the chips it made.
 */
package com.calvivo.app.views.users_chip_group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import com.calvivo.app.R;
import com.calvivo.app.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UsersChipGroup extends ChipGroup {

    /**
     * Inner, not static, so it can use the group's context and resources; its checked field is
     * what the group's id lists read.
     */
    public class UserChip{
        public UserInfo userInfo;
        public Chip chip;
        public boolean checked = false;

        public UserChip(UserInfo userInfo){
            this.userInfo = userInfo;
            chip = new Chip(getContext());
            chip.setText(this.userInfo.getName());
            chip.setCheckable(true);
            chip.setChipBackgroundColorResource(R.color.gray200);
            // Each click flips the field and pushes it back into the Chip through setChecked,
            // which keeps the flag, the Chip state and the background color in step.
            chip.setOnClickListener(view -> setChecked(!checked));
            // getPicUrl() must return a non-null string; an empty one selects the stub image
            // instead of a Glide load.
            if(this.userInfo.getPicUrl().isEmpty()){
                // No picture: use the stub image as the chip icon
                Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.ic_man_user_image_stub);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                roundedBitmapDrawable.setCircular(true);
                chip.setChipIcon(roundedBitmapDrawable);
            }else{
                // Load the user's picture into the chip icon, with the stub as placeholder
                Glide.with(getContext()).asBitmap()
                        .apply(new RequestOptions().placeholder(R.drawable.ic_man_user_image_stub))
                        .load(this.userInfo.getPicUrl())
                        .into(new ChipIconTarget(this));
            }
        }


        /**
         * Cyan200 marks a checked chip and gray200 an unchecked one, the same gray the constructor
         * sets.
         */
        public void setChecked(boolean checked){
            this.checked = checked;
            chip.setChecked(this.checked);
            chip.setChipBackgroundColorResource(this.checked ? R.color.cyan200 : R.color.gray200);
        }

    }

    public List<UserInfo> users = new ArrayList<>();
    public List<UserChip> chips = new ArrayList<>();

    public UsersChipGroup(Context context) {
        super(context);
    }

    public UsersChipGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsersChipGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ids come out in chip order, so users A and B with only B checked give [B's id]; with no
     * chips the list is empty.
     */
    public List<String> getCheckedUsersList(){
        List<String> result = new ArrayList<>();
        for(UserChip chip: chips){
            if(chip.checked)
                result.add(chip.userInfo.getId());
        }
        return result;
    }

    public List<String> getUncheckedUsersList(){
        List<String> result = new ArrayList<>();
        for(UserChip chip: chips){
            if(!chip.checked)
                result.add(chip.userInfo.getId());
        }
        return result;
    }

    /**
     * This only checks chips and never unchecks them, so earlier selections stay; ids with no
     * matching chip are ignored.
     */
    public void setCheckedUsers(List<UserInfo> users){
        List<String> listOfUserIds = new ArrayList<>();
        for(UserInfo userInfo: users){
            listOfUserIds.add(userInfo.getId());
        }
        for(UserChip chip : chips){
            if(listOfUserIds.contains(chip.userInfo.getId()))
                chip.setChecked(true);
        }
    }

    /**
     * Views and both lists are cleared before rebuilding, so every new chip starts unchecked and
     * earlier selections are lost.
     */
    public void setUsers(List<UserInfo> users){
        removeAllViews();
        this.users.clear();
        this.users.addAll(users);
        chips.clear();
        for(UserInfo userInfo: this.users){
            UserChip chip = new UserChip(userInfo);
            chips.add(chip);
            addView(chip.chip);
        }
    }
}
