/*
 * Fills a chat message list from Message objects. Each row's layout comes from the resource id
 * given to the constructor, and Message.showMessage fills the row's ViewHolder. The adapter then
 * adds the sender's avatar and name from a profile cache that addUserProfileList fills. Rows are
 * recycled through the view tag, so each bind has to overwrite every field it shows.
 */
package com.evvoria.ilocallife.ui.im.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.im.model.Message;
import com.tencent.imsdk.TIMUserProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息列表: received messages on the left, own messages on the right, each with the sender's
 * avatar; each message fills its own bubble.
 */
public class MyChatAdapter extends ArrayAdapter<Message> {

    /**
     * Layout used for each new row; rows are inflated without being attached to the parent.
     */
    private final int resourceId;
    /**
     * Profiles keyed by IM identifier; a sender without an entry shows the default avatar and the
     * raw sender id.
     */
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private final RequestOptions avatarOptions = new RequestOptions().circleCrop()
            .placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar);

    public MyChatAdapter(Context context, @LayoutRes int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets a holder stored in its tag; a recycled row reuses the holder, so lookups
        // by id happen once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Message data = getItem(position);
        if (data != null) {
            data.showMessage(viewHolder, getContext());
            TIMUserProfile profile = profiles.get(data.getSender());
            String faceUrl = profile == null ? null : profile.getFaceUrl();
            // An empty face URL is passed as null so it ends on the default avatar; the avatar
            // goes to the right side for own messages and to the left side for others.
            Glide.with(getContext()).load(TextUtils.isEmpty(faceUrl) ? null : faceUrl).apply(avatarOptions)
                    .into(data.isSelf() ? viewHolder.rightAvatar : viewHolder.leftAvatar);
            // Uses the nickname when there is one, otherwise the sender id.
            viewHolder.sender.setText(profile == null || TextUtils.isEmpty(profile.getNickName())
                    ? data.getSender() : profile.getNickName());
        }
        return convertView;
    }

    /**
     * 用户头像和昵称, kept by identifier.
     */
    public void addUserProfileList(List<TIMUserProfile> profileList) {
        // A null list is ignored and a later profile replaces an earlier one with the same
        // identifier; the list is not redrawn here.
        if (profileList != null) {
            for (TIMUserProfile profile : profileList) {
                profiles.put(profile.getIdentifier(), profile);
            }
        }
    }

    public static class ViewHolder {
        public final TextView systemMessage;
        public final View leftPanel;
        public final View rightPanel;
        public final ImageView leftAvatar;
        public final ImageView rightAvatar;
        public final TextView sender;
        public final FrameLayout leftMessage;
        public final FrameLayout rightMessage;
        public final ProgressBar sending;
        public final ImageView sendError;
        public final TextView rightDesc;

        /**
         * Looks up every view once, when the row is inflated.
         */
        ViewHolder(View view) {
            systemMessage = view.findViewById(R.id.systemMessage);
            leftPanel = view.findViewById(R.id.leftPanel);
            rightPanel = view.findViewById(R.id.rightPanel);
            leftAvatar = view.findViewById(R.id.leftAvatar);
            rightAvatar = view.findViewById(R.id.rightAvatar);
            sender = view.findViewById(R.id.sender);
            leftMessage = view.findViewById(R.id.leftMessage);
            rightMessage = view.findViewById(R.id.rightMessage);
            sending = view.findViewById(R.id.sending);
            sendError = view.findViewById(R.id.sendError);
            rightDesc = view.findViewById(R.id.rightDesc);
        }
    }
}
