/*
 * Supplies chat rows to a list, picking one of two row layouts for each message. Messages whose
 * sender matches the current user's stored ID use the "mine" layout, and all others use the "user"
 * layout. Both layouts share a holder that puts the message body into one text view. Messages are
 * appended in arrival order, and each append refreshes the list.
 */
package com.jalraro.favechic.social.xmpp;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.BaseListAdapter;
import com.jalraro.favechic.dao.ChatMessage;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

public class ChatAdapter extends BaseListAdapter<ChatMessage>{
    /**
     * Two row types: 0 for the current user's messages and 1 for everyone else's; this count must
     * match the values getItemViewType returns.
     */
    private static final int VIEW_TYPE_COUNT = 2;
    private String mCurrentUserID;

    public ChatAdapter(Context context) {
        super(context);
        // Read once, so messages from this ID are classed as the user's own for the adapter's
        // whole life.
        mCurrentUserID = PrefUtils.getIdValue(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ChatUserViewHolder holder;
        if (convertView == null) {
            if (type == 0) {
                convertView = mInflater.inflate(R.layout.list_item_chat_mine, null);
            } else if (type == 1) {
                convertView = mInflater.inflate(R.layout.list_item_chat_user, null);
            }
            holder = new ChatUserViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Because the list recycles views only within the same view type, a reused view
            // already has the layout matching this row, and its stored holder fits.
            holder = (ChatUserViewHolder) convertView.getTag();
        }
        ChatMessage chatMessage = mListData.get(position);
        holder.txtTitle.setText(chatMessage.getMessage());
        return convertView;
    }

    public void addMessage(ChatMessage msg) {
        Logger.log(Log.INFO, "Add message:" + msg.getMessage());
        mListData.add(msg);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = mListData.get(position);
        // Compared ignoring case, so a sender "AB12" matches a stored ID "ab12" and gets type 0.
        if (chatMessage.getFrom().equalsIgnoreCase(mCurrentUserID)) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }


    static class ChatUserViewHolder {
        @InjectView(R.id.txtTitle)
        TextView txtTitle;

        public ChatUserViewHolder(View itemView) {
            Views.inject(this, itemView);
        }
    }
}
