/*
 * Wraps Android TextToSpeech. The constructor starts engine setup, which reports back later to
 * onInit, where speech rate, pitch and Chinese language are set. speak replaces any queued speech
 * with the new text, and shutdown stops and releases the engine.
 */
package com.teltario.aihome.aiadvisor;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * Text-to-speech helper
 */
public class TextToVoice {
    private TextToSpeech tts;
    private final Context context;

    public TextToVoice(Context context) {
        this.context = context;
        initTts();
    }

    private void initTts() {
        tts = new TextToSpeech(context, status -> onInit(status));
    }

    private void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setSpeechRate(1.0f); // Speech rate
            tts.setPitch(1.0f);      // Pitch level

            // An unsupported language is only logged; nothing else changes.
            int result = tts.setLanguage(Locale.CHINESE);
            boolean languageNotSupported = result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED;
            // Missing data
            if (languageNotSupported) {
                Log.i("CCC", "initTTS missing data or language not supported");
            }
        }
        // TTS error
        else {
            Log.i("CCC", "initTTS error");
        }
    }

    public void shutdown() {
        tts.stop();
        tts.shutdown();
    }

    // Start speaking the text
    public void speak(String text) {
        // QUEUE_FLUSH drops any speech still queued or playing.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }
}
