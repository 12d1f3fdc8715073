/*
 * Splits a list of sticker file paths into pager pages and builds one fragment per page. getItem
 * copies its page's slice into the fragment's arguments. The page lays those paths over the rows
 * and columns of its layout and decodes each file into an image view. A tap decodes the file again
 * and passes a new drawable to StickerActivity.addSticker.
 */
package talritra.superimpose.doubleexposure.photo.editing.pager;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.activity.sticker.StickerActivity;

import java.util.ArrayList;

/**
 * Pages of the open pack's sticker files, PAGE_SIZE a page (at least one page, for the indicator).
 * State pages, because StickerActivity sets a new adapter for every pack on the same pager. A page
 * decodes its stickers with its own (the activity's) Resources.
 */
public class FragmentPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Six stickers a page in rows of three, so pager_sticker needs two rows of three ImageViews,
     * each row being a direct child of the root.
     */
    static final int PAGE_SIZE = 6, COLUMNS = 3;
    ArrayList<String> stickerFiles;

    public FragmentPageAdapter(FragmentManager fragmentManager, ArrayList<String> stickerFiles, Resources resources) {
        // Only the visible page is resumed; the neighbouring pages stay merely started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.stickerFiles = stickerFiles;
    }

    @Override
    public Fragment getItem(int position) {
        // The clamped end keeps the last page short; e.g. 14 files at position 2 give subList(12,
        // 14).
        int end = Math.min(stickerFiles.size(), (position + 1) * PAGE_SIZE);
        Bundle args = new Bundle();
        // Copying turns the subList view into a plain ArrayList, so the arguments no longer change
        // with stickerFiles and can be saved with the fragment state.
        args.putStringArrayList(StickerPage.FILES, new ArrayList<>(stickerFiles.subList(position * PAGE_SIZE, end)));
        StickerPage page = new StickerPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        // Ceiling division: 14 files give (14 + 5) / 6 = 3 pages, and zero files still give 1
        // empty page.
        return Math.max(1, (stickerFiles.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    public static class StickerPage extends Fragment {
        static final String FILES = "files";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup page = (ViewGroup) inflater.inflate(R.layout.pager_sticker, container, false);
            ArrayList<String> files = getArguments().getStringArrayList(FILES);
            for (int i = 0; i < files.size(); i++) {
                final String path = files.get(i);
                // Index i maps to row i / 3 and column i % 3; e.g. the fifth sticker, i = 4, goes
                // to row 1, column 1.
                ImageView imageView = (ImageView) ((ViewGroup) page.getChildAt(i / COLUMNS)).getChildAt(i % COLUMNS);
                imageView.setImageBitmap(BitmapFactory.decodeFile(path));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The file is decoded again on each tap, so every added sticker gets its
                        // own bitmap and drawable.
                        StickerActivity.addSticker(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path)));
                    }
                });
            }
            return page;
        }
    }
}
