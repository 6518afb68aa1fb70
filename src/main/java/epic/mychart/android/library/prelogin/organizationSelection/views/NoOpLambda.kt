package epic.mychart.android.library.prelogin.organizationSelection.views

// Returns null for any item.
object NoOpLambda : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        // Any item, including null, gives null, so callers get no key or content type from it.
        return null
    }
}
