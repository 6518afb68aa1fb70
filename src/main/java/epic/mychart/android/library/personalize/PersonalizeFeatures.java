package epic.mychart.android.library.personalize;

import epic.mychart.android.library.general.ProxyUser;

/**
 * Whether the signed-in user may personalize (nicknames, colors and photos of the people on the
 * account): the PERSONALIZE security point of the current user.
 */
public final class PersonalizeFeatures
{
    private PersonalizeFeatures() { }

    public static boolean isPersonalizeAvailable()
    {
        return ProxyUser.hasSecurityPointForUser("PERSONALIZE", ProxyUser.getCurrentUserOrNull());
    }
}
