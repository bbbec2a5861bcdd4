/*
 * Static helpers for GLES 2 code: compiling a shader and logging why it failed, draining and
 * logging pending GL errors, and reading a raw resource as text. The first two need a GL context
 * current on the calling thread; the resource reader does not.
 */
package com.dradebex.spring.filters.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GLHelper {
	private static final String TAG = "GLHelper";

	/**
	 * Compiles a shader; on failure logs why, deletes it and returns 0.
	 */
	public static int createShader(int type, String source) {
		// glCreateShader returns 0 when it cannot create one, for example with no current context.
		// The method then returns that 0 without compiling.
		int shader = GLES20.glCreateShader(type);
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	public static void checkGlError(String op) {
		int error;
		// GL can hold several error flags at once, so this loops until glGetError reports
		// GL_NO_ERROR, logging each one with the operation label.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError " + error);
		}
	}

	public static String readTextFileFromRawResource(Context context, int resourceId) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(resourceId), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends. Adding '\n' keeps shader lines apart, so a // comment
				// can't swallow the next line.
				text.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			// On a read error this returns whatever text was read so far, possibly empty, never
			// null.
			Log.e(TAG, "Could not read raw resource " + resourceId, e);
		}
		return text.toString();
	}
}
