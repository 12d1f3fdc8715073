/*
 * Drags and pinch-scales a touched blend layer. On the first finger down it also makes that layer
 * the one BlendActivity's static fields and seek bars act on. The anchor and pinch start live in
 * fields across the events of one gesture, so ACTION_DOWN and ACTION_POINTER_DOWN must arrive
 * before the moves that read them.
 */
package talritra.superimpose.doubleexposure.photo.editing.util;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import talritra.superimpose.doubleexposure.photo.editing.activity.blend.BlendActivity;

/**
 * Set on the layout BlendActivity.addImage builds: child 0 is the unblurred original, child 1 the
 * blurred copy on show. One finger drags the layout, two fingers scale it.
 */
public class MultiTouchListener implements View.OnTouchListener {
    /**
     * The drag anchor is not updated on move: translating the view carries it under the finger, so
     * the finger's local position returns to the anchor.
     */
    private float downX, downY, startDistance, startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                select((ViewGroup) view);
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down becomes the drag anchor.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                downX = event.getX(stay);
                downY = event.getY(stay);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startDistance > 0) {
                        // Scale is relative to the gesture start: fingers 100 px apart at scale 1
                        // that spread to 150 px give 1.5. The startDistance check avoids dividing
                        // by zero when both fingers begin on one spot.
                        float scale = startScale * distance(event) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    // Touch coordinates are local to the view, so the offset is scaled to screen pixels.
                    view.setTranslationX(view.getTranslationX() + (event.getX() - downX) * view.getScaleX());
                    view.setTranslationY(view.getTranslationY() + (event.getY() - downY) * view.getScaleY());
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private void select(ViewGroup layout) {
        ImageView original = (ImageView) layout.getChildAt(0);
        ImageView blurred = (ImageView) layout.getChildAt(1);
        // The seek bar listener acts on selectedImageView, so it is set before the seek bars.
        BlendActivity.selectedImageView = blurred;
        BlendActivity.effectBitmap = ((BitmapDrawable) original.getDrawable()).getBitmap();
        // The blurred view's content description must hold an integer string, or parseInt throws.
        BlendActivity.opacitySeekbar.setProgress(Integer.parseInt(blurred.getContentDescription().toString()));
        // The border bar runs opposite to the image alpha, so a higher alpha gives lower progress.
        BlendActivity.borderSeekbar.setProgress(BlendActivity.borderSeekbar.getMax() - blurred.getImageAlpha());
        BlendActivity.opacitySeekbar.setEnabled(true);
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
