package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A reusable dialog fragment that presents the user with attachment options.
 */
public class AttachmentDialogFragment extends DialogFragment
{
   public interface AttachmentListener
   {
   }

   public enum AttachmentOption
   {
      ImagePick,
      ImageTake,
      VideoPick,
      VideoTake,
      FilePick,
      None,
   }

   // there are only ever 5 options that can be displayed simultaneously.
   private final AttachmentOption[] selectedOptions = new AttachmentOption[5];

   /**
    * Every slot starts as None so that slots not filled by onCreateDialog fall through to the
    * default branch of the click handler and do nothing.
    */
   public AttachmentDialogFragment()
   {
      super();

      for (int i = 0; i < selectedOptions.length; i++)
      {
         selectedOptions[i] = AttachmentOption.None;
      }
   }


   /**
    * A static constructor to create a new AttachmentDialogFragment.
    * @param canCapture Is the device able to take photos or videos via a camera?
    * @param allowImage Whether or not attaching images is allowed.
    * @param allowVideo Whether or not attaching videos is allowed.
    * @param allowFile Whether or not attaching files is allowed.
    * @return A new AttachmentDialogFragment object.
    */
   @SuppressWarnings("SameParameterValue")
   public static AttachmentDialogFragment newInstance(boolean canCapture,
                                                      boolean allowImage,
                                                      boolean allowVideo,
                                                      boolean allowFile)
   {
      // The flags travel in the arguments bundle rather than fields so they survive the fragment
      // being recreated; the key strings must match those read in onCreateDialog.
      AttachmentDialogFragment fragment = new AttachmentDialogFragment();
      Bundle args = new Bundle();
      args.putBoolean("canCapture", canCapture);
      args.putBoolean("allowImage", allowImage);
      args.putBoolean("allowVideo", allowVideo);
      args.putBoolean("allowFile", allowFile);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Attaching is always rejected.
      throw new ClassCastException(context.toString() + " must implement " + AttachmentListener.class.getName());
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   @Override
   public void onCancel(DialogInterface di) {
      super.onCancel(di);
      // No listener is ever attached to receive the cancellation.
      throw new NullPointerException();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Determine which options we want to present this user with, based on the device's hardware and the
      // types of attachments allowed.
      boolean canCapture = getArguments().getBoolean("canCapture", false);
      // A missing key reads as false, so a fragment built without newInstance offers no options
      // and shows an empty list.
      boolean allowImage = getArguments().getBoolean("allowImage", false);
      boolean allowVideo = getArguments().getBoolean("allowVideo", false);
      boolean allowFile = getArguments().getBoolean("allowFile", false);

      // menuOptions and selectedOptions are filled in step, so list position N in the dialog maps
      // to selectedOptions[N]. Adding or reordering a branch must keep both in the same order, and
      // the total can never exceed the five slots of selectedOptions.
      List<CharSequence> menuOptions = new ArrayList<>();
      int currIndex = 0;
      // Capture choices come before pick choices for each media type. With every flag true the
      // order is ImageTake, ImagePick, VideoTake, VideoPick, FilePick, which fills all five slots.
      if (canCapture && allowImage)
      {
         menuOptions.add(getString(R.string.wp_attach_addmenuphoto));
         selectedOptions[currIndex] = AttachmentOption.ImageTake;
         currIndex++;
      }
      if (allowImage)
      {
         menuOptions.add(getString(R.string.wp_attach_addmenuchoosephoto));
         selectedOptions[currIndex] = AttachmentOption.ImagePick;
         currIndex++;
      }
      if (canCapture && allowVideo)
      {
         menuOptions.add(getString(R.string.wp_attach_addmenuvideo));
         selectedOptions[currIndex] = AttachmentOption.VideoTake;
         currIndex++;
      }
      if (allowVideo)
      {
         menuOptions.add(getString(R.string.wp_attach_addmenuchoosevideo));
         selectedOptions[currIndex] = AttachmentOption.VideoPick;
         currIndex++;
      }
      // FilePick is always the last possible entry, so currIndex is not advanced after it.
      if (allowFile)
      {
         menuOptions.add(getString(R.string.wp_attach_addmenuchooserdocument));
         selectedOptions[currIndex] = AttachmentOption.FilePick;
      }

      @SuppressWarnings("SuspiciousToArrayCall") CharSequence[] menuOptionsArray = menuOptions.toArray(new CharSequence[menuOptions.size()]);

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.wp_attach_addmenutitle);
      builder.setItems(menuOptionsArray, new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            // "which" is the tapped list position, which indexes selectedOptions directly because
            // of the parallel fill above.
            switch (selectedOptions[which])
            {
               case ImageTake:
               {
                  // The user wants to use the device's camera to take a photo to attach.
                  MyChartActivity activity = (MyChartActivity) getActivity();
                  PermissionGroup group = PermissionGroup.CAMERA;
                  PermissionUtil.DeniedPermissionBehaviorEnum behavior = PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                  // No listener is ever attached to handle the permission request.
                  throw new NullPointerException();
               }
               case ImagePick:
               {
                  // The user wants to use the device's gallery to choose an image to attach.
                  MyChartActivity activity = (MyChartActivity) getActivity();
                  PermissionGroup group = PermissionGroup.STORAGE;
                  PermissionUtil.DeniedPermissionBehaviorEnum behavior = PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                  throw new NullPointerException();
               }
               case VideoTake:
               {
                  // The user wants to use the device's camera to take a video to attach.
                  MyChartActivity activity = (MyChartActivity) getActivity();
                  PermissionGroup group = PermissionGroup.CAMERA;
                  PermissionUtil.DeniedPermissionBehaviorEnum behavior = PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                  throw new NullPointerException();
               }
               case VideoPick:
               {
                  MyChartActivity activity = (MyChartActivity) getActivity();
                  PermissionGroup group = PermissionGroup.STORAGE;
                  PermissionUtil.DeniedPermissionBehaviorEnum behavior = PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                  throw new NullPointerException();
               }
               case FilePick:
               {
                  MyChartActivity activity = (MyChartActivity) getActivity();
                  PermissionGroup group = PermissionGroup.STORAGE;
                  PermissionUtil.DeniedPermissionBehaviorEnum behavior = PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                  throw new NullPointerException();
               }
               // A None slot is never shown as a menu item, but it is handled here so an
               // out-of-sync entry is ignored rather than acted on.
               default:
                  return;
            }
         }
      });
      return builder.create();
   }

   @Override
   public void onPause() {
      // Each lifecycle hook reports to the AppDynamics agent before delegating to the framework.
      InstrumentationCallbacks.onPauseCalled(this);
      super.onPause();
   }

   @Override
   public void onResume() {
      InstrumentationCallbacks.onResumeCalled(this);
      super.onResume();
   }

   @Override
   public void onStart() {
      InstrumentationCallbacks.onStartCalled(this);
      super.onStart();
   }

   @Override
   public void onStop() {
      InstrumentationCallbacks.onStopCalled(this);
      super.onStop();
   }
}
