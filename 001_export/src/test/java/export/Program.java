package export;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The program started from its folder (the tests' working directory) as Start starts it, with the upload
 * server's stand-in from stubs/ answering from a copy of its folder; and what a user or the CAD program does to it.
 */
class Program {

	static final File server = new File("stand-in");
	static Export export;
	static Process standin;
	static String url;
	static int port, nextid = 100;

	static synchronized Export start() throws Exception {
		if (export == null) {
			delete(server);
			delete(new File("CIBatch"));
			delete(new File("CIData"));
			copy(new File(System.getProperty("stubs"), "server"), server);
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			url = "http://127.0.0.1:" + port;
			startServer();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> standin.destroy()));
			Start.main(new String[0]);
			for (Frame f : Frame.getFrames())
				if (f instanceof Export)
					export = (Export) f;
		}
		return export;
	}

	static void startServer() throws Exception {
		standin = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", System.getProperty("stubs") + "/UploadServer.java", String.valueOf(port), server.getPath()).redirectErrorStream(true).redirectOutput(new File("stand-in.log")).start();
		waitFor("the stand-in to answer", () -> {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
				return true;
			}
			catch (IOException e) {
				return false;
			}
		});
	}

	static String line(String project, String caddate, String countrycode, String sym, String dongle) {
		return url + "/upload.com.php|Test|" + project + "|Floor|3000|" + caddate + "|12:00:00|" + countrycode + "|WIN|" + sym + "|1.0|" + dongle;
	}

	static String upload(String sym) {
		return line("House", "31.12.2099", "49", sym, "1001");
	}

	/** Writes the data parts, then the batch, as the CAD program does; returns the batch id. */
	static String batch(String line, String... data) throws IOException {
		String id = String.valueOf(nextid++);
		for (int n = 1; n <= data.length; n++)
			part(id, n, n, data[n - 1]);
		queue(id, line, data.length);
		return id;
	}

	static void part(String id, int n, int partid, String data) throws IOException {
		write("CIData/" + id + "_" + n + ".html", "<html><body><form name=\"uploadfile\" method=\"post\" action=\"" + url + "/upload.com.php?do=upload\">"
			+ "<input type=\"hidden\" name=\"dng\" value=\"1001\"><input type=\"hidden\" name=\"partId\" value=\"" + partid + "\">"
			+ "<textarea name=\"data\">" + data + "</textarea></form></body></html>");
	}

	static void queue(String id, String line, int parts) throws IOException {
		StringBuilder sb = new StringBuilder(line).append("\n").append(parts).append("\n");
		for (int n = 1; n <= parts; n++)
			sb.append(id).append("_").append(n).append(".html\n");
		write("CIBatch/" + id + ".tmp", sb.toString());
		Files.move(new File("CIBatch/" + id + ".tmp").toPath(), new File("CIBatch/" + id + ".cfg").toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	/** Waits until the batch is gone and the upload thread has ended; returns the lines it added to the history. */
	static List<String> done(String id, int logged) {
		waitFor("batch " + id + " to be done", () -> !new File("CIBatch/" + id + ".cfg").exists() && !export.upthread.isAlive());
		List<String> log = log();
		return log.subList(logged, log.size());
	}

	static List<String> log() {
		try {
			return new ArrayList<String>(Files.readAllLines(new File("res/history.log").toPath(), StandardCharsets.ISO_8859_1));
		}
		catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	/** The current job's status; none while the program swaps the empty row for the first job's. */
	static String status() {
		try {
			return (String) export.dmodel.getValueAt(0, 1);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/** Presses pause as soon as the first part of the current job is being sent, so the upload halts before the next part. */
	static void pauseWhenUploading() {
		export.dmodel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (e.getFirstRow() == 0 && e.getColumn() == 1 && "uploading...".equals(status())) {
					export.dmodel.removeTableModelListener(this);
					button("pause.button").doClick();
				}
			}
		});
	}

	static AbstractButton button(String name) {
		return (AbstractButton) export.maingui.getComponentByName(name);
	}

	/** Answers the dialog the program shows, as a user: ticks "Do not ask again" when asked to, then presses the button. */
	static void answer(String buttonkey, boolean dontask) throws Exception {
		JDialog[] dialog = new JDialog[1];
		waitFor("a dialog", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog[0] = (JDialog) w;
			return dialog[0] != null;
		});
		// the option pane resets its answer when the event that it is shown arrives: answer after that
		Thread.sleep(300);
		String text = UIManager.getString(buttonkey);
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(dialog[0]))
				if (c instanceof JCheckBox)
					((JCheckBox) c).setSelected(dontask);
			for (Component c : components(dialog[0]))
				if (c instanceof AbstractButton && !(c instanceof JCheckBox) && text.equals(((AbstractButton) c).getText()))
					((AbstractButton) c).doClick();
		});
	}

	static List<Component> components(Container parent) {
		List<Component> all = new ArrayList<Component>();
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				all.addAll(components((Container) c));
		}
		return all;
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 40000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("waited in vain for " + what);
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				fail("interrupted");
			}
		}
	}

	static void write(String name, String text) throws IOException {
		new File(name).getAbsoluteFile().getParentFile().mkdirs();
		Files.write(new File(name).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles())
				copy(f, new File(to, f.getName()));
		}
		else
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
