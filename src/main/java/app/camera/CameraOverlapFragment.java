/*
 * Shows a live camera preview on one SurfaceView, with a translucent second SurfaceView above it,
 * and passes preview frames to a callback the caller supplies. The camera's life follows the
 * preview surface: creation opens the camera of the current facing, a size change recomputes the
 * scale matrix and reconfigures the preview, and destruction releases the camera. openCamera frees
 * any held camera, opens one of the wanted facing, binds it to the surface holder and calls
 * startPreview. Tapping the preview swaps between front and back, and the previewing flag decides
 * whether onResume reopens.
 */
package app.camera;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.caltetix.biobridge.R;

import java.util.List;

public class CameraOverlapFragment extends Fragment {
    public Camera camera = null;
    public Camera.CameraInfo cameraInfo = null;
    /**
     * Set to 1 whenever startPreview runs, even with no camera, and back to 0 only when the
     * surface is destroyed; onResume reopens the camera only while it is 1.
     */
    public int previewing = 0;

    public SurfaceView cameraView = null;
    public SurfaceView overlapView = null;
    public SurfaceHolder cameraHolder = null;

    public Matrix scaleMatrix = new Matrix();

    public final int previewWidth = 640;
    public final int previewHeight = 480;

    //open which camera
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public Camera.PreviewCallback previewCallback;

    /**
     * Releases the held camera first, clearing its callback before stopping it. It then opens the
     * first camera of the requested facing that opens without a RuntimeException, and tries the
     * next camera of that facing if one fails. A failure in setPreviewDisplay, including the case
     * where no camera opened, ends in the catch, which releases any camera that did open and
     * leaves the field null.
     */
    private void openCamera(int camera_facing){
        if(camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();

        for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if(info.facing == camera_facing) {
                try {
                    camera = Camera.open(i);
                    // The break stops the loop before getCameraInfo can overwrite info, so
                    // cameraInfo describes the camera that was actually opened.
                    cameraInfo = info;
                    break;
                } catch (RuntimeException e) {
                    camera = null;
                    e.printStackTrace();
                }
            }
        }

        try {
            camera.setPreviewDisplay(cameraHolder);
            startPreview();
        }catch (Exception e){
            if(camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    public static void refreshPreview(CameraOverlapFragment self){
        self.startPreview();
    }

    public static void reopenCamera(CameraOverlapFragment self, int camera_facing){
        self.openCamera(camera_facing);
    }

    /**
     * Reads the camera's parameters, changes them, writes them back with one setParameters call,
     * then installs the callback and starts frames. Any exception is only printed, and the steps
     * after it are skipped.
     */
    private void startPreview() {
        previewing = 1;
        if(camera == null)
            return;

        try {
            Camera.Parameters parameters = camera.getParameters();

            List<String> modes = parameters.getSupportedFlashModes();
            // getSupportedFlashModes gives null for cameras without a flash, so the null check has
            // to come before contains.
            if(modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            List<Camera.Size> Piczsizes = camera.getParameters().getSupportedPictureSizes();

            for(int i = 0; i < sizes.size(); i++){
                Camera.Size size = sizes.get(i);
            }
            parameters.setPreviewSize(previewWidth, previewHeight);

            // pick the first picture size at least 1280 wide; without one the default size stays
            Camera.Size bestsize = null;
            for(int i = 0; i < Piczsizes.size(); i++){
                Camera.Size size = Piczsizes.get(i);
                if(bestsize == null && size.width >= 1280)
                    bestsize = size;
            }
            if(bestsize != null)
                parameters.setPictureSize(bestsize.width, bestsize.height);

            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
                parameters.set("orientation", "portrait");
                parameters.set("rotation",90);

                int degrees = cameraInfo.orientation;
                if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                    // For example, a front sensor mounted at 270 gives (360 - 270) % 360 = 90, and
                    // a mount of 0 gives 0 rather than 360 because of the modulo.
                    degrees = (360 - degrees) % 360;
                }
                camera.setDisplayOrientation(degrees);
            }else {
                parameters.set("orientation", "landscape");
                camera.setDisplayOrientation(0);
            }

            // Only the back camera gets a focus mode; the front camera keeps its default.
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                List<String> FocusModes = parameters.getSupportedFocusModes();
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO); // 1连续对焦
                } else {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }

            camera.setParameters(parameters);

            // The callback is reinstalled on every start because openCamera and the release paths
            // clear it.
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();

            Camera.Size size = camera.getParameters().getPreviewSize();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Matrix getScaleMatrix(){
        return scaleMatrix;
    }

    /**
     * Stores the callback for later starts, and attaches it at once if a camera is already open.
     */
    public void setPreviewCallback(Camera.PreviewCallback cb){
        previewCallback = cb;
        if(camera != null)
            camera.setPreviewCallback(previewCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_overlap, container, false);
        cameraView = (SurfaceView)view.findViewById(R.id.surfaceViewCamera);
        overlapView = (SurfaceView)view.findViewById(R.id.surfaceViewOverlap);
        // Putting the overlap surface on top with a translucent format lets whatever is drawn on
        // it show over the camera preview.
        overlapView.setZOrderOnTop(true);
        overlapView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        cameraHolder = cameraView.getHolder();
        cameraView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                else
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

                reopenCamera(CameraOverlapFragment.this, cameraFacing);
            }
        });
        cameraHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Clearing the field first makes openCamera skip its release step and open
                // directly.
                camera = null;
                reopenCamera(CameraOverlapFragment.this, cameraFacing);
            }

            @Override
            public void surfaceChanged(SurfaceHolder p1, int format, int width, int height) {
                // Divides width by previewHeight and height by previewWidth, which treats the
                // preview as turned to portrait, 480 wide by 640 tall. For example, a 1080 by 1440
                // surface gives a scale of 2.25 on both axes.
                scaleMatrix.setScale((float) width / (float) previewHeight, (float) height / (float) previewWidth);
                refreshPreview(CameraOverlapFragment.this);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if(camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                // With the flag at 0, onResume does not reopen; surfaceCreated opens the camera
                // when the surface returns.
                previewing = 0;
            }
        });


        return view;
    }

    @Override
    public void onPause() {
        // Pausing releases the camera but leaves previewing at 1, so onResume reopens the camera
        // if the surface was not destroyed meanwhile.
        if(camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(previewing == 1 && camera == null) {
            openCamera(cameraFacing);
        }
    }
}
