/*
 * Shows a list of quiz menu entries in a RecyclerView, each with an optional icon, title and
 * subtitle. Binding hides any part that is empty. A tap on an entry's container opens a quiz
 * screen chosen by the entry's action string, unless clicks have been turned off with
 * setClickEnabled.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlanex.gsebstd10science.R;
import com.lanlanex.gsebstd10science.ey_quiz.QuizRead;
import com.lanlanex.gsebstd10science.ey_quiz.QuizSubCategory;

import java.util.ArrayList;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.ItemViewHolder> {

    /**
     * Read when a click happens rather than when a row is bound, so toggling it also affects rows
     * already on screen.
     */
    private boolean clickEnabled = true;

    Context context;
    ArrayList<ListItem> items;

    public QuizAdapter(Context context, ArrayList<ListItem> items) {
        this.context = context;
        this.items = items;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        LinearLayout container;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_subtitle);
            container = itemView.findViewById(R.id.item_container);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself; the parent is
        // passed only for its layout parameters.
        View item = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        return new QuizAdapter.ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * The item is looked up again through holder.getAdapterPosition() when the click happens, not
     * taken from bind time; while a change waits for layout that position is unknown and the click
     * is ignored.
     */
    private void onItemClick(ItemViewHolder holder, View view) {
        if (clickEnabled && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // action must be non-null since equals is called on it; "fill_captcha" opens
            // QuizSubCategory, "withdraw" opens QuizRead, and any other value does nothing.
            if (items.get(holder.getAdapterPosition()).action.equals("fill_captcha")) {
                // No extras are put on the intent, so the opened screen is not told which entry
                // was tapped.
                Intent intent = new Intent(context, QuizSubCategory.class);
                context.startActivity(intent);
            } else if (items.get(holder.getAdapterPosition()).action.equals("withdraw")) {
                Intent intent = new Intent(context, QuizRead.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Reads every field through holder.getAdapterPosition() rather than the position argument.
     * title and subtitle must be non-null, since isEmpty is called on them.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        // Handle icon visibility
        if (items.get(holder.getAdapterPosition()).iconRes != 0) {
            // Any non-zero iconRes is treated as a drawable resource id and resolved through
            // ContextCompat.
            holder.icon.setVisibility(View.VISIBLE);
            Drawable iconDrawable = ContextCompat.getDrawable(context, items.get(holder.getAdapterPosition()).iconRes);
            holder.icon.setImageDrawable(iconDrawable);
        } else {
            holder.icon.setVisibility(View.GONE); // hide if 0
        }

        // Handle title visibility
        if (!items.get(holder.getAdapterPosition()).title.isEmpty()) {
            holder.title.setText(items.get(holder.getAdapterPosition()).title);
            // Visibility is set in both branches because a recycled holder keeps whatever state
            // its previous row left.
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // Handle subtitle visibility
        if (!items.get(holder.getAdapterPosition()).subtitle.isEmpty()) {
            holder.subtitle.setText(items.get(holder.getAdapterPosition()).subtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // Handle click
        holder.container.setOnClickListener(view -> {
            // Set on every bind, replacing the listener a recycled view had for its earlier row.
            onItemClick(holder, view);
        });
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, not copied, so changes the caller makes to it show up
        // here after the adapter is notified.
        return items.size();
    }

}
