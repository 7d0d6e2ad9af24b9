/*
 * Carries the values for one authentication step: either a mail and password pair, or an agent
 * token with guid, manager pk and agent version, tagged with a step string. Each constructor fills
 * only its own group and sets the other fields to empty strings or 0, so a value that was not
 * given reads as "" rather than null.
 */
package net.jallanor.lmm.androidagent.data;

public class AgentAuthData {
	private String Mail;
	private String Pw;
	private String Agent_token;
	private String Guid;
	private int Manager_pk;
	private String Agent_version;
	private String Step;
	
	public AgentAuthData(String step)	{
		Mail = "";
		Pw = "";
		Agent_token = "";
		Guid = "";
		Manager_pk = 0;
		Agent_version = "";
		Step = step;
	}
	public AgentAuthData(String step, String mail, String pw)	{
		Mail = mail;
		Pw = pw;
		Agent_token = "";
		Guid = "";
		Manager_pk = 0;
		Agent_version = "";
		Step = step;
	}
	/**
	 * Token form: the argument order puts guid before agent_token, which differs from the field
	 * order, so positional calls must follow the parameters.
	 */
	public AgentAuthData(String step, String guid, String agent_token, int manager_pk, String agent_ver)	{
		Mail = "";
		Pw = "";
		Agent_token = agent_token;
		Guid = guid;
		Manager_pk = manager_pk;
		Agent_version = agent_ver;
		Step = step;
	}
	
	public String getMail()	{return Mail;}
	public String getPw()	{return Pw;}
	public String getGuid()	{return Guid;}
	public String getAgent_token() {return Agent_token;}
	public int getManager_pk()	{return Manager_pk;}
	public String getAgent_version() {return Agent_version;}
	public String getStep()	{return Step;}
	
	public void setMail(String str) {Mail = str;}
	public void setPw(String str) {Pw = str;}
	public void setGuid(String str) {Guid = str;}
	public void setAgent_token(String str) {Agent_token = str;}
	public void setManager_pk(int num)	{Manager_pk = num;}
	public void setAgent_version(String str)	{Agent_version = str;}
	public void setStep(String str) {Step = str;}
}
