package com.example.beaconscannermvp.ui.screens

import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.beaconscannermvp.ui.theme.AccentCyan
import com.example.beaconscannermvp.ui.theme.TextSecondary
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.util.concurrent.Executor

/**
 * The camera preview with QR analysis on [cameraExecutor], bound to the lifecycle while shown. The
 * first decoded text goes to onCode on the main thread; the close button calls onClose.
 */
@Composable
fun QrScannerScreen(cameraExecutor: Executor, onCode: (String) -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val preview = remember { Preview.Builder().build() }
    val analysis = remember {
        ImageAnalysis.Builder().build().apply {
            setAnalyzer(cameraExecutor, QrCodeAnalyzer(ContextCompat.getMainExecutor(context), onCode))
        }
    }
    DisposableEffect(lifecycleOwner) {
        val provider = ProcessCameraProvider.getInstance(context)
        val main = ContextCompat.getMainExecutor(context)
        provider.addListener({
            // Without a camera (or its permission) the screen stays open with an empty preview.
            try {
                provider.get().bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            } catch (e: Exception) {
                Log.w("BeaconDebug", "Camera unavailable: ${e.message}")
            }
        }, main)
        onDispose { provider.addListener({ runCatching { provider.get().unbind(preview, analysis) } }, main) }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Skaner QR", color = AccentCyan, style = MaterialTheme.typography.titleMedium)
        AndroidView(
            factory = { ctx -> PreviewView(ctx).also { preview.setSurfaceProvider(it.surfaceProvider) } },
            modifier = Modifier.fillMaxWidth().weight(1f)
        )
        OutlinedButton(
            onClick = onClose,
            modifier = Modifier.fillMaxWidth().height(64.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = TextSecondary)
        ) {
            Icon(Icons.Default.Close, null, modifier = Modifier.size(28.dp))
            Spacer(modifier = Modifier.width(8.dp))
            Text("Zamknij skaner", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Decodes QR codes from each frame's luminance (Y) plane with ZXing; the first text found goes to onCode. */
class QrCodeAnalyzer(private val mainExecutor: Executor, private val onCode: (String) -> Unit) : ImageAnalysis.Analyzer {
    private val reader = QRCodeReader()
    @Volatile private var found = false

    override fun analyze(image: ImageProxy) {
        image.use {
            if (found) return
            val plane = image.planes[0]
            val data = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
            val source = PlanarYUVLuminanceSource(
                data, plane.rowStride, image.height, 0, 0, image.width, image.height, false
            )
            val text = try {
                reader.decode(BinaryBitmap(HybridBinarizer(source))).text
            } catch (e: ReaderException) {
                return
            }
            found = true
            mainExecutor.execute { onCode(text) }
        }
    }
}
