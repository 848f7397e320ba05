/*
 * Download sources for BLAST databases, each with a display label and base URL; cloud mirrors get
 * a latest-dir lookup and per-file downloads without .md5 files in BlastDatabaseDownloader.
 */
package org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download;

import org.eclipse.chemclipse.support.text.ILabel;

public enum Mirror implements ILabel {

	NCBI("National Center for Biotechnology Information", "https://ftp.ncbi.nlm.nih.gov/blast/db/"),
	FUNET("Finnish Academic and Research Network", "https://ftp.funet.fi/pub/mirrors/ftp.ncbi.nlm.nih.gov/blast/db/"),
	AWS("Amazon Web Services", "https://s3.amazonaws.com/ncbi-blast-databases/", true),
	GCS("Google Cloud Storage", "https://storage.googleapis.com/blast-db/", true);

	private String label = "";
	private String url = "";
	private boolean cloud = false;

	private Mirror(String label, String url) {

		this(label, url, false);
	}

	private Mirror(String label, String url, boolean cloud) {

		this.label = label;
		this.url = url;
		this.cloud = cloud;
	}

	@Override
	public String label() {

		return label;
	}

	public String url() {

		return url;
	}

	public boolean isCloud() {

		return cloud;
	}

	public String resolve(String file) {

		if(cloud) {
			/*
			 * Skip the scheme and the bucket, e.g., "gs://blast-db/".
			 */
			String path = file.substring(file.indexOf("://") + 3);
			return url + path.substring(path.indexOf('/') + 1);
		}
		return url + file.substring(file.lastIndexOf('/') + 1);
	}
}
