/*
 * Lets the user put filters and stickers on one photo and hand the result to the save-and-share
 * screen. The image path comes from the launching intent and is compressed into a bitmap that
 * feeds both a GPU filter view and a plain image view. A two-tab bottom pager switches between a
 * filter list and a sticker-pack list. Picking a pack loads its files into the shared
 * MainActivity.stickerArray and shows them in a paged panel. If fewer than five files are found, a
 * download fetches a file list over Retrofit and saves each image in an AsyncTask, then reloads
 * the pack.
 */
package talritra.superimpose.doubleexposure.photo.editing.activity.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import talritra.superimpose.doubleexposure.photo.editing.api.ApiClient;
import talritra.superimpose.doubleexposure.photo.editing.api.ApiService;
import talritra.superimpose.doubleexposure.photo.editing.api.FileInfo;
import talritra.superimpose.doubleexposure.photo.editing.fragment.Fragment_Empty;
import talritra.superimpose.doubleexposure.photo.editing.model.Filter;
import talritra.superimpose.doubleexposure.photo.editing.model.NameID;
import talritra.superimpose.doubleexposure.photo.editing.pager.FragmentPageAdapter;
import talritra.superimpose.doubleexposure.photo.editing.util.CompressImage;
import talritra.superimpose.doubleexposure.photo.editing.util.Constants;
import talritra.superimpose.doubleexposure.photo.editing.util.DataBinder;

import com.app.mylib.stickerview.DrawableSticker;
import com.app.mylib.stickerview.StickerView;
import com.app.mylib.util.ButtonProgressBar;
import com.app.mylib.util.Const;
import com.app.mylib.util.CustomTextView;
import com.app.mylib.util.CustomToast;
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
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerActivity extends AppCompatActivity
{
    GPUImageView gpuImageView;
    /**
     * Compressed copy of the source image; it seeds bitmap, imageViewFilter and gpuImageView in
     * initView.
     */
    Bitmap originalBitmap;
    ImageView imageViewFilter;
    RelativeLayout captureLayout;
    String imagePath;
    /**
     * Latest filtered image. It starts as originalBitmap and is replaced each time a filter
     * thumbnail is tapped.
     */
    Bitmap bitmap;
    RecyclerView recyclerViewFilter;
    LinearLayoutManager linearLayoutManagerFilter;
    LinearLayoutManager linearLayoutManagerSticker;
    FilterAdapter filterAdapter;
    StickerAdapter stickerAdapter;
    ArrayList<Filter> filterArrayList = new ArrayList<>();
    ArrayList<String> stickerNames = new ArrayList<>();
    ButtonProgressBar btnDownloadSticker;
    ViewPager stickerPager;
    FragmentPageAdapter mAdapter;
    CircleIndicator indicator;
    Activity activity = this;
    RelativeLayout stickerLayout, dummyRl;
    Animation slide_up, slide_down;
    /**
     * Index of the last sticker pack passed to applySticker; downloadSticker.onPostExecute uses it
     * to reload that same pack after saving files.
     */
    int mPosition;
    /**
     * Static so the static addSticker can reach it without an instance; it holds whichever view
     * the most recent bindControls found, and addSticker throws if called before that.
     */
    public static StickerView stickerView;
    RecyclerView recyclerViewSticker;
    File imgFile;
    CustomTextView txtDownloadMsg;
    SpotsDialog dialogAds;
    /**
     * Filled and cleared on the main thread in onResponse, then only read by
     * downloadSticker.doInBackground, which starts after the fill is complete.
     */
    final List<FileInfo> mFileInfo = new ArrayList<>();
    /**
     * Name of the current pack. It is used for the asset lookup, as the API query key, and as the
     * download folder name.
     */
    String stickerDirectoryName = "";
    /**
     * Name-to-resource-id pairs searched by getIdFromName to find each pack's preview image.
     */
    ArrayList<NameID> mNameIDs;

    public StickerActivity()
    {
        // Built once per instance, before onCreate runs, so getIdFromName can be used as soon as
        // the sticker list binds.
        mNameIDs = DataBinder.stickerIDNames();
    }

    public static void addSticker(Drawable drawable)
    {
        stickerView.addSticker(new DrawableSticker(drawable));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        // Spinner shown for about one second by displayInterstitialAds before the ad itself
        // appears.
        dialogAds = new SpotsDialog(this, "Showing ADS...", R.style.Custom);

        // bindControls must run before bindPager and initView, since the page listener and
        // initView use the views it assigns.
        bindToolbar();
        bindControls();
        bindPager();
        initView();
        //Ads
        loadInterstitialAd();
    }

    private void bindControls()
    {
        gpuImageView = findViewById(R.id.gpuImageView);
        imageViewFilter = findViewById(R.id.imageViewFilter);
        captureLayout = findViewById(R.id.captureLayout);
        btnDownloadSticker = findViewById(R.id.btnDownloadSticker);
        stickerPager = findViewById(R.id.stickerPager);
        indicator = findViewById(R.id.indicator);
        stickerLayout = findViewById(R.id.stickerLayout);
        dummyRl = findViewById(R.id.dummyRl);
        txtDownloadMsg = findViewById(R.id.txtDownMsg);
        recyclerViewFilter = findViewById(R.id.recyclerViewFilter);
        linearLayoutManagerFilter = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFilter.setLayoutManager(linearLayoutManagerFilter);

        recyclerViewSticker = findViewById(R.id.recyclerViewSticker);
        linearLayoutManagerSticker = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewSticker.setLayoutManager(linearLayoutManagerSticker);
        stickerView = findViewById(R.id.sticker_view);
    }

    private void initView()
    {
        // Requires the intent to carry extras that hold Constants.imgList; without extras,
        // getExtras returns null and this line throws.
        imagePath = getIntent().getExtras().getString(Constants.imgList);
        try
        {
            // If compression throws, the exception is only printed, and originalBitmap keeps its
            // default null; that null is what the lines below pass on.
            originalBitmap = new Compressor(this).setQuality(100).compressToBitmap(new File(imagePath));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        bitmap = originalBitmap;
        imageViewFilter.setImageBitmap(originalBitmap);


        gpuImageView.setImage(originalBitmap);
        filterArrayList.clear();
        // The field now points to the list DataBinder returns, and the adapter below keeps that
        // same list object.
        filterArrayList = DataBinder.fetchFilters();
        filterAdapter = new FilterAdapter(activity, filterArrayList);
        recyclerViewFilter.setAdapter(filterAdapter);


        stickerNames.clear();
        stickerNames = DataBinder.stickerNames(activity, true);
        // The adapter keeps the list DataBinder returned, so its positions match the indexes
        // applySticker reads from stickerNames.
        stickerAdapter = new StickerAdapter(activity, stickerNames);
        recyclerViewSticker.setAdapter(stickerAdapter);


        stickerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        // The filter tab is the first page shown, so the sticker list starts hidden; INVISIBLE
        // keeps its layout space, so switching tabs does not resize the strip.
        recyclerViewSticker.setVisibility(View.INVISIBLE);
        // The sticker panel stays closed until a pack is tapped; onBackPressed and tab 0 close it
        // again.
        stickerLayout.setVisibility(View.GONE);

        // Swallows touches while a download is in progress
        dummyRl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
    }

    private void bindToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        toolbarText.setText(getResources().getString(R.string.StickerActivity_Title));
    }

    private void bindPager()
    {
        ViewGroup tab = findViewById(R.id.tabBottom);
        // The custom tab layout is inflated into tabBottom before the SmartTabLayout it contains
        // is looked up.
        View vTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, tab, false);
        tab.addView(vTab);

        final ViewPager pager = findViewById(R.id.viewPagerBottom);
        final SmartTabLayout layoutBottomBar = findViewById(R.id.viewPagerBottomTab);
        final LayoutInflater inflater = LayoutInflater.from(layoutBottomBar.getContext());

        layoutBottomBar.setCustomTabView(new SmartTabLayout.TabProvider()
        {
            @Override
            public View createTabView(ViewGroup container, final int position, PagerAdapter adapter)
            {
                TextView tv = (TextView) inflater.inflate(R.layout.custom_tab_single_item, container, false);
                // Only positions 0 and 1 are labelled, so the pager adapter must have exactly two
                // pages, which matches the two items added below.
                switch (position)
                {
                    case 0:
                        tv.setText("Filter");
                        break;

                    case 1:
                        tv.setText("Sticker");
                        break;

                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return tv;
            }
        });


        // Both pages are the same Fragment_Empty class. Switching pages works through
        // onPageSelected, which toggles the two recycler views of this activity.
        FragmentPagerItems fragments = new FragmentPagerItems(activity);
        fragments.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        fragments.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        layoutBottomBar.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                switch (position)
                {
                    // Returning to the filter tab also slides the sticker panel away if it is
                    // open, so panel and tab stay in step.
                    case 0:
                        recyclerViewFilter.setVisibility(View.VISIBLE);
                        recyclerViewSticker.setVisibility(View.INVISIBLE);
                        if (stickerLayout.getVisibility() == View.VISIBLE)
                        {
                            stickerLayout.startAnimation(slide_down);
                            stickerLayout.setVisibility(View.GONE);
                        }
                        break;

                    // Selecting the sticker tab only shows the pack list; the panel opens later,
                    // when applySticker runs for a tapped pack.
                    case 1:
                        recyclerViewFilter.setVisibility(View.INVISIBLE);
                        recyclerViewSticker.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Loads a pack's files into MainActivity.stickerArray and rebuilds the paged sticker panel
     * from them. It also offers a download when the pack looks incomplete, and slides the panel up
     * if it was closed.
     */
    private void applySticker(int position)
    {
        mPosition = position;
        stickerDirectoryName = stickerNames.get(position);
        try
        {
            // If listing throws, stickerArray keeps whatever it held before, which may belong to
            // another pack; the size check below then reads that list.
            MainActivity.stickerArray = DataBinder.listFilesAsset(stickerDirectoryName, activity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The threshold is a file count: for example, a pack listing 3 files shows the download
        // button, while one listing 5 or more hides it.
        if (MainActivity.stickerArray.size() < 5)
        {
            btnDownloadSticker.setVisibility(View.VISIBLE);
            // A new listener replaces the old one on every call; it reads stickerDirectoryName
            // when clicked, so it always downloads the pack chosen most recently.
            btnDownloadSticker.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (DataBinder.checkInternet(activity))
                    {
                        // Showing dummyRl blocks touches on the screen and makes onBackPressed
                        // answer with a toast until the download ends or fails.
                        dummyRl.setVisibility(View.VISIBLE);
                        txtDownloadMsg.setVisibility(View.VISIBLE);
                        btnDownloadSticker.startLoader();
                        // The button is made unclickable here; onFailure and
                        // downloadSticker.onPostExecute are the two places that make it clickable
                        // again.
                        btnDownloadSticker.setClickable(false);

                        final ApiService mApiService = ApiClient.getDWIClient().create(ApiService.class);
                        // Retrofit's enqueue delivers onResponse and onFailure on the main thread,
                        // so the UI changes inside them need no thread hop.
                        mApiService.getFileInfo(stickerDirectoryName, 52).enqueue(new Callback<List<FileInfo>>()
                        {
                            @Override
                            public void onResponse(Call<List<FileInfo>> call, Response<List<FileInfo>> response)
                            {
                                try
                                {
                                    // Only an HTTP 200 with a body goes on to the download; any
                                    // other reply is sent to onFailure so the loader and overlay
                                    // are reset.
                                    if (response.code() == 200 && response.body() != null)
                                    {
                                        Log.i("TAG", "call API - " + stickerDirectoryName);
                                        mFileInfo.clear();
                                        for (int i = 0; i < response.body().size(); i++)
                                        {
                                            FileInfo mInfo = response.body().get(i);
                                            // Entries with an empty image URL are dropped. A null
                                            // URL throws here instead, and the catch below turns
                                            // that into onFailure.
                                            if (!mInfo.getImageUrl().equals(""))
                                            {
                                                mFileInfo.add(mInfo);
                                            }
                                        }

                                        // Starts only after mFileInfo holds the complete filtered
                                        // list, so the background loop never sees a partly built
                                        // list.
                                        new downloadSticker().execute();
                                    }
                                    else
                                    {
                                        onFailure(call, new IOException("HTTP " + response.code()));
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    onFailure(call, e);
                                }
                            }

                            @Override
                            public void onFailure(Call<List<FileInfo>> call, Throwable t)
                            {
                                // On a failure (network, error reply or a bad entry) the UI goes
                                // back to its idle state so the user can retry.
                                btnDownloadSticker.reset();
                                btnDownloadSticker.setClickable(true);
                                dummyRl.setVisibility(View.GONE);
                                txtDownloadMsg.setVisibility(View.GONE);
                                Log.e("Error - ", t.toString());
                            }
                        });
                    }
                    else
                    {
                        // Offline: nothing was started, so the button and overlay are simply put
                        // back in their idle state and the user is told why.
                        btnDownloadSticker.reset();
                        dummyRl.setVisibility(View.GONE);
                        txtDownloadMsg.setVisibility(View.GONE);
                        CustomToast.Toast(activity, "Check internet connection");
                    }
                }
            });

        }
        else
        {
            btnDownloadSticker.setVisibility(View.GONE);
        }

        // A fresh adapter is built on each call from the current stickerArray. With an offscreen
        // limit of 4, up to four pages on each side of the current one stay alive.
        mAdapter = new FragmentPageAdapter(getSupportFragmentManager(), MainActivity.stickerArray, getResources());
        stickerPager.setOffscreenPageLimit(4);
        stickerPager.setAdapter(mAdapter);
        indicator.setViewPager(stickerPager);
        // Each new adapter gets the indicator's observer, so the dots follow later changes to the
        // page count.
        mAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        // The slide-up animation plays only when the panel opens from closed; picking another pack
        // while it is open just swaps the pages.
        if (stickerLayout.getVisibility() != View.VISIBLE)
        {
            stickerLayout.startAnimation(slide_up);
            stickerLayout.setVisibility(View.VISIBLE);
        }

        stickerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs without arguments (execute() is called with none). It saves every image in mFileInfo
     * into app storage, then reloads the pack on the main thread.
     */
    public class downloadSticker extends AsyncTask<String, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            // DETERMINATE mode lets the percentage sent through this class's publishProgress fill
            // the button.
            btnDownloadSticker.setLoaderType(ButtonProgressBar.Type.DETERMINATE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings)
        {
            String dirName = stickerDirectoryName;
            // If the pack name matches any entry in DataBinder.stickerIDNames, the files go into
            // one shared folder named stickers. For example, a listed name ends up under
            // filesDir/stickers, and any other name ends up under filesDir/<name>.
            for (int i = 0; i < DataBinder.stickerIDNames().size(); i++)
            {
                if (dirName.equals(DataBinder.stickerIDNames().get(i).getName()))
                {
                    dirName = "stickers";
                    break;
                }
            }
            File dir = new File(String.valueOf(activity.getFilesDir()), dirName);
            if (!dir.exists())
            {
                // mkdir creates only this one level, which is enough because getFilesDir already
                // returns an existing directory.
                dir.mkdir();
            }

            int listSize = mFileInfo.size();

            for (int i = 0; i < mFileInfo.size(); i++)
            {
                // Integer percentage of files reached, sent before each file is fetched. With 3
                // files it gives 33, 66, then 100. An empty list never enters the loop, so
                // listSize is never used as a divisor when it is zero.
                int percentage = ((i + 1) * 100) / listSize;
                // This is the class's own String overload below, not AsyncTask.publishProgress, so
                // progress goes through runOnUiThread instead of onProgressUpdate.
                publishProgress("" + percentage);
                File file = new File(dir.getAbsolutePath(), mFileInfo.get(i).getImageName());
                // Names that resolve outside dir (such as one containing ../) are skipped, and so
                // are files already saved, so a repeat download fetches only the missing images.
                if (isInsideDirectory(dir, file) && !file.exists())
                {
                    try
                    {
                        URL url = new URL(mFileInfo.get(i).getImageUrl());
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // getContentLength returns -1 when the server sends no length. Here the
                        // file does not exist yet, so file.length() is 0 and the copy runs unless
                        // the reported length is exactly 0.
                        int file_length = connection.getContentLength();
                        if ((int) file.length() != file_length)
                        {
                            // openStream makes a second request for the same URL;
                            // try-with-resources closes both streams even when a read or write
                            // fails.
                            try (InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                                 OutputStream outputStream = new FileOutputStream(file.getAbsolutePath()))
                            {
                                byte[] data = new byte[1024];
                                int count;
                                while ((count = inputStream.read(data)) != -1)
                                {
                                    outputStream.write(data, 0, count);
                                }
                                outputStream.flush();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A failing file is logged, its partial copy removed, and the loop moves on
                        // to the next one, so one bad URL does not stop the rest of the pack.
                        e.printStackTrace();
                        file.delete();
                    }
                }
            }
            return null;
        }

        /**
         * Compares canonical paths, which resolve .. and symbolic links. The trailing separator
         * stops a sibling folder such as stickers2 from passing as inside stickers. If the path
         * cannot be resolved, it returns false and the file is skipped.
         */
        private boolean isInsideDirectory(File dir, File file)
        {
            try
            {
                String base = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * doInBackground runs on a worker thread, so the button update is posted to the UI thread;
         * the string always holds a whole number from the percentage calculation.
         */
        private void publishProgress(final String progress)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    btnDownloadSticker.setProgress(Integer.parseInt(progress));
                }
            });
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Reloads the same pack so the new files are listed. Any download button applySticker
            // shows again is hidden by the lines below, whatever the new file count is.
            applySticker(mPosition);

            dummyRl.setVisibility(View.GONE);
            txtDownloadMsg.setVisibility(View.GONE);
            btnDownloadSticker.setVisibility(View.GONE);
            btnDownloadSticker.setClickable(true);
            btnDownloadSticker.reset();
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_done:
                // The sticker view is locked only while the capture and the image file are made,
                // then unlocked again before this branch returns.
                if(!stickerView.isLocked()){
                    stickerView.setLocked(true);
                }
                // The drawing cache of captureLayout is the picture of the filtered image with its
                // stickers; CompressImage.tempImage writes it to the file that the next screen
                // opens.
                captureLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = captureLayout.getDrawingCache();
                imgFile = CompressImage.tempImage(getApplicationContext(), bitmap);

                // When an ad is ready, navigation waits until onAdClosed, which reads the same
                // imgFile; otherwise the save screen opens at once.
                if (interstitial != null && interstitial.isLoaded())
                {
                    displayInterstitialAds();
                } else
                {
                    Intent intent = new Intent(getApplicationContext(), SaveAndShareActivity.class);
                    intent.putExtra(Const.INT_IMAGEPATH, imgFile.getAbsolutePath());
                    intent.putExtra(Const.INT_STOREPATH, getResources().getString(R.string.save_image_name_3));
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }

                if(stickerView.isLocked()){
                    stickerView.setLocked(false);
                }

                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Any other menu item is reported as not handled.
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // Back is handled in priority order: a running download only shows a toast, an open
        // sticker panel is closed, and otherwise the user must confirm leaving.
        if (dummyRl.getVisibility() == View.VISIBLE)
        {
            CustomToast.Toast(activity, "Please wait");
        } else if (stickerLayout.getVisibility() == View.VISIBLE)
        {
            stickerLayout.startAnimation(slide_down);
            stickerLayout.setVisibility(View.GONE);
        } else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getResources().getString(R.string.alert_save_image));
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the dialog goes away only through Yes or No.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Linear search of mNameIDs that returns the id of the first entry whose name matches exactly,
     * or -1 when none does.
     */
    public int getIdFromName(String pStickerName)
    {
        int mId = -1;
        for (int i = 0; i < mNameIDs.size(); i++)
        {
            if (mNameIDs.get(i).getName().equals(pStickerName))
            {
                mId = mNameIDs.get(i).getID();
                break;
            }
        }
        return mId;
    }


    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder>
    {
        ArrayList<Filter> list;
        Context context;
        /**
         * Index of the highlighted filter, stored as a string; "0" marks the first filter at
         * start, and an empty string would mark none.
         */
        String selection = "0";

        public FilterAdapter(Context context, ArrayList<Filter> list)
        {
            this.list = list;
            this.context = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView thumbnail, camIcon;
            RelativeLayout border;
            TextView txtTitle;
            LinearLayout mainView;

            public ViewHolder(View view)
            {
                super(view);
                thumbnail = view.findViewById(R.id.thumbnail);
                camIcon = view.findViewById(R.id.camIcon);
                border = view.findViewById(R.id.border);
                txtTitle = view.findViewById(R.id.txtTitle);
                mainView = view.findViewById(R.id.mainView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_filter, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FilterAdapter.ViewHolder holder, final int position)
        {
            // The thumbnail is decoded from its resource again on every bind, on the main thread.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), list.get(position).getThumb());
            holder.thumbnail.setImageBitmap(bitmap);
            holder.txtTitle.setText(list.get(position).getTitle());
            holder.txtTitle.setTextColor(ContextCompat.getColor(context, R.color.Font_Color));
            holder.camIcon.setVisibility(View.GONE);

            // Only the row whose position equals selection shows its border; every other row hides
            // it, so recycled rows do not keep an old highlight.
            if (selection.equals(""))
            {
                holder.border.setVisibility(View.INVISIBLE);
            } else if (position == Integer.parseInt(selection))
            {
                holder.border.setVisibility(View.VISIBLE);
            } else
            {
                holder.border.setVisibility(View.INVISIBLE);
            }

            holder.thumbnail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The filter is chosen by list position through DataBinder.applyFilter, and
                    // the filtered bitmap is read back 100 ms later into bitmap and
                    // imageViewFilter.
                    gpuImageView.setFilter(DataBinder.applyFilter(position, activity));
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            StickerActivity.this.bitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                            imageViewFilter.setImageBitmap(StickerActivity.this.bitmap);
                        }
                    }, 100);
                    selection = String.valueOf(position);
                    // Rebinding every row moves the border from the old selection to the new one.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return list.size();
        }
    }

    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder>
    {
        ArrayList<String> list;
        Context context;
        /**
         * Empty until the first tap, so no pack is highlighted at start.
         */
        String selection = "";

        public StickerAdapter(Context context, ArrayList<String> list)
        {
            this.list = list;
            this.context = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView sticker_img;
            RelativeLayout rlSelection;

            public ViewHolder(View view)
            {
                super(view);
                sticker_img = view.findViewById(R.id.sticker_img);
                rlSelection = view.findViewById(R.id.rlSelection);
            }
        }

        @Override
        public StickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_sticker_new, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(StickerAdapter.ViewHolder holder, final int position)
        {
            // The preview resource is looked up by pack name through getIdFromName; a name missing
            // from mNameIDs yields -1 as the resource id.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getIdFromName(list.get(position)));
            holder.sticker_img.setImageBitmap(bitmap);

            if (selection.equals(""))
            {
                holder.rlSelection.setVisibility(View.INVISIBLE);
            } else if (position == Integer.parseInt(selection))
            {
                holder.rlSelection.setVisibility(View.VISIBLE);
            } else
            {
                holder.rlSelection.setVisibility(View.INVISIBLE);
            }

            holder.sticker_img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The pack is applied first; then the highlight moves to this row and all rows
                    // are rebound.
                    applySticker(position);
                    selection = String.valueOf(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return list.size();
        }
    }


    //                   AD MOB
    private InterstitialAd interstitial;
    /**
     * Requested once in onCreate. Until it finishes loading, isLoaded stays false and the done
     * action opens the save screen directly.
     */
    private void loadInterstitialAd()
    {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.sticker_screen_interstitial_placement));
        AdRequest ad = new AdRequest.Builder().build();
        interstitial.loadAd(ad);
        interstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Closing the ad is what opens the save-and-share screen when an ad was shown. It
                // relies on imgFile, which the done action set before calling
                // displayInterstitialAds.
                super.onAdClosed();
                Intent intent = new Intent(getApplicationContext(), SaveAndShareActivity.class);
                intent.putExtra(Const.INT_IMAGEPATH, imgFile.getAbsolutePath());
                intent.putExtra(Const.INT_STOREPATH, getResources().getString(R.string.save_image_name_3));
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
            }

        });
    }

    /**
     * Shows the spinner dialog and, one second later, dismisses it through
     * Constants.dismissWithCheck and shows the ad. Nothing happens if the ad is not loaded.
     */
    public void displayInterstitialAds()
    {
        if (interstitial != null && interstitial.isLoaded())
        {
            dialogAds.show();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Constants.dismissWithCheck(dialogAds);
                    interstitial.show();
                }
            }, 1000);
        }
    }

}
