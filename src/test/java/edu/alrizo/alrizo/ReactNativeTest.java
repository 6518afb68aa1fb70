/*
 * Robolectric test that signs in on a JSON data file and builds a ReactApplicationContext over the
 * main navigation activity, then calls the app's native modules and MobileNavigationManager
 * directly with bridge-style arguments. ShadowReactArguments swaps the bridge's map and array
 * factories for plain Java ones. open() makes a FrameLayout whose id is a React tag, sets its
 * screen name and sends command "1", then waits for expected text. The tests check the fragment
 * added under that tag, the auth and feature-flag callbacks, the BLE catalogue promise, and the
 * server's record of a logged call.
 */
package edu.alrizo.alrizo;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.belnovel.mobile.reactnative.ble.BleModule;
import com.belnovel.mobile.reactnative.ble.BlePackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import edu.alrizo.alrizo.nativeModules.MobileNavigationManager;
import edu.alrizo.alrizo.nativeModules.MobileNavigationPackage;
import edu.alrizo.alrizo.nativeModules.RNAuthHelper;
import edu.alrizo.alrizo.nativeModules.RNAuthHelperPackage;
import edu.alrizo.alrizo.nativeModules.RNFeatureFlagManager;
import edu.alrizo.alrizo.fragment.AppointmentContactsFragment;
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity;
import edu.alrizo.alrizo.ui.patient.appointments.AppointmentsAltUpcomingFragment;
import androidx.appcompat.app.AlertDialog;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the program's start: the React Native screens' native side, with the signed-in main
 * navigation as the host activity. The JavaScript engine isn't rebuilt: the test does the bridge's
 * part, calling the app's native modules and its navigation view manager as the bridge would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactNativeTest.ShadowReactArguments.class, instrumentedPackages = "com.facebook.react.bridge", qualifiers = "w400dp-h3000dp")
public class ReactNativeTest {

    /** React Native's native maps need its native library, which can't load here: the bridge's plain Java maps stand in. */
    @Implements(Arguments.class)
    public static class ShadowReactArguments {
        /**
         * Each call returns a new JavaOnlyMap, so maps the modules build during the test keep
         * their contents in Java and the test can read them.
         */
        @Implementation public static WritableMap createMap() { return new JavaOnlyMap(); }
        @Implementation public static WritableArray createArray() { return new JavaOnlyArray(); }
    }

    /**
     * One user with two accounts: P37 is the user's own record and P38 a proxy record with one
     * appointment. Of the three contacts, two are at site MCHS and one at MCR; the directory tests
     * rely on the MCR one staying out.
     */
    private final java.io.File data = StandIn.INSTANCE.data("""
        {"users": [{"userName": "rae.cole@example.org", "password": "Quiet-Harbor-8", "accounts": ["P37", "P38"],
           "identity": {"UserId": "U-37", "FirstName": "Rae", "LastName": "Cole", "FullName": "Rae Cole", "IsValidated": true, "PatientId": "P37"}}],
         "patients": [{"Id": "P37", "Type": "Patient", "IsProxy": false, "EpicInternalPatientId": "Z37", "Name": {"FirstName": "Rae", "LastName": "Cole", "FullName": "Rae Cole"}},
                      {"Id": "P38", "Type": "Patient", "IsProxy": true, "EpicInternalPatientId": "Z38", "Name": {"FirstName": "Ivy", "LastName": "Cole", "FullName": "Ivy Cole"}}],
         "portal": {"U-37": {"AuthUsername": "U-37", "AccountID": "Z37", "DisplayName": "Rae", "Name": "Rae Cole", "LegalName": "Rae Cole", "IsPatient": true,
           "HomeURL": "", "ShowTerms": "0", "TicketTimeout": 30, "DeviceTimeout": 30, "Available2019Features": 4194306,
           "PatientAccesses": [{"AccountID": "Z37", "DisplayName": "Rae", "Name": "Rae Cole", "InternalPatientID": "Z37", "IsSelfProxy": true, "Status": 1}]}},
         "appointments": [{"Id": "A38", "SystemId": "EPIC", "PatientId": "P38", "Category": "GENERAL", "AppointmentType": "Sleep Study", "Description": "Sleep clinic",
           "Dates": {"FormattedDate": "Monday, March 3, 2031", "FormattedTime": "8:00 AM", "StartDateTime": "2031-03-03T08:00:00", "UtcStartDateTime": "2031-03-03T14:00:00Z"},
           "CheckInStatus": {"StatusCode": "3"}}],
         "appointmentContacts": [{"Site": "MCHS", "City": "Riverton", "Location": "Sleep Medicine", "FormattedPhone": "608-555-0139", "Hours": "Weekdays 8 to 4"},
           {"Site": "MCHS", "City": "Alder Bay", "Location": "Orthopedics", "FormattedPhone": "608-555-0176"},
           {"Site": "MCR", "City": "Riverton", "Location": "Cardiology", "FormattedPhone": "507-555-0120"}]}""");

    @Test
    public void theNativeModulesAndNavigationWrapperWorkAsTheBridgeCallsThem() {
        MainNavigationActivity main = AppRun.INSTANCE.signIn("rae.cole@example.org", "Quiet-Harbor-8", data, false);
        ReactApplicationContext context = new ReactApplicationContext(main.getApplication());
        // onHostResume makes the signed-in main navigation the context's current activity for the
        // modules and the view manager to use.
        context.onHostResume(main);
        // Gathers both packages' modules in one mutable list, which is searched by type below.
        List<NativeModule> modules = new ArrayList<>(new RNAuthHelperPackage().createNativeModules(context));
        modules.addAll(new BlePackage().createNativeModules(context));
        List<Object> results = new ArrayList<>();
        RNAuthHelper auth = (RNAuthHelper) modules.stream().filter(m -> m instanceof RNAuthHelper).findFirst().get();
        // Each callback appends its arguments to results: the authentication state first, then
        // setProxy's answer, checked together on the next lines.
        auth.getAuthenticationState(args -> results.addAll(List.of(args)));
        auth.setProxy("P38", args -> results.addAll(List.of(args)));
        assertEquals(List.of("patient", true), results);
        // setProxy switched the app's current patient to the proxy record P38.
        assertEquals("Ivy Cole", main.getCurrentPatient().getName().getFullName());

        // The device SDK's catalogue, as the JavaScript side asks for it.
        Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class},
            (proxy, method, args) -> results.add(method.getName() + ":" + args[0]));
        ((BleModule) modules.stream().filter(m -> m instanceof BleModule).findFirst().get()).getAllPeripherals(promise);
        // Index 2 follows the two auth results. The proxy records "method:firstArg", so a resolved
        // catalogue reads "resolve:" followed by its contents, which must name the expected model;
        // the assertion message is the whole entry.
        assertTrue(results.get(2).toString(), results.get(2).toString().startsWith("resolve:") && results.get(2).toString().contains("UC-352BLE"));

        // The native navigation wrapper puts the app's own screen into the JavaScript screen's view.
        open(context, main, "UpcomingAppointments", "Sleep Study");
        // The fragment is looked up by the React tag that open() gave the view as its id.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("3737") instanceof AppointmentsAltUpcomingFragment);
        AppRun.INSTANCE.show("37-native-navigation", main);
    }

    @Test
    public void theMchsDirectoryShowsTheContactsAndLogsTheCallDialed() throws Exception {
        MainNavigationActivity main = AppRun.INSTANCE.signIn("rae.cole@example.org", "Quiet-Harbor-8", data, false);
        ReactApplicationContext context = new ReactApplicationContext(main.getApplication());
        context.onHostResume(main);
        // open() waits until "Sleep Medicine", from the MCHS Riverton contact, is on screen.
        open(context, main, "mchsdirectory", "Sleep Medicine");
        // Both MCHS contacts show their city, location and phone, plus the hours of the one
        // contact that has them.
        AppRun.INSTANCE.assertShows(main, "Alder Bay", "Orthopedics", "608-555-0176", "Riverton", "608-555-0139", "Weekdays 8 to 4");
        // Tapping the number raises a confirmation dialog; only its positive button goes on to
        // dial and log.
        AppRun.INSTANCE.click(main, "608-555-0139");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the server record until the first logged call appears.
        JSONObject call = AppRun.INSTANCE.await("the call was not logged", 20, () -> AppRun.server.record().array("loggedCalls").optJSONObject(0));
        // The call is logged against P37, the user's own record, because this test never switches
        // to the proxy.
        assertEquals(List.of("P37", "608-555-0139", "CALL"), List.of(call.getString("PatientId"), call.getString("PhoneDialed"), call.getString("RequestType")));
        // The dial itself is an intent with a tel URI of the tapped number.
        assertEquals("tel:608-555-0139", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theMchsDirectoryListsNoContactOfAnotherSite() {
        MainNavigationActivity main = AppRun.INSTANCE.signIn("rae.cole@example.org", "Quiet-Harbor-8", data, false);
        ReactApplicationContext context = new ReactApplicationContext(main.getApplication());
        context.onHostResume(main);
        open(context, main, "mchsdirectory", "Sleep Medicine");
        List<String> texts = AppRun.INSTANCE.texts(main);
        // Riverton alone cannot prove the filter, since the MCHS Sleep Medicine contact is also in
        // Riverton. The MCR contact's location and phone must both be absent.
        assertTrue(texts.toString(), texts.contains("Riverton") && !texts.contains("Cardiology") && !texts.contains("507-555-0120"));
    }

    @Test
    public void twoNavigationViewsShowTheirOwnScreensAndDestroyRemovesOne() {
        MainNavigationActivity main = AppRun.INSTANCE.signIn("rae.cole@example.org", "Quiet-Harbor-8", data, false);
        ReactApplicationContext context = new ReactApplicationContext(main.getApplication());
        context.onHostResume(main);
        // The package's first view manager is the navigation manager used by both views.
        MobileNavigationManager navigation = new MobileNavigationPackage().createViewManagers(context).get(0);
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused and a 50 ms frame delay, frames arrive only as the
        // looper's clock advances, which await drives.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        // The bridge sets each view's props when it makes the view, before either view's create command.
        FrameLayout upcoming = new FrameLayout(main);
        upcoming.setId(3801);
        FrameLayout directory = new FrameLayout(main);
        // Each view's id equals the React tag passed with its commands, and the fragment is added
        // under that tag.
        directory.setId(3802);
        main.addContentView(upcoming, new ViewGroup.LayoutParams(-1, -1));
        main.addContentView(directory, new ViewGroup.LayoutParams(-1, -1));
        navigation.setScreenName(upcoming, "UpcomingAppointments");
        navigation.setScreenName(directory, "mchsdirectory");
        // Command "1" creates the screen for the view's screen name; command "2" below destroys
        // it.
        navigation.receiveCommand(upcoming, "1", JavaOnlyArray.of(3801));
        navigation.receiveCommand(directory, "1", JavaOnlyArray.of(3802));
        // Waits for the second view's fragment only, then checks both.
        AppRun.INSTANCE.await("the two screens didn't show", 60, () -> main.getSupportFragmentManager().findFragmentByTag("3802") != null ? true : null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("3801") instanceof AppointmentsAltUpcomingFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("3802") instanceof AppointmentContactsFragment);
        // Destroying the appointments' view removes its screen and leaves the other's.
        navigation.receiveCommand(upcoming, "2", JavaOnlyArray.of(3801));
        // The lambda yields null while the fragment tagged 3801 is still present, so await keeps
        // waiting until it is removed.
        AppRun.INSTANCE.await("the destroyed view's screen stayed", 20, () -> main.getSupportFragmentManager().findFragmentByTag("3801") == null ? true : null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("3802") instanceof AppointmentContactsFragment);
    }

    @Test
    public void theFeatureFlagModuleAnswersTheHealthSummaryFlagFromTheFlagClient() throws Exception {
        // Starts the app without signing in; the flag module needs only the application.
        MainNavigationActivity main = AppRun.INSTANCE.start(data, false);
        List<Object> results = new ArrayList<>();
        new RNFeatureFlagManager(new ReactApplicationContext(main.getApplication()))
            .getFeatureFlagValue("release_health_summary", "boolean", args -> results.addAll(Arrays.asList(args)));
        // The flag client's stand-in answers every flag with the default it is asked with.
        assertEquals(List.of(false), results);
    }

    /** Opens the app's screen of a JavaScript screen name in the bridge's view (React tag 3737), until it shows the text. */
    private static void open(ReactApplicationContext context, MainNavigationActivity main, String screen, String text) {
        // Each call makes a new view manager from the package.
        MobileNavigationManager navigation = new MobileNavigationPackage().createViewManagers(context).get(0);
        // The bridge's view (its React tag as id) lays its children out again on every frame: frames come as the clock runs.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        FrameLayout root = new FrameLayout(main);
        root.setId(3737);
        // The view fills the activity's content, so the added screen can be laid out and its text
        // read.
        main.addContentView(root, new ViewGroup.LayoutParams(-1, -1));
        navigation.setScreenName(root, screen);
        navigation.receiveCommand(root, "1", JavaOnlyArray.of(3737));
        // The ternary gives null until the text appears, which keeps await polling.
        AppRun.INSTANCE.await("the screen " + screen + " didn't show " + text, 60, () -> AppRun.INSTANCE.texts(main).contains(text) ? true : null);
    }
}
