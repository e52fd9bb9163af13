/*
 * Provides a horizontal-only LinearLayout that gives each visible, non-separator child the same
 * width: the parent's measured width divided by the weight sum, with the divisor capped at the
 * child count. The weight sum therefore decides how many children fit across. setWeightSum with an
 * animated flag moves the weight sum to its target over 300 ms, or in one step when not animated.
 * During an animated change, onMeasure hides the children past the current weight sum and onLayout
 * makes them visible again, and this repeats on every pass until the final frame clears the flag.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.touchretouch4.R;

import java.util.Stack;

public class WeightedLinearLayout extends LinearLayout {
	/**
	 * Keeps a copy of the params last passed to setLayoutParams; fixLayoutParams takes the height
	 * from this copy.
	 */
	private ViewGroup.LayoutParams m_user_params;
	private Stack<View> m_temp_hidden = new Stack<View>();
	private boolean m_animated = false;

    public WeightedLinearLayout (Context context) {
        super (context);
    }

    public WeightedLinearLayout (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    @TargetApi(11)
    public WeightedLinearLayout (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
    }

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// The copy is made before fixLayoutParams overwrites the width, so the caller's original
		// height is preserved.
		m_user_params = new ViewGroup.LayoutParams(params);
		fixLayoutParams(params);
		super.setLayoutParams(params);
	}

	@Override
	public final void setOrientation(int orientation) {
        // Whatever orientation is requested, horizontal is applied instead.
        super.setOrientation(LinearLayout.HORIZONTAL);
        fixLayoutParams(getLayoutParams());
	}

	private void fixLayoutParams(ViewGroup.LayoutParams params) {
		if(params != null) {
			// Overriding the width forces wrap_content, so the layout's own width is the sum of
			// the fixed child widths set in onMeasure.
			if(this.getOrientation() != LinearLayout.HORIZONTAL) throw new RuntimeException("Only horizontal orientation supported!");
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = m_user_params.height;
		}
	}

    public void setWeightSum(float weight_sum, boolean animated) {
    	final float from = this.getWeightSum();
    	final float to = weight_sum;
		// Every frame sets the weight sum to a linear step between the start and target values and
		// requests layout; when animated is false the duration is 0, so the target is reached in a
		// single frame.
		Animation animation = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				WeightedLinearLayout.this.setWeightSum(from + (to-from)*interpolatedTime);
				WeightedLinearLayout.this.requestLayout();
				// The last step ends the animated change, so later passes hide no children.
				if (interpolatedTime >= 1f)
					m_animated = false;
			}
		};

		m_animated = animated;

		animation.setDuration(animated ? 300 : 0); // in ms
		this.startAnimation(animation);
    }

	protected boolean skipView(View v) {
		// Separators and children that are not VISIBLE take no share of the width and are not
		// counted.
		return v.getId() == R.id.separator || v.getVisibility() != View.VISIBLE;
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup parent = (ViewGroup)this.getParent();
        int child_count = 0;

		for (int i = 0; i < this.getChildCount(); i++) {
			View child = getChildAt(i);
			if (skipView(child))
				continue;
			++child_count;
		}

		// A weight sum of 0 or less defaults to the number of counted children, so 4 visible
		// children give a weight sum of 4.
		if (this.getWeightSum() <= 0) {
			this.setWeightSum(child_count);
		}

		int desired_width = parent.getMeasuredWidth();
        // For example, a parent width of 1000 with a weight sum of 2.5 and 4 children gives a
        // divisor of 2.5 and a child width of 400. A weight sum above the child count is capped,
        // so each child is at least the parent width divided by the number of children.
        float desired_count = Math.min(getWeightSum(), child_count);
        int count = 0;
        int child_width = Math.round(desired_width/desired_count);

        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params;
            View child = getChildAt(i);
			if(skipView(child)) continue;
			++count;
			params = (LinearLayout.LayoutParams) child.getLayoutParams();
			// The weight is set to zero so LinearLayout uses the fixed width instead of sharing
			// out leftover space.
			params.weight = 0f;
			params.width = child_width;

			if(m_animated) {
				// With a weight sum of 2.5, the third child stays visible as a partial column (3 <
				// 3.5), while the fourth and later children are hidden (4 >= 3.5).
				if(count >= this.getWeightSum() + 1f) {
					child.setVisibility(View.GONE);
					m_temp_hidden.add(child);
				}
			}

        }
		SystemOperations.d("WeightedLinearLayout", "onMeasure child_width = " + child_width + " parent_width = " + desired_width + " child_count = " + child_count);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Restoring visibility after layout triggers another layout pass, which hides the extra
		// children again for as long as the animation keeps m_animated set.
		if(m_animated && m_temp_hidden.size() > 0) {
			while(!m_temp_hidden.isEmpty()) {
				m_temp_hidden.pop().setVisibility(View.VISIBLE);
			}
		}
	}
}
