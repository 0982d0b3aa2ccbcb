package com.torsatra.liveness.util;

import android.hardware.Camera;

public class CameraUtil {
    public static int previewWidth;
    public static int previewHeight;
    public static int cropWidth;
    public static int cropHeight;

    // Opens the front camera (camera 0 when there is none) and takes its sizes
    public static Camera openCamera() {
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        Camera camera = Camera.open(cameraId);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // the crop is the centred square of the frame
        cropWidth = Math.min(previewWidth, previewHeight);
        cropHeight = cropWidth;
        return camera;
    }
}
