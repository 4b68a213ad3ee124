package glhost;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stand-in for the GL context that GLSurfaceView's GL thread hands its renderer on a device (a
 * GL10 that is also a GL11ExtensionPack). It draws nothing: it records every call as its name
 * followed by its number arguments (as "glDrawArrays 5 12 4") and hands out fresh names to glGen*
 * calls, so that the renderer can run where no GPU is.
 */
public class RecordingGL implements InvocationHandler {
	public final List<String> calls = new ArrayList<>();
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11ExtensionPack.class }, this);
	private int lastName;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		StringBuilder call = new StringBuilder(method.getName());
		for (Object arg : args == null ? new Object[0] : args) {
			if (arg instanceof Number) {
				call.append(' ').append(arg);
			}
		}
		calls.add(call.toString());
		if (method.getName().startsWith("glGen") && args.length == 3 && args[1] instanceof int[]) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				names[(Integer) args[2] + i] = ++lastName;
			}
		}
		Class<?> type = method.getReturnType();
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}
}
