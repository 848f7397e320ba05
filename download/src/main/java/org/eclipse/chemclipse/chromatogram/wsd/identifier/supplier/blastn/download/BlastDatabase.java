/*
 * One entry of a mirror's BLAST database metadata JSON, mapped by Jackson ignoring unknown fields;
 * the downloader also writes it back as the local installation record.
 */
package org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public record BlastDatabase(@JsonProperty("dbname") String name, @JsonProperty("dbtype") String type, @JsonProperty("description") String description, @JsonProperty("last-updated") String lastUpdated, @JsonProperty("number-of-volumes") int volumes, @JsonProperty("bytes-total") long size, @JsonProperty("bytes-total-compressed") long compressedSize, @JsonProperty("files") List<String> files) {

	/**
	 * Compressed size when positive, else the uncompressed size.
	 */
	public long downloadSize() {

		return compressedSize > 0 ? compressedSize : size;
	}
}
