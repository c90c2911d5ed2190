/*
 * Program entry point; builds one Export and keeps no reference.
 */
package export;

public class Start {
	public static void main(String []args){
		new Export();
	}
}
