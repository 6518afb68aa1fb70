/*
 * Builds the send-feedback list: a header whose HTML text contains links, text rows that may show
 * an external-link icon, and the base adapter's loading and empty placeholders. UrlMovementMethod
 * catches link taps in the header; each tap is reported to the item click listener and the link
 * opens in a custom tab. When accessibility or touch exploration is on, the whole header is also
 * clickable and opens the cell's url. Taps on text rows go only to the item click listener.
 * hideMVPTitle is read only while the header is inflated.
 */
package edu.alrizo.alrizo.adapter.recycler.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.profile.SendFeedbackCell;
import edu.alrizo.alrizo.utility.HtmlUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SendFeedbackAdapter extends RecyclerViewAdapter<SendFeedbackCell> {

  /**
   * View type codes; LOADING and EMPTY come only from cells that are neither HEADER nor ITEM.
   */
  private static final int VIEW_TYPE_LOADING = 0;
  private static final int VIEW_TYPE_EMPTY = 1;
  private static final int VIEW_TYPE_HEADER = 2;
  private static final int VIEW_TYPE_ITEM = 3;
  /**
   * When false, the header layout's MVP title is made visible at inflation; holders already
   * created are unaffected.
   */
  Boolean hideMVPTitle = true;

  public SendFeedbackAdapter(Context context, List<SendFeedbackCell> cells, ItemClickListener itemClickListener) {
    super(context, cells, itemClickListener);
  }

  private static class GenericViewHolder extends RecyclerView.ViewHolder {
    final View cellView;

    private GenericViewHolder(View itemView) {
      super(itemView);
      cellView = itemView;
    }

    public View getItemView() {
      return cellView;
    }
  }

  /**
   * Holder for the header body. It keeps the text view that carries the linked HTML and makes it
   * clickable so it receives touch events.
   */
  private class FeedbackBodyViewHolder extends RecyclerView.ViewHolder {
    private final TextView onlineServicesView;

    private FeedbackBodyViewHolder(View itemView) {
      super(itemView);
      onlineServicesView = itemView.findViewById(R.id.cell_profile_send_feedback_mayo_clinic_online_services);
      onlineServicesView.setClickable(true);
     }

    private TextView getOnlineServicesView() {
      return onlineServicesView;
    }

  }

  /**
   * Holder for a text row; the title, badge and external-link icon views are looked up once here.
   */
  private static class TextItemViewHolder extends RecyclerView.ViewHolder {
    final View cellView;
    private final TextView titleView;
    private final ImageView externalLinkIcon;
    private final ImageView badgeIndicator;

    private TextItemViewHolder(View itemView) {
      super(itemView);
      cellView = itemView;
      titleView = itemView.findViewById(R.id.cell_profile_text_item_text_view);
      externalLinkIcon = itemView.findViewById(R.id.cell_profile_text_item_external_link_indicator);
      badgeIndicator = itemView.findViewById(R.id.cell_profile_text_item_badge_indicator);
    }

    private TextView getTitle() {
      return titleView;
    }

    private ImageView getBadgeIndicator() {
      return badgeIndicator;
    }

    private ImageView getExternalLinkIcon() {
      return externalLinkIcon;
    }

    private void setOnClickListener(View.OnClickListener onClickListener) {
      cellView.setOnClickListener(onClickListener);
    }

  }

  /*
   * View Handlers
   */

  @Override
  public int getItemViewType(int position) {
    // HEADER and ITEM map directly; any other cell type becomes loading before data loads and
    // empty afterwards.
    switch (getItem(position).getCellType()) {
      case HEADER:
        return VIEW_TYPE_HEADER;
      case ITEM:
        return VIEW_TYPE_ITEM;
      default:
        return !isDataLoaded() ? VIEW_TYPE_LOADING : VIEW_TYPE_EMPTY;
    }
  }

  @NotNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The loaded check comes before viewType, so until data loads every row is a loading holder.
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // was the data not yet loaded then build the loading spinner cell
    if (!isDataLoaded()) {
      View view = inflater.inflate(R.layout.cell_loading, parent, false);
      return new LoadingCellViewHolder(view);
    }

    // our data was found then build our info view
    if (isDataFound()) {// what kind of view is it?
      // When data was found, any type other than HEADER builds a text row, including the LOADING
      // and EMPTY codes; the empty layout below is reached only when data was not found.
      switch (viewType) {
        case VIEW_TYPE_HEADER:
          View view = inflater.inflate(R.layout.cell_profile_send_feedback_text_body, parent, false);
          if(!hideMVPTitle)
            view.findViewById(R.id.cell_profile_mvp_header_title).setVisibility(View.VISIBLE);
          return new FeedbackBodyViewHolder(view);
        default:
          view = inflater.inflate(R.layout.cell_profile_text_item, parent, false);
          return new TextItemViewHolder(view);
      }
    }

    // the data was not found so display the empty list view
    View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
    return new EmptyListCellViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
    final SendFeedbackCell cell = getItem(position);
    if (isDataFound()) {

      switch (holder.getItemViewType()) {
        case VIEW_TYPE_HEADER:
          FeedbackBodyViewHolder headerViewHolder = (FeedbackBodyViewHolder) holder;
          // HtmlUtils.fromHtml turns the title markup into styled text; UrlMovementMethod reacts
          // only to the URLSpan spans in it.
          headerViewHolder.getOnlineServicesView().setText(HtmlUtils.fromHtml(cell.getTitle()));
          // A new movement method is set on every bind. Its callback captures this cell and
          // position, reports the tap to the item click listener first, and then opens the tapped
          // link's url.
          headerViewHolder.getOnlineServicesView().setMovementMethod(new UrlMovementMethod() {
            @Override
            void onUrlClicked(String title, String url) {
              getItemClickListener().onClick(cell, position);
              openCustomTab(title, url);
            }
          });

          String finalString = getContext().getString(R.string.accessibility_send_feedback_final_string);
          // The three text strings and the final string are joined with no separator, so each
          // string must supply its own spacing or punctuation.
          headerViewHolder.itemView.setContentDescription(String.format("%s%s%s%s", getContext().getString(R.string.cell_profile_send_us_feedback_tell_us_how_we_are_doing_text),
              getContext().getString(R.string.cell_profile_send_us_feedback_we_want_to_hear_what_you_like_text_body),
              getContext().getString(R.string.cell_profile_send_us_feedback_medical_question_disclaimer_text), finalString));
          // When spoken feedback or touch exploration is active, the whole header becomes a click
          // target that opens cell.url, so the page can be reached without tapping an inline link.
          if (isAccessibilityEnabled()) {
            headerViewHolder.itemView.setOnClickListener((view) -> openFeedbackUrl(cell, view));
          }
          break;
        case VIEW_TYPE_ITEM:
          TextItemViewHolder itemViewHolder = (TextItemViewHolder) holder;
          itemViewHolder.getTitle().setText(cell.getTitle());
          // SRC_ATOP keeps the badge's shape and paints it in the primary color.
          itemViewHolder.getBadgeIndicator().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
          Typeface boldTypeface = ResourcesCompat.getFont(getContext(), R.font.mayo_clinic_sans_bold);
          itemViewHolder.getTitle().setTypeface(boldTypeface);
          itemViewHolder.setOnClickListener((view) -> onItemClicked(cell, position, view));
          // Visibility is set on every bind, so a recycled row does not keep the previous cell's
          // icon state.
          int visibility = cell.hasExternalLinkIcon ? View.VISIBLE : View.GONE;
          itemViewHolder.getExternalLinkIcon().setVisibility(visibility);
          break;
      }
    } else if (!isDataFound() && isDataLoaded()) {
      // In this state onCreateViewHolder built an EmptyListCellViewHolder, which the cast expects.
      setupEmptyListCell((EmptyListCellViewHolder) holder);
    }
  }

  /**
   * The view argument is not used; only the cell and position reach the listener.
   */
  private void onItemClicked(SendFeedbackCell cell, int position, View view) {
    getItemClickListener().onClick(cell, position);
  }

  /**
   * True if the accessibility manager reports itself enabled or touch exploration is on; a null
   * context or a missing service gives false.
   */
  private boolean isAccessibilityEnabled() {
    boolean isAccessibilityEnabled = false;
    boolean isExploreByTouchEnabled = false;

    if (getContext() != null) {
      AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

      if (accessibilityManager != null) {
        isAccessibilityEnabled = accessibilityManager.isEnabled();
        isExploreByTouchEnabled = accessibilityManager.isTouchExplorationEnabled();
      }
    }

    return isAccessibilityEnabled || isExploreByTouchEnabled;
  }

  /**
   * Opens cell.url with a fixed accessibility title string, which openCustomTab ignores.
   */
  private void openFeedbackUrl(SendFeedbackCell cell, View view) {
    openCustomTab(getContext().getString(R.string.accessibility_send_feedback_webview_title), cell.url);
  }

  /**
   * Opens the specified URL in a new Chrome Custom Tab.
   *
   * @param title The link title; not used.
   * @param url The URL to bring up in the custom tab.
   */
  private void openCustomTab(String title, String url) {
    // Nothing opens when the context is null. The tab hides its URL bar while scrolling and shows
    // the page title in its toolbar.
    if (getContext() != null) {
      CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

      builder.enableUrlBarHiding();
      builder.setShowTitle(true);

      CustomTabsIntent customTabsIntent = builder.build();

      customTabsIntent.launchUrl(getContext(), Uri.parse(url));
    }
  }

  /**
   * Reports taps on URL spans with the tapped text and its URL.
   */
  private abstract class UrlMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
      // Only finger-up is handled here; down and move events go to LinkMovementMethod unchanged.
      if (event.getAction() != MotionEvent.ACTION_UP) return super.onTouchEvent(widget, buffer, event);

      int x = (int) event.getX();
      int y = (int) event.getY();

      // The touch point is moved into the text layout's space by removing the padding and adding
      // the scroll. A tap at x 120 with 16 px total left padding and no scroll lands at layout x
      // 104.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      // The line under y and the character offset nearest x on that line locate the tapped
      // character.
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);

      // These are the URLSpans that cover that offset; if several do, only the first is used.
      URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

      Spanned widgetText = (Spannable) widget.getText();

      // The reported title is the span's full text range, not just the character under the finger,
      // paired with the span's URL.
      if (link.length != 0) {
        onUrlClicked(widget.getText().subSequence(widgetText.getSpanStart(link[0]),
            widgetText.getSpanEnd(link[0])).toString(), link[0].getURL());
      }

      // Returning true on every finger-up, even away from a link, stops LinkMovementMethod's own
      // click handling, so links open only through onUrlClicked.
      return true;
    }

    /**
     * Called with the text covered by the tapped span and its URL.
     */
    abstract void onUrlClicked(String title, String url);
  }

  /**
   * Must be called before the header is inflated to take effect; existing holders keep their title
   * visibility.
   */
  public void setHideMVPTitle(Boolean hideMVPTitle) {
    this.hideMVPTitle = hideMVPTitle;
  }

}
