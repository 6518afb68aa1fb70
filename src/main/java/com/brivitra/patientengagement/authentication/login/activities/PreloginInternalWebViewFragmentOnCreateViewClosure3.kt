package com.brivitra.patientengagement.authentication.login.activities

/**
 * Sends a download result to the fragment's onDownloadComplete unchanged.
 */
internal class PreloginInternalWebViewFragmentOnCreateViewClosure3(
    private val receiver: PreloginInternalWebViewFragment
) : Function1<Result<String?>, Unit> {
    override fun invoke(result: Result<String?>) =
        receiver.onDownloadComplete(result)
}
