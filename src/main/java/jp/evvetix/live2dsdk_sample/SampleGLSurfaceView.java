package jp.evvetix.live2dsdk_sample;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The opening screen's view. Its renderer clears to a plain colour (the Live2D model itself is not
 * rebuilt here); a tap ends the screen.
 */
public class SampleGLSurfaceView extends GLSurfaceView {

	public SampleGLSurfaceView(Context context) {
		super(context);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				gl.glClearColor(1.0f, 0.85f, 0.9f, 1.0f);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				gl.glViewport(0, 0, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			SampleActivity.exit();
		}
		return true;
	}
}
