/*
 * Gives RecyclerView grid items spacing from their adapter position. Outer edges get the full
 * spacing and inner edges get half, so two neighboring halves form one full gap between columns
 * and between rows. Column and row assume items fill rows left to right, one span each.
 */
package net.soldavia.handwrite.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final int halfSpacing;

    public GridSpaceItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        // Integer division: spacing 15 gives halves of 7, so inner gaps are 14.
        this.halfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, for example during removal, keeps whatever offsets are
        // already in outRect.
        if (position == RecyclerView.NO_POSITION) return;

        int column = position % spanCount;
        // With spanCount 3, position 4 is column 1, row 1, so all four sides get the half spacing.
        int row = position / spanCount;

        // Horizontal spacing
        if (column == 0) {
            outRect.left = spacing;
            outRect.right = halfSpacing;
        } else if (column == spanCount - 1) {
            outRect.left = halfSpacing;
            outRect.right = spacing;
        } else {
            outRect.left = halfSpacing;
            outRect.right = halfSpacing;
        }

        // Vertical spacing
        if (row == 0) {
            outRect.top = spacing;
        } else {
            outRect.top = halfSpacing;
        }
        outRect.bottom = halfSpacing;
    }
}
