package app.garden;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher would, with the GL thread played by GardenHost, and prints what
 * the cover shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		GardenHost host = GardenHost.start();
		System.out.println("state: " + host.scene().getState() + " on " + host.width + " x " + host.height);
		for (int id : host.targets()) {
			Rect r = host.target(id);
			System.out.printf("target 0x%02X at %.0f, %.0f, %.0f x %.0f%n", id, r.left, r.top, r.width, r.height);
		}
		host.gl.calls.clear();
		host.renderer().onDrawFrame(host.gl.gl);
		System.out.println("GL draw calls of the last frame: "
				+ host.gl.calls.stream().filter(call -> call.startsWith("glDrawArrays")).count());
	}
}
