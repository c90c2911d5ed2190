/*
 * Runs a desktop window that watches a CIBatch folder for batch files, turns each one into a
 * queued upload job shown in a table, and uploads the jobs' data files one after another to each
 * job's server. A timer thread scans the folder every three seconds and calls updateQueue, which
 * appends a Job to joblist and a row to the table, and starts an UploadThread when the queue goes
 * from empty to one job. That thread works on table row 0, taking each job through connection,
 * DRM-date, dongle and layer-id checks before upload submits each data file's form and asks the
 * server for a per-part status. Each outcome is written by putJobtoLog to the on-screen log list
 * and to res/history.log, and deleteJob then removes the job's files, list entry and row. The
 * pause, play, delete and close controls steer the thread only through the shared flags paused,
 * stillpaused, currentpaused and canceljob, while the pause state and two dialog choices are kept
 * in res/settings.cfg.
 */
package export;

import com.jeta.forms.components.image.ImageComponent;
import com.jeta.forms.components.panel.FormPanel;
import com.meterware.httpunit.HttpInternalErrorException;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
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

import org.xml.sax.SAXException;

public class Export extends JFrame
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Refers to this frame so that anonymous listeners can pass it as the parent of their dialogs.
	 */
	JFrame mainframe;
	/**
	 * The info pane's document and the attribute set that every setInfoText call writes with; the
	 * foreground color in sas stays at whatever the last call set.
	 */
	Document doc;
	SimpleAttributeSet sas;
	
	/**
	 * Directory computed by findPath from the location the class resources were loaded from; every
	 * res, DRMs, CIBatch and CIData path is built by appending to it, so it ends with a separator.
	 */
	public String jarpath = "";
	/**
	 * A directory a few levels above jarpath, also computed in findPath; it is handed to
	 * Connection and decides the UI language.
	 */
	public String vwpath = "";
	
	public String newline = System.getProperties().getProperty("line.separator");
	String sep = System.getProperties().getProperty("file.separator"); 
		
	FormPanel maingui; 
	Connection con ;
	
	public String download_path = "http://downloads.example/";
	/**
	 * DE or EN after findPath runs; every user-facing string in this class is chosen by comparing
	 * against DE, so any other value gives English text.
	 */
	public static String AppLangID = "";
	
	JEditorPane infoarea;
	
	/**
	 * The folder-scan timer; deleteJob cancels it and startBCTimer replaces it with a new
	 * instance, because a cancelled java.util.Timer cannot be scheduled again.
	 */
	Timer bctimer;
	TimerTask bctask;

	/**
	 * Batch ids found by the latest folder scan; cleared and refilled on each scan that can list
	 * the folder.
	 */
	public ArrayList batchlist = new ArrayList();
	/**
	 * Queued jobs in arrival order; updateQueue appends and deleteJob removes, and its size
	 * decides when the upload thread starts and when it ends.
	 */
	public ArrayList <Job> joblist = new ArrayList <Job> ();

	JTable qtable;
	/**
	 * Queue table model. Row 0 is the head job the upload thread works on; when the last job is
	 * removed one empty placeholder row is left instead of zero rows.
	 */
	DefaultTableModel dmodel;
	DefaultTableCellRenderer defrenderer;
	/**
	 * Row last selected in the queue table, or -1 when none is selected or the log list took the
	 * selection.
	 */
	int selectedrow = -1;
	
	Job selectedjob;
	
	ImageComponent bigimage;
	JTextArea uploadarea;
	JLabel partstext;
	JLabel minitext;
	JProgressBar mainpb;
	
	JList loglist;
	ListModel listmodel;
	
	/**
	 * Set by the pause and play controls and by readSettings, read by the upload thread and the
	 * upload loop; while true no waiting job is started.
	 */
	boolean paused = false;
	ImageIcon upload_icon;
	ImageIcon warning_icon;
	ImageIcon bigupload_icon;
	ImageIcon stdupload_icon;
	ImageIcon bigpause_icon;
	ImageIcon pause_icon;
	ImageIcon waiting_icon;
	ImageIcon bigwarning_icon;
	
	JProgressBar minipb;
	
	/**
	 * Let upload change the pause display once per pause instead of on every 400 ms poll; both are
	 * cleared on resume and when uploading continues.
	 */
	boolean stillpaused = false;
	boolean currentpaused = false;

	Thread upthread;
	
	/**
	 * Parallel lists in log order, oldest first: logjobs holds the job behind each entry and
	 * logdata the ListItem shown for it.
	 */
	public ArrayList <Job> logjobs = new ArrayList <Job>();
	public ArrayList <ListItem> logdata = new ArrayList <ListItem>();
	
	int selectedlogindex = -1;
	
	/**
	 * Raised by the delete control for row 0 and polled by the upload thread, upload and
	 * get_srv_response; cancel_currentJob lowers it again after the job is gone.
	 */
	boolean canceljob = false;
	
	/**
	 * Mirror the three fields of res/settings.cfg: the persisted pause state, whether deletes are
	 * confirmed and whether closing is confirmed.
	 */
	boolean state;
	boolean show_deletedialog;
	boolean show_closedialog;
	
	/**
	 * Id of the last batch file the timer saw; passed to Cleaner once the upload thread finds the
	 * queue empty.
	 */
	String lastbatchid = null;
	
	/**
	 * The order matters: findPath sets jarpath, vwpath and AppLangID that the window labels depend
	 * on, setFrame creates the table and icons that readSettings may update, and the proxy
	 * properties are applied before startBCTimer can queue a job and start network traffic.
	 */
	public Export ()
	{
		mainframe = this;
		findPath();
		setFrame();
		readSettings();
		
		// The Connection is used below for reading the config and batch files and for every
		// download.
		con = new Connection(download_path, vwpath, AppLangID);
		
		try {
			getConnectData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		startBCTimer();
	}
	
	/**
	 * Reads res/settings.cfg, a line of three booleans separated by '|'; for example
	 * false|true|true means not paused, confirm deletes, confirm closing. Every line overwrites
	 * the fields, so the last line wins. A stored paused state puts the window into the paused
	 * display and sets paused; a missing file is created with false|true|true while the fields
	 * keep their false defaults for this run.
	 */
	public void readSettings ()
	{
		boolean exists = (new File(jarpath + "res/settings.cfg")).exists();
		
		if (exists)
		{
			try {
				BufferedReader in = new BufferedReader(new FileReader(jarpath + "res/settings.cfg"));
				String line;
				while ((line = in.readLine()) != null)
				{
					// The character class [|] splits on a literal pipe; a bare | would match the
					// empty string and split between every character.
					Pattern p = Pattern.compile("[|]");
					String[] setting = p.split(line);
					state = Boolean.valueOf(setting[0]);
					show_deletedialog = Boolean.valueOf(setting[1]);
					show_closedialog = Boolean.valueOf(setting[2]);
				}
		        in.close();
		    } catch (IOException e) {
		    	System.out.println("cannot read settings file!");
		    }
			
			// At startup joblist is still empty because the timer has not started yet, so the
			// pause-image branch is the one that runs here.
			if (state)
			{
				if (joblist.size()>=1)
				{
					// Rows 1 to size-1 are the jobs queued behind the current one; row 0 only gets
					// a pausing text because upload sets its stopped status once the pause takes
					// effect.
					for (int index = 0; index < joblist.size()-1; index++)
					{
						if (AppLangID.equalsIgnoreCase("DE"))
						{
							dmodel.setValueAt("angehalten...", index+1, 1);
						}
						else
						{	
							dmodel.setValueAt("stopped...", index+1, 1);
						}
						dmodel.setValueAt(pause_icon, index+1, 0);
					}
					// A row 0 already marked for deletion keeps that text so the pending cancel
					// stays visible.
					if (!(dmodel.getValueAt(0, 1).equals("deleting...")) && !(dmodel.getValueAt(0, 1).equals("löschen...")))
					{
						if (AppLangID.equalsIgnoreCase("DE"))
						{
							dmodel.setValueAt("wird angehalten...", 0, 1);
						}
						else
						{	
							dmodel.setValueAt("pausing...", 0, 1);
						}
					}
					
				}
				else if (joblist.size()==0)
				{	
					bigimage.setIcon(bigpause_icon);
					bigimage.repaint();
					minitext.setFont(new Font("Tahoma", Font.BOLD, 10));
					minitext.setForeground(Color.red);
					minitext.setText("Pause");
				}
				paused = true;
			}
		}
		else
		{
			try 
			{
				BufferedWriter out = new BufferedWriter(new FileWriter(jarpath + "res/settings.cfg"));
				out.write("false"+"|"+"true"+"|"+"true");
				out.close();
			} 
			catch (IOException e1) 
			{
				System.out.println("Could not create setting file");
			}
		}
	}
	
	/**
	 * Builds the window from the form file, wires the buttons and the close handler, sets up the
	 * queue table and log list, and loads the icons. setup_Loglist and setup_QTable run before any
	 * listener can fire, since the listeners use the loglist, dmodel and qtable they create.
	 */
	public void setFrame ()
	{
		setUI();
			
		// The form file is opened from a gui folder relative to the working directory, not from
		// jarpath.
		maingui = new FormPanel("gui" + sep + "maingui.jfrm");
		getContentPane().add(maingui);

		setTitle("Export WebExchange");
		Image icontitle = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("ressource/WE_icon_16.png"));
		setIconImage(icontitle);
		// Mac gets its own fixed window size; the window is made non-resizable right after it is
		// shown.
		if (System.getProperty("os.name").contains("Mac"))
		{
			setSize(503, 700);
		}
		else
		{
			setSize(507, 687);
		}		
		setLocationRelativeTo(null);
		setVisible(true);
		setResizable(false);
		
		// Closing is left entirely to the window listener below, which decides whether to ask and
		// ends the program with System.exit.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); 
		
		setup_Loglist();
		
		addWindowListener
		(
				new WindowAdapter() 
				{
					public void windowClosing(WindowEvent evt) 
					{
						
						// On Mac the program quits without asking. If the job in row 0 is
						// uploading or paused, the abort is logged as an error and the server is
						// asked to reset that layer's upload before exiting.
						if (System.getProperty("os.name").contains("Mac"))
						{
							if (joblist.size() > 0) 
							{
								// Row 0 holds the job the upload thread works on; its status
								// string is set by that thread and by upload.
								Job job = getJobfromRow(0);
								if (job.get_status().equalsIgnoreCase("uploading") || job.get_status().equalsIgnoreCase("paused"))
								{
									System.out.println("Upload abgebrochen");
									
									if (AppLangID.equalsIgnoreCase("DE"))
									{
										job.set_logstatusinfo("Upload wurde abgebrochen");
									}
									else
									{
										job.set_logstatusinfo("Upload aborted");
									}
									
									if (AppLangID.equalsIgnoreCase("DE"))
									{
										putJobtoLog(job,"errorwarning","Upload abgebrochen", true);
									}
									else
									{	
										putJobtoLog(job,"errorwarning","Upload aborted", true);
									}
									set_srv_resetupload(job.get_server(), job.get_layerid(), job.get_dongleid());		
								}
							}
							System.exit(0);
						}
						else
						{	
							// On other systems a confirm dialog with a do-not-ask-again box is
							// shown unless show_closedialog was turned off.
							if (show_closedialog)
							{
								String askmsg;
								if (AppLangID.equalsIgnoreCase("DE"))
								{
									askmsg = "In Zukunft nicht mehr fragen";
								}
								else
								{
									askmsg = "Do not ask again";
								}
								
								final JCheckBox askAgain = new JCheckBox(askmsg);
								Object[] message = new Object[2];
								if (AppLangID.equalsIgnoreCase("DE"))
								{
									message[0] = "Programm beenden?\n";
								}
								else
								{
									message[0] = "Quit program?\n";
								}
								message[1] = askAgain;
								int result = JOptionPane.showConfirmDialog(mainframe, message,"Export WebExchange", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
								
								// The checkbox choice is stored whether the answer is yes or no,
								// rewriting all three settings with show_closedialog now false.
								if (askAgain.isSelected()) 	
								{
									try 
									{
										BufferedWriter out = new BufferedWriter(new FileWriter(jarpath + "res/settings.cfg"));
										show_closedialog = false;
										out.write(state + "|" + show_deletedialog + "|" + show_closedialog);
										out.close();
									} 
									catch (IOException e1) 
									{
										System.out.println("Could not set dialog-setting (#close)");
									}
								}
								// Only Yes exits; No or dismissing the dialog keeps the program
								// running.
								switch (result)
								{
									case JOptionPane.YES_OPTION:
										if(joblist.size() > 0) 
										{
											Job job = getJobfromRow(0);
											if (job.get_status().equalsIgnoreCase("uploading") || job.get_status().equalsIgnoreCase("paused"))
											{
												System.out.println("Upload abgebrochen");
												
												if (AppLangID.equalsIgnoreCase("DE"))
												{
													job.set_logstatusinfo("Upload wurde abgebrochen");
												}
												else
												{
													job.set_logstatusinfo("Upload aborted");
												}
												
												if (AppLangID.equalsIgnoreCase("DE"))
												{
													putJobtoLog(job,"errorwarning","Upload abgebrochen", true);
												}
												else
												{	
													putJobtoLog(job,"errorwarning","Upload aborted", true);
												}
												set_srv_resetupload(job.get_server(), job.get_layerid(), job.get_dongleid());		
											}
									    }
										System.exit(0);
										break;
									default:
										break;
								}
							}
							else
							{
								System.exit(0);
							}
						}
					}
				}
		);
		
		setup_QTable();
		
		JButton deletebutton = (JButton) maingui.getComponentByName("delete.button");
		deletebutton.addActionListener
		(
				new ActionListener () 
				{
					public void actionPerformed(ActionEvent e) 
					{
						// On Mac deletes run without a dialog. Deleting row 0 does not remove it
						// here: the status shows deleting and canceljob is raised for the upload
						// thread, which removes the job through cancel_currentJob.
						if (System.getProperty("os.name").contains("Mac") && selectedrow != -1)
						{
							selectedjob = getJobfromRow(selectedrow);
							if (selectedrow == 0)
							{
								if (AppLangID.equalsIgnoreCase("DE"))
								{
									dmodel.setValueAt("löschen...", 0, 1);
								}
								else
								{	
									dmodel.setValueAt("deleting...", 0, 1);	
								}
								
								canceljob = true;			
								
								// While paused with the head job still waiting, the upload thread
								// never takes that job and so never sees canceljob, so the job is
								// deleted here and the flag lowered at once.
								if (paused && selectedjob.get_status().equalsIgnoreCase("waiting"))
								{
									deleteJob(selectedjob,true);
									canceljob = false;
									resetComponents();
									System.out.println("manueller Abbruch !");
								}
							}
							else
							{
								// A job behind row 0 is not being processed, so deleteJob removes
								// its files and the selected row directly.
								deleteJob(selectedjob,false);
							}	
						}
						else
						{	
							// The checkbox choice is persisted before the answer is acted on, and
							// the prompt depends on whether the current job or a queued one is
							// selected.
							if (show_deletedialog)
							{
								if (selectedrow != -1)
								{
									String askmsg;
									if (AppLangID.equalsIgnoreCase("DE"))
									{
										askmsg = "In Zukunft nicht mehr fragen";
									}
									else
									{
										askmsg = "Do not ask again";
									}
									
									final JCheckBox askAgain = new JCheckBox(askmsg);
									Object[] message = new Object[2];
									
									if (selectedrow == 0)
									{
										if (AppLangID.equalsIgnoreCase("DE"))
										{
											message[0] = "Aktuellen Job abbrechen?\n";
										}
										else
										{
											message[0] = "Cancel current job?\n";
										}
									}
									else
									{
										if (AppLangID.equalsIgnoreCase("DE"))
										{	
											message[0] = "Ausgewählten Job löschen?\n";
										}
										else
										{	
											message[0] = "Delete selected job?\n";
										}
									}
									message[1] = askAgain;
									int result = JOptionPane.showConfirmDialog(mainframe, message,"Export WebExchange", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
									if (askAgain.isSelected()) 	
									{
										try 
										{
											BufferedWriter out = new BufferedWriter(new FileWriter(jarpath + "res/settings.cfg"));
											show_deletedialog = false;
											out.write(state + "|" + show_deletedialog + "|" + show_closedialog);
											out.close();
										} 
										catch (IOException e1) 
										{
											System.out.println("Could not set dialog setting (#del)");
										}
									}
									switch (result) 
									{
										case JOptionPane.YES_OPTION:
											selectedjob = getJobfromRow(selectedrow);
											if (selectedrow == 0)
											{
												if (AppLangID.equalsIgnoreCase("DE"))
												{
													dmodel.setValueAt("löschen...", 0, 1);
												}
												else
												{	
													dmodel.setValueAt("deleting...", 0, 1);	
												}
												
												canceljob = true;			
												
												if (paused && selectedjob.get_status().equalsIgnoreCase("waiting"))
												{
													deleteJob(selectedjob,true);
													canceljob = false;
													resetComponents();
													System.out.println("manueller Abbruch !");
												}
											}
											else
											{
												deleteJob(selectedjob,false);
											}	
											break;
										default:
											break;
									}
								}
							}
							else
							{
							
								// With confirmations off the same delete steps run directly; the
								// joblist check keeps the empty placeholder row from being treated
								// as a job.
								if (joblist.size() > 0 && selectedrow != -1)
								{
									selectedjob = getJobfromRow(selectedrow);
									if (selectedrow == 0)
									{
										if (AppLangID.equalsIgnoreCase("DE"))
										{
											dmodel.setValueAt("löschen...", 0, 1);
										}
										else
										{	
											dmodel.setValueAt("deleting...", 0, 1);	
										}
										
										canceljob = true;			
										
										if (paused && selectedjob.get_status().equalsIgnoreCase("waiting"))
										{
											deleteJob(selectedjob,true);
											canceljob = false;
											resetComponents();
											System.out.println("manueller Abbruch !");
										}
									}
									else
									{
										deleteJob(selectedjob,false);
									}
								}
							}
						}
					}
				}
		);
		
		// The info pane shows the banner and app path until a job or log entry is selected.
		infoarea = (JEditorPane) maingui.getComponentByName("info.editpane");
		if (System.getProperty("os.name").contains("Mac"))
		{
			infoarea.setBackground(new Color(240,240,240));
			infoarea.setOpaque(true);
		}
		doc = infoarea.getDocument();
		sas = new SimpleAttributeSet();
		StyleConstants.setFontSize(sas, 10);
		StyleConstants.setFontFamily(sas, "Tahoma");
		StyleConstants.setForeground(sas,Color.BLACK);
		// The first call clears the pane, the second appends to it.
		setInfoText(new StringBuilder("Export WebExchange").append(newline).toString(), Color.BLACK, false);
		setInfoText("App.Path: " + jarpath + newline, Color.BLACK, true);
		
		uploadarea = (JTextArea) maingui.getComponentByName("upload.textarea");
		minipb = (JProgressBar) maingui.getComponentByName("mini.pbar");
		partstext = (JLabel) maingui.getComponentByName("parts.text");
		minitext = (JLabel) maingui.getComponentByName("mini.text");
		bigimage = (ImageComponent) maingui.getComponentByName("big.image");
		mainpb = (JProgressBar) maingui.getComponentByName("big.pbar");
		
		// Icons are loaded from the classpath, unlike the form file.
		upload_icon = new ImageIcon(getClass().getResource("/ressource/internet16.png"));
		warning_icon = new ImageIcon(getClass().getResource("/ressource/warning16.gif"));
		bigupload_icon = new ImageIcon(getClass().getResource("/ressource/internet64.png"));
		stdupload_icon = new ImageIcon(getClass().getResource("/ressource/standby.png"));
		bigpause_icon = new ImageIcon(getClass().getResource("/ressource/pause64_red.png"));
		bigwarning_icon = new ImageIcon(getClass().getResource("/ressource/warning64.png"));
		pause_icon = new ImageIcon(getClass().getResource("/ressource/pause.png"));
		waiting_icon = new ImageIcon(getClass().getResource("/ressource/waiting.gif"));
		
		uploadarea.addKeyListener(new InputHandler());
				
		JButton helpbutton = (JButton) maingui.getComponentByName("help.button");
		helpbutton.addActionListener
		(
	      new ActionListener() 
	      {
	        public void actionPerformed(ActionEvent e) 
	        {
	        	String url;
	                	   	   
	         // The help page is opened from jarpath in the UI language.
	         if( AppLangID.equalsIgnoreCase("DE"))
	         {
		       	   url = jarpath + "WE_Help_DE.html";
	         }
	         else
	         {
		       	   url = jarpath + "WE_Help_EN.html";
	         }
		       
	         BrowserStart.openURL(url);
	        }
	      }
	    );
		
		JToggleButton pausebutton = (JToggleButton) maingui.getComponentByName("pause.button");
		pausebutton.addActionListener
		(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e) 
					{
						// Pausing marks queued rows stopped and row 0 pausing, or shows the pause
						// image when nothing is queued, then stores state true so a restart comes
						// up paused. A running upload notices paused before its next file.
						if (!paused)
						{
							if (joblist.size()>=1)
							{
								for (int index = 0; index < joblist.size()-1; index++)
								{
									if (AppLangID.equalsIgnoreCase("DE"))
									{
										dmodel.setValueAt("angehalten...", index+1, 1);
									}
									else
									{	
										dmodel.setValueAt("stopped...", index+1, 1);
									}
									dmodel.setValueAt(pause_icon, index+1, 0);
								}
								if (!(dmodel.getValueAt(0, 1).equals("deleting...")) && !(dmodel.getValueAt(0, 1).equals("löschen...")))
								{
									if (AppLangID.equalsIgnoreCase("DE"))
									{
										dmodel.setValueAt("wird angehalten...", 0, 1);
									}
									else
									{	
										dmodel.setValueAt("pausing...", 0, 1);
									}
								}
							}
							else if (joblist.size()==0)
							{	
								bigimage.setIcon(bigpause_icon);
								bigimage.repaint();
								minitext.setFont(new Font("Tahoma", Font.BOLD, 10));
								minitext.setForeground(Color.red);
								minitext.setText("Pause");
							}
							
							paused = true;
							
							try 
							{
								BufferedWriter out = new BufferedWriter(new FileWriter(jarpath + "res/settings.cfg"));
								state = true;
								out.write(state + "|" + show_deletedialog + "|" + show_closedialog);
								out.close();
							} 
							catch (IOException e1) 
							{
								System.out.println("Could not set pausestate in settings-file");
							}
						}
						else
						{
							// Pressing the toggle again resumes: queued rows go back to waiting,
							// row 0 to uploading unless it is being deleted, all three pause flags
							// are cleared and state false is written.
							if (joblist.size()>=1)
							{
								for (int index = 0; index < joblist.size()-1; index++)
								{
									if (AppLangID.equalsIgnoreCase("DE"))
									{
										dmodel.setValueAt("wartet...", index+1, 1);
									}
									else
									{	
										dmodel.setValueAt("waiting...", index+1, 1);
									}
									dmodel.setValueAt(waiting_icon, index+1, 0);
								}
								if (!(dmodel.getValueAt(0, 1).equals("deleting...")) && !(dmodel.getValueAt(0, 1).equals("löschen...")))
								{
									if (AppLangID.equalsIgnoreCase("DE"))
									{
										dmodel.setValueAt("Upload läuft...", 0, 1);
									}
									else
									{	
										dmodel.setValueAt("uploading...", 0, 1);
									}
								}
							}
							else if (joblist.size()==0)
							{
								bigimage.setIcon(stdupload_icon);
								bigimage.repaint();
								minitext.setFont(new Font("Tahoma", Font.PLAIN, 10));
								minitext.setForeground(Color.black);
								minitext.setText("");
							}
							
							paused = false;
							stillpaused = false;
							currentpaused = false;
							pausebutton.setSelected(false);
							
							try 
							{
								BufferedWriter out = new BufferedWriter(new FileWriter(jarpath + "res/settings.cfg"));
								state = false;
								out.write(state + "|" + show_deletedialog + "|" + show_closedialog);
								out.close();
							} 
							catch (IOException e1) 
							{
								System.out.println("Could not set pausestate in settings-file");
							}
						}
							
					}
				}
		);
		
		JButton playbutton = (JButton) maingui.getComponentByName("play.button");
		playbutton.addActionListener
		(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e) 
					{
						// Play acts only while paused and repeats the resume steps of the pause
						// toggle, also unselecting that toggle so both controls agree.
						if (paused)
						{
							if (joblist.size()>=1)
							{
								for (int index = 0; index < joblist.size()-1; index++)
								{
									if (AppLangID.equalsIgnoreCase("DE"))
									{
										dmodel.setValueAt("wartet...", index+1, 1);
									}
									else
									{	
										dmodel.setValueAt("waiting...", index+1, 1);
									}
									dmodel.setValueAt(waiting_icon, index+1, 0);
								}
								if (!(dmodel.getValueAt(0, 1).equals("deleting...")) && !(dmodel.getValueAt(0, 1).equals("löschen...")))
								{
									if (AppLangID.equalsIgnoreCase("DE"))
									{
										dmodel.setValueAt("Upload läuft...", 0, 1);
									}
									else
									{	
										dmodel.setValueAt("uploading...", 0, 1);
									}
								}
							}
							else if (joblist.size()==0)
							{
								bigimage.setIcon(stdupload_icon);
								bigimage.repaint();
								minitext.setFont(new Font("Tahoma", Font.PLAIN, 10));
								minitext.setForeground(Color.black);
								minitext.setText("");
							}
							
							paused = false;
							stillpaused = false;
							currentpaused = false;
							pausebutton.setSelected(false);
							
							try 
							{
								BufferedWriter out = new BufferedWriter(new FileWriter(jarpath + "res/settings.cfg"));
								state = false;
								out.write(state + "|" + show_deletedialog  + "|" + show_closedialog);
								out.close();
							} 
							catch (IOException e1) 
							{
								System.out.println("Could not set pausestate in settings-file");
							}
						}
					}
				}
		);
		
		final JButton errorsbutton = (JButton) maingui.getComponentByName("errors.button");
		final JButton historybutton = (JButton) maingui.getComponentByName("history.button");
		
		// Only German tooltips are set here; in English the buttons keep their existing tooltips.
		if (AppLangID.equalsIgnoreCase("DE"))
		{
			deletebutton.setToolTipText("Auftrag löschen");
			pausebutton.setToolTipText("Export anhalten");
			playbutton.setToolTipText("Export fortsetzen");
			helpbutton.setToolTipText("Hilfe anzeigen");
			historybutton.setToolTipText("Alle Logs zeigen");
			errorsbutton.setToolTipText("Alle Fehler zeigen");
		}
		
		historybutton.addActionListener
		(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e) 
					{
						// Both buttons open a History window on jarpath and differ only in the
						// boolean passed.
						new History(mainframe, jarpath, false);
					}
				}
		);
		
		errorsbutton.addActionListener
		(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e) 
					{
						new History(mainframe, jarpath, true);
					}
				}
		);
				
	}
	
	/**
	 * Writes text into the info pane in the given color, appending when append is true and
	 * otherwise clearing the pane first. The color is stored in the shared sas, so it also applies
	 * to later inserts that reuse sas; a BadLocationException is only printed.
	 */
	public void setInfoText(String text, Color color, boolean append)
	{
		if (append)
		{
			StyleConstants.setForeground(sas,color);
			try 
			{
				doc.insertString(doc.getLength(), text, sas);
			} 
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
	    }
		else
		{
			infoarea.setText("");
			StyleConstants.setForeground(sas,color);
			try 
			{
				doc.insertString(doc.getLength(), text, sas);
			} 
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One entry of the log list: an icon chosen by type name and the text shown next to it. The
	 * four icons are loaded again for every item.
	 */
	class ListItem
	{
		private ImageIcon icon = null;
		private ImageIcon okicon = new ImageIcon(getClass().getResource("/ressource/button_ok.png"));
		private ImageIcon errorwicon = new ImageIcon(getClass().getResource("/ressource/errorwarning_tab.gif"));
		private ImageIcon updateicon = new ImageIcon(getClass().getResource("/ressource/update.gif"));
		private ImageIcon okdrmicon = new ImageIcon(getClass().getResource("/ressource/ok.png"));
		
		private String text;
		
		public ListItem(String icontype, String text) 
		{
			// Recognised types are errorwarning, ok, update and okdrm, compared
			// case-insensitively; any other type leaves the icon null and the entry shows text
			// only.
			if (icontype.equalsIgnoreCase("errorwarning"))
			{	
				this.icon = errorwicon;
			}
			else if (icontype.equalsIgnoreCase("ok"))
			{	
				this.icon = okicon;
			}
			else if(icontype.equalsIgnoreCase("update"))
			{	
				this.icon = updateicon;
			}
			else if (icontype.equalsIgnoreCase("okdrm"))
			{	
				this.icon = okdrmicon;
			}	
			// Two leading spaces keep the text apart from the icon.
			this.text = "  " + text;
		}
		
		public ImageIcon getIcon()
		{
			return icon;
		}
		public String getText() 
		{
			return text;
		}
	}
	
	/**
	 * Attaches a DefaultListModel and a renderer to the log list. Selection of an entry is handled
	 * inside the renderer, which clears the queue table selection and shows the entry's job in the
	 * info pane.
	 */
	public void setup_Loglist()
	{
		loglist = (JList) maingui.getComponentByName("log.list");
		if (System.getProperty("os.name").contains("Mac"))
		{
			loglist.setBackground(new Color(240,240,240));
			loglist.setOpaque(true);
		}
		
		listmodel = new DefaultListModel();
		loglist.setModel(listmodel);
		
	    class LogListCellRenderer extends JPanel implements ListCellRenderer 
	    {
			private static final long serialVersionUID = 1L;
			
			private JLabel label = null;
			
			public LogListCellRenderer() 
			{
				super(new FlowLayout(FlowLayout.LEFT,2,2));
				setOpaque(true);
				label = new JLabel();
				label.setOpaque(false);
				add(label);
			}
	   
			/**
			 * Swing calls this for each visible cell on every repaint, not only on clicks, so
			 * selectedlogindex guards the selection work to run once per newly selected entry.
			 */
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) 
			{
				
				label.setIcon(((ListItem)value).getIcon());
				label.setText(((ListItem)value).getText());
				label.setFont(new Font("Tahoma", Font.PLAIN, 11));
				
				if (isSelected)
				{
					setBackground(new Color(153,222,253));
					
					// Log and queue selections are kept exclusive: selecting a log entry drops the
					// queue selection and resets selectedrow.
					qtable.clearSelection();
					selectedrow = -1;
					
					if (selectedlogindex != index)
					{
						selectedlogindex = index;
						// the list shows the newest entry first, logjobs holds the oldest first
						int numitems = list.getModel().getSize()-1;
						// For example with five entries, list index 0 maps to logjobs index 4, the
						// newest job, and list index 4 maps to 0.
						int logjobindex = numitems-index;
						showLogInfo(logjobindex);
					}
				}
				else
				{
					setBackground(list.getBackground());
				}
				return this;
			}
	    }
		
	    loglist.setCellRenderer(new LogListCellRenderer());
	}
	
	/**
	 * Creates the six-column queue table: icon, status, project, layer, database and server. The
	 * model is read-only, and the cell renderer both draws cells and reacts to row selection by
	 * showing the selected job's date in the info pane.
	 */
	public void setup_QTable()
	{
		qtable = (JTable) maingui.getComponentByName("queue.table");
	
		// Outside Mac auto-resize is off, so the preferred widths set below are kept and the table
		// scrolls sideways when wider than its view.
		if (!(System.getProperty("os.name").contains("Mac")))
		{
			qtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		
		qtable.getParent().setBackground(new Color(240,240,240));
		qtable.setOpaque(true);
		if (System.getProperty("os.name").contains("Mac"))
		{
			qtable.setBackground(new Color(240,240,240));
			qtable.setOpaque(true);
		}
		
		String status_txt = "Status";
		String project_txt = "Project";
		String layer_txt = "Layer";
		String db_txt = "Database";
		String server_txt = "Server";
		
		// Mac headers start with a space, which the German labels repeat; Status and Server read
		// the same in both languages.
		if (System.getProperty("os.name").contains("Mac"))
		{
			status_txt = " Status";
			project_txt = " Project";
			layer_txt = " Layer";
			db_txt = " Database";
			server_txt = " Server";
		}
		
		if (AppLangID.equalsIgnoreCase("DE"))
		{
			if (System.getProperty("os.name").contains("Mac"))
			{	
				project_txt = " Projekt"; 
				db_txt = " Datenbank"; 
				layer_txt = " Ebene";
			}
			else
			{
				project_txt = "Projekt"; 
				db_txt = "Datenbank"; 
				layer_txt = "Ebene";
			}
		}
		
		// The icon column has a blank header.
		String[] tcol = {"   ", status_txt, project_txt, layer_txt, db_txt, server_txt};
	
		dmodel = new DefaultTableModel(null, tcol) 	
		{
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int rowIndex, int mColIndex) 
			{
				return false;
			}
		};
		
		defrenderer = new DefaultTableCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
			{
				setFocusable(false);
				// Icon values are drawn centered without text; any other value goes through
				// setValue as left-aligned text.
				if (value instanceof Icon) 
				{
					setIcon((ImageIcon) value);
					setText("");
					setHorizontalAlignment(SwingConstants.CENTER);
			    } 
				else 
				{
					setIcon(null);
			     	super.setValue(value);
			     	setHorizontalAlignment(SwingConstants.LEFT);
			    }
								
				// Only the status column turns red, and only for the no-connection text in either
				// language, which the upload thread shows while it retries.
				if (column == 1)
				{
					if (value !=null)
					{
						if (value.equals("Keine Verbindung zum Server...") || value.equals("No connection to server..."))
						{
							setForeground(Color.RED);
						}
						else
						{
							setForeground(Color.BLACK);
						}
					}

				}
				else 
				{
					setForeground(Color.BLACK);
				}			

				if (isSelected)
				{
					// A null status in row 0 means the table holds only the placeholder row, so a
					// selection there is ignored.
					if (dmodel.getValueAt(0,1) != null)
					{
						loglist.clearSelection();
						selectedlogindex = -1;
						
						qtable.clearSelection();
			        	// The selection is forced to the single rendered row and the log selection
			        	// is cleared; the job's date is written only when the row changes, since
			        	// the renderer runs on every repaint.
			        	qtable.addRowSelectionInterval(row, row);
			        	setBackground(table.getSelectionBackground());
			        	
			        	if (row != selectedrow)
						{
							selectedrow = row;
							setInfoText("",Color.BLACK,false);
							selectedjob = getJobfromRow(selectedrow);
					
							String datetime = selectedjob.get_datetime();
					
							if (AppLangID.equalsIgnoreCase("DE"))
							{
								setInfoText("Upload Auftrag vom " + datetime + newline, Color.BLACK, false);
							}
							else
							{
								setInfoText("Upload job of " + datetime + newline, Color.BLACK, false);
							}
						}
			        }
			     }
				 else 
				 {
					 setBackground(table.getBackground());
				 }
			     return this;
			}
		};
		
		qtable.setDefaultRenderer(Object.class, defrenderer);
		qtable.setModel(dmodel);
		
		((DefaultTableCellRenderer)(qtable.getDefaultRenderer(qtable.getClass()))).setFont(new Font("Tahoma", Font.PLAIN, 10));
		
		// The icon column is pinned to 24 pixels by equal minimum, maximum and preferred widths.
		int iconCol = 0;
		int width = 24;
		TableColumn col = qtable.getColumnModel().getColumn(iconCol);
		col.setMinWidth(width);
		col.setMaxWidth(width);
		col.setPreferredWidth(width);
    
		JTableHeader header = qtable.getTableHeader();
		final Font boldFont = header.getFont().deriveFont(Font.BOLD);
    
		final TableCellRenderer headerRenderer = header.getDefaultRenderer();
    
		// Headers are bold. On Mac this renderer draws them itself with a light background, left
		// alignment and a raised bevel; elsewhere the look and feel's original header renderer
		// draws the cell and only its font is changed.
		header.setDefaultRenderer(new DefaultTableCellRenderer() 
		{
		    	
				private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
			{
		    		
		    	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    	
		    	if (System.getProperty("os.name").contains("Mac"))
		    	{
		    		setBackground(new Color(245,245,245));
		    		setFont(boldFont);
		    		setHorizontalAlignment(SwingConstants.LEFT);
		    		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		    		return this;
		    	}
		    	else
		    	{	
		    		Component comp = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    		comp.setFont(boldFont);
		    		return comp;
		    	}
		      
			}
		});
		header.setPreferredSize(new Dimension(0, 25));
		  
		int w = 0;
		// Preferred widths are 80 for status, 150 for server and 100 for the rest; column 0 also
		// gets 100 here, but its maximum of 24 keeps it at 24.
		for (int colindex = 0; colindex<6; colindex++)
		{		    	
			TableColumn c = qtable.getColumnModel().getColumn(colindex);
			if (colindex == 1)
			{
				w = 80;
			}
			else 
			{	
				if (colindex == 5)
				{
					w = 150;
				}
				else
				{
					w = 100;
				}
			}
		    c.setPreferredWidth(w);
		}
	}
	
	/**
	 * Finds the job behind a table row by comparing the row's project, layer, database and server
	 * strings with each job in joblist, returning the first match. When nothing matches it returns
	 * the last job it examined, or null when joblist is empty, and two jobs with the same four
	 * values resolve to the earlier one.
	 */
	public Job getJobfromRow(int row)
	{
		Job job = null;
		String projectval = (String) dmodel.getValueAt(row, 2);
		String layerval = (String) dmodel.getValueAt(row, 3);
		String dbval = (String) dmodel.getValueAt(row, 4);
		String serverval = (String) dmodel.getValueAt(row, 5);
		for (int index = 0; index < joblist.size(); index++)
		{
			job = joblist.get(index);
			if ((job.get_project().equals(projectval)) && (job.get_layer().equals(layerval)) && (job.get_db().equals(dbval)) && (job.get_server().equals(serverval)))
			{
				return job;
			}
		}
		return job; 
	}
	
	/**
	 * Moving the caret to the start or end of the document scrolls the pane there.
	 */
	public void scroll(JEditorPane ep, boolean start)
	{
		if (start)
		{
			ep.setCaretPosition(0);
		}
		else
		{
			ep.setCaretPosition(ep.getDocument().getLength());
		}
	}
	
	/**
	 * Derives jarpath and vwpath from the file part of the URL of the resource search.class and
	 * picks the UI language. The path is split on '/', element 0 is skipped, and the leading
	 * elements are joined with the platform separator: all but the last two for jarpath on other
	 * systems and all but the last six on Mac, with three more dropped for vwpath in each case.
	 */
	public void findPath()
	{
		this.jarpath = Export.class.getClassLoader().getResource("search.class").getFile();
		System.out.println("JarPfad: " + jarpath);
		
		Pattern jp = Pattern.compile("[/]");
		String[] jpath = jp.split(jarpath);
		int lastelem = 0;
		int lastelem_vw = 0;
		
		if (System.getProperty("os.name").contains("Mac"))
		{
			lastelem = jpath.length-6;
			jarpath = "/";
			vwpath = "/";
			lastelem_vw = jpath.length-9;
		}
		else
		{	
			// For example a file part of file:/opt/tool/app.jar!/search.class splits into file:,
			// opt, tool, app.jar! and search.class; with five elements lastelem is 3, so jarpath
			// keeps elements 1 and 2 and becomes /opt/tool/ where the separator is /.
			lastelem = jpath.length-2;
			// Where the separator is / the rebuilt path starts with /, elsewhere it starts
			// directly with the first kept element.
			jarpath = vwpath = sep.equals("/") ? "/" : "";
			lastelem_vw = jpath.length-5;
		}
		
		// The loops start at 1 because element 0 holds either an empty string or the URL scheme
		// left of the first slash.
		for (int e=1; e < lastelem_vw; e++)
		{
			if (e == lastelem)
			{
				vwpath += jpath[e];
			}
			else
			{
				vwpath += jpath[e] + sep;
			}	
		}
		
		for (int e=1; e < lastelem; e++)
		{
			if(e == lastelem)
			{
				jarpath += jpath[e];
			}
			else
			{
				jarpath += jpath[e] + sep;
			}
		}
		
		
		// Spaces arrive encoded as %20 in the resource URL, so they are turned back into spaces
		// before the paths are used with File.
		vwpath = vwpath.replaceAll("\\%20", " ");
		System.out.println("->VW-Path: " + vwpath);
		
		jarpath = jarpath.replaceAll("\\%20", " ");
		System.out.println("->JarPfad: " + jarpath);
		
		// The language is German only when a folder named RWeiterungen exists under vwpath.
		boolean exists = (new File(vwpath + "RWeiterungen")).exists();
		if (exists)
		{
			AppLangID = "DE";
			System.out.println("Application Language: German");
		}
		else
		{
			AppLangID = "EN";
			System.out.println("Application Language: English");
		}
		
	}
	
	/**
	 * Switches to the system look and feel, keeping the current one if that fails, and makes
	 * progress bar text black over both the filled and the empty part.
	 */
	public void setUI ()
	{
		 try 
		 {
			 UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 
		 UIManager.put("ProgressBar.selectionBackground", Color.black);
		 UIManager.put("ProgressBar.selectionForeground", Color.black);
		 
		 UIManager.put("ScrollPane.background ", new Color(240,240,240));
	}
	
	/**
	 * Reads DRMs/connect.cfg through Connection and sets JVM-wide proxy properties from it. A
	 * first line of FALSE, in any case, means no proxy; any other first line makes lines two and
	 * three the host and port, and with more than four lines, lines four and five add a user name
	 * and password. An empty file changes nothing.
	 */
	public void getConnectData() throws IOException
	{
		boolean proxy = false;
		String proxy_host = "";
		String proxy_port = "";
		String proxy_user = "";
		String proxy_pw = "";
				
		ArrayList al_cdata =con.loadFile(jarpath + "DRMs" + sep + "connect.cfg");
		String[] cdata = (String[]) al_cdata.toArray(new String [al_cdata.size()]);
		if (cdata.length>0)
		{
			if (cdata[0].equalsIgnoreCase("FALSE"))
			{
				proxy = false;
				System.out.println("Proxy false");
			}
			else
			{
				proxy = true;
				System.out.println("Proxy true");
				proxy_host = cdata[1];
				proxy_port = cdata[2];
			}
				
			if (proxy)
			{
				Properties systemSettings = System.getProperties();
				systemSettings.put("proxySet", "true");
				systemSettings.put("proxyHost",proxy_host);
				systemSettings.put("proxyPort", proxy_port);
				// These system properties apply to connections opened afterwards in this JVM,
				// including the upload thread's requests.
				System.setProperties(systemSettings);
				System.out.println("Proxy gesetzt");	
			}
				
			if (cdata.length > 4)
			{
				if (proxy)
				{
					proxy_user = cdata[3];
					proxy_pw = cdata[4];
					System.setProperty("proxyUserName", proxy_user);
					System.setProperty("proxyPassword", proxy_pw);
					System.out.println("Proxy (AUTH) gesetzt");
				}
			}
		}
		
	}
	
	/**
	 * Starts a timer that scans jarpath/CIBatch at once and then every 3000 ms on the timer's own
	 * thread. Each file whose name ends in cfg yields a batch id, and updateQueue is called only
	 * when no job in joblist already has that id, so a batch file is queued once while its job
	 * exists.
	 */
	public void startBCTimer ()
	{
		bctimer = new Timer();
		
		bctask = new TimerTask () 
		{
			@Override
			public void run() 
			{
				File folder = new File(jarpath + "CIBatch");
				File[] listOfFiles = folder.listFiles();
		    
				// listFiles returns null when the folder is missing or unreadable; the scan then
				// does nothing and batchlist keeps its earlier content.
				if (listOfFiles != null)
				{	
					batchlist.clear();
			    
					for (int i = 0; i < listOfFiles.length; i++)
					{
						if (listOfFiles[i].isFile())
						{
							String filename = listOfFiles[i].getName();
							if (filename.endsWith("cfg"))
							{	
								// The id is the file name without its last four characters, for
								// example 0815.cfg gives 0815.
								String batchid = filename.substring(0,filename.length()-4);
								batchlist.add(batchid);
								// The File API gives no listing order, so lastbatchid is just the
								// last id met in this scan.
								lastbatchid = batchid;
								
								if (!joblist.isEmpty())
								{
									boolean jobinlist = false;
									
									for (Job job : joblist)
									{
										String bid = job.get_batchid();
										// Batch ids are compared case-insensitively with those of
										// the queued jobs.
										if (bid.equalsIgnoreCase(batchid))
										{
											jobinlist = true;
										}
									}
									
									if (!jobinlist)
									{
										String datestr = getFileDate(listOfFiles[i]);
										updateQueue(batchid,datestr);
									}
								}
								else
								{
									String datestr = getFileDate(listOfFiles[i]);
									updateQueue(batchid,datestr);
								}						     
							}
						}
					}
				}
			}
		};
		bctimer.scheduleAtFixedRate(bctask,0,3000);
	}
	
	/**
	 * Cancels both the timer and its task; a scan already running finishes, but no further run
	 * starts.
	 */
	public void stopBCTimer()
	{
		bctimer.cancel();
		bctask.cancel();	
	}
	
	/**
	 * Formats the file's last-modified time as a full date with medium time, following German or
	 * English conventions by AppLangID; the result becomes the job's date shown in the info pane.
	 */
	public String getFileDate(File file)
	{	
		long time = file.lastModified();
		Date date = new Date (time);	
		
		DateFormat df;
		
		if( AppLangID.equalsIgnoreCase("DE"))
		{
			df = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.MEDIUM,Locale.GERMANY);
		}
		else
		{
			df = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.MEDIUM,Locale.ENGLISH);
		}
		
		
		return df.format(date);
	}
	
	/**
	 * Builds a Job from CIBatch/<batchid>.cfg, adds a table row for it and appends it to joblist.
	 * The first line holds twelve '|'-separated fields: server URL with a trailing name, database,
	 * project, layer, language id, CAD date, CAD time, country code, platform, symbol flag,
	 * version and dongle id. A second line, when present, is the part count, and then the whole
	 * line array is stored as the job's data files.
	 */
	public void updateQueue (String batchid, String datestr)
	{
		Job newjob = new Job(batchid, datestr);
		
		ArrayList alldata =con.loadFile(jarpath + "CIBatch" + sep + batchid + ".cfg");
		String [] line = (String[]) alldata.toArray(new String [alldata.size()]);
		
		Pattern p = Pattern.compile("[|]");
	    String[] result = p.split(line[0]);

		// The server is the first field cut at its last slash, so a value like base/path/name
		// keeps base/path; each server call appends its own script name.
		int lastindex = result[0].lastIndexOf("/");
		
		String server = result[0].substring(0,lastindex);
		String db = result[1];
		String project = result[2];
		String layer = result[3];
		String langid = result[4];
		String caddate = result[5];
		String cadtime = result[6];
		String countrycode = result[7];
		String pc = result[8];
		String sym = result[9];
		String ver = result[10];
		String dongleid = result[11];
		
		newjob.set_server(server);
		newjob.set_db(db);
		newjob.set_project(project);
		newjob.set_layer(layer);
		newjob.set_status("waiting");
		newjob.set_langid(langid);
		newjob.set_caddate(caddate);
		newjob.set_cadtime(cadtime);
		newjob.set_countrycode(countrycode);
		newjob.set_pc(pc);
		newjob.set_sym(sym);
		newjob.set_ver(ver);
		newjob.set_dongleid(dongleid);
		
		if (line.length > 1)
		{
			String numparts = line[1];
			newjob.set_parts(numparts);
			newjob.set_datafiles(line);
		}
		
		String status;
		
		// A new job gets the pause icon and stopped text while paused, otherwise waiting; its Job
		// status is waiting either way, so the thread takes it after a resume.
		if (paused)
		{
			if (AppLangID.equalsIgnoreCase("DE"))
			{
				status = "angehalten...";
			}
			else
			{	
				status = "stopped...";
			}
			
			Object[] newrow = {pause_icon, status, project, layer, db, server};
			// A row 0 with a null status is the placeholder left by deleteJob and is replaced,
			// which keeps row 0 the head job.
			if (dmodel.getRowCount() > 0 && dmodel.getValueAt(0, 1) == null) dmodel.removeRow(0);
			dmodel.addRow(newrow);
		}
		else
		{
			if (AppLangID.equalsIgnoreCase("DE"))
			{
				status = "wartet...";
			}
			else
			{	
				status = "waiting...";
			}
			
			Object[] newrow = {waiting_icon, status, project, layer, db, server};
			if (dmodel.getRowCount() > 0 && dmodel.getValueAt(0, 1) == null) dmodel.removeRow(0);
			dmodel.addRow(newrow);
		}
		
		joblist.add(newjob);		
		// Only the first job starts a thread; later jobs are picked up by the running thread,
		// which loops until joblist is empty.
		if (joblist.size() == 1)
		{
			upthread = new UploadThread();
			upthread.start();
		}
		
		// Toggling always-on-top raises the window to the front without keeping it above others.
		setAlwaysOnTop(true);
		setAlwaysOnTop(false);
	}
	
	/**
	 * Removes a job: deletes each of its data files under CIData and its batch file under CIBatch,
	 * drops it from joblist and removes its table row, row 0 when current is true and selectedrow
	 * otherwise. Failed file deletions are only printed. The folder timer is cancelled around the
	 * removal and a fresh one is started at the end, which scans at once.
	 */
	public void deleteJob(Job job, boolean current)
	{
		String [] datafiles = job.get_datafiles();
		for (int i=0; i<datafiles.length; i++)
		{
			boolean success = (new File(jarpath + "CIData" + sep + datafiles[i])).delete();
			if (!success) 
			{
				System.out.println("Deletion of Data File "+ datafiles[i] + " failed!");
			}
		}
		String batchid = job.get_batchid();
		boolean success = (new File(jarpath + "CIBatch" + sep + batchid + ".cfg")).delete();  
		if (!success) 
		{
			System.out.println("Deletion of Batch File "+ batchid + " failed!");
		}

		stopBCTimer();
		joblist.remove(job);
		qtable.clearSelection();
		if (current)
		{	
			dmodel.removeRow(0);
		}
		else
		{
			dmodel.removeRow(selectedrow);
		}
		// The placeholder row keeps row 0 valid for the renderer and for the getValueAt(0, 1)
		// checks, which read a null status as an empty queue.
		if (dmodel.getRowCount() == 0)
		{
			dmodel.setRowCount(1);
		}	
		startBCTimer();	
	}
	
	/**
	 * Processes jobs from table row 0 until joblist is empty, polling every 400 ms. A job is taken
	 * only while not paused and while its status is waiting; setting it to checking at once keeps
	 * later polls from starting it again. The branches below end by removing the job through
	 * deleteJob, directly or inside the method that failed, which makes the next job row 0.
	 */
	public class UploadThread extends Thread 
    {
    	public void run () 
	    {
    		while (joblist.size() > 0)
    		{
	    		if (!paused)
	    		{	
	    			Job uploadjob = getJobfromRow(0);
	    			if (uploadjob.get_status().equalsIgnoreCase("waiting"))
	    			{
	    				
	    					dmodel.setValueAt(upload_icon, 0, 0);
		    				bigimage.setIcon(bigupload_icon);
		    				if (System.getProperty("os.name").contains("Mac"))
		    				{
		    					uploadarea.setBackground(new Color(240,240,240));
		    					uploadarea.setOpaque(true);
		    				}
		    				uploadarea.setFont(new Font("Tahoma",Font.BOLD, 11));
		    				
		    				if( AppLangID.equalsIgnoreCase("DE"))
		    				{
			    				uploadarea.setText(newline);
			    				// Symbol uploads show a label and a blank line in place of project
			    				// and layer.
			    				if (uploadjob.get_sym().equalsIgnoreCase("S"))
			    				{
			    					uploadarea.append("\t Symbolupload" + newline);
			    				}
			    				else
			    				{
			    					uploadarea.append(" Projekt: \t" + uploadjob.get_project() + newline);
			    				}
			    				
			    				if (uploadjob.get_sym().equalsIgnoreCase("S"))
			    				{
			    					uploadarea.append(newline);
			    				}
			    				else
			    				{
			    					uploadarea.append(" Ebene: \t" + uploadjob.get_layer() + newline);
			    				}
			    				uploadarea.append(" Datenbank: \t" + uploadjob.get_db() + newline);
			    				uploadarea.append(" Server: \t" + uploadjob.get_server() + newline);
		    				}
		    				else
		    				{
		    					uploadarea.setText(newline);
			    				if (uploadjob.get_sym().equalsIgnoreCase("S"))
			    				{
			    					uploadarea.append("\t Symbolupload" + newline);
			    				}
			    				else
			    				{
			    					uploadarea.append(" Project: \t" + uploadjob.get_project() + newline);
			    				}
			    				if (uploadjob.get_sym().equalsIgnoreCase("S"))
			    				{
			    					uploadarea.append(newline);
			    				}
			    				else
			    				{
			    					uploadarea.append(" Layer: \t" + uploadjob.get_layer() + newline);
			    				}
			    				uploadarea.append(" Database: \t" + uploadjob.get_db() + newline);
			    				uploadarea.append(" Server: \t" + uploadjob.get_server() + newline);
		    				}
				    					    				
							if( AppLangID.equalsIgnoreCase("DE"))
							{
								dmodel.setValueAt("überprüfe Daten...",0,1);
							}
							else
							{	
								dmodel.setValueAt("checking data...",0,1);
							}	
	    				
				   			uploadjob.set_status("checking");
		    				minipb.setIndeterminate(true);
			    				
		    				if( AppLangID.equalsIgnoreCase("DE"))
		    				{
		    					dmodel.setValueAt("überprüfe Verbindung...",0,1);
		    				}
		    				else
		    				{	
		    					dmodel.setValueAt("checking connection...",0,1);
		    				}	
		    				// The check only opens a connection to the server URL; while it fails
		    				// the loop retries every 3 s with warning icons until the server
		    				// answers or the user cancels.
		    				boolean connok = checkConnection(uploadjob.get_server());
			    				
		    				while (!connok && !canceljob)
		    				{
		    					if( AppLangID.equalsIgnoreCase("DE"))
		    					{
		    						dmodel.setValueAt("Keine Verbindung zum Server...",0,1);
		    					}
		    					else
		    					{	
		    						dmodel.setValueAt("No connection to server...",0,1);
		    					}	
		    					
		    					bigimage.setIcon(bigwarning_icon);
		    					bigimage.repaint();
		   					
		    					dmodel.setValueAt(warning_icon, 0, 0);
    						
		    					minipb.setIndeterminate(false);
		    					connok = checkConnection(uploadjob.get_server());
		    					try 
		    					{
		    						Thread.sleep(3000);
		    					} 
		    					catch (InterruptedException e) 
		    					{
		    						e.printStackTrace();
		    					}
		    				}
			    				
		    				// A cancel during the retry loop removes the job without writing a log
		    				// entry.
		    				if (canceljob)
			    			{
			    				cancel_currentJob(uploadjob);
			    			}
			    			else
			    			{	
			    				bigimage.setIcon(bigupload_icon);
			    				bigimage.repaint();
		    					
			    				minipb.setIndeterminate(true);
    								    							
			    				dmodel.setValueAt(upload_icon, 0, 0);

			    				if( AppLangID.equalsIgnoreCase("DE"))
			    				{
			    					dmodel.setValueAt("Verbindung ok...",0,1);
			    				}
			    				else
			    				{	
			    					dmodel.setValueAt("Connection ok...",0,1);
			    				}	
		    					
			    				if( AppLangID.equalsIgnoreCase("DE"))
				    			{
			    					dmodel.setValueAt("überprüfe DRM...",0,1);
			    				}
				    			else
				    			{	
				    				dmodel.setValueAt("checking DRM...",0,1);
				    			}
			    				// checkDRMDate is true when the server's DRM change time is not
			    				// later than the job's CAD date and time.
			    				boolean drmok = checkDRMDate(uploadjob);
			    				
			    				// symbol uploads skip the DRM update, DRM-only jobs always update
			    				if (uploadjob.get_sym().equalsIgnoreCase("S"))
			    				{
			    					drmok = true;
			    				}
			    				else if (uploadjob.get_sym().equalsIgnoreCase("D"))
			    				{
			    					drmok = false;
			    				}
	    						
			    				
			    				// a DRM check that could not reach the server has logged and deleted the job already
			    				if (!drmok && joblist.contains(uploadjob))
			    				{
			    					System.out.println("DRM Update...");
			    					if( AppLangID.equalsIgnoreCase("DE"))
			    					{
			    						dmodel.setValueAt("DRM Update...",0,1);
			    					}
			    					else
			    					{	
			    						dmodel.setValueAt("updating DRM...",0,1);
			    					}
		    								    						
		    						boolean drmupdateok = updateDRM(uploadjob);
		    						// For D jobs a successful update is the whole job and is
		    						// logged with the update icon. For other jobs the upload
		    						// itself is not done: the log asks for a new upload and
		    						// records it as an error.
		    						if (drmupdateok)
		    						{
		    							if (uploadjob.get_sym().equalsIgnoreCase("D"))
		    							{
		    								System.out.println("DRM Update ok");
		    								if( AppLangID.equalsIgnoreCase("DE"))
		    								{
		    									putJobtoLog(uploadjob, "update", "DRM erfolgreich aktualisiert", false);
				    						}
		    								else
		    								{
		    									putJobtoLog(uploadjob, "update", "DRM successfully updated", false);
		    								}
		    								
		    								deleteJob(uploadjob, true);
		    								resetComponents();
		    							}
		    							else if (!uploadjob.get_sym().equalsIgnoreCase("S"))
		    							{
		    								System.out.println("DRM veraltet -> Update ok");
		    								
		    								if( AppLangID.equalsIgnoreCase("DE"))
		    								{
		    									uploadjob.set_logstatusinfo("DRM veraltet. DRM wurde aktualisiert. Bitte erneut hochladen!");
		    								}
		    								else
		    								{
		    									uploadjob.set_logstatusinfo("DRM out of date. DRM updated. Please upload file again!");
		    								}	
		    								
		    								if( AppLangID.equalsIgnoreCase("DE"))
		    								{
		    									putJobtoLog(uploadjob,"errorwarning","DRM veraltet -> DRM erfolgreich aktualisiert", true);
		    								}
		    								else
		    								{	
		    									putJobtoLog(uploadjob,"errorwarning","DRM out of date -> DRM successfully updated", true);
		    								}	
											
		    								deleteJob(uploadjob, true);
		    								resetComponents();
		    							}
		    						}
		    						else
		    						{
		    							System.out.println("DRM Update Fehler");
		    							if( AppLangID.equalsIgnoreCase("DE"))
				    					{
			    							uploadjob.set_logstatusinfo("DRM konnte nicht aktualisiert werden");
		    							}
		    							else
		    							{
		    								uploadjob.set_logstatusinfo("Could not update DRM");	
		    							}		
		    							
		    							if( AppLangID.equalsIgnoreCase("DE"))
			    						{
		    								putJobtoLog(uploadjob, "errorwarning", "DRM Updatefehler", true);
		    							}
		    							else
		    							{
		    								putJobtoLog(uploadjob, "errorwarning", "DRM Update Error", true);
		    							}
		    							 
		    							// updateDRM has already asked the server to reset the
		    							// upload when it failed.
		    							deleteJob(uploadjob, true);
		    							resetComponents();
		    						}
		    						
			    				}
			    				else if (joblist.contains(uploadjob))
			    				{
			    					if( AppLangID.equalsIgnoreCase("DE"))
			    					{	
			    						dmodel.setValueAt("überprüfe Dongle",0,1);
			    					}
			    					else
			    					{	
			    						dmodel.setValueAt("checking Dongle...",0,1);
			    					}
			    					// The dongle id is checked on the job's server; a reply of 0,
			    					// any other reply or a network failure counts as not
			    					// registered.
			    					boolean dongleok = checkDongle(uploadjob.get_server(), uploadjob.get_dongleid());
			    					
			    					if (dongleok)
			    					{
			    						System.out.println("Dongle ok!");
			    						dmodel.setValueAt("Dongle ok...",0,1);
			    						
										try 
										{
											// An IOException from get_srv_layerid is handled by
											// the catch below as a layer-id error; failures inside
											// upload and set_srv_endupload are handled in those
											// methods.
											String layerid = get_srv_layerid(uploadjob);
											uploadjob.set_layerid(layerid);
											System.out.println("LayerID: " + layerid);

											
											if( AppLangID.equalsIgnoreCase("DE"))
											{	
												dmodel.setValueAt("hole Serverdaten...",0,1);
											}
											else
											{	
												dmodel.setValueAt("getting data from server...",0,1);
											}
											
											
							    			// upload returns false for an unconfirmed part, for a
							    			// cancel, or for an error it has already logged and
							    			// cleaned up; the branches below tell these apart with
							    			// canceljob and get_logerror.
							    			boolean uploadok = upload(uploadjob);
							    			
							    			if (uploadok)
							    			{
							    				// A false result has already been logged, deleted
							    				// and reset inside set_srv_endupload, so nothing
							    				// more happens here.
							    				boolean endok = set_srv_endupload(uploadjob);
							    				if (endok)
							    				{
							    					System.out.println("Upload ok.");
							    					
													uploadjob.set_status("finished");
													if( AppLangID.equalsIgnoreCase("DE"))
													{
														dmodel.setValueAt("Upload beendet.",0,1);
													}
													else
													{
														dmodel.setValueAt("Upload finished.",0,1);
													}
													
													// Symbol uploads update the DRM after a successful
													// upload; a failed update is logged as an error
													// although the symbols are already on the server.
													if (uploadjob.get_sym().equalsIgnoreCase("S"))
					    							{
						    							System.out.println("DRM Update...");
						    							if( AppLangID.equalsIgnoreCase("DE"))
														{
						    								dmodel.setValueAt("DRM Update...",0,1);
						    							}
														else
														{	
															dmodel.setValueAt("updating DRM...",0,1);
														}
						    							boolean drmupdateok = updateDRM(uploadjob);
						    							if (drmupdateok)
						    							{
					    									System.out.println("DRM Update ok");
					    									if( AppLangID.equalsIgnoreCase("DE"))
					    									{
						    									putJobtoLog(uploadjob, "okdrm", "Upload (Symbol) erfolgreich -> DRM aktualisiert", false);
						    								}
					    									else
					    									{
					    										putJobtoLog(uploadjob, "okdrm", "Upload (Symbol) successful -> DRM updated", false);
					    									}
														}
														else
														{
					    									System.out.println("Verbindungsfehler endupload");
					    									if( AppLangID.equalsIgnoreCase("DE"))
				    										{
				    											uploadjob.set_logstatusinfo("DRM konnte nicht aktualisiert werden; Symbole sind erfolgreich hochgeladen");		
				    										}
				    										else
				    										{
				    											uploadjob.set_logstatusinfo("Could not update DRM; Symbols successfully uploaded");
				    										}
									    						
					    									if( AppLangID.equalsIgnoreCase("DE"))
					    									{
					    										putJobtoLog(uploadjob, "errorwarning", "DRM Updatefehler", true);
					    									}
					    									else
					    									{
					    										putJobtoLog(uploadjob, "errorwarning", "DRM Update Error", true);
					    									}
														}
					    								
				    								}
					    							else
					    							{
					    								if( AppLangID.equalsIgnoreCase("DE"))
							    						{
			    											putJobtoLog(uploadjob, "ok", "Upload erfolgreich", false);
			    										}
					    								else
					    								{
					    									putJobtoLog(uploadjob, "ok", "Upload successful", false);
					    								}
					    							}
					    							deleteJob(uploadjob, true);
					    							resetComponents();
							    				}
							    			}
							    			else if (canceljob)
							    			{
							    				cancel_currentJob(uploadjob);
							    			}
							    			else if (!uploadjob.get_logerror())
							    			{
							    				// An unconfirmed part comes back without a log
							    				// entry, so it is logged and the job removed here;
							    				// jobs with logerror set were already logged and
							    				// deleted inside upload.
							    				if( AppLangID.equalsIgnoreCase("DE"))
							    				{	
							    					uploadjob.set_logstatusinfo("Part konnte nicht hochgeladen werden");
							    				}
							    				else
							    				{
							    					uploadjob.set_logstatusinfo("Could not upload Part");					
							    				}
							    				
							    				if( AppLangID.equalsIgnoreCase("DE"))
							    				{		
							    					putJobtoLog(uploadjob,"errorwarning","Uploadfehler", true);
							    				}
							    				else
							    				{		
							    					putJobtoLog(uploadjob,"errorwarning","Upload Error",true);
							    				}
								
							    				deleteJob(uploadjob,true);
								
							    				set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
						    									
							    				resetComponents();
								
							    				System.out.println("Uploadfehler Part");
							    			}
										} 
										catch (IOException e) 
										{
											e.printStackTrace();
											System.out.println("Fehler beim Holen der LayerID !");
											if( AppLangID.equalsIgnoreCase("DE"))
											{	
												uploadjob.set_logstatusinfo("Konnte keine LayerID bekommen");
											}
											else
											{
												uploadjob.set_logstatusinfo("Could not get layer-id from server");					
											}
					
											if( AppLangID.equalsIgnoreCase("DE"))
											{		
												putJobtoLog(uploadjob,"errorwarning","Uploadfehler", true);
											}
											else
											{		
												putJobtoLog(uploadjob,"errorwarning","Upload Error",true);
											}
												
											deleteJob(uploadjob,true);
												
											set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
											
											resetComponents();
										}
										
			    					}
			    					else
			    					{
			    						System.out.println("Donglerror!");
			    						if( AppLangID.equalsIgnoreCase("DE"))
			    						{	
			    							uploadjob.set_logstatusinfo("Dongle nicht registriert");
			    						}
			    						else
			    						{
			    							uploadjob.set_logstatusinfo("Dongle not registered");					
			    						}
			    						
			    						if( AppLangID.equalsIgnoreCase("DE"))
					    				{		
			    							putJobtoLog(uploadjob,"errorwarning","Donglefehler", true);
			    						}
			    						else
			    						{		
			    							putJobtoLog(uploadjob,"errorwarning","Dongle Error",true);
			    						}
			    						
										deleteJob(uploadjob,true);
										
										set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
										
										resetComponents();
			    					}	
			    				}
		    				}
			    	}
			    }
						
		        // This sleep sets how often the thread looks again for a resumed or newly queued
		        // job.
		        try 
			    { 
			          Thread.sleep(400);
			    } 
			    catch(InterruptedException ie) 
			    {
			    	ie.printStackTrace();
			    }
	        }
		    // Cleaner runs only if no job arrived from the timer thread after the loop ended.
		    if (joblist.isEmpty()) 
		    {
		    	Cleaner cleaner = new Cleaner(jarpath);
				cleaner.cleanData(lastbatchid);
		    	
		    }	
        }
	}
	
	/**
	 * Clears the upload display after a job ends: parts text, both progress bars and the upload
	 * area. The info pane banner is restored only when at most one job remains, and the big image
	 * shows pause or standby according to paused.
	 */
	public void resetComponents()
	{
		partstext.setText("");
		minipb.setIndeterminate(false);
		mainpb.setStringPainted(false);
		uploadarea.setText("");
		if (joblist.size() <= 1)
		{	
			setInfoText(new StringBuilder("Export WebExchange").append(newline).toString(), Color.BLACK, false);
			setInfoText("App.Path: " + jarpath + newline, Color.BLACK, true);
		}
		mainpb.setValue(0);
	
		if (!paused)
		{
			minitext.setText("");
			bigimage.setIcon(stdupload_icon);
			bigimage.repaint();
		}
		else
		{
			bigimage.setIcon(bigpause_icon);
			bigimage.repaint();
			minitext.setFont(new Font("Tahoma", Font.BOLD, 10));
			minitext.setForeground(Color.red);
			minitext.setText("Pause");
		}
	}
	
	/**
	 * Returns true when a connection to the server URL can be opened; a malformed URL and any I/O
	 * failure both give false. No response content is read.
	 */
	public boolean checkConnection(String server)
	{
		try
		{
			URL url = new URL(server);
			URLConnection urlc = url.openConnection();
			urlc.connect();
			System.out.println("Verbindung zu Server " + url + " ok");
			return true;
		} 
		catch (MalformedURLException e)
		{
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Compares the given version with the first comma-separated value of plugin_version.php under
	 * download_path; the other values are folder/file pairs. When the server's version is higher,
	 * each file is fetched with Connection.getPluginFile, four help pages are fetched and a dialog
	 * is shown. For example a reply 1.5,tools/my tool.dat with version 1.2 fetches my%20tool.dat
	 * from folder tools.
	 */
	public void checkPluginVersion (String v) throws IOException
	{
		double ver = Double.valueOf(v);
		
		URL url;
		System.out.println("Plugin Version wird überprüft");
			url = new URL(download_path + "plugin_version.php");
			URLConnection urlc = url.openConnection();
			urlc.setDefaultUseCaches(false);  
			urlc.setUseCaches(false);
			urlc.setRequestProperty("Cache-Control", "no-store,max-age=0,no-cache,must-revalidate");
			urlc.setRequestProperty("Cache-Control", "post-check=0,pre-check=0");
			urlc.setRequestProperty("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
			urlc.setRequestProperty("Last-Modified", ".gmdate( 'D, d M Y H:i:s' ).' GMT");
			urlc.setRequestProperty("Pragma", "no-cache");
		
			
			// Only the first line of the reply is read.
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			
			String filenames = in.readLine();
			
			Pattern ps = Pattern.compile("[,]");
			String[] fn = ps.split(filenames);
			
			double version = Double.valueOf(fn[0]);
						
			System.out.println("DB version: "+version);
			System.out.println("CAD version: "+ver);
		
			if (version > ver)
			{
				System.out.println("DB Version höher --> Plugins werden geladen");
				
				for (int k=1 ; k<fn.length ; k++)
				{	
					String datei = fn[k];
					
					Pattern p = Pattern.compile("\\/");
					String[] res = p.split(datei);
					
					String folder = res[0];
					folder = folder.trim();
					datei = res[1];
					datei = datei.trim();		
					
					// Spaces in file names are URL-encoded before the download.
					datei = datei.replaceAll(" ", "\\%20");
					System.out.println("->plugin datei: " + datei + "wird geladen...");
					con.getPluginFile(datei,folder);		
				}	
				
				System.out.println("-> get Help files...");
				
				con.getHelpFile("VW_anleitung_DE.htm");
				con.getHelpFile("VW_anleitung_EN.htm");
				con.getHelpFile("VW_content_DE.htm");
				con.getHelpFile("VW_content_EN.htm");
				
				JOptionPane.showMessageDialog(null, "Plugin aktualisiert (BETA)" , "Export WebExchange", JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				System.out.println("Plugin ok...");
			}
	}
	
	/**
	 * Reads the DRM change time from drm_lastchange_date.php on the job's server and compares it
	 * with the job's CAD date and time, both in the pattern dd.MM.yyyy HH:mm:ss. On a network
	 * failure the job is logged, deleted and reset before false is returned, which the upload
	 * thread detects because the job has left joblist; an unparsable time also gives false but
	 * leaves the job queued, so the thread goes on to update the DRM.
	 */
	public boolean checkDRMDate (Job uploadjob)
	{
		URL url;
				
		try 
		{
			url = new URL(uploadjob.get_server() + "/drm_lastchange_date.php");
				
			URLConnection urlc = url.openConnection();
			urlc.setDefaultUseCaches(false);  
			urlc.setUseCaches(false);
			urlc.setRequestProperty("Cache-Control", "no-store,max-age=0,no-cache,must-revalidate");
			urlc.setRequestProperty("Cache-Control", "post-check=0,pre-check=0");
			urlc.setRequestProperty("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
			urlc.setRequestProperty("Last-Modified", ".gmdate( 'D, d M Y H:i:s' ).' GMT");
			urlc.setRequestProperty("Pragma", "no-cache");
			
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
					
			String datumd = in.readLine();
			System.out.println("datum/zeit db : " + datumd);
			
			String datumc = uploadjob.get_caddate() + " " + uploadjob.get_cadtime();
			System.out.println("datum/zeit cad : " + datumc);
				
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			Date caddatum = dateFormat.parse(datumc);
			Date dbdatum = dateFormat.parse(datumd);
			
					
			// compareTo gives zero or less when the server time is equal to or earlier than the
			// CAD time.
			if(dbdatum.compareTo(caddatum) <= 0)
			{
				System.out.println("DRM ok... -> Upload");	
				return true;
			}
			else
			{
				System.out.println("DRM nicht ok... -> drm download");
				return false;
			}		
					
		}
		catch (IOException e) 
		{	
			e.printStackTrace();
			
			if( AppLangID.equalsIgnoreCase("DE"))
	    	{	
				uploadjob.set_logstatusinfo("DRM konnte nicht überprüft werden");
	    	}
			else
			{
				uploadjob.set_logstatusinfo("Could not check DRM");
			}
			
			if( AppLangID.equalsIgnoreCase("DE"))
			{		
				putJobtoLog(uploadjob,"errorwarning","Uploadfehler", true);
			}
			else
			{		
				putJobtoLog(uploadjob,"errorwarning","Upload Error",true);
			}
			
			deleteJob(uploadjob,true);
			
			set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
			
			resetComponents();
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
			System.out.println("Falsches Zeitformat drmcheck");
		}
		return false;
	}
	
	/**
	 * Downloads the DRM through Connection.getDRMFile into jarpath for the job's database, passing
	 * the country code as LANG_ID and the platform value. On an IOException the server is asked to
	 * reset the job's upload and false is returned; the caller logs and deletes the job.
	 */
	public boolean updateDRM (Job uploadjob) 
	{
		String filename = uploadjob.get_server() + "/downl_drm1.php?LANG_ID=" + uploadjob.get_countrycode() + "&platform=" + uploadjob.get_pc();
		System.out.println("file: " + filename);
		try 
		{
			con.getDRMFile(filename, jarpath, uploadjob.get_db());
			return true;
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
			System.out.println("DRM Update fehlgeschlagen"); 
			
			set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
			
		}
		return false;
	}
	
	/**
	 * Asks the job's server whether the dongle id is registered; only a first reply line of 1
	 * gives true, and any exception gives false.
	 */
	public boolean checkDongle (String server, String dongleid)
	{
		URL url;
				
		try
		{
			url = new URL(server + "/upload.com.php?do=chkDongle&dng=" + dongleid);
			
			URLConnection urlc = url.openConnection();
			urlc.setDefaultUseCaches(false);  
			urlc.setUseCaches(false);
			urlc.setRequestProperty("Cache-Control", "no-store,max-age=0,no-cache,must-revalidate");
			urlc.setRequestProperty("Cache-Control", "post-check=0,pre-check=0");
			urlc.setRequestProperty("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
			urlc.setRequestProperty("Last-Modified", ".gmdate( 'D, d M Y H:i:s' ).' GMT");
			urlc.setRequestProperty("Pragma", "no-cache");
				
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			String donglecheck = in.readLine();
			
			
			if (donglecheck.equalsIgnoreCase("1"))
			{	
				return true;
			}
			else if (donglecheck.equalsIgnoreCase("0"))
			{
				return false;
			}
			
		} 
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e2)
		{
			e2.printStackTrace();
			System.out.println("fehlgeschlagen...");
		}
	return false;	
	}	

	/**
	 * Asks the server for a layer id for the job's project and layer and returns the first reply
	 * line unchanged. The sym parameter is 1 for symbol uploads and 0 otherwise; project and layer
	 * names are URL-encoded as ISO-8859-1, while dongle id and platform are inserted as they are.
	 */
	public String get_srv_layerid(Job uploadjob) throws IOException
	{
		String symbol;
		if (uploadjob.get_sym().equalsIgnoreCase("S"))
		{
			symbol = "1";
		}
		else
		{
			symbol = "0";
		}
		
		String project = URLEncoder.encode(uploadjob.get_project(), "ISO-8859-1");
		String layer = URLEncoder.encode(uploadjob.get_layer(), "ISO-8859-1");	
		String dongleid = uploadjob.get_dongleid();
		String os = uploadjob.get_pc();

		URL url;
		url = new URL(uploadjob.get_server() + "/upload.com.php?do=getLayerId&pn=" + project + "&ln=" + layer + "&sym=" + symbol + "&dng=" + dongleid + "&os=" + os); 
		URLConnection urlc = url.openConnection();
		urlc.setDefaultUseCaches(false);  
		urlc.setUseCaches(false);
		urlc.setRequestProperty("Cache-Control", "no-store,max-age=0,no-cache,must-revalidate");
		urlc.setRequestProperty("Cache-Control", "post-check=0,pre-check=0");
		urlc.setRequestProperty("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
		urlc.setRequestProperty("Last-Modified", ".gmdate( 'D, d M Y H:i:s' ).' GMT");
		urlc.setRequestProperty("Pragma", "no-cache");

		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		String layerid = in.readLine();
		System.out.println("layerid: " + layerid);
		
		return layerid;
	}
	
	/**
	 * Asks the server whether the given part of the layer's upload arrived; true only for a reply
	 * of 1. With canceljob set it returns false without any request, so upload stops at its next
	 * status check.
	 */
	public boolean get_srv_response(String server, String layerid, int part) throws IOException
	{
		boolean positive = false;
		
		if (!canceljob)
		{	
			URL url;	
			url = new URL(server + "/upload.com.php?do=getStatus&layerId=" + layerid + "&partId=" + part);
					
			URLConnection urlc = url.openConnection();
			urlc.setDefaultUseCaches(false);  
			urlc.setUseCaches(false);
			urlc.setRequestProperty("Cache-Control", "no-store,max-age=0,no-cache,must-revalidate");
			urlc.setRequestProperty("Cache-Control", "post-check=0,pre-check=0");
			urlc.setRequestProperty("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
			urlc.setRequestProperty("Last-Modified", ".gmdate( 'D, d M Y H:i:s' ).' GMT");
			urlc.setRequestProperty("Pragma", "no-cache");
					
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
					
			String ok = in.readLine();
					
			if (ok.equalsIgnoreCase("1"))
			{
				positive = true;
			}
			else
			{
				positive = false;
			}
			System.out.println(" srv response positive " + positive);
		}
		return positive;
	}
	
	/**
	 * Tells the server that the layer's upload is complete. Any reply other than 1 is turned into
	 * an IOException so it shares the failure handling: log a server error, delete the job, reset
	 * the upload on the server and clear the display. Callers therefore act only on true.
	 */
	public boolean set_srv_endupload(Job uploadjob)
	{
		
		String server = uploadjob.get_server();
		String layerid = uploadjob.get_layerid();
		String dongleid = uploadjob.get_dongleid();
		
		URL url;
				
		try 
		{
			url = new URL(server + "/upload.com.php?do=endUpload&layerId=" + layerid + "&dng=" + dongleid);
				
			URLConnection urlc = url.openConnection();
			urlc.setDefaultUseCaches(false);  
			urlc.setUseCaches(false);
			urlc.setRequestProperty("Cache-Control", "no-store,max-age=0,no-cache,must-revalidate");
			urlc.setRequestProperty("Cache-Control", "post-check=0,pre-check=0");
			urlc.setRequestProperty("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
			urlc.setRequestProperty("Last-Modified", ".gmdate( 'D, d M Y H:i:s' ).' GMT");
			urlc.setRequestProperty("Pragma", "no-cache");
			
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
					
			String endok = in.readLine();
			
			if (!endok.equalsIgnoreCase("1"))
			{
				throw new IOException("endUpload: " + endok);
			}
			
			return true;
		}
		catch (IOException e) 
		{	
			e.printStackTrace();
			System.out.println("Endupload Fehler");
			if( AppLangID.equalsIgnoreCase("DE"))
			{		
				uploadjob.set_logstatusinfo("Planstand konnte nicht erstellt werden");
			}
			else
			{		
				uploadjob.set_logstatusinfo("Could not create drawing index");
			}
					
			if( AppLangID.equalsIgnoreCase("DE"))
			{		
				putJobtoLog(uploadjob,"errorwarning","Serverfehler", true);
			}
			else
			{		
				putJobtoLog(uploadjob,"errorwarning","Server Error", true);
			}
					
			deleteJob(uploadjob, true);
					
			set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
			
			resetComponents();
			return false;
		}
	}
	
	/**
	 * Sends a resetUpload request for the layer and dongle; opening the stream is what sends it,
	 * and the reply is not read. A malformed URL returns early and a failed request is only
	 * printed, so callers always carry on.
	 */
	public void set_srv_resetupload(String server, String layerid, String dongleid)
	{
		URL url = null;
		try {
			url = new URL(server + "/upload.com.php?do=resetUpload&layerId=" + layerid + "&dng=" + dongleid);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return;
		}
		URLConnection urlc = null;
		try {
			urlc = url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		urlc.setDefaultUseCaches(false);  
		urlc.setUseCaches(false);
		urlc.setRequestProperty("Cache-Control", "no-store,max-age=0,no-cache,must-revalidate");
		urlc.setRequestProperty("Cache-Control", "post-check=0,pre-check=0");
		urlc.setRequestProperty("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
		urlc.setRequestProperty("Last-Modified", ".gmdate( 'D, d M Y H:i:s' ).' GMT");
		urlc.setRequestProperty("Pragma", "no-cache");
		
		try {
			@SuppressWarnings("unused")
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		} catch (IOException e) {
			System.out.println("No Connection to Server...");
		}
		System.out.println("reset layer: " + layerid);
	}
	
	/**
	 * Returns true when the first line of the server's getServerType reply is 1.
	 */
	public boolean get_srv_type(String server) throws IOException
	{
		URL url;
		url = new URL(server + "/upload.com.php?do=getServerType");
					
		URLConnection urlc = url.openConnection();
		urlc.setDefaultUseCaches(false);  
		urlc.setUseCaches(false);
		urlc.setRequestProperty("Cache-Control", "no-store,max-age=0,no-cache,must-revalidate");
		urlc.setRequestProperty("Cache-Control", "post-check=0,pre-check=0");
		urlc.setRequestProperty("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
		urlc.setRequestProperty("Last-Modified", ".gmdate( 'D, d M Y H:i:s' ).' GMT");
		urlc.setRequestProperty("Pragma", "no-cache");
					
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		boolean virtual = false;
		if (in.readLine().equalsIgnoreCase("1"))
		{
			virtual = true;
		}
		else
		{
			virtual = false;
		}
		return virtual;	
	}
	
	/**
	 * Sends the job's data files one part at a time and returns true when every part is confirmed.
	 * Each file is loaded from CIData as a file: URL through an HttpUnit WebConversation, its form
	 * named uploadfile is submitted, and get_srv_response is asked about the part number. Errors
	 * while loading the file or finding the form log, delete and reset the job before returning
	 * false; an unconfirmed part only sets status parterror and returns false for the caller to
	 * handle.
	 */
	public boolean upload(Job uploadjob) 
	{
		String numparts = uploadjob.get_parts();
		String[] datafiles = uploadjob.get_datafiles();
		
		String server = uploadjob.get_server();
		String layerid = uploadjob.get_layerid();
		
		int part = 1;
		
		int percent = 0;
		
		boolean showsize = true;
		
		// Total part count from the batch file, used only for the progress percentage.
		int allparts = Integer.valueOf(numparts);
				
		mainpb.setStringPainted(true);
		mainpb.setValue(percent);
		
		// The summed size is shown once in KB of 1000 bytes; for example 2,500,000 bytes are shown
		// as 2500.0 KB.
		double filesize = 0;
		for (int i=0; i<datafiles.length; i++)
		{
			File file = new File(jarpath + "CIData" + sep + datafiles[i]);
			filesize += file.length();
		}
		
		for (int i=0; i<datafiles.length; i++)
		{
			// While paused the loop stays on the same file. The first poll marks the job paused
			// and stops the queued rows, the second marks row 0 stopped, and from then on each
			// poll checks canceljob, so a cancel during a pause returns false.
			if (paused)
			{
				if (!stillpaused)
				{
					uploadjob.set_status("paused");
					
					bigimage.setIcon(bigpause_icon);
					bigimage.repaint();
					
					minipb.setIndeterminate(false);
					minitext.setFont(new Font("Tahoma", Font.BOLD, 10));
					minitext.setForeground(Color.red);
					minitext.setText("Pause");
					
					if(joblist.size()>1)
					{
						for (int index = 0; index < joblist.size()-1; index++)
						{
							if (AppLangID.equalsIgnoreCase("DE"))
							{
								dmodel.setValueAt("angehalten...", index+1, 1);
							}
							else
							{	
								dmodel.setValueAt("stopped...", index+1, 1);
							}
							dmodel.setValueAt(pause_icon, index+1, 0);
						}
					}
					stillpaused = true;
				}
				else if (!currentpaused)
				{
					bigimage.setIcon(bigpause_icon);
					bigimage.repaint();
					
					minipb.setIndeterminate(false);
					minitext.setFont(new Font("Tahoma", Font.BOLD, 10));
					minitext.setForeground(Color.red);
					minitext.setText("Pause");
					
					if( AppLangID.equalsIgnoreCase("DE"))
					{
						dmodel.setValueAt("angehalten...", 0, 1);
					}
					else
					{	
						dmodel.setValueAt("stopped...", 0, 1);
					}
					dmodel.setValueAt(pause_icon, 0, 0);
					currentpaused = true;
				}
				else if (canceljob)
				{
					resetComponents();
					return false;
				}
				// stay on the same part while paused
				i = (i<0)?0:--i;
				
				
				// Each paused poll sleeps 400 ms; with the decrement above, i of 2 becomes 1 and
				// the for loop's increment brings it back to 2.
				try 
			    { 
			          Thread.sleep(400);
			    }
			    catch(InterruptedException ie) 
			    {
			    	ie.printStackTrace();
			    }
			}
			else
			{	
				// Leaving the pause clears both flags so the next pause updates the display again.
				stillpaused = false;
				currentpaused = false;
				
				uploadjob.set_status("uploading");
			    
				dmodel.setValueAt(upload_icon, 0, 0);
				minitext.setFont(new Font("Tahoma", Font.PLAIN, 10));
				minitext.setForeground(Color.black);
				minitext.setText("");
				minipb.setIndeterminate(true);
				
				bigimage.setIcon(bigupload_icon);
				bigimage.repaint();
				
				// Shows the part counter, for example 3/8, where part counts confirmed parts plus
				// one and numparts comes from the batch file.
				partstext.setText(part + "/" + numparts);
				
				
				WebConversation wc = new WebConversation();
				String request = "file:" + jarpath + "CIData" + sep + datafiles[i];
				System.out.println("request: " + request);
				WebResponse response = null;
							
				try {
					// getResponse declares SAXException for content it cannot parse, and HttpUnit
					// raises HttpInternalErrorException for a 500 status; each case logs its own
					// message before the shared clean-up.
					response = wc.getResponse(request);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					
					uploadjob.set_logstatusinfo("Malformed URL");
					
					if( AppLangID.equalsIgnoreCase("DE"))
					{	
						putJobtoLog(uploadjob,"errorwarning","Serverfehler", true);
					}
					else
					{
						putJobtoLog(uploadjob,"errorwarning","Server Error",true);
					}		
				
					System.out.println("Server Error: Malformed URL");
					deleteJob(uploadjob,true);
					set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
					resetComponents();
					return false;
				} catch (IOException e) {
					System.out.println("CIDATA CAD Datei nicht gefunden...");
					if( AppLangID.equalsIgnoreCase("DE"))
					{	
						uploadjob.set_logstatusinfo("CAD Datei nicht gefunden");
					}
					else
					{
						uploadjob.set_logstatusinfo("CAD File not found");
					}		
					
					if( AppLangID.equalsIgnoreCase("DE"))
					{	
						putJobtoLog(uploadjob,"errorwarning","CAD Datei Fehler", true);
					}
					else
					{
						putJobtoLog(uploadjob,"errorwarning","CAD File Error",true);
					}		
				
					System.out.println("CAD File Error");
					deleteJob(uploadjob,true);
					set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
					resetComponents();
					return false;
				} catch (SAXException e) {
					e.printStackTrace();
					
					if( AppLangID.equalsIgnoreCase("DE"))
					{	
						uploadjob.set_logstatusinfo("Datei konnte nicht hochgeladen werden (#nowebresponse)");
					}
					else
					{
						uploadjob.set_logstatusinfo("Server could not upload file (#nowebresponse)");	
					}	
					
					if( AppLangID.equalsIgnoreCase("DE"))
					{	
						putJobtoLog(uploadjob,"errorwarning","Uploadfehler", true);
					}
					else
					{
						putJobtoLog(uploadjob,"errorwarning","Upload Error",true);
					}		
				
					System.out.println("Server could not upload file (#nowebresponse)");
					deleteJob(uploadjob,true);
					set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
					resetComponents();
					return false;
				}
				catch (HttpInternalErrorException e) {
					e.printStackTrace();
					
					uploadjob.set_logstatusinfo("500 HTTP Internal Server Error");
						
					if( AppLangID.equalsIgnoreCase("DE"))
					{
						putJobtoLog(uploadjob,"errorwarning","Interner Serverfehler", true);
					}
					else
					{
						putJobtoLog(uploadjob,"errorwarning","Internal Server Error", true);
					}
					
					System.out.println("Internal Server Error");
					
					deleteJob(uploadjob,true);
					set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
					resetComponents();
					return false;
				}
				// The content length is only printed.
				int allbytes = response.getContentLength();
				System.out.println("KBytes: " + allbytes/1000.0);
					
				if (showsize)
				{
					if( AppLangID.equalsIgnoreCase("DE"))
					{
						uploadarea.append(" Dateigröße: \t" + filesize/1000d + " KB" + newline);
					}
					else
					{
						uploadarea.append(" Filesize: \t" + filesize/1000d + " KB" + newline);
					}
					showsize = false;
				}
								
				WebForm uploadform = null;
				try 
				{
					// getFormWithName returns null when no form has that name; that case is raised
					// as SAXException so it shares the #noform handling.
					uploadform = response.getFormWithName("uploadfile");
					if (uploadform == null) throw new SAXException("no form uploadfile");
				} 
				catch (SAXException e) 
				{
					e.printStackTrace();
					
					if( AppLangID.equalsIgnoreCase("DE"))
					{	
						uploadjob.set_logstatusinfo("Datei konnte nicht hochgeladen werden (#noform)");
					}
					else
					{
						uploadjob.set_logstatusinfo("Server could not upload file (#noform)");
					}	
					
					if( AppLangID.equalsIgnoreCase("DE"))
					{	
						putJobtoLog(uploadjob,"errorwarning","Uploadfehler", true);
					}
					else
					{
						putJobtoLog(uploadjob,"errorwarning","Upload Error",true);
					}		
				
					System.out.println("Upload Error: Server could not upload file (#noform)");
					deleteJob(uploadjob,true);
					set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
					resetComponents();
					return false;
				}
				catch (HttpInternalErrorException e) 
				{
					e.printStackTrace();
					
					uploadjob.set_logstatusinfo("500 HTTP Internal Server Error");
					
					if( AppLangID.equalsIgnoreCase("DE"))
					{
						putJobtoLog(uploadjob,"errorwarning","Interner Serverfehler", true);
					}
					else
					{
						putJobtoLog(uploadjob,"errorwarning","Internal Server Error", true);
					}
					
					System.out.println("Internal Server Error");
					
					deleteJob(uploadjob,true);
					set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
					resetComponents();
					return false;
				}
				
				
				// Row 0 says pausing if pause was pressed during this part; the part is still sent
				// and the pause takes effect before the next file.
				if (paused)
				{
					if( AppLangID.equalsIgnoreCase("DE"))
					{
						dmodel.setValueAt("wird angehalten...",0,1);
						minitext.setText("Upload läuft...");
					}
					else
					{	
						dmodel.setValueAt("pausing...",0,1);
						minitext.setText("Uploading...");
					}
					
				}
				else
				{
					if( AppLangID.equalsIgnoreCase("DE"))
					{
						dmodel.setValueAt("Upload läuft...",0,1);
						minitext.setText("Upload läuft...");
					}
					else
					{	
						dmodel.setValueAt("uploading...",0,1);
						minitext.setText("Uploading...");
					}
				}
				
				try 
				{
					// Submitting the form sends the file to the server. IOException and
					// SAXException from submit are only printed and the part's status is still
					// queried, so the server's answer decides whether the part counts.
					response = uploadform.submit();
				} 
				catch (IOException e) 
				{							
					e.printStackTrace();
				} 
				catch (SAXException e) 
				{							
					e.printStackTrace();
				} 
				catch (HttpInternalErrorException e) 
				{
					e.printStackTrace();
					
					uploadjob.set_logstatusinfo("500 HTTP Internal Server Error");
					
					if( AppLangID.equalsIgnoreCase("DE"))
					{
						putJobtoLog(uploadjob,"errorwarning","Interner Serverfehler", true);
					
					}
					else
					{
						putJobtoLog(uploadjob,"errorwarning","Internal Server Error", true);
					}
					
					System.out.println("Internal Server Error");
					deleteJob(uploadjob,true);
					set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
					resetComponents();
					return false;
				}
					
				minitext.setText("");	
								
				// A cancel raised while submitting skips the status query and returns false; the
				// upload thread then calls cancel_currentJob.
				if (!canceljob)
				{
					boolean partok = false;
				
					try 
					{
						System.out.println("  get_srv_response ->");
						System.out.println("  server: " + server);
						System.out.println("  layerid: " + layerid);
						System.out.println("  part: " + part);
						partok = get_srv_response(server, layerid, part);
					} 
					catch (IOException e) 
					{		
						e.printStackTrace();
										
						if( AppLangID.equalsIgnoreCase("DE"))
						{	
							uploadjob.set_logstatusinfo("Der Server gibt keine Statusantwort");
						}
						else
						{
							uploadjob.set_logstatusinfo("Server did not response");			
						}
						
						if( AppLangID.equalsIgnoreCase("DE"))
						{		
							putJobtoLog(uploadjob,"errorwarning","Serverfehler", true);
						}
						else
						{		
							putJobtoLog(uploadjob,"errorwarning","Server Error",true);
						}
									
						System.out.println("Server did not response");
						deleteJob(uploadjob,true);
								
						set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
						
						resetComponents();
						return false;
					}
									
					if (partok)
					{	
						System.out.println("Part " + part + " ok...");

						// Progress is confirmed parts over the total, truncated: part 3 of 8 gives
						// 37.5 and the bar shows 37; the float cast avoids integer division, which
						// would give 0 until the last part.
						percent = (int) ((float)part / allparts * 100);
								
						mainpb.setValue(percent);
						part++;
					}
					else
					{
						// No log entry or deletion here; the upload thread handles the unconfirmed
						// part.
						uploadjob.set_status("parterror");
						System.out.println("parterror");
								
						return false;
					}
			    		
				}
				else
				{
					resetComponents();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Records an outcome for a job: stamps its log time and status text, sets its error flag only
	 * when error is true, appends it to logjobs and an item to logdata, rebuilds the list newest
	 * first and appends a line to res/history.log. The history line has ten '|'-separated fields:
	 * error flag, icon type, time, project, layer, database, server, log text, status info and
	 * symbol flag.
	 */
	public void putJobtoLog (Job job, String icontype, String logtext, boolean error)
	{	
		// The two trailing spaces separate the time from the text in the list entry.
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss  ");
		Date date = new Date();			
		String datetime = dateFormat.format(date);
		
		job.set_logtime(datetime);
		job.set_logstatus(logtext);
		
		if (error)
		{
			job.set_logerror(error);
		}
		
		logjobs.add(job);
		
		ListItem item = new ListItem(icontype, datetime + logtext);
		logdata.add(item);
		
		((DefaultListModel)listmodel).removeAllElements();
		// The model is refilled in reverse so the newest entry sits at index 0; the log renderer
		// maps that index back into logjobs.
		for (int i=logdata.size()-1; i>=0; i--)
		{
			((DefaultListModel)listmodel).addElement(logdata.get(i));
			
		}
		loglist.repaint();
		
		// An existing history file is appended to; otherwise a new one is created.
		boolean exists = (new File(jarpath + "res/history.log")).exists();
		if (exists)
		{
		    try
			{	
		    	BufferedWriter out = new BufferedWriter(new FileWriter(jarpath + "res/history.log", true));
		    	out.write(error + "|" + icontype + "|" + datetime + "|" + job.get_project() + "|" + job.get_layer() + "|" + job.get_db() + "|" + job.get_server() + "|" + logtext + "|" + job.get_logstatusinfo() + "|" + job.get_sym() + newline);
		    	out.close();
		    }
			catch (IOException e)
			{
				System.out.println("Could not append data to logfile...");
			}
		}
		else
		{
			try 
			{
				BufferedWriter out = new BufferedWriter(new FileWriter(jarpath + "res/history.log"));
				
				
				out.write(error + "|" + icontype + "|" + datetime + "|" + job.get_project() + "|" + job.get_layer() + "|" + job.get_db() + "|" + job.get_server() + "|" + logtext + "|" + job.get_logstatusinfo() + "|" + job.get_sym() + newline);
				out.close();
			}
			catch (IOException e2) 
			{
				System.out.println("Could not create logfile!");
			}
		}
	}
	
	/**
	 * Shows a logged job in the info pane: its queue date, the log status in green or in red for
	 * errors, project and layer for non-symbol jobs, database and server, and for errors the
	 * status detail in red. joblogindex indexes logjobs oldest first, and the pane is scrolled to
	 * the top afterwards.
	 */
	public void showLogInfo (int joblogindex)
	{
		if (!logjobs.isEmpty())
		{
			Job job = logjobs.get(joblogindex);
		    String datetime = job.get_datetime();
		    
	    	if( AppLangID.equalsIgnoreCase("DE"))
			{
	    		setInfoText("Upload Auftrag vom " + datetime + newline, Color.BLACK, false);
	    	}
			else
			{
				setInfoText("Upload job of " + datetime + newline, Color.BLACK, false);
			}
	    	
	    	// These appending calls add to the pane that the header line just cleared.
	    	setInfoText("Status: ", Color.BLACK, true);
	    	
	    	Color statuscolor;
	    	
	    	if (!job.get_logerror())
	    	{
	    		statuscolor = new Color(34,119,0);
	    	}
	    	else
	    	{
	    		statuscolor = new Color(221,0,0);
	    	}
	     	setInfoText(job.get_logstatus() + newline, statuscolor, true);
			
	     	StyleConstants.setForeground(sas,Color.BLACK);
	         
	    	if( AppLangID.equalsIgnoreCase("DE"))
			{
	    		if (job.get_sym().equalsIgnoreCase("S"))
	    		{
	    			setInfoText("\tSymbolupload" + newline, Color.BLACK, true);
	    		}
	    		else
	    		{
	    			setInfoText("Projekt: \t" + job.get_project() + newline, Color.BLACK, true);
	    		}
				if (!job.get_sym().equalsIgnoreCase("S"))
				{
					setInfoText("Ebene: \t" + job.get_layer() + newline, Color.BLACK, true);
				}
				setInfoText("Datenbank: \t" + job.get_db() + newline, Color.BLACK, true);
				setInfoText("Server: \t" + job.get_server() + newline, Color.BLACK, true);
	    	}
			else
			{
				if (job.get_sym().equalsIgnoreCase("S"))
		    	{
					setInfoText("\tSymbolupload" + newline, Color.BLACK, true);
		    	}
		    	else
		    	{	
		    		setInfoText("Project: \t" + job.get_project() + newline, Color.BLACK, true);
		    	}
				if (!job.get_sym().equalsIgnoreCase("S"))
				{
					setInfoText("Layer: \t" + job.get_layer() + newline, Color.BLACK, true);
				}
				setInfoText("Database: \t" + job.get_db() + newline, Color.BLACK, true);
				setInfoText("Server: \t" + job.get_server() + newline, Color.BLACK, true);	
			}
			if (job.get_logerror())
			{
				setInfoText(job.get_logstatusinfo(), Color.RED, true);
			}
			scroll(infoarea,true);
		}		
	}
	
	/**
	 * Completes a user cancel of the head job: removes it, asks the server to reset the layer's
	 * upload, clears the display and lowers canceljob so the next job is not cancelled as well. No
	 * log entry is written.
	 */
	public void cancel_currentJob(Job uploadjob)
	{
		deleteJob(uploadjob,true);
		
		set_srv_resetupload(uploadjob.get_server(), uploadjob.get_layerid(), uploadjob.get_dongleid());
		
		resetComponents();
		
		canceljob = false;
		System.out.println("manueller Abbruch !");
	}
	

}
