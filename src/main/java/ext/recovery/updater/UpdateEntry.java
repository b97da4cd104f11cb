package ext.recovery.updater;

/**
 * an update entry in the update list: one version of the recovery with its release date,
 * downloads and build, and how it compares to the installed version and build
 */
public final class UpdateEntry {
	  public UpdateEntry() {
	  }
	  private int versionOrder;
	  private String releaseDate;
	  private String downloads;
	  private String version;
	  private String name;
	  private int buildOrder;
	  private String build = "0";
	  private int buildNumber = 0;
	  private boolean installable;
	  private boolean testing;

	  {
	    // The instance initializer runs before the constructor body, so versionOrder stays -1 until
	    // setVersionOrder is called, and entries start installable and not testing builds.
	    this.versionOrder = -1;
	    this.installable = true;
	    this.testing = false;
	  }
	  
	  public final int getBuildOrder()
	  {
	    return this.buildOrder;
	  }

	  public final void setBuildOrder(int buildOrder)
	  {
	    this.buildOrder = buildOrder;
	  }

	  public final String getVersion()
	  {
	    return this.version;
	  }

	  public final void setVersion(String version)
	  {
	    this.version = version;
	  }

	  public final String getBuild()
	  {
	    return this.build;
	  }

	  /**
	   * The text must be a decimal integer. parseInt throws NumberFormatException on null or other
	   * text after build has changed but before buildNumber and testing do. Any nonzero
	   * value, such as "2" or "-1", marks a testing build.
	   */
	  public final void setBuild(String build)
	  {
	    this.build = build;
	    this.buildNumber = Integer.parseInt(build);

	 // build number 0 -> not a testing build, else a testing build          
	    if (buildNumber == 0)
	    this.testing = false;
	    else
	      this.testing = true;

	    return;
	  }

	  public final String getName()
	  {
	    return this.name;
	  }

	  public final void setName(String name)
	  {
	    this.name = name;
	  }

	  public final int getVersionOrder()
	  {
	    return this.versionOrder;
	  }

	  public final void setVersionOrder(int versionOrder)
	  {
	    this.versionOrder = versionOrder;
	  }

	  public final boolean isInstallable()
	  {
	    return this.installable;
	  }

	  public final void setInstallable(boolean installable)
	  {
	    this.installable = installable;
	  }

	  public final String getDownloads()
	  {
	    return this.downloads;
	  }

	  public final void setDownloads(String downloads)
	  {
	    this.downloads = downloads;
	  }

	  public final int getBuildNumber()
	  {
	    return this.buildNumber;
	  }

	  public final String getReleaseDate()
	  {
	    return this.releaseDate;
	  }

	  public final void setReleaseDate(String releaseDate)
	  {
	    this.releaseDate = releaseDate;
	  }
}
