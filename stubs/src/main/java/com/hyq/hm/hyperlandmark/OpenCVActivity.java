// Stand-in for HyperLandmark's OpenCVActivity (com.hyq.hm.hyperlandmark, a demo module no registry
// serves): a base activity that previews the front camera (android.hardware.Camera) on the
// subclass's SurfaceView, keeps the newest preview frame (NV21) in mNv21Data with its size in
// mPreviewSize, and reports the number of faces the camera's own face detector sees to
// faceCountCallback. close() stops the camera; the last frame stays.
package com.hyq.hm.hyperlandmark;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

@SuppressWarnings("deprecation")
public abstract class OpenCVActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String TAG = "OpenCVActivity";

    protected volatile byte[] mNv21Data;
    protected Camera.Size mPreviewSize;
    private Camera mCamera;

    protected abstract int getLayoutId();

    protected abstract SurfaceView getSurfaceView();

    /** Called on the main thread with the number of faces in the current preview. */
    protected void faceCountCallback(int faceCount) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getSurfaceView().getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        open(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        close();
    }

    private void open(SurfaceHolder holder) {
        if (mCamera != null) {
            return;
        }
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        try {
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            mPreviewSize = parameters.getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    mNv21Data = data;
                }
            });
            camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera c) {
                    faceCountCallback(faces == null ? 0 : faces.length);
                }
            });
            camera.startPreview();
            if (parameters.getMaxNumDetectedFaces() > 0) {
                camera.startFaceDetection();
            }
            mCamera = camera;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera " + id + " could not start", e);
        }
    }

    /** Stops and releases the camera. */
    public void close() {
        Camera camera = mCamera;
        mCamera = null;
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    @Override
    protected void onDestroy() {
        close();
        super.onDestroy();
    }
}
