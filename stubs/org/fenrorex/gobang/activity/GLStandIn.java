/*
 * Stand-in for the device's GL driver and GL thread (test class path only). Robolectric shows no
 * GL surface, so this plays the GL thread's part for an activity: it creates the surface at the
 * given size with a GL that accepts every call (shaders compile and link, all else answers
 * 0/false/null), then draws frames as the main looper's clock advances.
 */
package org.fenrorex.gobang.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

public final class GLStandIn {
	private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getName().equals("glGetString")
					? ((int) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "") : defaultValue(method.getReturnType()));
	private final GL20 gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "glCreateShader":
				case "glCreateProgram":
					// Every shader and program gets the same name 1, whereas a real GL driver
					// gives each created object its own nonzero name.
					return 1;
				case "glGetShaderiv":
				case "glGetProgramiv":
					// Only compile and link status are written, so other queries leave the buffer
					// unchanged, while a real driver writes the queried value.
					if ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS) {
						((IntBuffer) args[2]).put(0, 1);
					}
					return null;
				case "glGetString":
					return "";
				default:
					return defaultValue(method.getReturnType());
				}
			});
	private final AndroidGraphics graphics;

	/** Creates the surface of the activity's game view at width x height. */
	public GLStandIn(final AndroidApplication activity, final int width, final int height) {
		graphics = (AndroidGraphics) activity.getGraphics();
		graphics.onSurfaceCreated(gl10, null);
		graphics.setGL20(gl20);
		graphics.onSurfaceChanged(gl10, width, height);
	}

	/** Advances the clock by 20 ms, runs the main looper, and draws one frame. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		graphics.onDrawFrame(gl10);
	}

	/** Draws frames until the condition holds, giving the asset loader's thread time; fails after 20 s. */
	public void until(final BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			frame();
			LockSupport.parkNanos(1000000);
		}
	}

	private static Object defaultValue(final Class<?> type) {
		if (type == boolean.class) {
			return false;
		} else if (type == int.class) {
			return 0;
		} else if (type == long.class) {
			return 0L;
		} else if (type == float.class) {
			return 0f;
		}
		return null;
	}
}
