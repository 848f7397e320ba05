/*
 * Everything runs on one SWT display, which is disposed in finally however the run ends. An error
 * while listing, a cancelled progress dialog or a failed download each end the run with a message
 * or a stack trace instead of the status list.
 */
package example;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download.BlastDatabase;
import org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download.BlastDatabaseDownloader;
import org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download.Mirror;
import org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.ui.dialogs.BlastDatabaseDialog;
import org.eclipse.chemclipse.rcp.app.cli.AbstractCommandLineProcessor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Lists a mirror's nucleotide BLAST databases, lets the user choose them in the dialog and
 * downloads the chosen ones into a folder, then prints the status of each.
 */
public class DownloadDatabases extends AbstractCommandLineProcessor {

	public static void main(String[] args) {

		new DownloadDatabases().process(args);
	}

	@Override
	public void process(String[] args) {

		if(args.length < 2) {
			System.out.println("Usage: DownloadDatabases <NCBI|FUNET|AWS|GCS> <folder>");
			return;
		}
		// valueOf throws IllegalArgumentException for any name Mirror does not declare, and it
		// matches case-sensitively; this happens before any display exists.
		Mirror mirror = Mirror.valueOf(args[0]);
		File folder = new File(args[1]);
		Display display = new Display();
		try {
			List<BlastDatabase> databases = BlastDatabaseDownloader.getNucleotideDatabases(mirror);
			Shell shell = new Shell(display);
			BlastDatabaseDialog dialog = new BlastDatabaseDialog(shell, databases, folder);
			if(dialog.open() == Window.OK) {
				// fork true runs the downloads off the UI thread, and cancelable true lets the
				// user interrupt them. The runnable may throw only InvocationTargetException and
				// InterruptedException, hence the wrapping below.
				new ProgressMonitorDialog(shell).run(true, true, monitor -> {
					for(BlastDatabase database : dialog.getSelection()) {
						try {
							// Databases download one after another, and the first failure ends the
							// loop, so the rest are not attempted.
							BlastDatabaseDownloader.download(database, folder, mirror, monitor);
						} catch(IOException e) {
							throw new InvocationTargetException(e);
						}
					}
				});
			}
			// Reached after a successful run or after the dialog was closed without download, and
			// covers every listed database, chosen or not.
			for(BlastDatabase database : databases) {
				System.out.println(database.name() + ": " + BlastDatabaseDownloader.getStatus(database, folder).label());
			}
		} catch(InterruptedException e) {
			System.out.println("Download cancelled.");
		} catch(IOException | InvocationTargetException e) {
			e.printStackTrace();
		} finally {
			display.dispose();
		}
	}
}
