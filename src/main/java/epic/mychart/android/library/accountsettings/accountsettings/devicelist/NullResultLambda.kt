package epic.mychart.android.library.accountsettings.accountsettings.devicelist

/**
 * Function that returns null for any argument
 */
object NullResultLambda: (Any?) -> Nothing? {
	/**
	 * Useful as a key or content-type lambda that gives no value for any item.
	 */
	override fun invoke(item: Any?): Nothing? = null
}
