/*
 * Key listener that, on Ctrl+R, overwrites res/settings.cfg, relative to the working directory,
 * with the default line false|true|true; if the write fails, only a message is printed. Key
 * release and key typed events are ignored.
 */
package export;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class InputHandler implements KeyListener{
	
	private boolean key_STRG = false;
		
	@Override
	public void keyPressed(KeyEvent e) {
		
		int keycode = e.getKeyCode();

		if (keycode == KeyEvent.VK_R && e.isControlDown())   
		{
			// Reset settings
			try {
				BufferedWriter out = new BufferedWriter(new FileWriter("res/settings.cfg"));			
				out.write("false|true|true");
				out.close();
				System.out.println("Reset settings ok");
	    	}
	    	catch (IOException ex1) {
	    		System.out.println("Could not reset settings.cfg file!");
	    	}
		}

	}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {}
}
