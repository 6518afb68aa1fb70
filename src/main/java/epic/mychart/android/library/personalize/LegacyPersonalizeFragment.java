/*
 * Lets the user personalize each patient on the account with a nickname, an avatar color and a
 * photo, and saves all the edits in one batch. onCreate and restoreState build per-patient arrays
 * indexed by patient index, and onCreateView inflates one card per patient into a vertical
 * container in the same order, so a patient's index is also its card's child position. Photo edits
 * pass through a chain: options dialog, file chooser type, camera or gallery, an optional async
 * load, a crop activity and then applyPhoto. Each edit adds the patient's index to one of three
 * change sets. save() starts one request per entry in those sets and counts completions until the
 * last one finishes the activity or shows an error.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.AttachmentInfo;
import epic.mychart.android.library.customobjects.InitialsAvatarDrawable;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.custominterfaces.LoadListener;
import epic.mychart.android.library.dialogs.LoadingDialogBuilder;
import epic.mychart.android.library.fragments.AlertDialogFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.IntentFactory;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The legacy fragment for the Personalize screen.
 */

public class LegacyPersonalizeFragment extends MyChartFragment implements View.OnClickListener, DialogInterface.OnClickListener, FileUtil.FileChooserTypeSelectionListener
{
    //region Static Members
    private final static String SAVE_DIALOG_TAG = ".springboard.LegacyPersonalizeFragment#saveDialog";
    /**
     * Bundle keys for the state that onSaveInstanceState writes and restoreState reads back; each
     * pair must use the same key or the value comes back empty.
     */
    private final static String _keyIsDialogAdded = ".springboard.LegacyPersonalizeFragment#_isDialogAdded";
    private final static String _keyIsProgressAdded = ".springboard.LegacyPersonalizeFragment#_isProgressAdded";
    private final static String _keyPtNdxChangedColor = ".springboard.LegacyPersonalizeFragment#_ptNdxChangedColor";
    private final static String _keyPtNdxChangedNickname = ".springboard.LegacyPersonalizeFragment#_ptNdxChangedNickname";
    private final static String _keyPtNdxChangedImage = ".springboard.LegacyPersonalizeFragment#_ptNdxChangedImage";
    private final static String _keyNewImages = ".springboard.LegacyPersonalizeFragment#_newImages";
    private final static String _keyNicknameIds = ".springboard.LegacyPersonalizeFragment#_nicknameIds";
    private final static String _keyColorIndices = ".springboard.LegacyPersonalizeFragment#_colorIndices";
    private final static String _keyIsFinishAfterSave = ".springboard.LegacyPersonalizeFragment#_isFinishAfterSave";
    private final static String _keyUriExternalFileMap = ".springboard.LegacyPersonalizeFragment#_uriExternalFileMap";
    private final static String _dialogFragmentTag = ".springboard.LegacyPersonalizeFragment#_dialogFragment";
    private final static String _progressFragmentTag = ".springboard.LegacyPersonalizeFragment#_progressFragment";
    private final static String _keySelectedPt = ".springboard.LegacyPersonalizeFragment#_selectedPt";

    /**
     * The arguments bundle is empty, and the instance is retained across configuration changes, so
     * onCreate and restoreState run again only when the fragment is truly recreated, for example
     * from a saved bundle after the process is restored.
     */
    public static LegacyPersonalizeFragment newInstance()
    {
        Bundle args = new Bundle();
        LegacyPersonalizeFragment fragment = new LegacyPersonalizeFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }
    //endregion

    private boolean isDialogAdded = false;
    /**
     * Whether the progress dialog was showing when state was saved; onStart uses it to show the
     * dialog again after recreation.
     */
    private boolean isProgressAdded = false;
    private AlertDialogFragment _dialogFragment;
    private AlertDialogFragment _progressFragment;
    /**
     * Snapshot of the patient list taken in restoreState; its order decides the order of the cards
     * in _container.
     */
    private ArrayList<WpPatient> _patients;
    /**
     * Holds one CardView per patient, added in _patients order, so getChildAt(patientIndex) finds
     * a patient's card.
     */
    private LinearLayout _container;
    /**
     * Photo chosen for each patient, indexed by patient index: null means no new photo, Uri.EMPTY
     * is stored when the user deletes the photo, and any other Uri is the new or cropped image to
     * upload.
     */
    private Uri[] _newImages;
    /**
     * Generated view ids for each nickname field, kept so that a recreated field gets the same id
     * and Android can restore its typed text by id; 0 means no id has been generated yet.
     */
    private int[] _nicknameIds;
    /**
     * Selected color for each patient, as an index into the color array, not as a color value.
     */
    private int[] _colorIndices;
    /**
     * Counts finished save requests; onPendingSaveDone compares it with _pendingSaveCount, and the
     * increment returns a single new value for each call.
     */
    private final AtomicInteger _completedSaveCount = new AtomicInteger();
    /**
     * Set when the user picks save in the unsaved-changes dialog, and kept in the saved state.
     */
    private boolean _finishAfterSave = false;
    /**
     * Set by any failed request in the current batch and read once the last request reports back.
     */
    private boolean _saveFailed = false;
    /**
     * Total number of requests expected from the current save(): the sum of the three change-set
     * sizes.
     */
    private int _pendingSaveCount;

    /**
     * Maps a content Uri string to the StoredFile behind it, so a camera or gallery result can be
     * matched to its file when the activity result arrives; it is put into the saved state as a
     * Serializable.
     */
    private HashMap _uriExternalFileMap = new HashMap<>();

    /**
     * Patient indices whose nickname, photo or color was edited since the last successful save;
     * the patient count is only the starting capacity.
     */
    private final Set<Integer> _changedNicknameIndices = new HashSet<>(WpPatient.getPatientList().size());
    private final Set<Integer> _changedImageIndices = new HashSet<>(WpPatient.getPatientList().size());
    private final Set<Integer> _changedColorIndices = new HashSet<>(WpPatient.getPatientList().size());

    private WpPatient _selectedPatient;
    private SaveCallback _callback;

    /**
     * True when the device has a camera and mounted external storage; it decides whether the
     * take-photo option is offered.
     */
    boolean _canTakePhoto;
    /**
     * Whether the patient last picked in showPhotoOptions has a photo, which decides whether the
     * delete option is offered.
     */
    boolean _hasExistingPhoto;

    /**
     * Option labels, loaded once; onClick matches the tapped option by comparing its text with
     * them, because the option positions change with _canTakePhoto and _hasExistingPhoto.
     */
    private String _takePhotoLabel;
    private String _choosePhotoLabel;
    private String _deletePhotoLabel;

    //region Getters/Setters
    public static Set<Integer> getNicknameChanges(LegacyPersonalizeFragment fragment)
    {
        return fragment._changedNicknameIndices;
    }

    public static void setSaveFailed(LegacyPersonalizeFragment fragment, boolean saveFailed)
    {
        fragment._saveFailed = saveFailed;
    }

    /**
     * Static entry point into cropPhoto, used from the async load listener in
     * onPostLoginActivityResult.
     */
    public static void applyCroppedPhoto(LegacyPersonalizeFragment fragment, AttachmentInfo attachmentInfo)
    {
        fragment.cropPhoto(attachmentInfo);
    }

    /**
     * Called once for each finished save request, whatever its outcome; a failure must call
     * setSaveFailed first so that onPendingSaveDone sees it.
     */
    public static void onSaveCompleted(LegacyPersonalizeFragment fragment)
    {
        fragment.onPendingSaveDone();
    }
    //endregion

    //region onCreate methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Registering for the options menu is what makes onCreateOptionsMenu add the save item.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Cleared before restoreState, which reads the saved flag back from the bundle when there
        // is one.
        isDialogAdded = false;
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The container is looked up before the loop because addPatientView appends each card to
        // it.
        View view = inflater.inflate(R.layout.wp_legacy_personalize_fragment, container, false);

        _container = (LinearLayout) view.findViewById(R.id.wp_fragment_personalize_container);

        //Set background color
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            view.findViewById(R.id.wp_fragment_personalize_root).setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // _patients must already be filled, which restoreState does in onCreate; the cards are
        // added in list order.
        for (WpPatient patient : _patients)
        {
            addPatientView(_container, inflater, patient);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // The inflated menu holds the save item that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.wp_personalize, menu);
        IPETheme personalizeTheme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, personalizeTheme);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Rebuilds the per-patient arrays and change sets from a saved bundle, or creates fresh ones,
     * then finds any dialog fragments the fragment manager still holds.
     */
    private void restoreState(Bundle savedInstanceState)
    {
        boolean isCameraReady = false;
        if (savedInstanceState != null)
        {
            isDialogAdded = savedInstanceState.getBoolean(_keyIsDialogAdded);
            isProgressAdded = savedInstanceState.getBoolean(_keyIsProgressAdded);
            // The patient list is read again from WpPatient rather than from the bundle; the saved
            // arrays are indexed by patient index.
            _patients = new ArrayList<>(WpPatient.getPatientList());
            // -1 is the default when no patient had been selected; what AppConfig.getPatient
            // returns for it is up to that method.
            _selectedPatient = AppConfig.getPatient(savedInstanceState.getInt(_keySelectedPt, -1));
            // The sets are cleared before being refilled so that entries from an earlier state are
            // not mixed in.
            _changedColorIndices.clear();
            _changedImageIndices.clear();
            _changedNicknameIndices.clear();
            _changedColorIndices.addAll(savedInstanceState.getIntegerArrayList(_keyPtNdxChangedColor));
            _changedNicknameIndices.addAll(savedInstanceState.getIntegerArrayList(_keyPtNdxChangedNickname));
            _changedImageIndices.addAll(savedInstanceState.getIntegerArrayList(_keyPtNdxChangedImage));

            // A Parcelable array comes back typed as Parcelable[], so its items are copied one by
            // one into a Uri[] instead of cast as a whole.
            Parcelable[] savedImages = savedInstanceState.getParcelableArray(_keyNewImages);
            if (savedImages != null)
            {
                _newImages = new Uri[savedImages.length];
                System.arraycopy(savedImages, 0, _newImages, 0, savedImages.length);
            }
            else
            {
                // With no saved images, every entry starts null, which means no new photo for any
                // patient.
                _newImages = new Uri[WpPatient.getPatientList().size()];
            }
            _nicknameIds = savedInstanceState.getIntArray(_keyNicknameIds);
            _colorIndices = savedInstanceState.getIntArray(_keyColorIndices);
            _finishAfterSave = savedInstanceState.getBoolean(_keyIsFinishAfterSave);
            _uriExternalFileMap = (HashMap) savedInstanceState.getSerializable(_keyUriExternalFileMap);
        }
        else
        {
            _patients = new ArrayList<>(WpPatient.getPatientList());
            _newImages = new Uri[_patients.size()];
            _nicknameIds = new int[_patients.size()];
            // Zero marks "no id yet", so addPatientView generates one the first time each card is
            // built.
            Arrays.fill(_nicknameIds, 0);
            _colorIndices = new int[_patients.size()];
            // Each patient's stored color index is read from preferences and clamped to a valid
            // index, so the color grid always finds a button to select.
            for (WpPatient pt: _patients)
            {
                int colorIndex = ViewUtil.getColorIndexForAccount(getContext(), pt.getAccountId());
                _colorIndices[pt.getPatientIndex()] = ViewUtil.toValidColorIndex(getContext(), colorIndex);
            }
            _uriExternalFileMap = new HashMap();
        }

        // The camera check runs on every creation, so _canTakePhoto reflects the current device
        // state and is never restored from the bundle.
        isCameraReady = DeviceUtil.hasCamera(getContext()) && DeviceUtil.isExternalStorageMounted();
        _canTakePhoto = isCameraReady;
        _takePhotoLabel = getString(R.string.wp_titledmychartactivity_iconmenuphoto);
        _choosePhotoLabel = getString(R.string.wp_titledmychartactivity_iconmenuchoose);
        _deletePhotoLabel = getString(R.string.wp_fragment_patientinfo_deletephoto);
        // After recreation the fragment manager may still hold the dialogs; picking them up here
        // lets onStart show them again and lets onPendingSaveDone dismiss the progress dialog.
        _dialogFragment = (AlertDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(_dialogFragmentTag);
        _progressFragment = (AlertDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(_progressFragmentTag);
    }
    //endregion

    //region Lifecycle Callbacks
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement SaveCallback; any other host fails at once, when
        // attached, rather than later when a save finishes.
        if (!(context instanceof SaveCallback))
        {
            throw new IllegalArgumentException(context.toString() + " must implement " + SaveCallback.class.getName());
        }
        _callback = (SaveCallback)context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the save item is handled here; any other item goes to the superclass.
        if(item.getItemId() == R.id.wp_menu_personalize_save)
        {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A dialog that was showing when state was saved but is no longer attached is shown again
        // under the same tag, so later lookups by tag find it.
        if (_dialogFragment != null && isDialogAdded)
        {
            if (!_dialogFragment.isAdded())
            {
                _dialogFragment.show(getActivity().getSupportFragmentManager(), _dialogFragmentTag);
            }
        }
        if (_progressFragment != null && isProgressAdded)
        {
            if (!_progressFragment.isAdded())
            {
                _progressFragment.show(getActivity().getSupportFragmentManager(), _progressFragmentTag);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Each dialog's visibility is stored as whether its fragment is currently added, not the
        // old flag, so a dialog dismissed since then is not shown again.
        outState.putBoolean(_keyIsDialogAdded, _dialogFragment != null && _dialogFragment.isAdded());
        outState.putBoolean(_keyIsProgressAdded, _progressFragment != null && _progressFragment.isAdded());
        outState.putIntegerArrayList(_keyPtNdxChangedColor, new ArrayList<>(_changedColorIndices));
        outState.putIntegerArrayList(_keyPtNdxChangedImage, new ArrayList<>(_changedImageIndices));
        outState.putIntegerArrayList(_keyPtNdxChangedNickname, new ArrayList<>(_changedNicknameIndices));
        // Uri is Parcelable, so the array can be stored directly; restoreState copies it back into
        // a Uri[].
        outState.putParcelableArray(_keyNewImages, _newImages);
        outState.putIntArray(_keyNicknameIds, _nicknameIds);
        outState.putIntArray(_keyColorIndices, _colorIndices);
        outState.putBoolean(_keyIsFinishAfterSave, _finishAfterSave);
        outState.putSerializable(_keyUriExternalFileMap, _uriExternalFileMap);
        // The selected patient is saved only when one exists; restoreState falls back to -1
        // otherwise.
        if (_selectedPatient != null) {
            outState.putInt(_keySelectedPt, _selectedPatient.getPatientIndex());
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the host reference means onPendingSaveDone skips the callback if a save
        // finishes after detaching.
        _callback = null;
    }

    //endregion

    //region Photo Upload

    private void showPhotoOptions(View view)
    {
        // The tapped button carries its patient as a tag, set in addPatientView; later steps such
        // as applyPhoto act on this selection.
        _selectedPatient = (WpPatient) view.getTag(R.id.wp_key_tag_patient);
        // The existing-photo check uses the pending new image if there is one, else the patient's
        // current photo, and decides whether the delete option appears.
        _hasExistingPhoto = loadPatientPhoto(_selectedPatient) != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // This fragment is the list click listener, so the chosen option arrives in
        // onClick(DialogInterface, int).
        builder.setItems(getPhotoOptions(), this);
        _dialogFragment = AlertDialogFragment.newInstance();
        _dialogFragment.setBuilder(builder);
        // The dialog is added in a transaction under a fixed tag so that restoreState and onStart
        // can find and show it again after recreation.
        getActivity().getSupportFragmentManager().beginTransaction().add(_dialogFragment, _dialogFragmentTag).commit();
    }

    /**
     * Handles a choice in the photo options dialog or in the unsaved changes dialog
     *
     * @param dialog The dialog the choice was made in
     * @param which The index of the chosen photo option, or the button pressed
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The options are rebuilt with the same flags that built the dialog, so a list position
        // maps to the same label; the dialog buttons use negative constants, which fall outside 0
        // to length - 1.
        CharSequence[] options = getPhotoOptions();
        if (which >= 0 && which < options.length)
        {
            String option = options[which].toString();
            if (option.equals(_takePhotoLabel))
            {
                // Either photo option first goes through FileUtil's type selection for a single
                // type; the result comes back in onUserChoseType.
                FileUtil.getFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageTaker));
            }
            else if (option.equals(_choosePhotoLabel))
            {
                FileUtil.getFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageChooser));
            }
            else if (option.equals(_deletePhotoLabel))
            {
                // Deleting stores Uri.EMPTY as the patient's new image, so the deletion is tracked
                // as a photo change and uploaded on save.
                applyPhoto(Uri.EMPTY);
            }
        }
        // if save changes
        else if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // The flag is set before save() starts any request so that it is set throughout the
            // save.
            _finishAfterSave = true;
            save();
        }
        // if discard changes
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            // Discarding closes the activity without saving; the change sets are left as they are.
            getActivity().finish();
        }

        // The dialog is dismissed for every choice, including indices that match no case.
        dialog.dismiss();
    }

    /**
     * Returns the photo to show for a patient: the pending new image if one was picked, else the
     * patient's current photo through the image loader.
     */
    private Bitmap loadPatientPhoto(WpPatient patient)
    {
        int index = patient.getPatientIndex();
        Uri imageUri = _newImages[index];
        if (imageUri == null)
        {
            // no new image was chosen, use the patient's current photo
            return patient.getPhoto(getContext(), false, (IImageLoaderListener) null);
        }
        return TextViewUtil.loadBitmap(getContext(), imageUri);
    }

    /**
     * Gets the options to present in the photo selection dialog.
     * @return the options to present in the photo selection dialog.
     */
    private CharSequence[] getPhotoOptions()
    {
        // Four cases: camera with a photo gives take, choose and delete; camera without a photo
        // gives take and choose; no camera with a photo gives choose and delete; neither gives
        // choose only.
        if (_canTakePhoto)
        {
            if (_hasExistingPhoto)
            {
                return new CharSequence[]{_takePhotoLabel, _choosePhotoLabel, _deletePhotoLabel};
            }
            else
            {
                return new CharSequence[]{_takePhotoLabel, _choosePhotoLabel};
            }

        }
        else if (_hasExistingPhoto)
        {
            return new CharSequence[] {_choosePhotoLabel, _deletePhotoLabel};
        }
        else
        {
            return new CharSequence[]{_choosePhotoLabel};
        }
    }

    private void cropPhoto(AttachmentInfo attachmentInfo)
    {
        // The same resource value is passed as width and height, so the crop is square with that
        // side.
        int maxSize = getContext().getResources().getInteger(R.integer.wp_croppedpatientside);
        // The crop intent is built from the attachment and the Uri-to-file map; a null intent
        // means no crop is possible and the photo is applied uncropped below.
        Intent intent = IntentFactory.createCropIntent(getContext(), attachmentInfo, maxSize, maxSize, _uriExternalFileMap, false);

        if (intent != null)
        {
            try
            {
                // Request code 3 marks the crop result in onPostLoginActivityResult; the crop's
                // output Uri is saved to preferences so the result handler can read it back from
                // there.
                startActivityForResult(intent, 3);
                AppPreferences.putString("croppedusericonlocation", intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
                // Returning here skips the uncropped fallback; the cropped image is applied when
                // the result arrives.
                return;
            }
            catch (Exception e)
            {
                //Not a problem -- the image just won't be cropped
            }
        }

        //If we reached here, the photo could not be cropped -- apply the uncropped photo
        applyPhoto(attachmentInfo.getUri());
    }

    /**
     * Shows the given photo for the selected patient and marks it as changed
     *
     * @param savedImageUri The Uri of the photo to show.
     */
    private void applyPhoto(Uri savedImageUri)
    {
        // The card is found by patient index, which works because cards were added in
        // patient-index order.
        CardView patientContainer = (CardView) _container.getChildAt(_selectedPatient.getPatientIndex());
        PatientItemHolder patientItemHolder = PatientItemHolder.getHolder(patientContainer);
        Bitmap selectedBmp = TextViewUtil.loadBitmap(getContext(), savedImageUri);
        // The stored color index is turned into a color value before the avatar is drawn, so the
        // photo and its frame color match the current selection.
        int colorIndex = ViewUtil.getColorForIndex(getContext(), _colorIndices[_selectedPatient.getPatientIndex()]);

        PatientItemHolder.getPhotoView(patientItemHolder).setImageDrawable(ViewUtil.createAvatar(getContext(), selectedBmp, colorIndex, _selectedPatient.getNickname()));
        // Add and edit buttons are updated for the new bitmap, so the add button is shown when the
        // bitmap is null.
        updatePhotoVisibility(patientItemHolder, selectedBmp);

        // The set ignores duplicates, so a second photo change for the same patient still counts
        // as one save request.
        if (!_changedImageIndices.contains(_selectedPatient.getPatientIndex()))
        {
            _changedImageIndices.add(_selectedPatient.getPatientIndex());
        }
        // The Uri is recorded last; save() uploads whatever Uri is stored here for each index in
        // _changedImageIndices.
        _newImages[_selectedPatient.getPatientIndex()] = savedImageUri;
    }

    /**
     * Gets a refusal message based on a patient's service.
     */
    private String getRefusalMessage(WpPatient pt)
    {
        // An empty string tells addPatientView to hide the message view, which happens when the
        // patient is null or has no allowed service areas.
        String refusalMessage = "";
        if (pt != null && pt.hasAllowedServiceAreas())
        {
            refusalMessage = getContext().getString(R.string.wp_personalize_refusal_message,
                                                    TextViewUtil.getPatientServiceAreaNames(getContext(), pt));
        }
        return refusalMessage;
    }

    /**
     * Gets the nickname entered for the patient at the given index
     *
     * @return  The entered nickname, or the patient's name cut to 20 characters if no nickname was entered.
     */
    private String getDisplayName(int index)
    {
        // Reads the nickname field of the card at the given index; this works only while that
        // card's view exists.
        String displayName = PatientItemHolder.getNicknameView(PatientItemHolder.getHolder(_container.getChildAt(index))).getText().toString().trim();
        if (displayName.isEmpty())
        {
            displayName = PatientItemHolder.getPatientNameView(PatientItemHolder.getHolder(_container.getChildAt(index))).getText().toString().trim();
            // A name longer than 20 characters keeps its first 20 and is then trimmed again, so a
            // 27-character name whose 20th character is a space becomes 19 characters; 20 matches
            // the nickname field's length filter.
            if(displayName.length() > 20)
            {
                displayName = displayName.substring(0, 20).trim();
            }
        }
        return displayName;
    }
    //endregion

    //region File Chooser

    @Override
    public void onUserCanceledTypeSelection()
    {
    }

    @Override
    public void onUserChoseType(FileChooserType type)
    {
        // The chooser result can arrive after detaching, and every step below needs a Context.
        if (getContext() != null)
        {
            if (type == FileChooserType.ImageTaker)
            {
                // The camera writes into a new temporary external file; if it cannot be created,
                // the user is told storage is unavailable and nothing starts.
                StoredFile imageFile = new StoredFile(getContext(), FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, "jpg");
                if (!imageFile.hasFile())
                {
                    Toast.makeText(getContext(), R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri imageUri = imageFile.getContentUri(getContext());
                String imageLoc = imageUri.toString();
                // The file is recorded under its content Uri string in the map and in the
                // "usericonlocation" preference, which is how case 1 of onPostLoginActivityResult
                // finds the StoredFile again.
                _uriExternalFileMap.put(imageLoc, imageFile);
                AppPreferences.putString("usericonlocation", imageLoc);
                Intent imageTakerIntent = FileUtil.getImageTakerIntent(imageUri);
                try
                {
                    // Request code 1 marks a camera result; if the camera activity cannot be
                    // started, the exception is ignored and nothing is shown to the user.
                    startActivityForResult(imageTakerIntent, 1);
                    return;
                }
                catch (Exception e)
                {
                    return;
                }
            }
            if (type == FileChooserType.ImageChooser)
            {
                // The chooser is built from an empty MIME-type array; request code 2 marks a
                // gallery result.
                Intent imageChooserIntent = FileUtil.getImageChooserIntent(new String[0]);
                if (imageChooserIntent != null)
                {
                    startActivityForResult(imageChooserIntent, 2);
                }
            }
        }
    }

    //endregion

    //region UI Update Methods

    private void addPatientView(LinearLayout container, LayoutInflater inflater, final WpPatient patient)
    {
        // Builds one patient card, wires its views to this fragment, and appends it to the
        // container; the call order in onCreateView sets each card's child position.
        CardView patientView = (CardView) inflater.inflate(R.layout.wp_legacy_patient_preference_item, container, false);
        PatientItemHolder holder = PatientItemHolder.getHolder(patientView);

        // The saved id is reused when there is one, so text typed before recreation returns to the
        // same field; otherwise a new unique id is generated and saved back into _nicknameIds.
        int nicknameId = _nicknameIds[patient.getPatientIndex()];
        if (nicknameId == 0)
        {
            nicknameId = View.generateViewId();
        }
        PatientItemHolder.getNicknameView(holder).setId(nicknameId);
        _nicknameIds[patient.getPatientIndex()] = nicknameId;

        // Set input filters to control what characters and lengths are allowed
        PatientItemHolder.getNicknameView(holder).setFilters(new InputFilter[]{new CharacterSetInputFilter(getContext()), new InputFilter.LengthFilter(20)});

        // Display the nickname field only if the user can edit it
        if(PatientDisplayNameHelper.canEditPreferences())
        {
            PatientItemHolder.getNicknameView(holder).setVisibility(View.VISIBLE);
            PatientItemHolder.getNicknameView(holder).setText(patient.getNickname());
            PatientItemHolder.getNicknameView(holder).addTextChangedListener(new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable editable)
                {
                    // Any edit marks the patient, even one that returns the text to its first
                    // value, so save() will still send a request for it.
                    getNicknameChanges(LegacyPersonalizeFragment.this).add(patient.getPatientIndex());
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
            });
        }
        else
        {
            PatientItemHolder.getNicknameView(holder).setVisibility(View.GONE);
        }

        PatientItemHolder.getPatientNameView(holder).setText(patient.getFullname());

        // Display the message for "self-proxying" accounts
        String selfProxyMessage = getRefusalMessage(patient);
        if (!StringUtils.isNullOrWhiteSpace(selfProxyMessage))
        {
            PatientItemHolder.getProxyMessageView(holder).setVisibility(View.VISIBLE);
            PatientItemHolder.getProxyMessageView(holder).setText(selfProxyMessage);
        }
        else
        {
            PatientItemHolder.getProxyMessageView(holder).setVisibility(View.GONE);
        }

        // Apply styles for edit photo button
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null)
        {
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            PatientItemHolder.getEditButton(holder).setTextColor(tintColor);
        }

        Bitmap image;
        // A pending new image wins over the default photo, so a rebuilt card still shows a photo
        // picked before recreation.
        if (_newImages[patient.getPatientIndex()] != null)
        {
            Uri imageUri = _newImages[patient.getPatientIndex()];
            image = TextViewUtil.loadBitmap(getContext(), imageUri);
        }
        else
        {
            image = TextViewUtil.getDefaultPhoto(getContext(), patient.getPatientIndex());
        }

        int colorIndex = ViewUtil.getColorForIndex(getContext(), _colorIndices[patient.getPatientIndex()]);
        InitialsAvatarDrawable photoDrawable = ViewUtil.createAvatar(getContext(), image, colorIndex, patient.getNickname());
        PatientItemHolder.getPhotoView(holder).setImageDrawable(photoDrawable);
        // Visibility is chosen from the avatar's bitmap rather than the source image, so the
        // drawable's own bitmap decides whether add or edit is shown.
        updatePhotoVisibility(holder, photoDrawable.getBitmap());

        PatientItemHolder.getAddButton(holder).setOnClickListener(this);
        PatientItemHolder.getEditButton(holder).setOnClickListener(this);

        PatientItemHolder.getNicknameView(holder).clearFocus();
        // Both buttons carry the patient so showPhotoOptions knows which card was tapped.
        PatientItemHolder.getAddButton(holder).setTag(R.id.wp_key_tag_patient, patient);
        PatientItemHolder.getEditButton(holder).setTag(R.id.wp_key_tag_patient, patient);

        addColorPickers(holder, inflater, patient);

        // Display message if patient's proxy expiration date is approaching
        if(patient.getProxyRelationshipStatusString() != null && patient.getProxyRelationshipStatusString().equals(AccessStatus.EXPIRING_SOON.toString()))
        {
            PatientItemHolder.getAccessWarning(holder).setVisibility(View.VISIBLE);
            PatientItemHolder.getAccessExpiresText(holder).setText(getContext().getString(R.string.wp_personalize_access_expiration_message, patient.getExpirationDateText()));
        }
        else
        {
            PatientItemHolder.getAccessWarning(holder).setVisibility(View.GONE);
        }

        container.addView(patientView);
    }

    /**
     * Fills the card's color grid with one button per color, each tagged with its patient and grid
     * position, and selects the button that matches the patient's stored color index.
     */
    private void addColorPickers(PatientItemHolder holder, LayoutInflater inflater, WpPatient patient)
    {
        int colorCount = ViewUtil.getColorArray(getContext()).length();

        // With a single color there is nothing to choose, so the grid and its label are hidden and
        // no buttons are made.
        if (colorCount == 1)
        {
            PatientItemHolder.getColorGrid(holder).setVisibility(View.GONE);
            PatientItemHolder.getColorLabel(holder).setVisibility(View.GONE);
            return;
        }

        int buttonSize = Math.round(getResources().getDimension(R.dimen.wp_personalize_button_size));
        PatientItemHolder.getColorGrid(holder).setItemWidth(buttonSize);

        // Entries whose color reads as 0, which is also the default passed to getColor, are
        // skipped and get no button.
        TypedArray colorValues = ViewUtil.getColorArray(getContext());
        List<Integer> colors = new ArrayList<>(colorCount);
        for (int i = 0; i < colorCount; i++)
        {
            int colorValue = colorValues.getColor(i, 0);
            if (colorValue != 0)
            {
                colors.add(colorValue);
            }
        }

        int patientColorIndex = _colorIndices[patient.getPatientIndex()];

        // index counts buttons as they are added to the grid, so a button's tag equals its child
        // position; changeColor relies on this to find the old button with getChildAt.
        int index = 0;
        for (int color : colors)
        {
            ImageView colorButton = (ImageView) inflater.inflate(R.layout.wp_legacy_patient_preference_colorpicker, PatientItemHolder.getColorGrid(holder), false);
            colorButton.setTag(R.id.wp_key_tag_patient, patient);
            colorButton.setTag(R.id.wp_key_tag_colorindex, index);
            colorButton.setOnClickListener(this);
            // The label numbers colors from 1, so the second of eight colors reads with "2" and
            // "8".
            colorButton.setContentDescription(getContext().getString(R.string.wp_personalize_color_accessibility_label, String.valueOf(index + 1), String.valueOf(colorCount)));

            // Only the button whose index equals the stored color index is drawn as selected; the
            // rest are drawn as unselected.
            if (index == patientColorIndex)
            {
                selectColorView(colorButton, color);
            }
            else
            {
                resetColorView(colorButton, color);
            }

            PatientItemHolder.getColorGrid(holder).addView(colorButton);
            index++;
        }
    }

    /**
     * Swaps the selected color for the patient named in the tapped button's tags, updates both
     * buttons, and redraws the avatar in the new color.
     */
    private void changeColor(View view)
    {
        // If the user hit a different color -- toggle the hidden fields
        // value and the graphical representation of the color buttons.
        WpPatient patient = (WpPatient) view.getTag(R.id.wp_key_tag_patient);
        int indexOfNewColor = (Integer) view.getTag(R.id.wp_key_tag_colorindex);
        int indexOfOldColor = _colorIndices[patient.getPatientIndex()];

        // Tapping the color that is already selected does nothing and does not mark the patient as
        // changed.
        if (indexOfNewColor != indexOfOldColor)
        {
            int newColor = ViewUtil.getColorForIndex(getContext(), indexOfNewColor);
            int oldColor = ViewUtil.getColorForIndex(getContext(), indexOfOldColor);

            _changedColorIndices.add(patient.getPatientIndex());
            // The new index is stored before the avatar is redrawn, because later calls such as
            // applyPhoto read the color from _colorIndices.
            _colorIndices[patient.getPatientIndex()] = indexOfNewColor;

            View patientContainer = _container.getChildAt(patient.getPatientIndex());
            PatientItemHolder patientItemHolder = PatientItemHolder.getHolder(patientContainer);
            // The old button is found by grid position, which matches color index because
            // addColorPickers adds buttons in index order.
            ImageView oldColorButton = (ImageView) PatientItemHolder.getColorGrid(patientItemHolder).getChildAt(indexOfOldColor);
            selectColorView((ImageView)view, newColor);
            resetColorView(oldColorButton, oldColor);

            // The avatar is redrawn with the pending photo if there is one, so a new color does
            // not throw away a photo picked earlier.
            Bitmap patientPhoto = loadPatientPhoto(patient);
            PatientItemHolder.getPhotoView(patientItemHolder).setImageDrawable(ViewUtil.createAvatar(getContext(),
                                                                                                     patientPhoto,
                                                                                                     ViewUtil.getColorForIndex(getContext(), indexOfNewColor),
                                                                                                     patient.getNickname()));
        }
    }

    private void selectColorView(ImageView colorButton, int color)
    {
        Drawable buttonDrawable = ViewUtil.tintDrawable(getContext().getDrawable(R.drawable.wp_legacy_personalize_item_color_selected), color);
        colorButton.setSelected(true);
        colorButton.setImageDrawable(buttonDrawable);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_expand);
        animation.setFillEnabled(true);
        // Fill-after keeps the button at the end state of the expand animation instead of snapping
        // back to its original size.
        animation.setFillAfter(true);
        // The overshoot interpolator with tension 4 makes the selected button grow past its final
        // size briefly before settling.
        animation.setInterpolator(new OvershootInterpolator(4.0f));
        colorButton.startAnimation(animation);
    }

    private void resetColorView(ImageView colorButton, int color)
    {
        Drawable buttonDrawable = ViewUtil.tintDrawable(getContext().getDrawable(R.drawable.wp_legacy_personalize_item_color_unselected), color);
        colorButton.setImageDrawable(buttonDrawable);
        colorButton.setSelected(false);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_contract);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        // setAnimation only attaches the contract animation, unlike the startAnimation call used
        // for selection.
        colorButton.setAnimation(animation);
    }

    private void updatePhotoVisibility(PatientItemHolder holder, Bitmap bitmap)
    {
        // Defaults: fully opaque, with both buttons hidden; the branches below choose which button
        // to show.
        float transparency = 1.0f;
        int addVisibility = View.GONE;
        int editVisibility = View.GONE;
        boolean isAllowed = true;

        // Photos can't be changed if the user lacks the photo upload security point while provider photos are available
        if (!ProxyUser.hasSecurityPointForUser("PHOTOUPLOAD", ProxyUser.getCurrentUserOrNull()) && ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PROVIDER_PHOTOS))
        {
            isAllowed = false;
        }

        // With no bitmap the avatar is dimmed to 0.75 opacity and the add button is offered; with
        // a bitmap the edit button is offered; when photo changes are blocked, neither button is
        // shown.
        if (bitmap == null)
        {
            transparency = 0.75f;
            if (isAllowed)
            {
                addVisibility = View.VISIBLE;
            }
        }
        else
        {
            // Show the edit button for the existing photo if photos can be changed
            if(isAllowed)
            {
                editVisibility = View.VISIBLE;
            }
        }

        PatientItemHolder.getPhotoView(holder).setAlpha(transparency);
        PatientItemHolder.getEditButton(holder).setVisibility(editVisibility);
        PatientItemHolder.getAddButton(holder).setVisibility(addVisibility);
    }
    //endregion

    //region Dialog Implementations

    private void onPendingSaveDone()
    {
        if (_completedSaveCount.incrementAndGet() == _pendingSaveCount)
        {
            if (!_saveFailed)
            {
                // On success the user is told, the progress dialog is closed, the host gets the
                // changed indices, and the activity finishes.
                Toast.makeText(getContext(), R.string.wp_fragment_personalize_changessaved, Toast.LENGTH_SHORT).show();
                if (_progressFragment != null && _progressFragment.isAdded())
                {
                    _progressFragment.dismiss();
                }
                if (_callback != null)
                {
                    // The callback receives the union of the three sets, so a patient with both a
                    // color and a nickname change appears once even though it counted as two
                    // requests.
                    HashSet changedIndices = new HashSet();
                    changedIndices.addAll(_changedColorIndices);
                    changedIndices.addAll(_changedImageIndices);
                    changedIndices.addAll(_changedNicknameIndices);
                    _callback.onChangesSaved(changedIndices);
                    // The sets are cleared only when a callback exists; with no host attached they
                    // keep their entries.
                    _changedColorIndices.clear();
                    _changedNicknameIndices.clear();
                    _changedImageIndices.clear();
                }

                getActivity().finish();
            }
            else
            {
                if (_progressFragment != null && _progressFragment.isAdded())
                {
                    _progressFragment.dismiss();
                }
                // On failure the change sets are kept, so the user can retry save and every change
                // is sent again.
                displayOkAlertForFragment(R.string.wp_personalize_error_failed_save, 0, false);
            }
        }
    }

    private void save()
    {
        // The counters are reset before any request starts, because a request can report back
        // before save() returns.
        _saveFailed = false;
        // One request is expected for each entry in each set, so a patient changed in two ways
        // counts twice.
        _pendingSaveCount = _changedColorIndices.size() + _changedNicknameIndices.size() + _changedImageIndices.size();
        _completedSaveCount.set(0);

        if (_pendingSaveCount == 0)
        {
            // Nothing changed, just exit
            getActivity().finish();
            return;
        }

        // The progress dialog is shown before any request starts, so a request that fails at once
        // has a dialog to dismiss.
        showProgressDialog();
        PatientDisplayNameHelper.PhotoUploadOptions photoUploadOptions = new PatientDisplayNameHelper.PhotoUploadOptions()
        {
        };
        // Each changed photo is sent with the Uri stored for that index, which may be Uri.EMPTY
        // for a deletion; patients are looked up from the current user by index.
        for (int index : _changedImageIndices)
        {
            WpPatient pt = ProxyUser.getCurrentUserOrDefault().getPatientAt(index);
            Uri newImage = _newImages[index];
            // No upload task is made for the photo, so nothing will report it: it counts as a
            // failed save.
            if (PatientDisplayNameHelper.createPhotoUploadTask(getContext(), pt, newImage, photoUploadOptions) == null)
            {
                setSaveFailed(this, true);
                onSaveCompleted(this);
            }
        }

        // One callback object is shared by all nickname requests; each success or failure counts
        // toward the total once.
        PatientDisplayNameHelper.NicknameUpdateCallback nicknameUpdateCallback = new PatientDisplayNameHelper.NicknameUpdateCallback()
        {
            @Override
            public void onFailed()
            {
                setSaveFailed(LegacyPersonalizeFragment.this, true);
                onSaveCompleted(LegacyPersonalizeFragment.this);
            }

            @Override
            public void onSucceeded()
            {
                onSaveCompleted(LegacyPersonalizeFragment.this);
            }
        };

        for (int index : _changedNicknameIndices)
        {
            WpPatient pt = ProxyUser.getCurrentUserOrDefault().getPatientAt(index);
            // The name sent comes from the card's field, or from the trimmed patient name when the
            // field is empty.
            String displayName = getDisplayName(index);
            PatientDisplayNameHelper.setDisplayName(pt, displayName, nicknameUpdateCallback);
        }

        // Color requests also share one callback with the same counting rule as nicknames.
        PatientDisplayNameHelper.UpdateCallback colorCallback = new PatientDisplayNameHelper.UpdateCallback()
        {
            @Override
            public void onFailed()
            {
                setSaveFailed(LegacyPersonalizeFragment.this, true);
                onSaveCompleted(LegacyPersonalizeFragment.this);
            }

            @Override
            public void onSucceeded()
            {
                onSaveCompleted(LegacyPersonalizeFragment.this);
            }
        };

        for (Integer index : _changedColorIndices)
        {
            int colorIndex = _colorIndices[index];
            WpPatient pt = ProxyUser.getCurrentUserOrDefault().getPatientAt(index);
            // The stored color index is turned into its color value before it is sent.
            PatientDisplayNameHelper.checkPatientAccess(pt, ViewUtil.getColorForIndex(getContext(), colorIndex), colorCallback);

        }

    }

    /**
     * Creates the non-cancelable loading dialog once and shows it under a fixed tag, so
     * restoreState and onStart can find it after recreation.
     */
    private void showProgressDialog()
    {
        if(_progressFragment == null)
        {
            _progressFragment = AlertDialogFragment.newInstance();
            AlertDialog.Builder builder = new LoadingDialogBuilder(getContext());
            builder.setCancelable(false);
            _progressFragment.setBuilder(builder);
        }
        // Shown at once, so a save that completes before save() returns can dismiss it.
        _progressFragment.showNow(getActivity().getSupportFragmentManager(), _progressFragmentTag);
    }

    /**
     * True when any of the three change sets has an entry.
     */
    public boolean hasUnsavedChanges()
    {
        return !_changedColorIndices.isEmpty() ||  !_changedImageIndices.isEmpty() || !_changedNicknameIndices.isEmpty();
    }

    /**
     * Returns true when there is nothing to lose, so the caller may leave at once; otherwise it
     * shows the save-or-discard dialog and returns false, and the choice goes to
     * onClick(DialogInterface, int).
     */
    public boolean confirmDiscardChanges()
    {
        if (hasUnsavedChanges())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.wp_personalize_unsaved_updates_message)
                   .setPositiveButton(R.string.wp_personalize_unsaved_updates_save_button, this)
                   .setNegativeButton(R.string.wp_personalize_unsaved_updates_discard_button, this);
            AlertDialogFragment fragment = AlertDialogFragment.newInstance();
            fragment.setBuilder(builder);
            fragment.show(getActivity().getSupportFragmentManager(), SAVE_DIALOG_TAG);
            return false;
        }
        return true;
    }


    //endregion

    //region onActivityResult Methods
    @Override
    public void onPostLoginActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are handled; a cancelled camera, gallery or crop leaves the photo
        // unchanged.
        super.onPostLoginActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 2:
                case 1:
                {
                    // Both the camera and gallery paths need external storage for the temporary
                    // image file.
                    if (!DeviceUtil.isExternalStorageAvailable())
                    {
                        Toast.makeText(getContext(), R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    StoredFile imageFile = null;
                    if (requestCode == 2)
                    {
                        // A photo was chosen from the device's image library,
                        // copy it to the app's temporary storage
                        Uri imageUri = data.getData();

                        // The gallery image is copied into a temporary file and registered in the
                        // map under its content Uri string, as the camera path does.
                        imageFile = StoredFile.copyFromUri(getContext(), FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, imageUri);

                        if(imageFile != null && imageFile.hasFile())
                        {
                            _uriExternalFileMap.put(imageFile.getContentUri(getContext()).toString(), imageFile);
                        }
                    }
                    else // requestCode == 1, a photo was taken with the camera
                    {
                        // The camera path reads the Uri string that onUserChoseType saved and
                        // looks up its StoredFile; the preference is removed so a later result
                        // does not reuse it.
                        String imageLoc = AppPreferences.getString("usericonlocation", "");
                        if (!TextUtil.isEmpty(imageLoc))
                        {
                            imageFile = (StoredFile) _uriExternalFileMap.get(imageLoc);
                            AppPreferences.remove("usericonlocation");
                        }
                    }

                    // A missing or empty file stops the chain silently, with no message to the
                    // user.
                    if (imageFile != null && imageFile.hasFile())
                    {
                        AttachmentInfo attachment = new AttachmentInfo(getContext(), imageFile);
                        attachment.setAttachmentType(Attachment.AttachmentType.IMAGE);

                        // With no local path the file is loaded asynchronously first and cropped
                        // in onLoaded; with a path it is cropped right away.
                        if (TextUtil.isEmpty(attachment.getFilePath()))
                        {
                            DeviceUtil.loadStoredFileAsync(getActivity(), attachment, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, new LoadListener()
                            {
                                @Override
                                public void onLoaded(AttachmentInfo attachmentInfo)
                                {
                                    applyCroppedPhoto(LegacyPersonalizeFragment.this, attachmentInfo);
                                }

                                @Override
                                public void onUpdated(AttachmentInfo attachmentInfo)
                                {
                                }

                                @Override
                                public void onError(IOException e)
                                {
                                    // A load failure only shows a toast; the patient's photo and
                                    // change sets stay as they were.
                                    Toast.makeText(getContext(), R.string.wp_main_toast_couldntretrieveimage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else
                        {
                            cropPhoto(attachment);
                        }
                    }
                    break;
                }
                case 3:
                {
                    // The crop result is read from the Uri that cropPhoto saved to preferences,
                    // not from the result intent, and that key is removed after use.
                    String croppedImageLoc = AppPreferences.getString("croppedusericonlocation", "");
                    Uri croppedImageUri = Uri.parse(croppedImageLoc);
                    applyPhoto(croppedImageUri);

                    AppPreferences.remove("croppedusericonlocation");
                    break;
                }
            }
        }
    }

    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Permission results are passed to FileUtil only when a user context exists for the
        // current server and user; otherwise they are dropped.
        UserContext userContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
        if (userContext != null)
        {
            FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults, this, userContext);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Add and edit both open the photo options; color buttons share one id from their layout
        // and carry their patient and index as tags.
        if (view.getId() == R.id.wp_fragment_personalize_item_btnadd || view.getId() == R.id.wp_fragment_personalize_item_btnedit)
        {
            showPhotoOptions(view);
        }
        else if (view.getId() == R.id.wp_fragment_personalize_item_color)
        {
            changeColor(view);
        }
    }

    public interface SaveCallback
    {
        /**
         * Receives the set of patient indices changed in the batch just saved.
         */
        void onChangesSaved(HashSet indiciesWithChanges);
    }

    public static class PatientItemHolder
    {
        /**
         * Returns the holder stored in the view's tag, creating and storing one on first use, so
         * each card's views are looked up only once.
         */
        public static PatientItemHolder getHolder(View view)
        {
            return fromView(view);
        }

        private static PatientItemHolder fromView(View view)
        {
            PatientItemHolder viewHolder = (PatientItemHolder) view.getTag(R.id.wp_key_tag_viewholder);
            if (viewHolder == null)
            {
                viewHolder = new PatientItemHolder(view);
                view.setTag(R.id.wp_key_tag_viewholder, viewHolder);
            }
            return viewHolder;
        }

        private final ImageView photoView;
        private final View addButton;
        private final Button editButton;
        private final TextView nicknameView;
        private final TextView patientNameView;
        private final TextView proxyMessageView;
        private final SmartGridLayout colorGrid;
        private final TextView colorLabel;
        private final RelativeLayout accessWarning;
        private final TextView accessExpiresText;

        /**
         * Finds each child view by id inside the card; a card missing one of these ids leaves that
         * field null.
         */
        private PatientItemHolder(View view)
        {
            photoView = (ImageView) view.findViewById(R.id.wp_fragment_personalize_item_ptphoto);
            addButton = view.findViewById(R.id.wp_fragment_personalize_item_btnadd);
            editButton = (Button) view.findViewById(R.id.wp_fragment_personalize_item_btnedit);
            nicknameView = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_nickname);
            patientNameView = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_patientname);
            proxyMessageView = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_selfproxymessage);
            colorGrid = (SmartGridLayout) view.findViewById(R.id.wp_fragment_personalize_item_colors);
            colorLabel = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_colorlabel);
            accessWarning = (RelativeLayout) view.findViewById(R.id.wp_patient_access_warning);
            accessExpiresText = (TextView) view.findViewById(R.id.wp_patient_access_expires_text);
        }

        public static ImageView getPhotoView(PatientItemHolder holder)
        {
            return holder.photoView;
        }

        public static View getAddButton(PatientItemHolder holder)
        {
            return holder.addButton;
        }

        public static Button getEditButton(PatientItemHolder holder)
        {
            return holder.editButton;
        }

        public static TextView getNicknameView(PatientItemHolder holder)
        {
            return holder.nicknameView;
        }

        public static TextView getPatientNameView(PatientItemHolder holder)
        {
            return holder.patientNameView;
        }

        public static TextView getProxyMessageView(PatientItemHolder holder)
        {
            return holder.proxyMessageView;
        }

        public static SmartGridLayout getColorGrid(PatientItemHolder holder)
        {
            return holder.colorGrid;
        }

        public static TextView getColorLabel(PatientItemHolder holder)
        {
            return holder.colorLabel;
        }

        public static RelativeLayout getAccessWarning(PatientItemHolder holder)
        {
            return holder.accessWarning;
        }

        public static TextView getAccessExpiresText(PatientItemHolder holder)
        {
            return holder.accessExpiresText;
        }
    }
}
