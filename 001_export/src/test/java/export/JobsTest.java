/*
 * Drives the running program end to end, one test per job, through the Program helpers: each test
 * writes batch and data files as the CAD side does, waits for the batch file to vanish and the
 * upload thread to end, then checks the table, icons, history lines, settings file and server
 * folders. All tests share the one Export window started once, so the alphabetical method order
 * fixed on the class matters, since later jobs inherit the pause state, dialog flags and server
 * that earlier ones leave. History lines are split on the pipe and read by position: error flag,
 * icon type, time, project, layer, database, server, status, status detail, symbol flag.
 */
package export;

import static export.Program.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jeta.forms.components.panel.FormPanel;

/** One test a job of ../shared/JOBS.md, numbered as there. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	/**
	 * The one program window, shared by every test and set once before the first.
	 */
	static Export export;
	/**
	 * Holds three pipe-separated flags; the values the jobs expect show the order paused, ask
	 * before delete, ask before close.
	 */
	static final File settings = new File("res/settings.cfg");

	@BeforeClass
	public static void startProgram() throws Exception {
		export = start();
	}

	/**
	 * The pipe sits in a character class because a bare | in a regex is alternation and would
	 * split between every character.
	 */
	static String[] fields(String logline) {
		return logline.split("[|]");
	}

	/**
	 * Reads every drawing file the server wrote; a missing drawings folder gives an empty list
	 * instead of failing.
	 */
	static List<String> drawings() throws Exception {
		List<String> all = new ArrayList<String>();
		File[] files = new File(server, "drawings").listFiles();
		for (File f : files == null ? new File[0] : files)
			all.add(read(f));
		return all;
	}

	/**
	 * Names of the part folders the server still keeps under layers; empty when none are left or
	 * the folder is missing.
	 */
	static String[] partsOnServer() {
		String[] layers = new File(server, "layers").list();
		return layers == null ? new String[0] : layers;
	}

	/**
	 * Selects on the event thread, then polls until the program has recorded the row in
	 * selectedrow, so the caller's next step sees the selection.
	 */
	static void select(int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> export.qtable.setRowSelectionInterval(row, row));
		waitFor("row " + row + " to be selected", () -> export.selectedrow == row);
	}

	/**
	 * Returns the last showing History in Window.getWindows, or null; the tests dispose each
	 * History they open, so the one just opened is the one found.
	 */
	static History newestHistory() {
		History newest = null;
		for (Window w : Window.getWindows())
			if (w instanceof History && w.isShowing())
				newest = (History) w;
		return newest;
	}

	/**
	 * Finds the clear button by its form name inside the first content component, which must be a
	 * FormPanel.
	 */
	static JButton clearButton(History h) {
		return (JButton) ((FormPanel) h.getContentPane().getComponent(0)).getComponentByName("hisdel.button");
	}

	@Test
	public void job01_start() throws Exception {
		assertTrue(export.isShowing());
		// jarpath must be the working directory with a trailing slash, since the program is
		// started from its own folder.
		assertEquals(new File("").getAbsolutePath() + "/", export.jarpath);
		assertTrue(export.infoarea.getText().contains("App.Path: " + export.jarpath));
		assertFalse(export.paused);
		// Both confirmation dialogs are on at start, and no proxy is set.
		assertTrue(export.show_deletedialog && export.show_closedialog);
		assertNull(System.getProperty("proxyHost"));
	}

	@Test
	public void job02_queue() throws Exception {
		// Rows are copied as they are inserted; the job object is taken on the first later change
		// once the queue holds it, so its parsed fields can be checked after the upload.
		List<Object[]> rows = new ArrayList<Object[]>();
		Job[] job = new Job[1];
		TableModelListener listener = e -> {
			if (e.getType() == TableModelEvent.INSERT) {
				Object[] row = new Object[6];
				for (int c = 0; c < 6; c++)
					row[c] = export.dmodel.getValueAt(e.getFirstRow(), c);
				rows.add(row);
			}
			else if (job[0] == null && !export.joblist.isEmpty())
				job[0] = export.joblist.get(0);
		};
		export.dmodel.addTableModelListener(listener);
		int logged = log().size();
		// Twelve fields: script address, database, project, layer, language id, CAD date, CAD
		// time, country code, PC type, symbol flag, version, dongle id; two data parts follow.
		String id = batch(url + "/web/upload.com.php|DB2|Tower|Roof top|3000|31.12.2099|12:00:00|44|MAC|0|1.5|1001", "a", "b");
		List<String> added = done(id, logged);
		export.dmodel.removeTableModelListener(listener);
		// The row shows the waiting icon and text, project, layer, database and the server, which
		// is the script address cut back to its folder: url/web/upload.com.php becomes url +
		// "/web".
		assertArrayEquals(new Object[] {export.waiting_icon, "waiting...", "Tower", "Roof top", "DB2", url + "/web"}, rows.get(0));
		Job j = job[0];
		// parts keeps the batch's count line as the text "2".
		assertEquals(Arrays.asList(id, url + "/web", "DB2", "Tower", "Roof top", "3000", "31.12.2099", "12:00:00", "44", "MAC", "0", "1.5", "1001", "2"),
			Arrays.asList(j.batchid, j.server, j.db, j.project, j.layer, j.langid, j.caddate, j.cadtime, j.countrycode, j.pc, j.sym, j.ver, j.dongleid, j.parts));
		// datafiles lists the part file names in the order the batch gives them.
		assertArrayEquals(new String[] {id + "_1.html", id + "_2.html"}, j.datafiles);
		assertEquals("Upload successful", fields(added.get(0))[7]);
	}

	@Test
	public void job03_upload() throws Exception {
		// Stops the server process and waits for its exit, so the first upload try fails.
		standin.destroy();
		standin.waitFor();
		Thread.sleep(6000);	// until no kept-alive connection to it is reused
		int logged = log().size();
		String id = batch(upload("0"), "first part;", "second part");
		try {
			// While the server is down, the program keeps the job and shows the lost connection in
			// row 0 and in the large icon.
			waitFor("no connection", () -> "No connection to server...".equals(status()));
			assertSame(export.bigwarning_icon, export.bigimage.getIcon());
		}
		finally {
			// Restarting in finally keeps a server up for later tests even if the checks above
			// fail; the held job then goes through.
			startServer();
		}
		List<String> added = done(id, logged);
		assertEquals(1, added.size());
		String[] f = fields(added.get(0));
		// Index 2, the time, is checked through the list entry below, which shows two spaces, the
		// time and the status.
		assertEquals(Arrays.asList("false", "ok", "House", "Floor", "Test", url, "Upload successful", "0"), Arrays.asList(f[0], f[1], f[3], f[4], f[5], f[6], f[7], f[9]));
		assertEquals("  " + f[2] + "Upload successful", ((Export.ListItem) export.listmodel.getElementAt(0)).getText());
		// The server joins the parts' data in part order into one drawing.
		assertTrue(drawings().contains("first part;second part"));
		// After a success the local data parts are deleted and the server keeps no part folders.
		assertFalse(new File("CIData/" + id + "_1.html").exists() || new File("CIData/" + id + "_2.html").exists());
		assertEquals(0, partsOnServer().length);
	}

	@Test
	public void job04_symbolUpload() throws Exception {
		File drm = new File("DRMs/drm_Test.cfg");
		// Deleting the local DRM first makes the comparison below prove it was fetched from the
		// server during this job.
		drm.delete();
		int logged = log().size();
		// a CAD DRM older than the server's: a symbol upload does not check it
		List<String> added = done(batch(line("", "01.01.2000", "49", "S", "1001"), "symbols"), logged);
		assertEquals(1, added.size());
		String[] f = fields(added.get(0));
		// okdrm is the icon type of a symbol upload that also refreshed the DRM.
		assertEquals(Arrays.asList("false", "okdrm", "Upload (Symbol) successful -> DRM updated"), Arrays.asList(f[0], f[1], f[7]));
		assertTrue(drawings().contains("symbols"));
		assertEquals(read(new File(server, "drm.cfg")), read(drm));
	}

	@Test
	public void job05_drmOnly() throws Exception {
		File drm = new File("DRMs/drm_Test.cfg");
		drm.delete();
		int logged = log().size();
		// Symbol flag D with no data parts asks only for the DRM update.
		List<String> added = done(batch(upload("D")), logged);
		assertEquals(1, added.size());
		String[] f = fields(added.get(0));
		assertEquals(Arrays.asList("false", "update", "DRM successfully updated"), Arrays.asList(f[0], f[1], f[7]));
		assertEquals(read(new File(server, "drm.cfg")), read(drm));
	}

	@Test
	public void job06_drmOutOfDate() throws Exception {
		File drm = new File("DRMs/drm_Test.cfg");
		drm.delete();
		int logged = log().size();
		// The CAD date is older than the server's DRM, so the upload is refused, the DRM is
		// fetched anew and the user is told to upload again.
		String id = batch(line("House", "01.01.2000", "49", "0", "1001"), "stale");
		List<String> added = done(id, logged);
		assertEquals(1, added.size());
		String[] f = fields(added.get(0));
		assertEquals(Arrays.asList("true", "errorwarning", "DRM out of date -> DRM successfully updated", "DRM out of date. DRM updated. Please upload file again!"), Arrays.asList(f[0], f[1], f[7], f[8]));
		assertEquals(read(new File(server, "drm.cfg")), read(drm));
		// The refused data never reaches a drawing, and its part file is still removed.
		assertFalse(drawings().contains("stale"));
		assertFalse(new File("CIData/" + id + "_1.html").exists());
	}

	@Test
	public void job07_refusalsAndErrors() throws Exception {
		// an unregistered dongle, a part numbered 5 where 1 is due, a listed part not written, no project, no country for the DRM,
		// a server that closes each connection unanswered, no parts to end the upload with; each logged once
		ServerSocket closing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true)
					closing.accept().close();
			}
			catch (IOException e) {
			}
		}).start();
		String[] lines = {line("House", "31.12.2099", "49", "0", "9999"), upload("0"), upload("0"), line("", "31.12.2099", "49", "0", "1001"), line("House", "31.12.2099", "", "D", "1001"),
			upload("0").replace(url, "http://127.0.0.1:" + closing.getLocalPort()), upload("0")};
		// partids[i] is the partId written into the single part file, 0 meaning no file at all;
		// listed[i] is the part count the batch declares. Case 2 lists two files but only _1
		// exists, hence "CAD File not found".
		int[] partids = {1, 5, 1, 1, 0, 1, 0}, listed = {1, 1, 2, 1, 0, 1, 0};
		String[][] logged = {
			{"Dongle Error", "Dongle not registered"},
			{"Upload Error", "Could not upload Part"},
			{"CAD File Error", "CAD File not found"},
			{"Upload Error", "Could not get layer-id from server"},
			{"DRM Update Error", "Could not update DRM"},
			{"Upload Error", "Could not check DRM"},
			{"Server Error", "Could not create drawing index"}};
		for (int i = 0; i < lines.length; i++) {
			int before = log().size();
			// The batch is built by hand because batch() always writes as many parts as it lists,
			// each with partId equal to its number.
			String id = String.valueOf(nextid++);
			if (partids[i] > 0)
				part(id, 1, partids[i], "case " + i);
			queue(id, lines[i], listed[i]);
			List<String> added = done(id, before);
			// The expected message labels each assertion, so a failure names its case.
			assertEquals(logged[i][1], 1, added.size());
			String[] f = fields(added.get(0));
			assertEquals(logged[i][1], Arrays.asList("true", "errorwarning", logged[i][0], logged[i][1]), Arrays.asList(f[0], f[1], f[7], f[8]));
			assertFalse(logged[i][1], new File("CIData/" + id + "_1.html").exists());
			// Every failure path must leave the server without part folders.
			assertEquals(logged[i][1], 0, partsOnServer().length);
		}
		closing.close();
	}

	@Test
	public void job08_pauseAndResume() throws Exception {
		int logged = log().size();
		// Pause is pressed once the first part is being sent, so the upload halts after part 1 and
		// before part 2.
		pauseWhenUploading();
		String id = batch(upload("0"), "before pause;", "after pause");
		waitFor("the upload to halt", () -> "stopped...".equals(status()));
		assertSame(export.pause_icon, export.dmodel.getValueAt(0, 0));
		assertSame(export.bigpause_icon, export.bigimage.getIcon());
		assertEquals("Pause", export.minitext.getText());
		// Pausing is written to the settings file at once.
		assertEquals("true|true|true", read(settings));
		// Gives the first part time to reach the server before its folder is listed.
		Thread.sleep(1000);
		String[] layers = partsOnServer();
		// The server holds a single part folder whose only file is part 1.
		assertArrayEquals(new String[] {"1"}, new File(server, "layers/" + layers[0]).list());
		// Play resumes the held job and clears the paused flag in the settings.
		button("play.button").doClick();
		assertEquals("Upload successful", fields(done(id, logged).get(0))[7]);
		assertEquals("false|true|true", read(settings));
		assertTrue(drawings().contains("before pause;after pause"));
	}

	@Test
	public void job09_deleteAndCancel() throws Exception {
		// Pausing first keeps both jobs queued so their rows can be deleted.
		button("pause.button").doClick();
		String first = batch(upload("0"), "first");
		waitFor("the first row", () -> "stopped...".equals(status()));
		String second = batch(line("Garden", "31.12.2099", "49", "0", "1001"), "second");
		waitFor("the second row", () -> export.dmodel.getRowCount() == 2);
		// A job queued behind the halted one also shows stopped.
		assertEquals("stopped...", export.dmodel.getValueAt(1, 1));
		select(1);
		// The click runs off the test thread because it blocks until the modal confirmation is
		// answered; answer ticks the do-not-ask box and presses Yes.
		Thread click = new Thread(() -> button("delete.button").doClick());
		click.start();
		answer("OptionPane.yesButtonText", true);
		click.join();
		assertEquals(1, export.dmodel.getRowCount());
		assertEquals("House", export.dmodel.getValueAt(0, 2));
		assertFalse(new File("CIBatch/" + second + ".cfg").exists() || new File("CIData/" + second + "_1.html").exists());
		// The ticked box turned off the delete confirmation, the second flag.
		assertEquals("true|false|true", read(settings));
		select(0);
		// With the confirmation off this click deletes at once; the emptied table keeps a row
		// whose status is null.
		button("delete.button").doClick();
		assertNull(export.dmodel.getValueAt(0, 1));
		assertFalse(new File("CIBatch/" + first + ".cfg").exists() || new File("CIData/" + first + "_1.html").exists());
		assertTrue(export.joblist.isEmpty());
		// the current job deleted while its upload halts between parts; the next is uploaded, nothing else logged
		button("play.button").doClick();
		int logged = log().size();
		pauseWhenUploading();
		String current = batch(upload("0"), "current;", "deleted");
		waitFor("the upload to halt", () -> "stopped...".equals(status()));
		String next = batch(line("Garden", "31.12.2099", "49", "0", "1001"), "next");
		waitFor("the next row", () -> export.dmodel.getRowCount() == 2);
		select(0);
		button("delete.button").doClick();
		// The program marks the job the upload thread holds with canceljob; the thread clears the
		// flag once it has dropped that job.
		waitFor("the upload thread to cancel the job it holds", () -> !export.canceljob);
		assertFalse(new File("CIBatch/" + current + ".cfg").exists());
		// Restores the default so the settings written on play match the starting flags.
		export.show_deletedialog = true;
		button("play.button").doClick();
		assertEquals("false|true|true", read(settings));
		// Only the next job logs a line; the cancelled one adds nothing.
		List<String> added = done(next, logged);
		assertEquals(1, added.size());
		String[] f = fields(added.get(0));
		assertEquals(Arrays.asList("Garden", "Upload successful"), Arrays.asList(f[3], f[7]));
		assertTrue(drawings().contains("next"));
	}

	@Test
	public void job10_close() throws Exception {
		int logged = log().size();
		pauseWhenUploading();
		String id = batch(upload("0"), "sent;", "never sent");
		waitFor("the upload to halt", () -> "stopped...".equals(status()));
		Throwable[] exit = new Throwable[1];
		// Allows every permission but turns System.exit into a SecurityException, so the exit made
		// by the close path is caught instead of ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// The closing event is sent off the test thread because the close confirmation is modal;
		// the exception from exit is kept for the check below.
		Thread close = new Thread(() -> {
			try {
				export.dispatchEvent(new WindowEvent(export, WindowEvent.WINDOW_CLOSING));
			}
			catch (SecurityException e) {
				exit[0] = e;
			}
		});
		close.start();
		answer("OptionPane.yesButtonText", true);
		close.join();
		// Removed before the asserts so no later code has its exit turned into an exception.
		System.setSecurityManager(null);
		assertEquals("exit 0", exit[0].getMessage());
		List<String> log = log();
		// Closing mid-upload logs an aborted line and removes the sent parts from the server.
		String[] f = fields(log.get(log.size() - 1));
		assertEquals(Arrays.asList("true", "Upload aborted", "Upload aborted"), Arrays.asList(f[0], f[7], f[8]));
		assertEquals(0, partsOnServer().length);
		// The ticked box turned off the close confirmation, the third flag; pause stays on.
		assertEquals("true|true|false", read(settings));
		// the upload thread cancels the job it holds, then the queue goes on
		export.show_closedialog = true;
		// The window stays open and the upload thread still holds the halted job; canceljob makes
		// it drop that job so done sees the batch gone and the thread ended.
		export.canceljob = true;
		done(id, logged);
		button("play.button").doClick();
		assertEquals("false|true|true", read(settings));
	}

	@Test
	public void job11_logList() throws Exception {
		int logged = log().size();
		done(batch(upload("0"), "listed"), logged);
		String[] f = fields(log().get(logged));
		Export.ListItem newest = (Export.ListItem) export.listmodel.getElementAt(0);
		assertEquals("  " + f[2] + "Upload successful", newest.getText());
		assertNotNull(newest.getIcon());
		// The list shows the newest entry first, and the first item of logdata is the one shown
		// last.
		assertSame(export.logdata.get(0), export.listmodel.getElementAt(export.listmodel.getSize() - 1));
		SwingUtilities.invokeAndWait(() -> export.loglist.setSelectedIndex(0));
		waitFor("the entry's details", () -> export.infoarea.getText().contains("Status: Upload successful"));
		assertTrue(export.infoarea.getText().contains("Project: \tHouse"));
		button("pause.button").doClick();
		String id = batch(upload("0"), "queued");
		waitFor("the queued row", () -> "stopped...".equals(status()));
		select(0);
		// Selecting a queued row shows that job's details headed by its own date and time.
		waitFor("the job's date", () -> export.infoarea.getText().startsWith("Upload job of " + export.joblist.get(0).get_datetime()));
		button("play.button").doClick();
		done(id, logged);
	}

	@Test
	public void job12_history() throws Exception {
		// Empties the history so the job's line is the only one and done can count from 0.
		write("res/history.log", "");
		done(batch(upload("0"), "history"), 0);
		String[] newest = fields(log().get(0));
		button("history.button").doClick();
		History h = newestHistory();
		assertEquals("History Log", h.getTitle());
		assertEquals(1, h.dmodel.getRowCount());
		assertEquals(newest[2], h.dmodel.getValueAt(0, 1));
		SwingUtilities.invokeAndWait(() -> h.logtable.setRowSelectionInterval(0, 0));
		waitFor("the entry's details", () -> h.infoarea.getText().contains("Status: " + newest[7]));
		// Clearing empties the file but leaves one row of five empty cells in the table.
		clearButton(h).doClick();
		assertEquals(1, h.dmodel.getRowCount());
		assertEquals(Arrays.asList("", "", "", "", ""), Arrays.asList(h.dmodel.getValueAt(0, 0), h.dmodel.getValueAt(0, 1), h.dmodel.getValueAt(0, 2), h.dmodel.getValueAt(0, 3), h.dmodel.getValueAt(0, 4)));
		assertEquals(0, new File("res/history.log").length());
		h.dispose();
	}

	@Test
	public void job13_errorLog() throws Exception {
		done(batch(line("House", "31.12.2099", "49", "0", "9999"), "refused"), log().size());
		done(batch(upload("0"), "accepted"), log().size());
		List<String> errors = new ArrayList<String>();
		// Error lines are those whose first field is true; the window must show as many, newest
		// first.
		for (String l : log())
			if (l.startsWith("true|"))
				errors.add(l);
		button("errors.button").doClick();
		History h = newestHistory();
		assertEquals("Error Log", h.getTitle());
		assertEquals(errors.size(), h.dmodel.getRowCount());
		// Row 0 carries the time of the last error line in the file.
		assertEquals(fields(errors.get(errors.size() - 1))[2], h.dmodel.getValueAt(0, 1));
		h.dispose();
	}

	@Test
	public void job14_help() throws Exception {
		File browsed = new File("browsed.html");
		// Removing an earlier copy keeps the length check from passing before this click has
		// opened the page.
		browsed.delete();
		button("help.button").doClick();
		String page = read(new File("WE_Help_EN.html"));
		// Polls until browsed.html has the help page's length, then compares the whole text.
		waitFor("the browser to get the page", () -> browsed.length() == page.length());
		assertEquals(page, read(browsed));
	}

	@Test
	public void job15_resetSettingsKey() throws Exception {
		write("res/settings.cfg", "true|false|false");
		for (KeyListener l : export.uploadarea.getKeyListeners()) {
			// Each key listener gets a plain R, which must leave the settings alone, then Ctrl+R,
			// which resets them to the defaults.
			l.keyPressed(new KeyEvent(export.uploadarea, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
			assertEquals("true|false|false", read(settings));
			l.keyPressed(new KeyEvent(export.uploadarea, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_R, 'r'));
		}
		assertEquals("false|true|true", read(settings));
	}

	@Test
	public void job16_language() throws Exception {
		// A RWeiterungen folder under the CAD path makes findPath choose German; finally removes
		// it and runs findPath again so later tests see English.
		File de = new File(export.vwpath, "RWeiterungen");
		de.mkdir();
		try {
			export.findPath();
			assertEquals("DE", Export.AppLangID);
			button("history.button").doClick();
			History h = newestHistory();
			assertEquals("Verlauf", h.getTitle());
			assertEquals("Liste löschen", clearButton(h).getText());
			h.dispose();
		}
		finally {
			de.delete();
			export.findPath();
		}
		assertEquals("EN", Export.AppLangID);
	}

	/**
	 * Points the program's proxy at the local server's host and port, then rewrites the file to
	 * FALSE so the file left behind has the proxy off.
	 */
	static void proxyToStandIn() throws Exception {
		write("DRMs/connect.cfg", "TRUE\n127.0.0.1\n" + port + "\n");
		export.getConnectData();
		write("DRMs/connect.cfg", "FALSE\n");
	}

	@Test
	public void job17_proxy() throws Exception {
		proxyToStandIn();
		// The request goes through the proxy; the first comma-separated field of the answer must
		// match the server's plugin version file.
		BufferedReader in = new BufferedReader(new InputStreamReader(export.con.getInputStream(export.download_path + "plugin_version.php")));
		assertEquals(read(new File(server, "plugin_version.cfg")).trim(), in.readLine().split(",")[0]);
	}

	@Test
	public void job18_cleanUp() throws Exception {
		// 1_9.html carries an id below the job's and must be cleaned after the upload; 999999 lies
		// above it and must stay.
		File older = new File("CIData/1_9.html"), later = new File("CIData/999999_1.html");
		write(older.getPath(), "left behind");
		write(later.getPath(), "not yet queued");
		done(batch(upload("0"), "cleaned"), log().size());
		assertFalse(older.exists());
		assertTrue(later.exists());
		later.delete();
	}

	@Test
	public void job19_pluginUpdate() throws Exception {
		proxyToStandIn();
		File cad = new File(export.vwpath), plugin = new File(cad, "Plug-Ins/export_plugin.txt"), help = new File(cad, "Plug-Ins/Data");
		// Creates the English target folders the update copies into.
		new File(help, "Database").mkdirs();
		new File(cad, "Workspaces").mkdirs();
		try {
			// With version 2.0 nothing is fetched; with 1.5 the update runs and ends with a modal
			// notice, so it runs off the test thread while answer presses OK with the box
			// unticked.
			export.checkPluginVersion("2.0");
			assertFalse(plugin.exists());
			Thread update = new Thread(() -> {
				try {
					export.checkPluginVersion("1.5");
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			update.start();
			answer("OptionPane.okButtonText", false);
			update.join();
			File plugins = new File(server, "plugins");
			// The plugin comes from the server's RWeiterungen folder, the mask from Masken into
			// Workspaces, and the four help pages into Plug-Ins/Data/Database.
			assertEquals(read(new File(plugins, "RWeiterungen/export_plugin.txt")), read(plugin));
			assertEquals(read(new File(plugins, "Masken/export_mask.txt")), read(new File(cad, "Workspaces/export_mask.txt")));
			for (String name : new String[] {"VW_anleitung_DE.htm", "VW_anleitung_EN.htm", "VW_content_DE.htm", "VW_content_EN.htm"})
				assertEquals(read(new File(plugins, name)), read(new File(help, "Database/" + name)));
		}
		finally {
			plugin.delete();
			delete(help);
			delete(new File(cad, "Workspaces"));
		}
	}

	@Test
	public void job20_serverType() throws Exception {
		assertFalse(export.get_srv_type(url));
		// A 1 in servertype.cfg makes get_srv_type true; the file is put back to 0 for later
		// tests.
		write(server + "/servertype.cfg", "1\n");
		assertTrue(export.get_srv_type(url));
		write(server + "/servertype.cfg", "0\n");
	}

	@Test
	public void job21_deleteDownloadedFile() throws Exception {
		Job job = new Job("0", "");
		job.set_server(url);
		job.set_countrycode("49");
		job.set_pc("WIN");
		job.set_db("Tmp");
		// updateDRM saves the server's DRM as drm_ plus the job's database, here drm_Tmp.cfg, and
		// deleteTMPFile must remove that download.
		assertTrue(export.updateDRM(job));
		File drm = new File("DRMs/drm_Tmp.cfg");
		assertTrue(drm.exists());
		export.con.deleteTMPFile();
		assertFalse(drm.exists());
	}
}
