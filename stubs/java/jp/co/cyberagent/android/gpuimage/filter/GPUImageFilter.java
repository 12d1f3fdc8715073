// Stand-in for GPUImage's GPUImageFilter (OpenGL ES does not run under Robolectric): the plain image.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    public ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }
}
