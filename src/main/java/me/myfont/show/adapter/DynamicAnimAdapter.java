/*
 * RecyclerView adapter for a single-choice strip of text animations. Each item shows a name and a
 * square animated preview. Clicking an item marks it as the only selected one, redraws the list
 * and then reports it through OnDynamicAnimSelectedListener. The context is captured from the
 * first parent in createItemHolder and is then read by the holder constructor and bindItem, so
 * holders must be created through that method.
 */
package me.myfont.show.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.model.DynamicAnim;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.ImageLoader2;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DynamicAnimAdapter extends RecyclerView.Adapter {

    private ArrayList<DynamicAnim> anims = new ArrayList<>();
    private OnDynamicAnimSelectedListener listener;
    private Context context;

    /**
     * One listener is shared by all items; the bound DynamicAnim is read back from the view tag
     * set in bindItem. Without a listener, a click does nothing and the selection does not change.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DynamicAnim anim = (DynamicAnim) view.getTag();
            if (anim != null && listener != null) {
                for (DynamicAnim item : anims) {
                    item.setSelected(false);
                }
                anim.setSelected(true);
                notifyDataSetChanged();

                listener.onAnimSelected(anim);
            }
        }
    };

    /**
     * Copies into the adapter's own list and does not notify; callers refresh the RecyclerView
     * themselves.
     */
    public void setAnims(ArrayList<DynamicAnim> anims) {
        this.anims.clear();
        this.anims.addAll(anims);
    }

    public void setListener(OnDynamicAnimSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DynamicAnimViewHolder) holder, position);
    }

    public DynamicAnimViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Must run before the holder is built, because the inner holder class reads this context
        // to size its image.
        if (context == null) {
            context = parent.getContext();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dynamic_anim_item, null);
        return new DynamicAnimViewHolder(view);
    }

    public void bindItem(DynamicAnimViewHolder holder, int position) {
        DynamicAnim anim = anims.get(position);
        holder.rootView.setTag(anim);

        holder.nameText.setText(anim.getName());
        int imageResId = anim.getBgResId();
        // Types 1 to 3 replace the item's own background with a fixed preview. Any other type
        // keeps getBgResId, and 0 falls back to the default image below.
        switch (anim.getType()) {
            case 1:
                // 文字渐变
                imageResId = R.mipmap.translate_animation;
                break;
            case 2:
                // 排字机
                imageResId = R.mipmap.type_animation;
                break;
            case 3:
                // 乱码变文字
                imageResId = R.mipmap.random_cipher_animate;
                break;
        }
        if (imageResId == 0) {
            imageResId = R.mipmap.notepager_bg_item_default;
        }
        // Only the type 1 preview goes through ImageLoader2; the others are decoded as animated
        // GIFs from resources.
        if (imageResId == R.mipmap.translate_animation) {
            ImageLoader2.loadResourceWithPlaceholder(context, holder.gifImage, imageResId, R.mipmap.notepager_bg_item_default);
        } else {
            try {
                GifDrawable gifFromResource = new GifDrawable(context.getResources(), imageResId);
                holder.gifImage.setImageDrawable(gifFromResource);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Selection is drawn as the image's background, and each bind resets it, so recycled
        // holders lose an earlier highlight.
        if (anim.isSelected()) {
            holder.gifImage.setBackgroundResource(R.drawable.notepaper_bg_item_bg_selected);
        } else {
            holder.gifImage.setBackgroundResource(R.drawable.notepaper_bg_item_bg_normal);
        }
    }

    @Override
    public int getItemCount() {
        return anims.size();
    }

    class DynamicAnimViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameText;
        GifImageView gifImage;

        DynamicAnimViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = (TextView) rootView.findViewById(R.id.dynamic_anim_item_tv);
            gifImage = (GifImageView) rootView.findViewById(R.id.dynamic_anim_item_iv);

            // The square side is the screen height minus 481 dp in pixels. For example, a 1920 px
            // screen where dp2px returns 1443 gives a 477 px square.
            int screenHeight = DensityUtil2.getScreenSize(context).y;
            int height = screenHeight - DensityUtil2.dp2px(context, 481.0F);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(height, height);
            gifImage.setLayoutParams(lp);

            itemView.setOnClickListener(clickListener);
        }
    }

    public interface OnDynamicAnimSelectedListener {

        void onAnimSelected(DynamicAnim anim);
    }
}
