/*
 * Pulls each interior mesh grid point toward the image centre (w/2, h/2) by 5% of its offset times
 * mFacePower. It also adds a constant vertical shift driven by mNeckPower. Results go into the
 * shared destination grid before GlMeshWarp.onDrawFrame renders it. Points beyond w/2 from the
 * centre get both effects reduced by the same distance factor.
 */
package com.dradebex.spring.filters.gl;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class GLSmallFaceWarp extends GlMeshWarp {

	private float mNeckPower = 1.0f;
	private float mFacePower = 1.0f;
	public GLSmallFaceWarp(Context context, Bitmap bitamp) {
		super(context, bitamp);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		float w = mOriginalSize[0];
		float h = mOriginalSize[1];
		float centerX = w/2;
		float centerY = h/2;
		// This is a vertical shift added to every point: h / 20 * mNeckPower / 2. For example, h =
		// 800 at power 1 gives 20 pixels.
		float neckShift = h/20f * mNeckPower/2;
		float radius = w/2;
		float[] point;
		int maxLength = getMaxPointLength();
		float[] srcPosition = getSrcGridPosition();
		float[] dstPosition = getDstDridPosition();
		for (int i = 0; i < maxLength; i += 2) {
			point = Arrays.copyOfRange(srcPosition, i, i + 2);// src
			float vX = Math.abs(centerX- point[0]);
			float vY = Math.abs(centerY- point[1]);
			float distance = (float) Math.sqrt(vX*vX + vY*vY);
			// Inside the radius the full pull and shift apply. Outside, both are multiplied by
			// radius / distance / 2.
			if (distance < radius) {
				point[0] = point[0] + (centerX - point[0]) *0.05f*mFacePower;
				point[1] = point[1] + (centerY - point[1]) *0.05f*mFacePower + neckShift;
			} else {
				// weaken the warp outside the radius
				float ratioScale = (radius / distance/2);
				point[0] = point[0] + (centerX - point[0]) *0.05f* ratioScale *mFacePower;
				point[1] = point[1] + (centerY - point[1]) *0.05f* ratioScale *mFacePower + neckShift*ratioScale;
			}
			dstPosition[i] = point[0];
			dstPosition[i+1] = point[1];
		}
		super.onDrawFrame(gl);
	}

	public float getNeckPower() {
		return mNeckPower;
	}

	public void setNeckPower(float neckPower) {
		mNeckPower = neckPower;
	}

	public float getFacePower() {
		return mFacePower;
	}

	public void setFacePower(float facePower) {
		mFacePower = facePower;
	}
	
}
