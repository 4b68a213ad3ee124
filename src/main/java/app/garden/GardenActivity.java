/*
 * Wires one GLSurfaceView to a GardenRenderer and forwards every input as a code, x, y, time and
 * scale through queueTouch, so all handling happens on the renderer's side. The gesture detectors
 * see events only in the map and zoomed-picture states, and they queue their codes before the raw
 * event that triggered them.
 */
package app.garden;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * What the launcher opens: the GL view with GardenRenderer, which gets the touches, the pinch and
 * double-tap codes 301 to 304, the back key, pause and resume.
 */
public class GardenActivity extends Activity {
	GLSurfaceView view;
	GardenRenderer renderer;
	private ScaleGestureDetector pinch;
	private GestureDetector doubleTap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new GLSurfaceView(this);
		renderer = new GardenRenderer(this, getWindowManager());
		renderer.surfaceView = view;
		view.setRenderer(renderer);
		setContentView(view);
		pinch = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Begin and end carry scale 1, so only 302 changes the zoom, by getScaleFactor,
				// the ratio to the previous scale event.
				send(301, detector, 1);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				send(302, detector, detector.getScaleFactor());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				send(303, detector, 1);
			}
		});
		doubleTap = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				renderer.queueTouch(304, (int) e.getX(), (int) e.getY(), e.getEventTime(), 1);
				return true;
			}
		});
	}

	private void send(int action, ScaleGestureDetector detector, float scale) {
		renderer.queueTouch(action, (int) detector.getFocusX(), (int) detector.getFocusY(), detector.getEventTime(),
				scale);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		GardenMapScreen scene = renderer.scene;
		// Outside these two states the detectors get no events, so touches there stay plain taps
		// and drags.
		if (scene != null && (scene.getState() == GardenMapScreen.AppState.MapState
				|| scene.getState() == GardenMapScreen.AppState.ZoomPictureState)) {
			pinch.onTouchEvent(event);
			doubleTap.onTouchEvent(event);
		}
		// Queued for every event, after any gesture code that the detectors above queued for it;
		// returning true consumes the event.
		renderer.queueTouch(event.getAction(), (int) event.getX(), (int) event.getY(), event.getEventTime(), 1);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is kept only when handleBack returns true; otherwise it falls through to
		// Activity's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && renderer.scene != null && renderer.handleBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		renderer.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		renderer.onResume();
	}
}
