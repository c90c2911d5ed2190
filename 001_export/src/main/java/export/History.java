/*
 * Shows a window listing past export jobs read from res/history.log under jarpath: either every
 * entry or, in error-log mode, only failed ones. The constructor builds the form and calls
 * setupTable to create the model and renderers. It then calls readLogfile, which parses each
 * pipe-separated log line into a Job in logjoblist in reverse file order, after which
 * writeLogTable turns that list into rows. Selecting a row is detected inside the cell renderer,
 * which finds the matching Job with getJobfromRow and writes its details into the info pane
 * through showLogInfo and setInfoText. The delete button empties the list, the table and the log
 * file.
 */
package export;

import com.jeta.forms.components.panel.FormPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class History extends JFrame {

	private static final long serialVersionUID = 1L;
	String jarpath;
	/**
	 * When true, only jobs whose log error flag is set get rows, and the window gets a different
	 * title and position.
	 */
	boolean errorlog;
	public String newline = System.getProperties().getProperty("line.separator");
	String sep = System.getProperties().getProperty("file.separator");
	
	JTable logtable;
	DefaultTableModel dmodel;
	DefaultTableCellRenderer defrenderer;
	/**
	 * Model row whose job is shown in the info pane; -1 means none, so the next selection of any
	 * row reloads the pane.
	 */
	int selectedrow = -1;
	
	/**
	 * Job behind selectedrow. showLogInfo reads the log time from this field rather than from its
	 * argument, so both must refer to the same job.
	 */
	Job selectedjob;
	/**
	 * Jobs in reverse file order. In error-log mode some jobs have no row, so row index and list
	 * index can differ, which is why getJobfromRow matches on cell values.
	 */
	public ArrayList<Job> logjoblist = new ArrayList<Job>();
		
	JEditorPane infoarea;
    Document doc;
    SimpleAttributeSet sas;
	
	private ImageIcon okicon = new ImageIcon(getClass().getResource("/ressource/button_ok.png"));
	private ImageIcon errorwicon = new ImageIcon(getClass().getResource("/ressource/errorwarning_tab.gif"));
	private ImageIcon updateicon = new ImageIcon(getClass().getResource("/ressource/update.gif"));
	private ImageIcon okdrmicon = new ImageIcon(getClass().getResource("/ressource/ok.png"));

	public History(JFrame mainframe, String jarpath, boolean errorlog) {

		this.errorlog = errorlog; 
		this.jarpath = jarpath;		
		
		FormPanel historygui = new FormPanel("gui" + sep + "history.jfrm");
		getContentPane().add(historygui);
		
		Image icontitle = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("ressource/WE_icon_16.png"));
		setIconImage(icontitle);
		
		if (System.getProperty("os.name").contains("Mac"))
			this.setSize(493,431);
		else
			this.setSize(497,418);
		
		if (errorlog) {		
			if (Export.AppLangID.equalsIgnoreCase("DE"))
				this.setTitle("Fehlerverlauf");
			else
				this.setTitle("Error Log");
		}
		else {
			if (Export.AppLangID.equalsIgnoreCase("DE"))
				this.setTitle("Verlauf");
			else
				this.setTitle("History Log");
		}
		
		Point loc = mainframe.getLocation();
		
		// Placed relative to the main frame's top-left corner: a main frame at (500,300) puts the
		// error log at (355,400) and the history at (380,427).
		if (errorlog)
			setLocation(loc.x-145, loc.y+100);
		else
			setLocation(loc.x-120, loc.y+127);
		
		setVisible(true);
		setResizable(false);
		
		logtable = (JTable) historygui.getComponentByName("history.table");
		
		// Must run before readLogfile, because writeLogTable adds rows to the dmodel created here.
		setupTable();
		
		//This block read the logdata into joblist and create table
		readLogfile();
		
		// Info Listarea anlegen
        infoarea = (JEditorPane) historygui.getComponentByName("info.editpane");
        
        if (System.getProperty("os.name").contains("Mac")) {
			infoarea.setBackground(new Color(240, 240, 240));
			infoarea.setOpaque(true);
		}
        
		// doc and sas must be set before the user selects a row, because the renderer's selection
		// handling writes through setInfoText into doc.
		doc = infoarea.getDocument();
		sas = new SimpleAttributeSet();
        // One shared attribute set; setInfoText changes only its foreground on each call, so this
        // size and font family apply to all inserted text.
        StyleConstants.setFontSize(sas, 10);
		StyleConstants.setFontFamily(sas, "Tahoma");
		StyleConstants.setForeground(sas, Color.BLACK);
		
		JButton deletebutton = (JButton) historygui.getComponentByName("hisdel.button");
		if (Export.AppLangID.equals("DE")) {
			deletebutton.setToolTipText("Logliste löschen");
			deletebutton.setText("Liste löschen");
		}

		deletebutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				selectedrow = -1;
				logtable.clearSelection();
				// With the list empty, the renderer's selection branch is skipped, so selecting
				// the blank row left below never looks up a job.
				logjoblist.clear();
				
				// The table is cut to one row, whatever it held. That row is blanked in all five
				// columns rather than removed.
				dmodel.setRowCount(1);
				for (int j=0; j<5; j++)
					dmodel.setValueAt("", 0, j);
				
				infoarea.setText("");
				
				//Leert history.log
				try {
					// Opening the file without append truncates it; writing the empty string adds
					// nothing.
					BufferedWriter out = new BufferedWriter(new FileWriter(jarpath + "res/history.log"));			
					out.write("");
					out.close();
				}
				catch (IOException ex) {
					System.out.println("Could not empty logfile!");
				}
			}
		
		});
	}
	
	/**
	 * Each line must hold at least ten pipe-separated fields in this order: error flag, icon type,
	 * time, project, layer, database, server, status, status info and sym. The status info is
	 * stored only for error lines. Boolean.valueOf gives true only for "true" in any case, so any
	 * other first field counts as success.
	 */
	public void readLogfile() {
		
		boolean exists = (new File(jarpath + "res/history.log")).exists();
		if (exists) {
			ArrayList logline = loadFile(jarpath + "res/history.log");
								
			// loadFile returns null for an unreadable or empty file, and then no rows are added.
			if (logline != null) {
				
				String[] logdata = (String[]) logline.toArray(new String[logline.size()]);
					
				// Walks from the last line to the first, so the last line written becomes the
				// first job and the first table row.
				for (int i = logdata.length-1; i >= 0; i--) {
					
					Job logjob = new Job(null,null);
										
					Pattern p = Pattern.compile("[|]");

					String[] result = p.split(logdata[i]);
										
					boolean error = Boolean.valueOf(result[0]); 
							
					logjob.set_logerror(error);
					logjob.set_icontype(result[1]);
					logjob.set_logtime(result[2]);
					logjob.set_project(result[3]);
					logjob.set_layer(result[4]);
					logjob.set_db(result[5]);
					logjob.set_server(result[6]);
					logjob.set_logstatus(result[7]);
					
					if (error)
						logjob.set_logstatusinfo(result[8]);
					logjob.set_sym(result[9]);
						
					logjoblist.add(logjob);
				}		
				
				//build the logtable
				writeLogTable();
			}
		} else {
			
			//create history.log
			try {
				// A missing log is created empty. This needs the res folder to exist; otherwise
				// FileWriter throws and only a message is printed.
				BufferedWriter out = new BufferedWriter(new FileWriter(jarpath + "res/history.log"));				
				out.write("");
				out.close();
			}
			catch (IOException ex) {
				System.out.println("Could not create logfile!");
			}
		}
	}
	
	/**
	 * Appends one row per job in list order, choosing the icon from the icon type without regard
	 * to case; an unknown type leaves the icon cell null. In error-log mode, jobs without the
	 * error flag are skipped. Rows are only appended, so a second call duplicates them.
	 */
	public void writeLogTable() {
					
		for (int i = 0; i < logjoblist.size(); i++) {
			
			Job job = logjoblist.get(i);

			String icontype = job.get_icontype();
			String logtime = job.get_logtime();
			String project = job.get_project();
			String layer = job.get_layer();
			String db = job.get_db();
			
			ImageIcon icon = null;
			
			if (icontype.equalsIgnoreCase("errorwarning")) {
				icon = errorwicon;
			}
			else if (icontype.equalsIgnoreCase("ok"))
				icon = okicon;
			else if (icontype.equalsIgnoreCase("update"))
				icon = updateicon;
			else if (icontype.equalsIgnoreCase("okdrm"))
				icon = okdrmicon;
												
			// Column order must match the headers built in setupTable and the indices 1 to 4 that
			// getJobfromRow reads back.
			Object[] newrow = {icon, logtime, project, layer, db};
						
			if (errorlog) {
				if (job.get_logerror())
					dmodel.addRow(newrow);
			}
			else
				dmodel.addRow(newrow);		
		}
	}
		
	/**
	 * Creates a read-only five-column model with a blank icon column. It installs a cell renderer
	 * that also reacts to selection and a bold header renderer, then fixes the icon column at 24
	 * pixels and gives the text columns equal preferred widths.
	 */
	public void setupTable() {
			
		if (!System.getProperty("os.name").contains("Mac"))
			logtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		logtable.getParent().setBackground(new Color(240, 240, 240));
		logtable.setOpaque(true);
		
		if (System.getProperty("os.name").contains("Mac")) {
			logtable.setBackground(new Color(240, 240, 240));
			logtable.setOpaque(true);
			}
		
		String datetime_txt = "Date / Time";
		String project_txt = "Project";
		String layer_txt = "Layer";
		String db_txt = "Database";
		
		if (System.getProperty("os.name").contains("Mac")) {
			datetime_txt = " Date / Time";
			project_txt = " Project";
			layer_txt = " Layer";
			db_txt = " Database";
		}
			
		if (Export.AppLangID.equalsIgnoreCase("DE")) {
			if (System.getProperty("os.name").contains("Mac")) {
				datetime_txt = " Datum / Zeit";
				project_txt = " Projekt";
				db_txt = " Datenbank";
				layer_txt = " Ebene";
			}
			else {
				datetime_txt = "Datum / Zeit";
				project_txt = "Projekt";
				db_txt = "Datenbank";
				layer_txt = "Ebene";	
			}
		}
		
		String [] tcol={"   ",datetime_txt,project_txt,layer_txt,db_txt};
		// Null data with five headers gives an empty model, and every cell is read-only.
		dmodel=new DefaultTableModel(null, tcol) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int rowIndex, int mColIndex) {
				return false;
			}
		};
		
		defrenderer = new DefaultTableCellRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
            public Component getTableCellRendererComponent(JTable table,
                        Object value, boolean isSelected, boolean hasFocus,
                        int row, int column) {
            	
            	setFocusable(false);
					
            	// The icon column holds ImageIcons, which are drawn centred with no text; every
            	// other value is drawn as left-aligned text.
            	if (value instanceof Icon) {
				        setIcon((ImageIcon) value);
				        setText("");
				        this.setHorizontalAlignment(SwingConstants.CENTER);
			    	
					} else {

						setIcon(null);
				        super.setValue(value);
				        this.setHorizontalAlignment(SwingConstants.LEFT);
					}
					
					setForeground(Color.BLACK);
					
				// Selection is handled while rendering. When the cell's row is selected and jobs
				// exist, the selection is narrowed to that single row. Only if the row differs
				// from selectedrow is the info pane cleared and refilled for that row's job. Every
				// cell of a row is rendered, so the selectedrow check keeps the pane from being
				// rebuilt once per cell.
				if (isSelected) {
					if (logjoblist.size()>0){
						logtable.clearSelection();
						logtable.addRowSelectionInterval(row,row);

						setBackground(table.getSelectionBackground());
						if (row != selectedrow) {
							selectedrow = row;
							setInfoText("",Color.BLACK, false);
							selectedjob = getJobfromRow(selectedrow);
							showLogInfo(selectedjob);
						}
						} else
							setBackground(table.getBackground());
				} else {
							setBackground(table.getBackground());
				}
				return this;
				}
		};
					
		logtable.setDefaultRenderer(Object.class, defrenderer);
		
		logtable.setModel(dmodel);
		
	    ((DefaultTableCellRenderer)logtable.getDefaultRenderer(logtable.getClass())).setFont(new Font("Tahoma",Font.PLAIN,10));
	    
	    //Set columnwidth of icon
	    int iconCol = 0;
		// Setting the minimum, maximum and preferred width to the same 24 pixels locks the icon
		// column's width.
		int width = 24;
		TableColumn col = logtable.getColumnModel().getColumn(iconCol);
		col.setMinWidth(width);
		col.setMaxWidth(width);
		col.setPreferredWidth(width);
		
		//set headerstyle
		final JTableHeader header = logtable.getTableHeader();
		final Font boldFont = header.getFont().deriveFont(Font.BOLD);
				
	    final TableCellRenderer headerRenderer = header.getDefaultRenderer();
		// On Mac this renderer draws the header cell itself, with a light background, bold
		// left-aligned text and a raised bevel. Elsewhere the original header renderer draws it
		// and only its font is made bold.
		header.setDefaultRenderer(new DefaultTableCellRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
	        public Component getTableCellRendererComponent(JTable table,
	            Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
	            super.getTableCellRendererComponent(
	                table, value, isSelected, hasFocus, row, column);
	                        
	            if (System.getProperty("os.name").contains("Mac")) {
	            	this.setBackground(new Color(245, 245, 245));
	    			this.setFont(boldFont);
	    			this.setHorizontalAlignment(SwingConstants.LEFT);
	    			this.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	    			return this;
		        }
	            else {
	            	Component comp = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	                comp.setFont(boldFont);
	                return comp;
	            }
			}
		});
		// Sets the header's preferred height to 25 pixels.
		header.setPreferredSize(new Dimension(0,25));
		
		int w = 0;
		
		// Text columns ask for 111 pixels each. Column 0 asks for 0 but stays at 24, because of
		// the minimum width set above.
		for (int colindex = 0; colindex < 5; colindex++) {
			
			TableColumn c = logtable.getColumnModel().getColumn(colindex);
			
			if (colindex == 0)
				w = 0;
			else
				w = 111;
			
			c.setPreferredWidth(w);
		}
	
	}
		
	/**
	 * Writes the log time and then a status line, green for success and red for error. Next come
	 * project and layer, or a single Symbolupload line when sym is S in any case. Database and
	 * server follow, and for error jobs the status info in red. Finally the caret goes to the
	 * start so the pane shows its top. The caller clears the pane first.
	 */
	public void showLogInfo(Job logjob){
				
		String logtime = selectedjob.get_logtime();
		
		if (Export.AppLangID.equalsIgnoreCase("DE")) 
    		setInfoText("Logzeit: "+logtime+newline, Color.BLACK, false);	        
		else
			setInfoText("Logtime: "+logtime+newline, Color.BLACK, false);
		
		setInfoText("Status: ", Color.BLACK, true);
		
		Color statuscolor;
		
		if (!logjob.get_logerror())
			statuscolor = new Color(34,119,0);
		else
			statuscolor = new Color(221,0,0);
		
		setInfoText(logjob.get_logstatus()+newline, statuscolor, true);	
        
		StyleConstants.setForeground(sas, Color.BLACK);
		
		if (Export.AppLangID.equalsIgnoreCase("DE")) {
			if (logjob.get_sym().equalsIgnoreCase("S"))
				setInfoText("	Symbolupload"+newline, Color.BLACK, true);
			else
	            setInfoText("Projekt: " +"	"+ logjob.get_project()+newline, Color.BLACK, true);
			
			if (!logjob.get_sym().equalsIgnoreCase("S"))
			setInfoText("Ebene: " +"	"+logjob.get_layer()+newline, Color.BLACK, true);
						
			setInfoText("Datenbank: " +"	"+ logjob.get_db()+newline, Color.BLACK, true);
			setInfoText("Server: " +"	"+ logjob.get_server()+newline, Color.BLACK, true);
		} else {
			if (logjob.get_sym().equalsIgnoreCase("S"))
				setInfoText("	Symbolupload"+newline, Color.BLACK, true);
			else
	            setInfoText("Project: " +"	"+ logjob.get_project()+newline, Color.BLACK, true);
			
			if (!logjob.get_sym().equalsIgnoreCase("S"))
			setInfoText("Layer: " +"	"+logjob.get_layer()+newline, Color.BLACK, true);
						
			setInfoText("Database: " +"	"+ logjob.get_db()+newline, Color.BLACK, true);
			setInfoText("Server: " +"	"+ logjob.get_server()+newline, Color.BLACK, true);
		}
				
		if (logjob.get_logerror()) {
			String statusinfo = logjob.get_logstatusinfo();
			setInfoText(statusinfo, Color.RED, true);
		}
		
		scroll(infoarea, true);
	}
	
	//true = UP
	//false = DOWN
    public void scroll(JEditorPane ep, boolean start) {
		
		if (start) 
			ep.setCaretPosition(0);
		else 
			ep.setCaretPosition(ep.getDocument().getLength());
	}
	
	/**
	 * Returns the first job whose time (ignoring case), project, layer and database all equal the
	 * row's cells. If none matches, the last job in the list is returned, or null when the list is
	 * empty.
	 */
	public Job getJobfromRow(int row) {
		
		Job job = null;
		
		String datetime = (String) dmodel.getValueAt(row, 1);
		String projectval = (String) dmodel.getValueAt(row, 2);
		String layerval = (String) dmodel.getValueAt(row, 3);
		String dbval = (String) dmodel.getValueAt(row, 4);
		
		for (int index = 0; index < logjoblist.size(); index++) {
			job = logjoblist.get(index);
			if (job.get_logtime().equalsIgnoreCase(datetime)) {
				if (job.get_project().equals(projectval)) {
					if (job.get_layer().equals(layerval)) {
						if (job.get_db().equals(dbval))
						return job;
					}
				}
			}
		}
		return job;
	}
		
	/**
	 * With append false the pane is cleared first. In both cases the text goes to the end of doc
	 * in the given colour, and that colour stays in sas for later inserts.
	 */
	public void setInfoText(String text, Color color, boolean append) {
		
		if (append) {
			StyleConstants.setForeground(sas, color);
			try {
				doc.insertString(doc.getLength(), text, sas);
			}
			catch (BadLocationException e) {
				e.printStackTrace();
			}		
		}
		else {
			infoarea.setText("");
			StyleConstants.setForeground(sas, color);
			try {
				doc.insertString(doc.getLength(), text, sas);
			}
			catch (BadLocationException e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Same contract as Connection.loadFile: the lines in order, an exception for a null or empty
	 * name, and null on read failure. An empty file makes ready() report nothing, so this version
	 * returns null directly.
	 */
	public ArrayList loadFile(String fileName) {
    	
    	if (fileName == null || fileName.isEmpty())
    		throw new IllegalArgumentException();
    	
        ArrayList file = new ArrayList();

		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String inpt;
			if (!in.ready())
				return null;		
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
