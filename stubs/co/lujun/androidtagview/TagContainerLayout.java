/*
 * Stand-in for co.lujun.androidtagview.TagContainerLayout (the androidtagview library, not served
 * by Maven Central): a ViewGroup that shows a list of text tags in wrapping rows. Only the members
 * the app calls: setTags, the tag click listener and tag selection.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {

    /** Told which tag was tapped. */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);
    }

    private static final int TAG_COLOR = Color.parseColor("#EEEEEE");
    private static final int SELECTED_TAG_COLOR = Color.parseColor("#F5D241");

    private final List<String> tags = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private OnTagClickListener onTagClickListener;
    private final int gap;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs go only to ViewGroup: the library reads tag colours, sizes and spacing from
        // its XML attributes, while this stub uses fixed colours and a 6dp gap.
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
    }

    public void setTags(List<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        selected.clear();
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            TextView tagView = new TextView(getContext());
            tagView.setText(tags.get(i));
            tagView.setPadding(gap * 2, gap, gap * 2, gap);
            tagView.setBackgroundColor(TAG_COLOR);
            tagView.setOnClickListener(v -> {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(position, this.tags.get(position));
                }
            });
            addView(tagView);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /** Selects the tag at position, or deselects it when it is selected. */
    public void toggleSelectTagView(int position) {
        if (selected.remove(Integer.valueOf(position))) {
            getChildAt(position).setBackgroundColor(TAG_COLOR);
        } else {
            selected.add(position);
            getChildAt(position).setBackgroundColor(SELECTED_TAG_COLOR);
        }
    }

    public List<Integer> getSelectedTagViewPositions() {
        return new ArrayList<>(selected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x + child.getMeasuredWidth() + getPaddingRight() > maxWidth && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            widest = Math.max(widest, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x + child.getMeasuredWidth() + getPaddingRight() > maxWidth && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
