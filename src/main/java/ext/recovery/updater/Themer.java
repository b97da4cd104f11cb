/*
 * Shows a preview of the recovery menu on a Panel view and lets the user change its title, menu,
 * text and selector colors and their alpha, then save, export, import or install them. onCreate
 * reads the optional "custom_location" extra before setupViews, because setupViews uses it to
 * choose between a theme directory being previewed and the installed theme. A click or long press
 * on the panel opens the context menu, and onContextItemSelected sends each chosen item to the
 * color picker, the alpha bar, ThemeManager or ZipChooser. The panel, alpha bar and seek bar sit
 * in static fields, so static helpers and the separate listener classes can reach whatever layout
 * setupViews inflated most recently.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Themer extends Activity {

    /**
     * Set to this in onCreate and used as the context for message dialogs.
     */
    private Themer activity;
    /**
     * Created in onCreate from the device info; the import and install paths depend on it, so they
     * must not run before onCreate.
     */
    static ThemeManager themeHelper;
    /**
     * Null means the installed theme is edited and saved to every location; otherwise it names a
     * theme directory that is previewed, installed and deleted when the activity is destroyed.
     */
    static String customLocation = null;
    /**
     * String resource id of the menu item whose color the picker is editing; onContextItemSelected
     * sets it just before the picker opens.
     */
    static int selectedColorRes;
    private static DeviceInfo config = null;
    private static DataPool dataPool = null;
    /**
     * Reassigned by each setupViews call, so after an import the static helpers draw on the newly
     * inflated panel.
     */
    static Panel panel;
    static AlphaBar alphaPanel;
    /**
     * Public and static so the listener classes can read its progress; it starts at the title
     * color's alpha when the alpha bar opens.
     */
    public static SeekBar alphaSeekBar;
    // Listen for seekbar changes
    private SeekBar.OnSeekBarChangeListener seekBarListener = new AlphaSeekBarListener(this);
    // Listen for RadioButton selection changes
    private CompoundButton.OnCheckedChangeListener checkedListener = new AlphaCheckListener(this);

    /**
     * The given color is the picker's starting value; the chosen result goes to
     * ThemeColorPickerListener, which gets this activity.
     */
    private void showColorPicker(int color){
        // Create and show color picker dialog
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, color, new ThemeColorPickerListener(this));
        colorPicker.show();
    }

    // Apply the seekbar's alpha to the element whose radio button is checked
    static void applyAlpha(Themer themer) {
        // The radio buttons are one group, so the seek bar's value goes to the one checked element.
        if (((RadioButton) themer.findViewById(R.id.titleRadio)).isChecked()) {
            // The raw seek bar progress is passed as the alpha value, so the bar's range must fit
            // the alpha channel.
            panel.setTitleAlpha(alphaSeekBar.getProgress());
        }
        if (((RadioButton) themer.findViewById(R.id.menuRadio)).isChecked()) {
            panel.setMenuAlpha(alphaSeekBar.getProgress());
        }
        if (((RadioButton) themer.findViewById(R.id.textRadio)).isChecked()) {
            panel.setTextAlpha(alphaSeekBar.getProgress());
        }
        if (((RadioButton) themer.findViewById(R.id.selectorRadio)).isChecked()) {
            panel.setBarAlpha(alphaSeekBar.getProgress());
        }
        // Forces a redraw so the new alpha appears while the bar is still being dragged.
        panel.invalidate();
    }

    static void resetSelectedColor() {
        // Android never generates 0 as a resource id, so after this no color item matches.
        selectedColorRes = 0;
    }

    /**
     * Reads the four colors back from the custom location, or from the installed theme, into the
     * panel, so it shows what was stored. An element that reads as -1 keeps its panel color.
     */
    static void refreshColors() {
        // For each element a custom directory is read from its files, and otherwise the installed
        // theme's color is taken; for example, with customLocation null, title comes from
        // getHeaderColor().
        int titleColor = customLocation != null ? ThemeManager.readHeaderColor(customLocation) : ThemeManager.getHeaderColor();
        int menuColor = customLocation != null ? ThemeManager.readMenuColor(customLocation) : ThemeManager.getMenuColor();
        int textColor = customLocation != null ? ThemeManager.readTextColor(customLocation) : ThemeManager.getTextColor();
        int barsColor = customLocation != null ? ThemeManager.readSelectorColor(customLocation) : ThemeManager.getSelectorColor();
        // Note that -1 is also the int for opaque white (0xFFFFFFFF), so a stored opaque white is
        // treated here as unreadable and left unchanged.
        if(titleColor != -1)
            panel.setTitleColor(titleColor);
        if(menuColor != -1)
            panel.setMenuColor(menuColor);
        if(textColor != -1)
            panel.setTextColor(textColor);
        if(barsColor != -1)
            panel.setBarColor(barsColor);
    }

    private void setupViews(){
        // Get color-ints from installed theme
        int titleColor;
        int menuColor;
        int textColor;
        int barsColor;
        // The source is chosen the same way as in refreshColors: a custom directory first, then
        // the installed theme.
        if(customLocation != null){
            menuColor = ThemeManager.readMenuColor(customLocation);
            textColor = ThemeManager.readTextColor(customLocation);
            titleColor = ThemeManager.readHeaderColor(customLocation);
            barsColor = ThemeManager.readSelectorColor(customLocation);
        } else {
            menuColor = ThemeManager.getMenuColor();
            textColor = ThemeManager.getTextColor();
            titleColor = ThemeManager.getHeaderColor();
            barsColor = ThemeManager.getSelectorColor();
        }
        // If any one of title, menu or text is missing, all three fall back together to one opaque
        // color (alpha 255, red 1, green 254, blue 254). For example, title red with menu -1 still
        // gives the default title, so the preview stays consistent.
        if(titleColor == -1 || menuColor == -1 || textColor == -1){
            int defaultColor = Color.argb(255,  1, 254, 254);
            titleColor = defaultColor;
            textColor  = defaultColor;
            menuColor  = defaultColor;
        }
        // The selector color falls back on its own, so a missing bar color does not reset the
        // other three.
        if(barsColor == -1)
            barsColor  = Color.argb(255,  1, 254, 254);

        // Set view
        this.setContentView(R.layout.themer);
        // Load views
        alphaSeekBar           = (SeekBar)   findViewById(R.id.alphaSeekBar);
        // Register click listener on okay-button
        Button alphaOkButton   = (Button)    findViewById(R.id.alphabar_ok);
        alphaOkButton.setOnClickListener(new AlphaOkClickListener(this));
        // Tints the OK button's background by multiplying it with the semi-transparent button
        // color.
        alphaOkButton.getBackground().setColorFilter(getResources().getColor(R.color.semitrans_btn), PorterDuff.Mode.MULTIPLY);
        // Define AlphaPanel and hide it
        alphaPanel       = (AlphaBar) findViewById(R.id.AlphaPanel);
        // The bar stays hidden until the alpha item is chosen; onBackPressed reads this visibility
        // to tell alpha mode from normal mode.
        alphaPanel.setVisibility(View.INVISIBLE);

        // Set seekbar listener to pick alpha color
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        panel            = (Panel)     findViewById(R.id.SurfaceView01);
        // Register context menu
        registerForContextMenu(panel);
        RadioButton titleClr = (RadioButton)  findViewById(R.id.titleRadio);
        // All four radio buttons share one listener, which passes the checked element on to
        // applyAlpha.
        titleClr.setOnCheckedChangeListener(checkedListener);
        RadioButton menuClr  = (RadioButton)  findViewById(R.id.menuRadio);
        menuClr.setOnCheckedChangeListener(checkedListener);
        RadioButton selectorClr = (RadioButton)  findViewById(R.id.selectorRadio);
        selectorClr.setOnCheckedChangeListener(checkedListener);
        RadioButton textClr  = (RadioButton)  findViewById(R.id.textRadio);
        textClr.setOnCheckedChangeListener(checkedListener);
        panel.setOnClickListener(new OpenMenuClickListener(this));

        String iconLocation = null;
        // A custom theme keeps its icon in an "icons" subdirectory, while the installed theme's
        // icon directory comes from ThemeManager.
        if(customLocation != null){
            iconLocation = customLocation + "/icons/icon_clockwork.png";
        } else {
            iconLocation = ThemeManager.getIconsLocation() + "/icon_clockwork.png";
        }
        if(iconLocation != null){
            // A missing icon file clears the panel image rather than pointing it at a path that
            // does not exist.
            if(new File(iconLocation).exists())
                panel.setImagePath(iconLocation);
            else
                panel.setImagePath(null);
         } else {
            panel.setImagePath(null);
        }

        String versionTitle = new String("4EXTRecovery v2.1.0 Final");
        // The fixed default title is replaced by a title built from the detected version whenever
        // one is known.
        if(DeviceInfo.getExtVersion() != null){
            versionTitle = DeviceInfo.getVersionTitle(DeviceInfo.getExtVersion());

        }

        // Full screen makes the preview fill the display the way the recovery screen does.
        super.getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // These entries are fixed text drawn only in the preview; they do not trigger anything.
        ArrayList<CharSequence> menu = new ArrayList<CharSequence>();
        menu.add( "reboot  now" );
        menu.add( "install  from  sdcard");
        menu.add( "toggle  usb  storage" );
        menu.add( "   wipe     |    format" );
        menu.add( "backup  |  restore" );

        menu.add( "EXT3  -  4EXT  -  EXT4" );
        menu.add( "mounts  |  storage" );
        menu.add( "advanced" );
        menu.add( "power  menu" );
        

        ArrayList<CharSequence> instructions = new ArrayList<CharSequence>();
        instructions.add( "--------------------- Info ------------------------");
        instructions.add( " ");
        instructions.add( "Your   current   file   systems   will   be   preserved" );
        instructions.add( "To   convert   ext3  <-  ->  ext4   use   the   4EXT   menu");
        instructions.add( " ");

        // Colors are set before setContent, so the first drawing already uses the loaded or
        // default colors.
        panel.setMenuColor(menuColor);
        panel.setTextColor(textColor);
        panel.setTitleColor(titleColor);
        panel.setBarColor(barsColor);

        // The menu text size comes from an integer resource, so it can differ between screen
        // configurations.
        int menuSize = getResources().getInteger(R.integer.recovery_menu_textsize);
        panel.setContent(menu, instructions, versionTitle, menuSize);
        panel.setBackgroundColor(Color.BLACK);
        
    }

    /**
     * Splits each panel color into alpha, red, green and blue before writing it. For example,
     * 0x80FF0000 becomes 128, 255, 0, 0. A custom directory receives its own copy; otherwise the
     * ToAll writers are used.
     */
    static void saveThemeColors(){
        // Save temporary colors
        if(customLocation != null){
            int titleColor = panel.getTitleColor();
            ThemeManager.writeHeaderColor(customLocation, Color.alpha(titleColor), Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor));
            int menuColor = panel.getMenuColor();
            ThemeManager.writeMenuColor(customLocation, Color.alpha(menuColor), Color.red(menuColor), Color.green(menuColor), Color.blue(menuColor));
            int textColor = panel.getTextColor();
            ThemeManager.writeTextColor(customLocation, Color.alpha(textColor), Color.red(textColor), Color.green(textColor), Color.blue(textColor));
            int barsColor = panel.getBarColor();
            ThemeManager.writeSelectorColor(customLocation, Color.alpha(barsColor), Color.red(barsColor), Color.green(barsColor), Color.blue(barsColor));
        } else {
            int titleColor = panel.getTitleColor();
            ThemeManager.writeHeaderColorToAll(Color.alpha(titleColor), Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor));
            int menuColor = panel.getMenuColor();
            ThemeManager.writeMenuColorToAll(Color.alpha(menuColor), Color.red(menuColor), Color.green(menuColor), Color.blue(menuColor));
            int textColor = panel.getTextColor();
            ThemeManager.writeTextColorToAll(Color.alpha(textColor), Color.red(textColor), Color.green(textColor), Color.blue(textColor));
            int barsColor = panel.getBarColor();
            ThemeManager.writeSelectorColorToAll(Color.alpha(barsColor), Color.red(barsColor), Color.green(barsColor), Color.blue(barsColor));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data );
        // The request code is the string resource id that the import item passes to
        // startActivityForResult; both places must use the same value.
        if(requestCode == R.string.themes_chose_4extprop && resultCode == RESULT_OK) {
            // ZipChooser returns the chosen .prop path in the "path" extra. setupViews then
            // inflates the layout again, so the panel shows the colors again.
            String path = data.getStringExtra("path");
            if(path != null) {
                // The icon entries in the chosen file are updated before the views are rebuilt.
                themeHelper.updateIconsInFile(path);
                setupViews();
                DialogHelper.showMessageDialog(activity, getString(R.string.themes_imported)).show();
            }
        }        
    }

    @Override
    public void onBackPressed()
    {
        // Save current colors on back button
        if(alphaPanel.getVisibility() == View.INVISIBLE){
            super.onBackPressed();
        } else {
            saveThemeColors();
            alphaPanel.setVisibility(View.INVISIBLE);
            registerForContextMenu(panel);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The language is applied again so that getString returns the same text used to build the
        // menu titles that are compared below.
        UpdaterUtils.applyActivityLanguage(this);
        boolean handled = true;
        // Get selected item
        if(getString(R.string.recovery_title_color).equals(item.getTitle())) {
            selectedColorRes = R.string.recovery_title_color;
            int color = panel.getTitleColor();
            showColorPicker(color);
        }else if(getString(R.string.recovery_menu_color).equals(item.getTitle())) {
            selectedColorRes = R.string.recovery_menu_color;
            int color = panel.getMenuColor();
            showColorPicker(color);
        }else if(getString(R.string.recovery_text_color).equals(item.getTitle())) {
            selectedColorRes = R.string.recovery_text_color;
            int color = panel.getTextColor();
            showColorPicker(color);
        }else if(getString(R.string.recovery_selector_color).equals(item.getTitle())) {
            selectedColorRes = R.string.recovery_selector_color;
            int color = panel.getBarColor();
            showColorPicker(color);
        }else if(getString(R.string.themes_export).equals(item.getTitle())){
            int titleColor = panel.getTitleColor();
            // The export goes to a fixed "theme_export" directory under the app directory, created
            // when missing, with an icons location and the four colors written to it.
            File themeDir = new File(DeviceInfo.getAppDir() + "/theme_export");
            themeDir.mkdirs();
            ThemeManager.writeIconsLocation(
            DeviceInfo.getAppDir() + "/theme_export", "/system/4ext");
            ThemeManager.writeHeaderColor(
            DeviceInfo.getAppDir() + "/theme_export", Color.alpha(titleColor), Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor));
            int menuColor = panel.getMenuColor();
            ThemeManager.writeMenuColor(
            DeviceInfo.getAppDir() + "/theme_export", Color.alpha(menuColor), Color.red(menuColor), Color.green(menuColor), Color.blue(menuColor));
            int textColor = panel.getTextColor();
            ThemeManager.writeTextColor(
            DeviceInfo.getAppDir() + "/theme_export", Color.alpha(textColor), Color.red(textColor), Color.green(textColor), Color.blue(textColor));
            int barsColor = panel.getBarColor();
            ThemeManager.writeSelectorColor(
            DeviceInfo.getAppDir() + "/theme_export", Color.alpha(barsColor), Color.red(barsColor), Color.green(barsColor), Color.blue(barsColor));           
            DialogHelper.showMessageDialog(activity, getString(R.string.themes_exported_flashable)).show();
        }else if(getString(R.string.themes_import).equals(item.getTitle())){
            // ZipChooser lists only ".prop" files; its result comes back through onActivityResult
            // under the same request code.
            Intent intent = new Intent(this, ZipChooser.class);
            intent.putExtra("title", getString(R.string.themes_chose_4extprop));
            intent.putExtra("file_mask", ".prop");
            startActivityForResult(intent, R.string.themes_chose_4extprop);
        }else if(getString(R.string.recovery_alpha_color).equals(item.getTitle())) {
            // Alpha editing works only above this recovery version; older versions get a message
            // instead.
            if(DeviceInfo.isVersionNewer("227.4.0")){
                alphaSeekBar.setProgress(Color.alpha(panel.getTitleColor()));
                // The panel stops opening the menu while the alpha bar is shown, so taps go only
                // to the bar.
                unregisterForContextMenu(panel);
                alphaPanel.setVisibility(View.VISIBLE);
            } else {
                DialogHelper.showMessageDialog(activity, getString(R.string.pref_txt_version_too_low)).show();
            }
        } else if (getString(R.string.theme_try_another).equals(item.getTitle())){
            // Finishing returns to the caller, and onDestroy removes the previewed theme
            // directory.
            finish();
        } else if (getString(R.string.install).equals(item.getTitle()) ) {
            // Installing first removes any existing theme directories. If that fails, the method
            // shows a failure dialog and returns false, which reports the item as not handled.
            ProgressDialog uninstallProgress = new ProgressDialog(this);
            uninstallProgress.setTitle(getString(R.string.theme_uninstalling));
            uninstallProgress.setCancelable(false);
            uninstallProgress.setCanceledOnTouchOutside(false);
            uninstallProgress.show();
            if(themeHelper.themeExists() == true){
                String text = getString(R.string.theme_uninstalling);
                if (text != null) {
                    Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
                    toast.show();
                }
                if(themeHelper.deleteAllThemeDirs() == false){
                    if(uninstallProgress.isShowing()) {
                        uninstallProgress.dismiss();
                    }
                    DialogHelper.showMessageDialog(this, getString(R.string.theme_uninstall_fail)).show();
                    return false;
                }
             }
             if(uninstallProgress.isShowing()) {
                 uninstallProgress.dismiss();
             }
            
            ProgressDialog installProgress = new ProgressDialog(this);
            installProgress.setTitle(getString(R.string.message_theme_processing));
            installProgress.setCancelable(false);
            installProgress.show();
            getString(R.string.location_theme2);
            // The theme is extracted from the previewed directory while a progress dialog that
            // cannot be cancelled is shown.
            boolean installed = themeHelper.extractTheme(Themer.customLocation);
            if(installProgress.isShowing()) {
                installProgress.dismiss();
            }
            if(installed == true) {
                // The recovery version chooses the success message and the listener that runs
                // after OK.
                if(DeviceInfo.isVersionNewer("226.0.0")){
                   AlertDialog.Builder alert = new AlertDialog.Builder(this);
                   alert.setMessage(getString(R.string.theme_install_success))
                          .setCancelable(false)
                          .setNeutralButton("OK", new ResetThemeConfirmListener(this));
                   alert.create().show();
                } else {
                   AlertDialog.Builder alert = new AlertDialog.Builder(this);
                   alert.setMessage(getString(R.string.theme_install_success_verlow))
                          .setCancelable(false)
                          .setNeutralButton("OK", new ResetThemeAltConfirmListener(this));
                  alert.create().show();
                }
            }else{
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(getString(R.string.theme_install_fail))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DismissDialogListener(this));
                alert.create().show();
            }
            // The previewed directory is deleted whether or not the install succeeded;
            // customLocation stays set, so onDestroy checks exists() before deleting again.
            FileOps.deleteRecursive(new File(customLocation));
        }else{
             // Titles that match no item are passed back unhandled, so the framework can treat
             // them.
             handled = false;
        }
        return handled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the language, device info, themeHelper and customLocation must all be
        // ready before setupViews reads them.
        super.onCreate(savedInstanceState);
        UpdaterUtils.applyActivityLanguage(this);
        // The application object must be a DataPool, or this cast throws.
        dataPool = (DataPool) getApplication();
        config = dataPool.getDeviceInfo();

        themeHelper = new ThemeManager(config);
        activity = this;

        Intent intent = getIntent();
        customLocation = intent.getStringExtra("custom_location");
        setupViews();
        DialogHelper.showToast(activity, getString(R.string.themer_notice1));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        UpdaterUtils.applyActivityLanguage(this);
        // Set context menu title
        if(customLocation != null){
            menu.setHeaderTitle( getString(R.string.theme_select_color_or_install));
        }  else {
            menu.setHeaderTitle( getString(R.string.select_color) );
        }
        // Add all context menu items
        menu.add( 0, v.getId(), 0, getString(R.string.recovery_title_color ));
        menu.add( 0, v.getId(), 0, getString(R.string.recovery_menu_color ));
        menu.add( 0, v.getId(), 0, getString(R.string.recovery_text_color  ));
        menu.add( 0, v.getId(), 0, getString(R.string.recovery_selector_color));
        menu.add( 1, v.getId(), 1, getString(R.string.recovery_alpha_color));
        menu.add( 2, v.getId(), 2, getString(R.string.themes_export));
        menu.add( 2, v.getId(), 2, getString(R.string.themes_import));
        // Install and try-another exist only when a theme directory is being previewed, since the
        // installed theme needs neither.
        if(customLocation != null){
            menu.add( 1, v.getId(), 1, getString(R.string.install));
            menu.add( 1, v.getId(), 1, getString(R.string.theme_try_another));
        }
    }

    @Override
    public void onDestroy() {
        // Removes the previewed theme directory so extracted files do not remain after leaving;
        // the installed theme is never touched here.
        if(customLocation != null && new File(customLocation).exists()){
            FileOps.deleteRecursive(new File(customLocation));
        }
        super.onDestroy();
    }

}
