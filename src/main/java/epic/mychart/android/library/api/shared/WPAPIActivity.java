package epic.mychart.android.library.api.shared;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.general.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.general.DeepLinkExecutor;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * Class WPAPIActivity
 *
 * Checks access to and creates intents for activities identified by deep links.
 */
public class WPAPIActivity {

  /**
   * This method can be called to see if an activity can be accessed on the current site.
   *
   * @param activityIdentifier  WPAPIActivityIdentifier identifying the activity
   * @param person   WPPerson for which the activity will be accessed.
   * @return  access result
   */
  public static WPAPIAccessResult accessResultForActivity(@NonNull WPAPIActivityIdentifier activityIdentifier, @NonNull IWPPerson person) {
    // A null or empty deep link URL is normalized to "", so DeepLinkExecutor always gets a
    // non-null descriptor.
    return accessResultForActivity(TextUtil.isEmpty(activityIdentifier.deepLinkUrl()) ? "" :
                                    activityIdentifier.deepLinkUrl(), person);
  }

  /**
   * This method creates the Intent that will bring the user to the activity indicated by
   * activityIdentifier.
   *
   * @param activityIdentifier  WPAPIActivityIdentifier identifying the activity
   * @param context
   * @return  intent that can be used with startActivity to launch the activity
   */
  public static Intent makeIntentForActivity(@NonNull WPAPIActivityIdentifier activityIdentifier, @NonNull Context context) {
    // deepLinkUrl() is read once here, and a null URL becomes "" before the string overload is
    // called.
    String url = activityIdentifier.deepLinkUrl();
    return makeIntentForActivity((url != null) ? url : "", context);
  }

  /**
   * This method can be called to see if an activity can be accessed on the current site.
   *
   * @param activityDescriptor  string identifying the activity.
   * @param person   WPPerson for which the activity will be accessed.
   * @return  access result
   */
  public static WPAPIAccessResult accessResultForActivity(@NonNull String activityDescriptor, @NonNull IWPPerson person) {
    // All overloads end here. Access is decided entirely by DeepLinkExecutor from the descriptor
    // string and the person.
    return DeepLinkExecutor.accessResultForUrl(activityDescriptor, person);
  }

  /**
   * This method creates the Intent that will bring the user to the activity indicated by
   * activityDescriptor.
   *
   * @param activityDescriptor  string identifying the activity.
   * @param context
   * @return  intent that can be used with startActivity to launch the activity
   */
  public static Intent makeIntentForActivity(@NonNull String activityDescriptor, @NonNull Context context) {
    return DeepLinkManager.createIntentForUrl(activityDescriptor, context);
  }

  /**
   * Checks access to the activity identified by the deep link's URL.
   */
  public static WPAPIAccessResult accessResultForActivity(@NonNull IWPDeepLink deepLink, @NonNull IWPPerson person) {
    // The URL is passed through without the null-to-"" normalization that the identifier overload
    // applies.
    return accessResultForActivity(deepLink.getUrl(), person);
  }

  /**
   * Creates the Intent for the activity identified by the deep link's URL.
   */
  public static Intent makeIntentForActivity(@NonNull IWPDeepLink deepLink, @NonNull Context context) {
    // This calls DeepLinkExecutor directly, without going through the string overload, and
    // likewise passes the URL unnormalized.
    return DeepLinkManager.createIntentForUrl(deepLink.getUrl(), context);
  }
}
