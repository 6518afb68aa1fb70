/*
 * A RecyclerView that always installs its own vertical LinearLayoutManager. Every constructor
 * stores the context first and then calls init, which creates the manager and registers a scroll
 * listener that only passes through to the default onScrolled.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GrowableRecyclerView extends RecyclerView {

  private final int threshold = 5;
  private Context context;
  private int offset = 0;
  private boolean growing = true;
  private LinearLayoutManager layoutManager;

  public GrowableRecyclerView(Context context) {
    super(context);
    // Must be set before init, which builds the layout manager from this context.
    this.context = context;
    init();
  }

  public GrowableRecyclerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public GrowableRecyclerView(Context context, @Nullable AttributeSet attrs, int style) {
    super(context, attrs, style);
    this.context = context;
    init();
  }

  private void init() {

    layoutManager = new LinearLayoutManager(context);
    // Replaces any layout manager that the XML attributes may have set in the superclass
    // constructor.
    setLayoutManager(layoutManager);
    this.addOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });

  }
}
