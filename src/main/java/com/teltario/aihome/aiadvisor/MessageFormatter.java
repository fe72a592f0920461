package com.teltario.aihome.aiadvisor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.noties.markwon.Markwon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for detecting and formatting text messages in a TextView.
 * <p>
 * This class:
 * - Checks if a string contains a web URL using Android's Patterns.WEB_URL regex.
 * - Checks if a string contains Markdown-like formatting.
 * - If the message contains Markdown, it delegates to Markwon to render styled text.
 * - If the message contains a URL, it converts the URLs into clickable hyperlinks.
 * - Otherwise, it simply sets the string as plain text.
 *
 * <h3>Example Usage:</h3>
 * <pre>{@code
 * TextView myTextView = findViewById(R.id.my_text_view);
 * MessageFormatter formatter = new MessageFormatter(context);
 *
 * // Example 1: Set Markdown - will be rendered with Markwon
 * formatter.setFormattedText(myTextView, "**Bold Text Example**");
 *
 * // Example 2: Set a plain text - will be shown as is
 * formatter.setFormattedText(myTextView, "Just a simple message.");
 * }</pre>
 */

public class MessageFormatter {

    // Context for Markwon initialization
    private Context context;

    /**
     * Markdown rendering in renderMarkdown uses this context, so it must stay valid for as long as
     * the formatter is in use.
     */
    public MessageFormatter(Context context){
        this.context = context;
    }


    /**
     * Checks whether the given message string contains a web URL.
     *
     * @param message The string to check.
     *
     * @return true if the message contains a match of Android's WEB_URL pattern; false otherwise.
     */
    public boolean isWebUrl(String message) {
        if (message == null || message.isEmpty()) {
            return false;
        }
        // find() accepts a URL anywhere in the text. WEB_URL also matches bare domains such as
        // "example.com", which linkifyUrls then leaves without a clickable span because it only
        // spans http/https links.
        Matcher matcher = Patterns.WEB_URL.matcher(message);
        return matcher.find();
    }

    /**
     * Checks whether the given message contains any supported Markdown formatting.
     * <p>
     * This includes:
     * - Bold (e.g., **bold**)
     * - Headers (e.g., # Header)
     * - Code blocks (e.g., ```code```)
     * - Inline code (e.g., `code`)
     * - Links (e.g., [link](https://example.com))
     *
     * @param message The string to check.
     *
     * @return true if the message contains Markdown formatting; false otherwise.
     */
    public boolean hasMarkdown(String message) {
        if (message == null || message.isEmpty()) {
            return false;
        }
        // MULTILINE makes ^ match at each line start, so a code fence counts only when ``` opens a
        // line. A header needs '#' followed by whitespace: "# Title" matches but "#tag" does not.
        // Bold needs at least one non-'*' character between the pairs, so "****" does not match.
        Pattern markdownPattern = Pattern.compile(
                "(\\*\\*[^*]+\\*\\*)|" + // bold: **bold**
                        "(\\#[#]*\\s.+)|" + // headers: # Header
                        "(\\[.*?\\]\\(.*?\\))|" + // links: [text](url)
                        "(`[^`]+`)|" + // inline code: `code`
                        "(^```[\\s\\S]*?^```)", // code block: ```code```
                Pattern.MULTILINE
        );
        return markdownPattern.matcher(message).find();
    }

    /**
     * Extracts the clean message content and optional ID if present.
     *
     * Example:
     * Input:  "How to improve Wi-Fi status? (85.5%)"
     * Output: answer = "How to improve Wi-Fi status?", percentage = 85.5%, no ID change
     *
     * Input:  "How to improve Wi-Fi status? [metadata]id=11,desc=solution_done[/metadata] (85.5%)"
     * Output: answer = "How to improve Wi-Fi status?", percentage = 85.5%, ID = 11
     *
     * @param message message with fixed reply content
     */
    public void parseMessage(Message message) {
        String original = message.getContent();
        if (original == null || original.isEmpty()) {
            Log.d("AiAdvisorActivity", "message.getAnswer() null or empty");
            return;
        }

        String parse_str = message.getContent();
        Log.d("AiAdvisorActivity", "parse str: "+parse_str);

        // Pattern:
        // ^(.*?)                               => Match the main message body (non-greedy)
        // (?:\\[metadata\\]id=([^,]+),\\s*desc=([^]]+)\\[/metadata\\])? => Extract metadata ID and desc as a group
        // \\s*                                 => Allow optional whitespace between message and percentage
        // (?:\\((\\d+(?:\\.\\d+)?)%\\))?       => Optionally match "(xx.xx%)" and extract the number
        Pattern pattern = Pattern.compile(
                "^(.*?)(?:\\[metadata\\]id=([^,]+),\\s*desc=([^]]+)\\[/metadata\\])?\\s*(?:\\((\\d+(?:\\.\\d+)?)%\\))?$",
                Pattern.DOTALL
        );
        Matcher matcher = pattern.matcher(parse_str);

        if (matcher.matches()) {
            String answerPart = matcher.group(1);       // "How to improve Wi-Fi status?"
            String id = matcher.group(2);               // 11 (may be null)
            String desc = matcher.group(3);             // desc of [metadata]
            String percentStr = matcher.group(4);       // 85.5

            // Group 4 holds only digits with an optional fraction, so parseFloat cannot fail here.
            // With no "(xx%)" suffix the score defaults to 100, e.g. "Tips" gives 100 and "Tips
            // (85.5%)" gives 85.5.
            float percentage = (percentStr != null) ? Float.parseFloat(percentStr) : 100f;

            // trim drops the space left between the body and the metadata block or the percentage.
            message.setResult(answerPart.trim());
            message.setScore(percentage);

            Log.d("AiAdvisorActivity", "original str: "+ message.getContent());
            Log.d("AiAdvisorActivity", "content: "+ answerPart);
            Log.d("AiAdvisorActivity", "percentage: "+ percentage);

            // Code and tag are only written when a metadata block was present; otherwise the
            // message's existing values are left untouched.
            if (id != null) {
                message.setCode(id);
                message.setTag(desc);
                Log.d("AiAdvisorActivity", "id: "+ id);
                Log.d("AiAdvisorActivity", "desc: "+ desc);
            }
        }
    }

    /**
     * Converts all plain-text URLs in the given message into clickable hyperlinks
     * within the provided TextView.
     *
     * Clicking a link opens it in the default browser.
     * Underlining is enabled for hyperlinks, and click highlight is disabled.
     *
     * @param textView The TextView to display the message and handle link clicks.
     * @param message The URL string to linkify.
     */
    public void linkifyUrls(TextView textView, String message) {
        // Create a SpannableString to hold styled clickable text
        SpannableString spannable = new SpannableString(message);

        // Regex pattern to match HTTP/HTTPS links
        Pattern urlPattern = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
        Matcher matcher = urlPattern.matcher(message);
        while (matcher.find()) {
            String url = matcher.group();
            int start = matcher.start();
            int end = matcher.end();

            // Apply clickable span to the matched URL text
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Open the link in the user's browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    widget.getContext().startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Underline the link text for better visibility
                    super.updateDrawState(ds);
                    // super keeps the default link colour before the underline is forced on.
                    ds.setUnderlineText(true);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Apply the styled text to the TextView
        textView.setText(spannable);

        // Enable link clicking, disable click highlight
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Renders the given Markdown-formatted message into the provided TextView
     * using the Markwon library.
     *
     * @param textView The TextView to render Markdown into.
     * @param markdown The Markdown-formatted string.
     */
    public void renderMarkdown(TextView textView, String markdown) {
        Markwon markwon = Markwon.create(context);
        markwon.setMarkdown(textView, markdown);
    }

    /**
     * Sets the given text to the TextView with appropriate formatting.
     * <p>
     * 1. If the message contains Markdown, it is rendered using Markwon.
     * 2. Else if the message contains a web URL, it is linkified.
     * 3. Otherwise, it is displayed as plain text.
     *
     * @param textView The TextView to display the formatted text.
     * @param message The string message to display.
     */
    public void setFormattedText(TextView textView, String message) {
        // Plain text is set first so the view shows the message when neither branch applies.
        // Markdown is tested before URLs because a Markdown link "[text](url)" also contains a URL
        // and should be rendered by Markwon, not linkified.
        textView.setText(message);
        if (hasMarkdown(message)) {
            renderMarkdown(textView, message);
        } else if (isWebUrl(message)) {
            linkifyUrls(textView, message);
        }
    }
}
