/*
 * Picks a launch command from the os.name property (names starting with Windows, then any
 * containing Mac, otherwise xdg-open) and runs it with the URL; a failed start is only printed.
 */
package export;

import java.io.IOException;

/**
 * Opens a page in the system's browser.
 */
public class BrowserStart {

	public static void openURL(String url) {
		String os = System.getProperty("os.name");
		String[] cmd;
		if (os.startsWith("Windows"))
			cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
		else if (os.contains("Mac"))
			cmd = new String[] {"open", url};
		else
			cmd = new String[] {"xdg-open", url};
		try {
			Runtime.getRuntime().exec(cmd);
		}
		catch (IOException e) {
			System.out.println("Could not start browser: " + e);
		}
	}
}
