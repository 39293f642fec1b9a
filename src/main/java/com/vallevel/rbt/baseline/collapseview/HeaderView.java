/*
 * Header with a title and a subtitle TextView that are looked up by id once inflation finishes.
 * Text is applied through setTitleAndSubtitle, which shows or hides each view by its text. Until
 * onFinishInflate has run both fields are null, so calls made earlier change nothing.
 */
package com.vallevel.rbt.baseline.collapseview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevel.rbt.du.R;

public class HeaderView extends LinearLayout {
  public TextView subTitleView;
  
  public TextView titleView;
  
  public HeaderView(Context context) {
    super(context);
  }
  
  public HeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  @TargetApi(21)
  public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
  
  public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  
  /**
   * Empty or null text hides the view. Non-empty text shows the view again.
   */
  public final void setTextOrHide(TextView textView, String text) {
    // A missing view (for example before inflation, or an id absent from the layout) is skipped
    // silently.
    if (textView == null)
      return; 
    if (text == null || text.equals("")) {
      textView.setVisibility(8);
      return;
    } 
    textView.setText(text);
    textView.setVisibility(0);
  }
  
  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    // If the layout lacks either id, that field stays null and its text is never set.
    this.titleView = (TextView)findViewById(R.id.header_view_title);
    this.subTitleView = (TextView)findViewById(R.id.header_view_sub_title);
  }
  
  public void setTitleAndSubtitle(String title, String subTitle) {
    setTextOrHide(this.titleView, title);
    setTextOrHide(this.subTitleView, subTitle);
  }
}
