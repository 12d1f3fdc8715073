/*
 * Runs the overlay editing screen. It loads the image whose path comes in the launching intent and
 * shows it in both a GPU filter view and a plain image view. The user can then lay an overlay
 * picture, a colour filter, picture stickers and text stickers over it. Overlay rows that lack a
 * full-size image are fetched by asking a file service for a URL and downloading it in an
 * AsyncTask, one download at a time behind the downloadComplete flag. The sticker and text panels
 * are full layouts switched by visibility, and back closes whichever panel is open before offering
 * to leave. The done item renders the square capture layout to a temporary file and hands its path
 * to SaveAndShareActivity.
 */
package talritra.superimpose.doubleexposure.photo.editing.activity.blend;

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
import talritra.superimpose.doubleexposure.photo.editing.api.ApiClient;
import talritra.superimpose.doubleexposure.photo.editing.api.ApiService;
import talritra.superimpose.doubleexposure.photo.editing.fragment.Fragment_Sticker;
import talritra.superimpose.doubleexposure.photo.editing.fragment.Fragment_Text;
import talritra.superimpose.doubleexposure.photo.editing.model.Filter;
import talritra.superimpose.doubleexposure.photo.editing.model.NameID;
import talritra.superimpose.doubleexposure.photo.editing.model.Overlay;
import talritra.superimpose.doubleexposure.photo.editing.model.StickerData;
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
import com.bumptech.glide.Glide;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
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
 * Implements FilterAdapter.FilterCallback so the filter list can report a tapped position back
 * through FilterMethod.
 */
public class OverlayActivity extends AppCompatActivity implements FilterAdapter.FilterCallback {

    /**
     * Set to this in the constructor so anonymous listeners and the inner classes can use the
     * activity as a Context.
     */
    Activity activity;

    ImageView overlayImg, imageView;
    RecyclerView recyclerViewOverlay, recyclerViewFilter;
    LinearLayoutManager linearLayoutManagerOverlay, linearLayoutManagerFilter;
    LinearLayout btnOverlay, btnFilter, btnSticker, btnText, topLayer, captureLayout, mainLayout;
    LinearLayout.LayoutParams layoutParams;
    GPUImageView gpuImageView;
    /**
     * downloadImgName is written by an overlay row click and read later by downloadOverlayImg, so
     * it must hold one name until that download ends.
     */
    String imgPath,downloadImgName;

    LinearLayout mainFrameLayout, stickerCheck, stickerCross;
    StickerView stickerView;
    /**
     * Read directly by OverlayAdapter rather than copied, so each reassignment here is what the
     * list shows after the next notify.
     */
    ArrayList<Overlay> overlayImgList = new ArrayList<>();

    /*Text*/
    InputMethodManager inputMethodManager;
    EditText addTxtEditText;
    CustomViewPager viewPagerText;
    LinearLayout textFullLayout;

    FilterAdapter filterAdapter;
    /**
     * Gate for overlay downloads. It is cleared when a request starts and set again on failure or
     * in onPostExecute, so a tap during a download only shows a toast.
     */
    boolean downloadComplete = true;

    ArrayList<Filter> filterArrayList = new ArrayList<>();
    RelativeLayout stickerFullLayout, overlayLayout, filterLayout, rlDummy;
    ViewPager viewPager;
    SmartTabLayout viewPagerTab;
    TextView stickerCount;
    /**
     * Name-to-drawable-id pairs searched by getIdFromName to pick each sticker tab icon.
     */
    ArrayList<NameID> mNameIDs = DataBinder.stickerIDNames();

    /**
     * Used both as the folder argument of the file-info request and as the subfolder of filesDir
     * that downloads are saved in.
     */
    final String directoryName = "overlay";
    /**
     * The cap_ and top_ sizes are in dp, not pixels; the layout listener in onCreate converts back
     * to pixels before use.
     */
    int cap_width, top_width, cap_height, top_height;

    /**
     * temp_sticker is the text sticker that the text panel edits; null means the next
     * addTextSticker creates a new one. sticker only holds the most recently created one.
     */
    TextSticker sticker, temp_sticker = null;

    public OverlayActivity() {
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_overlay);

        // Call order matters. bindControls finds the views that clickEvent and fetchData use,
        // openDialog sets viewPager and viewPagerTab for fillStickerData, and bindTextStickerView
        // sets textFullLayout, which onResume reads right after onCreate.
        bindToolbar();
        bindControls();
        clickEvent();

        // Size the capture area as a square that fits inside the top layer
        topLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed on the first call, so the capture size is worked out once from the first
                // completed layout.
                topLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Pixels divided by density give dp, truncated by the cast: 1080 px at density 3.0
                // gives 360 dp.
                top_width = (int) (topLayer.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density);
                top_height = (int) (topLayer.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density);

                // The square side is the smaller of the two, so a 360 x 500 dp top layer gives a
                // 360 x 360 dp capture area.
                if (top_width < top_height) {
                    cap_width = top_width;
                    cap_height = top_width;
                } else {
                    cap_width = top_height;
                    cap_height = top_height;
                }

                // Turns the dp side back into pixels, so 360 dp at density 3.0 becomes 1080 px;
                // truncation in the earlier division can leave it a little under the top layer's
                // size.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cap_width, activity.getResources().getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cap_height, activity.getResources().getDisplayMetrics());

                layoutParams = new LinearLayout.LayoutParams(width, height);
                captureLayout.setLayoutParams(layoutParams);

            }
        });

        fetchData();
        // openDialog only prepares the sticker tab strip here; fillStickerData attaches the pages
        // when the sticker button is pressed.
        openDialog();
        // Starts false so the first press of the text button resets the text field to defaults and
        // clears temp_sticker.
        StickerView.isStickerTouch = false;
        bindTextStickerView();
    }

    private void bindToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) mToolbar.findViewById(R.id.toolbar_title)).setText(getResources().getString(R.string.OverlayActivity_Title));
    }

    private void bindControls() {

        btnOverlay = findViewById(R.id.btnOverlay);
        btnFilter = findViewById(R.id.btnFilter);
        btnSticker = findViewById(R.id.btnSticker);
        btnText = findViewById(R.id.btnText);
        mainFrameLayout = findViewById(R.id.mainLayout);

        topLayer = findViewById(R.id.topLayer);
        captureLayout = findViewById(R.id.captureLayout);
        gpuImageView = findViewById(R.id.gpuImageView);
        imageView = findViewById(R.id.imageView);
        overlayImg = findViewById(R.id.imageViewOverlay);
        recyclerViewOverlay = findViewById(R.id.recyclerView_overlay);
        linearLayoutManagerOverlay = new LinearLayoutManager(OverlayActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewOverlay.setLayoutManager(linearLayoutManagerOverlay);
        recyclerViewFilter = findViewById(R.id.recyclerView_filter);
        linearLayoutManagerFilter = new LinearLayoutManager(OverlayActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFilter.setLayoutManager(linearLayoutManagerFilter);
        overlayLayout = findViewById(R.id.rel_overlay);
        filterLayout = findViewById(R.id.rel_filter);

        // The intent must carry Constants.editedImagePath. The file is decoded and passed through
        // CompressImage.originalBitmap before it is shown.
        imgPath = getIntent().getExtras().getString(Constants.editedImagePath);
        Bitmap decodeBitmap = BitmapFactory.decodeFile(imgPath);
        Bitmap originalBitmap = CompressImage.originalBitmap(decodeBitmap);
        // Both views start with the same bitmap; FilterMethod later replaces imageView's bitmap
        // with a filtered copy taken from gpuImageView.
        gpuImageView.setImage(originalBitmap);
        imageView.setImageBitmap(originalBitmap);

        stickerCross = findViewById(R.id.stickerCross);
        stickerCheck = findViewById(R.id.stickerCheck);
        stickerCount = findViewById(R.id.stickerCount);
        mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setVisibility(View.VISIBLE);

        stickerFullLayout = findViewById(R.id.stickerFullLayout);
        stickerFullLayout.setVisibility(View.GONE);
        stickerView = findViewById(R.id.sticker_view);
        stickerView.setBackgroundColor(Color.WHITE);
        // The sticker view starts unlocked; the done action locks it only while the capture bitmap
        // is taken.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // The start state matches btnOverlay: the overlay list is shown, the filter list is hidden
        // and the overlay tab is highlighted.
        overlayLayout.setVisibility(Constants.visibleLayout);
        filterLayout.setVisibility(Constants.goneLayout);
        changeColor(R.color.transparent, R.color.white, R.color.white, R.color.white);
    }

    private void clickEvent() {

        // Adds each sticker marked selected in MainActivity.stickerList, decoding it from the file
        // path held in its name. A sticker that fails to decode or add is printed and skipped, and
        // the panel closes in every case.
        stickerCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for (StickerData stickerData : MainActivity.stickerList) {
                    if (stickerData.isSelected()) {
                        try {
                            Bitmap tmpBmp = BitmapFactory.decodeFile(stickerData.getName());
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), tmpBmp);
                            stickerView.addSticker(new DrawableSticker(drawable));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                stickerLayout();
            }
        });

        // Closes the sticker panel without adding anything; stickerLayout also clears every
        // selection.
        stickerCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerLayout();
            }
        });
    }

    private void fetchData() {

        filterArrayList.clear();
        filterArrayList = DataBinder.fetchFilters();
        filterAdapter = new FilterAdapter(activity, filterArrayList);
        recyclerViewFilter.setAdapter(filterAdapter);

        // The overlay list is loaded before the adapter is attached, so the first layout pass
        // already has rows to show.
        overlayImgList = DataBinder.fetchOverlayImage(activity);
        overlayAdapter = new OverlayAdapter(activity);
        recyclerViewOverlay.setAdapter(overlayAdapter);

    }

    /**
     * Shows the sticker panel in place of the main layout and attaches twelve Fragment_Sticker
     * pages. The tab provider in openDialog handles exactly positions 0 to 11 and throws for any
     * other, so the page count and the tab cases must stay equal.
     */
    public void fillStickerData() {
        stickerFullLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        FragmentPagerItems pages = new FragmentPagerItems(activity);
        pages.add(FragmentPagerItem.of("Fragment_Sticker1", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker2", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker3", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker4", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker5", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker6", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker7", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker8", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker9", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker10", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker11", Fragment_Sticker.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker12", Fragment_Sticker.class));

        // A new adapter is built on every call and replaces the pages attached the previous time.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);

    }

    /**
     * Lists overlay thumbnails from overlayImgList. selection holds the outlined row as a decimal
     * string: it starts at "0", so the first row is outlined, and an empty string outlines none.
     */
    public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.ViewHolder> {

        String selection = "0";
        Context context;

        public OverlayAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_download_file, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            if (selection.equals("")) {
                holder.border.setVisibility(View.INVISIBLE);
            } else {
                // parseInt cannot fail here because selection is only ever set from
                // String.valueOf(position).
                if (position == Integer.parseInt(selection)) {
                    holder.border.setVisibility(View.VISIBLE);
                } else {
                    holder.border.setVisibility(View.INVISIBLE);
                }
            }

            // The thumbnail always loads from the small image, whether or not the full-size image
            // is on the device yet.
            Glide.with(context).load(overlayImgList.get(position).getSmallImage()).into(holder.imageView);

            // A null big image means the full-size file is not on the device; the download badge
            // shows until fetchOverlayImage returns a non-null big image for that row.
            if (overlayImgList.get(position).getBigImage() == null) {
                holder.downloadImg.setVisibility(View.VISIBLE);
            } else {
                holder.adapterProgressbar.setVisibility(View.GONE);
                holder.downloadImg.setVisibility(View.GONE);
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // On a tap without a big image, the code checks the network, then the
                    // downloadComplete gate, and then asks the file service; with a big image it
                    // shows the overlay.
                    if (overlayImgList.get(position).getBigImage() == null) {

                        if (DataBinder.checkInternet(activity)) {

                            if (downloadComplete) {
                                downloadComplete = false;
                                holder.adapterProgressbar.setVisibility(View.VISIBLE);

                                // The requested name comes from the row position, so row 3 asks
                                // for overlay_3.png, and the same name is kept in downloadImgName
                                // for the AsyncTask to save under.
                                String setName = "overlay_" + position + ".png";
                                downloadImgName = setName;
                                // The service answers with a plain string body, which is either a
                                // not-found message or the address that downloadOverlayImg
                                // fetches.
                                Call<String> result = ApiClient.getDWIClient().create(ApiService.class).getFileInfo(directoryName, 52, setName);
                                result.enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {

                                        // A null body or one containing "Data Not found" counts as
                                        // failure, which reopens the gate so another row can be
                                        // tried.
                                        if (response.body() != null && !response.body().contains("Data Not found")) {

                                            Log.i("TAG", "Name - " + response.body());
                                            // Any other body is used as the download URL; the gate
                                            // stays closed until onPostExecute reopens it.
                                            new downloadOverlayImg().execute(response.body());
                                        } else {
                                            downloadComplete = true;
                                            holder.adapterProgressbar.setVisibility(View.GONE);
                                            CustomToast.Toast(activity, "Download fail");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        // A transport failure reopens the gate and hides the
                                        // spinner, but shows no message.
                                        downloadComplete = true;
                                        holder.adapterProgressbar.setVisibility(View.GONE);
                                    }
                                });

                            } else {
                                // This message appears while another row's download holds the
                                // gate.
                                CustomToast.Toast(context, "Please complete download");
                            }
                        } else {
                            CustomToast.Toast(activity, "Check internet connection");
                        }
                    } else {
                        // Shows the full overlay above the photo at alpha 180 of 255, about 70
                        // percent opaque, and moves the outline to this row. notifyDataSetChanged
                        // rebinds every row so the old outline clears.
                        if (overlayImgList.get(position).getBigImage() != null) {
                            Glide.with(context).load(overlayImgList.get(position).getBigImage()).into(overlayImg);
                            overlayImg.setAlpha(180);
                            selection = String.valueOf(position);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return overlayImgList.size();
        }

        /**
         * Returning the position gives each row its own view type, so a holder is only reused for
         * the same position and the position captured by the click listener stays matched to its
         * views.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Holds the thumbnail, the selection outline, the download badge and the spinner shown
         * while that row downloads.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            RelativeLayout downloadImg, border;
            RelativeLayout adapterProgressbar;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                border = itemView.findViewById(R.id.border);
                downloadImg = itemView.findViewById(R.id.download_img);
                adapterProgressbar = itemView.findViewById(R.id.adapterProgressbar);
            }
        }
    }

    /**
     * Scans mNameIDs for the first entry whose name matches exactly and returns its id; returns -1
     * when no entry matches.
     */
    public int getIdFromName(String name) {
        for (int i = 0; i < mNameIDs.size(); i++) {
            if (mNameIDs.get(i).getName().equals(name)) {
                return mNameIDs.get(i).getID();
            }
        }
        return -1;
    }

    /**
     * Prepares the sticker picker. It clears any earlier selection, loads the tab names, inflates
     * the tab strip and binds viewPager, rlDummy and viewPagerTab, which later calls rely on.
     */
    private void openDialog() {

        DataBinder.setNotSelectedSticker();
        // stickerNameList needs at least twelve names, one for each tab case below.
        final ArrayList<String> stickerNameList = DataBinder.stickerNames(activity, true);

        ViewGroup container = findViewById(R.id.tab);
        container.addView(LayoutInflater.from(this).inflate(R.layout.demo_custom_tab_icons, container, false));

        viewPager = findViewById(R.id.viewpager);

        rlDummy = findViewById(R.id.dummyRl);

        // The empty listener makes rlDummy take every tap while it is visible, so views under it
        // get none; onBackPressed also refuses to leave while it shows.
        rlDummy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        viewPagerTab = findViewById(R.id.viewpagertab);

        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());

        // Each tab shows, as icon, the drawable whose id getIdFromName finds for that tab's name,
        // and the name itself as its label. Positions 0 to 11 are handled and any other throws.
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

                View tabIcon = inflater.inflate(R.layout.custom_tab_icon, container, false);
                ImageView imageView = tabIcon.findViewById(R.id.imageView);
                TextView textView = tabIcon.findViewById(R.id.textView);

                switch (position) {

                    case 0: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(0))));
                        textView.setText(stickerNameList.get(0));
                        break;
                    }


                    case 1: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(1))));
                        textView.setText(stickerNameList.get(1));
                        break;
                    }


                    case 2: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(2))));
                        textView.setText(stickerNameList.get(2));
                        break;
                    }


                    case 3: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(3))));
                        textView.setText(stickerNameList.get(3));
                        break;
                    }


                    case 4: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(4))));
                        textView.setText(stickerNameList.get(4));
                        break;
                    }


                    case 5: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(5))));
                        textView.setText(stickerNameList.get(5));
                        break;
                    }


                    case 6: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(6))));
                        textView.setText(stickerNameList.get(6));
                        break;
                    }


                    case 7: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(7))));
                        textView.setText(stickerNameList.get(7));
                        break;
                    }


                    case 8: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(8))));
                        textView.setText(stickerNameList.get(8));
                        break;
                    }


                    case 9: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(9))));
                        textView.setText(stickerNameList.get(9));
                        break;
                    }


                    case 10: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(10))));
                        textView.setText(stickerNameList.get(10));
                        break;
                    }


                    case 11: {
                        imageView.setImageDrawable(getResources().getDrawable(getIdFromName(stickerNameList.get(11))));
                        textView.setText(stickerNameList.get(11));
                        break;
                    }

                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }

                return tabIcon;
            }
        });
    }

    /**
     * Sets the count label; stickerLayout resets it to "0".
     */
    public void stickerCounting(String count) {
        stickerCount.setText(count);
    }

    /**
     * While rlDummy is visible it swallows taps, and back only shows "Please wait".
     */
    public void dummyLayoutVisible() {
        rlDummy.setVisibility(View.VISIBLE);
    }

    public void dummyLayoutGone() {
        rlDummy.setVisibility(View.GONE);
    }

    /**
     * Leaves the sticker panel and resets all selection state: the label,
     * MainActivity.stickerValue and each sticker's selected flag through DataBinder, so the next
     * visit starts empty.
     */
    public void stickerLayout() {
        stickerFullLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        stickerCount.setText("0");
        MainActivity.stickerValue = 0;
        DataBinder.setNotSelectedSticker();
    }

    /*Text*/
    private void bindTextStickerView() {

        // Sets up the text panel: four tab icons, four Fragment_Text pages, keyboard handling on
        // page change, and the sticker view listener that links taps on text stickers to
        // temp_sticker.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        addTxtEditText = findViewById(R.id.addTxtEditText);
        textFullLayout = findViewById(R.id.textFullLayout);

        ViewGroup container = findViewById(R.id.tabTextSticker);
        container.addView(LayoutInflater.from(this).inflate(R.layout.viewpager_text_sticker, container, false));

        viewPagerText = findViewById(R.id.viewPagerTextSticker);
        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertextsticker);

        viewPagerText.setPagingEnabled(false);
        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());

        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

                ImageView img = (ImageView) inflater.inflate(R.layout.custom_tab_text_sticker_layout, container, false);

                // The tab order is keyboard, font style, font colour, adjust, so page 0 is the
                // keyboard page that onPageSelected treats specially.
                switch (position) {
                    case 0:
                        img.setImageDrawable(getResources().getDrawable(R.drawable.keyboard_btn));
                        break;
                    case 1:
                        img.setImageDrawable(getResources().getDrawable(R.drawable.font_style_btn));
                        break;
                    case 2:
                        img.setImageDrawable(getResources().getDrawable(R.drawable.font_color_btn));
                        break;
                    case 3:
                        img.setImageDrawable(getResources().getDrawable(R.drawable.adjust_btn));
                        break;

                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return img;
            }
        });

        // Four copies of Fragment_Text, one per tab; the tab provider above throws for positions
        // past 3.
        FragmentPagerItems pages = new FragmentPagerItems(activity);
        pages.add(FragmentPagerItem.of("Fragment_Text", Fragment_Text.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", Fragment_Text.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", Fragment_Text.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", Fragment_Text.class));

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);

        viewPagerText.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPagerText);
        // Page 1 opens first, so the keyboard stays hidden until the keyboard tab is chosen.
        viewPagerText.setCurrentItem(1, true);

        viewPagerText.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page 0 shows the soft keyboard; moving to any other page hides it.
                if (position == 0) {
                    Fragment_Text.showSoftKeyboard(inputMethodManager, addTxtEditText);
                } else {
                    Fragment_Text.dismissSoftKeyboard(inputMethodManager, addTxtEditText);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Only text stickers are handled in these callbacks; picture stickers fall through every
        // type check.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                // Clearing temp_sticker after a text sticker is deleted makes the next apply
                // create a new sticker instead of editing the removed one.
                if (sticker instanceof TextSticker) {
                    temp_sticker = null;
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

                // A double tap makes this sticker the edit target and copies its text, typeface,
                // colour and alpha into the field. It then opens the panel on page 1, so the
                // keyboard stays hidden.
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

    /**
     * Applies the text panel. With non-empty text it either restyles temp_sticker or creates, adds
     * and targets a new TextSticker, building the background from Fragment_Text's shared settings;
     * empty text changes no sticker. In both cases the panel then closes if it is open.
     */
    public void addTextSticker(View view) {

        Drawable background = null;
        View viewBG = findViewById(R.id.viewBG);

        String text = addTxtEditText.getText().toString();

        // The field's measured size is also the size that every background bitmap below is scaled
        // or drawn to.
        int texHeight = addTxtEditText.getMeasuredHeight();
        int texWidth = addTxtEditText.getMeasuredWidth();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewBG.getLayoutParams();
        params.height = texHeight;
        params.width = texWidth;

        viewBG.setLayoutParams(params);
        viewBG.requestLayout();

        if (!addTxtEditText.getText().toString().equals("")) {

            // The edit path takes typeface, colour and paint alpha from the field itself, while
            // the new-sticker path reads them from Fragment_Text.
            if (temp_sticker != null) {
                temp_sticker.setText(text);
                temp_sticker.setTypeface(addTxtEditText.getTypeface());
                temp_sticker.setTextColor(addTxtEditText.getCurrentTextColor());

                // This transparent drawable stays the background when Fragment_Text.bgStatus is
                // off.
                background = ContextCompat.getDrawable(activity, R.drawable.transparent_background);

                if (Fragment_Text.bgStatus) {
                    // currentBg 0 means a solid colour: bgColor tints the stroke_rect shape. Any
                    // other value treats bgColor as a drawable resource id for a tiled pattern.
                    if (Fragment_Text.currentBg == 0) {

                        Drawable strokeDrawable = activity.getResources().getDrawable(R.drawable.stroke_rect);
                        strokeDrawable.setColorFilter(new LightingColorFilter(Fragment_Text.bgColor, Fragment_Text.bgColor));

                        // An intrinsic size of -1 or 0, as from a drawable with no fixed size, is
                        // raised to 1 because createBitmap rejects sizes below 1.
                        int width = strokeDrawable.getIntrinsicWidth();
                        width = width > 0 ? width : 1;
                        int height = strokeDrawable.getIntrinsicHeight();
                        height = height > 0 ? height : 1;

                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        strokeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        strokeDrawable.draw(canvas);

                        // The small tinted bitmap is stretched to the field's size, for example
                        // from 1 x 1 up to 600 x 150.
                        bitmap = Bitmap.createScaledBitmap(bitmap, texWidth, texHeight, true);

                        background = new BitmapDrawable(getResources(), bitmap);
                        // The 0 to 100 slider value becomes an alpha from 0 to 255: 50 gives
                        // round(127.5) = 128.
                        background.setAlpha(Math.round((Fragment_Text.opacityBGProgress / 100f) * 255));

                    } else {
                        // Here bgColor is a resource id. The decoded image is tiled across viewBG,
                        // and viewBG is then drawn into a bitmap of the field's size to capture
                        // that tiling.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Fragment_Text.bgColor);
                        final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        viewBG.setBackgroundDrawable(drawable);

                        Bitmap patternBitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(patternBitmap);
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(canvas);

                        background = new BitmapDrawable(getResources(), patternBitmap);
                        background.setAlpha(Math.round((Fragment_Text.opacityBGProgress / 100f) * 255));
                    }
                }

                // The background is set on every apply, so turning bgStatus off returns the
                // sticker to the transparent drawable.
                temp_sticker.setDrawable(background);
                temp_sticker.setTextShadowColor(Fragment_Text.shadowRadius, Fragment_Text.shadowX, Fragment_Text.shadowY, Fragment_Text.shadowColor);
                temp_sticker.setAlpha(addTxtEditText.getPaint().getAlpha());
                temp_sticker.resizeText();
                stickerView.invalidate();

            } else {
                // The new-sticker path builds the background exactly as the edit path does above.
                background = ContextCompat.getDrawable(activity, R.drawable.transparent_background);

                if (Fragment_Text.bgStatus) {
                    if (Fragment_Text.currentBg == 0) {

                        Drawable strokeDrawable = activity.getResources().getDrawable(R.drawable.stroke_rect);
                        strokeDrawable.setColorFilter(new LightingColorFilter(Fragment_Text.bgColor, Fragment_Text.bgColor));

                        int width = strokeDrawable.getIntrinsicWidth();
                        width = width > 0 ? width : 1;
                        int height = strokeDrawable.getIntrinsicHeight();
                        height = height > 0 ? height : 1;

                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        strokeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        strokeDrawable.draw(canvas);

                        bitmap = Bitmap.createScaledBitmap(bitmap, texWidth, texHeight, true);

                        background = new BitmapDrawable(getResources(), bitmap);
                        background.setAlpha(Math.round((Fragment_Text.opacityBGProgress / 100f) * 255));

                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Fragment_Text.bgColor);
                        final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        viewBG.setBackgroundDrawable(drawable);

                        Bitmap patternBitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(patternBitmap);
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(canvas);

                        background = new BitmapDrawable(getResources(), patternBitmap);
                        background.setAlpha(Math.round((Fragment_Text.opacityBGProgress / 100f) * 255));
                    }
                }

                sticker = new TextSticker(activity);
                sticker.setDrawable(background);
                sticker.setText(text);

                sticker.resizeText();
                // The sticker is added before it is styled; temp_sticker then points at it, so a
                // later apply edits it rather than adding another.
                stickerView.addSticker(sticker);

                temp_sticker = sticker;

                // A typeface is applied only when one was picked, and the text colour only when
                // Fragment_Text.currentColor is 0.
                if (Fragment_Text.fontTypeface != null) {
                    temp_sticker.setTypeface(Fragment_Text.fontTypeface);
                }

                temp_sticker.setTextShadowColor(Fragment_Text.shadowRadius, Fragment_Text.shadowX, Fragment_Text.shadowY, Fragment_Text.shadowColor);
                if (Fragment_Text.currentColor == 0) {
                    temp_sticker.setTextColor(Fragment_Text.txtColor);
                }
                // Text alpha comes from its slider the same way: 80 gives 204.
                temp_sticker.setAlpha(Math.round((Fragment_Text.opacityTxtProgress / 100f) * 255));
                stickerView.invalidate();
            }

            // Set after any applied text; while it stays true, btnText keeps temp_sticker instead
            // of resetting the panel.
            StickerView.isStickerTouch = true;
            // This undoes the temporary sizing to the text field.
            viewBG.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            viewBG.requestLayout();

        }

        // Closing hides the keyboard only if page 0 was showing, then returns to page 1 so the
        // next opening starts without it.
        if (textFullLayout.getVisibility() == View.VISIBLE) {

            textFullLayout.setVisibility(View.GONE);
            if (viewPagerText.getCurrentItem() == 0) {
                Fragment_Text.dismissSoftKeyboard(inputMethodManager, addTxtEditText);
            }
            viewPagerText.setCurrentItem(1);
        }
    }

    /**
     * Closes the text panel without applying anything; onBackPressed uses it when that panel is
     * open.
     */
    public void textLayout() {

        if (viewPagerText.getCurrentItem() == 0) {
            Fragment_Text.dismissSoftKeyboard(inputMethodManager, addTxtEditText);
        }
        textFullLayout.setVisibility(View.GONE);
        viewPagerText.setCurrentItem(1, true);
    }

    /**
     * The active tab's button turns transparent and the rest white, following changeColor's
     * argument order of overlay, filter, sticker, text.
     */
    public void btnOverlay(View view) {
        overlayLayout.setVisibility(Constants.visibleLayout);
        filterLayout.setVisibility(Constants.goneLayout);
        changeColor(R.color.transparent, R.color.white, R.color.white, R.color.white);
    }

    public void btnFilter(View view) {
        overlayLayout.setVisibility(Constants.goneLayout);
        filterLayout.setVisibility(Constants.visibleLayout);
        changeColor(R.color.white, R.color.transparent, R.color.white, R.color.white);
    }

    /**
     * The sticker button only opens the sticker panel and leaves the tab colours as they are.
     */
    public void btnSticker(View view) {
        fillStickerData();
    }

    /**
     * Opens the text panel. When StickerView.isStickerTouch is false, the field is reset to
     * Fragment_Text defaults and temp_sticker is cleared, so the next apply creates a new sticker.
     */
    public void btnText(View view) {

        textFullLayout.setVisibility(View.VISIBLE);

        if (StickerView.isStickerTouch == false) {

            Fragment_Text.setDefaultValues(addTxtEditText, activity);
            temp_sticker = null;
        }
    }

    /**
     * The arguments are colour resource ids, resolved through getResources().getColor.
     */
    public void changeColor(int overlayColor, int filterColor, int stickerColor, int textColor) {
        btnOverlay.setBackgroundColor(getResources().getColor(overlayColor));
        btnFilter.setBackgroundColor(getResources().getColor(filterColor));
        btnSticker.setBackgroundColor(getResources().getColor(stickerColor));
        btnText.setBackgroundColor(getResources().getColor(textColor));
    }

    @Override
    protected void onPause() {
        // Hides the keyboard when the activity pauses while the text panel is open on page 0;
        // onResume shows it again under the same two conditions.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the done item, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            case R.id.menu_done: {

                // The sticker view is locked while the capture layout is rendered and unlocked
                // afterwards, so it ends unlocked whatever its earlier state.
                if (!stickerView.isLocked()) {
                    stickerView.setLocked(true);
                }

                // The drawing cache gives the capture layout's current pixels.
                // CompressImage.tempImage writes them to a file whose path goes to
                // SaveAndShareActivity with the save name string.
                captureLayout.setDrawingCacheEnabled(true);
                Bitmap captureBitmap = captureLayout.getDrawingCache();
                File file = CompressImage.tempImage(activity, captureBitmap);

                Intent saveShare = new Intent(activity, SaveAndShareActivity.class);
                saveShare.putExtra(Const.INT_IMAGEPATH, file.getAbsolutePath());
                saveShare.putExtra(Const.INT_STOREPATH, getResources().getString(R.string.save_image_name_1));
                startActivity(saveShare);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

                if (stickerView.isLocked()) {
                    stickerView.setLocked(false);
                }

                return true;
            }
        }
        // Items not handled above report false.
        return false;
    }

    @Override
    public void onBackPressed() {

        // The checks run in order: a visible rlDummy blocks leaving, with both panels closed the
        // user is asked to confirm leaving, and otherwise the open panel is closed instead.
        if (rlDummy.getVisibility() == View.VISIBLE) {
            CustomToast.Toast(activity, "Please wait");
        } else {

            if (stickerFullLayout.getVisibility() == View.GONE && textFullLayout.getVisibility() == View.GONE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getResources().getString(R.string.alert_save_image));

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The dialog cannot be cancelled, so only Yes or No dismisses it.
                builder.setCancelable(false);
                builder.show();
            } else if (stickerFullLayout.getVisibility() == View.VISIBLE) {
                stickerLayout();
            } else if (textFullLayout.getVisibility() == View.VISIBLE) {
                textLayout();
            }
        }
    }

    /**
     * Set by fetchData and refreshed by downloadOverlayImg after each download.
     */
    OverlayAdapter overlayAdapter;

    /**
     * Called by FilterAdapter with the tapped filter's position, which DataBinder.applyFilter
     * turns into a GPU filter.
     */
    @Override
    public void FilterMethod(int position) {

        gpuImageView.setFilter(DataBinder.applyFilter(position, activity));

        // imageView gets a copy of the filtered result 100 ms after each filter change; each tap
        // within that time posts its own refresh.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                imageView.setImageBitmap(gpuImageView.getGPUImage().getBitmapWithFilterApplied());
            }
        }, 100);

    }

    /**
     * Downloads params[0] into filesDir/overlay under downloadImgName. An existing file is not
     * fetched again. Errors are logged and remove the partly written file, and onPostExecute still
     * runs.
     */
    public class downloadOverlayImg extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            String fileUrl = params[0];
            // The folder sits one level under filesDir, so one mkdir is enough to create it.
            File rootFile = new File(String.valueOf(activity.getFilesDir()), directoryName);

            if (!rootFile.exists()) {
                rootFile.mkdir();
            }

            // downloadImgName is read when the task runs, not passed in; the downloadComplete gate
            // keeps it from changing before then.
            File overlayFile = new File(rootFile.getAbsolutePath(), downloadImgName);

            if (!overlayFile.exists()) {
                try {
                    URL url = new URL(fileUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // getContentLength returns -1 when the server sends no length.
                    int fileLength = connection.getContentLength();

                    // The file does not exist at this point, so its length is 0, and the copy is
                    // skipped only when the server reports a length of 0.
                    int downloadFileLength = (int) overlayFile.length();

                    if (downloadFileLength != fileLength) {

                        // try-with-resources closes both streams even when the copy throws, before
                        // the catch deletes the partly written file.
                        try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                             OutputStream output = new FileOutputStream(overlayFile.getAbsolutePath())) {

                            byte data[] = new byte[1024];
                            int count = 0;
                            // Copies in 1 KB chunks until read returns -1 at the end of the
                            // stream.
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }

                            output.flush();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    overlayFile.delete();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the main thread. It re-reads the overlay list, rebinds every row and reopens
            // the download gate, whether or not the file was written.
            overlayImgList = DataBinder.fetchOverlayImage(activity);
            overlayAdapter.notifyDataSetChanged();
            downloadComplete = true;

            super.onPostExecute(aVoid);
        }
    }

}
