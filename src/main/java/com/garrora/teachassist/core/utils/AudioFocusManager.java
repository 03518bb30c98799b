/*
 * Requests and abandons long-lived media audio focus, using AudioFocusRequest on API 26 and later
 * and the stream-based calls below it. requestAudioFocus and releaseAudioFocus share
 * isAudioFocusGranted, focusChangeListener and focusRequest, so release abandons with the same
 * request or listener that was used to ask.
 */
package com.garrora.teachassist.core.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * 音频焦点管理器 - 封装Android音频焦点管理的原生实现
 */
public class AudioFocusManager {
    private final AudioManager audioManager;
    /**
     * True only after the system answered AUDIOFOCUS_REQUEST_GRANTED; a delayed answer leaves it
     * false.
     */
    private boolean isAudioFocusGranted = false;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    private AudioFocusRequest focusRequest; // 用于API 26及以上版本
    
    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
    
    /**
     * 请求音频焦点
     * @param listener 焦点变化监听器
     * @return 是否成功获取焦点
     */
    public boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        // While focus is granted, a second request returns true at once and keeps the earlier
        // listener, ignoring the one passed in.
        if (isAudioFocusGranted) {
            Logger.d("AudioFocusManager", "Audio focus already granted");
            return true;
        }
        
        this.focusChangeListener = listener;
        int result;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26+
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            
            // Delayed gain is accepted, so the result may be AUDIOFOCUS_REQUEST_DELAYED; focus
            // then arrives later through the listener while this method returns false.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .build();
            
            result = audioManager.requestAudioFocus(focusRequest);
        } else { // API < 26
            result = audioManager.requestAudioFocus(
                    focusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        
        isAudioFocusGranted = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        Logger.d("AudioFocusManager", "Requesting audio focus: " + isAudioFocusGranted);
        
        return isAudioFocusGranted;
    }
    
    /**
     * 释放音频焦点
     */
    public void releaseAudioFocus() {
        // Release still runs when focus was not granted but a listener is stored, for example
        // after a delayed answer, so a pending request is also withdrawn.
        if (!isAudioFocusGranted && focusChangeListener == null) {
            return;
        }
        
        Logger.d("AudioFocusManager", "Releasing audio focus");
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) { // API 26+
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else { // API < 26
            audioManager.abandonAudioFocus(focusChangeListener);
        }
        
        // Clearing both fields makes a second release return early and lets the next request store
        // a new listener.
        isAudioFocusGranted = false;
        focusChangeListener = null;
    }
    
    /**
     * 是否当前已获取音频焦点
     * @return true表示已获取焦点
     */
    public boolean isAudioFocusGranted() {
        return isAudioFocusGranted;
    }
}
