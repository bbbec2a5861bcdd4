/*
 * Draws a bitmap as a textured triangle mesh whose shape follows a grid of control points. The
 * constructor builds the interior grid in pixel coordinates as matching source and destination
 * arrays. Subclasses change the destination array, which getDstDridPosition returns by reference,
 * and then call onDrawFrame. On each frame, init lazily links the shaders, fills the
 * texture-coordinate buffer and uploads the bitmap once. The destination points are then
 * normalized to -1..1 and sent with the source points as uniform arrays p1 and p2. The vertex
 * shader moves the fixed mesh using these arrays.
 */
package com.dradebex.spring.filters.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import com.dradebex.spring.common.MyLog;
import com.dradebex.spring.free.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlMeshWarp extends PixelBuffer implements GLSurfaceView.Renderer {

	private Bitmap mBitmapForTexture;
	private float[] mSrcGridPositions;
	private float[] mDstGridPositions;
	private float[] mSrcCoordPositions;
	private float[] mDstCoordPositions;
	private FloatBuffer cBuffer;
	private int mTextureID;
	private int mTexCoordBuffer;
	private int mTexCoordLocation;
	private int mProgramImage;
	private Context mContext;
	/**
	 * This is the number of cells per side. The texture mesh has mRowCount² cells and the control
	 * grid has (mRowCount - 1)² interior points.
	 */
	private int mRowCount = 10;
	/**
	 * This caches getMaxPointLength; 0 means it has not been computed yet.
	 */
	private int mMaxLength = 0;
	/**
	 * Holds the bitmap width and height, which stay available after the bitmap is recycled.
	 */
	protected float[] mOriginalSize = new float[2];
	private int mProgram;

	/**
	 * These flags make shader linking and texture upload happen only once across repeated init
	 * calls.
	 */
	private Boolean mIsLoadedShaders = false;
	private Boolean mIsLoadedTexutre = false;

	public GlMeshWarp(Context context, Bitmap bitamp) {
		super(bitamp.getWidth(), bitamp.getHeight());
		mContext = context;
		mBitmapForTexture = bitamp;
		mOriginalSize[0] = mBitmapForTexture.getWidth();
		mOriginalSize[1] = mBitmapForTexture.getHeight();
		// This must run after mOriginalSize is filled, because grid positions are fractions of the
		// bitmap size.
		initGridPosition();
		setRenderer(this);
	}

	private void init() {
		if (mProgram == 0) {
			mProgram = GLES20.glCreateProgram();
		}

		// loadShaders returns true at once if the shaders are already linked, so the rest of init
		// runs on every frame.
		if (loadShaders()) {
			if (mTexCoordLocation == 0)
				mTexCoordLocation = GLES20.glGetAttribLocation(mProgram,
						"a_texCoord");
			if (cBuffer == null) {
				// 텍스춰 좌표에 사용할 정점버퍼를 생성한다.
				int[] buf = new int[1];
				GLES20.glGenBuffers(1, buf, 0);
				mTexCoordBuffer = buf[0];
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordBuffer);
				// 정점 데이터를 채워 넣는다.
				float step = (1.0f - 2 * 0.001f) / mRowCount;
				// Each cell needs 12 floats: two triangles of three vertices, each with (s, t).
				float[] c = new float[mRowCount * mRowCount * 12];
				cBuffer = ByteBuffer.allocateDirect(4 * c.length)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				int i = 0;
				for (int x = 0; x < mRowCount; x++)
					for (int y = 0; y < mRowCount; y++) {
						float tx = 0.001f + step * x;
						float ty = 0.001f + step * y;
						// Vertices are emitted as triangle (tx,ty),(tx+step,ty),(tx,ty+step), then
						// (tx+step,ty),(tx,ty+step),(tx+step,ty+step). x is the outer loop and y
						// the inner.
						c[i++] = tx;
						c[i++] = ty;
						c[i++] = tx + step;
						c[i++] = ty;
						c[i++] = tx;
						c[i++] = ty + step;
						c[i++] = tx + step;
						c[i++] = ty;
						c[i++] = tx;
						c[i++] = ty + step;
						c[i++] = tx + step;
						c[i++] = ty + step;

					}
				cBuffer.put(c).position(0);
			}
			// This sits outside the cBuffer check, so the same data is sent to the bound buffer on
			// every init call.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 4 * cBuffer.capacity(),
					cBuffer, GLES20.GL_STATIC_DRAW);
			// attribute 값들을 사용함
			GLES20.glEnableVertexAttribArray(mTexCoordLocation);
			// 정점 버퍼 데이타를 쉐이더에 연결
			GLES20.glVertexAttribPointer(mTexCoordLocation, 2, GLES20.GL_FLOAT,
					false, 0, 0);
			if (mProgramImage != 0) {
				mProgramImage = GLES20.glGetUniformLocation(mProgram, "u_image");
				// 텍스춰 유니트 0번(첫번째 텍스춰)
				GLES20.glUniform1i(mProgramImage, 0);
			}
			// The texture is uploaded only after the program is linked. Later calls return early.
			loadTexutre();
			GLES20.glUseProgram(mProgram);
		}
	}

	private Boolean loadShaders() {
		if (mIsLoadedShaders)
			return true;

		int vertexShader = GLHelper.createShader(GLES20.GL_VERTEX_SHADER,
				getVertexShader());
		int pixelShader = GLHelper.createShader(GLES20.GL_FRAGMENT_SHADER,
				getFragmentShader());
		// On link failure the program is deleted and mProgram reset to 0, so the next init creates
		// a fresh program and retries.
		if (mProgram != 0) {
			GLES20.glAttachShader(mProgram, vertexShader);
			GLHelper.checkGlError("glAttachShader");
			GLES20.glAttachShader(mProgram, pixelShader);
			GLHelper.checkGlError("glAttachShader");
			GLES20.glLinkProgram(mProgram);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus,
					0);
			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e("taewan", "Could not link program :");
				Log.e("taewan", GLES20.glGetProgramInfoLog(mProgram));
				GLES20.glDeleteProgram(mProgram);
				mProgram = 0;
				return false;
			}
		}
		mIsLoadedShaders = true;
		Log.d("taewan", "loaded Shader");
		return true;
	}

	private void initGridPosition() {
		int maxLength = getMaxPointLength();
		mSrcGridPositions = new float[maxLength];
		mSrcCoordPositions = new float[maxLength];
		MyLog.d("maxLen:" + maxLength);
		int i = 0;
		int countX = mRowCount;
		int countY = mRowCount;

		// Only interior points are generated, with indices 1..mRowCount-1 on each axis. For
		// example, rowCount 10 and width 1000 give x from 100 to 900, which is 81 points in 162
		// floats.
		for (int y = 0; y < countY - 1; y++)
			for (int x = 0; x < countX - 1; x++) {
				float srcX = (mOriginalSize[0] / countX) * (x + 1);
				float srcY = (mOriginalSize[1] / countY) * (y + 1);
				mSrcGridPositions[i] = srcX;
				mSrcGridPositions[i + 1] = srcY;
				mSrcCoordPositions[i] = normalizedX(srcX);
				mSrcCoordPositions[i + 1] = normalizedY(srcY);
				i += 2;
			}
		// The destination starts equal to the source, so the mesh is undistorted until a subclass
		// moves points.
		mDstGridPositions = mSrcGridPositions.clone();
		mDstCoordPositions = mSrcCoordPositions.clone();
	}

	/**
	 * 텍스쳐를 생성하고, bitmap을 bind한다.
	 * recycle은 한번만 쓰여야한다.
	 */
	private void loadTexutre() {
		// The bitmap is recycled after the first upload, so this flag must block a second upload.
		if (mIsLoadedTexutre)
			return;

		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		mTextureID = texture[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
		// An unpack alignment of 1 makes row data be read without padding assumptions.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		// Texture Wrapping for S and T axes(=X,Y)
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Texture Filtering
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmapForTexture, 0);
		mBitmapForTexture.recycle(); // 텍스춰로 변환한 비트맵 리소스 해제
		// A recycled bitmap can no longer be used, so the reference is dropped.
		mBitmapForTexture = null;
		mIsLoadedTexutre = true;
		Log.d("taewan", "loadedTexutre and recyle mBitmapForTexture");
	}

	public void setRowCount(int rowCount) {
		this.mRowCount = rowCount;
		// Clearing the cache makes getMaxPointLength recompute from the new row count, and the grid
		// is rebuilt at that size.
		mMaxLength = 0;
		initGridPosition();
	}

	protected int getMaxPointLength() {
		if (mMaxLength == 0) {
			// This is two floats per interior point. A rowCount of 10 gives 9 * 9 * 2 = 162.
			mMaxLength = ((mRowCount - 1) * (mRowCount - 1) * 2);
		}
		return mMaxLength;
	}

	/**
	 * normalizedCoordinate
	 * 
	 * @param x
	 *            origianl x
	 * @return normalizedX
	 */
	private float normalizedX(float x) {
		// Maps 0..width to -1..1 and clamps. For example, x = 250 with width 1000 gives -0.5, and
		// x = 1200 clamps to 1.
		float normalized = (x / mOriginalSize[0]) * 2 - 1; // range 후처리
		// 즉, -1.0f ~ 1.0f
		normalized = normalized < -1.0f ? -1.0f : normalized;
		normalized = normalized > 1.0f ? 1.0f : normalized;
		return normalized;
	}

	private float normalizedY(float y) {
		float normalized = (y / mOriginalSize[1]) * 2 - 1; // range 후처리
		// 즉 -1.0f ~ 1.0f
		normalized = normalized < -1.0f ? -1.0f : normalized;
		normalized = normalized > 1.0f ? 1.0f : normalized;
		return normalized;
	}

	private String getVertexShader() {
		String src = GLHelper.readTextFileFromRawResource(mContext,
				R.raw.mesh_warp_shader);
		// The current row count is written into the shader text in place of the marker token
		// before compiling.
		src = src.replace("PLEASE_REPLACE_ROWCOUNT", "" + mRowCount);
		return src;
	}

	private String getFragmentShader() {
		return GLHelper.readTextFileFromRawResource(mContext,
				R.raw.mesh_warp_fragment);
	}

	/**
	 * This returns the live array, not a copy. Writes by subclasses are what onDrawFrame renders.
	 */
	public float[] getDstDridPosition() {
		return mDstGridPositions;
	}

	public float[] getSrcGridPosition() {
		return mSrcGridPositions;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// A zero width or height would make normalization divide by zero, so rendering stops with
		// an exception.
		if (0 == mOriginalSize[0] || 0 == mOriginalSize[1])
			throw new RuntimeException(
					"setBitmapForTexture를 안해서 안됩니다!");
		this.init();
		final int width = getWidth(), height = getHeight();
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Destination points are re-normalized on every frame, so changes made just before this
		// call take effect.
		int maxLength = getMaxPointLength();
		for (int i = 0; i < maxLength; i += 2) {
			float[] dst = Arrays.copyOfRange(mDstGridPositions, i, i + 2);// src
			mDstCoordPositions[i] = normalizedX(dst[0]);
			mDstCoordPositions[i + 1] = normalizedY(dst[1]);
		}
		// glUniform2fv counts vec2 elements, not floats, so 162 floats become 81 points.
		maxLength /= 2;
		int p1 = GLES20.glGetUniformLocation(mProgram, "p1");
		GLES20.glUniform2fv(p1, maxLength, mSrcCoordPositions, 0);

		int p2 = GLES20.glGetUniformLocation(mProgram, "p2");
		GLES20.glUniform2fv(p2, maxLength, mDstCoordPositions, 0);

		GLES20.glVertexAttribPointer(mTexCoordLocation, 2, GLES20.GL_FLOAT,
				false, 0, 0);
		GLES20.glEnableVertexAttribArray(mTexCoordLocation);

		// This is the vertex count: cells × 2 triangles × 3 vertices. For rowCount 10 that is 600,
		// matching the 12 floats per cell in the buffer.
		int vertexCount = mRowCount * mRowCount * 2 * 3;
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}
}
