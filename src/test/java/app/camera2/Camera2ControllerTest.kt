/*
 * Registers a single camera "0" with sensor orientation 270 in the shadow CameraManager. It checks
 * that Camera2Controller reads that orientation by index, opens the camera and toggles its torch.
 * Each setFlash returns the new torch state, which the manager then reports.
 */
package app.camera2

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class Camera2ControllerTest {

    @Test
    fun opensTheIndexedCameraAndTogglesItsTorch() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
        shadowOf(manager).addCamera("0", characteristics)

        val controller = Camera2Controller(context)
        assertEquals(270, controller.getOrientation(0))
        // Opened before setFlash, whose torch toggles act on this camera.
        controller.open(0)

        assertTrue(controller.setFlash(0))
        assertTrue(shadowOf(manager).getTorchMode("0"))
        // A second call turns the torch off again and returns false.
        assertFalse(controller.setFlash(0))
        assertFalse(shadowOf(manager).getTorchMode("0"))
    }
}
