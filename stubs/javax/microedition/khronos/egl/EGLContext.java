/*
 * Stand-in for the device's EGL (test class path only). Robolectric has no EGL driver: the real
 * EGLContext binds to it natively. getEGL() here returns an EGL10 that offers one config and
 * answers the EGL10.EGL_NO_* values, so libGDX's setup runs without a GL surface.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				// This reports one config but never fills the config array, unlike a real driver,
				// which writes the chosen configs into it.
				if (method.getName().equals("eglChooseConfig")) {
					((int[]) args[4])[0] = 1;
					return true;
				}
				final Class<?> type = method.getReturnType();
				if (type == EGLDisplay.class) {
					return EGL10.EGL_NO_DISPLAY;
				} else if (type == EGLContext.class) {
					return EGL10.EGL_NO_CONTEXT;
				} else if (type == EGLSurface.class) {
					return EGL10.EGL_NO_SURFACE;
				} else if (type == boolean.class) {
					return false;
				} else if (type == int.class) {
					return 0;
				}
				return null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract javax.microedition.khronos.opengles.GL getGL();
}
