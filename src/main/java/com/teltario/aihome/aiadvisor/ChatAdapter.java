/*
 * Shows a chat list in a RecyclerView with three row kinds (user, AI and error), picked by each
 * message's MessageType. getItemViewType returns the type's ordinal, onCreateViewHolder inflates
 * the matching binding, and onBindViewHolder fills the row from the message's text and state code.
 * The adapter keeps the caller's list itself, so the caller edits the list and then sends a notify
 * call; a "TEXT_UPDATE" payload redraws only the text of an AI row. A single TextToVoice and
 * MessageFormatter serve all rows, and shutdownVoice releases the speech helper.
 */
package com.teltario.aihome.aiadvisor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.ViewChatAiBinding;
import com.teltario.aihome.databinding.ViewChatErrorBinding;
import com.teltario.aihome.databinding.ViewChatUserBinding;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.AiHomeEngine;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list whose elements are all cast to ChatAdapter.Message; it is the same list object the
     * caller passed in, not a copy.
     */
    private List messages;
    private Context context;
    /**
     * Read when an error row's retry button is clicked; while it is null the click does nothing.
     */
    private ChatAdapter.Callback callback;
    private TextToVoice textToVoice;
    private MessageFormatter messageFormatter;
    /**
     * State codes kept in Message.state. Binding compares against 1 (loading) and 3 (error); any
     * other value shows plain text with no buttons.
     */
    protected static int stateNone = 0;
    protected static int stateLoading = 1;
    protected static int stateReady = 2;
    protected static int stateError = 3;

    public ChatAdapter(Context context, List messages) {
        this.messages = messages;
        this.context = context;
        textToVoice = new TextToVoice(context);
        messageFormatter = new MessageFormatter(context);
    }
    @Override
    public int getItemViewType(int position) {
        ChatAdapter.Message message = (ChatAdapter.Message) messages.get(position);
        // View types are the enum ordinals (USER 0, AI 1, ERROR 2), matched against the same
        // ordinals in onCreateViewHolder.
        return message.type.ordinal(); // 回傳 enum 的 ordinal 值
    }
    public void shutdownVoice(){
        // Null check guards the shared speech helper before it is shut down.
        if(textToVoice != null)textToVoice.shutdown();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch inflates with attachToParent false, because RecyclerView adds the row view
        // itself.
        if (viewType == Message.MessageType.USER.ordinal()) {
            ViewChatUserBinding binding = ViewChatUserBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ChatUserViewHolder(binding);
        } else if (viewType == Message.MessageType.AI.ordinal()) {
            ViewChatAiBinding binding = ViewChatAiBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ChatAiViewHolder(binding);
        }else if(viewType == Message.MessageType.ERROR.ordinal()){
            ViewChatErrorBinding binding = ViewChatErrorBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ChatErrorViewHolder(binding);
        }

        // 預設使用 USER 類型
        ViewChatUserBinding binding = ViewChatUserBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ChatUserViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message message = (Message) messages.get(position);

        // User rows get plain text. Error rows get nothing here, since their look and retry
        // listener are set once in their constructor.
        if (holder instanceof ChatAdapter.ChatUserViewHolder) {
            ((ChatUserViewHolder) holder).textView.setText(message.getText());
        } else if (holder instanceof ChatAdapter.ChatAiViewHolder) {
            ViewChatAiBinding binding = ((ChatAiViewHolder) holder).binding;

            // 格式化文字
            messageFormatter.setFormattedText(binding.messageText, message.getText());

            Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.chat_ai_bubble);
            if (backgroundDrawable != null) {
                // mutate() gives this row its own drawable state, so the tint does not leak to
                // other drawables loaded from the same resource.
                Drawable bgDrawable = DrawableCompat.wrap(backgroundDrawable.mutate());
                int bgColor = ThemeUtil.getThemeAttributeValue(context, R.attr.colorSurface);
                DrawableCompat.setTint(bgDrawable, bgColor);
                binding.messageText.setBackground(bgDrawable);
            }

            // 控制加载动画的显示与播放
            binding.animationView.setVisibility(message.state == stateLoading ? View.VISIBLE : View.GONE);

            // Stops the animation when a recycled holder is bound to a non-loading message, so it
            // does not keep running while hidden.
            if (message.state != stateLoading) {binding.animationView.cancelAnimation();
            } else {binding.animationView.playAnimation();}

            // Text and animation are mutually exclusive: a loading message (state 1) shows only
            // the animation, and every other state shows only the text.
            binding.messageText.setVisibility(message.state == stateLoading ? View.GONE : View.VISIBLE);

            // Mic button for speaking
            binding.micButton.setVisibility(message.state == stateError ? View.VISIBLE : View.GONE);
            // Listeners are replaced on every bind, so a recycled holder acts on the message now
            // bound to it.
            binding.micButton.setOnClickListener(v -> {
                speakMessage(message, v);
            });

            // Send button for copying
            binding.sendButton.setVisibility(message.state == stateError ? View.VISIBLE : View.GONE);
            binding.sendButton.setOnClickListener(v -> {
                copyMessage(message, v);
            });


        }
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // 檢查是否為文字更新
            if ("TEXT_UPDATE".equals(payloads.get(0))) {
                // 只需更新文字部分
                ViewChatAiBinding binding = ((ChatAiViewHolder) holder).binding;
                Message message = (Message) messages.get(position);
                // 更新文字
                binding.messageText.setVisibility(View.VISIBLE);
                binding.animationView.setVisibility(View.GONE);
                binding.animationView.cancelAnimation();
                messageFormatter.setFormattedText(binding.messageText, message.getText());
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
    public interface Callback {
        void onRefresh();
    }

    public static class Message {

        public enum MessageType {
            USER,
            AI,
            ERROR
        }

        private String text;
        protected ChatAdapter.Message.MessageType type;
        protected int state;


        /**
         * State keeps its default of 0 (stateNone) for every type, AI included.
         */
        public Message(String text, ChatAdapter.Message.MessageType type) {
            this.text = text;
            this.type = type;
        }
        /**
         * AI messages start in the loading state with empty text, so their row shows the animation
         * until the state changes or a text update arrives.
         */
        public Message(MessageType type){
            this.text = "";
            this.type = type;
            if (type == MessageType.USER)
                this.state = stateNone;
            else if (type == MessageType.AI)
                this.state = stateLoading;
            else if (type == MessageType.ERROR)
                this.state = stateNone;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {this.text = text;}

        public void setState(int value) {this.state=value;}
    }

    public class ChatUserViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ChatUserViewHolder(@NonNull ViewChatUserBinding binding) {
            super(binding.getRoot());
            this.textView = binding.messageText;
        }
    }

    public class ChatAiViewHolder extends RecyclerView.ViewHolder {
        ViewChatAiBinding binding;
        public ChatAiViewHolder(@NonNull ViewChatAiBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The loading animation is set only when AiHomeEngine's pendingCount differs from 3.
            // The check runs once per holder creation, not on each bind.
            if(AiHomeEngine.getInstance().pendingCount != 3)binding.animationView.setAnimation(R.raw.chat_loading);
        }
    }

    public class ChatErrorViewHolder extends RecyclerView.ViewHolder {
        ViewChatErrorBinding binding;

        /**
         * The error background is built in code: a rectangle with a 1-pixel stroke and 12dp
         * corners converted to pixels, e.g. 24px at density 2.0.
         */
        public ChatErrorViewHolder(@NonNull ViewChatErrorBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            Context context = binding.getRoot().getContext();
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);

            // 設定背景顏色
            drawable.setColor(ContextCompat.getColor(context, R.color.background_error_container));

            // 設定邊框顏色與厚度
            drawable.setStroke(1, ContextCompat.getColor(context, R.color.border_error_container));

            // 設定圓角
            float cornerRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            drawable.setCornerRadius(cornerRadiusPx);

            // 套用背景
            binding.getRoot().setBackground(drawable);
            // The listener reads callback at click time, so a callback assigned after the holder
            // was created is still used.
            binding.retryButton.setOnClickListener(v->{
                if(callback != null)callback.onRefresh();
            });
        }
    }
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "label" is only the clip's description; the copied content is the message text.
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
    }

    private void speakMessage(Message message, View v) {
        // Speaks the message's current text through the adapter's single TextToVoice.
        textToVoice.speak(message.getText());
    }

    private void copyMessage(Message message, View v) {
        copyToClipboard(message.getText());
    }
}
