package com.evvoria.ilocallife.im.model;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.common.activity.ImageGalleryActivity;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

import java.io.File;

/**
 * 图片消息: a thumbnail in the bubble, the full picture on tap.
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param isOri true to send the original picture, false for a compressed one
     */
    public ImageMessage(String path, boolean isOri) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        elem.setLevel(isOri ? 0 : 1);
        message.addElement(elem);
    }

    @Override
    void showContent(FrameLayout bubble, Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        int max = context.getResources().getDimensionPixelSize(R.dimen.chat_image_max_size);
        imageView.setMaxWidth(max);
        imageView.setMaxHeight(max);
        String local = getLocalPath();
        TIMImage thumb = getImage(TIMImageType.Thumb);
        Glide.with(context).load(local != null ? new File(local) : thumb == null ? null : thumb.getUrl())
                .into(imageView);
        bubble.addView(imageView);
        setOnTap(bubble, v -> {
            TIMImage original = getImage(TIMImageType.Original);
            if (local != null) {
                ImageGalleryActivity.navTo(context, Uri.fromFile(new File(local)));
            } else if (original != null) {
                ImageGalleryActivity.navTo(context, Uri.parse(original.getUrl()));
            }
        });
    }

    @Override
    public String getSummary() {
        return getString(R.string.chat_summary_image);
    }

    /**
     * 保存图片 to the download folder.
     */
    @Override
    public void save() {
        String local = getLocalPath();
        TIMImage original = getImage(TIMImageType.Original);
        File target = getSaveFile(local != null ? local : (original == null ? "image" : original.getUuid()) + ".jpg");
        if (!saveLocal(local, target, saveCallBack(target)) && original != null) {
            original.getImage(target.getAbsolutePath(), saveCallBack(target));
        }
    }

    /**
     * The picture on this device, for a message sent from here.
     */
    private String getLocalPath() {
        String path = ((TIMImageElem) message.getElement(0)).getPath();
        return isSelf() && path != null && new File(path).exists() ? path : null;
    }

    private TIMImage getImage(TIMImageType type) {
        TIMImage found = null;
        for (TIMImage image : ((TIMImageElem) message.getElement(0)).getImageList()) {
            if (found == null || image.getType() == type) {
                found = image;
            }
        }
        return found;
    }
}
