/*
 * Starts the main screen after signInStudent, draws the whole window into a bitmap and saves it as
 * a PNG under target/screens.
 */
package com.valvirix.sactin

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start under Robolectric: `mvn -B test -Dtest=AppStart` (see README.md). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @get:Rule val portal = PortalRule()

    @Test
    fun start() {
        signInStudent()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.window.decorView
        // The bitmap matches the decor view's laid-out size, which the qualifiers set to 360 by
        // 640 dp at xhdpi, or 720 by 1280 pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/screens/main.png").absoluteFile
        // The folder is created first because opening the output stream fails when its parent is
        // missing.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: $file")
    }
}
