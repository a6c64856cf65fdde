/*
 * Binds a list of playlist videos to RecyclerView rows, each showing a title, description and
 * thumbnail, with placeholder text for any missing field. Tapping a row opens the video's watch
 * URL through an ACTION_VIEW intent sent from the adapter's context. The adapter keeps a reference
 * to the caller's Vector, so the caller must notify the adapter after changing it.
 */
package com.norvario.core.features.youtube_playlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.models.YouTubePlaylistModel;

import java.util.Vector;

public class YouTubePlaylistAdapter extends RecyclerView.Adapter<YouTubePlaylistAdapter.ViewHolder> {

    private Vector<YouTubePlaylistModel> videos;
    private Context mContext;
    /**
     * The video ID is appended with no encoding; for example, ID abc123 makes the URL end in
     * v=abc123.
     */
    private String youtubeBaseURL = "http://www.youtube.com/watch?v=";

    public YouTubePlaylistAdapter(Context context, Vector<YouTubePlaylistModel> models){
        this.mContext = context;
        videos = models;
    }

    @NonNull
    @Override
    public YouTubePlaylistAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.youtube_videos_rv_row, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Rows are reused, so every field is set on each bind, fallback branches included, to
        // overwrite what the previous video left.
        final YouTubePlaylistModel video = videos.get(i);

        if(video.getTitle() != null && !video.getTitle().isEmpty()){
            viewHolder.title.setText(video.getTitle());
        } else{
            viewHolder.title.setText("No Title Available");
        }

        if(video.getDescription() != null && !video.getDescription().isEmpty()){
            viewHolder.description.setText(video.getDescription());
        } else{
            viewHolder.description.setText("No Description Available");
        }

        // Glide loads the thumbnail when a URL is present; otherwise the row's image is cleared.
        if(video.getThumbURL() != null && !video.getThumbURL().isEmpty()){
            Glide.with(mContext).load(video.getThumbURL()).into(viewHolder.thumbnail);
        } else{
            Glide.with(mContext).clear(viewHolder.thumbnail);
            viewHolder.thumbnail.setImageDrawable(null);
        }

        // The listener captures this bind's video, so a recycled row opens the video it now shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeBaseURL + video.getVideoID()));
                mContext.startActivity(youtubeIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Finds the three views once per row so that binding does not search the layout each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView title;
        public TextView description;
        public ImageView thumbnail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.video_title);
            description = (TextView) itemView.findViewById(R.id.video_desc);
            thumbnail = (ImageView) itemView.findViewById(R.id.video_thumbnail);
        }
    }

}
