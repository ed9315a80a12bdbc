/*
 * Checks that CameraOverlapFragment opens the front camera when its surface is created and
 * previews it 640 wide with display orientation 90. It also checks that a tap on the camera view
 * releases that camera and previews the back one instead.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraOverlapFragmentTest {

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Both cameras report a sensor orientation of 270.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void previewsTheFrontCameraAndATapSwitchesToTheBackOne() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraOverlapFragment fragment = new CameraOverlapFragment();
        // commitNow attaches the fragment at once, so its views and camera holder exist for the
        // lines that follow.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        for (SurfaceHolder.Callback callback : shadowOf(fragment.cameraView).getFakeSurfaceHolder().getCallbacks()) {
            // Calling the registered callbacks by hand plays the surface being created, which is
            // what opens the camera.
            callback.surfaceCreated(fragment.cameraHolder);
        }
        // The shadow camera offers no picture size 1280 wide: the preview still starts.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(fragment.camera).isPreviewing());
        assertEquals(640, fragment.camera.getParameters().getPreviewSize().width);
        assertEquals(90, shadowOf(fragment.camera).getDisplayOrientation());

        // Kept so the test can check that the tap released this camera and not the new one.
        Camera front = fragment.camera;
        fragment.cameraView.performClick();
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(fragment.camera).isPreviewing());
    }
}
