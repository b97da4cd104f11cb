/*
 * Starts the update server on its default data and opens the main screen with a launcher intent.
 * It prints the screen's title, each list entry's title and summary, and the title and message of
 * a dialog if one is showing. It then draws the window, and the showing dialog on top, onto a
 * 480x800 black bitmap saved as target/screen.png. Native graphics mode is what lets the views
 * really render into that bitmap.
 */
package ext.recovery.updater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.UpdateServer;

/**
 * The start (README): brings up the server stand-in, opens the app as the launcher does, prints
 * what the screen lists and shows, and saves a picture of it to target/screen.png. Not a test: it
 * runs only when named, `mvn -B -ntp test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server runs on the default data folder itself, not on a copy.
        UpdateServer.start(UpdateServer.DEFAULT_DATA);
        RecoveryControl control = TestSupport.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        System.out.println("== " + control.getTitle());
        ListAdapter items = control.getListView().getAdapter();
        // The loop tolerates a screen without a list adapter and then prints no entries.
        for (int i = 0; items != null && i < items.getCount(); i++) {
            ControlItem item = (ControlItem) items.getItem(i);
            System.out.println("- " + item.getTitle() + ": " + item.getSummary());
        }
        // Only a dialog that is still showing is printed and drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getTitle());
            if (dialog instanceof android.app.AlertDialog)
                System.out.println(shadowOf((android.app.AlertDialog) dialog).getMessage());
        }

        View screen = control.getWindow().getDecorView();
        // A fixed 480x800 ARGB bitmap filled black; a window smaller than the screen leaves black
        // around it.
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLACK);
        draw(screen, canvas);
        if (dialog != null && dialog.isShowing())
            draw(dialog.getWindow().getDecorView(), canvas);
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    // lays the window out on a 480x800 screen, centred, and draws it
    private static void draw(View window, Canvas canvas) {
        // AT_MOST lets the window take its own size up to the screen; it is laid out at the origin
        // and then shifted to the centre, so a 480x300 dialog is drawn at offset (0, 250).
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        canvas.save();
        canvas.translate((480 - window.getMeasuredWidth()) / 2f, (800 - window.getMeasuredHeight()) / 2f);
        window.draw(canvas);
        canvas.restore();
    }
}
