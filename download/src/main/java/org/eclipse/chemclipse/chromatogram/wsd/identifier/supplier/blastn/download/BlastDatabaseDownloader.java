/*
 * Lists, checks and installs BLAST nucleotide databases from a chosen Mirror.
 * getNucleotideDatabases reads the mirror's JSON metadata into BlastDatabase records. download
 * fetches each listed file: regular mirrors go through downloadVolume, which verifies a published
 * MD5 and unpacks the tar.gz; cloud mirrors go through downloadFile, which stores the file after
 * checking the hash the server reports. The database's metadata is written to the folder only
 * after every file succeeds, and getStatus reads that file, or else an index file's date.
 */
package org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.BasicHttpClientResponseHandler;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpStatus;
import org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.io.WebNucleotideBLAST;
import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class BlastDatabaseDownloader {

	private static final Logger logger = Logger.getLogger(BlastDatabaseDownloader.class);
	//
	private static final String METADATA = "blastdb-metadata-1-1.json";
	/**
	 * Suffix of the per-database JSON file written after a complete download and read back by
	 * getStatus, e.g. nt gives nt-nucl-metadata.json.
	 */
	private static final String METADATA_NUCLEOTIDE = "-nucl-metadata.json";
	private static final String LATEST_DIR = "latest-dir";
	private static final String TYPE_NUCLEOTIDE = "Nucleotide";
	private static final String TAXDB = "taxdb";
	/**
	 * Suffix of the checksum file fetched alongside each volume and kept locally as the record of
	 * what is already installed.
	 */
	private static final String MD5 = ".md5";
	/**
	 * Index suffixes used by getStatus when no metadata file exists: .btd for taxdb, .ndb for
	 * every other database.
	 */
	private static final String INDEX = ".ndb";
	private static final String INDEX_TAXDB = ".btd";
	//
	private static final int BUFFER_SIZE = 65536;
	private static final long PROGRESS_INTERVAL = 1_000;
	//
	private static final ObjectMapper objectMapper = new ObjectMapper();

	private BlastDatabaseDownloader() {

	}

	/**
	 * Keeps Nucleotide databases plus taxdb, sorted by name ignoring case. The response handler
	 * throws for non-success statuses, so a missing file surfaces as an IOException.
	 */
	public static List<BlastDatabase> getNucleotideDatabases(Mirror mirror) throws IOException {

		try(CloseableHttpClient client = createClient()) {
			String location = mirror.url();
			if(mirror.isCloud()) {
				/*
				 * Cloud mirrors name the current release folder in the "latest-dir" file.
				 */
				location = location + client.execute(createRequest(location + LATEST_DIR), new BasicHttpClientResponseHandler()).trim() + "/";
			}
			String json = client.execute(createRequest(location + METADATA), new BasicHttpClientResponseHandler());
			List<BlastDatabase> databases = objectMapper.readValue(json, new TypeReference<List<BlastDatabase>>() {
			});
			return databases.stream().filter(d -> TYPE_NUCLEOTIDE.equals(d.type()) || TAXDB.equals(d.name())).sorted(Comparator.comparing(BlastDatabase::name, String.CASE_INSENSITIVE_ORDER)).toList();
		}
	}

	/**
	 * Decides in two stages: a metadata file left by download is checked first; without it, the
	 * index file's modification date is compared with the mirror's last-updated date.
	 */
	public static InstallationStatus getStatus(BlastDatabase database, File folder) {

		File metadata = new File(folder, database.name() + METADATA_NUCLEOTIDE);
		if(metadata.exists()) {
			try {
				BlastDatabase installed = objectMapper.readValue(metadata, BlastDatabase.class);
				// Plain string comparison of the last-updated values; a null on either side falls
				// through to UPDATE_AVAILABLE.
				if(database.lastUpdated() != null && installed.lastUpdated() != null && installed.lastUpdated().compareTo(database.lastUpdated()) >= 0) {
					return InstallationStatus.UP_TO_DATE;
				}
			} catch(IOException e) {
				// An unreadable metadata file is logged and treated as needing an update.
				logger.warn(e);
			}
			return InstallationStatus.UPDATE_AVAILABLE;
		}
		/*
		 * Volume files like nt.00.tar.gz are not kept on disk post-installation.
		 * So check only for the index file, nt.ndb.
		 */
		File index = new File(folder, database.name() + (TAXDB.equals(database.name()) ? INDEX_TAXDB : INDEX));
		if(!index.exists()) {
			return InstallationStatus.NOT_INSTALLED;
		}
		if(database.lastUpdated() != null) {
			try {
				// extract stamps files with the archive entry's time, so this is the date of the
				// installed data, taken in UTC.
				LocalDate installed = LocalDate.ofInstant(Instant.ofEpochMilli(index.lastModified()), ZoneOffset.UTC);
				// Expects an ISO local date-time; only the day is compared, so an index from the
				// same day counts as current, and an unparsable date ends in UPDATE_AVAILABLE.
				LocalDate available = LocalDateTime.parse(database.lastUpdated()).toLocalDate();
				if(!installed.isBefore(available)) {
					return InstallationStatus.UP_TO_DATE;
				}
			} catch(DateTimeParseException e) {
				logger.warn(e);
			}
		}
		return InstallationStatus.UPDATE_AVAILABLE;
	}

	/**
	 * One progress unit per listed file. A regular-mirror volume is skipped when its local .md5
	 * file already holds the remote checksum, so a rerun after a failure resumes at the first
	 * incomplete volume.
	 */
	public static void download(BlastDatabase database, File folder, Mirror mirror, IProgressMonitor monitor) throws IOException {

		SubMonitor subMonitor = SubMonitor.convert(monitor, "Download " + database.name(), database.files().size());
		Files.createDirectories(folder.toPath());
		try(CloseableHttpClient client = createClient()) {
			for(String file : database.files()) {
				subMonitor.checkCanceled();
				String url = mirror.resolve(file);
				String fileName = url.substring(url.lastIndexOf('/') + 1);
				subMonitor.subTask(fileName);
				if(mirror.isCloud()) {
					downloadFile(client, url, fileName, folder.toPath(), subMonitor.split(1));
					continue;
				}
				String checksum = getChecksum(client, url + MD5);
				File checksumFile = new File(folder, fileName + MD5);
				if(checksumFile.exists() && checksum.equals(readChecksum(checksumFile))) {
					/*
					 * Nothing to do.
					 */
					subMonitor.worked(1);
				} else {
					downloadVolume(client, url, fileName, checksum, folder.toPath(), subMonitor.split(1));
					// Written only after a verified download and extraction, in md5sum layout
					// "hash  name", so an interrupted volume is retried next time.
					Files.writeString(checksumFile.toPath(), checksum + "  " + fileName + "\n", StandardCharsets.US_ASCII);
				}
			}
		}
		// Reached only if every file succeeded; getStatus then compares this stored lastUpdated
		// with the mirror's.
		objectMapper.writeValue(new File(folder, database.name() + METADATA_NUCLEOTIDE), database);
	}

	/**
	 * Splits its monitor 9:1 between download and extraction. The archive goes to a temporary file
	 * in the target folder, its MD5 is compared ignoring case, and the temporary file is deleted
	 * in every outcome.
	 */
	private static void downloadVolume(CloseableHttpClient client, String url, String fileName, String checksum, Path folder, IProgressMonitor monitor) throws IOException {

		SubMonitor subMonitor = SubMonitor.convert(monitor, 10);
		Path archive = Files.createTempFile(folder, "blastdb", ".tar.gz"); // NON-NLS
		try {
			HttpGet request = createRequest(url);
			// The handler returns the digest computed while streaming, so the body is read only
			// once.
			String actualChecksum = client.execute(request, response -> {
				if(response.getCode() == HttpStatus.SC_OK) {
					return save(request, response.getEntity(), archive, fileName, subMonitor.split(9));
				}
				throw new IOException("Failed to download " + url + ": " + response.getCode() + " " + response.getReasonPhrase()); // NON-NLS
			});
			if(!checksum.equalsIgnoreCase(actualChecksum)) {
				throw new IOException("Checksum mismatch for " + url); // NON-NLS
			}
			subMonitor.subTask("Extract " + fileName);
			extract(archive, folder, subMonitor.split(1));
		} finally {
			Files.deleteIfExists(archive);
		}
	}

	/**
	 * Cloud files are stored as delivered, without extraction. The body lands in a .part file and
	 * is moved to its final name, replacing any older copy, only after the checksum passes; with
	 * no server checksum the file is accepted unchecked.
	 */
	private static void downloadFile(CloseableHttpClient client, String url, String fileName, Path folder, IProgressMonitor monitor) throws IOException {

		Path download = Files.createTempFile(folder, "blastdb", ".part"); // NON-NLS
		try {
			HttpGet request = createRequest(url);
			client.execute(request, response -> {
				if(response.getCode() != HttpStatus.SC_OK) {
					throw new IOException("Failed to download " + url + ": " + response.getCode() + " " + response.getReasonPhrase()); // NON-NLS
				}
				String checksum = getCloudChecksum(response);
				String actualChecksum = save(request, response.getEntity(), download, fileName, monitor);
				if(checksum != null && !checksum.equalsIgnoreCase(actualChecksum)) {
					throw new IOException("Checksum mismatch for " + url); // NON-NLS
				}
				return null;
			});
			Files.move(download, folder.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			Files.deleteIfExists(download);
		}
	}

	/**
	 * Returns a hex MD5 or null, e.g. an x-goog-hash header "crc32c=...,md5=<base64>" yields the
	 * base64 part decoded to 16 bytes and printed as 32 hex digits.
	 */
	private static String getCloudChecksum(HttpResponse response) {

		/*
		 * Google Cloud Storage provides the MD5 hash in its response headers:
		 */
		for(Header header : response.getHeaders("x-goog-hash")) {
			for(String hash : header.getValue().split(",")) {
				String value = hash.trim();
				if(value.startsWith("md5=")) {
					return HexFormat.of().formatHex(Base64.getDecoder().decode(value.substring(4)));
				}
			}
		}
		/*
		 * Otherwise fall back to the ETag.
		 */
		Header eTag = response.getFirstHeader("ETag");
		if(eTag != null) {
			String value = eTag.getValue().replace("\"", ""); // NON-NLS
			/*
			 * Discard in case of S3 multipart uploads which may produce ETags
			 * like cfi41792279d-2.
			 */
			if(value.matches("[0-9a-fA-F]{32}")) { // NON-NLS
				return value;
			}
		}
		/*
		 * No checksum available.
		 */
		return null;
	}

	/**
	 * Streams the entity to the path while a DigestInputStream feeds every byte into MD5,
	 * returning the hex digest. Progress is counted in 1 kB units sized from Content-Length; an
	 * unknown length (negative) gives a single unit.
	 */
	private static String save(HttpGet request, HttpEntity entity, Path archive, String fileName, IProgressMonitor monitor) throws IOException {

		long size = entity.getContentLength();
		// e.g. 5,000,000 bytes gives 4882 units; the cap keeps the cast within int for very large
		// files.
		SubMonitor subMonitor = SubMonitor.convert(monitor, (int)Math.min(Integer.MAX_VALUE, Math.max(1, size / 1024)));
		MessageDigest messageDigest = getMessageDigest();
		try(InputStream inputStream = new DigestInputStream(entity.getContent(), messageDigest); OutputStream outputStream = Files.newOutputStream(archive)) {
			byte[] buffer = new byte[BUFFER_SIZE];
			long bytes = 0;
			long reported = 0;
			long intervalStart = System.currentTimeMillis();
			long intervalBytes = 0;
			int read;
			while((read = inputStream.read(buffer)) != -1) {
				if(subMonitor.isCanceled()) {
					// Cancelling the request stops the transfer before OperationCanceledException
					// unwinds through the handler.
					request.cancel();
					throw new OperationCanceledException();
				}
				outputStream.write(buffer, 0, read);
				bytes += read;
				// Only whole kilobytes gained since the last call are reported, e.g. going from
				// 1,500 to 70,000 bytes reports 68 - 1 = 67 units.
				subMonitor.worked((int)(bytes / 1024 - reported)); // 1kB per worked
				reported = bytes / 1024;
				long elapsed = System.currentTimeMillis() - intervalStart;
				if(elapsed >= PROGRESS_INTERVAL) {
					// Bytes per second over the interval, e.g. 3,000,000 bytes in 1,500 ms gives
					// 2,000,000, shown as 2.0 MB/s.
					long speed = (bytes - intervalBytes) * 1_000 / elapsed;
					subMonitor.subTask(fileName + ": " + formatSize(bytes) + " of " + formatSize(size) + " (" + formatSize(speed) + "/s)"); // NON-NLS
					// Advancing by elapsed starts the next interval exactly where this one ended.
					intervalStart += elapsed;
					intervalBytes = bytes;
				}
			}
		}
		return HexFormat.of().formatHex(messageDigest.digest());
	}

	/**
	 * Decimal units with one decimal place: 1,500,000,000 gives 1.5 GB, 2,500,000 gives 2.5 MB.
	 */
	public static String formatSize(long bytes) {

		if(bytes >= 1_000_000_000) {
			return String.format("%.1f GB", bytes / 1_000_000_000d); // NON-NLS
		}
		return String.format("%.1f MB", bytes / 1_000_000d); // NON-NLS
	}

	/*
	 * Unpacks the archive within the database folder. Entries resolving
	 * outside of the folder are rejected.
	 */
	private static void extract(Path archive, Path folder, IProgressMonitor monitor) throws IOException {

		SubMonitor subMonitor = SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN);
		Path root = folder.toAbsolutePath().normalize();
		try(TarArchiveInputStream tarInputStream = new TarArchiveInputStream(new GzipCompressorInputStream(new BufferedInputStream(Files.newInputStream(archive))))) {
			TarArchiveEntry entry;
			while((entry = tarInputStream.getNextEntry()) != null) {
				// Directories and other non-file entries are skipped; parent folders are created
				// on demand below.
				if(!entry.isFile()) {
					continue;
				}
				Path target = root.resolve(entry.getName()).normalize();
				// e.g. an entry ../x normalizes outside root and is rejected before anything is
				// written.
				if(!target.startsWith(root)) {
					throw new IOException("Invalid archive entry: " + entry.getName()); // NON-NLS
				}
				Files.createDirectories(target.getParent());
				try(OutputStream outputStream = Files.newOutputStream(target)) {
					byte[] buffer = new byte[BUFFER_SIZE];
					int read;
					while((read = tarInputStream.read(buffer)) != -1) {
						subMonitor.checkCanceled();
						outputStream.write(buffer, 0, read);
					}
				}
				// Copies the archive's timestamp, which getStatus later compares with the mirror's
				// last-updated date.
				Files.setLastModifiedTime(target, entry.getLastModifiedTime());
			}
		}
	}

	private static String getChecksum(CloseableHttpClient client, String url) throws IOException {

		return parseChecksum(client.execute(createRequest(url), new BasicHttpClientResponseHandler()));
	}

	/**
	 * An empty string on read failure does not match a real checksum, so the volume is downloaded
	 * again.
	 */
	private static String readChecksum(File file) {

		try {
			return parseChecksum(Files.readString(file.toPath(), StandardCharsets.US_ASCII));
		} catch(IOException e) {
			logger.warn(e);
			return "";
		}
	}

	/**
	 * First whitespace-separated token, lowercased: "ABC123  nt.00.tar.gz\n" gives abc123.
	 */
	private static String parseChecksum(String content) {

		return content.trim().split("\\s+")[0].toLowerCase();
	}

	private static MessageDigest getMessageDigest() throws IOException {

		try {
			return MessageDigest.getInstance("MD5");
		} catch(NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * With compression off, the MD5 is computed over the exact bytes the server hashed.
	 */
	private static CloseableHttpClient createClient() {

		/*
		 * Downloads are stored as received, without content decompression.
		 */
		return HttpClients.custom().disableContentCompression().build();
	}

	private static HttpGet createRequest(String url) {

		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("User-Agent", WebNucleotideBLAST.getUserAgent());
		return httpGet;
	}
}
