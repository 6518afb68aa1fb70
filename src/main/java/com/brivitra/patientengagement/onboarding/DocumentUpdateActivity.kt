package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent

import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.general.CoreActivity

/**
 * Standalone presenter for EULA or Privacy Policy updates.
 *
 * Renders only the document screens selected by the [DocumentUpdateMode].
 */
public class DocumentUpdateActivity : CoreActivity() {

    /** Which documents need acceptance. */
    public enum class DocumentUpdateMode {
        Eula,
        PrivacyPolicy,
        Both,
        /**
         * Both makes isEula and isPrivacyPolicy true together, so both document screens are shown.
         */
        ;

        public val isEula: Boolean
            get() = this == Eula || this == Both

        public val isPrivacyPolicy: Boolean
            get() = this == PrivacyPolicy || this == Both
    }

    public companion object Launcher {
        /**
         * Build an intent to launch the Document update flow in an Activity
         * with the specified update [mode] from your app.
         */
        public fun createIntent(context: Context, mode: DocumentUpdateMode): Intent =
            Intent(context, DocumentUpdateActivity::class.java)
                .apply { putExtra("mode", mode) }
    }

    /**
     * Read from the intent each time, under the same "mode" key that createIntent writes.
     */
    private val mode: DocumentUpdateMode?
        get() = intent.getSerializableExtraCompat("mode", DocumentUpdateMode::class.java)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = this.mode
        // An intent without a readable mode extra has nothing to show, so the activity closes at
        // once and no result is set.
        if (mode == null) {
            finish()
            return
        }
        setContent { DocumentUpdateContent(mode = mode, activity = this) }
    }
}
