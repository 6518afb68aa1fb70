package epic.mychart.android.library.utilities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

/**
 * Sets the texts of labels that show only when they have something to say, and closes streams
 * without raising.
 */
public final class TextViewUtil {

    private TextViewUtil() {
    }

    /**
     * Sets the text and shows the label, or hides it (GONE) when the text is null or empty.
     */
    public static void setText(@Nullable TextView textView, @Nullable CharSequence text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        textView.setVisibility(TextUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static void setTextOrHide(@Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
    }

    public static void setDisplayText(@Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
    }

    public static void setOptionalText(@Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
    }

    /**
     * Shows the label text when the value is not empty; hides the label otherwise.
     */
    public static void setLabelOrHide(@Nullable TextView textView, @Nullable CharSequence value, @Nullable CharSequence label) {
        setText(textView, TextUtil.isEmpty(value) ? null : label);
    }

    /**
     * Sets the text and shows the container holding the label, or hides the container when the
     * text is null or empty.
     */
    public static void setTextOrHideContainer(@Nullable View container, @Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
        if (container != null) {
            container.setVisibility(TextUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void closeStream(@Nullable Closeable closeable) {
        closeQuietly(closeable);
    }
}
