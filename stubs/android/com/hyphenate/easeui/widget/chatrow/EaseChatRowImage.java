// Stand-in for EaseUI (Easemob UI kit): row of an image message (local file, else the server url).
package com.hyphenate.easeui.widget.chatrow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;

public class EaseChatRowImage extends EaseChatRow {

    private ImageView imageView;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setContentDescription("ease_image");
        addView(image, new LayoutParams(dp(120), dp(120)));
    }

    @Override
    protected void onFindViewById() {
        imageView = (ImageView) ((ViewGroup) bubbleLayout).getChildAt(0);
    }

    @Override
    protected void onSetUpView() {
        show(imageView, dp(120));
    }

    @Override
    protected void onUpdateView() {
    }

    /** Shows the picture large in a dialog; a tap closes it. */
    @Override
    protected void onBubbleClick() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView big = new ImageView(context);
        big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        big.setContentDescription("ease_image_big");
        big.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        show(big, context.getResources().getDisplayMetrics().widthPixels);
        dialog.setContentView(big);
        dialog.show();
    }

    private void show(ImageView view, int size) {
        view.setImageDrawable(null);
        if (!(message.getBody() instanceof EMImageMessageBody)) {
            return;
        }
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        String local = body.getLocalUrl();
        if (local != null && new File(local).exists()) {
            Bitmap bitmap = decode(local, size);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                return;
            }
        }
        if (body.getRemoteUrl() != null) {
            try {
                Glide.with(context).load(body.getRemoteUrl()).into(view);
            } catch (RuntimeException e) {
                view.setImageResource(android.R.drawable.ic_menu_gallery);
            }
        } else {
            view.setImageResource(android.R.drawable.ic_menu_gallery);
        }
    }

    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (size > 0 && (options.outWidth / (sample * 2) >= size || options.outHeight / (sample * 2) >= size)) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
