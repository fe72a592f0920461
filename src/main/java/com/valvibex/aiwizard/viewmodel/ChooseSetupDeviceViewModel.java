/*
 * Loads device icon bitmaps on background threads and delivers them on the main thread, keeping
 * recent icons in a memory-bounded LRU cache. Each request is keyed by model, region and edition;
 * a cache hit returns at once, while a miss runs on a four-thread pool that asks the product
 * database and caches any non-null icon. Once the view model is cleared the pool is stopped, and
 * later requests answer null.
 */
package com.valvibex.aiwizard.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import androidx.lifecycle.ViewModel;

import com.teltario.engine.ASProductDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChooseSetupDeviceViewModel extends ViewModel {

    private LruCache<String, Bitmap> mBitmapCache;
    private ExecutorService mExecutorService;
    private Handler mMainHandler;

    public ChooseSetupDeviceViewModel() {
        // Heap limit in KiB, with one eighth given to the cache; a 256 MiB heap gives 262144 KiB,
        // so the cache holds 32768 KiB.
        final int MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int CACHE_SIZE = MAX_MEMORY / 8;

        mBitmapCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in KiB to match the unit of the cache capacity.
                return bitmap.getByteCount() / 1024;
            }
        };

        mExecutorService = Executors.newFixedThreadPool(4);

        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void loadBitmapAsync(final Context context,
                                final String model,
                                final String region,
                                final String edition,
                                final ImageLoadCallback callback) {
        if (context == null || callback == null) {
            return;
        }

        // A null region or edition becomes empty, so model "X" with neither gives "X__".
        final String cacheKey = model + "_" + (region != null ? region : "") + "_" + (edition != null ? edition : "");
        final Bitmap cached = mBitmapCache.get(cacheKey);

        if (cached != null) {
            Log.i("AiWizard", "Bitmap loaded from cache for key: " + cacheKey);
            // Posted even on a hit, so the callback always runs on the main thread.
            mMainHandler.post(() -> callback.onImageLoaded(cached));
            return;
        }

        if (mExecutorService == null || mExecutorService.isShutdown() || mExecutorService.isTerminated()) {
            Log.w("AiWizard", "ExecutorService is shutdown. Cannot load bitmap.");
            mMainHandler.post(() -> callback.onImageLoaded(null));
            return;
        }

        try {
            mExecutorService.execute(() -> {
                final Bitmap icon = ASProductDatabase.getInstance().loadIconWithEdition(
                        context.getApplicationContext(),
                        model,
                        region,
                        edition
                );

                // Null results are not cached, so a later request tries the database again.
                if (icon != null) {
                    mBitmapCache.put(cacheKey, icon);
                }

                mMainHandler.post(() -> callback.onImageLoaded(icon));
            });
        } catch (Exception e) {
            // Covers a task rejected because the pool was shut down after the check above.
            Log.e("AiWizard", "Failed to execute loadBitmapAsync", e);
            mMainHandler.post(() -> callback.onImageLoaded(null));
        }
    }

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap);
    }

    @Override
    protected void onCleared() {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // Queued loads are dropped and their callbacks never run.
            mExecutorService.shutdownNow();
        }
        super.onCleared();
    }
}
