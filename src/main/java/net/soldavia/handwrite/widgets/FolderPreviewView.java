/*
 * Places every non-GONE child on a circle around the view center, choosing slot angles and tilts
 * from how many children are visible. Children keep the sizes measured by FrameLayout, and
 * onLayout only positions and rotates them. It counts the visible children first because that
 * count selects the slot set.
 */
package net.soldavia.handwrite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Arranges up to three visible child views in a fan below the center, each slightly rotated.
 */
public class FolderPreviewView extends FrameLayout {

    public FolderPreviewView(Context context) {
        super(context);
    }

    public FolderPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        int visibleChildCount = 0;

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                visibleChildCount++;
            }
        }
        // With no visible children nothing is positioned.
        if (visibleChildCount == 0) {
            return;
        }

        float centerX = width / 2f;
        float centerY = height / 2f;
        // A 400×300 view gives radius 81, so slots sit 81 px from the center.
        float radius = Math.min(width, height) * 0.27f;

        float[] angles;
        float[] rotations;
        if (visibleChildCount == 1) {
            angles = new float[]{270}; // Bottom
            rotations = new float[]{0};
        } else if (visibleChildCount == 2) {
            angles = new float[]{240, 300}; // Bottom left and bottom right
            rotations = new float[]{-18, 18};
        } else { // 3 or more
            angles = new float[]{210, 270, 330}; // Three slots: left, bottom, right
            rotations = new float[]{-25, 0, 25};
        }

        int drawnChildren = 0;
        for (int i = 0; i < getChildCount() && drawnChildren < visibleChildCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            double angleRad = Math.toRadians(angles[drawnChildren]);
            float childCenterX = (float) Math.cos(angleRad) * radius + centerX;
            // Screen y grows downward, so subtracting the sine puts angle 270 (sine −1) below the
            // center. In a 200×200 view (radius 54) that slot lands at (100, 154), and 210° lands
            // at about (53, 127).
            float childCenterY = centerY - (float) Math.sin(angleRad) * radius;

            // Offsetting by half the measured size centers the child on the slot point, and the
            // cast truncates toward zero.
            int childLeft = (int) (childCenterX - (childWidth / 2f));
            int childTop = (int) (childCenterY - (childHeight / 2f));
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            // Rotation is applied around the child's pivot and does not change its layout bounds.
            child.setRotation(rotations[drawnChildren]);

            drawnChildren++;
        }
    }
}
