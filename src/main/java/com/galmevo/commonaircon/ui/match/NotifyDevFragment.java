/*
 * Blinks the notify icon while the page is in the foreground. The blink starts on each resume and
 * is cleared on each pause, so it restarts whenever the user returns to the page.
 */
package com.galmevo.commonaircon.ui.match;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.galmevo.commonaircon.R;

/**
 * Shown while the matched code is sent to the device. The icon blinks until the page pauses.
 */
public class NotifyDevFragment extends Fragment {
    private ImageView mIvNotify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cmac_fragment_notify_dev, container, false);
        mIvNotify = (ImageView) view.findViewById(R.id.iv_notify_dev_anim);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each half of the blink takes 750 ms. With REVERSE and INFINITE, the icon fades from full
        // opacity to 0.2 and back every 1.5 s until it is cleared.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(750);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        mIvNotify.startAnimation(blink);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the animation here means nothing keeps animating while the page is hidden, and
        // the next onResume starts a new blink.
        mIvNotify.clearAnimation();
    }
}
