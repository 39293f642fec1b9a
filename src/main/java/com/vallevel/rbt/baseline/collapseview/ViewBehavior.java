/*
 * Moves a HeaderView as an AppBarLayout scrolls inside a CoordinatorLayout. The layout reports a
 * dependency only on AppBarLayout views, and every change to one calls updateHeaderPosition. That
 * method loads margins from dimension resources the first time and then places the header from the
 * bar's scroll fraction, shifting its left margin and moving it up toward the centre of the action
 * bar height.
 */
package com.vallevel.rbt.baseline.collapseview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.util.StringStore;

import com.google.android.material.appbar.AppBarLayout;
import com.vallevel.rbt.du.R;

public class ViewBehavior extends CoordinatorLayout.Behavior<HeaderView> {
  public Context context;
  
  public int endMarginLeft;
  
  public int endMarginRight;
  
  public int startMarginBottom;
  
  public int startMarginLeft;
  
  public ViewBehavior(Context context, AttributeSet attrs) {
    this.context = context;
  }
  
  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, HeaderView child, View dependency) {
    return isAppBarLayout(dependency);
  }
  
  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, HeaderView child, View dependency) {
    return updateHeaderPosition(child, dependency);
  }
  
  public int getActionBarSize() {
    TypedValue typedValue = new TypedValue();
    // Resolves a theme attribute to a pixel size for the display metrics, or returns 0 when the
    // theme does not define it.
    return (this.context.getTheme().resolveAttribute(16843499, typedValue, true)) ? TypedValue.complexToDimensionPixelSize(typedValue.data, this.context.getResources().getDisplayMetrics()) : 0;
  }
  
  // The debug texts are built but not used.
  public final void loadMargins() {
    // Each margin is read only while it is still 0, so a dimension that is itself 0 is read again
    // on every call.
    if (this.startMarginLeft == 0) {
      this.startMarginLeft = this.context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
      StringStore.newBuilder("mStartMarginLeft = ").append(this.startMarginLeft).toString();
    } 
    if (this.endMarginLeft == 0) {
      this.endMarginLeft = this.context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
      StringStore.newBuilder("mEndMargintLeft = ").append(this.endMarginLeft).toString();
    } 
    if (this.startMarginBottom == 0) {
      this.startMarginBottom = this.context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
      StringStore.newBuilder("mStartMarginBottom = ").append(this.startMarginBottom).toString();
    } 
    if (this.endMarginRight == 0) {
      this.endMarginRight = this.context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
      StringStore.newBuilder("mMarginRight = ").append(this.endMarginRight).toString();
    } 
  }
  
  public boolean isAppBarLayout(View view) {
    return view instanceof AppBarLayout;
  }
  
  public boolean updateHeaderPosition(HeaderView headerView, View dependency) {
    loadMargins();
    AppBarLayout appBarLayout = (AppBarLayout)dependency;
    // The fraction f is 0 when the bar is fully shown and 1 when it has scrolled its whole range:
    // with a range of 200 and y of -100, f is 0.5.
    int i = appBarLayout.getTotalScrollRange();
    float f = Math.abs(dependency.getY()) / i;
    ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams)headerView.getLayoutParams();
    // Left margin grows from startMarginLeft by a share of endMarginLeft: with start 16, end 40
    // and f 0.5 it is (int)20 + 16 = 36.
    i = (int)(this.endMarginLeft * f) + this.startMarginLeft;
    int j = this.endMarginRight;
    float y = appBarLayout.getHeight();
    // Starts from the bar's bottom edge minus the header height. At f 0 it lifts the header a
    // further startMarginBottom; at f 1 it lifts it by half the gap between the action bar size
    // and the header height, centring it there.
    y = appBarLayout.getY() + y - headerView.getHeight() - f * (getActionBarSize() - headerView.getHeight()) / 2.0F - (1.0F - f) * this.startMarginBottom;
    int k = Build.VERSION.SDK_INT;
    layoutParams.leftMargin = i;
    layoutParams.rightMargin = j;
    headerView.setLayoutParams(layoutParams);
    headerView.setY(y);
    // Returning true tells CoordinatorLayout that the child's position changed.
    return true;
  }
}
