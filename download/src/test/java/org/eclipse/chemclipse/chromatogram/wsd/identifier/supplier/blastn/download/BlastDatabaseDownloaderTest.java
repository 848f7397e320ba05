/*
 * Exercises the downloader against a local HTTPS server that serves a shared temporary mirror
 * folder. The tests cover listing databases from each mirror's metadata, downloading and checking
 * volumes, and deciding installation status from the files in a per-test target folder. Each test
 * first lays out metadata and gzip tar volumes in the mirror, then calls the downloader and
 * inspects the target folder.
 */
package org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpsServer;

import stubs.MirrorServer;

/**
 * Runs against the mirror stand-in, which serves the mirror folder on 127.0.0.1:443.
 */
class BlastDatabaseDownloaderTest {

	/**
	 * Release timestamp, without a zone, used in every database record and metadata entry here.
	 */
	private static final String RELEASE = "2024-05-01T10:00:00";
	/**
	 * Instant stamped on the files inside each volume; extraction is expected to keep it.
	 */
	private static final Instant RELEASE_TIME = Instant.parse("2024-05-01T09:00:00Z");
	/**
	 * Static, so the one server started before all tests serves a single mirror folder that every
	 * test adds to.
	 */
	@TempDir
	static Path mirror;
	private static HttpsServer server;
	@TempDir
	Path folder;

	@BeforeAll
	static void startMirror() throws Exception {

		server = MirrorServer.start(mirror);
	}

	@AfterAll
	static void stopMirror() {

		server.stop(0);
	}

	@Test
	void listsNucleotideDatabasesAndTaxdbSortedIgnoringCase() throws IOException {

		String json = "[" + entry("nt") + "," + entry("ITS_RefSeq_Fungi") + ",{\"dbname\":\"swissprot\",\"dbtype\":\"Protein\"},{\"dbname\":\"taxdb\",\"dbtype\":\"Taxonomy\"}," + entry("env_nt") + "]";
		// Mirror.NCBI reads the list from blast/db. Mirror.GCS first reads blast-db/latest-dir for
		// the release folder, whose trailing newline must be ignored, and then reads the list in
		// that folder.
		write("blast/db/blastdb-metadata-1-1.json", json);
		write("blast-db/latest-dir", "2024-05-01\n");
		write("blast-db/2024-05-01/blastdb-metadata-1-1.json", json);
		for(Mirror mirror : List.of(Mirror.NCBI, Mirror.GCS)) {
			List<String> names = BlastDatabaseDownloader.getNucleotideDatabases(mirror).stream().map(BlastDatabase::name).toList();
			assertEquals(List.of("env_nt", "ITS_RefSeq_Fungi", "nt", "taxdb"), names, mirror.name());
		}
	}

	@Test
	void downloadsVerifiesExtractsAndSkipsUnchangedVolumes() throws IOException {

		// Each listed file location is expected to map to the same path under the mirror folder,
		// so the volumes are written there.
		BlastDatabase database = database("nt", "ftp://ftp.ncbi.nlm.nih.gov/blast/db/nt.00.tar.gz", "ftp://ftp.ncbi.nlm.nih.gov/blast/db/nt.01.tar.gz");
		volume("blast/db/nt.00.tar.gz", "nt.ndb");
		volume("blast/db/nt.01.tar.gz", "nt.01.nsq");
		BlastDatabaseDownloader.download(database, folder.toFile(), Mirror.NCBI, new NullProgressMonitor());
		assertEquals("nt.ndb", Files.readString(folder.resolve("nt.ndb")));
		// The extracted file keeps the time stamped in its tar entry, which lets the status check
		// below report it as current.
		assertEquals(RELEASE_TIME, Files.getLastModifiedTime(folder.resolve("nt.ndb")).toInstant());
		// Each downloaded volume leaves an .md5 file in the two-space checksum format beside the
		// extracted files.
		assertTrue(Files.readString(folder.resolve("nt.01.tar.gz.md5")).endsWith("  nt.01.tar.gz\n"));
		assertTrue(Files.exists(folder.resolve("nt-nucl-metadata.json")));
		assertEquals(InstallationStatus.UP_TO_DATE, BlastDatabaseDownloader.getStatus(database, folder.toFile()));
		// A second download finds the stored .md5 files matching and extracts nothing again.
		Files.delete(folder.resolve("nt.ndb"));
		BlastDatabaseDownloader.download(database, folder.toFile(), Mirror.NCBI, new NullProgressMonitor());
		assertFalse(Files.exists(folder.resolve("nt.ndb")));
	}

	@Test
	void rejectsVolumeThatDoesNotMatchItsChecksum() throws IOException {

		volume("blast/db/bad.00.tar.gz", "bad.ndb");
		// A checksum, in the same format, that the volume's content does not match.
		write("blast/db/bad.00.tar.gz.md5", "0123456789abcdef0123456789abcdef  bad.00.tar.gz\n");
		BlastDatabase database = database("bad", "ftp://ftp.ncbi.nlm.nih.gov/blast/db/bad.00.tar.gz");
		assertThrows(IOException.class, () -> BlastDatabaseDownloader.download(database, folder.toFile(), Mirror.FUNET, new NullProgressMonitor()));
		// Besides the exception, nothing may be left behind: no partial volume, no extracted file
		// and no .md5.
		try(var files = Files.list(folder)) {
			assertEquals(List.of(), files.toList());
		}
	}

	@Test
	void downloadsFromCloudMirrorsVerifiedByHeaders() throws IOException {

		// Each cloud bucket name becomes the first path segment under the mirror folder.
		volume("blast-db/2024-05-01/16S.tar.gz", "16S.ndb");
		volume("ncbi-blast-databases/2024-05-01/16S.tar.gz", "16S.ndb");
		for(String file : List.of("gs://blast-db/2024-05-01/16S.tar.gz", "s3://ncbi-blast-databases/2024-05-01/16S.tar.gz")) {
			// gs locations go to Mirror.GCS and s3 locations to Mirror.AWS, each into its own
			// subfolder so the two downloads cannot mix.
			Mirror cloud = file.startsWith("gs") ? Mirror.GCS : Mirror.AWS;
			Path target = Files.createDirectory(folder.resolve(cloud.name()));
			BlastDatabaseDownloader.download(database("16S", file), target.toFile(), cloud, new NullProgressMonitor());
			// Cloud volumes are kept byte for byte as the archive, not extracted. Both cases
			// compare against the blast-db copy, which was written with the same single entry.
			assertArrayEquals(Files.readAllBytes(mirror.resolve("blast-db/2024-05-01/16S.tar.gz")), Files.readAllBytes(target.resolve("16S.tar.gz")));
			assertTrue(Files.exists(target.resolve("16S-nucl-metadata.json")));
		}
	}

	@Test
	void statusFollowsIndexFileOrMetadata() throws IOException {

		BlastDatabase database = database("nt");
		assertEquals(InstallationStatus.NOT_INSTALLED, BlastDatabaseDownloader.getStatus(database, folder.toFile()));
		Path index = Files.writeString(folder.resolve("nt.ndb"), "");
		// An index stamped ten hours before RELEASE_TIME counts as outdated, and one stamped eight
		// hours before it (next line) as current, so the check is coarser than the exact release
		// instant.
		Files.setLastModifiedTime(index, FileTime.from(Instant.parse("2024-04-30T23:00:00Z")));
		assertEquals(InstallationStatus.UPDATE_AVAILABLE, BlastDatabaseDownloader.getStatus(database, folder.toFile()));
		Files.setLastModifiedTime(index, FileTime.from(Instant.parse("2024-05-01T01:00:00Z")));
		assertEquals(InstallationStatus.UP_TO_DATE, BlastDatabaseDownloader.getStatus(database, folder.toFile()));
		// taxdb has no .ndb index; its presence is read from taxdb.btd.
		Files.setLastModifiedTime(Files.writeString(folder.resolve("taxdb.btd"), ""), FileTime.from(RELEASE_TIME));
		assertEquals(InstallationStatus.UP_TO_DATE, BlastDatabaseDownloader.getStatus(database("taxdb"), folder.toFile()));
		// The metadata file, once written, decides over the index file.
		ObjectMapper objectMapper = new ObjectMapper();
		// Metadata one month older than the release reports an update even though the index is
		// current; one month newer reports up to date.
		objectMapper.writeValue(folder.resolve("nt-nucl-metadata.json").toFile(), new BlastDatabase("nt", "Nucleotide", "", "2024-04-01T00:00:00", 1, 0, 0, List.of()));
		assertEquals(InstallationStatus.UPDATE_AVAILABLE, BlastDatabaseDownloader.getStatus(database, folder.toFile()));
		objectMapper.writeValue(folder.resolve("nt-nucl-metadata.json").toFile(), new BlastDatabase("nt", "Nucleotide", "", "2024-06-01T00:00:00", 1, 0, 0, List.of()));
		assertEquals(InstallationStatus.UP_TO_DATE, BlastDatabaseDownloader.getStatus(database, folder.toFile()));
	}

	private static String entry(String name) {

		// One Nucleotide metadata entry with the shared release and an empty file list.
		return "{\"dbname\":\"" + name + "\",\"dbtype\":\"Nucleotide\",\"last-updated\":\"" + RELEASE + "\",\"files\":[]}";
	}

	private static BlastDatabase database(String name, String... files) {

		return new BlastDatabase(name, "Nucleotide", name, RELEASE, files.length, 2_000, 1_000, List.of(files));
	}

	private static void write(String path, String content) throws IOException {

		Files.createDirectories(mirror.resolve(path).getParent());
		Files.writeString(mirror.resolve(path), content);
	}

	/**
	 * Writes a volume holding one file whose content is its name, dated at the release.
	 */
	private static void volume(String path, String name) throws IOException {

		Files.createDirectories(mirror.resolve(path).getParent());
		byte[] content = name.getBytes(StandardCharsets.US_ASCII);
		try(OutputStream file = Files.newOutputStream(mirror.resolve(path)); TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(file))) {
			// The size must be set before putArchiveEntry, because the tar header carries it and
			// writing more bytes than declared fails.
			TarArchiveEntry entry = new TarArchiveEntry(name);
			entry.setSize(content.length);
			entry.setModTime(RELEASE_TIME.toEpochMilli());
			tar.putArchiveEntry(entry);
			tar.write(content);
			tar.closeArchiveEntry();
		}
	}
}
