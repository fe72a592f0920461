/*
 * Shows a router assistant chat screen where each typed question becomes a list item that is later
 * filled with an answer. onSendClicked appends a Message to the shared messages list, disables the
 * send button and asks the view model. The view model's QA event comes back through onSlmResponse,
 * which fills the newest Message, scores it through MessageFormatter and, when it carries a code,
 * hands it to FunctionCallHandler. The send button stays disabled until that response arrives, so
 * only one question is in flight and the newest item is the one being answered. The list is copied
 * into the view model on pause and copied back on resume.
 */
package com.teltario.aihome.aiadvisor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.databinding.FragmentRouterAssistantBinding;
import com.teltario.aihome.databinding.ViewAssistantQaBinding;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

public class RouterAssistantFragment extends Fragment {
    /**
     * Inflated in onCreateView; every view access in the fragment and its adapter goes through it.
     */
    private FragmentRouterAssistantBinding binding;
    private QaAdapter qaAdapter;
    /**
     * Backing list for QaAdapter, holding Message objects; the adapter reads it directly, so each
     * change here must be followed by a notify call.
     */
    private List messages;
    /**
     * Changed only by onSlmModelTypeChanged, so it stays 0 until the first model lookup reports
     * back.
     */
    private int slmModelType = 0; // 0: none, 1: slm-asus, 2: slm-cn-asus

    private RouterAssistantViewModel viewModel;
    /**
     * Fixed to false in onCreateView; when true, full answers are also written to the log.
     */
    private boolean debugEnabled;
    private MessageFormatter messageFormatter;
    private FunctionCallHandler functionCallHandler;
    /**
     * Set only when a function call asks the user to wait, and cleared again by
     * dismissProgressDialog.
     */
    private CommonProgressDialog2 progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = FragmentRouterAssistantBinding.inflate(inflater, container, false);
        debugEnabled = false;
        // The view model must exist before setupViews, and its observers deliver only once the
        // view lifecycle is started, by which point the formatter and handler below are also set.
        initViewModel();
        setupViews();
        messageFormatter = new MessageFormatter(requireContext());
        // The handler is given dismissProgressDialog as a callback, which hides the newest item's
        // buttons and closes any shown progress dialog.
        functionCallHandler = new FunctionCallHandler(
                requireContext(), getViewLifecycleOwner(), () -> this.dismissProgressDialog());
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A copy is stored so that later edits to messages do not change the saved history.
        viewModel.saveHistory(new ArrayList<>(messages));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restore QA history
        List history = (List) viewModel.getHistoryLiveData().getValue();
        if (history != null) {
            messages.clear();
            messages.addAll(history);
            qaAdapter.notifyDataSetChanged();
            if (!messages.isEmpty()) {
                // The initial text stays hidden once the restored list has items.
                binding.group.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setOnApplyWindowInsetsListener(view, this::applyWindowInsets);
    }

    private void setupViews() {
        // Set background to content layout
        binding.contentLayout.setBackground(new CardBgView(requireContext(), true));

        // Initialize QA list
        messages = new ArrayList();
        qaAdapter = new QaAdapter();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(qaAdapter);

        // Set send button onClickListener
        binding.secondImageButton.setOnClickListener(this::onSendClicked);
    }

    private void initViewModel() {
        // Initialize viewModel
        viewModel = new ViewModelProvider(this).get(RouterAssistantViewModel.class);
        // Only this reference is kept; a later change of the engine's current device is not seen
        // unless this is called again.
        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);

        // Obeserve the state from viewModel
        viewModel.getSlmModelLiveData().observe(getViewLifecycleOwner(), this::onSlmModelTypeChanged);
        viewModel.getQaEvents().observe(getViewLifecycleOwner(), this::onSlmResponse);
    }

    /**
     * Reads the fragment's messages list directly and calls back into the fragment for the
     * formatter, handler and model type.
     */
    public class QaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewAssistantQaBinding binding = ViewAssistantQaBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new QaViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
            Message message = (Message) messages.get(position);
            QaViewHolder holder = (QaViewHolder) holder_;

            // Bind data to view
            holder.a.setText(message.getId());
            // Null content means the question still waits for an answer; onSlmResponse sets
            // content, even to an empty string, which switches the item to its answer views.
            boolean answerIsEmpty = message.getContent() == null;
            if (!answerIsEmpty) {
                if (debugEnabled) {
                    Log.d("AiAdvisorActivity", "QA response answer: " + message.getContent());
                }
                // The formatted result, not the raw content, is what the answer view shows.
                messageFormatter.setFormattedText(holder.b, message.getResult());
            }
            // Only the newest item gets the highlighted card and stroke, so adding a question
            // requires the previous item to be rebound to lose them.
            boolean isLastMessage = position == messages.size() - 1;
            holder.i.setBackground(
                    new com.teltario.aihome.aiadvisor.CardBgView(requireContext(), isLastMessage));
            holder.h.setBackgroundColor(CardBgView.strokeColor(isLastMessage));
            holder.h.setAlpha(0.3f);

            // Set visibility for animation and button
            holder.e.setVisibility(answerIsEmpty ? View.VISIBLE : View.GONE); // Animation
            holder.d.setVisibility(answerIsEmpty ? View.GONE : View.VISIBLE); // Hint
            holder.d.setText(getQaHintResId());
            holder.b.setVisibility(answerIsEmpty ? View.GONE : View.VISIBLE); // Answer
            holder.c.setVisibility(answerIsEmpty ? View.GONE : View.VISIBLE); // Answer

            // When hidden is true both action buttons show; this file only ever clears it, which
            // hides them.
            holder.f.setVisibility(message.hidden ? View.VISIBLE : View.GONE);
            holder.g.setVisibility(message.hidden ? View.VISIBLE : View.GONE);

            // Listeners are reset on every bind so a recycled holder acts on the message it now
            // shows.
            holder.g.setOnClickListener(view -> onActionClicked(message, view));
            // The position is captured at bind time; each notify rebinds the item and refreshes
            // it.
            holder.f.setOnClickListener(view -> clearNewMarker(message, position, view));
        }

        // String resource ids of the hint text
        private int getQaHintResId() {
            // Model type 2 gets its own hint string; types 0 and 1 share the other one.
            return slmModelType == 2 ? 2132020415 : 2132020414;
        }

        private void onActionClicked(Message message, View view) {
            // The handler reports whether the user must wait; if so, the dialog is kept in
            // progressDialog until dismissProgressDialog closes it.
            boolean needBlocking = functionCallHandler.handleFunctionCall(message.getCode());
            if (needBlocking) {
                progressDialog = DialogManager.showProgressDialog(
                        requireActivity(), getString(2132019912));
            }
        }

        // Hide the action buttons of this item
        private void clearNewMarker(Message message, int position, View view) {
            // Clearing hidden hides both buttons once the item is rebound below.
            message.hidden = false;
            qaAdapter.notifyItemChanged(position);
        }

        public class QaViewHolder extends RecyclerView.ViewHolder {
            View i;
            TextView a;
            TextView b;
            TextView c;
            TextView d;
            LottieAnimationView e;
            AppCompatButton f;
            AppCompatButton g;
            View h;

            /**
             * Caches the item views once per holder so that binding does no view lookups.
             */
            public QaViewHolder(ViewAssistantQaBinding binding) {
                super(binding.getRoot());
                this.i = binding.getRoot();
                a = binding.questionText;
                b = binding.subtitleText;
                c = binding.titleText;
                d = binding.messageText;
                e = binding.animationView;
                f = binding.primaryButton;
                g = binding.secondaryButton;
                h = binding.divider;
            }
        }
    }

    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // The bottom padding follows whichever inset is larger, e.g. keyboard 800 px and system
        // bar 48 px give 800, and with the keyboard closed 0 and 48 give 48.
        Insets gestureInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
        Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Set IME layout
        int buttonBottomPadding = Math.max(gestureInsets.bottom, imeInsets.bottom);
        binding.editText.setPadding(
                binding.editText.getPaddingLeft(),
                binding.editText.getPaddingTop(),
                binding.editText.getPaddingRight(),
                buttonBottomPadding);
        // Consumed so that child views do not apply the same insets a second time.
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Send button click handler
     *
     * @param view The view that triggered the click event
     */
    private void onSendClicked(View view) {
        // Read edit text
        String question = binding.editText.getText().toString().trim();
        // Whitespace-only input trims to empty and is ignored, leaving the send button enabled.
        if (question.isEmpty()) {
            return;
        }

        // Hide initial text
        binding.group.setVisibility(View.GONE);

        // Add the input in the QA list
        messages.add(new Message(question));

        // Hide the action buttons of the previous item
        if (messages.size() >= 2) {
            // The previous item is rebound both to hide its action buttons and to drop its
            // newest-item highlight.
            Message previousQa = (Message)messages.get(messages.size() - 2);
            previousQa.hidden = false;
            qaAdapter.notifyItemChanged(messages.size() - 2);
        }

        // Add new QA result element
        qaAdapter.notifyItemInserted(messages.size() - 1);

        // Scroll to the new Qa item
        binding.recyclerView.scrollToPosition(messages.size() - 1);

        // Trigger Qa request
        if (slmModelType == 0) {
            // The model lookup runs in parallel with the question, so this answer can be handled
            // while the type is still 0.
            viewModel.fetchSlmModel();
        }
        // Disabled until onSlmResponse runs, which keeps a single question in flight so the answer
        // can be matched to the newest item.
        binding.secondImageButton.setEnabled(false);
        viewModel.askQuestion(question);
        binding.editText.setText("");
    }

    private void onSlmModelTypeChanged(Integer integer) {
        if (integer == null) return;
        slmModelType = integer;
    }

    private void onSlmResponse(Event event) {
        if (event == null) return;

        // Read SLM response result
        String answer = (String) event.consume();

        // The length is always logged; the full text only when debugEnabled is set.
        Log.d("AiHome", "RouterAssistantFragment SLM response length: " + answer.length());
        if (debugEnabled) {
            Log.d("AiAdvisorActivity", "SLM response: " + answer);
        }

        // Re-enable send button
        binding.secondImageButton.setEnabled(true);

        // Get displayed QA item and update result state
        if (messages == null || messages.size() == 0) return;
        // The response belongs to the newest item, since sending stays blocked until it arrives.
        Message message = (Message) messages.get(messages.size() - 1);
        // Setting content, even to an empty string, moves the item from the loading animation to
        // its answer views.
        message.setContent(answer);

        // Target QA can NOT be found
        if (answer.isEmpty()) {
            // The not-found text depends on whether a model is known: type 0 gets one string, any
            // detected model the other.
            if (slmModelType == 0) {
                message.result = getString(2132020420);
            } else {
                message.result = getString(2132020419);
            }
            message.hidden = false;
            qaAdapter.notifyItemChanged(messages.size() - 1);
            binding.recyclerView.scrollToPosition(messages.size() - 1);
            return;
        }

        // Target QA found, translate answer to valid QA format
        messageFormatter.parseMessage(message);
        // After parsing, a score below 0.2, such as 0.15, replaces the result with a fallback
        // string; a score of exactly 0.2 passes.
        if (message.getScore() < 0.2) {
            message.result = getString(2132020418);
            message.hidden = false;
            qaAdapter.notifyItemChanged(messages.size() - 1);
            binding.recyclerView.scrollToPosition(messages.size() - 1);
            return;
        }

        // If target QA has function code, then run the function code with API Request
        if (message.code != null) {
            // The message is updated before dispatch, so when nothing is run the rebind below
            // still shows these changes.
            functionCallHandler.appendFunctionText(message);
            functionCallHandler.applyMessageFlags(message);

            // Run function calls here
            boolean run = functionCallHandler.dispatchAsync(message);
            // When a call was started the item is not rebound here; dismissProgressDialog, given
            // to the handler as its callback, rebinds it.
            if (!run) {
                // If not run any function call, just update QA UI
                qaAdapter.notifyItemChanged(messages.size() - 1);
                binding.recyclerView.scrollToPosition(messages.size() - 1);
                return;
            }
        }
        // Target QA found
        else {
            // Update UI directly
            qaAdapter.notifyItemChanged(messages.size() - 1);
            binding.recyclerView.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Hides the newest item's action buttons and closes the progress dialog if one was shown.
     */
    private void dismissProgressDialog() {
        Message message = (Message)messages.get(messages.size() - 1);
        message.hidden = false;
        qaAdapter.notifyItemChanged(messages.size() - 1);

        // Null when the last function call did not ask to block, so only a shown dialog is
        // dismissed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static RouterAssistantFragment newInstance() {
        // No arguments are set; all state is built in onCreateView.
        RouterAssistantFragment fragment = new RouterAssistantFragment();
        return fragment;
    }
}
