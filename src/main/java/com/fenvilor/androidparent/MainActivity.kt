/*
 * Hosts the app's single WebView. onCreate configures it, builds the preferences, and exposes a
 * ParentJavascriptInterface to pages as "Android". The same interface is registered with the token
 * cache until the activity is destroyed. The root HTML is then loaded asynchronously against
 * ROOT_URL. Back presses and pause/resume are forwarded into page script. For file uploads,
 * onShowFileChooser keeps the page's callback, the camera permission may be requested, and
 * launchFileChooser offers gallery or camera. onActivityResult hands the chosen URIs back and
 * clears the pending state.
 */
package com.fenvilor.androidparent

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.firebase.analytics.FirebaseAnalytics
import com.fenvilor.androidparent.notifications.FcmTokenCache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Used as both the base URL and the history URL of the loaded HTML, so relative links and the page
 * origin resolve against it.
 */
internal const val ROOT_URL = "https://app.familyapp.example"

class MainActivity : AppCompatActivity() {

	private lateinit var tokenCache: FcmTokenCache
	private lateinit var mLoadingAnimation: LoadingAnimation
	private lateinit var opPrefs: FenviLorPrefs
	/**
	 * Nullable so that calls after onDestroy or before assignment do nothing.
	 */
	private var mWebView: WebView? = null

	/**
	 * The page's pending upload callback, set by onShowFileChooser and cleared once a result is
	 * delivered or the chooser cannot start.
	 */
	private var uploadMessage: ValueCallback<Array<Uri>>? = null
	/**
	 * Set only when a camera output file was created; used only if the returned intent carries no
	 * data.
	 */
	private var photoURI: Uri? = null

	private lateinit var firebaseAnalytics: FirebaseAnalytics

	@SuppressLint("SetJavaScriptEnabled")
	override fun onCreate(state: Bundle?) {
		super.onCreate(state)
		setContentView(R.layout.activity_main)
		firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)

		mLoadingAnimation = LoadingAnimation(this)

		val webView = findViewById<WebView>(R.id.webView)
		with(webView.settings) {
			javaScriptEnabled = true
			databaseEnabled = true
			domStorageEnabled = true
			allowContentAccess = true
			allowFileAccessFromFileURLs = false
			allowUniversalAccessFromFileURLs = false
			// Prefixes the default agent, giving FenviLor_Android/<version> | <default agent>.
			userAgentString = "$USER_AGENT_NAME/${BuildConfig.VERSION_NAME} | $userAgentString"
		}

		val sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
		// Constructing this runs the UDID setup and the migration, so the dotted lookup below
		// already sees the combined "account" entry.
		opPrefs = FenviLorPrefs(sharedPrefs, contentResolver)
		tokenCache = FcmTokenCache(applicationContext)

		val accountId = opPrefs.getPref("account.accountId")
		firebaseAnalytics.setUserId(accountId)

		// The script runner posts a JsEvaluationTask to the WebView's thread. If it is invoked
		// before mWebView is assigned below, or after onDestroy, the script is dropped.
		val jsiFcm = ParentJavascriptInterface(this, tokenCache, opPrefs, { js ->
			mWebView?.post(JsEvaluationTask(this, js))
		})

		tokenCache.add(jsiFcm)
		// On destroy the interface leaves the token cache, so the cache no longer reaches this
		// activity.
		lifecycle.addObserver(object : LifecycleObserver {

			@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
			fun onDestroy() {
				lifecycle.removeObserver(this)
				tokenCache.remove(jsiFcm)
			}
		})

		webView.addJavascriptInterface(jsiFcm, "Android")
		webView.webViewClient = ParentWebViewClient(opPrefs, assets)
		webView.webChromeClient = object : WebChromeClient() {

			// Acts as a latch: once progress reaches 100, later page loads no longer drive the
			// loading animation.
			private var disableProgress = false

			override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
				super.onConsoleMessage(consoleMessage)
				if (consoleMessage != null) {
					// Produces lines such as app.js (12): message, logged at the matching Android
					// level; a null level is logged as info.
					val logLine = consoleMessage.sourceId() + " (" + consoleMessage.lineNumber() + ")" + ": " + consoleMessage.message()
					when (consoleMessage.messageLevel()) {
						ConsoleMessage.MessageLevel.DEBUG -> Log.d(TAG, logLine)
						ConsoleMessage.MessageLevel.ERROR -> Log.e(TAG, logLine)
						ConsoleMessage.MessageLevel.LOG -> Log.i(TAG, logLine)
						ConsoleMessage.MessageLevel.TIP -> Log.v(TAG, logLine)
						ConsoleMessage.MessageLevel.WARNING -> Log.w(TAG, logLine)
						null -> Log.i(TAG, logLine)
					}
				}
				return false
			}

			override fun onProgressChanged(view: WebView, newProgress: Int) {
				if (disableProgress) {
					return
				}
				mLoadingAnimation.updateProgress(newProgress)
				if (newProgress >= 100) {
					disableProgress = true
				}
			}

			// The callback is stored before any permission prompt so it is still available when
			// the result arrives. Returning true means the app takes responsibility for answering
			// it.
			override fun onShowFileChooser(webview: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
				setUploadMessage(filePathCallback)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The answer arrives in onRequestPermissionsResult, which continues with
					// either the full chooser or a plain file browser.
					if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(arrayOf(android.Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
					} else {
						launchFileChooser()
					}
				} else {
					launchFileChooser()
				}
				return true
			}
		}
		mWebView = webView

		val sdkInt = Build.VERSION.SDK_INT

		val colorPrimary = if (sdkInt >= Build.VERSION_CODES.M) {
			ResourcesCompat.getColor(resources, R.color.deepBlue, null)
		} else {
			@Suppress("DEPRECATION") resources.getColor(R.color.deepBlue)
		}
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
		window.statusBarColor = colorPrimary

		val appName = "FenviLor"
		// From Android P a resource id is passed; earlier versions need the icon decoded into a
		// bitmap.
		with(if (sdkInt >= Build.VERSION_CODES.P) ActivityManager.TaskDescription(appName, R.drawable.fenvilor_256, colorPrimary) else ActivityManager.TaskDescription(appName, BitmapFactory.decodeResource(resources, R.drawable.fenvilor_256), colorPrimary)) {
			setTaskDescription(this)
		}

		GlobalScope.launch(Dispatchers.Main) {
			mLoadingAnimation.startAnimation()

			// Awaited on the main thread's coroutine. If the activity was destroyed meanwhile,
			// mWebView is null and nothing is loaded.
			val styledHtml = assets.loadRootHtmlAsync(opPrefs).await()
			mWebView?.loadDataWithBaseURL(ROOT_URL, styledHtml, null, "UTF-8", ROOT_URL)
		}

		// Clean up stale camera files
		GlobalScope.launch(Dispatchers.IO) {
			applicationContext.externalCacheDir?.let {
				@Suppress("BlockingMethodInNonBlockingContext")
				if (it.isDirectory) {
					it.listFiles()?.forEach { it2 ->
						if (it2.isFile) {
							it2.delete()
						}
					}
				}
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Nulling the field turns later lifecycle calls and posted scripts into no-ops.
		mWebView?.destroy()
		mWebView = null
	}

	override fun onBackPressed() {
		// The page decides: a result of "true" keeps the press in the page, while "false" or
		// "null" falls through to the default back action. With no WebView the press does nothing.
		mWebView?.evaluateJavascript("window.FENVILOR.onBackPressed();") { res ->
			if (res != null && !res.toBoolean()) {
				super.onBackPressed()
			}
		}
	}

	override fun onPause() {
		super.onPause()
		mWebView?.onPause()
		// These blur and focus events let the page react to the app moving to the background or
		// foreground.
		mWebView?.evaluateJavascript("window.dispatchEvent(new Event('blur'))", null)
	}

	override fun onResume() {
		super.onResume()
		mWebView?.onResume()
		mWebView?.evaluateJavascript("window.dispatchEvent(new Event('focus'))", null)
	}

	@Throws(IOException::class)
	fun createImageFile(): File {
		// Create an image file name
		val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
		// The prefix is JPEG_ plus the yyyyMMdd_HHmmss time and an underscore; createTempFile
		// appends random digits and .jpg.
		val imageFileName = "JPEG_${timeStamp}_"
		// Can be null, in which case createTempFile falls back to the default temporary directory.
		val storageDir = externalCacheDir
		return File.createTempFile(imageFileName, ".jpg", storageDir)
	}

	fun launchFileChooser() {
		val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
		contentSelectionIntent.type = "image/*"

		val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
		// An output file is attached only when some camera app can handle the intent, though the
		// camera intent is offered either way.
		if (takePictureIntent.resolveActivity(packageManager) != null) {
			// Create the File where the photo should go
			val photoFile: File? = try {
				createImageFile()
			} catch (ex: IOException) {
				// Error occurred while creating the File
				Log.e(TAG, "Image file creation error...", ex)
				null
			}

			// Continue only if the File was successfully created
			photoFile?.let {
				val authority = "com.fenvilor.androidparent.fileprovider"
				// getUriForFile throws unless this authority matches a FileProvider the app
				// declares.
				photoURI = FileProvider.getUriForFile(this, authority, it)
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
			}
		}

		val intentArray = arrayOf(takePictureIntent)

		// The content picker is the main choice; the camera intent appears as an extra initial
		// option.
		val chooserIntent = Intent.createChooser(contentSelectionIntent, "Select Image")
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

		try {
			startActivityForResult(chooserIntent, REQUEST_SELECT_FILE)
		} catch (e: ActivityNotFoundException) {
			uploadMessage = null
			Toast.makeText(applicationContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
			Log.e(TAG, "Cannot Open File Chooser", e)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
		super.onActivityResult(requestCode, resultCode, intent)

		// Both codes are handled alike; FILECHOOSER_RESULTCODE comes from the fallback browser
		// used when the camera is refused.
		if (requestCode == REQUEST_SELECT_FILE || requestCode == FILECHOOSER_RESULTCODE) {
			val results: Array<Uri> = if (resultCode == RESULT_OK) {
				var result: Uri? = intent?.data
				// A gallery pick returns its URI in data. A camera capture written to EXTRA_OUTPUT
				// returns none, so photoURI is used. A cancel gives an empty array.
				if (result == null && photoURI != null) { // from camera
					result = photoURI
				}
				if (result != null) arrayOf(result) else arrayOf()
			} else {
				arrayOf()
			}

			uploadMessage?.onReceiveValue(results)
			// Reset after delivery so the next chooser starts with no leftover photo or callback.
			photoURI = null
			uploadMessage = null

		} else {
			Log.e(TAG, "Unknown request code in onActivityResult: $requestCode")
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
			if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchFileChooser()
			} else {
				// With the camera refused, only a plain image browser is offered.
				val intent = Intent(Intent.ACTION_GET_CONTENT)
				intent.addCategory(Intent.CATEGORY_OPENABLE)
				intent.type = "image/*"
				startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE)
			}
		}
	}

	fun setUploadMessage(uploadMessage: ValueCallback<Array<Uri>>?) {
		this.uploadMessage = uploadMessage
	}

	companion object {
		/**
		 * The three request codes (1, 42, 100) are distinct, so each result handler can tell them
		 * apart.
		 */
		private const val FILECHOOSER_RESULTCODE = 1
		const val PERMISSIONS_REQUEST_CAMERA = 42
		const val PREFS_NAME = "FenviLorParentPrefs"
		const val REQUEST_SELECT_FILE = 100
		const val TAG = "MainActivity"
		const val USER_AGENT_NAME = "FenviLor_Android"

		/**
		 * Returns null once the activity has been destroyed.
		 */
		@JvmStatic
		fun getWebView(activity: MainActivity): WebView? = activity.mWebView
	}
}
