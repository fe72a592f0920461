/*
 * Inflates layout activity_ai_assistant and resolves its nine child views by id into one immutable
 * holder. Both inflate overloads end in bind. bind looks up each id in a fixed order and then
 * either calls the private constructor with every view or throws a NullPointerException naming the
 * first id it could not find.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

/**
 * Holds the views of layout activity_ai_assistant. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class ActivityAiAssistantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final LinearLayout firstCard;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final RecyclerView chatList;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final ImageButton micButton;

  @NonNull
  public final ImageButton backButton;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityAiAssistantBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText, @NonNull ScrollView scrollContainer, @NonNull LinearLayout firstCard, @NonNull TextView emptyText, @NonNull RecyclerView messageList, @NonNull RecyclerView chatList, @NonNull EditText inputText, @NonNull ImageButton micButton, @NonNull ImageButton backButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.scrollContainer = scrollContainer;
    this.firstCard = firstCard;
    this.emptyText = emptyText;
    this.messageList = messageList;
    this.chatList = chatList;
    this.inputText = inputText;
    this.micButton = micButton;
    this.backButton = backButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not apply the root's own layout parameters from the XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.activity_ai_assistant, parent, false);
    // The root is attached only after inflating, so it is added exactly once.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiAssistantBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value is still readable after a break.
    int id;
    // Each id is set before its lookup, so after a break it names the first view not found.
    missingId: {
      id = R.id.title_text;
      // findChildViewById searches the views below rootView, not rootView itself. The order of
      // these lookups decides which id is reported: with title_text present and scroll_container
      // absent, the exception names scroll_container.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.first_card;
      LinearLayout firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.message_list;
      RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      id = R.id.chat_list;
      RecyclerView chatList = ViewBindings.findChildViewById(rootView, id);
      if (chatList == null) {
        break missingId;
      }

      id = R.id.input_text;
      EditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.mic_button;
      ImageButton micButton = ViewBindings.findChildViewById(rootView, id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout, so binding a view of another type fails here with
      // ClassCastException even when all ids were found.
      return new ActivityAiAssistantBinding((LinearLayout) rootView, titleText, scrollContainer, firstCard, emptyText, messageList, chatList, inputText, micButton, backButton);
    }
    // getResourceName gives the full name, as in "com.teltario.aihome:id/mic_button", and throws
    // Resources.NotFoundException if the id has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
