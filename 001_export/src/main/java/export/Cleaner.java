/*
 * Deletes downloaded HTML files in the CIData folder under jarpath whose leading numeric batch id
 * is at most the given last batch id; a null id skips all work. Only plain files named digits,
 * underscore, anything, ending in html are checked.
 */
package export;

import java.io.File;
import java.util.regex.Pattern;

public class Cleaner {
	
	private String jarpath;

	public Cleaner(String jarpath){
		this.jarpath = jarpath;
	}
	
	public void cleanData(String lastbatchid){
		
		if (lastbatchid != null) {
			
			// Parse the last batch id
			int batchid = Integer.valueOf(lastbatchid);		
			
			File folder = new File(jarpath+"CIData");
			File[] listOfFiles = folder.listFiles();
			
			int currid;
			
			if (listOfFiles == null)
				return;
			
			for (int i = 0; i < listOfFiles.length; i++){
				
				if (listOfFiles[i].isFile()) {
					
					String filename = listOfFiles[i].getName();

					if (filename.matches("\\d+_.*html")) {
						
						// Spliting the filnename
						Pattern p = Pattern.compile("_");
						String [] result = p.split(filename);
						// For a file named 12_report.html the split yields "12", so with a last
						// batch id of 15 the file is deleted, and with 10 it is kept.
						currid = Integer.valueOf(result[0]);
						
						
						// Check for ID
						if (currid <= batchid)
							listOfFiles[i].delete();
						
					}
				}
			}
				
			System.out.println("CIDATA Folder cleaned...");
		}
	
	}	
}
