/*
 * Lists the application's preference keys as enum constants and exposes them as a Kotlin
 * EnumEntries list.
 */
package epic.mychart.android.library.preferences;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Enum of MyChart application preference keys.
 */
public enum MyChartPreference
{
	/**
	 * Declaration order sets each constant's ordinal and its position in getEntries, so reordering
	 * the constants changes both.
	 */
	EnableScreenShots,
	About,
	EnableCustomServer,
	CustomServerAddress,
	CustomLocale,
	ToolTips,
	AllowAllLocales,
	EnableSearch,
	EnableHealthDataDebugSwitch,
	EnableHealthConnectSwitch,
	EnableWebViewCache,
	ClearWebViewCache,
	ClearRamWebViewCache,
	ClearDiscWebViewCache,
	InternalPhonebook,
	AppReviewMode,
	DemoMode,
	SaveUsernameDisabled,
	UseLegacyAuthentication,
	DisableLoggingOfMismatchedResponses,
	DocumentUpdateLastEulaConsentInstant,
	DocumentUpdateLastEulaUpdateInstantOverride,
	DocumentUpdateLastPrivacyPolicyConsentInstant,
	DocumentUpdateLastPrivacyPolicyUpdateInstantOverride;

	/**
	 * Built once from values() when the class initializes, so getEntries returns the same
	 * instance, in declaration order, on every call.
	 */
	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	@NotNull
	public static EnumEntries<MyChartPreference> getEntries()
	{
		return $ENTRIES;
	}
}
