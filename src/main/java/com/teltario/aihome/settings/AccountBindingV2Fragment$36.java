/*
 * Runs in the background to download an image from the captured URL, decode it into a Bitmap and
 * hand it to the fragment's UI handler as message 6. The network work and decoding stay off the UI
 * thread, and only the handler deals with the result. An IOException from the URL, connect or
 * stream is logged, and then no message is sent.
 */
package com.teltario.aihome.settings;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.teltario.engine.ASLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class AccountBindingV2Fragment$36 implements Runnable {
    final AccountBindingV2Fragment this$0;
    final String val$urlString;

    AccountBindingV2Fragment$36(AccountBindingV2Fragment this$0, String str) {
        this.this$0 = this$0;
        this.val$urlString = str;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection urlCon = (HttpURLConnection) new URL(this.val$urlString).openConnection();
            urlCon.setDoInput(true);
            urlCon.connect();
            Message msg = new Message();
            msg.what = 6;
            // decodeStream returns null when the bytes are not a decodable image, and that null is
            // still posted as the message object.
            msg.obj = BitmapFactory.decodeStream(urlCon.getInputStream());
            this.this$0.uiHandler.sendMessage(msg);
        } catch (IOException e) {
            ASLog.e("AiHome", "Fail to update account image, exception", e);
        }
    }
}
