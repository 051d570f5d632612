/*
 * Routes replies to callbacks keyed by message type and request id joined with a dash, such as
 * TYPE-5. Registering the same pair again replaces the earlier callback, and dispatching to an
 * unregistered pair does nothing.
 */
package com.quadetec.android.quadetec.data.client;

import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.Hashtable;

public class CallbackRegistry {

	public static Hashtable<String, Callback> callbacks = new Hashtable<String, Callback>();

	public static void register(SystemUtils.MessageType t, int reqId, Callback c) {
		callbacks.put(t.toString() + "-" + Integer.valueOf(reqId).toString(), c);
	}

	public static void dispatch(SystemUtils.MessageType t, int reqId, SystemUtils.PacketHeader data) {
		Callback c = callbacks.get(t.toString() + "-" + Integer.valueOf(reqId).toString());

		if (c != null)
			c.onResult(data);
	}

	public interface Callback {
		void onResult(SystemUtils.PacketHeader data);
	}
}
