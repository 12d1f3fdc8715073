/*
 * Reuses the mirror strip's rows, binding and border handling, fills the thumbnails from
 * ThreeDEffect items, and redirects taps to ThreeDCallback by overriding picked().
 */
package talritra.superimpose.doubleexposure.photo.editing.adapter;

import android.content.Context;

import talritra.superimpose.doubleexposure.photo.editing.model.ThreeDEffect;

import java.util.ArrayList;

/**
 * The 3D strip, with the mirror strip's rows; nothing is chosen until the first tap.
 * The Context must implement ThreeDCallback; a tap moves the border and calls it with the position.
 */
public class ThreeDEffectAdapter extends MirrorAdapter {

    public interface ThreeDCallback {
        void ThreeDMethod(int position);
    }

    public ThreeDEffectAdapter(Context context, ArrayList<ThreeDEffect> list) {
        super(context, "");
        for (ThreeDEffect effect : list)
            thumbs.add(effect.getThumb());
    }

    /**
     * The superclass has already moved the border by the time this runs; only the callback type
     * differs.
     */
    @Override
    void picked(int position) {
        ((ThreeDCallback) context).ThreeDMethod(position);
    }
}
