/*
 * Parses one text message of the form "COMMAND rest" into fields. The constructor splits off the
 * command at the first space. For the listed commands it strips a leading "prefix|" into
 * liaotianBgColor, then fills messageInfo or numeric fields depending on the command. Other
 * commands keep only command and value. The setters only overwrite fields and never re-run the
 * parsing.
 */
package com.privedor.bean;

public class Result {
	private String command;
	private String value;
	private int giftId;
	private int giftCount;
	private String messageInfo;
	private String liaotianBgColor;
	private int zanCount;
	private int lebi;
	
	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public int getLebi() {
		return lebi;
	}

	public void setLebi(int lebi) {
		this.lebi = lebi;
	}

	public Result(String message)
	{
		// The limit of 2 keeps any later spaces inside value; the message must contain at least
		// one space, otherwise reading s[1] throws.
		String[] s = message.split(" ",2);
		command = s[0];
		value = s[1];
		if(command.equals("MESSAGE") || command.equals("SYSTEM") || command.equals("ERROR") || command.equals("WARN") 
				|| command.equals("TIPS") || command.equals("GIFTSYSTEM") || command.equals("WINNING") || command.equals("VOTE")
				|| command.equals("WISHCOMPLETE")
				|| command.equals("GIFTALLSYSTEM")|| command.equals("LEVELUP"))
		{
			// For these commands value must contain "|". E.g. "MESSAGE
			// x|[NAME]ab[/NAME][LEVEL12]hi" gives liaotianBgColor "x" and value
			// "[NAME]ab[/NAME][LEVEL12]hi". SYSTEM, ERROR, WARN, TIPS and LEVELUP match no later
			// branch, so their messageInfo stays null.
			String[] ss = value.split("\\|",2);
			liaotianBgColor = ss[0];
			value = ss[1];
		}
		// Only the tags are removed and their text is kept: the example above gives messageInfo
		// "abhi", while value still holds the tags.
		if(command.equals("MESSAGE"))
		{
			//获取消息
			messageInfo = value.replaceAll("\\[NAME\\]","").replaceAll("\\[/NAME\\]","").replaceAll("\\[LEVEL([0-9]{1,})\\]","");
		}else if(command.equals("GIFTSYSTEM") || command.equals("GIFTALLSYSTEM") || command.equals("WISHCOMPLETE") || command.equals("WINNING") || command.equals("VOTE") )
		{
			//系统消息
			messageInfo = value.replaceAll("\\[NAME\\]","").replaceAll("\\[/NAME\\]","").replaceAll("\\[LEVEL([0-9]{1,})\\]","");
		}else if(command.equals("GIFT"))
		{
			//礼物
			String[] ss = value.split("\\|",2);
			// E.g. value "12|3" gives giftId 12 and giftCount 3; a missing "|" or a non-numeric
			// part throws.
			giftId = Integer.parseInt(ss[0]);
			giftCount = Integer.parseInt(ss[1]);
		}else if(command.equals("ZAN"))
		{
			//赞
			String[] ss = value.split("\\|",2);
			zanCount = Integer.parseInt(ss[0]);
			lebi = Integer.parseInt(ss[1]);
		}
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMessageInfo() {
		return messageInfo;
	}

	public void setMessageInfo(String messageInfo) {
		this.messageInfo = messageInfo;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getLiaotianBgColor() {
		return liaotianBgColor;
	}

	public void setLiaotianBgColor(String liaotianBgColor) {
		this.liaotianBgColor = liaotianBgColor;
	}
	
	
}
