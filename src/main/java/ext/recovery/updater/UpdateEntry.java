package ext.recovery.updater;

/**
 * an update entry in the update list
 */
public final class UpdateEntry {
	  public UpdateEntry() {
	  }
	  private int index;
	  private String build;
	  private String version;
	  private String date;
	  private String name;
	  private int downloadCount;
	  private String enabledText = "0";
	  private int enabledValue = 0;
	  private boolean visible;
	  private boolean enabled;

	  {
	    // The instance initializer runs before the constructor body, so index stays -1 until
	    // setIndex is called, and entries start visible and disabled.
	    this.index = -1;
	    this.visible = true;
	    this.enabled = false;
	  }
	  
	  public final int getDownloadCount()
	  {
	    return this.downloadCount;
	  }

	  public final void setDownloadCount(int paramInt)
	  {
	    this.downloadCount = paramInt;
	  }

	  public final String getDate()
	  {
	    return this.date;
	  }

	  public final void setDate(String paramString)
	  {
	    this.date = paramString;
	  }

	  public final String getEnabledText()
	  {
	    return this.enabledText;
	  }

	  /**
	   * The text must be a decimal integer. parseInt throws NumberFormatException on null or other
	   * text after enabledText has changed but before enabledValue and enabled do. Any nonzero
	   * value, such as "2" or "-1", enables the entry.
	   */
	  public final void setEnabledText(String paramString)
	  {
	    this.enabledText = paramString;
	    this.enabledValue = Integer.parseInt(paramString);

	 // enabled value = 0 -> disabled else enabled          
	    if (enabledValue == 0)
	    this.enabled = false;
	    else
	      this.enabled = true;

	    return;
	  }

	  public final String getName()
	  {
	    return this.name;
	  }

	  public final void setName(String paramString)
	  {
	    this.name = paramString;
	  }

	  public final int getIndex()
	  {
	    return this.index;
	  }

	  public final void setIndex(int paramInt)
	  {
	    this.index = paramInt;
	  }

	  public final boolean isVisible()
	  {
	    return this.visible;
	  }

	  public final void setVisible(boolean paramBoolean)
	  {
	    this.visible = paramBoolean;
	  }

	  public final String getVersion()
	  {
	    return this.version;
	  }

	  public final void setVersion(String paramString)
	  {
	    this.version = paramString;
	  }

	  public final int getEnabledValue()
	  {
	    return this.enabledValue;
	  }

	  public final String getBuild()
	  {
	    return this.build;
	  }

	  public final void setBuild(String paramString)
	  {
	    this.build = paramString;
	  }
}
