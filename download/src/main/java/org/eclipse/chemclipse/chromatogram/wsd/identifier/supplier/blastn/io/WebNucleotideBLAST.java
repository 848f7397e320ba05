package org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.io;

public class WebNucleotideBLAST {

	private WebNucleotideBLAST() {

	}

	/**
	 * Identifies this client to the NCBI services and their mirrors.
	 */
	public static String getUserAgent() {

		return "NucleotideBLAST/1.0 (Java " + System.getProperty("java.version") + ")";
	}
}
