/*
 * Pushes every interior mesh grid point horizontally away from the line x = w/2 and pulls it
 * toward y = h. It writes the results into the shared destination grid, then lets
 * GlMeshWarp.onDrawFrame draw the warped texture. Only the source grid is read, so each frame
 * starts again from the undistorted positions.
 */
package com.dradebex.spring.filters.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class GLDietFaceWarp extends GlMeshWarp {

	private float mPower = 1.0f;
	public GLDietFaceWarp(Context context, Bitmap bitamp) {
		super(context, bitamp);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Log.d("tw", "render GLDietFaceWarp");
		float w = mOriginalSize[0];
		float h = mOriginalSize[1];
		float centerX = w/2;
		float centerY = h/2;
		float bottomY = h ;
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
			// Points within w/2 of the image centre get the full shift. Farther points are scaled
			// by ratioScale = radius / distance / 2, so w = 100 and distance = 100 give 0.25.
			if (distance < radius) {
				point[0] = point[0] - (centerX - point[0]) *0.065f*mPower;
				point[1] = point[1] + (bottomY - point[1]) *0.04f*mPower;
			} else {
				// weaken the warp outside the radius
				float ratioScale = (radius / distance/2);
				point[0] = point[0] - (centerX - point[0]) *0.065f* ratioScale*mPower;
				point[1] = point[1] + (bottomY - point[1]) *0.04f* ratioScale*mPower;
			}
			dstPosition[i] = point[0];
			dstPosition[i+1] = point[1];
		}
		super.onDrawFrame(gl);
	}

	public float getPower() {
		return mPower;
	}
	
	public void setPower(float power) {
		mPower = power;
	}
}
