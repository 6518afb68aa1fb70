/*
 * Groups Android runtime permissions into named sets, each choosing its permission array from the
 * running SDK level and building a disclosure message from a string resource and the app display
 * name. getProminentDisclosure returns that message only while a per-group Boolean in shared
 * preferences is unset. markProminentDisclosureAccepted sets that flag, so callers show the text
 * first and then mark it to suppress it on later requests. The companion lookup maps a single
 * permission string back to the first group whose current array contains it.
 */
package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.content.Context
import android.os.Build
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider

/**
 * An enum defining different sets of permissions and their corresponding prominent disclosure
 * messages.
 */
public enum class PermissionProminentDisclosure {
   LOCATION {
      override fun getPermissions(): Array<String> {
         // Background location is added only when the API level is exactly 29; on 28 or 30 and
         // above the array holds just fine and coarse location.
         return if (Build.VERSION.SDK_INT == 29) {
            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
         } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
         }
      }

      override fun getProminentDisclosureString(context: Context): String {
         // The component lookup can return null, and the safe call then passes null as the
         // display-name format argument; every constant below repeats this pattern.
         val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
         return context.resources.getString(R.string.wp_permissions_prominent_disclosures_location,
            applicationComponentAPI?.getAppDisplayName(context))
      }
   },
   CAMERA {
      override fun getPermissions() = arrayOf(Manifest.permission.CAMERA)

      override fun getProminentDisclosureString(context: Context): String {
         val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
         return context.resources.getString(R.string.wp_permissions_prominent_disclosures_camera,
            applicationComponentAPI?.getAppDisplayName(context))
      }
   },
   MICROPHONE {
      override fun getPermissions() = arrayOf(Manifest.permission.RECORD_AUDIO)

      override fun getProminentDisclosureString(context: Context): String {
         val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
         return context.resources.getString(R.string.wp_permissions_prominent_disclosures_microphone,
            applicationComponentAPI?.getAppDisplayName(context))
      }
   },
   STORAGE {
      override fun getPermissions() = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

      override fun getProminentDisclosureString(context: Context): String {
         val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
         return context.resources.getString(R.string.wp_permissions_prominent_disclosures_storage,
            applicationComponentAPI?.getAppDisplayName(context))
      }
   },
   PHONE {
      override fun getPermissions() = arrayOf(Manifest.permission.CALL_PHONE)

      override fun getProminentDisclosureString(context: Context): String {
         val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
         return context.resources.getString(R.string.wp_permissions_prominent_disclosures_call_phone,
            applicationComponentAPI?.getAppDisplayName(context))
      }
   },
   BLUETOOTH_BEACONS {
      override fun getPermissions(): Array<String> {
         // The check is strictly greater than R, so API 31 and up get scan plus connect, while API
         // 30 and below get the legacy BLUETOOTH permission.
         return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN,
               Manifest.permission.BLUETOOTH_CONNECT)
         } else {
            arrayOf(Manifest.permission.BLUETOOTH)
         }
      }

      override fun getProminentDisclosureString(context: Context): String {
         val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
         return context.resources.getString(R.string.wp_permissions_prominent_disclosures_bluetooth,
            applicationComponentAPI?.getAppDisplayName(context))
      }
   },
   BLUETOOTH_DEVICE_CONNECTION {
      override fun getPermissions(): Array<String> {
         // Branches are tested in order. For example, API 28 gets only fine and coarse location,
         // API 29 or 30 adds background location, and API 31 and up put scan and connect before
         // all three location permissions.
         return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
               arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> {
               arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
            else -> {
               arrayOf(Manifest.permission.BLUETOOTH_SCAN,
                  Manifest.permission.BLUETOOTH_CONNECT,
                  Manifest.permission.ACCESS_FINE_LOCATION,
                  Manifest.permission.ACCESS_COARSE_LOCATION,
                  Manifest.permission.ACCESS_BACKGROUND_LOCATION,
               )
            }
         }
      }

      override fun getProminentDisclosureString(context: Context): String {
         val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
         // This message takes a second format argument, the organization brand name from the
         // current session context, which is null if either the context or the organization is
         // missing.
         return context.resources.getString(R.string.wp_permissions_prominent_disclosures_bluetooth_device_connection,
            applicationComponentAPI?.getAppDisplayName(context),
            ContextProvider.get().getContext()?.organization?.myChartBrandName)
      }
   },
   NOTIFICATION {
      override fun getPermissions(): Array<String> {
         // Below TIRAMISU the array is empty, so the companion lookup never maps
         // POST_NOTIFICATIONS to this group on those devices.
         return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf()
         } else {
            arrayOf(Manifest.permission.POST_NOTIFICATIONS)
         }
      }

      override fun getProminentDisclosureString(context: Context): String {
         val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
         return context.resources.getString(R.string.wp_permissions_prominent_disclosures_notifications,
            applicationComponentAPI?.getAppDisplayName(context))
      }
   },
   READ_HEALTH_DATA_IN_BACKGROUND {
      // The permission is given as a literal string rather than a Manifest constant, and it is the
      // same on every SDK level.
      override fun getPermissions(): Array<String> = arrayOf("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")

      override fun getProminentDisclosureString(context: Context): String {
         val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
         // Like the Bluetooth device message, this takes both the app display name and the
         // session's organization brand name, either of which may be null.
         return context.resources.getString(R.string.wp_permissions_prominent_disclosures_health_connect_background_access,
            applicationComponentAPI?.getAppDisplayName(context),
            ContextProvider.get().getContext()?.organization?.myChartBrandName)
      }
   },;

   /**
    * For this set of permissions, return an array of individual permission names.
    *
    * @return Permissions array for this Prominent Disclosure group.
    */
   public abstract fun getPermissions(): Array<String>

   /**
    * Builds the message on every call without checking the shown flag; getProminentDisclosure is
    * the gate that consults preferences first.
    */
   public abstract fun getProminentDisclosureString(context: Context): String

   /**
    * Gets the Prominent Disclosure for this group (if it hasn't been displayed).
    *
    *
    * @param context The context.
    * @return The Prominent Disclosure message for this set of permissions. Returns `null` if it has been shown previously.
    */
   public fun getProminentDisclosure(context: Context): String? {
      // The key is the prefix plus the enum constant's name, for example "Group_CAMERA". A missing
      // key defaults to false, so a group never marked returns its message.
      val groupAlreadyShown = context.getSharedPreferences(PD_PREFS_KEY, Context.MODE_PRIVATE).getBoolean(PD_PREFS_GROUP_KEY + name, false)
      return if (groupAlreadyShown) {
         null
      } else {
         getProminentDisclosureString(context)
      }
   }

   /**
    * Flags this group as being shown (so it won't be redisplayed).
    *
    *
    * @param context The context.
    */
   public fun markProminentDisclosureAccepted(context: Context) {
      // apply() updates the in-memory preferences at once and writes to disk in the background, so
      // a following getProminentDisclosure in the same process already sees true.
      context.getSharedPreferences(PD_PREFS_KEY, Context.MODE_PRIVATE)
         .edit()
         .putBoolean(PD_PREFS_GROUP_KEY + name, true)
         .apply()
   }

   /**
    * The lookup in this object walks values() in declaration order and returns the first match.
    * For example, ACCESS_FINE_LOCATION belongs to both LOCATION and BLUETOOTH_DEVICE_CONNECTION,
    * so LOCATION is returned. Arrays are rebuilt from the current SDK level on each call, and a
    * permission found in no group yields null.
    */
   public companion object {
      private const val PD_PREFS_KEY = ""
      /**
       * Prefixed to each enum name to form one Boolean key per group within the shared preferences
       * file.
       */
      private const val PD_PREFS_GROUP_KEY = "Group_"

      /**
       * Returns the [PermissionProminentDisclosure] corresponding to the input permission.
       */
      public fun getDisclosureForPermission(permissionString: String): PermissionProminentDisclosure? =
         values().find { permissionProminentDisclosure ->
            permissionProminentDisclosure.getPermissions().contains(permissionString)
         }
   }
}
