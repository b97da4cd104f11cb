/*
 * Supplies list rows for update entries and colours each row by how its version compares. Entries
 * with a nonzero build number are testing builds and get a fresh tabdata4 layout, which adds a
 * build line. Other entries use the tabdata layout, reusing a recycled view when allowed. Each
 * row's download icon gets a flag tag and image chosen from installability, build number and the
 * version string. A click on a flagged icon is forwarded as that tag to the Context if it
 * implements FlagExplainListener.
 */
package ext.recovery.updater;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The adapter is also the click listener for every row's download icon.
 */
final class TabListAdapter extends ArrayAdapter implements
		View.OnClickListener {

	final OptionListController owner;
	/**
	 * items is the same list handed to ArrayAdapter, and getView reads entries from it by
	 * position.
	 */
	private ArrayList items;
	/**
	 * context supplies colour resources and is the target for flag explanations.
	 */
	private Context context = null;
	private LinearLayout container = null;
	/**
	 * lastViewId is the id of the last testing-row view built; it starts at 0.
	 */
	private int lastViewId = 0;

	public TabListAdapter(OptionListController optionlistcontroller,
			Context ctx, int i, ArrayList arraylist) {
		super(ctx, i, arraylist);
		owner = optionlistcontroller;
		items = arraylist;
		context = ctx;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		View view1 = view;
		TextView testText = null;
		// The entry may be null; the row is then returned without being filled in.
		UpdateEntry updateentry = (UpdateEntry) items.get(i);
		
		// Testing rows are never recycled, so a new tabdata4 view is inflated each time.
		if (updateentry != null && updateentry.getBuildNumber() != 0) {
			LayoutInflater factory2 = (LayoutInflater) owner.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view2 = factory2.inflate(R.layout.tabdata4, null);
			testText = (TextView) view2.findViewById(R.id.buildText);
			view1 = view2;

			// The id is recorded so that a later normal row will not reuse this testing layout.
			lastViewId = view1.getId();
		} else {
			// A recycled view is reused only when it exists and its id differs from lastViewId;
			// otherwise tabdata is inflated.
			if (view != null && view.getId() == lastViewId || view == null) {
				LayoutInflater factory = (LayoutInflater) owner.activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view1 = factory.inflate(R.layout.tabdata, null);
			}

		}

		TextView toptext = null;
		TextView bottomtext = null;
		TextView midtext = null;

		// The icon flag is chosen in order. A non-installable entry gets "ref", a nonzero build
		// number gets "test", and otherwise the version decides: "2.1.0" gets "rc", "2.0.3" gets
		// "beta", "3.0.0" gets "final", and "2.1.3" or "2.10.0" gets no image and a null tag. The
		// null tag means a click on that icon does nothing. The icon is then limited to 90 by 90
		// pixels, centred inside.
		if (updateentry != null) {
			((ImageView) view1.findViewById(R.id.downloadIcon)).setClickable(true);
			((ImageView) view1.findViewById(R.id.downloadIcon)).setOnClickListener(this);

			// Test
			if (!updateentry.isInstallable()) {
				((ImageView) view1.findViewById(R.id.downloadIcon))
						.setImageResource(R.drawable.appicons_dl_folder_ref_dark1);
                ((ImageView) view1.findViewById(R.id.downloadIcon)).setTag("ref");

			} else if (updateentry.getBuildNumber() != 0) {
				((ImageView) view1.findViewById(R.id.downloadIcon))
						.setImageResource(R.drawable.appicons_dl_folder_red);
                ((ImageView) view1.findViewById(R.id.downloadIcon)).setTag("test");

			} else {
				// RC
				if (updateentry.getVersion().matches("[0-9]+\\.[1-9]+\\.0.*")) {
                    ((ImageView) view1.findViewById(R.id.downloadIcon))
                            .setImageResource(R.drawable.appicons_dl_folder_green);
                    ((ImageView) view1.findViewById(R.id.downloadIcon)).setTag("rc");
                }
				// Beta
				else if (updateentry.getVersion().matches("[0-9]+\\.0\\.[1-9]+.*")) {
                    ((ImageView) view1.findViewById(R.id.downloadIcon))
                            .setImageResource(R.drawable.appicons_dl_folder_yellow);
                    ((ImageView) view1.findViewById(R.id.downloadIcon)).setTag("beta");
                }
				// Final
				else if (updateentry.getVersion().matches("[0-9]+\\.0\\.0.*")) {
                    ((ImageView) view1.findViewById(R.id.downloadIcon))
                            .setImageResource(R.drawable.appicons_dl_folder_blue);
                    ((ImageView) view1.findViewById(R.id.downloadIcon)).setTag("final");
                }
				// None: no flag, as on a new row
				else {
                    ((ImageView) view1.findViewById(R.id.downloadIcon)).setImageDrawable(null);
                    ((ImageView) view1.findViewById(R.id.downloadIcon)).setTag(null);
                }
			}

			((ImageView) view1.findViewById(R.id.downloadIcon)).setAdjustViewBounds(true);
			((ImageView) view1.findViewById(R.id.downloadIcon)).setMaxHeight(90);
			((ImageView) view1.findViewById(R.id.downloadIcon)).setMaxWidth(90);
			((ImageView) view1.findViewById(R.id.downloadIcon)).setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			((ImageView) view1.findViewById(R.id.downloadIcon)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// Any of these text views may be absent from the layout, so each is null-checked
			// before use.
			toptext = (TextView) view1.findViewById(R.id.toptext);
			bottomtext = (TextView) view1.findViewById(R.id.bottomtext);
			midtext = (TextView) view1.findViewById(R.id.middletext);

			// The background uses the testing colour first; otherwise a version order of 0 marks
			// the current version, a negative one a newer version, and a positive one an older
			// version.
			if (updateentry.getBuildNumber() != 0) {
				view1.setBackgroundResource(R.color.version_testing_background);
			} else if (updateentry.getVersionOrder() == 0) {
				view1.setBackgroundResource(R.color.curr_version);
			} else if (updateentry.getVersionOrder() < 0) {
				view1.setBackgroundResource(R.color.version_newer);
			} else if (updateentry.getVersionOrder() > 0) {
				view1.setBackgroundResource(R.color.version_older);
			}

			// testText is non-null only for testing rows, which use light-gray text for the three
			// main lines.
			if (testText != null) {
				if (toptext != null) {
					toptext.setText(updateentry.getName());
					toptext.setTextColor(Color.LTGRAY);
				}
				if (bottomtext != null) {
					bottomtext.setText(updateentry.getDownloads());
					bottomtext.setTextColor(Color.LTGRAY);
				}
				if (midtext != null) {
					midtext.setText(updateentry.getReleaseDate());
					midtext.setTextColor(Color.LTGRAY);
				}

				updateentry.getVersionOrder();
				// The build line's colour follows the version order; when the versions are equal,
				// the build order breaks the tie with the same sign rule.
				if (updateentry.getVersionOrder() == 0) {
					if (updateentry.getBuildOrder() == 0) {
						testText.setTextColor(context.getResources().getColor(
								R.color.curr_version));
					} else if (updateentry.getBuildOrder() < 0) {
						testText.setTextColor(context.getResources().getColor(
								R.color.version_newer));
					} else {
						testText.setTextColor(context.getResources().getColor(
								R.color.version_older));
					}

				} else if (updateentry.getVersionOrder() < 0) {
					testText.setTextColor(context.getResources().getColor(
							R.color.version_newer));
				} else {
					testText.setTextColor(context.getResources().getColor(
							R.color.version_older));
				}
				// For build 57, for example, the line reads "Testing, build: 57".
				testText.setText((new StringBuilder("Testing, build: "))
						.append(updateentry.getBuild()).toString());
			} else {
				// Normal rows use the list's standard text colour resource.
				if (toptext != null) {
					toptext.setText(updateentry.getName());
					toptext.setTextColor(context.getResources().getColor(
							R.color.tablist_textColor));
				}
				if (bottomtext != null) {
					bottomtext.setText(updateentry.getDownloads());
					bottomtext.setTextColor(context.getResources().getColor(
							R.color.tablist_textColor));
				}
				if (midtext != null) {
					midtext.setText(updateentry.getReleaseDate());
					midtext.setTextColor(context.getResources().getColor(
							R.color.tablist_textColor));
				}

			}
		}
		// A null entry returns the recycled or freshly inflated view unchanged.
		return view1;
	};
	
	@Override
	public final void onClick(View view) {

		// Only the five known flag tags are acted on; null or other tags are ignored.
		if(view.getTag() != null && (view.getTag().equals("test") ||
                view.getTag().equals("rc") ||
                view.getTag().equals("beta") ||
                view.getTag().equals("final") ||
                view.getTag().equals("ref"))) {
			// The flag is forwarded only when the adapter's Context implements
			// FlagExplainListener.
			if(context instanceof FlagExplainListener) {
			    ((FlagExplainListener) context).explainFlag(view.getTag().toString());
			}
		}

	}

}
