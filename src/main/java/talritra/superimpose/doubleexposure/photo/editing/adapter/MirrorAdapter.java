/*
 * Displays mirror thumbnails in a RecyclerView and keeps one bordered row, with the selection
 * stored as a string index. A tap writes the new index, rebinds every row so the border moves,
 * then calls picked(). Subclasses override picked() to send the position to a different callback.
 * Only the thumbnail resource ids are copied out of the Mirror list during construction, so later
 * changes to that list are not seen.
 */
package talritra.superimpose.doubleexposure.photo.editing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.model.Mirror;

import java.util.ArrayList;

/**
 * The mirror strip; position 0, the plain image, is shown first.
 * The Context must implement MirrorCallback; a tap moves the border and calls it with the position.
 */
public class MirrorAdapter extends RecyclerView.Adapter<MirrorAdapter.ViewHolder> {
    /**
     * This list is filled either by the public constructor or by a subclass constructor after the
     * package-private one returns; getItemCount reads its size.
     */
    final ArrayList<Integer> thumbs = new ArrayList<>();
    Context context;
    String selection;

    public interface MirrorCallback {
        void MirrorMethod(int position);
    }

    public MirrorAdapter(Context context, ArrayList<Mirror> list) {
        this(context, "0");
        for (Mirror mirror : list)
            thumbs.add(mirror.getThumb());
    }

    /**
     * Subclasses use this constructor to choose the starting selection ("" for none) and then add
     * their own thumbnails, without needing a Mirror list.
     */
    MirrorAdapter(Context context, String selection) {
        this.context = context;
        this.selection = selection;
    }

    /**
     * Runs after the border update. The default casts the Context to MirrorCallback, so the host
     * must implement it unless a subclass overrides this method.
     */
    void picked(int position) {
        ((MirrorCallback) context).MirrorMethod(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout border;

        public ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            border = view.findViewById(R.id.border);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter_effect layout must contain views with the ids thumbnail and border.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.thumbnail.setImageResource(thumbs.get(position));

        // "" borders nothing. Otherwise the parsed index is bordered; e.g. the default "0" borders
        // the first row until the first tap.
        if (selection.equals(""))
            holder.border.setVisibility(View.INVISIBLE);
        else if (position == Integer.parseInt(selection))
            holder.border.setVisibility(View.VISIBLE);
        else
            holder.border.setVisibility(View.INVISIBLE);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection = String.valueOf(position);
                notifyDataSetChanged();
                // The callback goes last, so the host already sees the new border when it reacts.
                picked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }
}
