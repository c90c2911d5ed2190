/*
 * Downloads files from URLs into local folders and keeps the path of the last written file in
 * DFile, so deleteTMPFile can remove it later. Each get...File method builds a source URL and a
 * target path. It opens a no-cache URL stream through getInputStream and a file stream through
 * getOutputStream, then hands both to copy, which closes them. Plugin and help targets depend on
 * the language id, with EN choosing English folder names. loadFile reads a local text file into a
 * list of lines.
 */
package export;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class Connection {

	/**
	 * Target path of the most recent download. deleteTMPFile deletes whatever path it holds, so
	 * one of the get...File methods must run first, because new File with a null path throws
	 * NullPointerException.
	 */
	public String DFile;
	String newline = "\n";
	String download_path;
	String vwpath;
	String LangID;
	String sep = System.getProperties().getProperty("file.separator");
		
	public Connection(String dp, String vwp, String langid) {
		download_path = dp;
		vwpath = vwp;
		LangID = langid;
	}
		
	public void getDRMFile(String filename, String jarpath, String DB) throws IOException {
		
		InputStream is = getInputStream(filename);
		// The DRM source is the filename exactly as given, while plugin and help files are fetched
		// from download_path plus plugin_download/. For example, DB "main" gives jarpath + "DRMs"
		// + sep + "drm_main.cfg".
		String outname = jarpath+"DRMs"+sep+"drm_"+DB+".cfg";
		DFile = outname;
				
		System.out.println("DRMFile= "+DFile);
				
		OutputStream os = getOutputStream(outname);
		System.out.println (copy (is, os) + " bytes copied!");
		System.out.println(" ");
    }
	
	public void getPluginFile(String filename, String folder) throws IOException {
		
		InputStream is = getInputStream(download_path+"plugin_download/"+filename);
		
		// For language id EN, RWeiterungen becomes Plug-Ins and Masken becomes Workspaces. Other
		// folders and languages pass through unchanged.
		if (LangID.equals("EN") && folder.equals("RWeiterungen"))
			folder = "Plug-Ins";
		else if (LangID.equals("EN") && folder.equals("Masken"))
			folder = "Workspaces";
		
		// For example, filename My%20Tool.jar in folder Plug-Ins becomes vwpath + "Plug-Ins" + sep
		// + "My Tool.jar" after the replacement below. Only the local path is decoded; the URL
		// still carries %20.
		String outname = vwpath+folder+sep+filename;
		outname = outname.replaceAll("\\%20", " ");	// Entfernt %20 im Pfad und wandelt es in ' ' um
		DFile = outname;
		
		System.out.println("PluginFile= "+DFile);
		
		OutputStream os = getOutputStream(outname);
		System.out.println (copy (is, os) + " bytes copied!");
		System.out.println(" ");
    }
	
	public void getHelpFile(String filename) throws IOException {
		
		String folder = "";
		
		if (LangID.equals("EN"))
			folder = "Plug-Ins"+sep+"Data"+sep+"Database";
		else
			folder = "RWeiterungen"+sep+"Daten"+sep+"Database";
		
		InputStream is = getInputStream(download_path+"plugin_download/"+filename);
		
		String outname = vwpath+folder+sep+filename;
		outname = outname.replaceAll("\\%20", " ");	// Entfernt %20 im Pfad und wandelt es in ' ' um
		DFile = outname;
		
		System.out.println("Helpfile= "+DFile);
		
		OutputStream os = getOutputStream(outname);
		System.out.println (copy (is, os) + " bytes copied!");
		System.out.println(" ");
    }
	
	public void deleteTMPFile() {
        //  Ein Handle für die Datenquellendatei
        File file=null;

        //  Ein boolean für den Rückgabewert einnehmen
        boolean success=false;
 
        //  Den Handle für die Datenquelle initialisieren
        file=new File(DFile);

        //  Die Datei mit delete löschen
        success = file.delete();
        if (!success) {//  Ausgabe einer Meldung
                System.out.println("File konnte nicht gelöscht werden!");
        }	
        else
        	System.out.println("TMP-File gelöscht!");
	}
		
	public InputStream getInputStream(String fileName) throws IOException {				
		
		System.out.println("File = "+fileName);
		
		URL url = new URL(fileName); 
		
		URLConnection urlc = url.openConnection(); 
		
		// Caching is switched off on the connection, and for HTTP the request headers ask servers
		// and proxies not to serve a stored copy, so each call reads the current file.
		urlc.setDefaultUseCaches(false); 
		urlc.setUseCaches(false); 
		urlc.setRequestProperty("Cache-Control", "no-store,max-age=0,no-cache"); 
		urlc.setRequestProperty("Expires", "0"); 
		urlc.setRequestProperty("Pragma", "no-cache");
				
		return urlc.getInputStream();
	}
	
	/**
	 * If the file cannot be opened, for example because its folder does not exist, a modal error
	 * dialog is shown and the exception is rethrown, so the calling download stops.
	 */
	public OutputStream getOutputStream(String outName) throws FileNotFoundException {
		try {
			return new FileOutputStream (outName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog (null, "Copy Error! -> Check Path", "Export WebExchange", JOptionPane.ERROR_MESSAGE);
			throw e;
		}
	}
		
	/**
	 * Copies in 4096-byte chunks until read returns -1 and returns the total number of bytes. Both
	 * streams are flushed and closed in finally even if a read or write throws, so callers cannot
	 * reuse them afterwards.
	 */
	public int copy (InputStream in, OutputStream out) throws IOException {
		int bytesCopied = 0;
		byte[] buffer = new byte [4096];
		int bytes;

		try {
			while ((bytes = in.read (buffer)) != -1) {
				out.write (buffer, 0, bytes);
				bytesCopied += bytes;
			}
		} finally {
			in.close();
			out.flush();
			out.close();
		}

		return bytesCopied;
	}
	
	/**
	 * Returns the file's lines in order and throws IllegalArgumentException for a null or empty
	 * name. It returns null when the file cannot be opened or read, and also when ready() reports
	 * nothing to read at the start, since the IOException thrown for that case lands in the catch.
	 */
	public ArrayList loadFile(String fileName) {
    	
    	if (fileName == null || fileName.isEmpty())
    		throw new IllegalArgumentException();
    	
        ArrayList file = new ArrayList();

		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String inpt;
			if (!in.ready())
				throw new IOException();		
			while ((inpt = in.readLine()) != null) {
				file.add(inpt);
			}		
		} catch (IOException e) {
			System.out.println(e);
			return null;		
		}
		return file;
    }
	
}
