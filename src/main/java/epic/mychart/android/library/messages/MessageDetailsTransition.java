package epic.mychart.android.library.messages;

import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/**
 * Moves the shared views of a message between the detail and the list together: their bounds,
 * their transforms and the scaling of their images.
 */
public class MessageDetailsTransition extends TransitionSet {

    public MessageDetailsTransition() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds());
        addTransition(new ChangeTransform());
        addTransition(new ChangeImageTransform());
    }
}
