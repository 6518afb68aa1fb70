/*
 * An empty final class; TermsServiceImpl's public constructor accepts one and ignores it.
 */
package epic.mychart.android.library.prelogin;

public final class PreloginMarker {
}
