/*
 * Binds one row per title from four parallel lists into SubCategoryAdapter's row layout, putting
 * the date in the text field. A tap starts web_view_activity with the entry's link.
 */
package notifyadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlanex.gsebstd10science.ey_quiz.web_view_activity;

import java.util.ArrayList;

import docadapter.SubCategoryAdapter;

/**
 * Lists the feed entries with their dates; an entry whose style is "bold" has a bold title. A tap
 * opens the entry's link in web_view_activity ("key").
 */
public class NotificationAdapter extends RecyclerView.Adapter<SubCategoryAdapter.RowHolder> {
    /**
     * Indexed by position. getItemCount uses titles, so the other lists need at least as many
     * entries.
     */
    ArrayList<String> links, titles, dates, styles;
    Context context;

    public NotificationAdapter(ArrayList<String> links, ArrayList<String> titles, ArrayList<String> dates,
                               ArrayList<String> styles, Context context) {
        this.links = links;
        this.titles = titles;
        this.dates = dates;
        this.styles = styles;
        this.context = context;
    }

    @NonNull
    @Override
    public SubCategoryAdapter.RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return SubCategoryAdapter.RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull SubCategoryAdapter.RowHolder holder, int position) {
        holder.title.setText(titles.get(position));
        // Both branches set the style, so a recycled row that was bold is reset. Calling equals on
        // the literal also gives normal when the style entry is null.
        holder.title.setTypeface(null, "bold".equals(styles.get(position)) ? Typeface.BOLD : Typeface.NORMAL);
        holder.text.setText(dates.get(position));
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, web_view_activity.class);
            // The position is read at tap time, not at bind time.
            intent.putExtra("key", links.get(holder.getAdapterPosition()));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }
}
