package com.teltario.aihome.aiadvisor;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.teltario.aihome.R;
import com.teltario.aihome.aiadvisor.ollama.OllamaSettingDialog;
import com.teltario.aihome.aiadvisor.ollama.OllamaViewModel;
import com.teltario.aihome.aiadvisor.ollama.RequestDeepSeekChat;
import com.teltario.aihome.databinding.ActivityAiAssistantBinding;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen. replyState moves from None to Loading on send, to Ready on the first chunk, and
 * back to None or Error on cancel or failure. While a reply is pending, the last list entry is the
 * AI placeholder that the response handlers update or remove.
 */
public class OllamaActivity extends AppCompatActivity{
    private ActivityAiAssistantBinding binding;
    private VoiceToText voiceInput;
    private ChatAdapter chatAdapter;
    private PromptAdapter promptAdapter;
    private OllamaViewModel viewModel;
    private List<ChatAdapter.Message> messages;
    private boolean awaitingReply = false;
    private int replyState = ChatAdapter.stateNone;

    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the result API requires.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    this::onPermissionResult
            );

    static void onClearMenuClicked(OllamaActivity self) {
        self.clearChat();
    }

    private void addAiPlaceholder() {
        // The send button also acts as cancel while a reply is pending. Its image is changed here
        // and set back to 2131232421 whenever the reply ends, fails or is cancelled.
        binding.backButton.setImageResource(2131232438);
        messages.add(new ChatAdapter.Message(ChatAdapter.Message.MessageType.AI));
        chatAdapter.notifyItemInserted(messages.size()-1);
        binding.messageList.scrollToPosition(messages.size()-1);
    }

    private void addUserMessage(String text) {
        messages.add(new ChatAdapter.Message(text, ChatAdapter.Message.MessageType.USER));
        chatAdapter.notifyItemInserted(messages.size()-1);
        binding.messageList.scrollToPosition(messages.size()-1);
    }

    private void cancelResponse() {
        viewModel.cancelRequest();

        // While loading, only the empty placeholder exists, so it is removed. Once chunks have
        // arrived, the partial answer is kept and marked as an error instead.
        if (replyState == ChatAdapter.stateLoading) {
            // Remove latest message
            if (!messages.isEmpty()) {
                messages.remove(messages.size()-1);
                // After the removal, size() equals the index of the removed item.
                chatAdapter.notifyItemRemoved(messages.size());
            }
        } else if(replyState == ChatAdapter.stateReady) {
            messages.get(messages.size()-1).state = ChatAdapter.stateError;
            chatAdapter.notifyItemChanged(messages.size()-1);
        }

        replyState = ChatAdapter.stateNone;
        binding.backButton.setImageResource(2131232421);
    }

    private void startVoiceInput() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO);
        } else {
            voiceInput.startListening();
        }
    }

    private void setupChatList() {
        binding.micButton.setOnClickListener(this::onVoiceButtonClicked);
        binding.backButton.setOnClickListener(this::onSendButtonClicked);

        messages = new ArrayList<>();

        chatAdapter = new ChatAdapter(this, messages);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        binding.messageList.setLayoutManager(layoutManager);

        binding.messageList.setAdapter(chatAdapter);
    }

    private void setupViewModel() {
        viewModel = new OllamaViewModel(this.getApplicationContext());

        viewModel.getAnswer().observe(this, this::onResponseChunk);
        viewModel.getError().observe(this, this::onResponseError);
        viewModel.getLoading().observe(this, this::onResponseFinished);
        viewModel.getTip().observe(this, this::onPromptsChanged);
    }

    private void setupPromptList() {
        promptAdapter = new PromptAdapter(this::onPromptSelected);

        binding.chatList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.chatList.setAdapter(promptAdapter);
    }

    private void setupMenu() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(2131689506, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                if (itemId == R.id.clearToUpdate) {
                    OllamaActivity.onClearMenuClicked(OllamaActivity.this);
                } else if (itemId == R.id.setting) {
                    AppUtil.showDialogOnce(OllamaActivity.this, OllamaSettingDialog.newInstance());
                }

                return false;
            }
        }, this, Lifecycle.State.RESUMED);
    }

    private void onVoiceButtonClicked(View view) {
        startVoiceInput();
    }

    private void onSendButtonClicked(View view) {
        // The same button cancels in Loading/Ready and sends in None/Error.
        if (replyState == ChatAdapter.stateLoading || replyState == ChatAdapter.stateReady) {
            // Start cancel
            cancelResponse();
        } else if (replyState == ChatAdapter.stateNone || replyState == ChatAdapter.stateError) {
            // Start send
            if (binding.inputText.getText().toString().isEmpty()) {
                return;
            }

            // The user message goes in before the placeholder so that the placeholder is last,
            // which is the entry appendToResponse and the error handlers target. The input is
            // cleared only after sendMessage has read it.
            addUserMessage(binding.inputText.getText().toString());
            addAiPlaceholder();

            sendMessage(binding.inputText.getText().toString());

            binding.inputText.setText("");
        }
    }

    private void onResponseChunk(String text) {
        appendToResponse(text);

        // appendToResponse runs before this flag is cleared, so only the first chunk scrolls the
        // list; later chunks update the item in place.
        awaitingReply = false;

        replyState = ChatAdapter.stateReady;
    }

    private void onResponseError(String message) {
        // Removes the AI placeholder, which is always last after a send, and tells why.
        messages.remove(messages.size()-1);
        chatAdapter.notifyItemRemoved(messages.size());
        Toast.makeText(this, String.valueOf(message), Toast.LENGTH_LONG).show();

        replyState = ChatAdapter.stateError;

        binding.backButton.setImageResource(2131232421);
    }

    private void onResponseFinished(Boolean isError) {
        // Only true is handled; false leaves the state set by the chunk handler.
        if (isError) {
            messages.get(messages.size()-1).state = ChatAdapter.stateError;
            chatAdapter.notifyItemChanged(messages.size()-1);

            binding.backButton.setImageResource(2131232421);

            replyState = ChatAdapter.stateError;
        }
    }

    private void onPromptsChanged(List<String> prompts) {
        if (prompts != null) {
            promptAdapter.setPrompts(prompts);
            promptAdapter.notifyDataSetChanged();

            binding.chatList.setVisibility(View.VISIBLE);

        } else {
            binding.chatList.setVisibility(View.GONE);
        }
    }

    private void onPromptSelected(String prompt) {
        // Tapping a prompt cancels any in-flight reply before sending, and the prompt is sent
        // without the empty-text check used for typed input.
        if (replyState == ChatAdapter.stateLoading || replyState == ChatAdapter.stateReady) {
            cancelResponse();
        }
        addUserMessage(prompt);
        addAiPlaceholder();

        sendMessage(prompt);
    }

    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            voiceInput.startListening();
        } else {
            Toast.makeText(this, "Can not record voice", Toast.LENGTH_SHORT).show();
        }
    }

    private void setInputText(String text) {
        binding.inputText.setText(text);
    }

    private void sendMessage(String input) {
        replyState = ChatAdapter.stateLoading;
        awaitingReply = true;
        viewModel.search(input);
    }

    private void clearChat() {
        replyState = ChatAdapter.stateNone;
        viewModel.cancelRequest();
        RequestDeepSeekChat.clearHistory();
        messages.clear();
        chatAdapter.notifyDataSetChanged();

        binding.backButton.setImageResource(2131232421);
    }

    private void appendToResponse(String chunk) {
        ChatAdapter.Message recentMessage = messages.get(messages.size()-1);

        recentMessage.setText(chunk);
        recentMessage.setState(ChatAdapter.stateReady);

        chatAdapter.notifyItemChanged(messages.size()-1);

        if (awaitingReply) {
            binding.messageList.scrollToPosition(messages.size()-1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before inflation so the layout picks it up.
        ThemeUtil.applyTheme(this, AiHomeEngine.getInstance().pendingCount);

        binding = ActivityAiAssistantBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        // The theme has no action bar: the layout's toolbar (hidden where the AI advisor tab
        // shows the same layout under MainActivity's bar) holds the menu.
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        setSupportActionBar(findViewById(R.id.toolbar));

        setupMenu();

        setupViewModel();

        setupPromptList();

        setupChatList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (voiceInput != null) {
            voiceInput.release();
        }

        chatAdapter.shutdownVoice();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Created once and reused across restarts; released only in onDestroy. Recognized speech
        // replaces the input box text.
        if (voiceInput == null) {
            voiceInput = new VoiceToText(this);
            voiceInput.setCallback(this::setInputText);
        }
    }
}
