/*
 * Shows filter thumbnails with titles in a RecyclerView strip and keeps one row bordered. A tap
 * stores the tapped position as the selection string and rebinds every row so the border moves. It
 * then passes the position to the hosting Context through FilterCallback. That Context also
 * inflates the rows, so one object serves as both layout source and callback target.
 */
package talritra.superimpose.doubleexposure.photo.editing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.model.Filter;

import java.util.ArrayList;

/**
 * The filter strip. The Context must implement FilterCallback; a tap moves the border and calls it
 * with the tapped position.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    /**
     * Rows are read straight from the caller's list by reference, so the row count and contents
     * follow whatever the caller later does to that list.
     */
    ArrayList<Filter> list;
    Context context;
    // The original image (position 0) is shown first.
    String selection = "0";

    public interface FilterCallback {
        void FilterMethod(int position);
    }

    public FilterAdapter(Context context, ArrayList<Filter> list) {
        this.context = context;
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, camIcon;
        RelativeLayout border;
        TextView txtTitle;
        LinearLayout mainView;

        public ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            camIcon = view.findViewById(R.id.camIcon);
            border = view.findViewById(R.id.border);
            txtTitle = view.findViewById(R.id.txtTitle);
            mainView = view.findViewById(R.id.mainView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself; the parent is
        // passed only so the layout params resolve.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.thumbnail.setImageResource(list.get(position).getThumb());
        holder.txtTitle.setText(list.get(position).getTitle());
        // The camera badge is hidden on every bind, so a recycled row never keeps it visible.
        holder.camIcon.setVisibility(View.GONE);

        // An empty selection borders no row. Otherwise the string is parsed on each bind and must
        // hold a decimal row index; e.g. "3" borders only row 3.
        if (selection.equals(""))
            holder.border.setVisibility(View.INVISIBLE);
        else if (position == Integer.parseInt(selection))
            holder.border.setVisibility(View.VISIBLE);
        else
            holder.border.setVisibility(View.INVISIBLE);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is kept as text so that "" can stand for no selection.
                selection = String.valueOf(position);
                // A full rebind is needed because the previously bordered row is not tracked apart
                // from the string, so only redrawing everything clears its border.
                notifyDataSetChanged();
                ((FilterCallback) context).FilterMethod(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
