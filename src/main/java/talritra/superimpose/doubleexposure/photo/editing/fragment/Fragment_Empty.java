/*
 * Adds nothing to Fragment, so it supplies no view of its own.
 */
package talritra.superimpose.doubleexposure.photo.editing.fragment;

import androidx.fragment.app.Fragment;

public class Fragment_Empty extends Fragment {
}
