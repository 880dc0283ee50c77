package com.valvirix.sactin

import android.os.Looper
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import com.valvirix.portalstub.PortalServer
import com.valvirix.sactin.Common.SharedPrefManager
import org.junit.rules.ExternalResource
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.net.URI

/** Starts the portal stand-in with fresh data where the "sactin.server" setting points, for each test. */
class PortalRule : ExternalResource() {
    lateinit var server: PortalServer

    override fun before() {
        // FileProvider keeps its roots in a static cache, but each test has its own storage folders.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        server = PortalServer(PortalServer.defaultData())
        // Only the port of the setting is used, and the server listens on loopback only.
        server.start(URI(System.getProperty("sactin.server")).port)
    }

    override fun after() = server.stop()
}

/**
 * The server finds the user by this token in its users data.
 */
const val TEACHER_TOKEN = "teacher-token"
const val STUDENT_TOKEN = "student-token"

/** Saves the signed-in user as the sign-in screen would. */
fun signIn(id: Int, role: Int, token: String) {
    val user = SharedPrefManager.User()
    user.id = id
    user.role = role
    user.token = token
    SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user)
}

/**
 * Role 2 is the one the server allows to save homework replies. Role 3 is used for the student.
 */
fun signInTeacher() = signIn(1, 2, TEACHER_TOKEN)
fun signInStudent() = signIn(11, 3, STUDENT_TOKEN)

/**
 * Sends [request], waits until its reply is posted to the main looper (nothing else may post then),
 * closes [screen] as leaving it does, then lets the reply run.
 */
fun leaveBeforeReply(screen: ActivityController<*>, request: () -> Unit) {
    // Runs what is already queued, so that it is not taken for the reply.
    shadowOf(Looper.getMainLooper()).idle()
    request()
    val end = System.currentTimeMillis() + 10_000
    // The main looper stays idle until the reply is posted.
    while (shadowOf(Looper.getMainLooper()).isIdle) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
    }
    screen.pause().stop().destroy()
    // The reply then runs against the destroyed screen.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until the condition holds, so that replies from the portal are delivered. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Ten seconds in all.
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        // The pause lets requests on other threads move on.
        Thread.sleep(10)
    }
}
