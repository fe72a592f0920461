package com.teltario.aihome.aiadvisor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.ActivityAiAssistantBinding;
import com.teltario.aihome.databinding.ViewAssistantAiBinding;
import com.teltario.aihome.databinding.ViewChatErrorBinding;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AiAdvisorFragment extends Fragment {
    private ActivityAiAssistantBinding binding;
    private AiViewModel viewModel;
    private PromptAdapter adapter2;
    private List<Message> messages;
    /**
     * Holds one of the ChatAdapter state constants. onSendClicked reads it to decide whether the
     * button sends or stops.
     */
    private int state = ChatAdapter.stateNone;
    private MessageFormatter formatter;
    private FunctionCallHandler handler;
    private CommonProgressDialog2 progressDialog;
    private VoiceToText all;
    private AiAdapter aiadapter;
    private final MenuProvider providerAI = new MenuProvider() {
        @Override
        public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
            menuInflater.inflate(R.menu.clear_menu, menu);
        }

        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.clear) {
                resetChat();
                return true;
            }
            return false;
        }
    };
    /**
     * The launcher is registered as a field initializer, so it exists before the fragment is
     * created.
     */
    private final ActivityResultLauncher<String> launcher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onPermissionResult
    );

    private void observeViewModel() {
        this.viewModel = new AiViewModel(requireContext());
        this.viewModel.getAnswerData().observe(getViewLifecycleOwner(), this::loadData);
        this.viewModel.getErrorData().observe(getViewLifecycleOwner(), this::onError);

        this.viewModel.getFullResponseData().observe(getViewLifecycleOwner(), this::updateLiveData);
        this.viewModel.getLimitReachedData().observe(getViewLifecycleOwner(), this::onLimitReached);

        this.viewModel.getRagTipsData().observe(getViewLifecycleOwner(), this::setPrompts);
    }

    // Pads the list so the last item can be scrolled to the top of the visible area.
    private void updateListPaddingForLastItem() {
        int parentHeight = this.binding.messageList.getHeight();
        // The height is zero before the first layout pass. The existing padding is kept until a
        // later call.
        if (parentHeight == 0) {
            return;
        }

        int lastItemIndex = this.messages.size() - 1;
        int bottomPadding = 0;

        if (lastItemIndex >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) this.binding.messageList.getLayoutManager();
            if (layoutManager != null) {
                // When the last row has no view yet, the padding falls back to zero. Example: a
                // 1200px list with a 300px last row gives 900px of padding. A row taller than the
                // list gives 0.
                View lastItemView = layoutManager.findViewByPosition(lastItemIndex);
                if (lastItemView != null) {
                    int itemHeight = lastItemView.getHeight();
                    bottomPadding = Math.max(0, parentHeight - itemHeight);
                }
            }
        }

        setListBottomPadding(bottomPadding);
    }


    private void onMicClicked(View view) {
        startVoiceInput();
    }

    public class AiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Any other view type falls through to an error row in onCreateViewHolder.
         */
        private static int VIEW_TYPE_AI = 1;
        private static int VIEW_TYPE_ERROR = 2;
        private List<Message> messages;
        private MessageFormatter formatter;
        private final boolean debugEnabled = false;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // Only the "TEXT_UPDATE" payload is handled, and other payloads change nothing. The
            // cast requires the row at this position to be an AI row.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            final Object updateType = payloads.get(0);
            if ("TEXT_UPDATE".equals(updateType)) {
                Message message = messages.get(position);
                AiViewHolder aiHolder = (AiViewHolder) holder;
                aiHolder.binding.title.setVisibility(View.VISIBLE);
                aiHolder.binding.animation.setVisibility(View.GONE);
                formatter.setFormattedText(aiHolder.binding.title, message.getResult());
            }
        }

        public class AiViewHolder extends RecyclerView.ViewHolder {
            ViewAssistantAiBinding binding;

            public AiViewHolder(ViewAssistantAiBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        public class ErrorViewHolder extends RecyclerView.ViewHolder {
            ViewChatErrorBinding binding;

            public ErrorViewHolder(ViewChatErrorBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Message message = this.messages.get(position);
            if (holder instanceof AiViewHolder) {
                AiViewHolder aiHolder = (AiViewHolder) holder;
                aiHolder.binding.subtitle.setText(message.getId());
                // Content null means the answer is still pending. An empty result means onError,
                // cancelAnswer or showPendingState blanked the row, so no title is shown.
                final boolean waitingForResponse = message.getContent() == null;
                final boolean responseWasCanceled = message.getResult() != null && message.getResult().isEmpty();
                if (!waitingForResponse) {
                    if (debugEnabled) {
                        Log.d("AiAdvisorActivity", "QA response answer: " + message.getContent());
                    }
                    formatter.setFormattedText(aiHolder.binding.title, message.getResult());
                }
                aiHolder.binding.animation.setVisibility(waitingForResponse ? View.VISIBLE : View.GONE);
                aiHolder.binding.title.setVisibility(waitingForResponse || responseWasCanceled ? View.GONE : View.VISIBLE);
                // A hidden value of true makes the content view visible. Setting it to false hides
                // that view.
                aiHolder.binding.content.setVisibility(message.hidden ? View.VISIBLE : View.GONE);
                aiHolder.binding.secondaryButton.setOnClickListener(view -> AiAdapter.this.onFunctionClicked(message, view));
                aiHolder.binding.primaryButton.setOnClickListener(view -> AiAdapter.this.onFeedbackDismissed(message, position, view));
            } else if (holder instanceof ErrorViewHolder) {
                ErrorViewHolder errorHolder = (ErrorViewHolder) holder;
                ViewChatErrorBinding errorBinding = errorHolder.binding;
                if (message.getResult() != null) {
                    errorBinding.messageText.setText(message.getResult());
                } else {
                    errorBinding.messageText.setText(getString(R.string.ai_advisor_default_error));
                }
                errorBinding.retryButton.setOnClickListener(AiAdapter.this::onRetryClicked);
            }
        }

        public AiAdapter(List<Message> messages) {
            this.messages = messages;
            this.formatter = new MessageFormatter(getContext());

        }

        /**
         * A progress dialog is shown only when the handler accepts the call. hideFeedbackAndDialog
         * dismisses it.
         */
        private void onFunctionClicked(Message message, View v) {
            boolean isSupport = handler.handleFunctionCall(message.getCode());
            if (isSupport) {
                progressDialog = DialogManager.showProgressDialog(requireActivity(), getString(R.string.progress_processing));
            }
        }

        private void onFeedbackDismissed(Message message, int position, View v) {
            message.hidden = false;
            notifyItemChanged(position);
        }

        // Drops the error entry and asks the previous question again.
        private void onRetryClicked(View view) {
            // Needs the error entry plus the entry before it. The getId() of that earlier entry is
            // sent again as the question.
            if (messages.size() >= 2) {
                messages.remove(messages.size() - 1);
                aiadapter.notifyItemRemoved(messages.size());
                String text = ((Message) messages.get(messages.size() - 1)).getId();
                if (text != null) {
                    hideLastFeedback();
                    addUserMessage(text);
                    refreshList();
                    requestAnswer(text);
                }
            }
        }


        @Override
        public int getItemCount() {
            return this.messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // flag is set only by onError, so it marks error rows.
            return this.messages.get(position).flag ? VIEW_TYPE_ERROR : VIEW_TYPE_AI;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_AI) {
                ViewAssistantAiBinding binding = ViewAssistantAiBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new AiViewHolder(binding);
            } else if (viewType == VIEW_TYPE_ERROR) {
                ViewChatErrorBinding binding = ViewChatErrorBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new ErrorViewHolder(binding);
            } else {
                ViewChatErrorBinding binding = ViewChatErrorBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new ErrorViewHolder(binding);
            }
        }
    }

    private void showChatSettings(View view) {
        ChatSettingsDialog bottomSheetFragment = ChatSettingsDialog.Companion.create();
        bottomSheetFragment.setDismissCallback(this::stopResponding);
        bottomSheetFragment.show(getParentFragmentManager(), ChatSettingsDialog.class.getSimpleName());
    }

    private void stopResponding() {
        this.viewModel.clearChatHistory();
    }

    /**
     * Null and false are both ignored.
     */
    private void onLimitReached(Boolean isLimit) {
        if ((Boolean.TRUE.equals(isLimit))) {
            showPendingState();
        }
    }

    /**
     * Partial answer text arrives here. stateReady keeps the button acting as stop.
     */
    private void loadData(String input) {
        updateLastMessage(input);
        this.state = ChatAdapter.stateReady;
    }

    /**
     * Blanks the pending row so its animation and title hide, then appends an error row. With an
     * empty list only the state and button change.
     */
    private void onError(String data) {
        if (!this.messages.isEmpty()) {
            this.messages.get(this.messages.size() - 1).setContent("");
            this.messages.get(this.messages.size() - 1).setResult("");
            aiadapter.notifyItemChanged(this.messages.size() - 1);
            Message response = new Message(data);
            response.setFlag(true);
            response.setResult(data);
            this.messages.add(response);
            aiadapter.notifyItemInserted(this.messages.size() - 1);
        }
        this.state = ChatAdapter.stateError;
        this.binding.backButton.setImageResource(R.drawable.assistant_send);
    }


    /**
     * A non-null full response ends the exchange. stateError is accepted by onSendClicked like
     * stateNone, so the next question can be sent.
     */
    private void updateLiveData(String str) {
        if (str != null) {
            this.binding.backButton.setImageResource(R.drawable.assistant_send);
            this.state = ChatAdapter.stateError;
            if (!this.messages.isEmpty()) {
                Message message = (Message) this.messages.get(this.messages.size() - 1);
                message.setContent(str);
                formatter.parseMessage(message);
                if (message.code != null) {
                    handler.appendFunctionText(message);
                    handler.applyMessageFlags(message);
                }
                aiadapter.notifyItemChanged(this.messages.size() - 1);
            }
            scheduleScrollToBottom();
        }
    }

    /**
     * true means the microphone permission was granted.
     */
    private void onPermissionResult(Boolean isErrorask) {
        if (isErrorask) {
            all.startListening();
        } else {
            Toast.makeText(requireContext(), "Enable microphone permission in app settings.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null or empty list hides the prompt row.
     */
    private void setPrompts(List<String> prompts) {
        if (prompts != null && !prompts.isEmpty()) {
            adapter2.setPrompts(prompts);
            adapter2.notifyDataSetChanged();
            binding.chatList.setVisibility(View.VISIBLE);
        } else {
            binding.chatList.setVisibility(View.GONE);
        }
    }

    private void setOutput(String text) {
        binding.inputText.setText(text);
    }

    public static AiAdvisorFragment newInstance() {
        AiAdvisorFragment fragment = new AiAdvisorFragment();
        return fragment;
    }

    private void scrollToLatest() {
        int lastItemIndex = this.messages.size() - 1;
        if (lastItemIndex >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) this.binding.messageList.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(lastItemIndex, 0);
            }
        }
    }

    private void requestAnswer(String cmd) {
        this.state = ChatAdapter.stateLoading;
        this.binding.backButton.setImageResource(R.drawable.assistant_stop);
        this.viewModel.ask(cmd);
    }

    private void setListBottomPadding(int bottomPadding) {
        this.binding.messageList.setPadding(
                this.binding.messageList.getPaddingLeft(),
                this.binding.messageList.getPaddingTop(),
                this.binding.messageList.getPaddingRight(),
                bottomPadding);
    }

    /**
     * Only a row still waiting (content null) is blanked. Rows that already have an answer keep
     * their text.
     */
    private void showPendingState() {
        this.binding.emptyText.setText(getString(R.string.ai_advisor_error_again, formatTime(this.viewModel.getResetTime())));
        this.binding.firstCard.setVisibility(View.VISIBLE);

        if (!this.messages.isEmpty()) {
            Message message = this.messages.get(messages.size() - 1);
            if (message != null && message.getContent() == null) {
                message.setContent("");
                message.setResult("");
                aiadapter.notifyItemChanged(this.messages.size() - 1);
            }
        }
        this.state = ChatAdapter.stateError;
        this.binding.backButton.setImageResource(R.drawable.assistant_send);
    }

    /**
     * Returning to stateNone lets the next send be accepted.
     */
    private void resetChat() {
        this.state = ChatAdapter.stateNone;
        this.viewModel.cancelRequest();
        this.viewModel.clearChatHistory();
        this.messages.clear();
        this.aiadapter.notifyDataSetChanged();
        this.binding.backButton.setImageResource(R.drawable.assistant_send);
    }

    /**
     * Runs as the FunctionCallHandler callback. The dialog is dismissed only if a last message
     * exists.
     */
    private void hideFeedbackAndDialog() {
        if (this.messages == null || this.messages.isEmpty()) {
            return;
        }
        Message item = this.messages.get(messages.size() - 1);
        if (item != null) {
            item.hidden = false;
            this.aiadapter.notifyItemChanged(this.messages.size() - 1);

            if (this.progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    private void hideLastFeedback() {
        if (this.messages.size() >= 1 && this.messages.get(this.messages.size() - 1).hidden) {
            this.messages.get(this.messages.size() - 1).hidden = false;
            this.aiadapter.notifyItemChanged(this.messages.size() - 1);
        }
    }

    private void updateLastMessage(String answer) {
        if (!this.messages.isEmpty()) {
            Message message = (Message) this.messages.get(this.messages.size() - 1);
            if (message != null) {
                message.setContent(answer);
                message.setResult(answer);
                aiadapter.notifyItemChanged(this.messages.size() - 1, "TEXT_UPDATE");
                scheduleScrollToBottom();
            }
        }
    }

    private void addUserMessage(String userMessage) {
        // The intro container is hidden as soon as any message is added.
        binding.scrollContainer.setVisibility(View.GONE);
        messages.add(new Message(userMessage));
        aiadapter.notifyItemInserted(messages.size() - 1);
    }

    /**
     * Order matters. First the full-height padding lets the new row scroll to the top, then the
     * scroll happens, then after layout the padding shrinks to fit the last row.
     */
    private void refreshList() {
        applyListPadding();
        scrollToLatest();
        scheduleScrollToBottom();
    }

    private void scheduleScrollToBottom() {
        // Posted so it runs after the pending layout has measured the new row.
        this.binding.messageList.post(() -> updateListPaddingForLastItem());
    }

    private void onSendClicked(View view) {
        int i = this.state;

        // While an answer is pending or streaming the button acts as stop.
        if (i == ChatAdapter.stateLoading || i == ChatAdapter.stateReady) {
            cancelAnswer();
            return;
        }

        // Sending needs an idle or error state and non-empty input. Whitespace-only text still
        // passes.
        boolean canSend = (i == ChatAdapter.stateNone || i == ChatAdapter.stateError) && !binding.inputText.getText().toString().isEmpty();
        if (!canSend) {
            return;
        }

        // Closes the feedback of the previous answer before the new question is appended.
        hideLastFeedback();
        addUserMessage(binding.inputText.getText().toString());
        refreshList();
        // The input is read again here, so it must be cleared only after this call.
        requestAnswer(binding.inputText.getText().toString());
        binding.inputText.setText("");
    }

    /**
     * In stateLoading the placeholder row is blanked so its animation stops. In stateReady the
     * streamed text is kept and the row is only rebound.
     */
    private void cancelAnswer() {
        this.viewModel.cancelRequest();

        int i = this.state;
        if (i == ChatAdapter.stateLoading) {
            if (!this.messages.isEmpty()) {
                this.messages.get(this.messages.size() - 1).setContent("");
                this.messages.get(this.messages.size() - 1).setResult("");
                this.aiadapter.notifyItemChanged(this.messages.size() - 1);
            }
        } else if (i == ChatAdapter.stateReady) {
            this.aiadapter.notifyItemChanged(this.messages.size() - 1);
        }

        this.state = ChatAdapter.stateNone;
        this.binding.backButton.setImageResource(R.drawable.assistant_send);
        return;
    }

    /**
     * Unlike onSendClicked, a tapped prompt cancels any running answer and sends at once, with no
     * empty-text check.
     */
    private void sendPrompt(String text) {
        int i = this.state;

        if (i == ChatAdapter.stateLoading || i == ChatAdapter.stateReady) {
            cancelAnswer();
        }

        hideLastFeedback();
        addUserMessage(text);
        refreshList();
        requestAnswer(text);
        return;
    }

    private void startVoiceInput() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            launcher.launch(Manifest.permission.RECORD_AUDIO);
            return;
        }
        all.startListening();
    }

    /**
     * Removing first keeps repeated resumes from registering the provider twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = requireActivity();
        activity.removeMenuProvider(this.providerAI);
        activity.addMenuProvider(this.providerAI);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = requireActivity();
        activity.removeMenuProvider(this.providerAI);
        // Rebuilds the menu so the clear item disappears while this fragment is paused.
        activity.invalidateOptionsMenu();
    }

    // Retries after layout when the list has not been measured yet.
    private void applyListPadding() {
        int availableHeight = this.binding.messageList.getHeight();
        if (availableHeight == 0) {
            this.binding.messageList.post(() -> applyListPadding());
            return;
        }

        setListBottomPadding(availableHeight);
    }

    private String formatTime(long millis) {
        // Uses the device's 12- or 24-hour setting.
        return DateFormat.getTimeFormat(requireContext()).format(new Date(millis));
    }

    private void setupChatList() {
        this.binding.micButton.setOnClickListener(view -> onMicClicked(view));
        this.binding.titleText.setOnClickListener(view -> showChatSettings(view));
        this.binding.backButton.setOnClickListener(view -> onSendClicked(view));

        messages = new ArrayList<>();
        aiadapter = new AiAdapter(messages);

        this.binding.messageList.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.binding.messageList.setAdapter(aiadapter);

        // Lets rows draw and scroll into the bottom padding added by the padding helpers.
        this.binding.messageList.setClipToPadding(false);
        // The list was just created empty, so the intro container always starts visible.
        this.binding.scrollContainer.setVisibility(this.messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setupPrompts() {
        adapter2 = new PromptAdapter(prompt -> {
            sendPrompt(prompt);
        });

        binding.chatList.setLayoutManager(
                new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        binding.chatList.setAdapter(adapter2);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.binding = ActivityAiAssistantBinding.inflate(inflater, container, false);
        this.formatter = new MessageFormatter(getContext());
        this.handler = new FunctionCallHandler(getContext(), getViewLifecycleOwner(), () -> hideFeedbackAndDialog());
        // The view model must exist before the daily-limit check below.
        observeViewModel();
        setupPrompts();
        setupChatList();

        if (this.viewModel.isDailyLimitReached()) {
            showPendingState();
        }
        return this.binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Created once per fragment instance and kept across stop and start. It is released in
        // onDestroy.
        if (all == null) {
            this.all = new VoiceToText(requireContext());
            this.all.setCallback(this::setOutput);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.all != null) {
            this.all.release();
        }
    }
}
