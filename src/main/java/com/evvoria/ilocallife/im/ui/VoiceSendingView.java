/*
 * A vertical layout, inflated from voice_sending, whose microphone view blinks while a voice
 * message is recorded. showRecording starts an endless fade between full and 30% opacity, and
 * release clears it again, so the fade continues until release is called.
 */
package com.evvoria.ilocallife.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.evvoria.ilocallife.R;

/**
 * 发送语音提示: a pulsing microphone shown while a voice message is being recorded.
 */
public class VoiceSendingView extends LinearLayout {

    private final View microphone;

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.voice_sending, this);
        microphone = findViewById(R.id.microphone);
    }

    public void showRecording() {
        // With REVERSE, the alpha runs from 1 to 0.3 and back, 500ms each way, so one full pulse
        // takes a second.
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.3f);
        pulse.setDuration(500);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        microphone.startAnimation(pulse);
    }

    public void release() {
        microphone.clearAnimation();
    }
}
