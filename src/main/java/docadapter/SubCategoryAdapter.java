/*
 * Binds one row per id from four parallel lists into the item_row layout; RowHolder is shared with
 * the post and feed adapters. Images load through Picasso, which shows a placeholder while loading
 * and an error picture on failure. A tap starts PostIndex.
 */
package docadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlanex.gsebstd10science.R;
import com.lanlanex.gsebstd10science.ey_quiz.QuizResult;
import com.lanlanex.gsebstd10science.pdfmanager.PostIndex;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the subcategories of one category, each with its image when it has one; a tap opens
 * PostIndex with the category ("cid") and the tapped subcategory ("sid").
 */
public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.RowHolder> {
    Context context;
    /**
     * Parallel lists indexed by position. getItemCount uses the size of ids, so the other lists
     * need at least as many entries.
     */
    ArrayList<String> ids, titles, txt, img;
    String cid;

    public SubCategoryAdapter(Context context, ArrayList<String> ids, ArrayList<String> titles,
                              ArrayList<String> txt, ArrayList<String> img, String cid) {
        this.context = context;
        this.ids = ids;
        this.titles = titles;
        this.txt = txt;
        this.img = img;
        this.cid = cid;
    }

    /**
     * Looks up the three views once per inflated row, so binding does not search the layout again.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView text;
        public ImageView image;

        public RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_title);
            text = itemView.findViewById(R.id.row_text);
            image = itemView.findViewById(R.id.row_image);
        }

        /** A row of the shared item_row layout, as the three document and feed lists show it. */
        public static RowHolder create(ViewGroup parent) {
            // Passing false leaves the row unattached here, because RecyclerView attaches it
            // itself.
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false));
        }
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        holder.title.setText(titles.get(position));
        holder.text.setText(txt.get(position));
        // A blank address hides the image, and the row shows text only.
        if (QuizResult.isBlankText(img.get(position))) {
            holder.image.setVisibility(View.GONE);
        } else {
            // Set to visible explicitly because a recycled holder may have been hidden for an
            // earlier row.
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(context).load(img.get(position)).placeholder(R.drawable.placeholder_image)
                    .error(R.drawable.error_image).into(holder.image);
        }
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PostIndex.class);
            intent.putExtra("cid", cid);
            // Read at tap time, because the row's position can change after binding.
            intent.putExtra("sid", ids.get(holder.getAdapterPosition()));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }
}
