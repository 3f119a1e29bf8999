/*
 * Plays short sounds through one SoundPool held by a singleton. The first play of a raw resource
 * only starts an asynchronous load and records the sample id; the load-complete listener then
 * plays that sample, and later plays of the same resource use the recorded id directly.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示音播放(红点提醒等), 声音加载完成后播放
 */
public class SoundManager {
    private static SoundManager instance;
    private final Context mContext;
    private final SoundPool soundPool;
    /**
     * Maps raw resource id to the SoundPool sample id returned by load().
     */
    private final Map<Integer, Integer> loaded = new HashMap<Integer, Integer>();

    private SoundManager(Context context) {
        mContext = context;
        // At most two sounds play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // Status 0 means the load succeeded; failed loads are never played.
                if (status == 0) {
                    pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                }
            }
        });
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton does not hold an Activity.
            Context appContext = context.getApplicationContext();
            instance = new SoundManager(appContext != null ? appContext : context);
        }
        return instance;
    }

    /**
     * 播放 raw 资源, 资源不存在(0)时不播放
     */
    public synchronized void play(int rawResId) {
        if (rawResId == 0) {
            Logger.d("sound resource missing");
            return;
        }
        Integer soundId = loaded.get(rawResId);
        if (soundId == null) {
            loaded.put(rawResId, soundPool.load(mContext, rawResId, 1));
        } else {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
