/*
 * Builds one AnimatorSet in the constructor that drives two float properties of the WaveView side
 * by side; start() turns wave drawing on and runs the set, cancel() stops both animators. Each
 * ObjectAnimator finds its setter by property name, so the WaveView must expose setWaveShiftRatio
 * and setAmplitudeRatio.
 */
package com.example.djkg.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.example.djkg.widget.WaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates a WaveView: the waves move sideways, one wavelength per duration (default 1 s), and
 * swell and calm. start() in onResume, cancel() in onPause.
 */
public class WaveHelper {
    private WaveView mWaveView;
    private AnimatorSet mAnimatorSet;

    public WaveHelper(WaveView waveView) {
        this(waveView, 1000);
    }

    public WaveHelper(WaveView waveView, int duration) {
        mWaveView = waveView;
        List<Animator> animators = new ArrayList<>();

        // Goes linearly from 0 to 1 and restarts at 0. The jump from 1 back to 0 is invisible only
        // if a ratio of 1 equals one full wavelength, which keeps the motion at a constant speed.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(mWaveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(duration);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        // REVERSE plays 0.02 to 0.05 over 5 s and then back over 5 s, so one swell cycle lasts 10
        // s whatever duration is passed.
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(mWaveView, "amplitudeRatio", 0.02f, 0.05f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
    }

    public void start() {
        // Wave drawing is switched on before the animators first push values into the view.
        mWaveView.setShowWave(true);
        mAnimatorSet.start();
    }

    public void cancel() {
        mAnimatorSet.cancel();
    }
}
