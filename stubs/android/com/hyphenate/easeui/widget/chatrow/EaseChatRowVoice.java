// Stand-in for EaseUI (Easemob UI kit): row of a voice message; a click plays it.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;

public class EaseChatRowVoice extends EaseChatRow {

    private static MediaPlayer player;

    private TextView voiceView;

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setContentDescription("ease_voice_message");
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFindViewById() {
        voiceView = (TextView) ((ViewGroup) bubbleLayout).getChildAt(0);
    }

    @Override
    protected void onSetUpView() {
        int length = message.getBody() instanceof EMVoiceMessageBody
                ? ((EMVoiceMessageBody) message.getBody()).getLength() : 0;
        voiceView.setText("语音 " + length + "″");
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
        if (!(message.getBody() instanceof EMVoiceMessageBody)) {
            return;
        }
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        String source = body.getLocalUrl() != null && new File(body.getLocalUrl()).exists()
                ? body.getLocalUrl() : body.getRemoteUrl();
        if (source == null) {
            Toast.makeText(context, "语音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(source);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            stop();
            Toast.makeText(context, "无法播放语音", Toast.LENGTH_SHORT).show();
        }
    }

    private static void stop() {
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException e) {
                // already released
            }
            player = null;
        }
    }
}
