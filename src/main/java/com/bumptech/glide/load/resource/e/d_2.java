/*
 * Keeps converters in a map keyed by a pair of source and target classes, where a registers one
 * and g finds one. Equal classes skip the map and get the shared pass-through from e_2. Any other
 * pair without an entry makes g throw IllegalArgumentException.
 */
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.h.g;

import java.util.HashMap;
import java.util.Map;

public class d_2 {
	private static final g hz = new g();

	private final Map<g, c_2<?, ?>> hA =
			new HashMap<g, c_2<?, ?>>();

	public <Z, R> void a(Class<Z> decodedClass, Class<R> transcodedClass,
			c_2<Z, R> transcoder) {
		// Registering the same pair again replaces the earlier converter.
		hA.put(new g(decodedClass, transcodedClass), transcoder);
	}

	public <Z, R> c_2<Z, R> g(Class<Z> decodedClass, Class<R> transcodedClass) {
		if (decodedClass.equals(transcodedClass)) {
      //noinspection unchecked
      return (c_2<Z, R>) e_2.bT();
		}
		final c_2<Z, R> result;
		// The single static key hz is filled in and used for the lookup inside one lock on hz, so
		// concurrent calls to g cannot change it between i and get.
		synchronized (hz) {
			hz.i(decodedClass, transcodedClass);
			//noinspection unchecked
			result = (c_2<Z, R>) hA.get(hz);
		}
		if (result == null) {
			throw new IllegalArgumentException("No transcoder registered for " + decodedClass + " and "
					+ transcodedClass);
		}
		return result;
	}
}
