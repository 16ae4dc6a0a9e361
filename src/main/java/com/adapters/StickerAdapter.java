package com.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrivik.photo.template.R;

/** The Editor's sticker strip: one item a sticker, sticker_1 to sticker_N, N = maxNumberOfStickers. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    public interface RecyclerViewClickListener {
        void recyclerViewListClicked(View v, int position);
    }

    private Context context;
    private RecyclerViewClickListener listener;

    public StickerAdapter(Context context, RecyclerViewClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        int id = context.getResources().getIdentifier("sticker_" + (position + 1), "drawable", context.getPackageName());
        holder.image.setImageResource(id);
    }

    @Override
    public int getItemCount() {
        return Integer.parseInt(context.getString(R.string.maxNumberOfStickers));
    }

    class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;

        StickerHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.recyclerViewListClicked(v, getAdapterPosition());
        }
    }
}
