/*
 * Turns a spoken phrase into text with Android's SpeechRecognizer. The constructor creates the
 * recognizer and a free-form recognition intent set to zh-TW. setCallback registers the receiver
 * of results, and startListening begins a session with that intent. The inner listener passes the
 * first recognition result to the callback, or shows a toast with the error code. release destroys
 * the recognizer.
 */
package com.teltario.aihome.aiadvisor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Speech-to-text service for text input
 */
public class VoiceToText {
    private Context context;
    private SpeechRecognizer recognizer;
    private Intent recognizerIntent;
    /**
     * May be null; results that arrive before setCallback is called are dropped.
     */
    private VoiceCallback callback;

    public VoiceToText(Context context) {
        this.context = context;
        setupRecognizer();
    }

    private void setupRecognizer() {
        // Initialize SpeechRecognizer
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new SpeechRecognitionListener());

        // Configure speech recognition intent
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The language tag is fixed here, independent of the device locale.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-TW");
    }

    public void release() {
        if (recognizer != null) {
            recognizer.destroy();
        }
    }

    /**
     * Set the callback API
     *
     * @param callback A function triggers by API
     */
    public void setCallback(VoiceCallback callback) {
        this.callback = callback;
    }

    // Start listening the user input speech
    public void startListening() {
        // Uses the intent built in setupRecognizer; results come back through
        // SpeechRecognitionListener.
        recognizer.startListening(recognizerIntent);
    }

    /**
     * Callback API to use the result
     */
    public interface VoiceCallback {
        void onVoiceResult(String result);
    }

    // Run the recognition result
    private class SpeechRecognitionListener implements RecognitionListener {

        /**
         * Only errors and final results are handled; the other callbacks are left empty.
         */
        @Override
        public void onReadyForSpeech(Bundle bundle) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float v) {
        }

        @Override
        public void onBufferReceived(byte[] bytes) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int i) {
            // The raw SpeechRecognizer error code is shown as is.
            Toast.makeText(context, "VoiceToText error: " + i, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResults(Bundle bundle) {
            ArrayList matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Get high possible result
            if (matches != null) {
                // Results are ordered by confidence, so index 0 is the best match.
                String result = (String) matches.get(0);
                // Pass data to the caller
                if (callback != null) {
                    callback.onVoiceResult(result);
                }
            }
        }

        @Override
        public void onPartialResults(Bundle bundle) {
        }

        @Override
        public void onEvent(int i, Bundle bundle) {
        }
    }
}
