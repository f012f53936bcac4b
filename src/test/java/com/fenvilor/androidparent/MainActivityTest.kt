/*
 * Drives MainActivity under Robolectric and checks both sides of the page bridge. One side is the
 * scripts and pages the activity hands to the shadow WebView; the other is the calls the page
 * makes through the ParentJavascriptInterface the activity registers. Each test builds its own
 * activity through start(), which must run before webView or android are read. Tests wait on the
 * paused main looper with waitFor rather than fixed sleeps. The preferences file named
 * MainActivity.PREFS_NAME is the state shared by the page, FenviLorPrefs and later starts.
 */
package com.fenvilor.androidparent

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import c1.r_2
import com.fenvilor.androidparent.notifications.FcmTokenCache
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * The page's calls and the app's own work, through MainActivity as Robolectric builds it from the
 * manifest.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * This is the Robolectric application, the same one MainActivity gets, so preferences and
     * Settings written through it are what the activity reads.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * These four are set by start(), and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var webView: ShadowWebView
    private lateinit var android: ParentJavascriptInterface

    @Before
    fun setUp() {
        // The loading animation loops until progress 100, which no page reports here: frames wait
        // for the clock (idleFor) instead of advancing it, so that idling ends.
        ShadowChoreographer.setPaused(true)
    }

    private fun start() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // WebView is configured before its shadow is read.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        // Yields the object the activity registered under NAME; if none was registered, the cast
        // fails here.
        android = webView.getJavascriptInterface(ParentJavascriptInterface.NAME) as ParentJavascriptInterface
    }

    /**
     * Each round advances the paused main looper 10 ms of fake time and sleeps 10 ms of real time,
     * so both looper tasks and other threads make progress. The wait fails with "timed out" after
     * 5 s of wall time.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun loadedPage(): String {
        // Waits for the activity's loadDataWithBaseURL call, which may come after setup returns.
        waitFor { webView.lastLoadDataWithBaseURL != null }
        return webView.lastLoadDataWithBaseURL.data
    }

    private fun prefs() = context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)

    @Test
    fun appStartSetsUpWindowWebViewAndPage() {
        // A file with a JPEG_ name is placed in the external cache, and start is expected to
        // delete it.
        val stale = File(context.externalCacheDir, "JPEG_old_.jpg").apply { writeText("x") }
        // The value is stored as a JavaScript literal, not JSON, and the injected page must carry
        // it unchanged.
        prefs().edit().putString("user", "{name: 'Ann'}").apply()
        start()

        val deepBlue = context.getColor(R.color.deepBlue)
        assertEquals(deepBlue, activity.window.statusBarColor)
        // Activity keeps the last setTaskDescription value in its private mTaskDescription field,
        // which is read here by reflection.
        val task = ReflectionHelpers.getField<ActivityManager.TaskDescription>(activity, "mTaskDescription")
        assertEquals("FenviLor", task.label)
        assertEquals(deepBlue, task.primaryColor)
        val settings = activity.findViewById<WebView>(R.id.webView).settings
        assertTrue(settings.javaScriptEnabled)
        assertTrue(settings.userAgentString.startsWith("FenviLor_Android/1.0.29 | "))
        assertTrue(webView.webViewClient is ParentWebViewClient)
        val page = loadedPage()
        assertEquals(ROOT_URL, webView.lastLoadDataWithBaseURL.baseUrl)
        assertTrue(page.contains("w.FENVILOR.logout = Android.logout.bind(Android);"))
        // The stored user literal appears as it is, with a trailing comma, as the last entry
        // before the script and head close.
        assertTrue(page.contains("user: {name: 'Ann'},};\n}(window));</script></head>"))
        // The check is polled, so the delete may finish after start returns.
        waitFor { !stale.exists() }
    }

    @Test
    fun loadingAnimationRunsBelow100AndStopsAt100() {
        start()
        val chrome = webView.webChromeClient
        // The splash, the bubbles and the progress bar are shown and hidden together.
        val views = listOf(R.id.splashLayout, R.id.loadingBubblesLayout, R.id.pbWebView).map { activity.findViewById<View>(it) }
        val bubble = activity.findViewById<ImageView>(R.id.loadingBubble1).drawable
        val looper = shadowOf(Looper.getMainLooper())

        chrome.onProgressChanged(activity.findViewById(R.id.webView), 40)
        assertTrue(views.all { it.visibility == View.VISIBLE })
        // With frames paused, idleFor moves the clock and runs the frames that fall due. Two
        // samples 300 ms apart differ only if the fade is animating.
        looper.idleFor(Duration.ofMillis(500))
        val midFade = bubble.alpha
        looper.idleFor(Duration.ofMillis(300))
        assertNotEquals(midFade, bubble.alpha)

        // Progress 100 hides all three views and stops the animation, so the alpha no longer
        // changes.
        chrome.onProgressChanged(activity.findViewById(R.id.webView), 100)
        assertTrue(views.all { it.visibility == View.GONE })
        val stopped = bubble.alpha
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(stopped, bubble.alpha)

        // A lower progress reported after 100 does not bring the views back.
        chrome.onProgressChanged(activity.findViewById(R.id.webView), 30)
        assertTrue(views.all { it.visibility == View.GONE })
    }

    @Test
    fun webViewClientAnswersTheRootUrlWithThePatchedPage() {
        start()
        val view = activity.findViewById<WebView>(R.id.webView)
        val client = webView.webViewClient
        val root = client.shouldInterceptRequest(view, request("$ROOT_URL/"))
        assertEquals("text/html", root.mimeType)
        assertTrue(root.data.reader().readText().contains("w.FENVILOR.initialState = {"))
        // A path under the root is not intercepted, and the default client answers null.
        assertNull(client.shouldInterceptRequest(view, request("$ROOT_URL/app.js")))
    }

    /**
     * ParentWebViewClient reads only getUrl; the other answers just satisfy the interface.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun pageStateIsSavedAndInjectedAtTheNextStart() {
        start()
        // Each of these keys is stored verbatim under its own name.
        for (key in listOf("user", "apps", "appMisc", "settings", "purchase", "geoUI")) {
            android.onStateChange(key, "{k: '$key'}")
            assertEquals("{k: '$key'}", prefs().getString(key, null))
        }
        // galleryUI is saved under its own key and also overwrites geoUI with the same value.
        android.onStateChange("galleryUI", "{k: 'gallery'}")
        assertEquals("{k: 'gallery'}", prefs().getString("galleryUI", null))
        assertEquals("{k: 'gallery'}", prefs().getString("geoUI", null))
        // An account state sets the analytics user id from accountId and puts the email in
        // r_2.userData under em.
        android.onStateChange("account", "{accountId: 'acc-1', email: 'ann@example.com'}")
        assertEquals("acc-1", FirebaseAnalytics.getInstance(context).userId)
        assertEquals("ann@example.com", r_2.userData.getString("em"))

        // The full teardown before the second start makes the page get built again from
        // preferences.
        controller.pause().stop().destroy()
        start()
        val page = loadedPage()
        assertTrue(page.contains("account: {accountId: 'acc-1', email: 'ann@example.com'},"))
        assertTrue(page.contains("galleryUI: {k: 'gallery'},geoUI: {k: 'gallery'},"))
    }

    @Test
    fun firstRunFixesTheUdidAndFoldsOldKeys() {
        // ANDROID_ID is set before FenviLorPrefs is first built, so it becomes the udid.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-id-1")
        // These are dotted keys that construction folds into the current ones; the email keeps its
        // quote and backslash exactly.
        prefs().edit()
            .putString("auth.accountId", "acc-7")
            .putString("user.email", "o'ld\\@example.com")
            .putString("geo.deselectedGeoUserIds", "[7]")
            .putBoolean("geo.isPlacesVisible", false)
            .putString("geo.mapTypeId", "roadmap")
            .putString("settings.stripe", "pk")
            .apply()
        val first = FenviLorPrefs(prefs(), context.contentResolver)
        assertEquals("android-id-1", first.udid)
        assertEquals("acc-7", first.getPref("account.accountId"))
        assertEquals("o'ld\\@example.com", first.getPref("account.email"))
        // No old key feeds parentSecret, so it stays absent.
        assertNull(first.getPref("account.parentSecret"))
        // The geo keys become one tab-indented literal. deselectedGeoUserIds is renamed
        // deselectedUserIds, and areAllUsersSelected comes out true even though no old key held
        // it.
        assertEquals(
            "{\n\tareAllUsersSelected: true,\n\tdeselectedUserIds: [7],\n\tisPlacesVisible: false,\n\tmapTypeId: 'roadmap'\n}",
            first.getPref("geoUI"))
        // Folded keys are removed, and settings.stripe is removed too.
        for (old in listOf("auth.accountId", "user.email", "geo.isPlacesVisible", "geo.mapTypeId", "settings.stripe")) {
            assertFalse(old, prefs().contains(old))
        }

        // Once stored, the udid survives a changed ANDROID_ID.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-id-2")
        assertEquals("android-id-1", FenviLorPrefs(prefs(), context.contentResolver).udid)
        prefs().edit().clear().apply()
        // With no stored udid and an empty ANDROID_ID, a 36-character id is made instead.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "")
        assertEquals(36, FenviLorPrefs(prefs(), context.contentResolver).udid.length)
    }

    @Test
    fun deviceAttributesDescribeTheApp() {
        start()
        val json = JsonParser.parseString(android.getDeviceAttributes()).asJsonObject
        // The key set must match exactly, so adding or dropping an attribute fails here.
        assertEquals(setOf("udid", "app", "appVersion", "make", "model", "os", "osVersion", "version"), json.keySet())
        assertEquals(prefs().getString("UDID", null), json["udid"].asString)
        assertEquals("com.fenvilor.androidparent", json["app"].asString)
        assertEquals("android", json["os"].asString)
    }

    @Test
    fun pushTokenReachesCacheAndPageAndLogoutDeletesIt() {
        start()
        // A second cache over the same preferences file sees what the activity stores.
        val cache = FcmTokenCache(context)
        android.fcmTokenSubscribe()
        waitFor { cache.getToken() != null && webView.lastEvaluatedJavascript == "window.FENVILOR.onFcmToken('${cache.getToken()}');" }
        val token = cache.getToken()

        // The same token again is not new to the cache: the page is told all the same.
        activity.findViewById<WebView>(R.id.webView).evaluateJavascript("marker", null)
        android.fcmTokenSubscribe()
        waitFor { webView.lastEvaluatedJavascript == "window.FENVILOR.onFcmToken('$token');" }

        // Logout deletes the token, and subscribing again then yields a different one.
        android.logout()
        waitFor { cache.getToken() == null }
        android.fcmTokenSubscribe()
        waitFor { cache.getToken() != null }
        assertNotEquals(token, cache.getToken())
    }

    /**
     * Filled by the chooser's ValueCallback and reset by each showChooser, so an earlier answer
     * cannot satisfy a later check.
     */
    private var picked: Array<Uri>? = null

    private fun showChooser() {
        picked = null
        // The WebView and the chooser params are null, so the chrome client must work without
        // them.
        webView.webChromeClient.onShowFileChooser(null, ValueCallback { picked = it }, null)
    }

    @Test
    fun fileChooserOffersCameraAndGalleryAndAnswersThePage() {
        // Makes an image capture activity resolvable before the chooser is built.
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        start()
        val shadowActivity = shadowOf(activity)

        showChooser()
        val request = shadowActivity.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Robolectric does not answer permission requests by itself, so the grant and the result
        // call are made here by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val chooser = shadowActivity.nextStartedActivityForResult
        // The camera intent is the chooser's first initial intent, and its EXTRA_OUTPUT is the
        // photo uri the page later receives.
        val camera = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.fenvilor.androidparent.fileprovider", photo.authority)
        // RESULT_OK without data answers the page with the prepared photo uri.
        shadowActivity.receiveResult(chooser.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(photo), picked!!.toList())

        val gallery = Uri.parse("content://media/external/images/1")
        showChooser()
        shadowActivity.receiveResult(shadowActivity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(gallery))
        assertEquals(listOf(gallery), picked!!.toList())

        showChooser()
        // Cancelling still calls the page back, with an empty array rather than null.
        shadowActivity.receiveResult(shadowActivity.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, picked!!.size)
    }

    @Test
    fun fileChooserIsGalleryOnlyWhenTheCameraIsDenied() {
        start()
        val shadowActivity = shadowOf(activity)
        showChooser()
        val request = shadowActivity.lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val chooser = shadowActivity.nextStartedActivityForResult.intent
        // When the camera is denied, the chooser carries no camera intent and offers only
        // GET_CONTENT.
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val gallery = Uri.parse("content://media/external/images/2")
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, Intent().setData(gallery))
        assertEquals(listOf(gallery), picked!!.toList())
    }

    @Test
    fun backAsksThePageFirst() {
        start()
        activity.onBackPressed()
        assertEquals("window.FENVILOR.onBackPressed();", webView.lastEvaluatedJavascript)
        // When the page answers true it has handled back, so the activity stays.
        webView.lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        // WebView reports an undefined result as "null", and the activity then finishes.
        webView.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pauseAndResumeReachWebViewAndPage() {
        start()
        controller.pause()
        assertTrue(webView.wasOnPauseCalled())
        // Pausing tells the page through a window blur event, and resuming through a focus event.
        assertEquals("window.dispatchEvent(new Event('blur'))", webView.lastEvaluatedJavascript)
        controller.resume()
        assertTrue(webView.wasOnResumeCalled())
        assertEquals("window.dispatchEvent(new Event('focus'))", webView.lastEvaluatedJavascript)
    }

    @Test
    fun logcatRunsToTheExternalFilesFolderUntilStopped() {
        val logger = LogcatLogger()
        // startLogging blocks until it is stopped, so it runs on its own thread.
        val logging = Thread { LogcatLogger.startLogging(logger, context) }.apply { start() }
        val log = File(context.getExternalFilesDir(null), "logcat.txt")
        // Stopped once startLogging holds the process that writes the log.
        waitFor { log.exists() && log.length() > 0 && ReflectionHelpers.getField<Process?>(logger, "mProcess") != null }
        // stopLogging must end startLogging, and join then checks that it did so within 5 s.
        logger.stopLogging()
        logging.join(5000)
        assertFalse(logging.isAlive)
    }
}
