/*
 * The README's start, not a test (surefire runs it only when named): the app in its host here,
 * Robolectric, as a device starts it (the manifest's application, the startup provider, then the
 * launcher activity), signed in to the stand-in cloud as the family owner. Prints what the screen
 * shows.
 */
package app.lorsaza.calendar.phone

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneStart {
    @get:Rule val host = PhoneHost()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val activity = host.launch().get()
        // The screen is complete once the offers have come from the cloud and Play.
        runCatching { compose.waitUntil(10_000) { compose.onAllNodes(hasText("per month", substring = true)).fetchSemanticsNodes().isNotEmpty() } }
        println("Screen of ${activity.javaClass.name}, signed in at ${host.cloud.address} as the owner of ${host.application.model.state.value.snapshot?.household?.id}:")
        println(compose.onRoot().printToString())
    }
}
