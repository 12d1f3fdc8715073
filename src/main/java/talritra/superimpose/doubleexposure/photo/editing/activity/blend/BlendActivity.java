/*
 * Lets the user place a chosen photo over a blend frame image and adjust the photo's transparency
 * and effect amount with two seek bars. It then saves a square capture of the result and hands it
 * to OverlayActivity. Photos and backgrounds picked in other screens come back through the static
 * MainActivity.mImage after a picker-then-crop chain of activity results. A horizontal list offers
 * frame images, and any that are not yet on the device are fetched by a Retrofit lookup and then a
 * background file download. The downloadComplete flag lets only one download run at a time.
 */
package talritra.superimpose.doubleexposure.photo.editing.activity.blend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.activity.MainActivity;
import talritra.superimpose.doubleexposure.photo.editing.api.ApiClient;
import talritra.superimpose.doubleexposure.photo.editing.api.ApiService;
import talritra.superimpose.doubleexposure.photo.editing.model.Blend;
import talritra.superimpose.doubleexposure.photo.editing.util.CompressImage;
import talritra.superimpose.doubleexposure.photo.editing.util.Constants;
import talritra.superimpose.doubleexposure.photo.editing.util.DataBinder;
import talritra.superimpose.doubleexposure.photo.editing.util.MultiTouchListener;

import com.app.mylib.util.CustomToast;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dmax.dialog.SpotsDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlendActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Used both as the server directory name in the lookup call and as the folder name under the
     * app's files directory where downloaded frames are written.
     */
    final String directoryName = "blend";
    /**
     * The opacity seek bar acts only while this is non-null; otherwise it disables itself and
     * shows a toast. The Yes button in onBackPressed sets it back to null.
     */
    public static Bitmap effectBitmap;
    /**
     * Points at the processed top ImageView most recently created by addImage. Both seek bars
     * change this view, so they act on the newest layer.
     */
    public static ImageView selectedImageView;
    public static SeekBar borderSeekbar, opacitySeekbar;
    Activity activity;
    Toolbar toolbar;
    TextView textView;
    LinearLayout topLayer;
    LinearLayout photoLayout, backgroundLayout, blendLayout;
    /**
     * top_* hold the top layer's measured size in dp, and cap_* hold the square side chosen from
     * it. seekbarProgress is the current effect amount, which addImage and the opacity seek bar
     * keep in step.
     */
    int top_width, top_height, cap_width, cap_height, seekbarProgress;
    LinearLayout seekbarDisplay, backgroundDisplay, captureLayout;
    int width, height;
    LinearLayoutManager linearLayoutManager;
    ArrayList<Blend> blendImgList = new ArrayList<>();
    BlendAdapter blendAdapter;
    /**
     * True while no frame download is running. A tap sets it to false, and the failure paths or
     * onPostExecute set it back to true.
     */
    boolean downloadComplete = true;
    RecyclerView recyclerView;
    /**
     * downloadImgName is written by the list tap and read later by the background task. This is
     * safe only because downloadComplete blocks a second download until the first one ends.
     */
    String downloadImgName, editedImgPath;
    ImageView frameImage;
    RelativeLayout relSave;
    LinearLayout.LayoutParams layoutParams;
    private InterstitialAd interstitial;
    SpotsDialog dialogAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend);
        activity = BlendActivity.this;
        dialogAds = new SpotsDialog(this, "Showing ADS...", R.style.Custom);
        bindToolbar();
        bindControls();
        clickEvent();
        loadInterstitialAd();
        // Measured sizes are zero until the first layout pass, so the square capture area can only
        // be sized from inside this callback.
        topLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the sizing runs only once. Without this,
                // setting captureLayout's params would cause another layout and repeat the work.
                topLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Divides pixels by the system density and truncates to a whole dp value. For
                // example, 1080x1500 px at density 3 gives 360x500 dp.
                top_width = (int) (topLayer.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density);
                top_height = (int) (topLayer.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density);
                // Takes the shorter side for both dimensions so the capture area is square and
                // fits the top layer. In the 360x500 example, both sides become 360.
                if (top_width < top_height) {
                    cap_width = top_width;
                    cap_height = top_width;
                } else {
                    cap_width = top_height;
                    cap_height = top_height;
                }
                // Converts the dp side back to pixels using the activity's metrics. At density 3,
                // 360 dp becomes 1080 px, so captureLayout becomes a 1080x1080 square.
                int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cap_width, activity.getResources().getDisplayMetrics());
                int pixelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cap_height, activity.getResources().getDisplayMetrics());
                layoutParams = new LinearLayout.LayoutParams(pixel, pixelHeight);
                captureLayout.setLayoutParams(layoutParams);
            }
        });
    }

    private void bindToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getResources().getString(R.string.BlendActivity_Title));
    }

    private void bindControls() {
        borderSeekbar = findViewById(R.id.borderSeekbar);
        opacitySeekbar = findViewById(R.id.opacitySeekbar);
        borderSeekbar.setOnSeekBarChangeListener(this);
        opacitySeekbar.setOnSeekBarChangeListener(this);

        topLayer = findViewById(R.id.topLayer);
        frameImage = findViewById(R.id.frameImage);
        relSave = findViewById(R.id.relSave);
        photoLayout = findViewById(R.id.photoLayout);
        backgroundLayout = findViewById(R.id.backgroundLayout);
        blendLayout = findViewById(R.id.blendLayout);
        seekbarDisplay = findViewById(R.id.seekbarDisplay);
        backgroundDisplay = findViewById(R.id.backgroundDisplay);
        captureLayout = findViewById(R.id.captureLayout);
        recyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Starts with the background strip showing and the seek bars hidden, with the Background
        // tab highlighted as selected (transparent), which matches the background tab's click
        // handler.
        changeVisibility(View.VISIBLE, View.GONE);
        changeColor(R.color.white, R.color.transparent, R.color.white);

        //get size of screen
        DisplayMetrics metrics = new DisplayMetrics();
        // The full screen size in pixels later bounds every photo passed to addImage.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        // A photo already chosen before this screen opened is layered in right away. This must run
        // after the width and height above are set.
        if (MainActivity.mImage != null)
            addImage(MainActivity.mImage);

        // Fills the list before the adapter is attached. The adapter reads blendImgList directly
        // for its count and its items.
        blendImgList = DataBinder.fetchBlendImage(activity);
        blendAdapter = new BlendAdapter(activity);
        recyclerView.setAdapter(blendAdapter);

        // Index 1 is loaded as the starting frame, which matches the adapter's initial selection
        // of "1". This assumes the list has at least two entries.
        Glide.with(activity).load(blendImgList.get(1).getBigImage()).into(frameImage);
    }

    /**
     * Each of the three tabs marks itself with a transparent background and leaves the other two
     * white. The Photo tab does not change which panel is visible.
     */
    private void clickEvent() {
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenGallery();
                changeColor(R.color.transparent, R.color.white, R.color.white);
            }
        });
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVisibility(View.VISIBLE, View.GONE);
                changeColor(R.color.white, R.color.transparent, R.color.white);
            }
        });
        blendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVisibility(View.GONE, View.VISIBLE);
                changeColor(R.color.white, R.color.white, R.color.transparent);
            }
        });
    }

    /**
     * Builds one layer: a RelativeLayout that holds the resized image hidden and a processed copy
     * on top, half transparent. The layer is then added to relSave and can be dragged with
     * MultiTouchListener.
     */
    public void addImage(Bitmap image) {
        //scale image to the screen size
        image = CompressImage.resize(image, width, height);
        //Append editing_image on given background
        RelativeLayout rl = new RelativeLayout(activity);

        // The unprocessed image is added first and set INVISIBLE, not GONE, so it still takes up
        // layout space under the processed copy.
        ImageView originalImg = new ImageView(activity);
        originalImg.setImageBitmap(image);
        originalImg.setVisibility(View.INVISIBLE);
        rl.addView(originalImg);

        ImageView imageView = new ImageView(activity);
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        // Every branch uses the shorter side, because the last branch is reached only when both
        // sides are equal. For example, a 900x600 image gives (600/3)/2 = 100.
        if (imgHeight < imgWidth)
            seekbarProgress = (imgHeight / 3) / 2;
        else if (imgWidth < imgHeight)
            seekbarProgress = (imgWidth / 3) / 2;
        else
            seekbarProgress = (imgWidth / 3) / 2;

        imageView.setImageBitmap(CompressImage.sideBlur(image, seekbarProgress));
        // The content description stores the effect amount as text. The opacity handler writes it
        // the same way, so it always shows the amount last applied.
        imageView.setContentDescription("" + seekbarProgress);
        // setImageAlpha exists only after Jelly Bean, so older devices use setAlpha(int). In both
        // cases 125 out of 255 makes the new layer about half transparent.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN)
            imageView.setAlpha(125);
        else
            imageView.setImageAlpha(125);

        rl.addView(imageView);
        rl.setOnTouchListener(new MultiTouchListener());
        relSave.addView(rl);

        // After this, new seek bar changes affect only this latest layer. Layers added earlier
        // keep the settings they last had.
        selectedImageView = imageView;
    }

    // Select Image for edit
    private void OpenGallery() {
        // Request code 1 starts the photo chain: picker (1), then crop (2), then addImage. The
        // background chain in OpenGalleryBackgroundImage uses codes 6 and 5.
        Intent intent = new Intent(activity, ImageSelectionActivity.class);
        intent.putExtra(Constants.imgId, "1");
        intent.putExtra(Constants.doCrop, false);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    // Select Background Image for edit
    private void OpenGalleryBackgroundImage() {
        Intent intent = new Intent(activity, ImageSelectionActivity.class);
        intent.putExtra(Constants.imgId, "1");
        intent.putExtra(Constants.doCrop, false);
        startActivityForResult(intent, 6);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results stop here, so a chain that is broken off partway changes
        // nothing on screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The picker returned, so the crop screen opens next. Its result comes back as request
            // 2.
            case 1:
                Intent intent1 = new Intent(this, BackImgCropActivity.class);
                intent1.putExtra(Constants.selectedImg, Constants.imgList);
                startActivityForResult(intent1, 2);
                break;
            // The cropped photo arrives through the static MainActivity.mImage, not through the
            // result Intent.
            case 2:
                if (resultCode == RESULT_OK && MainActivity.mImage != null) {
                    addImage(MainActivity.mImage);
                }
                break;
            // The cropped background replaces the frame image. The background resource is cleared
            // so only the new bitmap shows.
            case 5:
                if (resultCode == RESULT_OK && MainActivity.mImage != null) {
                    frameImage.setBackgroundResource(0);
                    frameImage.setImageBitmap(MainActivity.mImage);

                    // Uses frameImage's current on-screen size in pixels, so relSave takes the
                    // size of the frame as it was before the new bitmap is laid out.
                    int width = frameImage.getWidth();
                    int height = frameImage.getHeight();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    relSave.setLayoutParams(layoutParams);
                }
                break;
            // The background picker returned, so the crop screen opens next. Its result comes back
            // as request 5.
            case 6:
                Intent intent2 = new Intent(this, BackImgCropActivity.class);
                intent2.putExtra(Constants.selectedImg, Constants.imgList);
                startActivityForResult(intent2, 5);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The two panels share one area: the first argument controls the frame list, and the second
     * controls the seek bars.
     */
    private void changeVisibility(int backgroundDisplayVisibility, int seekbarDisplayVisibility) {
        backgroundDisplay.setVisibility(backgroundDisplayVisibility);
        seekbarDisplay.setVisibility(seekbarDisplayVisibility);
    }

    /**
     * Each tab's background colour marks its state. The caller passes transparent for the selected
     * tab and white for the others.
     */
    private void changeColor(int photoLayoutColor, int backgroundLayoutColor, int blendLayoutColor) {
        photoLayout.setBackgroundColor(getResources().getColor(photoLayoutColor));
        backgroundLayout.setBackgroundColor(getResources().getColor(backgroundLayoutColor));
        blendLayout.setBackgroundColor(getResources().getColor(blendLayoutColor));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.borderSeekbar:
                // The alpha is the reverse of the progress, so moving the slider right makes the
                // layer more transparent. For example, with a max of 255, progress 55 gives alpha
                // 200.
                int alpha = borderSeekbar.getMax() - progress;
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    selectedImageView.setAlpha(alpha);
                else
                    selectedImageView.setImageAlpha(alpha);
                break;
            case R.id.opacitySeekbar:
                // Zero is raised to 1, so sideBlur is never called with 0 and the stored amount
                // stays at least 1. Without an effect bitmap, zero takes the branch below.
                if (progress == 0 && effectBitmap != null) {
                    selectedImageView.setImageBitmap(CompressImage.sideBlur(effectBitmap, 1));
                    selectedImageView.setContentDescription("1");
                    seekbarProgress = 1;
                } else {
                    // Every time, the effect is built again from effectBitmap, not from the image
                    // currently shown. This keeps repeated slider moves from stacking.
                    if (effectBitmap != null) {
                        opacitySeekbar.setEnabled(true);
                        selectedImageView.setImageBitmap(CompressImage.sideBlur(effectBitmap, progress));
                        selectedImageView.setContentDescription("" + progress);
                        seekbarProgress = progress;
                    } else {
                        // The slider stays disabled until effectBitmap has been set and the view
                        // is enabled again somewhere else. Nothing in this handler can enable it
                        // again by itself.
                        opacitySeekbar.setEnabled(false);
                        CustomToast.Toast(activity, "Please touch on image first.");
                    }
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_done:
                // The drawing cache is turned on only for the time needed to take a snapshot of
                // the square capture area, including every layer in relSave and the frame.
                captureLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = captureLayout.getDrawingCache();
                // The saved file's path is stored in a field, so the ad's onAdClosed callback can
                // pass the same path to OverlayActivity later.
                editedImgPath = String.valueOf(CompressImage.tempImage(activity, bitmap));

                captureLayout.setDrawingCacheEnabled(false);

                // If an ad is loaded, moving to the next screen waits until the ad closes. If not,
                // OverlayActivity opens straight away.
                if (interstitial != null && interstitial.isLoaded()) {
                    displayInterstitialAds();
                } else {
                    Intent intent = new Intent(activity, OverlayActivity.class);
                    intent.putExtra(Constants.editedImagePath, editedImgPath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    return true;
                }
                break;
        }
        // Returns false both for the ad path and for items not handled here, so the system may
        // still handle the menu item in those cases.
        return false;
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_save_image);
        // Confirming is the only way to leave. Because the dialog cannot be cancelled, it can only
        // be closed with Yes or No.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the static effect bitmap stops an old effect from carrying over into
                // the next time this screen opens.
                effectBitmap = null;
                BlendActivity.this.finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void loadInterstitialAd() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.blend_screen_interstitial_placement));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        // The listener is set after loadAd is called. Of its callbacks, only onAdClosed does
        // anything beyond calling super.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            // This finishes the Done action when an ad was shown. It uses editedImgPath, which was
            // set just before the ad was displayed.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(activity, OverlayActivity.class);
                intent.putExtra(Constants.editedImagePath, editedImgPath);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
    }

    /**
     * It checks isLoaded again because the ad is shown later. The progress dialog stays up for
     * 1000 ms, then closes, and then the interstitial appears.
     */
    public void displayInterstitialAds() {
        if (interstitial != null && interstitial.isLoaded()) {
            dialogAds.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Constants.dismissWithCheck(dialogAds);
                    interstitial.show();
                }
            }, 1000);
        }
    }

    /**
     * An inner class so it can read blendImgList, downloadComplete, frameImage and the picker
     * methods of the activity directly.
     */
    public class BlendAdapter extends RecyclerView.Adapter<BlendAdapter.ViewHolder> {
        Context context;
        /**
         * Holds the position of the highlighted item as text, and "" means no highlight. It starts
         * at "1" to match the frame loaded in bindControls.
         */
        String selection = "1";

        public BlendAdapter(Context context) {
            this.context = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            RelativeLayout border, downloadImg, adapterProgressbar;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                border = itemView.findViewById(R.id.border);
                downloadImg = itemView.findViewById(R.id.download_img);
                adapterProgressbar = itemView.findViewById(R.id.adapterProgressbar);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_download_file, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // Only the item whose position matches the selection shows its border. When the
            // selection is "", every border is hidden.
            if (selection.equals(""))
                viewHolder.border.setVisibility(View.INVISIBLE);
            else {
                if (position == Integer.parseInt(selection))
                    viewHolder.border.setVisibility(View.VISIBLE);
                else
                    viewHolder.border.setVisibility(View.INVISIBLE);
            }
            Glide.with(context).load(blendImgList.get(position).getSmallImage()).into(viewHolder.imageView);

            // A missing big image means the frame is not downloaded yet, so a download marker is
            // shown. Once the big image exists, both the marker and the spinner are hidden.
            if (blendImgList.get(position).getBigImage() == null) {
                viewHolder.downloadImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.adapterProgressbar.setVisibility(View.GONE);
                viewHolder.downloadImg.setVisibility(View.GONE);
            }

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 0 works as a button for a custom background and starts the
                    // background picker chain. It is highlighted right away, even before an image
                    // is chosen.
                    if (position == 0) {
                        OpenGalleryBackgroundImage();
                        selection = String.valueOf(position);
                        notifyDataSetChanged();
                    } else {
                        if (blendImgList.get(position).getBigImage() == null) {
                            if (DataBinder.checkInternet(activity)) {
                                // Only one download can run at a time. A tap while another
                                // download is in progress only shows a toast.
                                if (downloadComplete) {
                                    downloadComplete = false;
                                    viewHolder.adapterProgressbar.setVisibility(View.VISIBLE);

                                    // The file name comes from the position, so item 3 asks for
                                    // blend_3.png. The same name is then used for the saved file.
                                    downloadImgName = "blend_" + position + ".png";

                                    Call<String> call = ApiClient.getDWIClient().create(ApiService.class).getFileInfo(directoryName, 52, downloadImgName);
                                    call.enqueue(new Callback<String>() {
                                        @Override
                                        public void onResponse(Call<String> call, Response<String> response) {
                                            // The server's reply is treated as the file's URL and
                                            // passed to the background download. A null body or a
                                            // reply saying "Data Not found" counts as a failure.
                                            if (response.body() != null && !response.body().contains("Data Not found")) {
                                                Log.i("TAG", "Name - " + response.body());
                                                new downloadBlendImg().execute(response.body());
                                            } else {
                                                // Every failure path sets the flag back and hides
                                                // the spinner; otherwise the list would block any
                                                // further downloads.
                                                downloadComplete = true;
                                                viewHolder.adapterProgressbar.setVisibility(View.GONE);
                                                CustomToast.Toast(activity, "Download fail");
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<String> call, Throwable t) {
                                            downloadComplete = true;
                                            viewHolder.adapterProgressbar.setVisibility(View.GONE);
                                            CustomToast.Toast(activity, "Download fail");
                                        }
                                    });
                                } else
                                    CustomToast.Toast(context, "Please complete download");
                            } else
                                CustomToast.Toast(activity, "Check internet connection");
                        } else {
                            // A frame that is already downloaded is loaded in full size into
                            // frameImage and becomes the highlighted item.
                            if (blendImgList.get(position).getBigImage() != null) {
                                Glide.with(context).load(blendImgList.get(position).getBigImage()).into(frameImage);
                                selection = String.valueOf(position);
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return blendImgList.size();
        }
    }

    public class downloadBlendImg extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {
            // args[0] is the file URL taken from the lookup reply.
            String fileUrl = args[0];
            File folder = new File(String.valueOf(activity.getFilesDir()), directoryName);
            if (!folder.exists())
                folder.mkdir();
            File file = new File(folder.getAbsolutePath(), downloadImgName);

            // A file that already exists is kept as it is, and the task goes straight on to
            // refreshing the list.
            if (!file.exists()) {
                try {
                    URL url = new URL(fileUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // The first connection only reads the reported content length. The bytes are
                    // then read through a separate openStream call.
                    int fileLength = connection.getContentLength();

                    // Because the file does not exist yet, its length is 0, so the download goes
                    // ahead unless the server reports a length of exactly 0. A length of -1,
                    // meaning unknown, still downloads.
                    if ((int) file.length() != fileLength) {
                        try (InputStream input = new BufferedInputStream(url.openStream(),
                                8192);
                             OutputStream output = new FileOutputStream(file.getAbsolutePath())) {

                            // Copies the file in 1024-byte chunks until read returns -1. Both
                            // streams are closed by the try-with-resources block.
                            byte data[] = new byte[1024];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            output.flush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A download that broke off leaves no partial file, so a later tap fetches it again.
                    file.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Rebuilds the list from DataBinder after the download. The item's big image is no
            // longer null, so binding hides its download marker and spinner.
            blendImgList = DataBinder.fetchBlendImage(activity);
            blendAdapter.notifyDataSetChanged();
            // The flag is reset here on the main thread after every task, whether the download
            // succeeded or failed, so the next tap can start a download.
            downloadComplete = true;
            super.onPostExecute(result);
        }
    }
}
