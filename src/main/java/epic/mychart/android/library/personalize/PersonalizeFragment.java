/*
 * Lets a restricted user review each non-relationship person in the user context as a card in a
 * grid, change or delete that person's photo, and save every pending change at once. The option
 * menu's save item is enabled only while some card reports changes, and back navigation is
 * intercepted to offer save or discard. A photo edit runs as a chain of activity results: the
 * picker or camera result goes to a temporary file, the file goes to the crop activity, and the
 * crop result becomes a bitmap on the card being edited. editingPreferences and temporaryPhotoFile
 * carry that chain across the activity launches and are written to the saved-state bundle so it
 * survives recreation.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.AttachmentInfo;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.AlertBuilderFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.IntentFactory;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * The host is reached through IComponentHost for titles, alerts and dialogs, and file-type
 * selection calls back through FileChooserTypeSelectionListener.
 */
public class PersonalizeFragment extends Fragment implements IComponentFragment, FileUtil.FileChooserTypeSelectionListener
{
    /**
     * Implemented by the activity hosting this fragment, to learn which patients' personalization
     * changed (by patient index).
     */
    public interface Listener
    {
        void onPatientsChanged(HashSet<Integer> changedPtNdx);
    }

    /**
     * Set in onAttach only when the context implements IComponentHost; while it is null, the
     * title, the photo options and the unsaved-changes dialog are skipped.
     */
    private IComponentHost componentHost;
    /**
     * Built once in onCreate, in person-list order; restoreState relies on that order to map a
     * saved index back to the same person.
     */
    private final ArrayList<PersonalPreferences> preferencesList = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Binds each card to the entry at the same position in preferencesList and routes its actions
     * to actionListener.
     */
    private final RecyclerView.Adapter<PersonalizeViewHolder> adapter = new RecyclerView.Adapter<PersonalizeViewHolder>()
    {
        @Override
        public PersonalizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated without a parent, so the item's layout params come from the RecyclerView
            // when it attaches the view.
            View childView = View.inflate(getContext(), R.layout.wp_personal_preferences_item, null);
            return new PersonalizeViewHolder(getContext(), childView);
        }

        @Override
        public void onBindViewHolder(PersonalizeViewHolder holder, int position)
        {
            // Leaves the holder unbound if the fragment has lost its context, since binding needs
            // it.
            if (getContext() == null)
            {
                return;
            }

            PersonalPreferences data = preferencesList.get(position);
            holder.bind(getContext(), data, getUserContext());
            // Set on every bind because a recycled holder may come back for a different person.
            holder.setListener(actionListener);
        }

        @Override
        public int getItemCount()
        {
            return preferencesList.size();
        }
    };

    /**
     * Temporary local reference to the {@link PersonalPreferences}, being used when updating the contents of a
     * {@link PersonalPreferences}. Largely used for photo updates.
     */
    private PersonalPreferences editingPreferences;
    protected StoredFile temporaryPhotoFile;
    /**
     * Limits the photo disclaimer to one showing per fragment instance; it is not written to the
     * saved-state bundle, so a recreated fragment can show it again.
     */
    private boolean photoDisclaimerShown;

    /**
     * Card callbacks: a photo tap opens the photo options, a load opens the shortcut deep link for
     * that person, and commit refreshes the menu.
     */
    private final PreferencesListener actionListener = new PreferencesListener()
    {
        @Override
        public void onPreferencesChanged(PersonalPreferences data)
        {
            if (data == null)
            {
                return;
            }

            // Also records data as editingPreferences, which every later photo step writes to.
            showPhotoOptions(data);
        }

        @Override
        public void onPreferencesLoaded(PersonalPreferences data)
        {
            if (data == null)
            {
                return;
            }

            // The person's identifier goes into the link, and the SwitchPersonContext option asks
            // the deep link to act in that person's context.
            IPEPerson person = data.getPerson();

            Map<DeepLinkParam, Serializable> params = new HashMap<>();
            params.put(DeepLinkParam.WprId, person.getIdentifier());

            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);

            // A null destination means there is no link to open, so nothing happens.
            String linkDestination = new WPAPIActivityIdentifier.ChangeShortcuts().deepLinkUrl();
            if (linkDestination != null)
            {
                executeDeepLink(getContext(), new WebPortalDeepLink(linkDestination, params, options));
            }
        }

        @Override
        public void commit()
        {
            if (getActivity() != null)
            {
                // Invalidating the menu makes the framework call onPrepareOptionsMenu again, which
                // recomputes whether save is enabled.
                getActivity().invalidateOptionsMenu();
            }
        }
    };

    /**
     * Registered as a field initializer because activity-result launchers have to be registered
     * before the fragment is created.
     */
    ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (activityResult) -> handleImagePickResult(activityResult));
    private static final String USER_CONTEXT = "userContext";

    /**
     * Reads the UserContext that newInstance put into the arguments; returns null when the
     * fragment was built without it.
     */
    private UserContext getUserContext()
    {
        if (getArguments() == null || !getArguments().containsKey(USER_CONTEXT))
        {
            return null;
        }
        return getArguments().getParcelable(USER_CONTEXT);
    }

    /**
     * Handles the gallery pick: a picked content URI is copied to a temporary file, and that file
     * is passed to the crop step.
     */
    private void handleImagePickResult(ActivityResult result)
    {
        Context context = getContext(); // Retrieve context once, instead of checking repeatedly.
        if (result.getResultCode() != Activity.RESULT_OK || context == null)
        {
            dismissLoading();
            return;
        }

        // Unwrap the intent to a content uri.
        Optional<Uri> contentUri = Optional.ofNullable(result.getData()).map(Intent::getData);
        if (result.getResultCode() != Activity.RESULT_OK || !contentUri.isPresent())
        { // Bail when the result code is not OK or the intent is missing the expected uri.
            dismissLoading();
            return;
        }

        // Copy the located content to a temporary file so we can carry it with us into the crop activity.
        temporaryPhotoFile = StoredFile.copyFromUri(context, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, contentUri.get());
        if (temporaryPhotoFile == null)
        {
            dismissLoading();
            return;
        }

        // Every early return above dismisses the loading indicator that launchImagePicker showed;
        // on this path the crop result dismisses it later.
        launchCrop();
    }

    /**
     * The camera writes straight into temporaryPhotoFile, whose URI launchCameraIntent passed in,
     * so the result needs no data.
     */
    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleCameraResult);

    /**
     * Cancel or failure clears the loading indicator; success crops the photo that is already in
     * temporaryPhotoFile.
     */
    private void handleCameraResult(ActivityResult result)
    {
        if (result.getResultCode() != Activity.RESULT_OK)
        {
            dismissLoading();
            return;
        }
        launchCrop();
    }

    /**
     * Delivers the cropped image to handleCropResult.
     */
    ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleCropResult);

    /**
     * Turns the crop result into a bitmap for the card being edited.
     */
    private void handleCropResult(ActivityResult result)
    {
        Context context = getContext(); // Retrieve context once, instead of checking repeatedly.
        if (result.getResultCode() != Activity.RESULT_OK || context == null)
        {
            dismissLoading();
            return;
        }

        // Prefers a bitmap returned inline under the "data" extra; if there is none, the result's
        // URI is decoded instead.
        Optional<Bitmap> bitmap = getBitmapFromResult(result);
        Uri contentUri = null;
        if (result.getData() != null)
        {
            contentUri = Optional.of(result.getData()).map(Intent::getData).orElse(null);
        }

        // Decode the bitmap from the content uri when we don't already have one.
        Uri finalContentUri = contentUri;
        // A copy that is effectively final is needed for the lambda; if both sources are missing,
        // resultBitmap is null and onBitmapReady leaves the card unchanged.
        Bitmap resultBitmap = bitmap.orElseGet(() -> decodeBitmap(context, finalContentUri));

        onBitmapReady(context, resultBitmap);
    }

    /**
     * Stores the UserContext in the arguments so getUserContext can read it back after the system
     * recreates the fragment.
     */
    public static PersonalizeFragment newInstance(UserContext context)
    {
        PersonalizeFragment fragment = new PersonalizeFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_CONTEXT, context);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View retVal = inflater.inflate(R.layout.wp_personalize_fragment, container, false);
        recyclerView = retVal.findViewById(R.id.wp_recycler_view);

        // onAttach has already run by now, so componentHost is available for the title.
        updateTitle();
        applyThemeBackground(retVal);
        setupRecyclerView();
        return retVal;
    }

    /**
     * Builds the card list before restoreState so a saved editing index can be resolved against
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Don't do anything for non-restricted users.
        if (!ProxyUser.getCurrentUserOrDefault().isRestricted())
        {
            return;
        }

        // Only restricted users get the save menu; for other users the list stays empty and no
        // menu is added.
        setHasOptionsMenu(true);

        if (getUserContext() != null && getUserContext().getPersonList() != null)
        {
            for (IPEPerson person : getUserContext().getPersonList())
            {
                // Accounts whose ID type is REL_ID get no card.
                if (!Objects.equals(person.getAccountIdType(), IAuthenticationComponentAPI.IDType.REL_ID))
                {
                    PersonalPreferences data = new PersonalPreferences(getContext(), person);
                    preferencesList.add(data);
                }
            }
        }

        // Must follow the list build; a saved index is accepted only while it is inside the
        // rebuilt list.
        restoreState(savedInstanceState);
    }

    /**
     * Picks up the host when the activity implements IComponentHost; otherwise componentHost stays
     * null.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        if (context instanceof IComponentHost)
        {
            componentHost = (IComponentHost) context;
        }
    }

    /**
     * Needs recyclerView, so it runs only after onCreateView has found the view.
     */
    private void setupRecyclerView()
    {
        recyclerView.setAdapter(adapter);

        // Set the gutter / margin spacing around list items.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration()
        {
            // Margins are converted from dp to pixels once, when the decoration is created.
            private final int itemMarginDp = (int) UiUtil.convertDPtoPX(getContext(), 10);
            private final int verticalMarginDp = (int) UiUtil.convertDPtoPX(getContext(), 20);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state)
            {
                // Half of the margin goes on each side, so two neighbouring cards are 10dp apart
                // horizontally and 20dp apart vertically.
                outRect.left = outRect.right = itemMarginDp / 2;
                outRect.top = outRect.bottom = verticalMarginDp / 2;
            }
        };
        recyclerView.addItemDecoration(itemDecoration);

        // Update the grid columns according to screen orientation.
        Configuration configuration = Optional.ofNullable(getContext())
                .map(Context::getResources)
                .map(Resources::getConfiguration).orElse(null);
        // Sets the starting column count; later changes arrive through onConfigurationChanged.
        if (configuration != null)
        {
            updateGridColumns(configuration.orientation);
        }
    }

    /**
     * Paints the fragment root with the organization's branded background color when a theme can
     * be found through the user context.
     */
    private void applyThemeBackground(View targetView)
    {
        final Context context = getContext();
        if (context == null)
        {
            return;
        }

        // Any missing link in the context to organization to theme chain gives null, and the view
        // keeps its layout background.
        IPETheme theme = Optional.ofNullable(getUserContext())
                .map(OrganizationContext::getOrganization)
                .map(IPEOrganization::getTheme).orElse(null);
        if (theme != null)
        {
            targetView.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private void updateTitle()
    {
        if (componentHost != null)
        {
            String resource = getString(R.string.wp_personalize_title);
            componentHost.setComponentTitle(resource);
        }
    }

    /**
     * The save item is enabled only while some card reports changes; commit invalidates the menu
     * so this check runs again.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu)
    {
        MenuItem menuSave = menu.findItem(R.id.wp_menu_personalize_save);
        menuSave.setEnabled(hasUnsavedChanges());
        UiUtil.applyThemeToMenuItems(getContext(), menu, ContextProvider.getThemeForCurrentOrganization());
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        inflater.inflate(R.menu.wp_personalize, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Save sends only the cards that report changes; on success onSaveSuccess stores them locally
     * and closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getItemId() == R.id.wp_menu_personalize_save)
        {
            savePreferences(getModifiedPreferences());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the photo-edit state is saved; the card list itself is rebuilt from the arguments in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        saveStateToBundle(outState);
    }

    @Override
    public void onRetainedConfigurationChange()
    {
    }

    /**
     * The index is stored rather than the object, and restoreState maps it back against the
     * rebuilt list.
     */
    private void saveStateToBundle(final Bundle outState)
    {
        // Preserve the photo update state when backgrounded.
        if (editingPreferences != null)
        {
            // indexOf gives -1 if the object is not in the list, and restoreState ignores negative
            // values.
            outState.putInt("personalPreferencesIndexUndergoingPhotoUpdate",
                    preferencesList.indexOf(editingPreferences));
        }
        if (temporaryPhotoFile != null)
        {
            // Needed because the camera writes into this file while the fragment may be destroyed
            // and recreated.
            outState.putParcelable("temporaryPhotoFile", temporaryPhotoFile);
        }
    }

    private static void announceDeletedPhoto(Context context)
    {
        AccessibilityUtil.announceWithTalkBack(context, R.string.wp_personalize_delete_photo_accessibility_text);
    }


    /**
     * The four lifecycle overrides below report to the instrumentation callbacks before the
     * framework's handling.
     */
    @Override
    public void onPause()
    {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart()
    {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    /**
     * Passes permission results to FileUtil, which handles requests it started through
     * getFileChooserTypeSelectionForFragment; nothing is passed on without a user context.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (getUserContext() != null)
        {
            FileUtil.onRequestPermissionsResultForFragment(
                    requestCode,
                    permissions,
                    grantResults,
                    this,
                    getUserContext());
        }
    }

    /**
     * Returning true consumes the back press while the dialog lets the user save, discard or stay.
     */
    @Override
    public boolean handleBackNavigation()
    {
        // Prompt the user when navigating away with unsaved changes pending, give them the option to cancel.
        if (hasUnsavedChanges())
        {
            showUnsavedChangesDialog();
            return true;
        }

        return false;
    }

    /**
     * FileUtil calls this after the user confirms a chooser type: ImageChooser opens the gallery
     * picker and ImageTaker opens the camera.
     */
    @Override
    public void onUserChoseType(FileChooserType type)
    {
        switch (type)
        {
            case ImageChooser:
                launchImagePicker();
                break;
            case ImageTaker:
                onTakePhotoRequested();
                break;
        }
    }

    @Override
    public void onUserCanceledTypeSelection()
    {
        // There is no special handling related to the user opting to not launch document / image explorer.
    }

    /**
     * Photo actions offered in the options dialog; each carries its label's string resource, and
     * the enum order is not the order shown.
     */
    public enum EditPhotoPromptItem
    {
        TAKE_NEW_PHOTO(R.string.wp_personalize_take_photo_button),
        SELECT_EXISTING_PHOTO(R.string.wp_personalize_select_photo_button),
        DELETE_PHOTO(R.string.wp_personalize_delete_photo_button);

        EditPhotoPromptItem(@StringRes int stringResource)
        {
            this.stringResource = stringResource;
        }

        final int stringResource;

        public String getString(@NonNull Context context)
        {
            return context.getString(stringResource);
        }
    }

    /**
     * Clears the loading indicator that savePreferences showed and reports the failure in a long
     * toast; the screen stays open with its changes.
     */
    private void showSaveError()
    {
        LoadingDialog.dismissLoadingIndicator(this);
        ToastUtil.makeText(getContext(),
                getString(R.string.wp_personalize_error_failed_save),
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Runs after the service reports success: it commits the local state, notifies listeners and
     * closes the activity.
     */
    private void onSaveSuccess()
    {
        LoadingDialog.dismissLoadingIndicator(this);
        // Read again here, before any save() call below, so the list still holds the cards that
        // were just sent.
        List<PersonalPreferences> savedPreferences = getModifiedPreferences();
        if (savedPreferences != null)
        {
            for (PersonalPreferences preferences : savedPreferences)
            {
                // Commits the saved values to each card so it stops reporting changes.
                preferences.save();
            }
        }
        // Sent only while a context is available, so other parts of the app can reload
        // personalization.
        Optional.ofNullable(getContext()).ifPresent(PersonalizeFragment::sendPreferencesUpdatedBroadcast);
        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    /**
     * Shows the configurable photo disclaimer the first time a photo is applied, if that string
     * has text.
     */
    private void showPhotoDisclaimer(Context context)
    {
        if (photoDisclaimerShown)
        {
            return;
        }

        String message = CustomStrings.getStringValue(context, CustomStrings.StringType.PERSONALIZE_PHOTO_DISCLAIMER);
        if (StringUtils.isNullOrWhiteSpace(message))
        {
            return; // Don't bother showing alerts with no message.
        }

        AlertUtil.AlertDialogFragment alertDialog = AlertUtil.makeAlertFragment(context, ContextProvider.getThemeForCurrentOrganization(), null, message, true);
        alertDialog.addOKButton(context, null);
        alertDialog.show(getChildFragmentManager(), null);
        // Set only after the alert has actually been shown, so an empty disclaimer does not use up
        // the single showing.
        photoDisclaimerShown = true;
    }

    /**
     * Shows the available photo actions for the provided preferences.
     *
     * @param preferences the {@link PersonalPreferences} whose photo is being edited.
     */
    private void showPhotoOptions(PersonalPreferences preferences)
    {
        // Without a host the dialog can't be launched, so nothing is set up and editingPreferences
        // stays unchanged.
        Context context = getContext();
        if (context == null || componentHost == null)
        {
            return;
        }

        AlertBuilderFragment alertFragment = AlertBuilderFragment.newInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertFragment.setBuilder(builder);
        builder.setTitle(R.string.wp_personalize_photo_options_alert_title);

        // The order is: select (if external storage is available), take (if there is also a
        // camera), then delete (if a photo is set); with all three, which 1 is take, and without
        // storage, which 0 is delete.
        ArrayList<EditPhotoPromptItem> itemList = new ArrayList<>();
        if (DeviceUtil.isExternalStorageAvailable())
        {
            itemList.add(EditPhotoPromptItem.SELECT_EXISTING_PHOTO);
            if (DeviceUtil.hasCamera(context))
            {
                itemList.add(EditPhotoPromptItem.TAKE_NEW_PHOTO);
            }
        }
        if (preferences.getPhotoStatus() == PersonalPhotoStatus.PHOTO_SET)
        {
            itemList.add(EditPhotoPromptItem.DELETE_PHOTO);
        }

        builder.setNegativeButton(getString(R.string.wp_generic_cancel), null);
        // Recorded before the dialog opens; every later result handler writes to this card.
        editingPreferences = preferences;
        // The list captured here is the same one whose labels go to setItems, so which indexes it
        // directly.
        DialogInterface.OnClickListener listener = (dialog, which) -> onPhotoOptionSelected(itemList, dialog, which);
        builder.setItems(itemList.stream().map(item -> getPromptLabel(context, item)).toArray(CharSequence[]::new), listener);
        // The builder was handed to the fragment before its items were added, so the items have to
        // be in place before this launch.
        componentHost.launchComponentFragment(alertFragment, NavigationType.ALERT);
    }

    /**
     * Translates the provided prompt item value into presentable form to be shown as an option.
     *
     * @param item the {@link EditPhotoPromptItem} to be converted into a string for presentation.
     * @return the {@link String} representation for the matching item. Never null.
     */
    @NonNull
    private static String getPromptLabel(Context context, EditPhotoPromptItem item)
    {
        return item.getString(context);
    }

    /**
     * Launches the camera app to allow the user to take a photo straight from their device camera.
     *
     * @param context context to be used when launching the Camera app-intent.
     */
    private void launchCameraIntent(Context context)
    {
        // Shown before any work starts; each failure path below and every camera result dismisses
        // it.
        LoadingDialog.showLoadingIndicator(this);

        // The camera writes into this file's content URI, and the crop step later reads from the
        // same file.
        temporaryPhotoFile = new StoredFile(context, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, "jpg");
        if (!temporaryPhotoFile.hasFile())
        {
            // We should just bail if we don't have a temporary photo file, we won't be able to safely continue.
            dismissLoading();
            ToastUtil.makeText(context, getString(R.string.wp_generic_toast_extstoragenotavailable), Toast.LENGTH_LONG).show();
            return;
        }

        // The result is handled in handleCameraResult.
        cameraLauncher.launch(FileUtil.getImageTakerIntent(temporaryPhotoFile.getContentUri(context)));
    }

    /**
     * Needs a context; when detached nothing is launched and the loading indicator stays up.
     */
    private void launchCrop()
    {
        Optional.ofNullable(getContext()).ifPresent(this::startCropActivity);
    }

    /**
     * Sets up and launches the crop activity for the temporary photo file.
     *
     * @param context context to be used when launching and building the crop intents.
     */
    private void startCropActivity(Context context)
    {
        AttachmentInfo attachmentInfo = new AttachmentInfo(context, temporaryPhotoFile);
        attachmentInfo.setAttachmentType(Attachment.AttachmentType.IMAGE);

        AccessibilityUtil.announceWithTalkBack(context, R.string.wp_personalize_crop_photo_accessibility_text);

        try
        {
            // Attempt to launch crop activity
            final int imageSize = 1024;
            // Requests a 1024 by 1024 crop of the temporary photo.
            Intent cropIntent = IntentFactory.createCropIntent(context, attachmentInfo, imageSize, imageSize, null, true);
            cropLauncher.launch(cropIntent);
        }
        catch (Exception e)
        {
            // Fall back to using the photo without cropping.
            e.printStackTrace();
            // If the crop intent can't be built or launched, the uncropped image is decoded and
            // applied directly, which also dismisses the loading indicator.
            applyPickedImage(context, attachmentInfo.getUriForContext(context));
        }
    }

    /**
     * A failed decode gives null, which leaves the card unchanged but still dismisses the loading
     * indicator.
     */
    private void applyPickedImage(Context context, Uri imageUri)
    {
        onBitmapReady(context, tryDecodeBitmap(context, imageUri).orElse(null));
    }

    /**
     * The picker result is handled in handleImagePickResult.
     */
    private void launchImagePicker()
    {
        LoadingDialog.showLoadingIndicator(this);
        // The empty type array is the filter passed to FileUtil's image chooser intent.
        imagePickerLauncher.launch(FileUtil.getImageChooserIntent(new String[0]));
    }

    /**
     * Sends the given cards to the preferences service; the callback routes to onSaveSuccess or
     * showSaveError.
     */
    private void savePreferences(List<PersonalPreferences> preferences)
    {
        PersonalPreferencesService.PersonalPreferencesActions.savePreferences(
                preferences,
                new PersonalPreferencesService.PreferencesSaveCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        onSaveSuccess();
                    }

                    @Override
                    public void onFailure()
                    {
                        showSaveError();
                    }
                });

        // Shown after the request starts; both callbacks dismiss it.
        LoadingDialog.showLoadingIndicator(this);
    }

    private void onTakePhotoRequested()
    {
        // Try to launch the device's camera application.
        Optional.ofNullable(getContext()).ifPresent(this::launchCameraIntent);
    }

    /**
     * Same as tryDecodeBitmap but gives null instead of empty, for use in orElseGet.
     */
    private static Bitmap decodeBitmap(Context context, Uri decodeUri)
    {
        return tryDecodeBitmap(context, decodeUri).orElse(null);
    }

    /**
     * Attempts to decode a bitmap from the provided uri.
     *
     * @param context the context to resolve a reference to content resolver.
     * @param decodeUri the referenced content uri pointing at the resource which could contain an image to decode.
     * @return the bitmap if one could be decoded, {@link Optional#empty()} otherwise.
     */
    private static Optional<Bitmap> tryDecodeBitmap(Context context, Uri decodeUri)
    {
        // A null URI gives empty without calling the decoder.
        if (decodeUri == null)
        {
            return Optional.empty();
        }

        Bitmap bitmap;
        try
        {
            bitmap = ImageDecoder.decodeBitmap(
                    ImageDecoder.createSource(context.getContentResolver(), decodeUri),
                    PersonalizeFragment::configureDecoder);
            return Optional.of(bitmap);
        }
        catch (Exception e)
        {
            return Optional.empty();
        }
    }

    /**
     * Asks for a software bitmap instead of the default allocator, which may choose a hardware
     * bitmap whose pixels can't be read directly.
     */
    private static void configureDecoder(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo,
                                         ImageDecoder.Source source)
    {
        // Request the software allocator.
        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    /**
     * The dialog's save button: it saves the pending changes the same way the menu item does.
     */
    private void onUnsavedSave(DialogInterface dialogInterface, int i)
    {
        List<PersonalPreferences> pendingChanges = getModifiedPreferences();
        savePreferences(pendingChanges);
    }

    /**
     * Empty when the result has no intent, no extras or no "data" bitmap.
     */
    private static Optional<Bitmap> getBitmapFromResult(ActivityResult result)
    {
        return Optional.ofNullable(result.getData())
                .map(Intent::getExtras)
                .map(PersonalizeFragment::getThumbnailFromExtras);
    }

    private static Bitmap getThumbnailFromExtras(Bundle extras)
    {
        // BundleCompat does the type-checked getParcelable lookup on every API level.
        return BundleCompat.getParcelable(extras, "data", Bitmap.class);
    }

    /**
     * The dialog's discard button closes the activity without saving anything.
     */
    private void onUnsavedDiscard(DialogInterface dialog, int which)
    {
        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    /**
     * Displays a prompt to the user to confirm their intent to navigate away from the personalize screen, allowing
     * them the opportunity to preserve their changes by saving, discard changes, or stay on the experience.
     */
    private void showUnsavedChangesDialog()
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        String title = getString(R.string.wp_personalize_unsaved_updates_title);
        String message = getString(R.string.wp_personalize_unsaved_updates_message);
        AlertUtil.AlertDialogFragment dialogFragment = AlertUtil.makeAlertFragment(context,
                getUserContext(),
                title,
                message,
                true);
        dialogFragment.addPositiveButton(getString(R.string.wp_personalize_unsaved_updates_save_button), this::onUnsavedSave);
        dialogFragment.addNegativeButton(getString(R.string.wp_personalize_unsaved_updates_discard_button), this::onUnsavedDiscard);
        if (componentHost != null)
        {
            componentHost.launchComponentFragment(dialogFragment, NavigationType.ALERT);
        }
    }

    /**
     * Applies the bitmap to the card, then redraws it and refreshes the save item.
     */
    private void setPhotoAndRefresh(PersonalPreferences preferences, Bitmap bitmap)
    {
        preferences.setPhoto(bitmap);
        refreshPreferenceItem(preferences);
    }

    private void refreshPreferenceItem(PersonalPreferences preferences)
    {
        // The index locates the one adapter row to redraw.
        int index = preferencesList.indexOf(preferences);
        adapter.notifyItemChanged(index);
        actionListener.commit(); // Invalidate the saved button.
    }

    /**
     * Final step of every photo path; a null bitmap changes nothing but still clears the loading
     * indicator.
     */
    private void onBitmapReady(Context context, Bitmap bitmap)
    {
        // The disclaimer is shown before the photo is applied, and only when a bitmap was actually
        // produced.
        if (bitmap != null)
        {
            showPhotoDisclaimer(context);
            setPhotoAndRefresh(editingPreferences, bitmap);
        }

        LoadingDialog.dismissLoadingIndicator(this);
    }

    /**
     * Clears the card's photo, redraws it and announces the deletion for TalkBack users.
     */
    private void deletePhoto(PersonalPreferences context)
    {
        context.clearPhoto();
        refreshPreferenceItem(context);
        Optional.ofNullable(getContext()).ifPresent(PersonalizeFragment::announceDeletedPhoto);
    }

    /**
     * Take and select go through FileUtil's type selection, which can request permissions and then
     * calls onUserChoseType; delete acts at once on editingPreferences.
     */
    private void onPhotoOptionSelected(final ArrayList<EditPhotoPromptItem> itemList, final DialogInterface dialog, final int which)
    {
        // which is a position in the built itemList, not an enum ordinal.
        EditPhotoPromptItem selectedItem = itemList.get(which);

        switch (selectedItem)
        {
            case TAKE_NEW_PHOTO:
                FileUtil.getFileChooserTypeSelectionForFragment(this,
                        Collections.singleton(FileChooserType.ImageTaker));
                break;
            case SELECT_EXISTING_PHOTO:
                FileUtil.getFileChooserTypeSelectionForFragment(this,
                        Collections.singleton(FileChooserType.ImageChooser));
                break;
            case DELETE_PHOTO:
                deletePhoto(editingPreferences);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing on first creation, when there is no bundle.
     */
    private void restoreState(final Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            return;
        }

        // Restore the preferences undergoing a photo update and the temporary photo file.
        int index = savedInstanceState.getInt("personalPreferencesIndexUndergoingPhotoUpdate", -1);
        // -1, the default when no index was saved, and any index outside the rebuilt list leave
        // editingPreferences unset.
        if (index >= 0 && index < preferencesList.size())
        {
            editingPreferences = (PersonalPreferences) preferencesList.get(index);
        }

        // Null when nothing was saved, so a recreation with no photo edit in progress leaves it
        // null.
        temporaryPhotoFile = savedInstanceState.getParcelable("temporaryPhotoFile");
    }

    /**
     * Shared exit for the photo steps, to clear the indicator shown when the photo flow began.
     */
    private void dismissLoading()
    {
        LoadingDialog.dismissLoadingIndicator(this);
    }

    /**
     * Whether leaving would lose nothing: no preference is modified and unsaved.
     */
    public boolean canDiscardChanges()
    {
        return !hasUnsavedChanges();
    }

    /**
     * With no context there is nothing to compare, so it answers false.
     */
    private boolean hasUnsavedChanges()
    {
        // getModifiedPreferences gives null only when there is no context.
        if (getModifiedPreferences() == null)
        {
            return false;
        }
        return getModifiedPreferences().size() > 0;
    }

    /**
     * Each card decides whether it has changes against the context; null means the fragment has no
     * context.
     */
    private List<PersonalPreferences> getModifiedPreferences()
    {
        Context context = getContext();
        if (context == null)
        {
            return null;
        }

        List<PersonalPreferences> pendingChanges = new ArrayList<>();
        for (PersonalPreferences preferences : preferencesList)
        {
            // Only cards that report changes are collected, so an untouched list gives an empty
            // list rather than null.
            if (preferences.hasChanges(context))
            {
                pendingChanges.add(preferences);
            }
        }
        return pendingChanges;
    }

    /**
     * Also updates the column count when the configuration changes, without the view being
     * rebuilt.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateGridColumns(newConfig.orientation);
    }

    /**
     * Sets the column count for the layout based on the provided screen orientation.
     *
     * @param orientation the screen orientation, see {@link Configuration#ORIENTATION_LANDSCAPE} and
     *                    {@link Configuration#ORIENTATION_PORTRAIT}.
     */
    private void updateGridColumns(int orientation)
    {
        // Portrait gives 1 column; landscape and any other orientation value give 2.
        int columnCount = orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        // A new layout manager is created each time, since the column count is chosen when it is
        // built.
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Opens a deep link and shows a failure dialog only for a result other than success that has
     * an error message.
     */
    private void executeDeepLink(Context context, WebPortalDeepLink deepLink)
    {
        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeDeepLink(context, deepLink);
        // An empty error message means a failure is not shown to the user.
        if (result != WPAPIDeepLinkExecuteResult.ExecuteSuccess)
        {
            String errorMessage = result.getErrorMessage(context);
            if (!TextUtil.isEmpty(errorMessage))
            {
                DialogUtil.showMessageDialog(context,
                        context.getString(R.string.wp_generic_failure_title),
                        errorMessage);
            }
        }
    }

    /**
     * Sends a local broadcast to any listeners that the personal preferences supported by this feature
     * has received an update.
     * @param context a context from which to dispatch the broadcast.
     */
    private static void sendPreferencesUpdatedBroadcast(Context context) {
        // Local broadcast with a fixed action string that listeners register for.
        BroadcastManager.sendLocalBroadcast(context,
                "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED");
    }
}
