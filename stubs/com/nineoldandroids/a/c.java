// Stand-in for NineOldAndroids' animator (a.c when shipped): c() = running, b() = cancel.
// android.animation.AnimatorSet is final, so this extends ValueAnimator.
package com.nineoldandroids.a;

import android.animation.ValueAnimator;

public class c extends ValueAnimator {
    public boolean c() {
        return isRunning();
    }

    public void b() {
        cancel();
    }
}
