package talritra.superimpose.doubleexposure.photo.editing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.model.ThreeDEffect;

import java.util.ArrayList;

/**
 * The 3D strip; nothing is chosen until the first tap.
 * The Context must implement ThreeDCallback; a tap moves the border and calls it with the position.
 */
public class ThreeDEffectAdapter extends RecyclerView.Adapter<ThreeDEffectAdapter.ViewHolder> {
    ArrayList<ThreeDEffect> list;
    Context context;
    String selection = "";

    public interface ThreeDCallback {
        void ThreeDMethod(int position);
    }

    public ThreeDEffectAdapter(Context context, ArrayList<ThreeDEffect> list) {
        this.context = context;
        this.list = list;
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.thumbnail.setImageResource(list.get(position).getThumb());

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
                ((ThreeDCallback) context).ThreeDMethod(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
