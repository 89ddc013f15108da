// Stand-in for Fabric (io.fabric.sdk.android.Fabric): with(Context, Kit...) starts the kits and keeps them;
// getKit(Class) tells a run what was started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

	private static Fabric singleton;

	private final List<Kit> kits = new ArrayList<Kit>();

	private Fabric() {
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric();
			for (Kit kit : kits) {
				kit.onStart(context.getApplicationContext());
				singleton.kits.add(kit);
				Log.i("Fabric", "started " + kit.getClass().getSimpleName());
			}
		}
		return singleton;
	}

	public static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
		if (singleton != null) {
			for (Kit kit : singleton.kits) {
				if (kitClass.isInstance(kit)) {
					return kitClass.cast(kit);
				}
			}
		}
		return null;
	}
}
