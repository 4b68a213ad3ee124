package app.garden;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import glhost.RecordingGL;

/**
 * Plays the host around GardenActivity: Robolectric runs the activity, and this plays the GL thread
 * with the recording GL (surface created, changed, then frames while the renderer asks for them)
 * and the user's finger.
 */
class GardenHost {
	final ActivityController<GardenActivity> controller;
	final GardenActivity activity;
	final RecordingGL gl = new RecordingGL();
	int width;
	int height;

	GardenHost() {
		controller = Robolectric.buildActivity(GardenActivity.class).setup();
		activity = controller.get();
	}

	/** Starts the app: the surface, the frames, and the start timer's slide-in. */
	static GardenHost start() {
		GardenHost host = new GardenHost();
		host.surface();
		host.waitForStartTimer();
		return host;
	}

	void surface() {
		width = activity.getResources().getDisplayMetrics().widthPixels;
		height = activity.getResources().getDisplayMetrics().heightPixels;
		renderer().onSurfaceCreated(gl.gl, null);
		renderer().onSurfaceChanged(gl.gl, width, height);
		frames();
	}

	/** The start timer runs on a thread of its own, 1.5 s after the surface was created. */
	void waitForStartTimer() {
		try {
			for (int waited = 0; !scene().buttonsShown; waited += 20) {
				if (waited > 10000) {
					throw new AssertionError("the start timer never ran");
				}
				Thread.sleep(20);
			}
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		frames();
	}

	GardenRenderer renderer() {
		return activity.renderer;
	}

	GardenMapScreen scene() {
		return renderer().scene;
	}

	/** Draws frames while the renderer keeps asking for them, running what it posts to the UI thread. */
	int frames() {
		int n = 0;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			renderer().onDrawFrame(gl.gl);
			n++;
			if (n > 3000) {
				throw new AssertionError("the scene never comes to rest");
			}
		} while (activity.view.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		shadowOf(Looper.getMainLooper()).idle();
		return n;
	}

	// ---- the finger

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		frames();
	}

	/** Presses and releases the centre of the touch target with that id. */
	void tap(int id) {
		Rect r = target(id);
		tapAt(r.left + r.width / 2, r.top + r.height / 2);
	}

	void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Drags from (x, y) by (dx, dy): a few pixels first, where a drag takes hold, then in steps; it
	 * holds still before lifting, so nothing is flung.
	 */
	void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		float hold = 8 / (float) Math.hypot(dx, dy);
		touch(MotionEvent.ACTION_MOVE, x + dx * hold, y + dy * hold);
		for (int i = 1; i <= 3; i++) {
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 3, y + dy * i / 3);
		}
		SystemClock.sleep(200);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** Two fingers at (x, y), spread from one span to the other, held still before they lift. */
	void pinch(float x, float y, float fromSpan, float toSpan) {
		long down = SystemClock.uptimeMillis();
		fingers(down, MotionEvent.ACTION_DOWN, x, y, fromSpan, 1);
		fingers(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, fromSpan, 2);
		for (int i = 1; i <= 8; i++) {
			SystemClock.sleep(20);
			fingers(down, MotionEvent.ACTION_MOVE, x, y, fromSpan + (toSpan - fromSpan) * i / 8, 2);
		}
		SystemClock.sleep(200);
		fingers(down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, toSpan, 2);
		fingers(down, MotionEvent.ACTION_UP, x, y, toSpan, 1);
	}

	private void fingers(long down, int action, float x, float y, float span, int count) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + (i == 0 ? -span : span) / 2;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0,
				1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		frames();
	}

	void doubleTap(float x, float y) {
		tapAt(x, y);
		SystemClock.sleep(100);
		tapAt(x, y);
	}

	/** The back key, pressed and released. */
	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames();
	}

	/** Presses OK on the dialog shown last, and returns what it asked. */
	String confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	// ---- what the user sees

	/** The touch targets the last frame registered, by id (the topmost last). */
	List<Integer> targets() {
		List<Integer> ids = new ArrayList<>();
		Object queue = read(scene(), "touchQueue");
		Object[] entries = (Object[]) read(queue, "entries");
		for (int i = 0; i < (Integer) read(queue, "count"); i++) {
			ids.add((Integer) read(entries[i], "id"));
		}
		return ids;
	}

	Rect target(int id) {
		Object queue = read(scene(), "touchQueue");
		Object[] entries = (Object[]) read(queue, "entries");
		for (int i = (Integer) read(queue, "count") - 1; i >= 0; i--) {
			if ((Integer) read(entries[i], "id") == id) {
				return (Rect) read(entries[i], "bounds");
			}
		}
		throw new AssertionError("no touch target " + id + " in " + targets());
	}

	/** How many times the image was drawn since gl.calls was last cleared (text() clears it). */
	int draws(GfxId id) {
		return (int) gl.calls.stream().filter(call -> call.startsWith("glDrawArrays 5 " + 4 * id.ordinal() + " ")).count();
	}

	/** The characters of the glyphs drawn since the last call, in drawing order. */
	String text() {
		StringBuilder text = new StringBuilder();
		int glyphs = GfxId.kNumGfxIds.ordinal();
		for (String call : gl.calls) {
			if (call.startsWith("glDrawArrays ")) {
				int index = Integer.parseInt(call.split(" ")[2]) / 4 - glyphs;
				if (index >= 0) {
					text.append((char) (index % TextureAtlas.GLYPHS + 32));
				}
			}
		}
		gl.calls.clear();
		return text.toString();
	}

	/**
	 * A fixed string of data/<language>.txt, or its text under "== key" as the glyphs show it: the
	 * lines of a paragraph joined by spaces, the paragraphs without a break.
	 */
	static String data(String language, String key) {
		try {
			List<String> lines = Files.readAllLines(Path.of("data", language + ".txt"));
			for (int i = 0; i < lines.size(); i++) {
				if (lines.get(i).startsWith(key + " = ")) {
					return lines.get(i).substring(key.length() + 3).trim();
				}
				if (lines.get(i).equals("== " + key)) {
					StringBuilder text = new StringBuilder();
					for (int j = i + 1; j < lines.size() && !lines.get(j).startsWith("== "); j++) {
						String line = lines.get(j).trim();
						text.append(line.isEmpty() ? "\n" : line + " ");
					}
					return text.toString().replaceAll(" ?\n+", "").trim();
				}
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no " + key + " in data/" + language + ".txt");
	}

	/** Garden g's row of data/gardens.tsv: name, town, latitude, longitude, phone, website, e-mail. */
	static String[] garden(int g) {
		try {
			return Files.readAllLines(Path.of("data", "gardens.tsv")).get(g + 1).split("\t", -1);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static Object read(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
