package epic.mychart.android.library.messages;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Length filter that also shows a centered toast when typed or pasted text would go past the
 * limit. The trimming itself is done by the standard LengthFilter.
 */
public class MessageLengthFilter2 extends InputFilter.LengthFilter {
//region Members
    private Toast lengthToast;
    private final int maxLength;
    //endregion

    //region Constructors
    public MessageLengthFilter2(Context context, int maxLength, String maxReachedToast) {
        super(maxLength);
        this.maxLength = maxLength;
        lengthToast = Toast.makeText(context, maxReachedToast, Toast.LENGTH_SHORT);
        lengthToast.setGravity(Gravity.CENTER, 0, 0);
    }
    //endregion

    //region Inherited methods
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Calculate the resulting length
        int incoming = end - start;
        int outgoing = dend - dstart;
        // For example, a 98-character field with 3 characters pasted over 1 selected character
        // gives 98 + (3 - 1) = 100.
        int resultingLength = dest.length() + (incoming - outgoing);

        // If it would exceed the max length, and it's a result of content being entered, show a toast.
        if(lengthToast!=null && incoming != 0 && resultingLength > maxLength)
        {
            lengthToast.show();
        }

        return super.filter(source, start, end, dest, dstart, dend);
    }
//endregion
}
