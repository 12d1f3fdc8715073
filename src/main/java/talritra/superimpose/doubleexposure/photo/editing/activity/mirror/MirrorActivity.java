/*
 * Edits one image given by path. It shows the picture mirrored into two or four panes, or into 3D
 * shape panes, filters it through a GPUImageView, and lays downloaded frames, image stickers and
 * text stickers over a square capture area. That area is saved to a temp file for the share
 * screen. The field bitmap is the shared working image, and gpuBitmap holds the last filtered
 * result so that mirror and 3D choices rebuild from it. A bottom tab strip with swiping turned off
 * decides which menu or overlay shows. onCreate must bind views before any listener or pager setup
 * touches them.
 */
package talritra.superimpose.doubleexposure.photo.editing.activity.mirror;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.activity.MainActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.SaveAndShareActivity;
import talritra.superimpose.doubleexposure.photo.editing.adapter.FilterAdapter;
import talritra.superimpose.doubleexposure.photo.editing.adapter.MirrorAdapter;
import talritra.superimpose.doubleexposure.photo.editing.adapter.ThreeDEffectAdapter;
import talritra.superimpose.doubleexposure.photo.editing.api.ApiClient;
import talritra.superimpose.doubleexposure.photo.editing.api.ApiService;
import talritra.superimpose.doubleexposure.photo.editing.fragment.Fragment_Empty;
import talritra.superimpose.doubleexposure.photo.editing.fragment.Fragment_Sticker;
import talritra.superimpose.doubleexposure.photo.editing.fragment.Fragment_Text;
import talritra.superimpose.doubleexposure.photo.editing.model.Filter;
import talritra.superimpose.doubleexposure.photo.editing.model.Frame;
import talritra.superimpose.doubleexposure.photo.editing.model.Mirror;
import talritra.superimpose.doubleexposure.photo.editing.model.NameID;
import talritra.superimpose.doubleexposure.photo.editing.model.StickerData;
import talritra.superimpose.doubleexposure.photo.editing.model.ThreeDEffect;
import talritra.superimpose.doubleexposure.photo.editing.util.CompressImage;
import talritra.superimpose.doubleexposure.photo.editing.util.Constants;
import talritra.superimpose.doubleexposure.photo.editing.util.DataBinder;

import com.app.mylib.stickerview.DrawableSticker;
import com.app.mylib.stickerview.Sticker;
import com.app.mylib.stickerview.StickerView;
import com.app.mylib.stickerview.TextSticker;
import com.app.mylib.util.Const;
import com.app.mylib.util.CustomToast;
import com.app.mylib.util.CustomViewPager;
import com.app.mylib.util.TouchImageViewWidget;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import dmax.dialog.SpotsDialog;

import id.zelory.compressor.Compressor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the three adapter callback interfaces: MirrorMethod, ThreeDMethod and FilterMethod
 * take the tapped list position and redraw the panes from the working bitmap. Most state lives in
 * package-private fields shared by the pager listener, these callbacks, the inner FrameAdapter and
 * the download task, so each handler reads what the others last wrote.
 */
public class MirrorActivity extends AppCompatActivity implements MirrorAdapter.MirrorCallback,
        ThreeDEffectAdapter.ThreeDCallback,
        FilterAdapter.FilterCallback {

    /**
     * Kept as a Context for anonymous listeners and inner classes, where a bare this would refer
     * to the listener rather than the activity.
     */
    Activity activity = MirrorActivity.this;

    /**
     * captureLayout is the square region turned into the saved image, and topLayer is only
     * measured to size it. mainFrameLayout is shown for two-pane mirrors and mainLayout1 for
     * four-pane mirrors. shapeLayout holds the 3D panes under the shapeImageView overlay.
     */
    LinearLayout topLayer, captureLayout, mainFrameLayout, mainLayout1, shapeLayout;
    /**
     * imageView1 and imageView2 are the two-pane mirror halves, imageView3 to imageView6 the
     * four-pane grid, and shapeImageView1 to shapeImageView4 the 3D panes. Moving one pane by
     * touch repositions its partners through the listeners set in clickEvent.
     */
    TouchImageViewWidget imageView1, imageView2, imageView3, imageView4, imageView5, imageView6, shapeImageView1, shapeImageView2, shapeImageView3, shapeImageView4;
    ImageView frameImage, shapeImageView;
    LinearLayout.LayoutParams layoutParams;

    /**
     * All four are in dp. top_* is the measured size of topLayer, and cap_* is the side of the
     * square capture area, equal to the smaller top_* value.
     */
    int cap_height, cap_width, top_height, top_width;

    RecyclerView recyclerViewMirror, recyclerViewMirror3D, recyclerViewMirrorFilter, recyclerViewMirrorFrame;
    LinearLayout layout_mirror, layout_mirror_3d, layout_mirror_filter, layout_mirror_frame;
    GPUImageView gpuImageView;
    MirrorAdapter mirrorAdapter;
    ThreeDEffectAdapter threeDEffectAdapter;
    FrameAdapter frameAdapter;
    /**
     * positionMirror and position3D remember the last tapped list item so FilterMethod can rebuild
     * the same layout after filtering. flag is 0 after the Mirror tab was last selected and 1
     * after the 3D Mirror tab, and it picks which of the two FilterMethod rebuilds.
     */
    int positionMirror = 0, position3D = 0, flag = 0;
    /**
     * True until the 3D Mirror tab is first opened, when a one-off FilterMethod(0) draws the first
     * 3D effect.
     */
    boolean firstTime = true;
    /**
     * pos is the Mirror.getPosition() code of the current mirror layout; 0 means the single
     * unmirrored image, and the imageView1/imageView2 touch sync is skipped then. shapePos is 0
     * for two-pane 3D effects and the effect's code for four-pane ones, which switches the shape
     * touch sync between one partner and three.
     */
    int pos = 0, shapePos = 0;

    /**
     * visible is 0 while the two-pane mainFrameLayout should show and 1 for the four-pane
     * mainLayout1, so returning to the Mirror tab restores the right one. three_visible becomes 1
     * once any 3D effect is picked and is never reset; after that, opening the 3D tab hides both
     * mirror layouts.
     */
    int visible = 0, three_visible = 0;
    /**
     * bitmap is the working image that flips start from, and some mirror cases overwrite it with a
     * flipped copy. gpuBitmap stays null until FilterMethod's delayed read; from then on
     * MirrorMethod and ThreeDMethod start from it instead of decoding the file again.
     */
    Bitmap bitmap, gpuBitmap;
    /**
     * Path of the source image, read from the launching intent and decoded again by MirrorMethod
     * and ThreeDMethod.
     */
    String imgPath;

    ArrayList<Mirror> mirrorArrayList = new ArrayList<>();
    ArrayList<ThreeDEffect> threeDEffectArrayList = new ArrayList<>();
    ArrayList<Filter> filterArrayList = new ArrayList<>();
    ArrayList<Frame> frameArrayList = new ArrayList<>();

    /**
     * Allows one frame download at a time. A tap on an undownloaded frame sets it false. It turns
     * true again when the server call fails or returns no body, or when the download task
     * finishes.
     */
    boolean downloadComplete = true;

    /**
     * Last selected bottom tab other than Sticker (3) and Text (4); those two open full-screen
     * overlays and send the pager back here.
     */
    int currentTab;

    // Sticker Code

    /***************
     * Variables
     **********************************************************************************************/
    ViewPager viewPager;
    /**
     * Shows and hides the soft keyboard for addTxtEditText; set in bindTextStickerView.
     */
    InputMethodManager inputMethodManager;
    /**
     * While this layout is visible, back presses only show a wait message and its empty click
     * listener swallows taps. The public dummyLayoutVisible and dummyLayoutGone switch it.
     */
    RelativeLayout rlDummy;
    SmartTabLayout viewPagerTab;
    /**
     * Temp file of the last capture. The interstitial close listener reads it, so it must be
     * written before an ad is shown.
     */
    File imgFile;
    TextView stickerCount;
    RelativeLayout stickerFullLayout;
    /**
     * Holds the image and text stickers over the picture; it is locked only for the moment of
     * capture in onOptionsItemSelected.
     */
    StickerView stickerView;
    LinearLayout stickerCross, stickerCheck;
    LinearLayout mainLayout;
    /***************
     * Variables
     **********************************************************************************************/

    public enum Direction {
        VERTICAL,
        HORIZONTAL;
    }

    /**
     * Returns a new bitmap of the same size, drawn through a matrix that negates one axis.
     * VERTICAL maps row y to row height-1-y, and HORIZONTAL does the same for columns, so a
     * 400x300 source gives a 400x300 mirror image. Flipping by both in turn equals a 180 degree
     * turn. A null direction reaches the last branch and returns src itself, not a copy. The true
     * flag asks for filtered sampling.
     */
    public static Bitmap flip(Bitmap src, Direction type) {
        Matrix matrix = new Matrix();

        if (type == Direction.VERTICAL) {
            matrix.preScale(1.0f, -1.0f);
        } else if (type == Direction.HORIZONTAL) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return src;
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);

        // The ad dialog is built first so displayInterstitialAds can show it once an ad is ready.
        dialogAds = new SpotsDialog(MirrorActivity.this, "Showing ADS...", R.style.Custom);

        // bindControls must run before clickEvent and bindPager, since they attach listeners to
        // views and fields that it looks up.
        bindToolbar();
        bindControls();
        clickEvent();
        bindPager();

        loadInterstitialAd();

        // Sizes are only known after the first layout pass, where before it the measured width and
        // height would still be 0, so the square is computed in a global layout callback.
        topLayer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Removed on the first call so the square is computed once; setting
                        // captureLayout's params below triggers another layout pass that would
                        // otherwise run this again.
                        topLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // Height and width in dp of the top layer
                        top_width = (int) (topLayer.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density);
                        top_height = (int) (topLayer.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density);

                        // Use the smaller side for a square capture area
                        if (top_width < top_height) {
                            cap_width = top_width;
                            cap_height = top_width;
                        } else {
                            cap_width = top_height;
                            cap_height = top_height;
                        }

                        // Worked example at density 2.75 with topLayer at 1080x1500 px: truncation
                        // gives top_width 392 dp and top_height 545 dp, so cap_* is 392 dp, which
                        // converts back to 1078 px. Dropping the fraction of a dp can leave the
                        // square a couple of pixels short of the layer.
                        int cap_width_inPx, cap_height_inPx;

                        // Convert dp to pixels
                        cap_width_inPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cap_width, activity.getResources().getDisplayMetrics());
                        cap_height_inPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cap_height, activity.getResources().getDisplayMetrics());

                        layoutParams = new LinearLayout.LayoutParams(cap_width_inPx, cap_height_inPx);

                        // Size the capture layout to the square
                        captureLayout.setLayoutParams(layoutParams);
                    }
                });

        // Despite the name, builds the sticker category tab strip; the pages themselves are
        // attached by fillStickerData when the Sticker tab is opened.
        openDialog();// for add sticker method

        // Static field on StickerView, reset for this screen. False means no text sticker has been
        // added yet, so the Text tab resets the editor and starts a new sticker; addTextSticker
        // sets it true.
        StickerView.isStickerTouch = false;
        bindTextStickerView();
    }

    /*****************
     * Bind Controls
     ******************************************************************************************/
    private void bindToolbar() {
        // Uses the layout's toolbar as the action bar, so the home arrow reaches
        // onOptionsItemSelected and from there onBackPressed.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.MirrorActivity_Title));
    }

    private void bindControls() {
        mirrorArrayList.clear();
        threeDEffectArrayList.clear();
        filterArrayList.clear();
        frameArrayList.clear();

        // The lists come from DataBinder and the adapters below are built on them. After each
        // download, frameArrayList is replaced by a fresh fetch.
        mirrorArrayList = DataBinder.fetchMirrorData();
        threeDEffectArrayList = DataBinder.fetch3dData();
        filterArrayList = DataBinder.fetchFilters();
        frameArrayList = DataBinder.fetchMirrorFrame(activity);

        mainFrameLayout = findViewById(R.id.mainFrameLayout);
        topLayer = findViewById(R.id.topLayer);
        captureLayout = findViewById(R.id.captureLayout);
        mainLayout1 = findViewById(R.id.mainLayout1);
        frameImage = findViewById(R.id.frameImage);

        shapeLayout = findViewById(R.id.shapeLayout);
        shapeImageView = findViewById(R.id.shapeImageView);
        shapeImageView1 = findViewById(R.id.shapeImageView1);
        shapeImageView2 = findViewById(R.id.shapeImageView2);
        shapeImageView3 = findViewById(R.id.shapeImageView3);
        shapeImageView4 = findViewById(R.id.shapeImageView4);

        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        imageView3 = findViewById(R.id.imageView3);
        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);
        imageView6 = findViewById(R.id.imageView6);

        layout_mirror = findViewById(R.id.layout_mirror);
        layout_mirror_3d = findViewById(R.id.layout_mirror_3d);
        layout_mirror_filter = findViewById(R.id.layout_mirror_filter);
        layout_mirror_frame = findViewById(R.id.layout_mirror_frame);

        recyclerViewMirror = findViewById(R.id.recyclerViewMirror);
        recyclerViewMirror3D = findViewById(R.id.recyclerViewMirror3D);
        recyclerViewMirrorFilter = findViewById(R.id.recyclerViewMirrorFilter);
        recyclerViewMirrorFrame = findViewById(R.id.recyclerViewMirrorFrame);

        recyclerViewMirror.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewMirror3D.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewMirrorFilter.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewMirrorFrame.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // FrameAdapter takes no list and reads the frameArrayList field on every bind, so the
        // replacement made in downloadMirrorFrame.onPostExecute reaches it.
        mirrorAdapter = new MirrorAdapter(activity, mirrorArrayList);
        recyclerViewMirror.setAdapter(mirrorAdapter);

        threeDEffectAdapter = new ThreeDEffectAdapter(activity, threeDEffectArrayList);
        recyclerViewMirror3D.setAdapter(threeDEffectAdapter);

        recyclerViewMirrorFilter.setAdapter(new FilterAdapter(activity, filterArrayList));

        frameAdapter = new FrameAdapter(activity);
        recyclerViewMirrorFrame.setAdapter(frameAdapter);

        // Starts in the two-pane state with the mirror menu shown, matching the Mirror tab at
        // position 0.
        visible = 0;
        mainFrameLayout.setVisibility(View.VISIBLE);
        mainLayout1.setVisibility(View.GONE);

        // The launching intent must carry the image path under Constants.imgList; getExtras()
        // returns null for an intent with no extras.
        imgPath = getIntent().getExtras().getString(Constants.imgList);

        try {
            File actualImage = new File(imgPath);
            // Decoded through Compressor at quality 50. If that throws, the trace is printed and
            // bitmap stays null, so the views below receive null.
            bitmap = new Compressor(MirrorActivity.this).setQuality(50).compressToBitmap(actualImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown as a single image until a mirror item is picked: imageView2 is hidden and pos is
        // still 0.
        imageView2.setVisibility(View.GONE);
        imageView1.setImageBitmap(bitmap);

        gpuImageView = findViewById(R.id.gpuImageView);
        // The GPU view keeps this bitmap as its input. FilterMethod later sets filters on it and
        // reads back the filtered result.
        gpuImageView.setImage(bitmap);


        // for add sticker
        stickerCross = findViewById(R.id.stickerCross);
        stickerCheck = findViewById(R.id.stickerCheck);
        stickerCount = findViewById(R.id.stickerCount);
        mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setVisibility(View.VISIBLE);
        stickerFullLayout = findViewById(R.id.stickerFullLayout);
        stickerFullLayout.setVisibility(View.GONE);
        stickerView = findViewById(R.id.sticker_view);
        // White backdrop, and the view starts unlocked so stickers can be moved and edited.
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // visibility of the effect menu bars
        changeVisibility(Constants.visibleLayout, Constants.goneLayout, Constants.goneLayout, Constants.goneLayout);
    }
    /*****************
     * Bind Controls
     ******************************************************************************************/

    /*****************
     * Click Event
     ******************************************************************************************/
    private void clickEvent() {
        // add the selected stickers
        stickerCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adds every sticker marked selected in the static MainActivity.stickerList,
                // decoding each from the file path held in its name. Exceptions are caught per
                // sticker, so one bad file does not stop the rest from being added.
                for (StickerData st : MainActivity.stickerList) {
                    if (st.isSelected()) {
                        try {
                            Bitmap bm = BitmapFactory.decodeFile(st.getName());
                            BitmapDrawable d = new BitmapDrawable(getResources(), bm);
                            stickerView.addSticker(new DrawableSticker(d));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Closes the overlay and clears the selection and counter so the next visit starts
                // empty.
                stickerLayout();
            }
        });

        // close the sticker menu
        stickerCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without confirming adds nothing, but the selection is still cleared.
                stickerLayout();
            }
        });


        // A non-zero shapePos means the four-pane 3D layout is active, so the move is copied to
        // the three other panes with the source and target slot numbers. Otherwise only the
        // two-pane partner follows.
        shapeImageView1.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                if (shapePos != 0) {
                    shapeImageView2.setShapeImagePositionInRow(shapeImageView1, 1, 2);
                    shapeImageView3.setShapeImagePositionInRow(shapeImageView1, 1, 3);
                    shapeImageView4.setShapeImagePositionInRow(shapeImageView1, 1, 4);
                } else {
                    shapeImageView2.setShapeImagePosition(shapeImageView1);
                }
            }
        });

        shapeImageView2.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                if (shapePos != 0) {
                    shapeImageView1.setShapeImagePositionInRow(shapeImageView2, 2, 1);
                    shapeImageView3.setShapeImagePositionInRow(shapeImageView2, 2, 3);
                    shapeImageView4.setShapeImagePositionInRow(shapeImageView2, 2, 4);
                } else {
                    shapeImageView1.setShapeImagePosition(shapeImageView2);
                }
            }
        });

        // Panes 3 and 4 are visible only in the four-pane 3D layout, so no shapePos check is made
        // here.
        shapeImageView3.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                shapeImageView1.setShapeImagePositionInRow(shapeImageView3, 3, 1);
                shapeImageView2.setShapeImagePositionInRow(shapeImageView3, 3, 2);
                shapeImageView4.setShapeImagePositionInRow(shapeImageView3, 3, 4);
            }
        });

        shapeImageView4.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                shapeImageView1.setShapeImagePositionInRow(shapeImageView4, 4, 1);
                shapeImageView2.setShapeImagePositionInRow(shapeImageView4, 4, 2);
                shapeImageView3.setShapeImagePositionInRow(shapeImageView4, 4, 3);
            }
        });

        // pos 0 means only imageView1 is shown, so there is no partner to move. Otherwise the
        // partner is repositioned from this view together with the current layout code.
        imageView1.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                if (pos != 0) {
                    imageView2.setImagePosition(imageView1, pos);
                }
            }
        });

        imageView2.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                if (pos != 0) {
                    imageView1.setImagePosition(imageView2, pos);
                }
            }
        });

        // The four grid panes move together: each move is copied to the other three, passing the
        // source and target slot numbers 1 to 4.
        imageView3.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                imageView4.setImagePositionInGrid(imageView3, 1, 2);
                imageView5.setImagePositionInGrid(imageView3, 1, 3);
                imageView6.setImagePositionInGrid(imageView3, 1, 4);
            }
        });

        imageView4.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                imageView3.setImagePositionInGrid(imageView4, 2, 1);
                imageView5.setImagePositionInGrid(imageView4, 2, 3);
                imageView6.setImagePositionInGrid(imageView4, 2, 4);
            }
        });

        imageView5.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                imageView3.setImagePositionInGrid(imageView5, 3, 1);
                imageView4.setImagePositionInGrid(imageView5, 3, 2);
                imageView6.setImagePositionInGrid(imageView5, 3, 4);
            }
        });

        imageView6.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                imageView3.setImagePositionInGrid(imageView6, 4, 1);
                imageView4.setImagePositionInGrid(imageView6, 4, 2);
                imageView5.setImagePositionInGrid(imageView6, 4, 3);
            }
        });
    }
    /*****************
     * Click Event
     ******************************************************************************************/

    /*****************
     * Bind Pager
     ******************************************************************************************/
    private void bindPager() {
        // The tab strip layout is added at runtime, so the pager and tab views inside it can only
        // be found after this addView.
        ViewGroup tabBottom = findViewById(R.id.tabBottom);
        tabBottom.addView(
                LayoutInflater.from(this).inflate(R.layout.custom_tab_bottom, tabBottom, false));

        CustomViewPager viewPagerBottom = findViewById(R.id.viewPagerBottom);
        final SmartTabLayout viewpagerTabBottom = findViewById(R.id.viewPagerBottomTab);

        // Swiping is off, so pages change only through tab taps and the setCurrentItem calls in
        // the listener below.
        viewPagerBottom.setPagingEnabled(false);

        final LayoutInflater inflater = LayoutInflater.from(viewpagerTabBottom.getContext());
        viewpagerTabBottom.setCustomTabView(
                new SmartTabLayout.TabProvider() {
                    @Override
                    public View createTabView(ViewGroup container, final int position, PagerAdapter adapter) {
                        View view = inflater.inflate(R.layout.custom_tab_bottom_single_item, container, false);

                        ImageView imageView = view.findViewById(R.id.imageView);
                        TextView textView = view.findViewById(R.id.textView);

                        // Positions 0 to 5 must match the six pages added below; any other
                        // position throws.
                        switch (position) {

                            case 0:
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.mirror_btn));
                                textView.setText("Mirror");
                                break;
                            case 1:
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_three_d));
                                textView.setText("3D Mirror");
                                break;
                            case 2:
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_filter));
                                textView.setText("Filter");
                                break;
                            case 3:
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_sticker));
                                textView.setText("Sticker");
                                break;
                            case 4:
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_text));
                                textView.setText("Text");
                                break;
                            case 5:
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_frame));
                                textView.setText("Frame");
                                break;
                            default:
                                throw new IllegalStateException("Invalid position: " + position);
                        }

                        return view;
                    }
                });

        FragmentPagerItems pages = new FragmentPagerItems(activity);

        // Six empty fragments. The pager only drives the tab strip, while the visible tools are
        // layouts in this activity toggled by the page listener.
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), pages);

        viewPagerBottom.setAdapter(adapter);
        viewpagerTabBottom.setViewPager(viewPagerBottom);

        viewPagerBottom.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Sticker and Text open overlays and send the pager back, so they are not
                // remembered. Example: on Filter (2), tapping Sticker (3) opens the sticker
                // overlay and selects tab 2 again, which runs the Filter case once more.
                if (position != 4 && position != 3) {
                    currentTab = position;
                }

                switch (position) {

                    // Mirror tab: sets flag 0 so the next filter rebuilds a mirror layout. It
                    // hides the 3D shape views and restores whichever mirror layout visible
                    // records.
                    case 0:
                        flag = 0;
                        changeVisibility(Constants.visibleLayout, Constants.goneLayout, Constants.goneLayout, Constants.goneLayout);
                        shapeImageView.setVisibility(View.GONE);
                        shapeLayout.setVisibility(View.GONE);

                        if (visible == 0) {
                            mainFrameLayout.setVisibility(View.VISIBLE);
                            mainLayout1.setVisibility(View.GONE);
                        } else if (visible == 1) {
                            mainFrameLayout.setVisibility(View.GONE);
                            mainLayout1.setVisibility(View.VISIBLE);
                        }

                        break;

                    case 1:
                        // 3D tab: flag 1 is set before the one-off FilterMethod(0), so its delayed
                        // callback calls ThreeDMethod(position3D) and draws the first 3D item on
                        // the first visit.
                        flag = 1;
                        changeVisibility(Constants.goneLayout, Constants.visibleLayout, Constants.goneLayout, Constants.goneLayout);

                        // Until a 3D effect has been picked, the mirror layout stays visible under
                        // the shape overlay.
                        if (three_visible == 1) {
                            mainFrameLayout.setVisibility(View.GONE);
                            mainLayout1.setVisibility(View.GONE);
                        }

                        shapeImageView.setVisibility(View.VISIBLE);
                        shapeLayout.setVisibility(View.VISIBLE);

                        if (firstTime) {
                            FilterMethod(0);
                            firstTime = false;
                        }

                        break;

                    case 2:
                        // The Filter tab leaves flag alone, so a filter rebuilds whichever of
                        // Mirror or 3D was chosen last.
                        changeVisibility(Constants.goneLayout, Constants.goneLayout, Constants.visibleLayout, Constants.goneLayout);
                        break;

                    case 3:
                        // fillStickerData opens the sticker overlay, and the pager then returns to
                        // the remembered tab, running that tab's case again.
                        fillStickerData();
                        viewPagerBottom.setCurrentItem(currentTab, true);
                        break;

                    case 4:
                        // Opens the text editor overlay. Until a text sticker has been added, the
                        // editor is reset and temp_sticker cleared, so Done creates a new sticker.
                        // After that, temp_sticker still points at the last text sticker unless it
                        // was deleted, and Done edits it.
                        textFullLayout.setVisibility(View.VISIBLE);
                        if (!StickerView.isStickerTouch) {
                            Fragment_Text.setDefaultValues(addTxtEditText, activity);
                            temp_sticker = null;
                        }
                        viewPagerBottom.setCurrentItem(currentTab, true);
                        break;

                    case 5:
                        // Frame tab shows only the frame thumbnails; like Filter, it keeps flag
                        // unchanged.
                        changeVisibility(Constants.goneLayout, Constants.goneLayout, Constants.goneLayout, Constants.visibleLayout);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /*****************
     * Bind Pager
     ******************************************************************************************/

    private void changeVisibility(int layout_mirror_int, int layout_mirror_int_3d, int layout_mirror_filter_int, int layout_mirror_frame_int) {

        // Takes one View visibility value per menu bar, in the order mirror, 3D, filter, frame;
        // every call in this activity makes exactly one visible.
        layout_mirror.setVisibility(layout_mirror_int);
        layout_mirror_3d.setVisibility(layout_mirror_int_3d);
        layout_mirror_filter.setVisibility(layout_mirror_filter_int);
        layout_mirror_frame.setVisibility(layout_mirror_frame_int);
    }

    /**
     * Initialised with the instance, before onCreate runs; getIdFromName looks sticker names up in
     * it.
     */
    ArrayList<NameID> mNameIDs = DataBinder.stickerIDNames();

    /**
     * Lists the frame thumbnails. A frame whose big image is null is not yet on the device:
     * tapping it asks the server for its URL and downloads it. Tapping a downloaded frame draws it
     * over the picture in frameImage and moves the highlight.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {

        Context context;

        // hold the position of the selected frame
        String selection = "0";

        public FrameAdapter(Context context) {
            this.context = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            RelativeLayout border, adapterProgressbar;
            RelativeLayout downloadImg;

            public ViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);
                border = itemView.findViewById(R.id.border);
                downloadImg = itemView.findViewById(R.id.download_img);
                adapterProgressbar = itemView.findViewById(R.id.adapterProgressbar);

                imageView.setBackgroundColor(Color.LTGRAY);
            }
        }

        @Override
        public FrameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.adapter_download_file2, parent, false);
            return new FrameAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FrameAdapter.ViewHolder holder, final int position) {

            // selection holds the highlighted index as a string and is parsed on each bind. Its
            // starting value of 0 highlights the first frame before any tap, and this check also
            // accepts an empty string, which highlights none.
            if (selection.equals("")) {
                holder.border.setVisibility(View.INVISIBLE);
            } else if (position == Integer.parseInt(selection)) {
                holder.border.setVisibility(View.VISIBLE);
            } else {
                holder.border.setVisibility(View.INVISIBLE);
            }

            // Thumbnails come from getSmallImage for every frame, downloaded or not.
            Glide.with(context).load(frameArrayList.get(position).getSmallImage()).into(holder.imageView);

            // The download badge shows only while the big image is missing. The progress bar is
            // hidden only in the else branch, so once a download has started it stays visible
            // until a refreshed list rebinds this row with a big image.
            if (frameArrayList.get(position).getBigImage() == null) {
                holder.downloadImg.setVisibility(View.VISIBLE);
            } else {
                holder.adapterProgressbar.setVisibility(View.GONE);
                holder.downloadImg.setVisibility(View.GONE);
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (frameArrayList.get(position).getBigImage() == null) {

                        if (DataBinder.checkInternet(activity)) {

                            // Example: tapping position 3 while nothing is downloading closes the
                            // gate, shows this row's spinner and requests mirror_frame_3.png. Any
                            // further tap before it finishes only shows a toast.
                            if (downloadComplete) {
                                downloadComplete = false;

                                holder.adapterProgressbar.setVisibility(View.VISIBLE);
                                downloadFrameImage("mirror_frame_" + position + ".png");

                            } else {
                                CustomToast.Toast(context, "Please complete download");
                            }

                        } else {
                            CustomToast.Toast(activity, "Check internet connection");
                        }
                    } else if (frameArrayList.get(position).getBigImage() != null) {

                        // Already downloaded: draws the full frame and moves the highlight.
                        // notifyDataSetChanged rebinds every row so the old border is hidden.
                        Glide.with(context).load(frameArrayList.get(position).getBigImage()).into(frameImage);
                        selection = String.valueOf(position);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so RecyclerView never reuses one row's holder
            // for another position.
            return position;
        }

        @Override
        public int getItemCount() {
            // Counts the current frameArrayList field, so the row count follows the list swapped
            // in after a download.
            return frameArrayList.size();
        }
    }

    /**
     * Downloads the URL passed as the first argument into getFilesDir()/MirrorFrame under
     * downloadImgName. The name is read from the field, so downloadFrameImage must set it before
     * execute. A file already present is not fetched again. Errors are logged and remove the partly
     * written file; onPostExecute still runs and sets downloadComplete back to true.
     */
    public class downloadMirrorFrame extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            String fileUrl = params[0];

            // Frames are stored in MirrorFrame under the app's private files directory; mkdir
            // creates only this last level.
            File root = new File(String.valueOf(activity.getFilesDir()), "MirrorFrame");
            if (!root.exists()) {
                root.mkdir();
            }

            File file = new File(root.getAbsolutePath(), downloadImgName);
            // A file that already exists is kept as it is and nothing is fetched.
            if (!file.exists()) {

                try {
                    // The connection is used only to read the reported length; the bytes come
                    // through url.openStream, a second request for the same URL.
                    URL url = new URL(fileUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // getting file length
                    int fileLength = connection.getContentLength();
                    // The file does not exist at this point, so file.length() is 0. The copy
                    // therefore runs unless the server reports a length of exactly 0; an unknown
                    // length of -1 still copies.
                    if ((int) file.length() != fileLength) {
                        // input stream to read file - with 8k buffer
                        try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                             // Output stream to write file
                             OutputStream output = new FileOutputStream(file.getAbsolutePath())) {

                            // Copies in chunks of up to 1024 bytes until read returns -1 at end of
                            // stream; try-with-resources closes both streams even when the copy
                            // throws.
                            byte data[] = new byte[1024];

                            int count;
                            while ((count = input.read(data)) != -1) {
                                // writing data to file
                                output.write(data, 0, count);
                            }

                            // flushing output
                            output.flush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file is removed so the existence check above does not count
                    // it as downloaded next time.
                    file.delete();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void file_url) {

            // Runs on the main thread after doInBackground. Re-reading the list lets the new
            // file's big image appear, and downloadComplete reopens the gate for the next tap.
            frameArrayList = DataBinder.fetchMirrorFrame(activity);
            // Changing adapter of count and size list
            frameAdapter.notifyDataSetChanged();
            downloadComplete = true;
            super.onPostExecute(file_url);
        }
    }

    /*****************
     * Menu Create
     ******************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the done action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /*****************
     * Menu Create
     ******************************************************************************************/

    /*****************
     * Item Select
     ******************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // The toolbar home arrow goes through the same exit handling as the back key.
        if (itemId == android.R.id.home) {

            onBackPressed();

            return true;
        } else if (itemId == R.id.menu_done) {

            // The sticker view is locked only while the capture is taken and is unlocked again
            // before returning.
            if (!stickerView.isLocked())
                stickerView.setLocked(true);

            // The drawing cache renders captureLayout into a bitmap; this local bitmap shadows the
            // working-image field.
            captureLayout.setDrawingCacheEnabled(true);
            Bitmap bitmap = captureLayout.getDrawingCache();

            // imgFile must be set before an ad can show, because the ad's close listener reads it
            // to open the share screen.
            imgFile = CompressImage.tempImage(getApplicationContext(), bitmap);

            // With a loaded ad, the share screen opens only after the ad is closed. Otherwise it
            // opens at once with the captured file path and the store name.
            if (interstitial != null && interstitial.isLoaded()) {
                displayInterstitialAds();
            } else {
                Intent intent = new Intent(getApplicationContext(), SaveAndShareActivity.class);
                intent.putExtra(Const.INT_IMAGEPATH, imgFile.getAbsolutePath());
                intent.putExtra(Const.INT_STOREPATH, getResources().getString(R.string.save_image_name_2));
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }

            // The capture was already taken above, so unlocking here does not change the saved
            // image even though the ad appears a second later.
            if (stickerView.isLocked()) {
                stickerView.setLocked(false);
            }

            return true;
        }
        // Other items are not consumed.
        return false;
    }
    /*****************
     * Item Select
     ******************************************************************************************/

    /*****************
     * Back Press
     ******************************************************************************************/
    @Override
    public void onBackPressed() {
        // While rlDummy covers the screen, back only shows a wait message.
        if (rlDummy.getVisibility() == View.VISIBLE) {
            CustomToast.Toast(activity, "Please wait");
        } else {
            // With no overlay open, back asks before leaving. The dialog cannot be cancelled, so
            // it stays until Yes finishes the activity with a reverse slide or No dismisses it.
            if (stickerFullLayout.getVisibility() == View.GONE &&
                    textFullLayout.getVisibility() == View.GONE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getResources().getString(R.string.alert_save_image));
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else if (stickerFullLayout.getVisibility() == View.VISIBLE) {
                // An open overlay is closed instead, sticker before text, and the activity stays.
                stickerLayout();
            } else if (textFullLayout.getVisibility() == View.VISIBLE) {
                textLayout();
            }
        }
    }
    /*****************
     * Back Press
     ******************************************************************************************/

    @Override
    public void MirrorMethod(int position) {

        // Rebuilds the mirror layout for a tapped item. The source is decoded again each time
        // because changeImageMirror may leave bitmap holding a flipped copy; once a filter has
        // run, the unflipped gpuBitmap is used instead. Decoding here uses quality 0, while
        // onCreate and ThreeDMethod use 50.
        positionMirror = position;
        try {
            File actualImage = new File(imgPath);
            bitmap = new Compressor(MirrorActivity.this).setQuality(0).compressToBitmap(actualImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (gpuBitmap != null) {
            bitmap = gpuBitmap;
        }

        // A layout code of 0 is the plain single image: imageView2 is hidden, pos is reset so
        // touch sync stops, and imageView1 gets the unflipped bitmap.
        if (mirrorArrayList.get(position).getPosition() != 0) {
            imageView2.setVisibility(View.VISIBLE);
        } else {
            imageView2.setVisibility(View.GONE);
            pos = 0;
            imageView1.setImageBitmap(bitmap);
            imageView1.invalidate();
        }

        // dimen 4 selects the four-pane grid and dimen 2 the two panes with the item's
        // orientation; visible records the choice for the Mirror tab. Other dimen values leave the
        // layouts as they are.
        if (mirrorArrayList.get(position).getDimen() == 4) {
            mainFrameLayout.setVisibility(View.GONE);
            mainLayout1.setVisibility(View.VISIBLE);
            visible = 1;
        } else if (mirrorArrayList.get(position).getDimen() == 2) {
            mainFrameLayout.setVisibility(View.VISIBLE);
            mainLayout1.setVisibility(View.GONE);
            visible = 0;
            mainFrameLayout.setOrientation(mirrorArrayList.get(position).getOrientation());
        }

        changeImageMirror(mirrorArrayList.get(position).getPosition(), mirrorArrayList.get(position).getDimen());
    }

    public void changeImageMirror(int position, int dimen) {

        // pos is stored first so the pane touch listeners use the new layout code. In the two-pane
        // branch, a code with no case, such as 0, sets no image and only invalidates.
        pos = position;

        if (dimen == 2) {
            // Example: code 1 shows the image in imageView1 and its left-right mirror in
            // imageView2; code 2 swaps the two, and code 3 puts the top-bottom mirror in
            // imageView2.
            if (position == 1) {
                // Horizontal (Half - Fill)
                imageView1.setImageBitmap(bitmap);
                imageView2.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
            } else if (position == 2) {
                // Horizontal (Half - Left Fill)
                imageView1.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
                imageView2.setImageBitmap(bitmap);
            } else if (position == 3) {
                // Vertical (Half - Top Fill)
                imageView1.setImageBitmap(bitmap);
                imageView2.setImageBitmap(flip(bitmap, Direction.VERTICAL));
            } else if (position == 4) {
                // Vertical (Half - Bottom Fill)
                imageView2.setImageBitmap(bitmap);
                // Code 4 stores the upside-down copy back into bitmap, so bitmap stays flipped
                // until MirrorMethod or ThreeDMethod loads it again.
                bitmap = flip(bitmap, Direction.VERTICAL);
                imageView1.setImageBitmap(bitmap);
            } else if (position == 9 || position == 10) {
                imageView1.setImageBitmap(bitmap);
                imageView2.setImageBitmap(bitmap);
            } else if (position == 11) {
                //horizontal - vertical
                imageView1.setImageBitmap(bitmap);
                // Code 11 keeps a left-right copy in bitmap and gives imageView2 that copy flipped
                // top-bottom, which is the image turned 180 degrees. Code 12 reaches the same turn
                // in the other order and leaves a top-bottom copy in bitmap.
                bitmap = flip(bitmap, Direction.HORIZONTAL);
                imageView2.setImageBitmap(flip(bitmap, Direction.VERTICAL));
            } else if (position == 12) {
                //vertical - horizontal
                imageView1.setImageBitmap(bitmap);
                bitmap = flip(bitmap, Direction.VERTICAL);
                imageView2.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
            }

            imageView1.invalidate();
            imageView2.invalidate();

        } else {

            // Codes 5 to 8 fill the four panes with the image, its left-right mirror, its
            // top-bottom mirror and both flips together. Each code puts the unflipped image in a
            // different pane: imageView3, 4, 5 and 6 in turn.
            if (position == 5) {
                imageView3.setImageBitmap(bitmap);
                imageView4.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));

                bitmap = flip(bitmap, Direction.VERTICAL);

                imageView5.setImageBitmap(bitmap);
                imageView6.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
            } else if (position == 6) {
                imageView4.setImageBitmap(bitmap);
                imageView6.setImageBitmap(flip(bitmap, Direction.VERTICAL));

                bitmap = flip(bitmap, Direction.HORIZONTAL);

                imageView3.setImageBitmap(bitmap);
                imageView5.setImageBitmap(flip(bitmap, Direction.VERTICAL));
            } else if (position == 7) {
                imageView5.setImageBitmap(bitmap);
                imageView6.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));

                bitmap = flip(bitmap, Direction.VERTICAL);

                imageView3.setImageBitmap(bitmap);
                imageView4.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
            } else if (position == 8) {
                imageView6.setImageBitmap(bitmap);
                imageView4.setImageBitmap(flip(bitmap, Direction.VERTICAL));

                bitmap = flip(bitmap, Direction.HORIZONTAL);

                imageView5.setImageBitmap(bitmap);
                imageView3.setImageBitmap(flip(bitmap, Direction.VERTICAL));
            } else if (position == 13) {
                imageView6.setImageBitmap(bitmap);
                imageView4.setImageBitmap(bitmap);
                imageView5.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
                imageView3.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
            } else if (position == 14) {
                imageView3.setImageBitmap(bitmap);
                imageView6.setImageBitmap(bitmap);
                imageView4.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
                imageView5.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
            } else if (position == 15) {
                imageView4.setImageBitmap(bitmap);
                imageView5.setImageBitmap(bitmap);
                imageView3.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
                imageView6.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
            } else if (position == 16) {
                imageView3.setImageBitmap(bitmap);
                imageView4.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
                imageView5.setImageBitmap(bitmap);
                imageView6.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
            }

            imageView3.invalidate();
            imageView4.invalidate();
            imageView5.invalidate();
            imageView6.invalidate();
        }
    }

    @Override
    public void ThreeDMethod(int position) {

        // Starts from a fresh quality-50 decode, or from gpuBitmap once a filter has run. It then
        // hides both mirror layouts, sets the item's shape drawable over the panes and fills them.
        position3D = position;

        try {
            File actualImage = new File(imgPath);
            bitmap = new Compressor(MirrorActivity.this).setQuality(50).compressToBitmap(actualImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (gpuBitmap != null) {
            bitmap = gpuBitmap;
        }

        // Marks that a 3D effect is chosen, so later visits to the 3D tab keep the mirror layouts
        // hidden.
        three_visible = 1;
        mainFrameLayout.setVisibility(View.GONE);
        mainLayout1.setVisibility(View.GONE);
        shapeImageView.setImageResource(threeDEffectArrayList.get(position).getShape());
        changeImage3D(threeDEffectArrayList.get(position).getPosition(), threeDEffectArrayList.get(position).getDimen());
    }

    private void changeImage3D(int position, int dimen) {

        // dimen 2 keeps two panes sharing a weight sum of 2 and hides the other two; any other
        // dimen shows four panes with a weight sum of 4.
        if (dimen == 2) {
            shapePos = 0;
            shapeLayout.setWeightSum(2);

            shapeImageView3.setVisibility(View.GONE);
            shapeImageView4.setVisibility(View.GONE);

            // Odd and even codes swap which side is mirrored. Example: code 4 is even, so
            // shapeImageView1 gets the left-right flip and shapeImageView2 the plain image; code 3
            // does the opposite.
            if (position % 2 == 0) {

                shapeImageView1.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
                shapeImageView2.setImageBitmap(bitmap);
            } else {
                shapeImageView1.setImageBitmap(bitmap);
                shapeImageView2.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
            }

            shapeImageView1.invalidate();
            shapeImageView2.invalidate();
        } else {
            // shapePos takes the code so the touch listeners use four-pane sync; a four-pane item
            // with code 0 would make them fall back to two-pane sync.
            shapePos = position;
            shapeLayout.setWeightSum(4);

            shapeImageView3.setVisibility(View.VISIBLE);
            shapeImageView4.setVisibility(View.VISIBLE);

            // Panes alternate between flipped and plain by the same parity rule as the two-pane
            // case.
            if (position % 2 == 0) {

                shapeImageView1.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
                shapeImageView2.setImageBitmap(bitmap);
                shapeImageView3.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
                shapeImageView4.setImageBitmap(bitmap);
            } else {

                shapeImageView1.setImageBitmap(bitmap);
                shapeImageView2.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
                shapeImageView3.setImageBitmap(bitmap);
                shapeImageView4.setImageBitmap(flip(bitmap, Direction.HORIZONTAL));
            }

            shapeImageView1.invalidate();
            shapeImageView2.invalidate();
            shapeImageView3.invalidate();
            shapeImageView4.invalidate();
        }
    }

    @Override
    public void FilterMethod(int position) {

        // The GPU view keeps the bitmap set in bindControls as its input, so each filter applies
        // to that original and not to a previous filter's output.
        gpuImageView.setFilter(DataBinder.applyFilter(position, activity));

        // After 100 ms the filtered bitmap is read back and becomes both gpuBitmap and the working
        // bitmap. The mirror or 3D layout chosen by flag is then rebuilt from it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                gpuBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                bitmap = gpuBitmap;

                if (flag == 0) {
                    MirrorMethod(positionMirror);
                } else if (flag == 1) {
                    ThreeDMethod(position3D);
                }
            }
        }, 100); // Time in milliseconds
    }

    /**
     * Linear search of mNameIDs for an exact name match, returning the first match's id or -1 when
     * none matches. The tab provider passes the result straight to getDrawable, so every listed
     * sticker name must be present.
     */
    public int getIdFromName(String stickerName) {
        for (int i = 0; i < mNameIDs.size(); i++)
            if (mNameIDs.get(i).getName().equals(stickerName)) {
                return mNameIDs.get(i).getID();
            }

        return -1;
    }

    private void openDialog() {
        // Clears any earlier sticker selection before the tabs are built.
        DataBinder.setNotSelectedSticker();

        // Category names. The tab provider reads indices 0 to 11, so the list must hold at least
        // twelve entries.
        final ArrayList<String> stickerNameList = DataBinder.stickerNames(activity, true);

        ViewGroup tab = findViewById(R.id.tab);
        // As in bindPager, the pager and tab views live in the added layout and are found only
        // after addView.
        tab.addView(
                LayoutInflater.from(this).inflate(R.layout.demo_custom_tab_icons, tab, false));

        viewPager = findViewById(R.id.viewpager);
        rlDummy = findViewById(R.id.dummyRl);
        // An empty listener still makes the view clickable, so while visible it takes taps meant
        // for the views beneath it.
        rlDummy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        viewPagerTab = findViewById(R.id.viewpagertab);

        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
        // Tab n shows the icon and title of sticker category n. Positions past 11 throw, so this
        // switch must stay in step with the twelve pages in fillStickerData.
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View view = inflater.inflate(R.layout.custom_tab_icon, container, false);

                ImageView imageView = view.findViewById(R.id.imageView);
                TextView textView = view.findViewById(R.id.textView);

                switch (position) {

                    case 0:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(0))));
                        textView.setText(stickerNameList.get(0));
                        break;
                    case 1:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(1))));
                        textView.setText(stickerNameList.get(1));
                        break;
                    case 2:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(2))));
                        textView.setText(stickerNameList.get(2));
                        break;
                    case 3:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(3))));
                        textView.setText(stickerNameList.get(3));
                        break;
                    case 4:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(4))));
                        textView.setText(stickerNameList.get(4));
                        break;
                    case 5:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(5))));
                        textView.setText(stickerNameList.get(5));
                        break;
                    case 6:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(6))));
                        textView.setText(stickerNameList.get(6));
                        break;
                    case 7:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(7))));
                        textView.setText(stickerNameList.get(7));
                        break;
                    case 8:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(8))));
                        textView.setText(stickerNameList.get(8));
                        break;
                    case 9:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(9))));
                        textView.setText(stickerNameList.get(9));
                        break;
                    case 10:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(10))));
                        textView.setText(stickerNameList.get(10));
                        break;
                    case 11:
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(11))));
                        textView.setText(stickerNameList.get(11));
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }

                return view;
            }

        });
    }

    /***************
     * Methods
     **********************************************************************************************/
    public void fillStickerData() {

        // Shows the sticker overlay in place of the main tools. A fresh adapter of twelve sticker
        // pages is attached each time, and setViewPager builds the tabs through the provider set
        // in openDialog.
        stickerFullLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        FragmentPagerItems pages_sticker = new FragmentPagerItems(activity);

        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker1", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker2", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker3", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker4", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker5", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker6", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker7", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker8", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker9", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker10", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker11", Fragment_Sticker.class));
        pages_sticker.add(FragmentPagerItem.of("Fragment_Sticker12", Fragment_Sticker.class));

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages_sticker);

        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);
    }

    public void stickerCounting(String text) {

        stickerCount.setText(text);
    }

    public void dummyLayoutVisible() {
        rlDummy.setVisibility(View.VISIBLE);
    }

    public void dummyLayoutGone() {
        rlDummy.setVisibility(View.GONE);
    }

    public void stickerLayout() {
        // Closes the overlay and resets the count label, the static MainActivity.stickerValue and
        // every sticker's selection, whether or not stickers were added.
        stickerFullLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        stickerCount.setText("0");
        MainActivity.stickerValue = 0;

        DataBinder.setNotSelectedSticker();
    }

    /**
     * addTxtEditText is the live editor for a text sticker: on Done, its text, typeface, colour
     * and paint alpha are copied to the sticker.
     */
    EditText addTxtEditText;
    LinearLayout textFullLayout;
    CustomViewPager viewPagerText;
    /**
     * Last text sticker created by addTextSticker.
     */
    TextSticker sticker;
    /**
     * The text sticker being edited; null means the next Done creates a new one. It is cleared
     * when that sticker is deleted, or when the Text tab opens before any text sticker exists.
     */
    TextSticker temp_sticker = null;

    /******************
     * Methods
     *******************************************************************************************/
    private void bindTextStickerView() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        addTxtEditText = findViewById(R.id.addTxtEditText);
        textFullLayout = findViewById(R.id.textFullLayout);

        ViewGroup viewpagergroup = findViewById(R.id.tabTextSticker);
        viewpagergroup.addView(
                LayoutInflater.from(MirrorActivity.this).inflate(R.layout.viewpager_text_sticker, viewpagergroup, false));

        viewPagerText = findViewById(R.id.viewPagerTextSticker);
        final SmartTabLayout viewpagerTabText = findViewById(R.id.viewpagertextsticker);

        // Disable Swipe Manually
        viewPagerText.setPagingEnabled(false);

        final LayoutInflater inflater = LayoutInflater.from(viewpagerTabText.getContext());
        viewpagerTabText.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View view_text = inflater.inflate(R.layout.custom_tab_text_sticker_layout, container, false);
                // The tab layout's root is itself the ImageView, hence the cast.
                ImageView imageView = (ImageView) view_text;

                // Four tabs, keyboard, font style, font colour and adjust, matching the four pages
                // added below.
                switch (position) {

                    case 0:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.keyboard_btn));
                        break;
                    case 1:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.font_style_btn));
                        break;
                    case 2:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.font_color_btn));
                        break;
                    case 3:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.adjust_btn));
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }

                return view_text;
            }

        });

        FragmentPagerItems pages_text = new FragmentPagerItems(activity);

        pages_text.add(FragmentPagerItem.of("Fragment_Text", Fragment_Text.class));
        pages_text.add(FragmentPagerItem.of("Fragment_Text", Fragment_Text.class));
        pages_text.add(FragmentPagerItem.of("Fragment_Text", Fragment_Text.class));
        pages_text.add(FragmentPagerItem.of("Fragment_Text", Fragment_Text.class));

        FragmentPagerItemAdapter adapter_text = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages_text);

        viewPagerText.setAdapter(adapter_text);
        viewpagerTabText.setViewPager(viewPagerText);

        // Opens on page 1 rather than the keyboard page, so the keyboard is not raised as soon as
        // the overlay shows.
        viewPagerText.setCurrentItem(1, true);

        viewPagerText.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Page 0 is the keyboard page: selecting it raises the soft keyboard, and any
                // other page hides it.
                switch (position) {
                    case 0:
                        Fragment_Text.showSoftKeyboard(inputMethodManager, addTxtEditText);
                        break;
                    default:
                        Fragment_Text.dismissSoftKeyboard(inputMethodManager, addTxtEditText);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    // Forgetting the deleted sticker makes the next Done create a new one instead
                    // of editing the removed one.
                    temp_sticker = null;
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                // Double-tapping a text sticker makes it the one under edit and copies its text,
                // typeface, colour and alpha into the editor, which opens on page 1.
                if (sticker instanceof TextSticker) {
                    temp_sticker = (TextSticker) sticker;
                    textFullLayout.setVisibility(View.VISIBLE);

                    addTxtEditText.setText(temp_sticker.getText().toString());
                    addTxtEditText.setTypeface(temp_sticker.getTypeface());
                    addTxtEditText.setTextColor(temp_sticker.getTextColor());
                    addTxtEditText.getPaint().setAlpha(temp_sticker.getAlpha());

                    viewPagerText.setCurrentItem(1, true);
                }
            }
        });
    }

    public void addTextSticker(View view) {

        // viewBG is sized to the measured editor so that backgrounds are drawn at the size of the
        // typed text box. The editor must already be laid out, because createBitmap rejects a
        // width or height of 0.
        View viewBG = findViewById(R.id.viewBG);

        String inputText = addTxtEditText.getText().toString();

        int width = addTxtEditText.getMeasuredWidth();
        int height = addTxtEditText.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewBG.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        viewBG.setLayoutParams(layoutParams);
        viewBG.requestLayout();

        // Empty text adds or changes nothing, but the overlay is still closed below.
        if (!addTxtEditText.getText().toString().equals("")) {

            // Editing branch: the existing sticker takes the editor's current text, typeface and
            // colour.
            if (temp_sticker != null) {
                temp_sticker.setText(inputText);
                temp_sticker.setTypeface(addTxtEditText.getTypeface());
                temp_sticker.setTextColor(addTxtEditText.getCurrentTextColor());

                // Fill default drawable
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);


                // Set Background
                if (Fragment_Text.bgStatus) {
                    // Background style 0 draws the stroke_rect drawable, tinted with bgColor as
                    // both the multiply and the add colour, at its intrinsic size of at least 1
                    // px. It then scales the result to the editor's width and height.
                    if (Fragment_Text.currentBg == 0) {
                        Drawable drawable_bg = activity.getResources().getDrawable(R.drawable.stroke_rect);
                        drawable_bg.setColorFilter(new LightingColorFilter(Fragment_Text.bgColor, Fragment_Text.bgColor));

                        int width_bg = drawable_bg.getIntrinsicWidth();
                        width_bg = width_bg > 0 ? width_bg : 1;
                        int height_bg = drawable_bg.getIntrinsicHeight();
                        height_bg = height_bg > 0 ? height_bg : 1;

                        Bitmap bitmap_bg = Bitmap.createBitmap(width_bg, height_bg, Bitmap.Config.ARGB_8888);
                        Canvas canvas_bg = new Canvas(bitmap_bg);

                        drawable_bg.setBounds(0, 0, canvas_bg.getWidth(), canvas_bg.getHeight());
                        drawable_bg.draw(canvas_bg);

                        drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap_bg, width, height, true));

                        // Opacity is a percentage mapped to 0-255: 40 gives round(102.0) = 102,
                        // and 50 gives round(127.5) = 128.
                        drawable.setAlpha(Math.round(Fragment_Text.opacityBGProgress / 100f * 255));

                    } else {
                        // In this branch bgColor holds a drawable resource id rather than a
                        // colour. The pattern is tiled on viewBG, and viewBG is drawn into a
                        // bitmap of the editor's size.
                        Bitmap gifBitmap_bg = BitmapFactory.decodeResource(this.getResources(), Fragment_Text.bgColor);

                        BitmapDrawable bd = new BitmapDrawable(this.getResources(), gifBitmap_bg);
                        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                        viewBG.setBackgroundDrawable(bd);

                        Bitmap bitmap_bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas_bg = new Canvas(bitmap_bg);
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(canvas_bg);

                        drawable = new BitmapDrawable(getResources(), bitmap_bg);
                        drawable.setAlpha(Math.round(Fragment_Text.opacityBGProgress / 100f * 255));
                    }
                }

                // With the background off, the transparent default is set, so an earlier
                // background is removed.
                temp_sticker.setDrawable(drawable);

                // Set Shadow
                temp_sticker.setTextShadowColor(Fragment_Text.shadowRadius, Fragment_Text.shadowX, Fragment_Text.shadowY, Fragment_Text.shadowColor);
                // Edited stickers take alpha from the editor's paint, while new ones below take it
                // from opacityTxtProgress.
                temp_sticker.setAlpha(addTxtEditText.getPaint().getAlpha());
                temp_sticker.resizeText();
                stickerView.invalidate();
            } else {

                // Fill default drawable
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);

                // Same background construction as the editing branch.
                if (Fragment_Text.bgStatus) {
                    if (Fragment_Text.currentBg == 0) {
                        Drawable drawable_bg = activity.getResources().getDrawable(R.drawable.stroke_rect);
                        drawable_bg.setColorFilter(new LightingColorFilter(Fragment_Text.bgColor, Fragment_Text.bgColor));

                        int width_bg = drawable_bg.getIntrinsicWidth();
                        width_bg = width_bg > 0 ? width_bg : 1;
                        int height_bg = drawable_bg.getIntrinsicHeight();
                        height_bg = height_bg > 0 ? height_bg : 1;

                        Bitmap bitmap_bg = Bitmap.createBitmap(width_bg, height_bg, Bitmap.Config.ARGB_8888);
                        Canvas canvas_bg = new Canvas(bitmap_bg);

                        drawable_bg.setBounds(0, 0, canvas_bg.getWidth(), canvas_bg.getHeight());
                        drawable_bg.draw(canvas_bg);

                        drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap_bg, width, height, true));

                        drawable.setAlpha(Math.round(Fragment_Text.opacityBGProgress / 100f * 255));
                    } else {
                        Bitmap gifBitmap_bg = BitmapFactory.decodeResource(this.getResources(), Fragment_Text.bgColor);

                        BitmapDrawable bd = new BitmapDrawable(this.getResources(), gifBitmap_bg);
                        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                        viewBG.setBackgroundDrawable(bd);

                        Bitmap bitmap_bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas_bg = new Canvas(bitmap_bg);
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(canvas_bg);

                        drawable = new BitmapDrawable(getResources(), bitmap_bg);
                        drawable.setAlpha(Math.round(Fragment_Text.opacityBGProgress / 100f * 255));
                    }
                }

                // Send Data
                sticker = new TextSticker(getApplicationContext());
                // The new sticker gets its background and text first and is added to the view. It
                // then becomes the sticker under edit before font, shadow, colour and opacity are
                // applied from Fragment_Text's static settings.
                sticker.setDrawable(drawable);
                sticker.setText(inputText);
                sticker.resizeText();
                stickerView.addSticker(sticker);

                temp_sticker = sticker;

                // Change Font
                if (Fragment_Text.fontTypeface != null) {
                    temp_sticker.setTypeface(Fragment_Text.fontTypeface);
                }

                // Set Shadow
                temp_sticker.setTextShadowColor(Fragment_Text.shadowRadius, Fragment_Text.shadowX, Fragment_Text.shadowY, Fragment_Text.shadowColor);

                // Set Text Color
                if (Fragment_Text.currentColor == 0) {
                    // The colour is applied only when currentColor is 0; otherwise no text colour
                    // is set here.
                    temp_sticker.setTextColor(Fragment_Text.txtColor);
                }

                // Set Text Opacity
                temp_sticker.setAlpha(Math.round(Fragment_Text.opacityTxtProgress / 100f * 255));
                stickerView.invalidate();
            }

            // From here on, the Text tab keeps the last sticker under edit instead of resetting
            // the editor.
            StickerView.isStickerTouch = true;

            // viewBG goes back to wrap_content after its temporary resize.
            viewBG.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            viewBG.requestLayout();


        }

        // Closes the overlay, hides the keyboard if it was up on page 0, and returns to page 1 for
        // the next opening.
        if (textFullLayout.getVisibility() == View.VISIBLE) {
            textFullLayout.setVisibility(View.GONE);
            if (viewPagerText.getCurrentItem() == 0) {
                Fragment_Text.dismissSoftKeyboard(inputMethodManager, addTxtEditText);
            }
            viewPagerText.setCurrentItem(1);

        }
    }

    public void textLayout() {

        // Closes the text overlay without touching any sticker; back press uses this.
        if (viewPagerText.getCurrentItem() == 0) {
            Fragment_Text.dismissSoftKeyboard(inputMethodManager, addTxtEditText);
        }
        textFullLayout.setVisibility(View.GONE);
        viewPagerText.setCurrentItem(1, true);
    }

    @Override
    protected void onPause() {

        // The keyboard is hidden when the activity pauses with the typing page open, and onResume
        // raises it again in the same state.
        if (textFullLayout.getVisibility() == View.VISIBLE) {

            if (viewPagerText.getCurrentItem() == 0) {
                Fragment_Text.dismissSoftKeyboard(inputMethodManager, addTxtEditText);
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {

        if (textFullLayout.getVisibility() == View.VISIBLE) {

            if (viewPagerText.getCurrentItem() == 0) {
                Fragment_Text.showSoftKeyboard(inputMethodManager, addTxtEditText);
            }
        }

        super.onResume();
    }
    /******************
     * Methods
     *******************************************************************************************/

    public void downloadFrameImage(final String fileName) {
        // downloadImgName is set before the request because the background download reads it. The
        // response body is the file URL handed to downloadMirrorFrame; a null body starts nothing
        // and lets a frame be tapped again.
        // Retrofit delivers these callbacks on the main thread on Android, so the AsyncTask is
        // started from there.
        downloadImgName = fileName;
        // A new service is created from ApiClient's client for each request.
        final ApiService apiService = ApiClient.getDWIClient().create(ApiService.class);
        Call<String> fileInfoCall = apiService.getFileInfo("MirrorFrame", 52, fileName);
        fileInfoCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    Log.i("TAG", "Name - " + response.body());
                    new downloadMirrorFrame().execute(response.body());
                } else {
                    downloadComplete = true;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                downloadComplete = true;
            }
        });
    }

    SpotsDialog dialogAds;
    String downloadImgName;

    private void loadInterstitialAd() {
        // Loaded once in onCreate. When an ad is shown for a capture, the share screen opens from
        // this listener's onAdClosed.
        interstitial = new InterstitialAd(MirrorActivity.this);
        interstitial.setAdUnitId(getResources().getString(R.string.mirror_screen_interstitial_placement));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Same share intent as the no-ad path in onOptionsItemSelected, using the imgFile
                // written just before the ad.
                Intent intent = new Intent(getApplicationContext(), SaveAndShareActivity.class);
                intent.putExtra(Const.INT_IMAGEPATH, imgFile.getAbsolutePath());
                intent.putExtra(Const.INT_STOREPATH, getResources().getString(R.string.save_image_name_2));
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

    }

    public void displayInterstitialAds() {

        // Does nothing unless an ad is loaded. Otherwise it shows the progress dialog, and one
        // second later dismisses it and shows the ad.
        if (interstitial != null) {
            if (interstitial.isLoaded()) {

                dialogAds.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.dismissWithCheck(dialogAds);
                        interstitial.show();
                    }
                }, 1000);

            }
        }
    }
}
