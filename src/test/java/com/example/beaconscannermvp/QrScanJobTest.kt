package com.example.beaconscannermvp

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** There is no camera: this keeps the analyzer that the app gives ImageAnalysis, so a test can feed it frames. */
@Implements(ImageAnalysis::class)
class ShadowImageAnalysis {
    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        lastAnalyzer = analyzer
    }

    companion object {
        var lastAnalyzer: ImageAnalysis.Analyzer? = null
    }
}

/** A camera frame (its Y plane) showing a QR code with [text], as the device would deliver it. */
fun qrFrame(text: String): ImageProxy {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
    val luma = ByteBuffer.allocate(240 * 240)
    for (y in 0 until 240) for (x in 0 until 240) luma.put(if (matrix[x, y]) 0 else -1)
    luma.flip()
    fun <T> proxy(type: Class<T>, answer: (String) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> answer(method.name) })
    val plane = proxy(ImageProxy.PlaneProxy::class.java) {
        mapOf("getBuffer" to luma, "getRowStride" to 240, "getPixelStride" to 1)[it]
    }
    return proxy(ImageProxy::class.java) { mapOf("getWidth" to 240, "getHeight" to 240, "getPlanes" to arrayOf(plane))[it] }
}

/** Job 9 of shared/JOBS.md: the QR scanner behind "Skaner QR". */
@RunWith(RobolectricTestRunner::class)
class QrScanJobTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private fun scan(text: String) {
        compose.onNodeWithContentDescription("Otwórz skaner kodów QR").performScrollTo().performClick()
        compose.waitForText("Zamknij skaner")
        ShadowImageAnalysis.lastAnalyzer!!.analyze(qrFrame(text))
    }

    @Test fun aKnownCodeStartsNavigationAndAnUnknownOneChangesNothing() {
        compose.chooseLocation("Wejście")
        compose.onNodeWithContentDescription("Otwórz skaner kodów QR").performScrollTo().performClick()
        compose.onNodeWithText("Zamknij skaner").performClick()
        compose.waitForDescription("Otwórz skaner kodów QR")
        scan("QR-NIEZNANY")
        compose.waitForDescription("Otwórz skaner kodów QR")
        assertEquals("Nieznany kod QR.", spoken().last())
        assertEquals("MENU", compose.activity.appMode)
        scan("QR-KASA")
        compose.waitForText("Cel: Kasa")
        assertEquals("NAVIGATING", compose.activity.appMode)
        assertEquals(3, compose.activity.selectedTarget?.nodeId)
    }
}
