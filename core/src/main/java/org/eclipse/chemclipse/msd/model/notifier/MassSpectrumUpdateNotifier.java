/*
 * Static registry: a listener, once added, stays registered. update calls every listener in the
 * order added, on the caller's thread.
 */
package org.eclipse.chemclipse.msd.model.notifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.chemclipse.msd.model.core.IScanMSD;

/**
 * Tells whoever listens that a mass spectrum has changed.
 */
public class MassSpectrumUpdateNotifier {

	/**
	 * Copy-on-write, so adding a listener while update is looping does not disturb that loop.
	 */
	private static final List<Consumer<IScanMSD>> listeners = new CopyOnWriteArrayList<>();

	private MassSpectrumUpdateNotifier() {

	}

	public static void addListener(Consumer<IScanMSD> listener) {

		listeners.add(listener);
	}

	public static void update(IScanMSD scanMSD) {

		for(Consumer<IScanMSD> listener : listeners) {
			listener.accept(scanMSD);
		}
	}
}
