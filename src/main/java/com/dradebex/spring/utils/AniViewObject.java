/*
 * Wraps a view so animators can read and write its scale, size and margins through getter and
 * setter pairs. Size and margin setters change the view's MarginLayoutParams and then request a
 * layout, while scale goes straight to the view. The params are taken in the constructor, or on
 * first use if the view had none then.
 */
package com.dradebex.spring.utils;

import android.view.View;
import android.view.ViewGroup;

public class AniViewObject {
    private ViewGroup.MarginLayoutParams mLp;
    private View mView;

    public AniViewObject(View v) {
        mView = v;
        // The view's params must be MarginLayoutParams or this cast throws; null is allowed, and
        // getLp fetches the params later.
        mLp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
    }

    public void setScale(float scale) {
        mView.setScaleX(scale);
        mView.setScaleY(scale);
    }

    public float getScale() {
        // Returns the x scale only; setScale keeps x and y equal.
        return mView.getScaleX();
    }

    public void setWidth(int width) {
        // These are layout param values, so MATCH_PARENT or WRAP_CONTENT may appear here instead
        // of pixels.
        getLp().width = width;
        mView.requestLayout();
    }

    public int getWidth() {
        return getLp().width;
    }

    public void setHeight(int height) {
        getLp().height = height;
        mView.requestLayout();
    }

    public int getHeight() {
        return getLp().height;
    }

    public void setLeftMargin(int value) {
        getLp().leftMargin = value;
        mView.requestLayout();
    }

    public int getLeftMargin() {
        return getLp().leftMargin;
    }

    public void setRightMargin(int value) {
        getLp().rightMargin = value;
        mView.requestLayout();
    }

    public int getRightMargin() {
        return getLp().rightMargin;
    }

    public void setTopMargin(int value) {
        getLp().topMargin = value;
        mView.requestLayout();
    }

    public int getTopMargin() {
        return getLp().topMargin;
    }

    public void setBottomMargin(int value) {
        getLp().bottomMargin = value;
        mView.requestLayout();
    }

    public int getBottomMargin() {
        return getLp().bottomMargin;
    }

    private ViewGroup.MarginLayoutParams getLp() {
        if (mLp == null) {
            mLp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        }
        return mLp;
    }
}
