/*
 * A single-choice row of text segments. setSegments builds one equal-width Segment per string,
 * picks a left cap, right cap or middle background by position and layout direction, and fills the
 * segment at the current selection index. Once attachTouchListeners has run, onTouch maps the
 * touched view to its index and calls setSelection. setSelection repaints every segment and
 * notifies the handler when the index changes. Text size is read only while segments are built;
 * both colours are read at build time and on every highlight.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl extends LinearLayout implements OnTouchListener {

  private int textSize = 14;
  private int selectedColor = Color.rgb(0, 128, 255);
  private int unselectedColor = Color.rgb(233, 233, 233);
  /**
   * Starts at 0, so the first segment is filled when segments are built.
   */
  private int selection= 0;
  private SelectionHandler handler;
  /**
   * Segment views in display order; the list index is the selection index.
   */
  private List segments = new ArrayList<>();

  public SegmentedControl(Context context) {
    this(context, null);
  }

  public void clearTouchListeners() {
    this.setOnTouchListener(null);
    for (Segment segment : (List<Segment>) segments) segment.setOnTouchListener(null);
  }

  public SegmentedControl(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setSegments(List strList) { //set default styling for segmented controls
    // Builds segments only once, and only for two or more strings. A one-string list creates
    // nothing.
    if (segments.size() != 0 || strList.size() < 2) return; //already populated or fewer than two segments
    int idx = 0;
    for (String str : (List<String>) strList) {
      Segment segment = new Segment(getContext());
      Configuration config = getContext().getResources().getConfiguration();
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
      // Negative side margins make each segment overlap its neighbours, so touching borders merge
      // instead of doubling.
      layoutParams.setMargins(-2, 0, -2, 0);
      segment.setTextAlignment(TEXT_ALIGNMENT_CENTER);
      segment.setPadding(0,15,0,15);
      segment.setTextSize(textSize);
      segment.setText(str);
      segment.setTextColor(selectedColor);
      Drawable drawable;
      if (idx == 0) {
        // Layout direction 1 is right-to-left. There the first segment sits at the right edge, so
        // the end caps are swapped.
        drawable = config.getLayoutDirection() == 1 ? ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_right_segment, null) : ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_left_segment, null);
      } else if (idx == strList.size() - 1) {
        drawable = config.getLayoutDirection() == 1 ? ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_left_segment, null) : ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_right_segment, null);
      } else {
        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_mid_segment, null);
      }
      segment.setLayoutParams(layoutParams);
      segment.setBackground(drawable);
      // Requires each segment drawable to inflate as a GradientDrawable; the cast fails otherwise.
      // Each drawable is mutated so that its colour state is not shared with other segments.
      GradientDrawable gradientDrawable = (GradientDrawable) segment.getBackground().mutate();
      // Every segment gets a 4 px stroke in the selected colour. Only the selected one is also
      // filled.
      gradientDrawable.setStroke(4, selectedColor);
      if (idx == selection) {
        gradientDrawable.setColor(selectedColor);
        segment.setTextColor(unselectedColor);
      }
      addView(segment);
      segment.setFocusable(true);
      segments.add(segment);
      idx++;
    } //End of for loop
  }

  /**
   * Casts the backgrounds directly, relying on setSegments having mutated each one to a
   * GradientDrawable. An index outside the list throws.
   */
  private void highlight(int i) {
    for (TextView tv : (List<TextView>) segments) { //unhighlight previously highlighted button
      ((GradientDrawable)tv.getBackground()).setColor(unselectedColor);
      tv.setTextColor(selectedColor);
    }
    TextView tv = (TextView)segments.get(i); //highlight button at specified index
    ((GradientDrawable) tv.getBackground()).setColor(selectedColor);
    tv.setTextColor(unselectedColor);
  }

  public void attachTouchListeners() {
    // The container also listens, but a touch on the container matches no segment, so onTouch
    // returns false for it.
    this.setOnTouchListener(this);
    for (Segment segment : (List<Segment>) segments) segment.setOnTouchListener(this);
  }

  public interface SelectionHandler { //parents register click handlers though this interface
    void onSelected(int index);
  }

  public int getSelection() {
    return selection;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // The listener fires for every touch event, including moves and lifts, so setSelection can run
    // several times in one gesture. The handler is only called on the first of these, when the
    // index actually changes.
    this.performClick();
    for (int i = 0; i < segments.size(); i++) {
      if ((View)segments.get(i) == view) {
        setSelection(i);
        view.performClick();
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean performClick() {
    super.performClick();
    return true;
  }

  public void setHandler(SelectionHandler handler) { //handler invoked when segment is clicked
    this.handler = handler;
  }

  public void setOffColor(int color) {
    unselectedColor = color;
  }

  /**
   * Repaints even when the index is unchanged. The handler must be set before the first real
   * change. It runs before selection is stored, so getSelection inside the handler still returns
   * the old index.
   */
  public void setSelection(int i) {
    highlight(i); // highlight new selection
    if (selection != i) handler.onSelected(i);
    selection = i;
  }

  /**
   * Only affects segments created by a later setSegments call.
   */
  public void setTextSize(int size) {
    textSize = size;
  }

  public void setTintColor(int color) {
    selectedColor = color;
  }

  public class Segment extends AppCompatTextView {
    public Segment(Context context) {
      super(context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      super.onTouchEvent(event);
      return this.callOnClick();
    }
    @Override
    public boolean performClick() {
      return super.performClick();
    }
  }
}
