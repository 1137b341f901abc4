/*
 * Grid adapter for expression pendants, with one special entry, whose id equals PHOTO_PENDANT_ID,
 * shown as a photo-album camera icon. getView stores two tags on each row: the holder in the
 * default tag and the bound pendant under R.id.expression_pendant_item. The icon view carries a
 * ready flag under R.id.expression_pendant_ready. A click hands the pendant and the icon's current
 * drawable to the listener only when that flag is true; otherwise it shows a warning toast.
 */
package me.myfont.show.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.model.ExpressionPendant;
import me.myfont.show.util.ImageLoader2;
import me.myfont.show.util.ToastUtils;

public class ExpressionPendantAdapter extends BaseAdapter {

    public static final String PHOTO_PENDANT_ID = "photo_pendant_id";

    private ArrayList<ExpressionPendant> pendants = new ArrayList<ExpressionPendant>();
    private OnPendantSelectedListener listener;
    private Context context;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Keyed tags are used because the default tag already holds the PendantViewHolder.
            ExpressionPendant pendant = (ExpressionPendant) view.getTag(R.id.expression_pendant_item);
            if (pendant != null && listener != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.expression_pendant_item_iv);
                Boolean ready = (Boolean) iv.getTag(R.id.expression_pendant_ready);
                // In this adapter only the camera entry sets the flag; a missing flag counts as
                // not ready.
                if (ready != null && ready) {
                    Drawable drawable = iv.getDrawable();
                    listener.onPendantSelected(pendant, drawable);
                } else {
                    ToastUtils.showResId(context, R.string.expression_pendant_add_warn);
                }
            }
        }
    };

    /**
     * Copies the items into the adapter's own list without notifying the view.
     */
    public void setPendants(ArrayList<ExpressionPendant> pendants) {
        this.pendants.clear();
        this.pendants.addAll(pendants);
    }

    public void setListener(OnPendantSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pendants.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Taken from the first parent; the click listener's toast also relies on this context
        // having been set.
        if (context == null) {
            context = parent.getContext();
        }

        PendantViewHolder holder;
        if (convertView == null) {
            holder = new PendantViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.expression_pendant_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.expression_pendant_item_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.expression_pendant_item_iv);
            // The shared listener is attached once per inflated row, and recycling keeps it.
            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (PendantViewHolder) convertView.getTag();
        }

        ExpressionPendant pendant = pendants.get(position);
        // Set on every bind, so a recycled row reports the pendant it now displays.
        convertView.setTag(R.id.expression_pendant_item, pendant);
        boolean isCameraIcon = PHOTO_PENDANT_ID.equals(pendant.getExpressionId());

        holder.name.setText(isCameraIcon ? context.getString(R.string.photo_album) : pendant.getExpressionName());
        // The name text is made INVISIBLE for the camera entry and shown again for a normal
        // pendant, since views are recycled.
        if (isCameraIcon) {
            int iconResId = R.mipmap.expression_camera_icon;
            ImageLoader2.loadResourceWithPlaceholder(context, holder.icon, iconResId, R.mipmap.notepager_bg_item_default);
            holder.icon.setTag(R.id.expression_pendant_ready, true);
            holder.name.setVisibility(View.INVISIBLE);
        } else {
            holder.name.setVisibility(View.VISIBLE);
            String iconUrl = pendant.getExpressionUrl();
            // TextUtils.isEmpty treats both null and "" as missing, so the thumbnail URL is used
            // in either case.
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = pendant.getExpressionThumUrl();
            }
            ImageLoader2.loadUniversal(context, holder.icon, iconUrl, R.mipmap.notepager_bg_item_default);
        }
        return convertView;
    }

    class PendantViewHolder {

        TextView name;
        ImageView icon;
    }

    public interface OnPendantSelectedListener {

        void onPendantSelected(ExpressionPendant pendant, Drawable drawable);
    }
}
