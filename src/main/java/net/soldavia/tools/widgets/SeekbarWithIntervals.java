package net.soldavia.tools.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.soldavia.handwrite.R;

/**
 * Places one text label per interval under a SeekBar. Children come from
 * R.layout.seekbar_with_intervals, inflated in onFinishInflate.
 */
public class SeekbarWithIntervals extends LinearLayout {

    // Theme/Instance attributes
    private boolean showLabels;
    private int lastHeightSpec;
    private int lastWidthSpec;
    // Cached layouts
    private RelativeLayout intervalLayout = null;
    private SeekBar seekbar = null;
    // Measured dimension(s)
    private int thumbWidth;

    public SeekbarWithIntervals(Context context, AttributeSet attrs) {
        super(context, attrs);

        lastWidthSpec = 0;
        lastHeightSpec = 0;
        thumbWidth = 0;
        showLabels = true;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekbarWithIntervals);

        // The attribute default is false, which overrides the true set above.
        showLabels = a.getBoolean(R.styleable.SeekbarWithIntervals_showLabels, false);

        a.recycle();
    }

    private void setFirstLabelOffset(int offset) {
        ViewGroup intervals = getRelativeLayout();
        // Note; intervals get added as 'children'
        TextView label = (TextView) intervals.getChildAt(0);
        label.setPadding(offset, 0, 0, 0);
    }

    private void layoutLabels() {
        int width = getSeekbarThumbWidth();
        int half = width / 2;
        // For example, a 40px thumb with thumbOffset 20 gives offset 0.
        int offset = Math.round(half - getSeekbar().getThumbOffset());

        // Space the interval 'labels' so that they positioned 'under' the seek/slide-er
        int availableWidth = getSeekbar().getWidth();
        int firstLabelWidth = getRelativeLayout().getChildAt(0).getWidth();
        availableWidth -= firstLabelWidth;

        int max = getSeekbar().getMax();
        // Centers the first label under the thumb center. For example, half 20 and label width 30
        // give padding 5.
        setFirstLabelOffset(Math.round(half) - Math.round(firstLabelWidth) / 2);
        if (max > 0) {
            // Note: There is some accumulative error in using integer arithmetic to determine the multiplier.
            int multiplier = Math.round((availableWidth - width - getSeekbar().getThumbOffset() * 2) / max);
            positionLabels(multiplier);
            positionLastLabel(offset, multiplier);
        }
    }

    private void positionLabels(int multiplier) {
        // Position all context labels except 1st and last at seek positions
        int lastLabelWidth = 0;
        // The first and last labels are skipped, so with fewer than three labels this loop does
        // nothing.
        for (int i = 1; i < getRelativeLayout().getChildCount() - 1; ++i) {
            TextView label = (TextView) getRelativeLayout().getChildAt(i);
            int labelWidth = label.getWidth();
            // Adjust paddings to position the underlying seek value.
            label.setPadding(
                    Math.round(multiplier - labelWidth / 2 - lastLabelWidth / 2),
                    0, 0, 0);
            lastLabelWidth = labelWidth;
        }
    }

    private void positionLastLabel(int offset, int multiplier) {
        // Needs at least one label; with none, getChildAt(-1) returns null.
        int position = getRelativeLayout().getChildCount() - 1;
        TextView label = (TextView) getRelativeLayout().getChildAt(position);
        label.getWidth();
        // Adjust padding to position the last label correctly.
        label.setPadding(Math.round(multiplier - offset), 0, 0, 0);
    }

    private void attachLabel(TextView label, int follower) {
        // LayoutParams specific to RelativeLayout...
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ...to attach label to its predecessor.
        if (follower > 0) {
            params.addRule(RelativeLayout.RIGHT_OF, follower);
        }
        label.setLayoutParams(params);
    }

    private TextView createLabel(String interval) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent; attachLabel supplies the RelativeLayout params.
        View view = inflater.inflate(R.layout.seekbar_label, null);
        TextView label = view.findViewById(R.id.label_text);
        // Hidden labels keep no generated id, so the next label gets no RIGHT_OF rule. They are
        // GONE anyway.
        if (this.showLabels) {
            int id = nextLabelId();
            label.setId(id);
            label.setText(interval);
        } else {
            label.setVisibility(GONE);
        }
        return label;
    }

    private void addLabels(List<String> labels) {
        // Add label(s) only if none are already there.
        if (getRelativeLayout().getChildCount() == 0) {
            // First label has no predecessor.
            int predecessor = 0;
            for (String interval : labels) {
                TextView label = createLabel(interval);
                attachLabel(label, predecessor);
                predecessor = label.getId();
                getRelativeLayout().addView(label);
            }
        }
    }

    private RelativeLayout getRelativeLayout() {
        if (intervalLayout == null) {
            intervalLayout = findViewById(R.id.label_layout);
        }
        return intervalLayout;
    }

    private SeekBar getSeekbar() {
        if (seekbar == null) {
            seekbar = findViewById(R.id.seekbar);
        }
        return seekbar;
    }

    private int getSeekbarThumbWidth() {
        return thumbWidth;
    }

    public int getProgress() {
        SeekBar seekbar = getSeekbar();
        return seekbar.getProgress();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.seekbar_with_intervals, this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs only when the size changed. Label paddings change after measuring, so the
        // label row is measured again with the specs saved in onMeasure.
        if ((changed) && (showLabels)) {

            // Re-position the interval labels
            layoutLabels();

            // Force re-measure the containing layout and relayout it.

            intervalLayout.measure(lastWidthSpec, lastHeightSpec);
            intervalLayout.layout(intervalLayout.getLeft(),
                    intervalLayout.getTop(),
                    intervalLayout.getRight(),
                    intervalLayout.getBottom());
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These specs are kept for the re-measure in onLayout.
        lastHeightSpec = heightMeasureSpec;
        lastWidthSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIntervals(List<String> labels) {
        addLabels(labels);
        // Each label maps to one progress step. For example, 5 labels give progress 0..4, and a
        // single label gives max 0.
        getSeekbar().setMax(labels.size() - 1);
    }

    public void setMax(int max) {
        getSeekbar().setMax(max);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        getSeekbar().setOnSeekBarChangeListener(l);
    }

    public void setProgress(int position) {
        SeekBar seekbar = getSeekbar();
        seekbar.setProgress(position);
    }

    public void setThumbId(int id) {
        BitmapFactory.Options dims = new BitmapFactory.Options();
        dims.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), id, dims);
        this.thumbWidth = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_width);
    }

    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link #setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int nextLabelId() {
        // The compare-and-set loop retries when another thread moved the counter. Ids run
        // 1..0xFFFFFF and then repeat from 1.
        for (; ; ) {
            final int result = idGenerator.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (idGenerator.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
