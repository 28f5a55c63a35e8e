/*
 * Renders the first real screen for a visual check, following the launcher's started intent
 * instead of naming the next activity, so a change in the launch chain is followed.
 */
package com.melretix.wallpaper.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): Robolectric as the host launches the manifest's launcher activity, lets the
 * main looper run until it starts the next activity, launches that one and renders its window to
 * target/start.png. Run only when named: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = launch(launcher)
        var next: Intent? = null
        // Loops until the launcher starts another activity; if it never does, the test never ends.
        while (next == null) {
            idle()
            next = shadowOf(splash).nextStartedActivity
        }
        val main = launch(next)
        // Twenty idles with sleeps give posted and background work time before the window is
        // drawn.
        repeat(20) { idle() }
        val view = main.window.decorView
        // The size comes from the laid-out decor view; a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is resolved against the directory the test runs from.
        val file = File("target/start.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${launcher.component!!.className} -> ${next.component!!.className}: $file")
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // Real time passes between idles, so work on other threads can post back before the next
        // pass.
        Thread.sleep(50)
    }
}
