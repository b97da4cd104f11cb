/*
 * Turns the online version list into rows of an OptionListController. Each element of versions is
 * a HashMap of strings keyed by version, name, build, date, num_downloads and enabled. An entry
 * gets a row only when its version is not above extVersion and possibleKernels is not empty. For
 * the entry that matches a possible kernel, it also works out how the installed version and build
 * compare. The controller is refreshed once, after all rows are added.
 */
package ext.recovery.updater;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class UpdateListBuilder {

	public static void populateUpdateList(OptionListController optionListManager,
			String extVersion, 
			String installedToDisplayName, 
			ArrayList possibleKernels,
			String installedToDisplayDate, 
			ArrayList versions, 
			String installedKernelDisplayVersion,
			String installedKernelDisplayDate) {

		// Dates arrive in the German short format, such as 24.12.13, and are shown in the device's
		// medium format; a date that fails to parse is shown as it came.
		DateFormat local_format = DateFormat.getDateInstance(3, Locale.GERMANY);
		DateFormat user_format = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
		// Declared outside the loop, enabled is set to false for every listed entry and replaced
		// by the entry's own flag only when its version matches a kernel.
		Boolean enabled = true;

		for (int versionIndex = 0; versionIndex < versions.size(); versionIndex++) {
			String version = null;
			String name = null;
			String build = null;
			String onlineExtDate = null;
			String downloads = null;
			// installedIsSame holds a compareToIgnoreCase sign or is forced to 1 or -1.
			// installedNeedsUpadte is 0 for the same build, -1 when the installed build is older
			// and 1 otherwise.
			int installedIsSame = 1;
			int installedNeedsUpadte = 0;

			for (int i = 0; i < possibleKernels.size(); i++) {

				version = null;
				name = null;
				onlineExtDate = null;
				build = null;

				// Compares the strings and then the lengths. "2.1" against extVersion "2.10"
				// passes, because compareTo is negative and 3 <= 4. "2.2" fails, because '2' sorts
				// after '1'.
				if (
				((String) ((HashMap) versions.get(versionIndex)).get("version")).compareTo(extVersion) <= 0
				&& ((String) ((HashMap) versions.get(versionIndex)).get("version")).length() <= extVersion.length()
						) {
					
					name = (String) ((HashMap) versions.get(versionIndex)).get("name");
					build = (String) ((HashMap) versions.get(versionIndex)).get("build");
					version = (String) ((HashMap) versions.get(versionIndex)).get("version");
					enabled = false;

					try {
						onlineExtDate = "Release date: "
								+ user_format.format(local_format.parse((String) ((HashMap) versions.get(versionIndex)).get("date")));
					} catch (ParseException e) {
						onlineExtDate = "Release date: " + ((String) ((HashMap) versions.get(versionIndex)).get("date"));
						e.printStackTrace();
					}
					downloads = "Downloads: " + ((String) ((HashMap) versions.get(versionIndex)).get("num_downloads"));

					// Matches each possible kernel case-insensitively; the first match computes
					// the status values and breaks the inner loop, so later kernels are not
					// checked.
					if (((String) ((HashMap) versions.get(versionIndex)).get("version")).equalsIgnoreCase((String) possibleKernels.get(i))) {
						enabled = Boolean.parseBoolean((String) ((HashMap) versions.get(versionIndex)).get("enabled"));

						if (extVersion != null   &&   installedKernelDisplayVersion != null) {
							// A version of at most seven characters counts as the same with no
							// update when the device has a valid version or reports 0000.0.0. A
							// longer version on a device without a valid version gets -1.
							if (((String) ((HashMap) versions.get(versionIndex)).get("version")).length() <= 7 &&
									(DeviceInfo.hasValidVersion() || DeviceInfo.getExtVersion().equals("0000.0.0"))) {
									installedNeedsUpadte = 0;
									installedIsSame = 1;
							} else {
								if (((String) ((HashMap) versions.get(versionIndex)).get("version")).length() > 7 &&
										!DeviceInfo.hasValidVersion()) {
									installedNeedsUpadte = 0;
									installedIsSame = -1;
								} else {
									
									// An installed nonzero build against an online build "0" of
									// the same version gives -1; in every other case the version
									// strings decide.
									if (!DeviceInfo.getExtBuild().equals("0")  &&
										build.equals("0")  && 
											installedKernelDisplayVersion.compareToIgnoreCase((String) ((HashMap) versions.get(versionIndex)).get("version")) == 0) {

										installedIsSame = -1;

									} else {

										// string compare
										installedIsSame = installedKernelDisplayVersion.compareToIgnoreCase((String) ((HashMap) versions.get(versionIndex)).get("version"));
									}

									// compare ext build
									if (installedKernelDisplayDate != null) {
										// The installed build is read from
										// installedKernelDisplayDate. An installed build "0"
										// against a nonzero online build of the same version gives
										// 1. Otherwise the numbers decide: installed 3 and online
										// 5 give -1, equal builds give 0, and installed 7 against
										// online 5 gives 1. An installed 0 against online 5 also
										// gives 1. A parse failure leaves the online build at 0.
										if (DeviceInfo.getExtBuild().equals("0")  &&  
												!build.equals("0")  &&  
												installedKernelDisplayVersion.compareToIgnoreCase((String) ((HashMap) versions.get(versionIndex)).get("version")) == 0) {

											installedNeedsUpadte = 1;
										} else {

											int extBuildNum = 0;
											int onlineKernelBuildNum;
											try {
												extBuildNum = Integer.parseInt(installedKernelDisplayDate);
												onlineKernelBuildNum = Integer.parseInt((String) ((HashMap) versions.get(versionIndex))
																	.get("build"));
											} catch (Exception e) {
												onlineKernelBuildNum = 0;
											}

											if (extBuildNum < onlineKernelBuildNum  &&   extBuildNum != 0) {
												installedNeedsUpadte = -1;
											} else {
												if (extBuildNum == onlineKernelBuildNum) {
													installedNeedsUpadte = 0;
												} else {
													installedNeedsUpadte = 1;
												}
											}
										}

									} else {
										installedNeedsUpadte = 0;
									}
								}
							}
						} else {
							installedNeedsUpadte = 0;
						}
						break;
					}

				}

			}
			// item dialog
			if ((name == null) || (downloads == null))
				continue;
			// The row title puts the name between installedToDisplayName and
			// installedToDisplayDate.
			optionListManager.addItem(installedToDisplayName + name + installedToDisplayDate, 
					onlineExtDate, 
					downloads, 
					build,
					enabled.booleanValue(), 
					installedIsSame, 
					installedNeedsUpadte, 
					version);
		}

		optionListManager.refresh();
	}
	
}
