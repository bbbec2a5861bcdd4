/*
 * The constructor sets up an EGL display, a config, an ES 2 context and a pbuffer of the given
 * size, and binds them to the calling thread. For that reason every later call must come from the
 * same thread. The required order is: construct, then setRenderer, then render and getBitmapArray
 * as often as needed, then destroy last.
 */
package com.dradebex.spring.filters.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Off-screen OpenGL ES 2 surface (an EGL pbuffer, RGBA 8888), current on the thread that made it.
 * render() draws one frame with the renderer and reads it back as ARGB ints, first row first.
 */
public class PixelBuffer {
	private final int mWidth, mHeight;
	private EGLDisplay mDisplay;
	private EGLContext mContext;
	private EGLSurface mSurface;
	private GLSurfaceView.Renderer mRenderer;
	/**
	 * Null until the first render. Each render replaces it with a new array.
	 */
	private int[] mBitmapArray;

	public PixelBuffer(int width, int height) {
		mWidth = width;
		mHeight = height;
		mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// The major and minor EGL versions are written into slots 0 and 1 of the same array.
		EGL14.eglInitialize(mDisplay, version, 0, version, 1);
		int[] configAttribs = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		// Asks for at most one matching config and uses configs[0].
		EGL14.eglChooseConfig(mDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);
		mContext = EGL14.eglCreateContext(mDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		mSurface = EGL14.eglCreatePbufferSurface(mDisplay, configs[0],
				new int[] { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE }, 0);
		// From here on, the GLES20 calls made by the renderer and by glReadPixels draw into and
		// read from this pbuffer.
		EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
	}

	public void setRenderer(GLSurfaceView.Renderer renderer) {
		mRenderer = renderer;
		// The renderer gets null for its GL10 and EGLConfig arguments, so it must use the static
		// GLES20 calls instead.
		mRenderer.onSurfaceCreated(null, null);
		mRenderer.onSurfaceChanged(null, mWidth, mHeight);
	}

	public void render() {
		mRenderer.onDrawFrame(null);
		// Four bytes per pixel, so 300 x 400 needs 480000 bytes. The buffer is direct for
		// glReadPixels, and little-endian so the byte-to-int order below holds.
		IntBuffer pixels = ByteBuffer.allocateDirect(mWidth * mHeight * 4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
		GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		mBitmapArray = new int[mWidth * mHeight];
		for (int i = 0; i < mBitmapArray.length; i++) {
			// Bytes R, G, B, A read little-endian give ABGR; swap red and blue for ARGB.
			int abgr = pixels.get(i);
			// Example: bytes R=0x11, G=0x22, B=0x33, A=0x44 read as 0x44332211. The first mask
			// keeps 0x44002200, the shifted red gives 0x00110000, and the masked blue gives 0x33,
			// for 0x44112233. The >> sign bits are masked away by 0xff.
			mBitmapArray[i] = (abgr & 0xff00ff00) | ((abgr << 16) & 0x00ff0000) | ((abgr >> 16) & 0xff);
		}
	}

	public int[] getBitmapArray() {
		return mBitmapArray;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void destroy() {
		// Unbinds first so the surface and context are not current when they are destroyed, then
		// eglReleaseThread frees this thread's EGL state. The display itself is left initialized.
		EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(mDisplay, mSurface);
		EGL14.eglDestroyContext(mDisplay, mContext);
		EGL14.eglReleaseThread();
	}
}
