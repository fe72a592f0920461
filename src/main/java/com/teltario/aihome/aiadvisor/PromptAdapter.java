package com.teltario.aihome.aiadvisor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.ItemPromptQuestionBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a horizontal RecyclerView showing a list of prompt suggestions.
 * Each item in the list is a button representing a sample question or prompt.
 * <p>
 * The adapter:
 * - Stores a list of prompt strings (initialized with default prompts).
 * - Uses {@link OnPromptClickListener} to return the selected prompt text.
 * - Inflates {@link ItemPromptQuestionBinding} for each item layout.
 */

public class PromptAdapter extends RecyclerView.Adapter<PromptAdapter.PromptViewHolder> {

    // Internal list of prompts
    private List<String> prompts;
    // Listener invoked when a prompt is clicked
    private OnPromptClickListener listener;

    /**
     * Constructs the adapter and initializes it with the selected listener.
     *
     * @param listener The callback for prompt clicks.
     */
    public PromptAdapter(OnPromptClickListener listener) {
        this.listener = listener;
        // These defaults are shown until setPrompts replaces them.
        addDefaultPrompts();
    }

    /**
     * Fills the list with the default prompts.
     */
    private void addDefaultPrompts() {
        prompts = new ArrayList<String>();

        prompts.add("What is Wifi 7?");
        prompts.add("Benefits of upgrading to a Wi-Fi 7 router");
        prompts.add("Improve wifi speed");
    }

    /**
     * Called when a prompt button is clicked.
     * Forwards the click to the selected listener.
     *
     * @param prompt The prompt string.
     * @param view   The clicked view.
     */
    private void onPromptClicked(String prompt, View view) {
        // The clicked view is not used; only the prompt text is forwarded.
        listener.onPromptSelected(prompt);
    }

    /**
     * Binds data to each item and assigns the click handler.
     *
     * @param holder   The view holder for the item.
     * @param position The position in the list.
     */
    @Override
    public void onBindViewHolder(@NonNull PromptViewHolder holder, int position) {
        String prompt = prompts.get(position);
        holder.button.setText(prompt);
        // The listener is reassigned on every bind because holders are recycled; the lambda
        // captures the prompt for this position.
        holder.button.setOnClickListener(v -> onPromptClicked(prompt, v));
    }

    /**
     * Inflates the layout for each item and wraps it in a {@link PromptViewHolder}.
     */
    @NonNull
    @Override
    public PromptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemPromptQuestionBinding binding = ItemPromptQuestionBinding.inflate(inflater, parent, false);
        return new PromptViewHolder(binding);
    }

    /**
     * Sets a new list of prompt strings.
     *
     * @param prompts New list of prompt strings to display.
     */
    public void setPrompts(List<String> prompts) {
        // Keeps the given list itself without copying it, and does not notify; the caller must
        // call notifyDataSetChanged. A null list would make getItemCount throw, so callers pass
        // only non-null lists.
        this.prompts = prompts;
    }

    /**
     * Returns the number of prompt items.
     */
    @Override
    public int getItemCount() {
        // prompts is never null here unless setPrompts was given null.
        return prompts.size();
    }

    /**
     * Callback interface to notify when a prompt is selected.
     */
    public interface OnPromptClickListener {
        void onPromptSelected(String prompt);
    }

    /**
     * ViewHolder class representing a single prompt button item.
     */
    public static class PromptViewHolder extends RecyclerView.ViewHolder {
        AppCompatButton button;

        public PromptViewHolder(@NonNull ItemPromptQuestionBinding binding) {
            super(binding.getRoot());
            this.button = itemView.findViewById(R.id.itemButton);
        }
    }
}
