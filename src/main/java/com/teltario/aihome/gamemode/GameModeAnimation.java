package com.teltario.aihome.gamemode;

import android.content.Context;
import android.widget.ImageView;

public class GameModeAnimation {

    protected static int FRAME_RATE = 30;
    protected static int HALFWAY_FRAME = 50;
    protected static int FRAME_COUNT = 65;

    private Context context;
    private ImageView gameModeImageView;
    private int frameIndex = 0;
    private int[] frameIds = null;
    private Callback callback;

    public interface Callback {
        void onAnimationHalfway();
        void onAnimationFinished();
    }

    public GameModeAnimation(Context context, ImageView imageView) {
        this.context = context;
        gameModeImageView = imageView;
        frameIds = new int[FRAME_COUNT];
        // Looks up game_mode_anim_01 to game_mode_anim_65. A missing name gives id 0.
        for (int index = 1; index <= frameIds.length; index++) {
            String indexString = String.format("%02d", index);
            frameIds[index - 1] = context.getResources()
                    .getIdentifier("game_mode_anim_" + indexString, "drawable", context.getPackageName());
        }
    }

    public boolean nextFrame() {
        // This call comes after the last frame. It shows nothing, fires finished and rewinds, so a
        // full cycle takes 66 calls and returns true once.
        if (frameIndex == frameIds.length) {
            if (callback != null) {
                callback.onAnimationFinished();
            }
            frameIndex = 0;
            return true;
        }

        gameModeImageView.setImageResource(frameIds[frameIndex]);
        frameIndex++;

        // Fires right after the 50th frame has been set.
        if (frameIndex == HALFWAY_FRAME) {
            if (callback != null) {
                callback.onAnimationHalfway();
            }
        }
        return false;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
