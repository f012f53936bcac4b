/*
 * Runs the logcat command as a child process writing to logcat.txt in the app's external files
 * directory, rotated across 2 files of 5120 KB each. startLogging replaces any running process,
 * then blocks its thread reading the process's error stream and relaying each line to Log.e. If
 * reading throws, it stops the process and schedules a restart after one second in GlobalScope,
 * replacing any pending restart. sInstance offers one shared logger; stopLogging destroys the
 * process and cancels a pending restart.
 */
package com.fenvilor.androidparent

import android.content.Context
import android.text.TextUtils
import android.util.Log
import java.io.IOException
import java.util.Scanner
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val TAG = "LogcatLogger"

class LogcatLogger {
    private val NUM_BUFFER_FILES = 2
    private val BUFFER_SIZE_KB = 5*1024
    private var mProcess: Process? = null
    private var restartJob: Job? = null

    companion object {
        val sInstance = LogcatLogger()  //Singleton-esque

        @JvmStatic
        fun startLogging(logger: LogcatLogger, context: Context) {
            if (logger.mProcess != null)
                logger.stopLogging()

            // If getExternalFilesDir returns null, the path becomes "null/logcat.txt".
            val outputFile = String.format("%s/logcat.txt", context.getExternalFilesDir(null))
            val cmds = arrayOf(
                "logcat",
                "-v",   // Output format
                "time",
                "-f",
                outputFile,
                "-n",
                "" + logger.NUM_BUFFER_FILES,
                "-r",
                "" + logger.BUFFER_SIZE_KB
            )
            Log.d(TAG, "Piping adb output to -> $outputFile")
            Log.d(TAG, TextUtils.join(" ", cmds))
            var logcatProc: Process? = null
            try {
                logcatProc = Runtime.getRuntime().exec(cmds)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            if (logcatProc != null) {
                logger.mProcess = logcatProc
                val scanner = Scanner(logcatProc.errorStream)
                try {
                    // hasNextLine blocks until logcat writes to stderr or exits, so this call does
                    // not return while the process runs.
                    while (scanner.hasNextLine()) {
                        Log.e(TAG, scanner.nextLine())
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "exception thrown during logging", e)  // log exception
                    logger.stopLogging()
                    logger.restartJob?.cancel()
                    logger.restartJob = GlobalScope.launch {
                        // wait before restarting logcat
                        delay(1000)
                        // Clears the handle first, so a stopLogging reached through the restart
                        // cannot cancel the coroutine that is running it.
                        clearRestartJob(logger)
                        startLogging(logger, context)
                    }
                }
            }
        }

    private fun clearRestartJob(logger: LogcatLogger) {
        logger.restartJob = null
    }
}

    fun stopLogging() {
        if (mProcess != null) {
            mProcess!!.destroy()
            mProcess = null
        }
        if (restartJob != null) {
            restartJob?.cancel()
            restartJob = null
        }
    }

}
