package edu.alrizo.alrizo

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.app.Notification
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import edu.alrizo.alrizo.activity.profile.GetHelpActivity
import java.net.URI
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.os.PersistableBundle
import edu.alrizo.alrizo.data.request.TodayListRequest
import edu.alrizo.alrizo.service.NotificationJobService
import android.content.Context
import android.webkit.WebView
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import edu.alrizo.alrizo.utility.NotificationTasksHelper
import edu.alrizo.alrizo.workers.ContentNotificationsWorker
import com.alrizo.patient.R
import edu.alrizo.alrizo.activity.today.FavoritesActivity
import edu.alrizo.alrizo.activity.today.TodayDefaultActivity
import edu.alrizo.alrizo.activity.today.TodayQuoteActivity
import edu.alrizo.alrizo.activity.today.TodayTextOverImageActivity
import edu.alrizo.alrizo.activity.today.TodayTipActivity
import edu.alrizo.alrizo.ui.account.AccountActivity
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsActivity
import edu.alrizo.alrizo.ui.alerts.AlertsActivity
import edu.alrizo.alrizo.ui.applinks.AppLinksActivity
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalActivity
import edu.alrizo.alrizo.service.PushNotificationService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import edu.alrizo.alrizo.ui.search.SearchActivity
import edu.alrizo.alrizo.activity.search.SearchArticleActivity
import edu.alrizo.alrizo.ui.today.TodayActivity
import edu.alrizo.alrizo.ui.today.TodayAdapter
import edu.alrizo.alrizo.ui.model.cell.CellTodayItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.recyclerview.widget.ItemTouchHelper
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode

/** The patient home's favourites, search, daily content, the alerts, notifications, consent, push messages, app links and help from the start, each on its own data file: the menu item, the screen, its data, its write. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentTest {

    private fun data(content: String = "{}", more: String = "", graphql: String = "") = TestData.data(TestData.user("P4471902"),
        listOf(TestData.patient("P4471902", "Jordan", "Avery", 42)),
        """"navigation": {${TestData.navigation("PATIENT", emptyList(), listOf(TestData.item("Search", "search"),
            TestData.item("Daily content", "today"), TestData.item("Notification settings", "notificationSettings"), TestData.item("Get help", "gethelp")))}}""",
        """"graphql": {${graphql.trim().removeSuffix(",")}}""", """"content": $content $more""")

    private val walking = """{"Id":"C1","Type":"ARTICLE","Name":"Walking for heart health","Description":"Ten minutes a day",
        "Category":{"Id":"fitness","Type":"CATEGORY","Name":"Fitness"},"Elements":[{"Type":"HTML","Value":"<p>Start slowly.</p>"}]}"""

    /** Signs in from the start and opens the account menu's item. */
    private fun openFromAccount(data: java.io.File, item: String): Activity {
        val main = ContentScreens.start(data, TestData.USER)
        main.onOptionsItemSelected(main.toolbar.menu.findItem(R.id.patient_account))
        val account = ContentScreens.next(main, AccountActivity::class.java)
        ContentScreens.click(account, item)
        return account
    }

    @Test
    fun searchShowsPopularTermsAndTheResultsOfOne() {
        val account = openFromAccount(data("""{"searchTerms":["Diabetes"],"items":[$walking,
            {"Id":"C2","Type":"ARTICLE","Name":"Living well with type 2 diabetes","Category":{"Id":"c","Name":"Conditions"}}]}"""), "Search")
        val search = ContentScreens.next(account, SearchActivity::class.java)
        // The host's permission dialog: voice search is not allowed.
        search.onRequestPermissionsResult(SearchActivity.recordAudioRequestCode, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        ContentScreens.click(search, "Diabetes")
        ContentScreens.shows(search, "Living well with type 2 diabetes", "Conditions")
        assertEquals(false, ContentScreens.texts(search).any { it.contains("Walking") })
    }

    /** A result of a type the app doesn't know opens nothing, and the screen's other results still open. */
    @Test
    fun searchResultOfAnUnknownTypeOpensNothing() {
        val account = openFromAccount(data("""{"searchTerms":["Heart"],"items":[
            {"Id":"C3","Type":"SLIDESHOW","Name":"Heart health in pictures","Category":{"Id":"c","Name":"Conditions"}},
            {"Id":"C2","Type":"ARTICLE","Name":"Heart health after fifty","Category":{"Id":"c","Name":"Conditions"}}]}"""), "Search")
        val search = ContentScreens.next(account, SearchActivity::class.java)
        search.onRequestPermissionsResult(SearchActivity.recordAudioRequestCode, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        ContentScreens.click(search, "Heart")
        ContentScreens.shows(search, "Heart health in pictures")
        // Forgets the screens started so far (the host's permission requests and the screen's own start).
        generateSequence { shadowOf(search).nextStartedActivity }.toList()
        ContentScreens.click(search, "Heart health in pictures")
        assertEquals(null, shadowOf(search).nextStartedActivity)
        ContentScreens.click(search, "Heart health after fifty")
        val opened = AppRun.await("the article did not open") { shadowOf(search).nextStartedActivity }
        assertEquals(SearchArticleActivity::class.java.name, opened.component?.className)
    }

    @Test
    fun searchWithoutResultsShowsItsEmptyCell() {
        val account = openFromAccount(data("""{"searchTerms":["Migraine"],"items":[$walking]}"""), "Search")
        val search = ContentScreens.next(account, SearchActivity::class.java)
        search.onRequestPermissionsResult(SearchActivity.recordAudioRequestCode, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        ContentScreens.click(search, "Migraine")
        ContentScreens.shows(search, search.getString(R.string.fragment_search_no_data_found_subtitle_label))
        // The empty cell shows its own views only, not the request-appointment header's sign-in buttons.
        assertEquals(false, ContentScreens.texts(search).contains(search.getString(R.string.sign_in)))
    }

    /** A search that fails, then a new query submitted from the search field: its results show, not the failure. */
    @Test
    fun searchAfterAFailedOneShowsTheNewResults() {
        val account = openFromAccount(data("""{"searchTerms":["Diabetes"],"items":[
            {"Id":"C2","Type":"ARTICLE","Name":"Living well with type 2 diabetes","Category":{"Id":"c","Name":"Conditions"}}]}"""), "Search")
        val search = ContentScreens.next(account, SearchActivity::class.java)
        search.onRequestPermissionsResult(SearchActivity.recordAudioRequestCode, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The service fails while the library holds an item it cannot read.
        val items = ContentScreens.server.record().`object`("content").getJSONArray("items")
        items.put("unreadable")
        ContentScreens.click(search, "Diabetes")
        ContentScreens.shows(search, search.getString(R.string.fragment_search_error_retrieving_search_results))
        items.remove(1)
        ReflectionHelpers.getField<androidx.appcompat.widget.SearchView>(search.supportFragmentManager.findFragmentByTag("fragment_search"), "searchView").setQuery("type 2", true)
        ContentScreens.shows(search, "Living well with type 2 diabetes")
    }

    @Test
    fun dailyContentOpensAnItemThatIsSavedToTheFavourites() {
        val account = openFromAccount(data("""{"items":[$walking]}"""), "Daily content")
        val today = ContentScreens.next(account, TodayActivity::class.java)
        ContentScreens.click(today, "Walking for heart health")
        val item = ContentScreens.next(today, TodayDefaultActivity::class.java)
        ContentScreens.shows(item, "Walking for heart health")
        // The item's body is its HTML element, in the page's web view; the web view finishes loading it, which shows the save action.
        val web = item.findViewById<WebView>(R.id.fragment_today_default_web_view)
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<p>Start slowly.</p>"))
        shadowOf(web).webViewClient.onPageFinished(web, "about:blank")
        item.findViewById<android.view.View>(R.id.fragment_today_default_save_action_card).performClick()
        ContentScreens.idle(1500)
        assertEquals("[\"C1\"]", ContentScreens.server.record().user(TestData.USER).getJSONArray("favorites").toString())

        // The day's favourites icon lists it; swiping its row away removes it from the record.
        today.findViewById<android.view.View>(R.id.cell_today_header_favorites_image_view).performClick()
        val favourites = ContentScreens.next(today, FavoritesActivity::class.java)
        ContentScreens.shows(favourites, "Walking for heart health", "Ten minutes a day", "Fitness")
        val list = favourites.findViewById<RecyclerView>(R.id.recycler_view)
        val swipe = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        ReflectionHelpers.getField<ItemTouchHelper.Callback>(swipe, "mCallback").onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        ContentScreens.idle(1500)
        assertEquals("[]", ContentScreens.server.record().user(TestData.USER).getJSONArray("favorites").toString())
    }

    /** The day's first page fails and Try again loads it: the list's span lookup reads the new page's cells, not the failed page's. */
    @Test
    fun dailyContentTriedAgainAfterAFailureSpansItsOwnCells() {
        val account = openFromAccount(data("""{"items":[$walking]}"""), "Daily content")
        // The service fails while the library holds an item it cannot read.
        val items = ContentScreens.server.record().`object`("content").getJSONArray("items")
        items.put(0, "unreadable")
        val today = ContentScreens.next(account, TodayActivity::class.java)
        ContentScreens.shows(today, today.getString(R.string.today_error_cell_title))
        items.put(0, org.json.JSONObject(walking))
        ContentScreens.click(today, today.getString(R.string.retry))
        ContentScreens.shows(today, "Walking for heart health")
        val fragment = today.supportFragmentManager.findFragmentByTag("fragment_search")!!
        val card = ReflectionHelpers.getField<TodayAdapter>(fragment, "listAdapter").snapshot().indexOfFirst { it is CellTodayItem }
        // The first card of a day takes 5 columns in the three-card layout.
        assertEquals(5, ReflectionHelpers.getField<edu.alrizo.alrizo.ui.today.TodayViewModel>(fragment, "viewModel").getSpanSize(card, 15, 3))
    }

    /** The patient home's favourites: each shows its icon at the icon's size with its title below; one added or removed from a feature's options is kept. */
    @Test
    fun patientHomeFavouritesShowTheirIconAndTitleAndAreKept() {
        val png = """"ImageUrl": "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNQSDgAAAHkAUGcFuGgAAAAAElFTkSuQmCC""""
        val inbox = """{"Id": "messages", "Switch": "EPIC", "Title": "Inbox", $png}"""
        val main = ContentScreens.start(data(more = """, "patientHome": {"P4471902": {"Sections": [{"Title": "Care", "Layout": "REGULAR", "Features": [$inbox,
            {"Id": "medications", "Switch": "EPIC", "Title": "My pills", $png}]}], "Favorites": {"Title": "Pinned", "Features": [$inbox]}}}"""), TestData.USER)
        PortalRun.showPatientHome(main, "Pinned")
        val size = main.resources.getDimensionPixelSize(R.dimen.mc_icon_large)
        listOf(R.id.cell_patient_home_favorites_icon_image_view, R.id.cell_patient_home_feature_card_icon_image_view).forEach { id ->
            val icon = AppRun.await("no icon loaded") { main.findViewById<android.widget.ImageView>(id).takeIf { it.drawable != null } }
            ContentScreens.idle()
            assertEquals(listOf(size, size), listOf(icon.width, icon.height))
        }
        // Between the favourites' title and the next section's (none while the home reloads).
        val favourites = { ContentScreens.texts(main).let { runCatching { it.subList(it.indexOf("Pinned") + 1, it.indexOf("Care")) }.getOrNull() } }
        assertEquals(listOf("Inbox"), favourites())
        // The app saves the favourites' ids and reloads the home, whose answer carries them: "My pills" added, then "Inbox" removed.
        for ((card, shown) in listOf(1 to listOf("Inbox", "My pills"), 0 to listOf("My pills"))) {
            Screens.views(main).filter { it.id == R.id.cell_patient_home_feature_card_options_image_view }[card].performClick()
            ContentScreens.idle()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            AppRun.await("the favourites aren't $shown") { (favourites() == shown).takeIf { it } }
        }
    }

    @Test
    fun dailyTipAndQuoteShowTheirInfographics() {
        // Each page is its infographic alone: the item's image (a PNG in the data) that the page's answer gives the address of.
        val images = """"Images":[{"Type":"INFOGRAPHIC","Value":"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="}]"""
        val account = openFromAccount(data("""{"items":[{"Id":"T7","Type":"TIP","Name":"Stretch after an hour","Category":{"Id":"fitness","Name":"Fitness"},$images},
            {"Id":"Q8","Type":"QUOTE","Name":"A quote on patience","Category":{"Id":"mind","Name":"Mindfulness"},$images}]}"""), "Daily content")
        val today = ContentScreens.next(account, TodayActivity::class.java)
        for ((name, type, image) in listOf(Triple("Stretch after an hour", TodayTipActivity::class.java, R.id.fragment_today_tip_image_view),
                Triple("A quote on patience", TodayQuoteActivity::class.java, R.id.fragment_today_quote_image_view))) {
            ContentScreens.click(today, name)
            val item = ContentScreens.next(today, type)
            val infographic = AppRun.await("$name showed no infographic") { item.findViewById<android.widget.ImageView>(image).takeIf { it.drawable != null } }
            // The square picture takes the page's width and its own height, no blank above or below it.
            ContentScreens.idle()
            assertEquals(infographic.width, infographic.height)
            // Its Save image is a star (not a square) that reads on the white card.
            val star = item.findViewById<android.widget.ImageView>(if (type == TodayTipActivity::class.java) R.id.fragment_today_tip_save_text_view else R.id.fragment_today_quote_save_text_view)
            val drawn = android.graphics.Bitmap.createBitmap(star.width, star.height, android.graphics.Bitmap.Config.ARGB_8888).also { star.draw(android.graphics.Canvas(it)) }
            val centre = drawn.getPixel(star.width / 2, star.height / 2)
            assertTrue(android.graphics.Color.alpha(centre) == 255 && centre != android.graphics.Color.WHITE && android.graphics.Color.alpha(drawn.getPixel(1, 1)) == 0)
            assertEquals(false, ContentScreens.texts(item).contains(item.getString(R.string.fragment_today_content_error_title)))
            item.finish()
        }
    }

    /** An article with a picture and the colour of the text over it (IMAGEGRADIENT): its cell, its page and its favourite show the text over the picture. */
    @Test
    fun dailyArticleWithAPictureShowsItsTextOverThePicture() {
        fun article(id: String, name: String, colour: String) = """{"Id":"$id","Type":"ARTICLE","Name":"$name","Category":{"Id":"fitness","Name":"Fitness"},
            "Elements":[{"Type":"HTML","Value":"<p>Start slowly.</p>"}],"Images":[{"Type":"TODAYCONTENTITEMIMAGEURL",
            "Value":"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="},{"Type":"IMAGEGRADIENT","Value":"$colour"}]}"""
        val account = openFromAccount(data("""{"items":[${article("A1", "Morning light", "LIGHT")},${article("A2", "Evening walk", "DARK")}]}"""), "Daily content")
        val today = ContentScreens.next(account, TodayActivity::class.java)
        val list = today.findViewById<RecyclerView>(R.id.recycler_view)
        for ((id, name, colour) in listOf(Triple("A1", "Morning light", R.color.white), Triple("A2", "Evening walk", R.color.black))) {
            // Its cell in the list is the text-over-image one, its title in the text's colour.
            val position = AppRun.await("no cell of $id") { (list.adapter as androidx.recyclerview.widget.ConcatAdapter).adapters.filterIsInstance<TodayAdapter>().single().snapshot().indexOfFirst { (it as? CellTodayItem)?.id == id }.takeIf { it >= 0 } }
            list.scrollToPosition(position)
            ContentScreens.idle()
            val cell = list.findViewHolderForAdapterPosition(position)!!.itemView
            val title = cell.findViewById<android.widget.TextView>(R.id.card_view_today_article_text_over_image_item_title_text_view)
            assertEquals(listOf(name, today.getColor(colour)), listOf(title.text.toString(), title.currentTextColor))
            // In the cell too the title stands over the picture.
            val cellPicture = AppRun.await("the cell of $name showed no picture") { cell.findViewById<android.widget.ImageView>(R.id.card_view_today_article_text_over_image_item_image_view).takeIf { it.drawable != null && it.height > 0 } }
            fun frame(view: android.view.View) = IntArray(2).also { view.getLocationInWindow(it) }.let { android.graphics.Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }
            assertTrue(frame(cellPicture).contains(frame(title)))
            cell.performClick()
            val item = ContentScreens.next(today, TodayTextOverImageActivity::class.java)
            val page = item.findViewById<android.widget.TextView>(R.id.fragment_today_text_over_image_title_text_view)
            assertEquals(listOf(name, item.getColor(colour)), listOf(page.text.toString(), page.currentTextColor))
            val picture = AppRun.await("$name showed no picture") { item.findViewById<android.widget.ImageView>(R.id.fragment_today_text_over_image_image_view).takeIf { it.drawable != null } }
            // The title stands over the picture, not under it.
            assertTrue(android.graphics.Rect().also { picture.getGlobalVisibleRect(it) }.contains(android.graphics.Rect().also { page.getGlobalVisibleRect(it) }))
            val web = item.findViewById<WebView>(R.id.fragment_today_text_over_image_web_view)
            shadowOf(web).webViewClient.onPageFinished(web, "about:blank")
            item.findViewById<android.view.View>(R.id.fragment_today_text_over_image_save_action_card).performClick()
            ContentScreens.idle(1500)
            item.finish()
        }
        list.scrollToPosition(0)
        ContentScreens.idle()
        // The day's favourites button shows its icon.
        today.findViewById<android.widget.ImageView>(R.id.cell_today_header_favorites_image_view).also { assertTrue(it.drawable != null && it.width > 0) }.performClick()
        val favourites = ContentScreens.next(today, FavoritesActivity::class.java)
        ContentScreens.click(favourites, "Evening walk")
        val again = ContentScreens.next(favourites, TodayTextOverImageActivity::class.java)
        assertEquals(again.getColor(R.color.black), again.findViewById<android.widget.TextView>(R.id.fragment_today_text_over_image_title_text_view).currentTextColor)
    }

    @Test
    fun alertTrayShowsThePatientsAlertsFromTheGateway() {
        val main = ContentScreens.start(data(more = ""","alertsMetadata":{"overlayAlertTitle":"Alerts"},
            "alerts":[{"patientId":"P4471902","message":"Your lab results are ready","alertType":"info","externalId":"a1","path":"testResults","category":"testResults"},
            {"patientId":"P9","message":"Someone else's alert","externalId":"a2"}]"""), TestData.USER)
        main.onOptionsItemSelected(main.toolbar.menu.findItem(R.id.patient_alerts))
        val alerts = ContentScreens.next(main, AlertsActivity::class.java)
        ContentScreens.shows(alerts, "Your lab results are ready")
        assertEquals(false, ContentScreens.texts(alerts).any { it.contains("Someone else") })
    }

    @Test
    fun notificationSettingsAndTheDailyContentNotificationWorker() {
        val context = RuntimeEnvironment.getApplication()
        val account = openFromAccount(data("""{"items":[$walking],"notifications":[{"Id":41,"Title":"Move more today",
            "Message":"A short walk helps","Time":"23:59:59","ContentId":"C1"}]}""", ""","application": {"featureFlags": [
            {"featureKey": "release_mobile_patient_mvp-experience", "featureValue": "false"}]}"""), "Notification settings")
        val settings = ContentScreens.next(account, NotificationSettingsActivity::class.java)
        ContentScreens.shows(settings, "Jordan (MCN: 4471902)")

        // The MVP experience off, so the app is in legacy mode: once its flags are read it enqueues its daily worker in the
        // WorkManager that its start set up (the manifest's initializer). Nothing here runs the device's jobs: WorkManager's test
        // helper runs the worker now.
        AppRun.await("the daily worker was not enqueued") {
            WorkManager.getInstance(context).getWorkInfosForUniqueWork("CONTENT_NOTIFICATIONS").get().singleOrNull()
        }
        val channel = NotificationTasksHelper.getChannelId(NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION)
        assertTrue(context.getSystemService(NotificationManager::class.java).getNotificationChannel(channel) != null)
        val worker = TestListenableWorkerBuilder.from(context, ContentNotificationsWorker::class.java).build()
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get())
        val job = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(41)
        assertEquals("Move more today", job.extras.getString("TITLE"))
        assertEquals("C1", job.extras.getString("NOTIFICATION_CONTENT_ID"))
    }

    /** A content notification's job (4555) is still running while its content is fetched, and the fetch finishes it. */
    @Test
    fun contentNotificationJobRunsUntilItsContentIsFetched() {
        StandIn.start(data("""{"items":[$walking]}"""))
        val extras = PersistableBundle().apply {
            putString("TYPE", "CONTENT_NOTIFICATION")
            putString("NOTIFICATION_CONTENT_ID", "C1")
            putString("NOTIFICATION_CONTENT_CATEGORY", "fitness")
        }
        val service = Robolectric.buildService(NotificationJobService::class.java).create().get()
        assertTrue(service.onStartJob(JobParameters(null, null, 4555, extras, null, null, 0, false, false, false, null, null, null)))
        AppRun.await("the job was not finished") { shadowOf(service).isJobFinished.takeIf { it } }
    }

    /** A content notification whose fetched page is of a type the app doesn't know finishes its job and shows nothing. */
    @Test
    fun contentNotificationJobForAnUnknownPageTypeFinishesWithoutANotification() {
        StandIn.start(data("""{"items":[${walking.replace("\"Type\":\"ARTICLE\"", "\"Type\":\"SLIDESHOW\"")}]}"""))
        val extras = PersistableBundle().apply {
            putString("TYPE", "CONTENT_NOTIFICATION")
            putString("NOTIFICATION_CONTENT_ID", "C1")
            putString("NOTIFICATION_CONTENT_CATEGORY", "fitness")
        }
        val service = Robolectric.buildService(NotificationJobService::class.java).create().get()
        assertTrue(service.onStartJob(JobParameters(null, null, 4555, extras, null, null, 0, false, false, false, null, null, null)))
        AppRun.await("the job was not finished") { shadowOf(service).isJobFinished.takeIf { it } }
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    /** The daily content's request sends the feature ids it is given. */
    @Test
    fun todayListRequestSendsItsFeatureIds() {
        val body = TodayListRequest("MyAlriZo", "1.0", "device-1", java.util.Date(), 3, listOf("f1", "f2")).toJSONObject()
        assertEquals("[\"f1\",\"f2\"]", body.getJSONArray("FeatureIds").toString())
    }

    @Test
    fun consentAlertOpensTheGdprModalWhoseChoiceIsPosted() {
        val main = ContentScreens.start(data(more = ""","alerts":[{"patientId":"P4471902","message":"Review how we use your data",
            "externalId":"a3","path":"gdprconsentmodal"}]""", graphql = """"aemGdprContent":{"dataConsentTitle":"Your data and your privacy",
            "primaryCtaLabel":"Allow analytics","secondaryCtaLabel":"Not now"},"""), TestData.USER)
        main.onOptionsItemSelected(main.toolbar.menu.findItem(R.id.patient_alerts))
        val alerts = ContentScreens.next(main, AlertsActivity::class.java)
        ContentScreens.click(alerts, "Review how we use your data")
        val modal = ContentScreens.next(alerts, GDPRConsentModalActivity::class.java)
        ContentScreens.shows(modal, "Your data and your privacy", "Not now")
        ContentScreens.click(modal, "Allow analytics")
        assertEquals("ON", ContentScreens.server.record().user(TestData.USER).optString("analytics"))
    }

    @Test
    fun consentModalWhoseWordingTheGatewayLacksCloses() {
        // No aemGdprContent: the gateway answers the modal's query with an error, and the modal closes rather than stay blank.
        val main = ContentScreens.start(data(more = ""","alerts":[{"patientId":"P4471902","message":"Review how we use your data",
            "externalId":"a3","path":"gdprconsentmodal"}]"""), TestData.USER)
        main.onOptionsItemSelected(main.toolbar.menu.findItem(R.id.patient_alerts))
        val alerts = ContentScreens.next(main, AlertsActivity::class.java)
        ContentScreens.click(alerts, "Review how we use your data")
        val modal = ContentScreens.next(alerts, GDPRConsentModalActivity::class.java)
        AppRun.await("the consent modal stayed open") { modal.isFinishing.takeIf { it } }
    }

    @Test
    fun pushTokenIsRegisteredWithTheDeviceAndAMessageIsShown() {
        val data = data()
        StandIn.start(data)
        val service = Robolectric.buildService(PushNotificationService::class.java).create().get()
        // The push service (the host's part) hands the app its token, then, once signed in, a message.
        service.onNewToken("push-token-7")
        ContentScreens.start(data, TestData.USER)
        service.onMessageReceived(RemoteMessage.Builder("app@push").addData("title", "Your results are ready").addData("body", "Open the app to see them").build())
        ContentScreens.idle()
        val shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Your results are ready"), shown.map { it.extras.getString(Notification.EXTRA_TITLE) })
        assertEquals("push-token-7", ContentScreens.server.record().array("devices").getJSONObject(0).getString("Token"))
    }

    @Test
    fun appLinkOpensTheFeatureItsShortLinkStandsFor() {
        val main = ContentScreens.start(data(more = ""","links":{"consent":"https://lnk.portal.example/app?type=gdprconsentmodal&proxy=false"}""",
            graphql = """"aemGdprContent":{"dataConsentTitle":"Your data and your privacy"},"""), TestData.USER)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://applnk.portal.example:${URI(ContentScreens.server.httpUrl()).port}/consent"))
        assertEquals(AppLinksActivity::class.java.name, main.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // The link screen covers the main navigation, then hands over to it (single top): the main navigation
        // takes the intent, comes back to the front and opens the link's feature.
        AppRun.main.pause().stop()
        Robolectric.buildActivity(AppLinksActivity::class.java, link).setup()
        AppRun.main.newIntent(AppRun.started(MainNavigationActivity::class.java)).restart().start().resume()
        val consent = Robolectric.buildActivity(GDPRConsentModalActivity::class.java, AppRun.started(GDPRConsentModalActivity::class.java)).setup().get()
        ContentScreens.shows(consent, "Your data and your privacy")
    }

    @Test
    fun helpFromTheAccountMenuOpensTheOnlineServicesContact() {
        val account = openFromAccount(data(more = ""","application":{"stringValues":[{"Key":"ONLINESERVICESASSISTANT","Value":"https://help.example/online-services"}]}"""), "Get help")
        val help = ContentScreens.next(account, GetHelpActivity::class.java)
        // Titled with its name (its manifest label), not the app's.
        assertEquals(help.getString(R.string.fragment_profile_contact_us), help.supportActionBar?.title)
        // The last contact opens the online-services address the app service gives.
        val contact = help.getString(R.string.fragment_profile_contact_us_contact_mayo_clinic_mcosa)
        val list = Screens.until("the contacts") { Screens.views(help).filterIsInstance<RecyclerView>().firstOrNull { (it.adapter?.itemCount ?: 0) > 5 } }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        ContentScreens.click(help, contact)
        val opened = AppRun.await("no page opened") { generateSequence { shadowOf(help).nextStartedActivity }.firstOrNull { it.data != null } }
        assertEquals("https://help.example/online-services", opened.dataString)
    }
}
