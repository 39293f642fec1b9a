/*
 * Draws the theme's list divider drawable under each visible RecyclerView child in onDraw. Both
 * constructors read the drawable from android.R.attr.listDivider. The two-margin constructor fixes
 * the horizontal insets, while the context-only one leaves useDefaultMargin false so that each
 * draw takes them from a dimension resource.
 */
package app.image.circle;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.rbt.du.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{

	public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

	public Drawable divider;

	public Resources resources;

	public int leftMargin, rightMargin;
	public boolean useDefaultMargin;

	public DividerItemDecoration(Context context, int leftMargin, int rightMargin)
	{
		TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
		resources = context.getResources();
		divider = styledAttributes.getDrawable(0);
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		useDefaultMargin = true;
		styledAttributes.recycle();
	}

	public DividerItemDecoration(Context context)
	{
		TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
		resources = context.getResources();
		divider = styledAttributes.getDrawable(0);
		styledAttributes.recycle();
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
	{
		int right;
		// Context-only path: the left inset is the activity_margin dimension and the right edge
		// mirrors it, so a 1080 px parent with a 48 px margin draws from 48 to 1032. rightMargin
		// is overwritten with that edge coordinate on every draw.
		if (!useDefaultMargin)
		{
			leftMargin = (int) resources.getDimension(R.dimen.activity_margin);
			int lm = leftMargin;
			rightMargin = parent.getWidth() - lm;
			right = rightMargin;
		}
		else
		{
			// the configured right margin stays unchanged between draws
			right = parent.getWidth() - rightMargin;
		}

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// The divider sits just below the child's bottom margin, divider_height tall, rounded
			// to whole pixels.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = Math.round(top + resources.getDimension(R.dimen.divider_height));

			divider.setBounds(leftMargin, top, right, bottom);
			divider.draw(canvas);
		}
	}
}
