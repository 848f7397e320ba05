/*
 * Shows a resizable dialog that lists BLAST nucleotide databases with their installation state in
 * a target folder, lets the user tick which ones to download, and exposes the ticked ones after
 * the dialog closes. The constructor asks the downloader for each database's status once and
 * caches it in a map. Both the Status column and the initial check marks read that map. Every
 * column is built by one helper that wraps a text function in a label provider. The Download
 * button is enabled only while at least one row is ticked, and the result list is filled only when
 * that button is pressed.
 */
package org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.ui.dialogs;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download.BlastDatabase;
import org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download.BlastDatabaseDownloader;
import org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download.InstallationStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class BlastDatabaseDialog extends TitleAreaDialog {

	private final List<BlastDatabase> databases;
	private final File folder;
	/**
	 * Filled once in the constructor, so the statuses shown and pre-checked reflect the folder as
	 * it was when the dialog was created and are not refreshed.
	 */
	private final Map<BlastDatabase, InstallationStatus> statuses = new HashMap<>();

	private CheckboxTableViewer tableViewer;
	/**
	 * Stays an empty immutable list unless OK is pressed, so a caller reading it after Cancel gets
	 * no databases.
	 */
	private List<BlastDatabase> selection = List.of();

	public BlastDatabaseDialog(Shell shell, List<BlastDatabase> databases, File folder) {

		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.databases = databases;
		this.folder = folder;
		for(BlastDatabase database : databases) {
			statuses.put(database, BlastDatabaseDownloader.getStatus(database, folder));
		}
	}

	public List<BlastDatabase> getSelection() {

		return selection;
	}

	@Override
	protected void configureShell(Shell shell) {

		super.configureShell(shell);
		shell.setText("Nucleotide BLAST");
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		setTitle("Download BLAST Databases");
		setMessage("Select the NCBI nucleotide databases to download or update into " + folder.getAbsolutePath());
		Composite composite = (Composite)super.createDialogArea(parent);
		tableViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 400;
		table.setLayoutData(gridData);
		createColumn("Database", 200, BlastDatabase::name);
		createColumn("Description", 350, BlastDatabase::description);
		createColumn("Volumes", 70, d -> Integer.toString(d.volumes()));
		createColumn("Download Size", 110, d -> BlastDatabaseDownloader.formatSize(d.downloadSize()));
		createColumn("Last Updated", 100, d -> formatDate(d.lastUpdated()));
		createColumn("Status", 120, d -> statuses.get(d).label());
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setInput(databases);
		// Pre-ticks only the databases whose cached status is UPDATE_AVAILABLE, and every other
		// status starts unticked.
		tableViewer.setCheckedElements(databases.stream().filter(d -> statuses.get(d) == InstallationStatus.UPDATE_AVAILABLE).toArray());
		tableViewer.addCheckStateListener(event -> updateButtons());
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.OK_ID, "Download", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Must come after the createButton calls, because updateButtons fetches the OK button by
		// id and that button has to exist first.
		updateButtons();
	}

	@Override
	protected void okPressed() {

		// Reads the check marks before super.okPressed closes the dialog and disposes the table.
		selection = Arrays.stream(tableViewer.getCheckedElements()).map(BlastDatabase.class::cast).toList();
		super.okPressed();
	}

	private void createColumn(String title, int width, Function<BlastDatabase, String> text) {

		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				// Elements that are not a BlastDatabase show as an empty cell instead of reaching
				// the text function.
				return element instanceof BlastDatabase database ? text.apply(database) : "";
			}
		});
	}

	private void updateButtons() {

		getButton(IDialogConstants.OK_ID).setEnabled(tableViewer.getCheckedElements().length > 0);
	}

	/*
	 * Keeps only the date part of a timestamp like 2024-01-01T12:00:00.
	 */
	private static String formatDate(String lastUpdated) {

		if(lastUpdated == null) {
			return "";
		}
		int index = lastUpdated.indexOf('T');
		// A 'T' at index 10 keeps the first ten characters. With no 'T', or a 'T' at index 0, the
		// text comes back unchanged.
		return index > 0 ? lastUpdated.substring(0, index) : lastUpdated;
	}
}
