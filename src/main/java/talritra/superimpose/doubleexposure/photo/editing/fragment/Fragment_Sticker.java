/*
 * Shows one sticker pack as a selectable grid and keeps a shared count of picked stickers. The
 * page's tab position picks a pack name. A background task then filters the global sticker list
 * down to files whose names start with that name plus an underscore. While the task runs, the host
 * activity shows its dummy layout. When it finishes, the grid is filled, and each tap toggles a
 * sticker's selected flag, adjusts MainActivity.stickerValue and reports the new count to the
 * host.
 */
package talritra.superimpose.doubleexposure.photo.editing.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.activity.MainActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.blend.OverlayActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.mirror.MirrorActivity;
import talritra.superimpose.doubleexposure.photo.editing.model.StickerData;
import talritra.superimpose.doubleexposure.photo.editing.util.DataBinder;

import com.bumptech.glide.Glide;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.io.File;
import java.util.ArrayList;

public class Fragment_Sticker extends Fragment {

    private GridView stickerGrid;
    private Activity host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        stickerGrid = view.findViewById(R.id.stickerGrid);
        host = getActivity();
        // The tab position indexes the pack-name list, so the pages and the names must be in the
        // same order. The underscore keeps packs apart: for a pack "x", a file "xy_1" does not
        // match the prefix "x_".
        String pack = DataBinder.stickerNames(host, false).get(FragmentPagerItem.getPosition(getArguments()));
        new LoadStickers().execute(pack + "_");
        return view;
    }

    private class LoadStickers extends AsyncTask<String, Void, ArrayList<StickerData>> {

        @Override
        protected void onPreExecute() {
            // The host is matched by type, so an activity that is neither of these two gets no
            // dummy layout shown or hidden.
            if (host instanceof OverlayActivity) {
                ((OverlayActivity) host).dummyLayoutVisible();
            } else if (host instanceof MirrorActivity) {
                ((MirrorActivity) host).dummyLayoutVisible();
            }
        }

        @Override
        protected ArrayList<StickerData> doInBackground(String... prefix) {
            ArrayList<StickerData> list = new ArrayList<>();
            // Runs off the main thread and only reads stickerList. Matching uses the file's own
            // name, not its full path, so folder names never match the prefix.
            for (StickerData data : MainActivity.stickerList) {
                if (new File(data.getName()).getName().startsWith(prefix[0])) {
                    list.add(data);
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(final ArrayList<StickerData> list) {
            final StickerAdapter adapter = new StickerAdapter(list);
            stickerGrid.setAdapter(adapter);
            stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // These StickerData objects are the same ones held in
                    // MainActivity.stickerList, so the toggle persists when the pack is reloaded
                    // or viewed from another page.
                    StickerData data = list.get(position);
                    data.setSelected(!data.isSelected());
                    // The counter moves with the flag; e.g. selecting two stickers and then
                    // clearing one leaves it one higher than before.
                    MainActivity.stickerValue += data.isSelected() ? 1 : -1;
                    if (host instanceof OverlayActivity) {
                        ((OverlayActivity) host).stickerCounting("" + MainActivity.stickerValue);
                    } else if (host instanceof MirrorActivity) {
                        ((MirrorActivity) host).stickerCounting("" + MainActivity.stickerValue);
                    }
                    // Redraws the rows so the tapped sticker's mark appears or disappears.
                    adapter.notifyDataSetChanged();
                }
            });
            // The dummy layout is hidden only after the adapter and the click listener are in
            // place.
            if (host instanceof OverlayActivity) {
                ((OverlayActivity) host).dummyLayoutGone();
            } else if (host instanceof MirrorActivity) {
                ((MirrorActivity) host).dummyLayoutGone();
            }
        }
    }

    private class StickerAdapter extends BaseAdapter {

        private final ArrayList<StickerData> list;

        StickerAdapter(ArrayList<StickerData> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused. The image and the mark visibility are set on every call,
            // so a reused row never keeps another sticker's state.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_sticker_item, parent, false);
            }
            Glide.with(view).load(new File(list.get(position).getName())).into((ImageView) view.findViewById(R.id.stickerImage));
            view.findViewById(R.id.stickerMark).setVisibility(list.get(position).isSelected() ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
