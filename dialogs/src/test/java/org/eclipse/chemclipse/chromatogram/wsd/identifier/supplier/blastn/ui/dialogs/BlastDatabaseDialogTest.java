/*
 * Drives the database dialog without blocking. Each test opens it on a new shell over the
 * temporary folder, finds its table by walking the widget tree, and sends SWT events in place of
 * user clicks. The selection read after closing reflects the button that was pressed.
 */
package org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.List;

import org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download.BlastDatabase;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display, e.g. under xvfb-run.
 */
class BlastDatabaseDialogTest {

	/**
	 * Both records share the same release and differ only in name, so any difference between their
	 * rows comes from the folder.
	 */
	private static final BlastDatabase NT = database("nt");
	private static final BlastDatabase ENV_NT = database("env_nt");
	@TempDir
	Path folder;

	@Test
	void checksRowsWithUpdatesAndCancelSelectsNothing() throws IOException {

		// An empty env_nt index dated four months before the release makes that row outdated and
		// pre-checked, while nt has no index at all.
		Files.setLastModifiedTime(Files.writeString(folder.resolve("env_nt.ndb"), ""), FileTime.from(Instant.parse("2024-01-01T00:00:00Z")));
		TestDialog dialog = open(List.of(NT, ENV_NT));
		Table table = find(dialog.getShell(), Table.class);
		assertEquals(2, table.getItemCount());
		// Columns 0, 4 and 5 hold the name, the day part of the release timestamp and the
		// installation status.
		assertEquals(List.of("nt", "2024-05-01", "Not installed"), List.of(table.getItem(0).getText(0), table.getItem(0).getText(4), table.getItem(0).getText(5)));
		assertEquals("Update available", table.getItem(1).getText(5));
		assertFalse(table.getItem(0).getChecked());
		assertTrue(table.getItem(1).getChecked());
		assertTrue(dialog.button(IDialogConstants.OK_ID).isEnabled());
		press(dialog.button(IDialogConstants.CANCEL_ID));
		assertEquals(List.of(), dialog.getSelection());
	}

	@Test
	void enablesDownloadOnceARowIsCheckedAndReturnsTheCheckedRows() {

		TestDialog dialog = open(List.of(NT, ENV_NT));
		Button download = dialog.button(IDialogConstants.OK_ID);
		assertFalse(download.isEnabled());
		Table table = find(dialog.getShell(), Table.class);
		// setChecked alone fires no SWT event, so the test sends the Selection event with detail
		// CHECK that a user's click would produce.
		table.getItem(1).setChecked(true);
		Event event = new Event();
		event.item = table.getItem(1);
		event.detail = SWT.CHECK;
		table.notifyListeners(SWT.Selection, event);
		assertTrue(download.isEnabled());
		press(download);
		assertEquals(List.of(ENV_NT), dialog.getSelection());
	}

	private TestDialog open(List<BlastDatabase> databases) {

		TestDialog dialog = new TestDialog(new Shell(Display.getDefault()), databases);
		// Without this, open would run its own event loop and not return until the dialog closes.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static void press(Button button) {

		// Fires the button's selection listeners directly, as a click would.
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static <T extends Control> T find(Control control, Class<T> type) {

		// Depth-first with children in order. The first match wins, and null means nothing
		// matched.
		if(type.isInstance(control)) {
			return type.cast(control);
		}
		if(control instanceof Composite composite) {
			for(Control child : composite.getChildren()) {
				T found = find(child, type);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static BlastDatabase database(String name) {

		return new BlastDatabase(name, "Nucleotide", name + " sequences", "2024-05-01T10:00:00", 1, 2_000_000, 1_000_000, List.of());
	}

	/**
	 * An inner class, so it can reach the test's temporary folder; button exposes the protected
	 * getButton.
	 */
	private class TestDialog extends BlastDatabaseDialog {

		TestDialog(Shell shell, List<BlastDatabase> databases) {

			super(shell, databases, folder.toFile());
		}

		Button button(int id) {

			return getButton(id);
		}
	}
}
