/*
 * Holds the data of one batch job as a mutable record: its batch id and date, status, project,
 * layer, database and server, CAD and licence metadata, data file lines and log outcome. Getters
 * and setters pass values through unchanged, with no checks. Fields left unset stay null, except
 * layerid, logerror and datafiles, which have defaults.
 */
package export;

public class Job {
	/**
	 * All fields are public, so code can read and write them directly as well as through the
	 * accessors.
	 */
	public String status, project, layer, db, server, batchid, datetime, parts;
	/**
	 * Starts as an empty array, so get_datafiles returns a zero-length array, not null, until
	 * set_datafiles runs.
	 */
	public String[] datafiles = {};	
	/**
	 * layerid defaults to the string "0"; the other fields on this line start as null.
	 */
	public String layerid = "0",langid, caddate, cadtime, countrycode, pc, sym, ver, dongleid;
	public String logstatus;
	public boolean logerror = false;
	public String logstatusinfo, logtime;
	public String icontype, servertype;
	
	/**
	 * Only batchid and datetime are set here; every other field keeps its default until a setter
	 * runs.
	 */
	public Job(String batchid, String datestr){
		this.batchid = batchid;
		this.datetime = datestr;
	}
	
	public Job get_Job(){
		return this;
	}
	public String get_status(){
		return this.status;
	}
	public String get_batchid(){
		return this.batchid;
	}
	public String get_project(){
		return this.project;
	}
	public String get_layer(){
		return this.layer;
	}
	public String get_db(){
		return this.db;
	}
	public String get_server(){
		return this.server;
	}
	public String get_datetime(){
		return this.datetime;
	}
	/**
	 * Returns the stored array itself, so changes made by the caller show up in this job.
	 */
	public String[] get_datafiles(){
		return this.datafiles;
	}
	public String get_langid(){
		return this.langid;
	}
	public String get_caddate(){
		return this.caddate;
	}
	public String get_cadtime(){
		return this.cadtime;
	}
	public String get_countrycode(){
		return this.countrycode;
	}
	public String get_pc(){
		return this.pc;
	}
	public String get_sym(){
		return this.sym;
	}
	public String get_ver(){
		return this.ver;
	}
	public String get_dongleid(){
		return this.dongleid;
	}
	public String get_parts(){
		return this.parts;
	}
	public String get_layerid(){
		return this.layerid;
	}
	public String get_logstatus(){
		return this.logstatus;
	}
	public boolean get_logerror(){
		return logerror;
	}
	public String get_logstatusinfo(){
		return this.logstatusinfo;
	}
	public String get_servertype(){
		return this.servertype;
	}
	public String get_logtime(){
		return this.logtime;
	}
	public String get_icontype(){
		return this.icontype;
	}
	public void set_status(String status){
		this.status = status;
	}
	public void set_project(String project){
		this.project = project;
	}
	public void set_layer(String layer){
		this.layer = layer;
	}
	public void set_db(String db){
		this.db = db;
	}
	public void set_server(String server){
		this.server = server;
	}
	public void set_parts(String numparts){
		this.parts = numparts;
	}
	/**
	 * Copies every line except the first two. For example, five batch lines give three data files,
	 * batchlines[2] to batchlines[4]. Input needs at least two entries, or the array size goes
	 * negative and throws. With exactly two, the result is empty.
	 */
	public void set_datafiles(String []batchlines){
		datafiles = new String[batchlines.length - 2];
		for(int k=2;k<batchlines.length;k++) datafiles[k-2] = batchlines[k];
	}
	public void set_langid(String langid){
		this.langid = langid;
	}
	public void set_caddate(String caddate){
		this.caddate = caddate;
	}
	public void set_cadtime(String cadtime){
		this.cadtime = cadtime;
	}
	public void set_countrycode(String countrycode){
		this.countrycode = countrycode;
	}
	public void set_pc(String pc){
		this.pc = pc;
	}
	public void set_sym(String sym){
		this.sym = sym;
	}
	public void set_ver(String ver){
		this.ver = ver;
	}
	public void set_dongleid(String dongleid){
		this.dongleid = dongleid;
	}
	public void set_layerid(String layerid){
		this.layerid = layerid;
	}
	public void set_logstatus(String logstatus){
		this.logstatus = logstatus;
	}
	/**
	 * logerror starts as false.
	 */
	public void set_logerror(boolean error){
		this.logerror = error;
	}
	public void set_logstatusinfo(String logstatusinfo){
		this.logstatusinfo = logstatusinfo;
	}
	public void set_servertype(String servertype){
		this.servertype = servertype;
	}
	public void set_logtime(String logtime){
		this.logtime = logtime;
	}
	public void set_icontype(String icontype){
		this.icontype = icontype;
	}
}
