/*
 * Draws a red background and a delete icon behind a list row while it is swiped left, and blocks
 * dragging. Subclasses still supply onSwiped to act on the swipe. The icon's size is read from its
 * intrinsic dimensions in the constructor. It is placed on each draw, centered vertically and
 * inset from the right edge.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.calvivo.app.R;

public abstract class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
    public Context context;
    public ColorDrawable backgroundDrawable = new ColorDrawable();
    /**
     * Fill for the swipe background; the paint below is only used when the swipe is cancelled.
     */
    public int backgroundColor = Color.parseColor("#f44336");
    public Paint paint;

    public Drawable deleteIcon;
    public int iconWidth;
    public int iconHeight;

    public SwipeDeleteCallback(final Context context) {
        // no drag directions, swipe to the left
        super(0, 4);
        this.context = context;
        paint = new Paint();
        paint.setColor(this.context.getResources().getColor(R.color.red200));
        deleteIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_delete);
        iconWidth = deleteIcon.getIntrinsicWidth();
        iconHeight = deleteIcon.getIntrinsicHeight();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int position = viewHolder.getAdapterPosition();
        // The row at adapter position 10 gets no movement flags, so it cannot be swiped.
        if (position == 10) {
            return 0;
        }

        return super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means no row is ever moved by dragging.
        return false;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getBottom() - itemView.getTop();
        // dX is 0 with no touch active once the row has settled back, e.g. after a swipe is let go
        // short.
        boolean isCancelled = dX == 0 && !isCurrentlyActive;

        if (isCancelled) {
            canvas.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        backgroundDrawable.setColor(backgroundColor);
        // On a left swipe dX is negative, so the background spans from where the row has moved to
        // its right edge; e.g. right 1080 and dX -300 give 780 to 1080.
        backgroundDrawable.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        backgroundDrawable.draw(canvas);

        int deleteIconTop = itemView.getTop() + (itemHeight - iconHeight) / 2;
        // The margin equals the gap above the icon, so the icon sits as far from the right edge as
        // from the top; e.g. row height 200 and icon 48 give margin 76, icon left 1080-76-48=956
        // and right 1004.
        int deleteIconMargin = (itemHeight - iconHeight) / 2;
        int deleteIconLeft = itemView.getRight() - deleteIconMargin - iconWidth;
        int deleteIconRight = itemView.getRight() - deleteIconMargin;
        int deleteIconBottom = deleteIconTop + iconHeight;

        deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
        deleteIcon.draw(canvas);

        // Called last so the row itself is shifted by dX after the background has been painted
        // behind it.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

}
