/*
 * Adds dividers between RecyclerView items. getItemOffsets reserves room to the right of and below
 * each item equal to the theme's list divider size, and onDraw paints the divider into that room:
 * a horizontal bar under each visible child and a vertical bar to its right. The divider drawable
 * is read once from the theme in the constructor and shared by every method. An optional header
 * mode gives adapter position 0 only a bottom divider.
 */
package com.nordaza.code.activity.newread.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single-attribute array, so the divider sits at index 0 of the styled attributes read in
     * the constructor.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Every offset and draw call dereferences this drawable, so the theme must supply a
     * listDivider drawable.
     */
    private Drawable divider;
    // 是否显示头部的分割线
    private boolean showHeaderDivider;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context) {
        // 获取默认主题的分割线样式
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // TypedArray is a pooled object; recycle hands it back once the drawable has been taken
        // out.
        styledAttributes.recycle();
    }

    public DividerItemDecoration(Context context, boolean showHeaderDivider) {
        this(context);
        this.showHeaderDivider = showHeaderDivider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both passes walk only the currently attached children, so items that are off screen are
        // never drawn.
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    /**
     * Returns the column (or row) count for grid and staggered grid managers and -1 for any other
     * layout manager. isLastRow uses the value only inside its grid branches, so -1 never reaches
     * its modulo.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        // 判断是哪种布局
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 绘制横向 item 分割线
     */
    public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Extending the right edge by the divider width makes this bar also cover the corner
            // square where the child's vertical divider meets the row below.
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            // Starts just below the child's bottom margin, inside the bottom offset that
            // getItemOffsets reserves.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * 绘制纵向 item 分割线
     */
    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // The vertical bar sits just right of the child's right margin and spans the child's
            // full height plus its vertical margins.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);

            divider.draw(canvas);
        }
    }

    /**
     * 是否为最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        // Despite its name, the grid and vertical staggered cases test for the last column: with
        // spanCount 3, positions 2, 5 and 8 give (pos + 1) % 3 == 0. For a horizontal staggered
        // grid it tests the trailing partial group: with 10 items and spanCount 3, 10 - 10 % 3 =
        // 9, so only position 9 matches. Other layout managers always give false.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                // 如果是最后行，则不需要绘制底部
                if (pos >= childCount - childCount % spanCount) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount(parent);
        // This is the adapter item count, not the number of attached children, and it is what
        // isLastRow's horizontal staggered test expects.
        int childCount = parent.getAdapter().getItemCount();
        // 显示头部分割线时，其余位置减一
        if (showHeaderDivider) {
            // The header gets only a bottom offset. Every later item is shifted back by one so the
            // column test ignores the header; for example, adapter position 4 is tested as 3.
            if (adapterPosition == 0) {// 头部显示分割线
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                return;
            } else {
                adapterPosition -= 1;
            }
        }
        if (isLastRow(parent, adapterPosition, spanCount, childCount)) {
            // Each non-header item reserves the divider's width on the right and its height below,
            // matching where the two draw passes paint.
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        } else {// 坐标：left, top, right, bottom
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }

    }
}
