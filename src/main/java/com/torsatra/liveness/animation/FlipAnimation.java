/*
 * Rotates a view about its vertical axis from 0 to 180 degrees around the pivot given to the
 * constructor, building a 3D matrix with a Camera on each frame. initialize creates that Camera,
 * so applyTransformation relies on the framework calling initialize first. Depth is fixed at 0 and
 * reverse at false, so the z translation is always zero.
 */
package com.torsatra.liveness.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
    private float pivotX;  
    private float pivotY;  
    private final float depth;
    private Camera camera;  
    private final boolean reverse; 

    private float fromDegrees = 0.0f;  
    private float toDegrees = 180.0f;

    public FlipAnimation(float pivotX, float pivotY) {
        this.pivotX = pivotX;  
        this.pivotY = pivotY;
        this.depth=0;
        this.reverse = false;  
    }

    @Override  
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);  
        camera = new Camera();
    }

    @Override  
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear sweep between the two angles; for example, interpolatedTime 0.5 gives 0 + 180 *
        // 0.5 = 90 degrees, when the view is edge-on.
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);  
  
        Matrix matrix = t.getMatrix();  
        // save and restore bracket the per-frame translate and rotate so they do not pile up on
        // the shared Camera across frames.
        camera.save();  
  
        if (reverse) {  
            camera.translate(0, 0, depth * interpolatedTime);  
        } else {  
            camera.translate(0, 0, depth * (1 - interpolatedTime));  
        }  
        camera.rotateY(degrees);  
        camera.getMatrix(matrix);  
        camera.restore();  
        // rotate around the pivot point instead of the view origin
        matrix.preTranslate(-pivotX, -pivotY);  
        matrix.postTranslate(pivotX, pivotY);  
    }  
  
}
