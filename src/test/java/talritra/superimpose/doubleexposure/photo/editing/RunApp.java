/*
 * Launches the app as the launcher would and saves a rendering of its first screen as a PNG, with
 * nothing asserted.
 */
package talritra.superimpose.doubleexposure.photo.editing;

import android.graphics.Bitmap;

import org.junit.Test;

import java.io.FileOutputStream;
import java.io.IOException;

/** Starts the app from its launcher intent and writes what its first screen shows to target/launcher.png. */
public class RunApp extends AppFlow {

    @Test
    public void run() throws IOException {
        // The target directory must already exist, or FileOutputStream throws before anything is
        // rendered.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            screen(launch()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
