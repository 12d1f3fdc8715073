/*
 * Base class for Robolectric tests that drive the app from its launcher intent. A class-wide HTTP
 * server on port 8089 serves the files under stubs/server/files, and fault swaps in broken answers
 * for a path until clearFaults. Helpers hand out photos as content URIs, answer the picker and
 * crop screens an activity starts, run the main looper, and draw views into bitmaps. The picker
 * and crop helpers must follow the click that opened them, because they take that activity's next
 * queued request.
 */
package talritra.superimpose.doubleexposure.photo.editing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.DownloadServer;
import talritra.superimpose.doubleexposure.photo.editing.activity.MainActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.blend.BackImgCropActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.blend.ImageSelectionActivity;

/** Runs the app as a person would, from the launcher, with the stand-in download server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    private static HttpServer server;
    /**
     * Records the paths given a faulty handler, so clearFaults removes exactly those contexts.
     */
    private static final List<String> faults = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        try {
            server = DownloadServer.start(8089, new File("stubs/server/files"));
        } catch (BindException e) {
            // A BindException means the port is taken. The tests then use whatever server holds
            // it, and stopServer leaves that server running.
            server = null; // already running
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @After
    public void tearDown() {
        // Removing faults here keeps a broken path from leaking into the next test.
        clearFaults();
        Glide.tearDown();
        // FileProvider keeps the roots it read; each test has its own data folder.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The stand-in server answers calls under {@code path} with {@code code}; a 200 breaks off in its body. */
    protected static void fault(String path, int code) {
        // HttpServer picks the context with the longest matching path prefix, so while registered,
        // /files/ takes over every file under it.
        server.createContext(path, exchange -> {
            // A length of 0 announces a chunked body, and -1 announces no body.
            exchange.sendResponseHeaders(code, code == 200 ? 0 : -1);
            if (code != 200) {
                exchange.close();
                return;
            }
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            // Throwing after 10 bytes leaves the chunked body unfinished, so the client sees the
            // connection drop mid-file.
            throw new IOException("connection dropped");
        });
        faults.add(path);
    }

    protected static void clearFaults() {
        faults.forEach(server::removeContext);
        faults.clear();
    }

    /** A download that breaks off leaves no file behind; once the server works, the same tap fetches it whole. */
    protected static void fetchedAgainAfterACutOff(Runnable tap, BooleanSupplier done, File file, String served) throws IOException {
        fault("/files/", 200);
        tap.run();
        // done must become true for a failed download as well as a finished one, because both
        // rounds wait on it.
        waitFor(done);
        assertFalse(file.exists());
        clearFaults();
        tap.run();
        waitFor(done);
        // The second round must match the served file byte for byte, so a partial file from the
        // first round cannot pass.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files", served)), Files.readAllBytes(file.toPath()));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A photo the system's picker can hand over: a content URI of a PNG of one colour. */
    protected static Uri photo(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The URI name carries size and colour, for example 10x20_ffff0000 for opaque red, so
        // different photos get different URIs.
        return photo(bitmap, width + "x" + height + "_" + Integer.toHexString(color));
    }

    /** A photo the system's picker can hand over: a content URI of {@code bitmap} as a PNG. */
    protected static Uri photo(Bitmap bitmap, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] bytes = out.toByteArray();
        Uri uri = Uri.parse("content://media/photo/" + name);
        // The supplier builds a fresh stream on each open, so the app can read the photo more than
        // once.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Puts the stand-in server's sticker {@code source} on the device as {@code name}, as a download would. */
    protected static void putSticker(String name, String source) throws IOException {
        File dir = new File(app().getFilesDir(), "stickers");
        dir.mkdirs();
        // The server folder is the part of source before the first underscore, so love_3 is copied
        // from stubs/server/files/love/love_3.png. Files.copy throws if the target name already
        // exists.
        Files.copy(new File("stubs/server/files/" + source.split("_")[0], source + ".png").toPath(), new File(dir, name + ".png").toPath());
    }

    protected static MainActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Answers the picker that {@code from} started with {@code photo}, through the crop when it asks. */
    protected static void pick(Activity from, Uri photo) {
        // Takes the request that from started for a result, so the tap that opens the picker must
        // come first.
        IntentForResult toPicker = shadowOf(from).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImageSelectionActivity.class, toPicker.intent).setup().get();
        IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // A picker that has not finished after the result is waiting on the crop screen it
        // started.
        if (!picker.isFinishing()) {
            crop(picker);
        }
        giveResult(from, toPicker.intent, picker);
    }

    /** Accepts the crop that {@code from} started. */
    protected static void crop(Activity from) {
        IntentForResult toCrop = shadowOf(from).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(BackImgCropActivity.class, toCrop.intent).setup().get();
        // Idling lets the crop screen finish its main-thread loading before Done is pressed.
        idle();
        assertTrue(shadowOf(crop).clickMenuItem(R.id.menu_done));
        giveResult(from, toCrop.intent, crop);
    }

    private static void giveResult(Activity to, Intent request, Activity from) {
        assertTrue(from.isFinishing());
        // The child's code and data go back to the parent as the answer to the original request;
        // idling then runs the parent's result handling.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Starts the screen that {@code from} opened last, which must be of {@code type}. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    /** Opens a screen from the launcher through its button and the picker. */
    protected static <T extends Activity> T open(int button, Class<T> type, Uri photo) {
        MainActivity main = launch();
        main.findViewById(button).performClick();
        pick(main, photo);
        return next(main, type);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until {@code done} holds (downloads, timers). */
    protected static void waitFor(BooleanSupplier done) {
        // Each round advances the main looper 50 ms and sleeps 20 ms of real time so background
        // threads can progress. After 500 rounds, about 10 s of real time, the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** What the window shows, drawn into a bitmap. */
    protected static Bitmap screen(Activity activity) {
        return draw(activity.getWindow().getDecorView());
    }

    /** What a view shows, drawn into a bitmap. */
    protected static Bitmap draw(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour at the middle of what a view shows. */
    protected static int centre(View view) {
        Bitmap b = draw(view);
        // For a 100x60 view this is pixel (50, 30).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Row {@code i} of a strip, scrolled into view. */
    protected static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        // Scrolling only requests the bind, so the row is awaited before its holder is read.
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps view {@code id} of row {@code i} of a strip. */
    protected static void tap(RecyclerView list, int i, int id) {
        row(list, i).findViewById(id).performClick();
        idle();
    }

    /** Taps tab {@code i} of a screen's bottom tab strip. */
    protected static void tab(Activity activity, int i) {
        ((SmartTabLayout) activity.findViewById(R.id.viewPagerBottomTab)).getTabAt(i).performClick();
        idle();
    }

    protected static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Back asks to confirm; Yes closes the screen. */
    protected static void leave(Activity activity) {
        // Back only opens the confirm dialog; the positive button is what finishes the screen.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
