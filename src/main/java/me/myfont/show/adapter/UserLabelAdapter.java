/*
 * Shows user labels in a RecyclerView, each with a picture loaded by Picasso, a selected marker
 * and a name background chosen from the label name. Taps are not handled here: each item posts a
 * message with code 316 and the item's position to the Handler given to the constructor, which
 * decides what to do. The constructor and setData set the list without redrawing, so refresh must
 * be called after the list or a label's selection changes.
 */
package me.myfont.show.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.myfont.show.R;
import me.myfont.show.model.UserLabel;
import me.myfont.show.util.Logger;

public class UserLabelAdapter extends RecyclerView.Adapter<UserLabelAdapter.UserLabelViewHolder> {
    private static final String TAG = "UserLabelAdapter";

    private LayoutInflater inflater;
    /**
     * Held as an ArrayList, so the constructor and setData cast their argument and need an
     * ArrayList instance.
     */
    private ArrayList<UserLabel> labels;
    private Context context;
    /**
     * Receives every message this adapter sends, so it must be set before any item is tapped.
     */
    private Handler handler;
    /**
     * Holds the last message sent; each send takes a fresh one from the Message pool and
     * overwrites this field.
     */
    private Message message;
    private boolean enabled = true;

    public UserLabelAdapter(Context context, Handler messageHandler, List<UserLabel> labels) {
        inflater = LayoutInflater.from(context);
        this.handler = messageHandler;
        this.labels = (ArrayList<UserLabel>)labels;
        this.context = context;
        // Calls toString on the list, so a null list fails here.
        Logger.info(TAG, "UserLabelAdapter|labels|" + labels.toString());
    }

    /**
     * Swaps the list reference without notifying, so call refresh afterwards.
     */
    public void setData(List<UserLabel> labels){
        Logger.info(TAG, "setData|labels|" + labels.toString());
        this.labels = (ArrayList<UserLabel>)labels;
    }

    /**
     * Redraws every item from the current list, e.g. after a label's selection changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public UserLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.info(TAG, "onCreateViewHolder|");
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_userlabel, parent, false);
        return new UserLabelViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(UserLabelViewHolder holder, int position) {
        final UserLabel label = labels.get(position);
        Logger.info(TAG, "onBindViewHolder|label|" + label);

        Picasso.with(context).load(label.getLabelPicUrl()).placeholder(R.mipmap.userlabel_item_loading).error(R.mipmap.userlabel_item_error).into(holder.pic);
        // Both branches run on every bind so a recycled holder never keeps the marker of its
        // previous label.
        if(label.isSelected()){
            holder.selectedText.setVisibility(View.VISIBLE);
        } else{
            holder.selectedText.setVisibility(View.GONE);
        }
        // Each of nine fixed label names picks its own background image and any other name clears
        // it, while an empty name leaves the background the holder already had.
        if(!TextUtils.isEmpty(label.getLabelName())) {

            if (label.getLabelName().equals("萌宠")) {
                holder.nameText.setBackgroundResource(R.mipmap.label_sort_1);
            } else if (label.getLabelName().equals("萌娃")) {
                holder.nameText.setBackgroundResource(R.mipmap.label_sort_2);
            } else if (label.getLabelName().equals("动漫")) {
                holder.nameText.setBackgroundResource(R.mipmap.label_sort_3);
            } else if (label.getLabelName().equals("斗图")) {
                holder.nameText.setBackgroundResource(R.mipmap.label_sort_4);
            } else if (label.getLabelName().equals("影视")) {
                holder.nameText.setBackgroundResource(R.mipmap.label_sort_5);
            } else if (label.getLabelName().equals("综艺")) {
                holder.nameText.setBackgroundResource(R.mipmap.label_sort_6);
            } else if (label.getLabelName().equals("热点")) {
                holder.nameText.setBackgroundResource(R.mipmap.label_sort_7);
            } else if (label.getLabelName().equals("明星")) {
                holder.nameText.setBackgroundResource(R.mipmap.label_sort_8);
            } else if (label.getLabelName().equals("搞笑")) {
                holder.nameText.setBackgroundResource(R.mipmap.label_sort_9);
            } else {
                holder.nameText.setBackgroundDrawable(null);
            }
        }

        holder.frame.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Sends code 316 with arg1 set to the position captured at bind time; the handler
                // maps that index back to a label.
                sendPositionMessage(316, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels==null?0:labels.size();
    }

    /**
     * Works like sendPositionMessage but also attaches an object in obj and lets arg1 carry any
     * value.
     */
    private void sendMessage(int what, int arg1, Object object){
        Logger.info(TAG, "sendMessage|what|" + what + "|object|" + object);
        message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.obj = object;
        handler.sendMessage(message);
    }

    private void sendPositionMessage(int what, int position){
        Logger.info(TAG, "sendMessage|what|" + what + "|position|" + position);
        message = Message.obtain();
        message.what = what;
        message.arg1 = position;
        handler.sendMessage(message);
    }

    /**
     * Posts the same kind of message as sendPositionMessage, delivered after delayTime
     * milliseconds.
     */
    private void sendDelayedMessage(int what, int position, long delayTime){
        Logger.info(TAG, "sendMessage|what|" + what + "|position|" + position);
        message = Message.obtain();
        message.what = what;
        message.arg1 = position;
        handler.sendMessageDelayed(message, delayTime);
    }

    public static class UserLabelViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public RelativeLayout frame;
        public ImageView pic;
        public TextView selectedText;
        public TextView nameText;
        public UserLabelViewHolder(View rootView) {
            super(rootView);
            root = rootView;
            frame = (RelativeLayout)rootView.findViewById(R.id.item_userlabel_frame_rl);
            pic = (ImageView)rootView.findViewById(R.id.item_userlabel_pic_iv);
            selectedText = (TextView)rootView.findViewById(R.id.item_userlabel_select_tv);
            nameText = (TextView)rootView.findViewById(R.id.item_userlabel_name_tv);
        }
    }
}
