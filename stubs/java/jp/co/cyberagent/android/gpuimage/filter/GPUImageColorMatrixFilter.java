// Stand-in for GPUImage's GPUImageColorMatrixFilter (OpenGL ES does not run under Robolectric):
// a 4x4 row-major colour matrix mixed with identity by intensity, as an android 4x5 ColorMatrix.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private final float intensity;
    private final float[] matrix;

    public GPUImageColorMatrixFilter(float intensity, float[] matrix) {
        this.intensity = intensity;
        this.matrix = matrix;
    }

    @Override
    public ColorMatrix getColorMatrix() {
        float[] android = new float[20];
        for (int i = 0; i < 16; i++) {
            android[i / 4 * 5 + i % 4] = intensity * matrix[i] + (i % 5 == 0 ? 1 - intensity : 0);
        }
        return new ColorMatrix(android);
    }
}
