/*
 * RecyclerView adapter for a single-choice row of special effect images. bindItem loads each
 * effect's image resource and draws the selected or normal background. A click clears the selected
 * flag on every effect, sets it on the clicked one, redraws the list and then reports the effect.
 * The context comes from the first parent seen in createItemHolder.
 */
package me.myfont.show.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.model.SpeciallyEffect;
import me.myfont.show.util.ImageLoader2;

public class SpeciallyEffectAdapter extends RecyclerView.Adapter {

    private ArrayList<SpeciallyEffect> effects = new ArrayList<>();
    private OnEffectSelectedListener listener;
    private Context context;

    /**
     * The effect is read back from the tag set in bindItem; while no listener is set, nothing
     * happens and the selection does not change.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SpeciallyEffect effect = (SpeciallyEffect) view.getTag();
            if (effect != null && listener != null) {
                for (SpeciallyEffect item : effects) {
                    item.setSelected(false);
                }
                effect.setSelected(true);
                notifyDataSetChanged();

                // Passes 0 as the position argument on every click, not the item's position.
                listener.onEffectSelected(effect, 0);
            }
        }
    };

    /**
     * Copies into the adapter's own list and does not notify; callers refresh the view.
     */
    public void setEffects(ArrayList<SpeciallyEffect> effects) {
        this.effects.clear();
        this.effects.addAll(effects);
    }

    public void setListener(OnEffectSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EffectViewHolder) holder, position);
    }

    public EffectViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }

        // Inflated with a null parent, so the root layout parameters from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.expression_specially_effect_item, null);
        return new EffectViewHolder(view);
    }

    public void bindItem(EffectViewHolder holder, int position) {
        SpeciallyEffect effect = effects.get(position);
        holder.rootView.setTag(effect);
        int imageResId = effect.getImageResId();
        ImageLoader2.loadResourceWithPlaceholder(context, holder.effectImage, imageResId, R.mipmap.notepager_bg_item_default);

        // The background is set in both branches, so recycled holders drop an earlier highlight.
        if (effect.isSelected()) {
            holder.effectImage.setBackgroundResource(R.drawable.expression_specially_item_bg_selected);
        } else {
            holder.effectImage.setBackgroundResource(R.drawable.expression_specially_item_bg_normal);
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView effectImage;

        EffectViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            effectImage = (ImageView) rootView.findViewById(R.id.expression_specially_effect_iv);

            // Each holder is given the one shared click listener when it is created.
            itemView.setOnClickListener(clickListener);
        }
    }

    public interface OnEffectSelectedListener {

        void onEffectSelected(SpeciallyEffect effect, int position);
    }
}
