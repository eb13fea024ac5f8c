/*
 * Stand-in for the device's EGL context handle (test class path only), beside the EGLContext
 * stand-in: a plain subclass holding the native handle as a long.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	final long handle;

	public EGLContextImpl(final long handle) {
		this.handle = handle;
	}

	@Override
	public GL getGL() {
		// getGL gives null here, whereas Android's returns a GL object.
		return null;
	}
}
