/*
 * Shows a dialog that lists the people tied to an organization. newInstance stores the subject ids
 * and the organization in the fragment arguments, and onCreateDialog reads them back. The
 * organization's name fills a title whose wording depends on how many ids were given. The dialog
 * then builds a user context from the current organization and its first user, looks up each id in
 * that context's person list, and adds one row per match showing a nickname and a circular photo
 * that loads asynchronously. The OK button only dismisses the dialog.
 */
package com.brivitra.patientengagement.core.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.DialogFragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.UserContext

class ShowSubjectsForH2GOrgFragment : DialogFragment() {
    companion object {
        private const val ARG_SUBJECT_IDS = "ARG_SUBJECT_IDS"
        private const val ARG_ORG = "ARG_ORG"
        /**
         * The ids must be an ArrayList because Bundle.putStringArrayList takes only that type.
         */
        fun newInstance(subjectIds: ArrayList<String>, org: PEOrganizationInfo) = ShowSubjectsForH2GOrgFragment().also {
            val args = Bundle()
            args.putStringArrayList(ARG_SUBJECT_IDS, subjectIds)
            args.putParcelable(ARG_ORG, org)
            it.arguments = args
        }
    }

    /**
     * Retrieves a subject [IPEPerson] from a [UserContext] given a subject id
     *
     * @param context the context that should be searched for the subject
     * @param subjectId the id of subject to be retrieved
     */
    private fun getPerson(context: UserContext, subjectId: String): IPEPerson? {
        // This is a linear scan that returns the first person with a matching identifier. It
        // returns null when personList is null or nothing matches, so n ids against m people cost
        // n×m comparisons.
        var subject: IPEPerson? = null
        context.personList?.let {
            for (person in it) {
                if (person.getIdentifier() == subjectId) {
                    subject = person
                    break
                }
            }
        }

        return subject
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the fragment has no activity, the elvis operator at the end throws
        // IllegalStateException instead of returning a dialog.
        return activity?.let { activity ->
            val builder = AlertDialog.Builder(activity)
            // Get the layout inflater
            val inflater = requireActivity().layoutInflater
            val rootView = inflater.inflate(R.layout.wp_h2g_datasource_fragment, null)
            val title = rootView.findViewById<TextView>(R.id.wp_community_datasource_title)
            // These ids are null when arguments are missing, and then no title count or rows are
            // produced.
            val subjectIDs = arguments?.getStringArrayList(ARG_SUBJECT_IDS)
            arguments?.let {
                it.getParcelableCompat(ARG_ORG, PEOrganizationInfo::class.java)?.let { org ->
                    val name = if (org.payerName == null) org.organizationName else org.payerName
                    // Exactly one id picks the singular title; for example, two ids, zero ids or a
                    // null list all pick the plural title.
                    if (subjectIDs?.size == 1) {
                        title.text = rootView.context.resources.getString(R.string.wp_community_information_for_title_single, name)
                    } else {
                        title.text = rootView.context.resources.getString(R.string.wp_community_information_for_title, name)
                    }
                }
            }
            val subjectListContainer = rootView.findViewById<LinearLayout>(R.id.wp_community_datasource_listroot)
            val context = ContextProvider.get().getContext()
            // Rows appear only when the current context has an organization and at least a first
            // user, and a context built from both is found.
            context?.getOrganization()?.let { org ->
                context.getUsers()?.get(0)?.let { user ->
                    val myContext = ContextProvider.get().getContext(org, user)
                    subjectIDs?.let { subjects ->
                        if (myContext != null) {
                            // Ids with no matching person are skipped without any message, and a
                            // repeated id produces a repeated row.
                            for (subjectID in subjects) {
                                getPerson(myContext, subjectID)?.let { subject ->
                                    val subjectView = inflater.inflate(R.layout.wp_h2g_datasource_item, subjectListContainer, false) as LinearLayout
                                    val logoImageView = subjectView.findViewById<ImageView>(R.id.wp_community_datasource_logo)
                                    val name = subjectView.findViewById<TextView>(R.id.wp_community_datasource_name)
                                    val errorIcon = subjectView.findViewById<ImageView>(R.id.wp_community_datasource_error_indicator)
                                    // The listener may fire after the row has already been added,
                                    // so the photo fills in later; if loading fails, the ImageView
                                    // keeps whatever the item layout set.
                                    subject.getPhoto(this@ShowSubjectsForH2GOrgFragment.context, true, object : IImageLoaderListener {
                                        override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource?) {
                                            // The circular flag crops the bitmap into a circle,
                                            // using the activity's resources for density.
                                            val roundedIcon = RoundedBitmapDrawableFactory.create(activity.resources, image.bitmap)
                                            roundedIcon.isCircular = true
                                            logoImageView.setImageDrawable(roundedIcon)
                                        }

                                        override fun onImageLoadFailed(source: IImageDataSource) {
                                            // Do nothing
                                        }
                                    })

                                    name.text = subject.getNickname()
                                    // The error indicator from the item layout is hidden for every
                                    // row this dialog builds.
                                    errorIcon.visibility = View.GONE
                                    subjectListContainer.addView(subjectView)
                                }
                            }
                        }
                    }
                }
            }
            builder.setView(rootView)
            builder.setPositiveButton(R.string.wp_generic_ok) { dialogInterface: DialogInterface, i: Int ->
                dialogInterface.dismiss()
            }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
