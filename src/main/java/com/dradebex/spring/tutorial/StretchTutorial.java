/*
 * Shows a two-step tutorial overlay whose shoulder, hip and ankle labels sit at coordinates passed
 * in by the caller. The caller adds int arrays under the three POSITION_ keys to the intent from
 * show before starting it. init applies them as margins once the layout is set. The first finger
 * lift hides step 1 and shows step 2, and later touches reach the views. onClick closes the screen
 * with a fade when a view uses this activity as its listener.
 */
package com.dradebex.spring.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradebex.spring.free.R;

public class StretchTutorial extends BaseTutorial implements View.OnClickListener {
    public static final String POSITION_SHOULDER = "pos_shoulder";
    public static final String POSITION_HIP = "pos_hip";
    public static final String POSITION_ANKLE = "pos_ankle";

    public static Intent show(Activity acticity) {
        return new Intent(acticity, StretchTutorial.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_stretch);
        init();
    }

    private View mStep1;
    private View mStep2;

    private void init() {
        // Each extra must exist and hold at least two ints. Index 0 sets the right margin, so x
        // counts in from the right edge; index 1 sets the top margin.
        int[] sholderPos = getIntent().getExtras().getIntArray(POSITION_SHOULDER);
        int[] hipPos = getIntent().getExtras().getIntArray(POSITION_HIP);
        int[] anklePos = getIntent().getExtras().getIntArray(POSITION_ANKLE);

        mStep1 = findViewById(R.id.step1);
        mStep2 = findViewById(R.id.step2);

        TextView v = (TextView) findViewById(R.id.tutorial_shoulder);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.rightMargin = sholderPos[0];
        lp.topMargin = sholderPos[1];
        v.requestLayout();

        v = (TextView) findViewById(R.id.tutorial_hip);
        lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.rightMargin = hipPos[0];
        lp.topMargin = hipPos[1];
        v.requestLayout();

        v = (TextView) findViewById(R.id.tutorial_ankle);
        lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.rightMargin = anklePos[0];
        lp.topMargin = anklePos[1];
        v.requestLayout();
    }

    @Override
    public void onClick(View v) {
        finish();
        // Called right after finish so the fade replaces the default closing animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Once step 2 is visible there is no break, so the up falls through to default.
                if (mStep2.getVisibility() != View.VISIBLE) {
                    mStep1.setVisibility(View.GONE);
                    mStep2.setVisibility(View.VISIBLE);
                    break;
                }
            default:
                // Other events, and the up on step 2, reach the views, so a tap there is a click.
                super.dispatchTouchEvent(ev);
        }

        return false;
    }
}
