/*
 * Shows a two-step tutorial overlay whose three labels sit at coordinates passed in by the caller.
 * The caller adds int arrays under the three POSITION_ keys to the intent from show before
 * starting it. init turns each array into margins once the layout is set. The first finger lift
 * hides step 1 and shows step 2; after that, touches reach the views as usual.
 */
package com.dradebex.spring.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dradebex.spring.free.R;

public class DietTutorial extends BaseTutorial {

    public static final String POSITION_HEAD = "pos_head";
    public static final String POSITION_LEFT = "pos_left";
    public static final String POSITION_RIGHT = "pos_right";

    public static Intent show(Activity acticity) {
        return new Intent(acticity, DietTutorial.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_diet);
        init();

    }

    private View mStep1;
    private View mStep2;

    private void init() {
        // All three extras must be present and hold at least two ints: index 0 is the left margin
        // and index 1 the top margin.
        int[] headPos = getIntent().getExtras().getIntArray(POSITION_HEAD);
        int[] leftPos = getIntent().getExtras().getIntArray(POSITION_LEFT);
        int[] rightPos = getIntent().getExtras().getIntArray(POSITION_RIGHT);

        mStep1 = findViewById(R.id.step1);
        mStep2 = findViewById(R.id.step2);

        View v = findViewById(R.id.tutorial_head);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Only the head label's top margin is set; headPos[0] is not read.
        lp.topMargin = headPos[1];
        v.requestLayout();

        v = findViewById(R.id.tutorial_left);
        lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.leftMargin = leftPos[0];
        lp.topMargin = leftPos[1];
        v.requestLayout();

        v = findViewById(R.id.tutorial_right);
        lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.leftMargin = rightPos[0];
        lp.topMargin = rightPos[1];
        v.requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Once step 2 is visible there is no break, so control falls through to default.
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
