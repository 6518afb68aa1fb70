package epic.mychart.android.library.fragments;

/**
 * The AlertDialogFragment that a component launches through its host (NavigationType.ALERT): the
 * dialog is made from the AlertDialog.Builder given to setBuilder.
 */
public class AlertBuilderFragment extends AlertDialogFragment {

    /**
     * @return a newly minted AlertBuilderFragment instance
     */
    public static AlertBuilderFragment newInstance() {
        return new AlertBuilderFragment();
    }
}
