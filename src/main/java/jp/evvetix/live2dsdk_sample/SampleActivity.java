/*
 * Initialises Live2D, shows the sample GL view and keeps the activity where the static exit can
 * reach it.
 */
package jp.evvetix.live2dsdk_sample;

import android.app.Activity;
import android.os.Bundle;

import jp.live2d.Live2D;

public class SampleActivity extends Activity
{
    private static Activity instance;
    /**
     * Activity を終了する
     */
    public static void exit()
    {
        // Fails with a null instance if called before onCreate has run.
        instance.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;

        Live2D.init();

        // GLSurfaceViewを作成して、Activityにセットします
		SampleGLSurfaceView view=new SampleGLSurfaceView(this);
		setContentView(view);
	}

}
