/*
 * Tests the account menu reached from the main navigation's top bar and the screens it leads to.
 * Each test starts from a session signed in with TestData's user. Screens.startSignedIn returns
 * the seeded server, whose record() shows what a screen saved, together with the main navigation
 * activity. openAccount() taps the toolbar's account action, and openSetting() goes on through
 * Account settings to one entry. Both return the opened activity, so each step starts from the
 * screen the last one opened. Fields are set directly, and results are awaited with Screens.until,
 * which waits on its block until the screen or the record catches up.
 */
package edu.alrizo.alrizo.ui.account

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils
import com.alrizo.patient.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputLayout
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.Screens
import edu.alrizo.alrizo.TestData.PASSWORD
import edu.alrizo.alrizo.TestData.USER
import edu.alrizo.alrizo.TestData.data
import edu.alrizo.alrizo.TestData.item
import edu.alrizo.alrizo.TestData.navigation
import edu.alrizo.alrizo.TestData.patient
import edu.alrizo.alrizo.TestData.user
import edu.alrizo.alrizo.activity.patient.DemographicsActivity
import edu.alrizo.alrizo.activity.patient.DemographicsCategoriesActivity
import edu.alrizo.alrizo.activity.patient.UpdateDemographicsActivity
import edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryActivity
import edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountActivity
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.profile.ProfileActivity
import edu.alrizo.alrizo.ui.profile.privacy.PrivacyActivity
import edu.alrizo.alrizo.ui.profile.updatepassword.UpdatePasswordActivity
import edu.alrizo.alrizo.ui.profile.updateusername.UpdateUsernameActivity
import edu.alrizo.alrizo.activity.profile.SettingsActivity
import edu.alrizo.alrizo.utility.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The account menu and its screens, each from the start signed in as the data's user. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Two patients sharing a surname, aged 42 and 11; a user seeded with both IDs can switch
     * between them.
     */
    private val jordan = patient("P4471902", "Jordan", "Avery", 42)
    private val riley = patient("P5528310", "Riley", "Avery", 11)
    /**
     * Account settings with four sub-items; the first test expects privacy settings not to appear
     * in that submenu.
     */
    private val settings = item("Account settings", "settings", item("Change user name", "username"), item("Change password", "password"),
        item("Privacy settings", "privacysettings"), item("Deactivate account", "deactivateAccount"))

    /**
     * The PATIENT menu holds the given items, and the PROXY menu holds Billing alone, so Billing
     * showing means the proxy's menu is in use.
     */
    private fun menus(vararg account: String) = """"navigation": {${navigation("PATIENT", emptyList(), account.toList())},
        ${navigation("PROXY", emptyList(), listOf(item("Billing", "billing")))}}"""

    /** The account screen, opened from the main navigation's top bar. */
    private fun openAccount(main: MainNavigationActivity): AccountActivity {
        // Rebuilding the options menu makes the toolbar create the account action.
        main.invalidateOptionsMenu()
        val toolbar = main.findViewById<MaterialToolbar>(R.id.topAppBar)
        // The menu item can exist before its inner button is wired, so this waits for the button
        // to have a click listener.
        Screens.until("the account action") {
            toolbar.menu.findItem(R.id.patient_account)?.actionView?.findViewById<View>(R.id.menu_action)?.takeIf { it.hasOnClickListeners() }
        }.performClick()
        // Returns the account activity that the click opened from the main navigation.
        return Screens.opened(main, AccountActivity::class.java)
    }

    private fun <A : Activity> openSetting(main: MainNavigationActivity, title: String, screen: Class<A>): A {
        // Each step waits for the next activity to open from the one before it.
        val account = openAccount(main)
        Screens.tap(account, "Account settings")
        val secondary = Screens.opened(account, AccountSecondaryActivity::class.java)
        Screens.tap(secondary, title)
        return Screens.opened(secondary, screen)
    }

    @Test
    fun accountMenuShowsThePatientAndTheSettingsMenu() {
        // The main navigation is the only part used here; the server is ignored.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan), menus(item("Profile", "profile"), settings)), USER, PASSWORD)
        // The home greets the patient by first name.
        Screens.shown(main, "Jordan")
        // The home and the account screen start at their bar's foot, with no empty bar's height (or row of the ×) above them.
        assertTrue(Screens.top(main.findViewById(R.id.home_screen_compose_view)) <= main.toolbar.height + 4)
        val account = openAccount(main)
        // shown() returns the screen's texts once its given text shows; the MCN is the patient ID
        // without its leading P, 4471902 from P4471902.
        assertTrue(Screens.shown(account, "Account settings").containsAll(listOf("Jordan Avery", "MCN: 4471902", "Profile")))
        assertTrue(Screens.top(account.findViewById(R.id.patient_compose_view)) <= account.supportActionBar!!.height + 4)
        // A null drawable would mean the close button shows nothing.
        assertNotNull("the close button shows no image", account.findViewById<ImageButton>(R.id.close_button).drawable)

        Screens.tap(account, "Account settings")
        // The settings screen opens as AccountSecondaryActivity and is read once its last entry
        // shows.
        val shown = Screens.shown(Screens.opened(account, AccountSecondaryActivity::class.java), "Deactivate account")
        assertTrue("Change password" in shown)
        assertFalse("the settings menu leaves privacy settings to the account menu", "Privacy settings" in shown)
    }

    @Test
    fun switchingToTheProxyShowsThatPatientAndItsMenu() {
        // The user has two accounts, so the account screen offers Switch patient.
        val (_, main) = Screens.startSignedIn(data(user("P4471902", "P5528310"), listOf(jordan, riley), menus(item("Profile", "profile"))), USER, PASSWORD)
        val account = openAccount(main)
        Screens.tap(account, "Switch patient")
        // The class is loaded by name with an unchecked cast, because opened() takes an Activity
        // class.
        val switch = Screens.opened(account, Class.forName("edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountActivity") as Class<Activity>)
        // Each patient's row shows the name with the age, and each patient's initials show as
        // well.
        assertTrue(Screens.shown(switch, "Riley Avery, 11").containsAll(listOf("Jordan Avery", "JA", "RA")))

        Screens.tap(switch, "Riley Avery, 11")
        // Tapping a patient closes the switch screen.
        Screens.until("the switch screen to close") { switch.isFinishing }
        // Back from the account screen, the main navigation resumes and its home greets the patient switched to.
        account.onBackPressed()
        // Moves the main activity's controller through pause, stop, restart, start and resume, as
        // returning to it does.
        AppRun.main.pause().stop().restart().start().resume()
        Screens.shown(main, "Riley")
        // Billing exists only in the PROXY menu, so its showing means the account screen follows
        // the switched-to patient; 5528310 comes from P5528310.
        val shown = Screens.shown(openAccount(main), "Billing")
        assertTrue(shown.containsAll(listOf("Riley Avery", "MCN: 5528310")))
    }

    @Test
    fun aProxyWithNoAgeIsListedByNameAlone() {
        // Removes the Age key by its exact text, so this relies on patient() writing it with that
        // spacing and a trailing comma.
        val noAge = riley.replace(""""Age": "11", """, "")
        val (_, main) = Screens.startSignedIn(data(user("P4471902", "P5528310"), listOf(jordan, noAge), menus(item("Profile", "profile"))), USER, PASSWORD)
        val account = openAccount(main)
        Screens.tap(account, "Switch patient")
        val switch = Screens.opened(account, Class.forName("edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountActivity") as Class<Activity>)
        val shown = Screens.shown(switch, "Riley Avery")
        // The row shows the bare name, with no age after it.
        assertTrue(shown.toString(), "Riley Avery" in shown)
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun privacyChoiceIsSetAndShownAgain() {
        // The privacy seed supplies the switch and the consent title and text that the privacy
        // screen shows.
        val (server, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"privacy": {"ShowSettingSwitch": true, "ConsentDialogTitle": "Share usage", "ConsentDialogText": "Counts the screens you open"}""",
            menus(item("Profile", "profile"))), USER, PASSWORD)
        // Set inside privacySwitch() so the test can read the last privacy screen opened.
        lateinit var privacy: PrivacyActivity
        // The privacy settings open from the profile's settings, which offer them once the profile has the consent wording.
        fun privacySwitch(): SwitchCompat {
            // Each call opens the whole path anew, starting from the account screen.
            val profile = openAccount(main).let { Screens.tap(it, "Profile"); Screens.opened(it, ProfileActivity::class.java) }
            // Polls the stored preference rather than the screen.
            Screens.until("the profile's consent wording") { UserPreferences(main).shouldShowPrivacySettings().takeIf { it } }
            Screens.tap(profile, "Settings")
            val settings = Screens.opened(profile, SettingsActivity::class.java)
            Screens.tap(settings, "Privacy settings")
            privacy = Screens.opened(settings, PrivacyActivity::class.java)
            // Returns the switch once the privacy screen has laid it out.
            return Screens.until("the privacy switch") { privacy.findViewById<SwitchCompat>(R.id.cell_privacy_consent_switch) }
        }
        val switch = privacySwitch()
        AppRun.assertShows(privacy, privacy.getString(R.string.activity_privacy_settings), "Share usage", "Counts the screens you open")
        // The choice is the opposite of the current state, so a click must change it whatever it
        // started as.
        val choice = !switch.isChecked
        switch.performClick()
        // The server keeps the choice as ON or OFF under the user's analytics key.
        Screens.until("the choice kept") { server.record().user(USER).optString("analytics") == if (choice) "ON" else "OFF" }
        // privacySwitch() reopens every screen, so the state is read from a new privacy screen.
        assertEquals(choice, privacySwitch().isChecked)
    }

    @Test
    fun privacyChoiceStaysShownWhenTheScreenIsMadeAnew() {
        // The app is started without signing in, and the privacy screen is built directly and set
        // up through its lifecycle.
        AppRun.start()
        val privacy = org.robolectric.Robolectric.buildActivity(PrivacyActivity::class.java).setup()
        // The switch is looked up on each call, because recreate() replaces the screen's views.
        fun switch() = Screens.until("the privacy switch") { privacy.get().findViewById<SwitchCompat>(R.id.cell_privacy_consent_switch) }
        val choice = !switch().isChecked
        switch().performClick()
        // As when the device turns: the screen is made anew and keeps its view model.
        privacy.recreate()
        // idle() lets the recreated screen restore its state before the check.
        AppRun.idle()
        assertEquals(choice, switch().isChecked)
    }

    @Test
    fun deactivateAccountShowsTheDeletionInfo() {
        // The deletion info gives the title and the HTML that the deactivate screen loads.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan), menus(settings),
            """"deletionInfo": {"Title": "Deactivate", "Html": "<p>Call 507-555-0142 to deactivate.</p>"}"""), USER, PASSWORD)
        val deactivate = openSetting(main, "Deactivate account", DeactivateAccountActivity::class.java)
        val page = Screens.until("the deletion info") {
            // Finds the WebView whose last loaded data holds the seeded text; until waits for it
            // because the page loads later.
            Screens.views(deactivate).firstOrNull { it is WebView && shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("507-555-0142") == true } as WebView?
        }
        // The page loaded, the introduction's button (which deactivates nothing here) stays hidden.
        shadowOf(page).webViewClient.onPageFinished(page, null)
        // idle() lets the screen react to the finished page before the button is checked.
        AppRun.idle()
        assertFalse(deactivate.findViewById<View>(R.id.view_web_introduction_button).isShown)
        Screens.tap(deactivate, "Back")
        // Back on this screen finishes it.
        assertTrue(deactivate.isFinishing)
    }

    @Test
    fun changedPasswordSignsInAndAMismatchedConfirmationIsRefused() {
        // Only the server record and the password screen matter here.
        val (server, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan), menus(settings)), USER, PASSWORD)
        val screen = openSetting(main, "Change password", UpdatePasswordActivity::class.java)
        fun type(current: String, new: String, confirm: String) {
            screen.findViewById<EditText>(R.id.fragment_update_password_current_password_edit_text).setText(current)
            screen.findViewById<EditText>(R.id.fragment_update_password_new_password_edit_text).setText(new)
            screen.findViewById<EditText>(R.id.fragment_update_password_confirm_password_edit_text).setText(confirm)
            screen.findViewById<View>(R.id.fragment_update_password_save_button).performClick()
        }
        // The new and confirmed passwords differ by one character, so the screen refuses them.
        type(PASSWORD, "Quiet-Cedar-77", "Quiet-Cedar-78")
        Screens.shown(screen, "The new passwords don't match.")
        // The record still holds the old password, so nothing was sent.
        assertEquals(PASSWORD, server.record().user(USER).getString("password"))

        type(PASSWORD, "Quiet-Cedar-77", "Quiet-Cedar-77")
        // A matching pair is saved, and the record changes to the new password.
        Screens.until("the new password kept") { server.record().user(USER).getString("password") == "Quiet-Cedar-77" }
        // The screen signs in again for the new session and closes, with no sign-in failure over it.
        Screens.until("the password screen to close") { screen.isFinishing }
        // The login-failure text must not show on the closing screen.
        assertFalse(AppRun.texts(screen).contains(screen.getString(R.string.fragment_update_password_login_failure)))
        // Signing in with the new password shows the server took it.
        Screens.signIn(main, USER, "Quiet-Cedar-77")
    }

    @Test
    fun aNewPasswordTypedTwiceWithATrailingSpaceIsKept() {
        val (server, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan), menus(settings)), USER, PASSWORD)
        val screen = openSetting(main, "Change password", UpdatePasswordActivity::class.java)
        screen.findViewById<EditText>(R.id.fragment_update_password_current_password_edit_text).setText(PASSWORD)
        // Both fields end in a space; the kept password is expected without it.
        screen.findViewById<EditText>(R.id.fragment_update_password_new_password_edit_text).setText("Quiet-Cedar-77 ")
        screen.findViewById<EditText>(R.id.fragment_update_password_confirm_password_edit_text).setText("Quiet-Cedar-77 ")
        screen.findViewById<View>(R.id.fragment_update_password_save_button).performClick()
        Screens.until("the new password kept") { server.record().user(USER).getString("password") == "Quiet-Cedar-77" }
        Screens.until("the password screen to close") { screen.isFinishing }
    }

    @Test
    fun aUserNameAnotherUserHasIsRefusedAndAFreeOneKept() {
        // A second user already owns the name tried first; its accounts and identity are empty.
        val sam = """{"userName": "sam.avery@example.org", "password": "Tall-Birch-5", "accounts": [], "identity": {}}"""
        // Both users go in one users array, joined by a comma.
        val (server, main) = Screens.startSignedIn(data("${user("P4471902")}, $sam", listOf(jordan), menus(settings)), USER, PASSWORD)
        val screen = openSetting(main, "Change user name", UpdateUsernameActivity::class.java)
        fun type(name: String) {
            screen.findViewById<EditText>(R.id.fragment_update_username_new_username_edit_text).setText(name)
            screen.findViewById<EditText>(R.id.fragment_update_username_confirm_username_edit_text).setText(name)
            screen.findViewById<EditText>(R.id.fragment_update_username_confirm_password_edit_text).setText(PASSWORD)
            screen.findViewById<View>(R.id.fragment_update_username_save_button).performClick()
        }
        type("sam.avery@example.org")
        // The taken name is refused, and the current user's record is unchanged.
        Screens.shown(screen, "That user name is not available.")
        assertEquals(PASSWORD, server.record().user(USER).getString("password"))
        // A free name is kept; the screen signs in again and closes, with no sign-in failure over it.
        type("jordan.a@example.org")
        Screens.until("the username screen to close") { screen.isFinishing }
        // The record is now found under the new name, with its password the same.
        assertEquals(PASSWORD, server.record().user("jordan.a@example.org").getString("password"))
        assertFalse(AppRun.texts(screen).contains(screen.getString(R.string.fragment_update_username_login_failure)))
    }

    /** A work phone edited keeps its extension, which the field leaves out. */
    @Test
    @Config(qualifiers = "h1200dp")
    fun aWorkPhoneEditedKeepsItsExtension() {
        // The only phone is a work number with an extension, and the address is complete.
        val (server, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan), menus(item("Personal information", "demographics")),
            """"clinical": {"P4471902": {"Demographics": {"Address": {"StreetAddress": ["200 First St SW"], "City": "Rochester", "PostalCode": "55905",
                "StateCde": {"Id": "MN", "Name": "Minnesota"}, "CountyCde": {"Id": "109", "Name": "Olmsted"}, "CountryCde": {"Id": "US", "Name": "United States"}},
                "PhoneNumbers": [{"Number": "507-555-0100 x45", "Type": "Work Phone"}], "Emails": ["$USER"]}}}"""), USER, PASSWORD)
        val account = openAccount(main)
        Screens.tap(account, "Personal information")
        val screen = Screens.opened(account, DemographicsActivity::class.java)
        // The extension shows on the read-only screen.
        Screens.shown(screen, "507-555-0100 x45")
        // The index relies on the views' order: another Edit placed above this one would shift it.
        Screens.views(screen).filter { (it as? TextView)?.text?.toString() == "Edit" }[1].performClick()  // Contact information's
        val edit = Screens.opened(screen, UpdateDemographicsActivity::class.java)
        // The field holds the number without its extension, so it is found by that text.
        Screens.until("the work phone field") { Screens.views(edit).filterIsInstance<EditText>().firstOrNull { it.text.toString() == "507-555-0100" } }.setText("507-555-0199")
        Screens.tap(edit, "Save")
        // Waits until the saved number starts with the new digits, whatever follows them.
        Screens.until("the work phone saved") { server.record().root.getJSONObject("clinical").getJSONObject("P4471902").getJSONObject("Demographics")
            .getJSONArray("PhoneNumbers").optJSONObject(0)?.optString("Number")?.startsWith("507-555-0199") == true }
        // The exact value: the new number with its x45 extension joined back on.
        assertEquals("507-555-0199 x45", server.record().root.getJSONObject("clinical").getJSONObject("P4471902").getJSONObject("Demographics")
            .getJSONArray("PhoneNumbers").getJSONObject(0).getString("Number"))
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun personalInformationEditedIsSavedAndShownAgain() {
        // Seeds a mobile phone, English as the language, and a language list of English and Somali
        // for the picker.
        val (server, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan), menus(item("Personal information", "demographics")),
            """"clinical": {"P4471902": {"Demographics": {"Address": {"StreetAddress": ["200 First St SW"], "City": "Rochester", "PostalCode": "55905",
                "StateCde": {"Id": "MN", "Name": "Minnesota"}, "CountyCde": {"Id": "109", "Name": "Olmsted"}, "CountryCde": {"Id": "US", "Name": "United States"}},
                "PhoneNumbers": [{"Number": "507-555-0142", "Type": "Mobile"}], "Emails": ["$USER"], "LanguageCde": {"Id": "en", "Name": "English"}},
                "DemographicsCategories": {"language": [{"Id": "en", "Name": "English"}, {"Id": "so", "Name": "Somali"}]}}}"""), USER, PASSWORD)
        // Opens the personal information screen anew from the account screen each time.
        fun open() = openAccount(main).let { Screens.tap(it, "Personal information"); Screens.opened(it, DemographicsActivity::class.java) }
        val screen = open()
        // The city, the county and the phone all show.
        assertTrue(Screens.shown(screen, "Rochester").containsAll(listOf("Olmsted", "507-555-0142")))
        Screens.tap(screen, "Edit")
        val edit = Screens.opened(screen, UpdateDemographicsActivity::class.java)
        // The city field is found by its current value.
        val city = Screens.views(edit).filterIsInstance<EditText>().first { it.text.toString() == "Rochester" }
        // The form's cells stand one under another: the city field and Save are laid out with a width, on the screen.
        listOf(city, Screens.views(edit).first { (it as? TextView)?.text?.toString() == "Save" }).forEach {
            // getGlobalVisibleRect returns whether any part is on screen; the message names the
            // view, its width and that result.
            assertTrue("${it.javaClass.simpleName} ${it.width} px wide, on screen: ${it.getGlobalVisibleRect(Rect())}", it.width > 0 && it.getGlobalVisibleRect(Rect()))
        }
        city.setText("Stewartville")
        Screens.tap(edit, "Save")
        // Waits until the address in the record holds the new city.
        Screens.until("the city saved") { server.record().root.getJSONObject("clinical").getJSONObject("P4471902").getJSONObject("Demographics").getJSONObject("Address").optString("City") == "Stewartville" }
        // A fresh screen shows the saved city along with the fields left unchanged.
        val again = open()
        assertTrue(Screens.shown(again, "Stewartville").containsAll(listOf("Olmsted", "507-555-0142")))
        // A language picked and left with the system Back (a device's back key calls onBackPressed()) is kept.
        Screens.views(again).last { (it as? TextView)?.text?.toString() == "Edit" }.performClick()  // Other information's
        val other = Screens.opened(again, UpdateDemographicsActivity::class.java)
        // The language field is found by a content description that starts with its current value.
        Screens.until("the language field") { Screens.views(other).firstOrNull { it.contentDescription?.startsWith("Language: English") == true } }.performClick()
        val picker = Screens.opened(other, DemographicsCategoriesActivity::class.java)
        Screens.tap(picker, "Somali")
        // Back on the picker sets its result and finishes it.
        picker.onBackPressed()
        // Hands the picker's result code and intent to the edit screen, as its activity result.
        shadowOf(other).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        Screens.shown(other, "Somali")
        // The picked value reads on its field's grey (the field is disabled: a tap opens the picker).
        val language = Screens.views(other).filterIsInstance<TextInputLayout>().first { it.editText?.text?.toString() == "Somali" }
        // 4.5 is the usual minimum contrast ratio for body text; the box colour is composited over
        // white in case it is translucent.
        assertTrue("the value doesn't read on its field", ColorUtils.calculateContrast(language.editText!!.currentTextColor, ColorUtils.compositeColors(language.boxBackgroundColor, Color.WHITE)) >= 4.5)
        Screens.tap(other, "Save")
        // The language is saved by its ID, "so" for Somali.
        Screens.until("the language saved") { server.record().root.getJSONObject("clinical").getJSONObject("P4471902").getJSONObject("Demographics").getJSONObject("LanguageCde").optString("Id") == "so" }
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun personalInformationWithoutACountySavesTheWholeAddress() {
        // The address has no CountyCde.
        val (server, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan), menus(item("Personal information", "demographics")),
            """"clinical": {"P4471902": {"Demographics": {"Address": {"StreetAddress": ["200 First St SW"], "City": "Rochester", "PostalCode": "55905",
                "StateCde": {"Id": "MN", "Name": "Minnesota"}, "CountryCde": {"Id": "US", "Name": "United States"}},
                "PhoneNumbers": [{"Number": "507-555-0142", "Type": "Mobile"}], "Emails": ["$USER"]}}}"""), USER, PASSWORD)
        val screen = openAccount(main).let { Screens.tap(it, "Personal information"); Screens.opened(it, DemographicsActivity::class.java) }
        Screens.shown(screen, "Rochester")
        Screens.tap(screen, "Edit")
        val edit = Screens.opened(screen, UpdateDemographicsActivity::class.java)
        // Only the city is changed.
        Screens.views(edit).filterIsInstance<EditText>().first { it.text.toString() == "Rochester" }.setText("Stewartville")
        Screens.tap(edit, "Save")
        val address = Screens.until("the city saved") {
            // takeIf returns the address only once it holds the new city, so until yields it.
            server.record().root.getJSONObject("clinical").getJSONObject("P4471902").getJSONObject("Demographics").getJSONObject("Address").takeIf { it.optString("City") == "Stewartville" }
        }
        // The street and the state, put after the county that the address has none of, are saved with the city.
        assertEquals("200 First St SW", address.getJSONArray("StreetAddress").optString(0))
        // The state keeps its ID, MN.
        assertEquals("MN", address.getJSONObject("StateCde").optString("Id"))
    }
}
