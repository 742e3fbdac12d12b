/*
 * Shows audio or text tracks as a list and highlights the selected one. The constructor marks the
 * item at the given position, and binding colours each row by its item's selected flag. A click
 * hands the item to the listener, then moves the selected flag from the old row to the clicked
 * one. The adapter's type only decides the fallback label for tracks with no usable name.
 */
package com.galterel.kalturaplayer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder> {

    private ArrayList<TrackItem> data;
    private OnTrackItemClickListener clickListener;
    private LayoutInflater layoutInflater;
    private Context context;
    private TracksAdaterType tracksAdaterType;
    /**
     * Index into data of the row last marked selected; used to clear that row when another is
     * clicked.
     */
    private int selectedItemPosition;


    /**
     * Chooses which default label getTrackLabel falls back to.
     */
    public enum TracksAdaterType {
        AUDIO_ADAPTER,
        TEXT_ADAPTER
    }

    TracksAdapter(
        Context context,
        ArrayList<TrackItem> data,
        OnTrackItemClickListener onTrackItemClickListener,
        TracksAdaterType tracksAdaterType,
        int selectedItemPosition
    ) {
        this.data = data;
        this.context = context;
        this.clickListener = onTrackItemClickListener;
        this.layoutInflater = LayoutInflater.from(context);
        this.tracksAdaterType = tracksAdaterType;

        // remember the initially selected position and mark that item as selected
        this.selectedItemPosition = selectedItemPosition;
        // Requires a non-null list with an item at selectedItemPosition, else get throws; for
        // example an empty list fails here.
        data.get(selectedItemPosition).setSelected(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_audio_and_text_track, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        TrackItem item = data.get(position);
        holder.textTrackName.setText(getTrackLabel(item));

        // Every branch sets color, weight and check icon, since recycled holders keep whatever the
        // previous row set.
        if (item.isSelected()) {
            holder.textTrackName.setTextColor(
                context.getResources().getColor(R.color.track_color_selected)
            );
            holder.textTrackName.setTypeface(holder.textTrackName.getTypeface(), Typeface.BOLD);
            holder.textTrackSelection.setVisibility(View.VISIBLE);
            holder.textTrackSelection.setColorFilter(
                context.getResources().getColor(R.color.track_color_selected)
            );
        } else {
            holder.textTrackName.setTextColor(
                context.getResources().getColor(R.color.track_color_not_selected)
            );
            holder.textTrackName.setTypeface(holder.textTrackName.getTypeface(), Typeface.NORMAL);
            holder.textTrackSelection.setVisibility(View.INVISIBLE);
            holder.textTrackSelection.setColorFilter(
                context.getResources().getColor(R.color.track_color_not_selected)
            );
        }

        // The listener captures the position this row was bound at.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a click does nothing, and the selection does not move.
                if (clickListener != null) {
                    TrackItem clickedItem = data.get(position);
                    clickListener.onTrackItemClick(clickedItem);

                    // Example: row 0 selected and row 2 clicked clears item 0, marks item 2 and
                    // rebinds both, then selectedItemPosition becomes 2.
                    triggerSelectionChange(selectedItemPosition, position);

                    selectedItemPosition = position;
                }
            }
        });
    }

    private String getTrackLabel(TrackItem item) {
        String defaultLabel = "";

        if (this.tracksAdaterType == TracksAdaterType.AUDIO_ADAPTER) {
            defaultLabel = this.context.getString(
                R.string.track_label_default_audio_track_name
            );
        }

        if (this.tracksAdaterType == TracksAdaterType.TEXT_ADAPTER) {
            defaultLabel = this.context.getString(
                R.string.track_label_default_text_track_name
            );
        }

        // Names that are empty or the literal none fall back to the default; for instance a
        // nameless track in the audio adapter shows the default audio track name.
        if (
            !TextUtils.isEmpty(item.getTrackName())
            && !"none".equals(item.getTrackName())) {
            return item.getTrackName();
        }
        return defaultLabel;
    }

    private void triggerSelectionChange(int unselectedItemPosition, int selectedItemPosition) {
        // Clearing before setting means a click on the already selected row leaves it selected.
        data.get(unselectedItemPosition).setSelected(false);
        data.get(selectedItemPosition).setSelected(true);
        notifyItemChanged(unselectedItemPosition);
        notifyItemChanged(selectedItemPosition);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public interface OnTrackItemClickListener {
        /**
         * Called with the clicked item before the selection highlight moves.
         */
        void onTrackItemClick(TrackItem item);
    }

    /**
     * Caches the row's label and selection icon so binding doesn't search the view tree.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView textTrackName;
        ImageView textTrackSelection;

        ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.textTrackName = rootView.findViewById(R.id.text_track_name);
            this.textTrackSelection = rootView.findViewById(R.id.text_track_selection);
        }
    }
}
