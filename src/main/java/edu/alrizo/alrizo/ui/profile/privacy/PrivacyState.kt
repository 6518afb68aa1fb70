/*
 * Holds the screen title and loading flag. The defaults give the privacy settings title and not
 * loading.
 */
package edu.alrizo.alrizo.ui.profile.privacy

import com.alrizo.patient.R

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class PrivacyState(val title: VarArgResourceString = VarArgResourceString(R.string.activity_privacy_settings), val isLoading: Boolean = false)
