/*
 * On a finger lift, this finds the character under the touch and, if a URLSpan covers it, passes
 * that span's text and URL to the subclass. Any other action goes to the standard link handling.
 */
package edu.alrizo.alrizo.utility;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A link movement method that hands a tapped link's text and URL to onLinkClick instead of opening
 * it.
 */
public abstract class TextViewLinkHandler extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        // Touch coordinates are relative to the view, so padding is removed and scroll added. For
        // example, a tap at x 40 with 16 px left padding and no scroll lands at layout x 24.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
        if (link.length != 0) {
            onLinkClick(buffer.subSequence(buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0])).toString(), link[0].getURL());
        }
        // Every finger lift is reported as handled, whether or not it hit a link.
        return true;
    }

    public abstract void onLinkClick(String widget, String url);
}
