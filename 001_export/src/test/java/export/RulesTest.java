/*
 * Checks single rules of the program directly, against the same shared window and server that
 * JobsTest uses: how history lines are parsed and filtered, how a CAD date is compared with the
 * server DRM's file time, which CAD folders plugin and help files go to per language, which data
 * parts the cleaner removes, how a missing settings file is made, and how connect.cfg sets the
 * proxy properties. Tests that change shared files or properties put them back in finally blocks.
 */
package export;

import static export.Program.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest {

	static Export export;

	@BeforeClass
	public static void startProgram() throws Exception {
		export = start();
	}

	@Test
	public void historyLineFieldsAndErrorFlag() throws Exception {
		// The saved lines are written back in finally, so later tests see the history unchanged.
		List<String> saved = log();
		// The first fields test flag parsing: TRUE counts as an error, yes does not, and the text
		// null becomes a null status detail.
		write("res/history.log", "TRUE|errorwarning|01.02.2026 10:00:00  |P1|L1|D1|S1|Upload Error|Could not upload Part|0\n"
			+ "false|ok|02.02.2026 11:00:00  |P2|L2|D2|S2|Upload successful|null|0\n"
			+ "yes|okdrm|03.02.2026 12:00:00  |P3|L3|D3|S3|Upload (Symbol) successful -> DRM updated|not an error|S\n");
		History all = new History(export, export.jarpath, false), errors = new History(export, export.jarpath, true);
		try {
			// logjoblist holds lines newest first, so index 2 is the file's first line and index 0
			// its last.
			Job error = all.logjoblist.get(2), symbol = all.logjoblist.get(0);
			assertEquals(Arrays.asList(true, "errorwarning", "01.02.2026 10:00:00  ", "P1", "L1", "D1", "S1", "Upload Error", "Could not upload Part", "0"),
				Arrays.asList(error.logerror, error.icontype, error.logtime, error.project, error.layer, error.db, error.server, error.logstatus, error.logstatusinfo, error.sym));
			assertFalse(symbol.logerror);
			assertNull(symbol.logstatusinfo);
			assertEquals(3, all.dmodel.getRowCount());
			assertEquals("03.02.2026 12:00:00  ", all.dmodel.getValueAt(0, 1));
			// The error window keeps only the line flagged as an error.
			assertEquals(1, errors.dmodel.getRowCount());
			assertEquals("P1", errors.dmodel.getValueAt(0, 2));
			// a symbol upload's details name no project or layer
			SwingUtilities.invokeAndWait(() -> all.logtable.setRowSelectionInterval(0, 0));
			waitFor("the entry's details", () -> all.infoarea.getText().contains("Symbolupload"));
			assertFalse(all.infoarea.getText().contains("P3"));
			assertFalse(all.infoarea.getText().contains("not an error"));
		}
		finally {
			all.dispose();
			errors.dispose();
			write("res/history.log", saved.isEmpty() ? "" : String.join("\n", saved) + "\n");
		}
	}

	/**
	 * Builds a job carrying only the server and the CAD date and time, and returns whether
	 * checkDRMDate finds them not older than the modification time of the server's drm.cfg.
	 */
	static boolean drmCurrent(String caddate, String cadtime) {
		Job job = new Job("0", "");
		job.set_server(url);
		job.set_caddate(caddate);
		job.set_cadtime(cadtime);
		return export.checkDRMDate(job);
	}

	@Test
	public void drmDateComparison() throws Exception {
		File drm = new File(server, "drm.cfg");
		long saved = drm.lastModified();
		// The cases bracket the set file time: the same second counts as current, one second
		// earlier does not, and a later day of an earlier month is older while an earlier day of a
		// later month is newer, so the whole date is compared, not the day field alone.
		drm.setLastModified(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse("05.03.2026 12:30:00").getTime());
		try {
			assertTrue(drmCurrent("05.03.2026", "12:30:00"));
			assertFalse(drmCurrent("05.03.2026", "12:29:59"));
			assertFalse(drmCurrent("05.03.2026", "11:00:00"));
			assertTrue(drmCurrent("05.03.2026", "13:00:00"));
			assertFalse(drmCurrent("06.02.2026", "23:00:00"));
			assertTrue(drmCurrent("04.05.2026", "00:00:00"));
		}
		finally {
			drm.setLastModified(saved);
		}
	}

	@Test
	public void connectionFoldersByLanguage() throws Exception {
		File cad = Files.createTempDirectory("cad").toFile();
		// Each row gives language, folder asked for, folder the plugin file must land in, and help
		// folder: English sends RWeiterungen to Plug-Ins and Masken to Workspaces, passes other
		// names through, and uses Plug-Ins/Data/Database; German keeps the asked folder and uses
		// RWeiterungen/Daten/Database.
		String[][] expected = {
			{"EN", "RWeiterungen", "Plug-Ins", "Plug-Ins/Data/Database"},
			{"EN", "Masken", "Workspaces", "Plug-Ins/Data/Database"},
			{"EN", "Other", "Other", "Plug-Ins/Data/Database"},
			{"DE", "RWeiterungen", "RWeiterungen", "RWeiterungen/Daten/Database"},
			{"DE", "Masken", "Masken", "RWeiterungen/Daten/Database"}};
		for (String[] e : expected) {
			new File(cad, e[1]).mkdirs();
			new File(cad, e[3]).mkdirs();
		}
		// The English targets are made too, since no row's asked folder creates them.
		new File(cad, "Plug-Ins").mkdir();
		new File(cad, "Workspaces").mkdir();
		try {
			for (String[] e : expected) {
				Connection con = new Connection(url + "/", cad.getPath() + "/", e[0]);
				con.getPluginFile("export_mask.txt", e[1]);
				con.getHelpFile("VW_content_EN.htm");
				// Deleting the expected file both proves it arrived there and clears the way for
				// the next row.
				assertTrue(e[0] + " " + e[1], new File(cad, e[2] + "/export_mask.txt").delete());
				assertTrue(e[0] + " help", new File(cad, e[3] + "/VW_content_EN.htm").delete());
			}
		}
		finally {
			delete(cad);
		}
	}

	@Test
	public void cleanerKeepsLaterBatchesAndOtherFiles() throws Exception {
		File app = Files.createTempDirectory("app").toFile(), data = new File(app, "CIData");
		data.mkdir();
		for (String name : new String[] {"11_1.html", "12_2.html", "13_1.html", "12_1.txt"})
			new File(data, name).createNewFile();
		try {
			// With null nothing is removed; with 12 the .html parts of ids up to and including 12
			// go, while 13_1.html and the .txt file stay.
			new Cleaner(app.getPath() + "/").cleanData(null);
			assertEquals(4, data.list().length);
			new Cleaner(app.getPath() + "/").cleanData("12");
			assertEquals(new HashSet<String>(Arrays.asList("13_1.html", "12_1.txt")), new HashSet<String>(Arrays.asList(data.list())));
		}
		finally {
			delete(app);
		}
	}

	@Test
	public void settingsMadeWhenMissingAndPauseRestored() throws Exception {
		File settings = new File("res/settings.cfg");
		// Without a settings file readSettings writes the defaults: not paused, both confirmations
		// on.
		settings.delete();
		export.readSettings();
		assertEquals("false|true|true", read(settings));
		assertFalse(export.paused);
		write("res/settings.cfg", "true|true|true");
		// A stored pause is restored with its label and large icon; play clears it again.
		export.readSettings();
		assertTrue(export.paused);
		assertEquals("Pause", export.minitext.getText());
		assertSame(export.bigpause_icon, export.bigimage.getIcon());
		button("play.button").doClick();
		assertEquals("false|true|true", read(settings));
	}

	@Test
	public void connectDataProxyOffOnAndAuthentication() throws Exception {
		// Clears the proxy properties so the FALSE case starts from none set.
		for (String key : new String[] {"proxyHost", "proxyPort", "proxyUserName", "proxyPassword"})
			System.clearProperty(key);
		try {
			write("DRMs/connect.cfg", "FALSE\n");
			export.getConnectData();
			assertNull(System.getProperty("proxyHost"));
			write("DRMs/connect.cfg", "TRUE\n127.0.0.1\n" + port + "\n");
			export.getConnectData();
			// Host and port alone leave the user name unset; two further lines supply user name
			// and password.
			assertEquals(Arrays.asList("127.0.0.1", String.valueOf(port), null), Arrays.asList(System.getProperty("proxyHost"), System.getProperty("proxyPort"), System.getProperty("proxyUserName")));
			write("DRMs/connect.cfg", "TRUE\n127.0.0.1\n" + port + "\nuser\nsecret\n");
			export.getConnectData();
			assertEquals(Arrays.asList("user", "secret"), Arrays.asList(System.getProperty("proxyUserName"), System.getProperty("proxyPassword")));
		}
		finally {
			write("DRMs/connect.cfg", "FALSE\n");
			System.clearProperty("proxyUserName");
			System.clearProperty("proxyPassword");
		}
	}
}
