/*
 * Plays one message sound through static SoundPool state; initSoundPool must run before play,
 * because play uses the stored context and pool.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.com.selvodex.work.dygapp.R;

import java.util.HashMap;
import java.util.Map;

public class UtilSound {
    public static Map<Integer, Integer> soundMap;
    public static Context context;
    public static SoundPool sp;

    public static void initSoundPool(Context context) {
        UtilSound.context = context;
        sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 4);
        //4代表同时播放的音频数量
        //AudioManager.STREAM_MUSIC表示指定音频流的类型
        //最后一个参数source，采样品质等级(目前无效果)
        //将要播放的声音文件load进
        soundMap = new HashMap<Integer, Integer>();
        // SoundPool loads asynchronously, so a play right after init may be silent.
        soundMap.put(1, sp.load(context, R.raw.msg, 1)); //第一个音频文件

    }

    /**
     * 播放音频
     */
    public static void play() {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume follows the music stream's current level over its maximum, e.g. 5 of 15 plays at
        // about 0.33 on both channels.
        float volume = streamVolumeCurrent / streamVolumeMax;
        sp.play(1, volume, volume, 0, //优先级标志，优先级最低
                0, //循环次数，0为无循环，-1为无限循环
                1f); //播放速度，0.5~2.0，1为正常
    }
}
