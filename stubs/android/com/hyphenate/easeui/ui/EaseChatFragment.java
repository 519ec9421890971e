// Stand-in for EaseUI (Easemob UI kit): the chat screen (title bar, message list, input bar), built in code.
package com.hyphenate.easeui.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Single chat with the user in argument "userId". Views exist after onCreateView; setUpView (called from
 * onActivityCreated) sets the title, calls setRefreshLayoutListener, loads the conversation, calls
 * onMessageListInit (list with the helper's row provider and click handling) and sets up the input bar.
 */
public class EaseChatFragment extends Fragment implements EMMessageListener {

    /** Which extra actions a chat has; the app's menu items reach it through onExtendMenuItemClick. */
    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected static final int ITEM_PICTURE = 2;

    protected Bundle fragmentArgs;
    protected int chatType;
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected EMConversation conversation;
    protected ListView listView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ClipboardManager clipboard;
    protected boolean isloading;
    protected boolean haveMoreData = true;
    protected int pagesize = 20;
    protected boolean isMessageListInited;
    protected EaseChatFragmentHelper chatFragmentHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFEFEFEF);

        titleBar = new EaseTitleBar(context);
        titleBar.setId(View.generateViewId());
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        messageList = new EaseChatMessageList(context);
        messageList.setId(View.generateViewId());
        root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        inputMenu = new EaseChatInputMenu(context);
        inputMenu.setId(View.generateViewId());
        root.addView(inputMenu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = messageList.getListView();
        swipeRefreshLayout = messageList.getSwipeRefreshLayout();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentArgs = getArguments() != null ? getArguments() : new Bundle();
        // the app passes the chat type as an enum: only an int selects something else than a single chat
        Object type = fragmentArgs.get(EaseConstant.EXTRA_CHAT_TYPE);
        chatType = type instanceof Integer ? (Integer) type : EaseConstant.CHATTYPE_SINGLE;
        toChatUsername = fragmentArgs.getString(EaseConstant.EXTRA_USER_ID);
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        setUpView();
    }

    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    protected void setUpView() {
        // The title is always the user id here, unlike EaseUI, which shows the user's nick from
        // its user-info lookup when it finds one.
        titleBar.setTitle(toChatUsername);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a single chat this stub still asks the helper for chat details, unlike
                // EaseUI, which empties the chat history there and opens details only for group
                // chats.
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onEnterToChatDetails();
                }
            }
        });
        setRefreshLayoutListener();
        onConversationInit();
        onMessageListInit();

        // Only the picture item is registered in this stub, unlike EaseUI, which also registers
        // take-picture and location items.
        inputMenu.registerExtendMenuItem("图片", android.R.drawable.ic_menu_gallery, ITEM_PICTURE,
                new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
                    @Override
                    public void onClick(int itemId, View view) {
                        if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(itemId, view)) {
                            return;
                        }
                        if (itemId == ITEM_PICTURE) {
                            selectPicFromLocal();
                        }
                    }
                });
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public void onVoiceButtonClick() {
                sendRecordedVoice();
            }
        });
    }

    /** Loads the conversation and, like the SDK, up to one page of its latest messages. */
    protected void onConversationInit() {
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        conversation.markAllMessagesAsRead();
        List<EMMessage> messages = conversation.getAllMessages();
        int count = messages.size();
        if (count < conversation.getAllMsgCount() && count < pagesize) {
            String firstId = count > 0 ? messages.get(0).getMsgId() : null;
            conversation.loadMoreMsgFromDB(firstId, pagesize - count);
        }
    }

    protected void onMessageListInit() {
        messageList.init(toChatUsername, chatType,
                chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null);
        setListItemClickListener();
        isMessageListInited = true;
    }

    /** Clicks in the list go to the helper. */
    protected void setListItemClickListener() {
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public void onResendClick(EMMessage message) {
                // The message is resent at once here, unlike EaseUI, which first asks in a confirm
                // dialog.
                resendMessage(message);
            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(message);
                }
            }

            @Override
            public void onUserAvatarClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarClick(username);
                }
            }

            @Override
            public void onUserAvatarLongClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongClick(username);
                }
            }
        });
    }

    /** Pull down loads older stored messages. */
    protected void setRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                            isloading = true;
                            EMMessage first = messageList.getItem(0);
                            List<EMMessage> messages = conversation.loadMoreMsgFromDB(
                                    first == null ? null : first.getMsgId(), pagesize);
                            if (messages.size() > 0) {
                                messageList.refreshSeekTo(messages.size() - 1);
                                if (messages.size() != pagesize) {
                                    haveMoreData = false;
                                }
                            } else {
                                haveMoreData = false;
                            }
                            isloading = false;
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "没有更多的消息了", Toast.LENGTH_SHORT).show();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 600);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMessageListInited) {
            conversation.markAllMessagesAsRead();
            messageList.refresh();
        }
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // Messages from other users are ignored here, unlike EaseUI, which hands them to its
            // notifier; this stub also marks the whole conversation read rather than just the
            // received message.
            if (toChatUsername != null && toChatUsername.equals(message.getFrom())) {
                conversation.markAllMessagesAsRead();
                if (isMessageListInited) {
                    messageList.refreshSelectLast();
                }
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    /**
     * Empty body in this stub, unlike EaseUI, which refreshes the message list once it is set up.
     */
    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {
    }

    /**
     * Empty body in this stub, unlike EaseUI, which refreshes the message list once it is set up.
     */
    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        if (isMessageListInited) {
            messageList.refresh();
            messageList.updateRows(message);
        }
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    protected void sendVoiceMessage(String filePath, int length) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        // The chat type is never set on the message here, unlike EaseUI, which marks it as a group
        // or chat-room message for those chat types.
        EMClient.getInstance().chatManager().sendMessage(message);
        if (isMessageListInited) {
            messageList.refreshSelectLast();
        }
    }

    public void resendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.CREATE);
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refresh();
    }

    /**
     * Device stand-in for the gallery: sends the first image file (by name) of the folder named by the system
     * property hxpczd.gallery (default: the external Pictures folder).
     */
    protected void selectPicFromLocal() {
        // Unlike EaseUI, which opens the system image picker and sends the picked image from
        // onActivityResult, this stub sends a file at once with no user choice.
        inputMenu.hideExtendMenu();
        String folder = System.getProperty("hxpczd.gallery");
        File dir = folder != null && folder.length() > 0 ? new File(folder)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp"))) {
                    sendImageMessage(file.getAbsolutePath());
                    return;
                }
            }
        }
        Toast.makeText(getActivity(), "没有可发送的图片", Toast.LENGTH_SHORT).show();
    }

    /**
     * Device stand-in for the voice recorder: nothing is recorded; a generated one-second silent WAV file is sent
     * as the voice message.
     */
    protected void sendRecordedVoice() {
        File file = new File(getActivity().getCacheDir(), "voice_" + System.currentTimeMillis() + ".wav");
        try {
            writeSilentWav(file, 1);
        } catch (IOException e) {
            Toast.makeText(getActivity(), "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        sendVoiceMessage(file.getAbsolutePath(), 1);
    }

    private static void writeSilentWav(File file, int seconds) throws IOException {
        int rate = 8000;
        int dataSize = rate * 2 * seconds;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            out.write(new byte[dataSize]);
        } finally {
            out.close();
        }
    }
}
