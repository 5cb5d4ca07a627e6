/*
 * Binds each position's title and text into the shared row layout and, on a tap, starts ViewPDF
 * with three string extras.
 */
package docadapter;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlanex.gsebstd10science.pdfmanager.ViewPDF;

import java.util.ArrayList;

/**
 * Lists the posts of one subcategory; a tap opens ViewPDF with the category ("cid"), the
 * subcategory ("sid") and the tapped post ("ssid").
 */
public class PostAdapter extends RecyclerView.Adapter<SubCategoryAdapter.RowHolder> {
    Context context;
    /**
     * Parallel lists read at the same position. The count comes from ids, so titles and txt need
     * at least as many entries.
     */
    ArrayList<String> titles, ids, txt;
    String cid, sid;

    public PostAdapter(Context context, ArrayList<String> titles, ArrayList<String> ids,
                       ArrayList<String> txt, String cid, String sid) {
        this.context = context;
        this.titles = titles;
        this.ids = ids;
        this.txt = txt;
        this.cid = cid;
        this.sid = sid;
    }

    @NonNull
    @Override
    public SubCategoryAdapter.RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses SubCategoryAdapter's row holder and its item_row layout.
        return SubCategoryAdapter.RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull SubCategoryAdapter.RowHolder holder, int position) {
        holder.title.setText(titles.get(position));
        holder.text.setText(txt.get(position));
        // The position is read when the row is tapped, not when it was bound, because a row can
        // move without being bound again.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ViewPDF.class);
            intent.putExtra("cid", cid);
            intent.putExtra("sid", sid);
            intent.putExtra("ssid", ids.get(holder.getAdapterPosition()));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }
}
