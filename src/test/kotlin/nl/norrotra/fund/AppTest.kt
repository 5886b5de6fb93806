package nl.norrotra.fund

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView
import com.parse.resetParse
import nl.norrotra.fund.activities.MainActivity
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.stubs.StubServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

/** Runs the app from its manifest against the stand-in server, started fresh for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer()
        server.start()
    }

    @After
    fun stopServer() {
        server.stop()
        resetParse()
    }

    val app: FundApplication get() = RuntimeEnvironment.getApplication() as FundApplication

    fun signIn(user: String = "jan@example.nl", password: String = "geheim1") {
        Inject.instance.api.authenticate(user, password).toBlocking().first()
    }

    /** Starts an activity as the system would, from an intent the app built. */
    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** The intent a screen or the app hands the system next, once it has. */
    fun nextIntent(): Intent {
        waitFor("next screen") { Shadows.shadowOf(app).peekNextStartedActivity() != null }
        return Shadows.shadowOf(app).nextStartedActivity
    }

    fun <T : Activity> next(): T = start(nextIntent())

    /** Runs the main looper until the condition holds, while the io threads answer. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        fail("Timed out waiting for $what")
    }

    /** The texts a user sees on the screen, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun texts(activity: Activity, id: Int) = texts(activity.findViewById<View>(id))

    fun bold(text: TextView) = (text.typeface?.style ?: 0) and Typeface.BOLD != 0 || text.paint.isFakeBoldText

    fun <V : View> Activity.view(id: Int): V = findViewById<V>(id)!!

    /** A pull on the list, as the user's swipe gives it. */
    fun pullToRefresh(list: UltimateRecyclerView) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(list.mSwipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun rows(activity: Activity, listId: Int): RecyclerView = activity.view<UltimateRecyclerView>(listId).mRecyclerView

    /** The main screen, as sign-in opens it. */
    fun main(user: String = "jan@example.nl", password: String = "geheim1"): MainActivity {
        signIn(user, password)
        return start(Intent(app, MainActivity::class.java))
    }
}
