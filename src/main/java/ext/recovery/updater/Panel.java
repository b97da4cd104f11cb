/*
 * Draws a full-screen status view on a surface: a black background, an optional image, the title
 * or logo, a highlighted menu line with further menu lines, a separator and info lines. Below them
 * come a partition table with free space, capacity and filesystem type, and the current ROM name.
 * A RenderThread, created in the constructor and kept in a static field, is handed this view and
 * its holder. surfaceCreated starts that thread, surfaceChanged and surfaceCreated point it at the
 * current holder, and surfaceDestroyed stops and joins it. Colours, content and text size come
 * from static setters, and partition figures are read from SysInterface on every draw.
 */
package ext.recovery.updater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * Status screen showing a title, menu lines, a partition table and the ROM name. All state is
 * static, so every instance shares it, and the static setters must run before the first draw.
 */
class Panel extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Each colour is kept both whole and split into alpha, red, green and blue; the colour setters
	 * fill the parts, and the alpha setters rebuild the whole colour from them.
	 */
	private static int barColor;
	/**
	 * Each new Panel replaces this thread, and the surface callbacks act on whichever thread was
	 * stored last.
	 */
	private static RenderThread renderThread = null;
	private static int titleColor;
	private static int menuColor;

	/**
	 * Stored by reference in setContent, so changes the caller makes later appear on the next
	 * draw; entries are cast to String when drawn.
	 */
	private static ArrayList menuLines;
	private static ArrayList infoLines;
	private static String title;
	private static int textColor;
	private static int barRed;
	private static int barGreen;
	private static int barBlue;
	private static int titleAlpha;
	private static int menuAlpha;
	private static int textAlpha;
	private static int titleRed;
	private static int titleGreen;
	private static int titleBlue;
	private static int menuRed;
	private static int menuGreen;
	private static int menuBlue;
	private static int textRed;
	private static int textGreen;
	private static int textBlue;
	private static int barAlpha;
	/**
	 * Drives the menu, info and table text and all vertical spacing; the title ignores it.
	 */
	private static int textSize;
	/**
	 * When null, the bundled logo is drawn under the title instead of a full-screen image.
	 */
	private static String imagePath;

	public Panel(Context context, AttributeSet attr) {

		super(context, attr);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// The thread is only created here; it is started from surfaceCreated once a surface
		// exists.
		renderThread = new RenderThread(this, getHolder(), this);
		setFocusable(true);
	}

	/**
	 * Splits the colour into channels so setTitleAlpha can later change just the transparency,
	 * e.g. 0x80FF0000 gives alpha 128, red 255, green 0 and blue 0.
	 */
	public static void setTitleColor(int titleColor) {
		Panel.titleColor = titleColor;

		titleAlpha = Color.alpha(Panel.titleColor);
		titleRed = Color.red(Panel.titleColor);
		titleGreen = Color.green(Panel.titleColor);
		titleBlue = Color.blue(Panel.titleColor);
	}

	/**
	 * With textSize 20 the title baseline is at 20, the first menu line at 64 and the rest 22
	 * apart.
	 */
	private void drawContent(Canvas paramCanvas, Paint paramPaint) {
		paramCanvas.drawText(title, 0F, 0F, paramPaint);
		// locy tracks the current text baseline and starts one textSize below the top edge.
		int locy = textSize;
		
		paramPaint.setTextAlign(Paint.Align.LEFT);
		paramPaint.setAntiAlias(true);
		paramPaint.setStyle(Paint.Style.FILL);
		paramPaint.setARGB(titleAlpha, titleRed, titleGreen, titleBlue);
		// The title always uses size 20, whatever textSize is.
		paramPaint.setTextSize(20F);
		paramPaint.setFakeBoldText(true);
		paramPaint.setLinearText(true);
		paramPaint.setColor(titleColor);
		paramCanvas.drawText(title, 2F, locy, paramPaint);
		
		if (imagePath == null) {
			Bitmap myLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			int logoTop = 0;
			// The logo sits just under the title when it is shorter than the canvas, otherwise at
			// the top; it is centred when narrower, e.g. a 200-wide logo on a 480-wide canvas
			// starts at x 140.
			if (myLogo.getScaledHeight(paramCanvas) < paramCanvas.getHeight()) {
				logoTop = locy;
			}
			int sWidth = myLogo.getScaledWidth(paramCanvas) < paramCanvas.getWidth() ?
					(paramCanvas.getWidth() - myLogo.getScaledWidth(paramCanvas)) / 2: 0;
			paramCanvas.drawBitmap(myLogo,sWidth, logoTop, null);
		}
		locy = locy + (textSize + 2) * 2;
		paramPaint.setTextSize(textSize);
		paramPaint.setColor(barColor);
		// The bar spans from textSize above the baseline to 6 below it, e.g. y 44 to 70 for
		// textSize 20, and stops 2 pixels short of the right edge.
		paramCanvas.drawRect(0F, locy + 6,
				paramCanvas.getWidth() - 2, locy - textSize, paramPaint);
		paramPaint.setColor(Color.WHITE);

		paramPaint.setTextSize(textSize);
		paramPaint.setTextAlign(Paint.Align.CENTER);
		// menuLines needs at least one entry. Entry 0 is drawn in white over the bar, the others
		// in menuColor.
		paramCanvas.drawText((String) menuLines.get(0),
				paramCanvas.getWidth() / 2, locy, paramPaint);

		int locyo = locy + (textSize + 2);

		// Set once before the loop, which only resets size and alignment, so every later menu line
		// stays in menuColor.
		paramPaint.setColor(menuColor);
		for (int i = 1; i < menuLines.size(); i++) {
			paramPaint.setTextSize(textSize);
			paramPaint.setTextAlign(Paint.Align.CENTER);
			paramCanvas.drawText((String) menuLines.get(i),
					paramCanvas.getWidth() / 2, locyo, paramPaint);
			locyo = locyo + (textSize + 2);
		}
		paramPaint.setTextSize(30F);
		paramPaint.setAntiAlias(true);
		// The paint still holds menuColor, so the separator is drawn in it; the size 30 set above
		// does not change line width.
		locy = locyo + textSize * 2;
		// Three 1-pixel lines form a 3-pixel separator, placed 2*textSize below the last menu
		// line.
		paramCanvas
				.drawLine(0.0F, locy, paramCanvas.getWidth() - 2, locy, paramPaint);
		paramCanvas
				.drawLine(0.0F, locy + 1, paramCanvas.getWidth() - 2, locy + 1, paramPaint);
		paramCanvas
				.drawLine(0.0F, locy + 2, paramCanvas.getWidth() - 2, locy + 2, paramPaint);
		// Info lines start 2*textSize below the separator and are textSize+4 apart, two pixels
		// more than menu lines.
		locy = locy + textSize * 2;
		paramPaint.setColor(textColor);
		paramPaint.setTextAlign(Paint.Align.CENTER);
		// Info drawing starts at index 1, so infoLines entry 0 does not appear here.
		for (int i = 1; i < infoLines.size(); i++) {
			paramPaint.setTextSize(textSize);
			paramCanvas.drawText((String) infoLines.get(i),
					paramCanvas.getWidth() / 2, locy, paramPaint);
			locy += textSize + 4;
		}
		paramPaint.setTextAlign(Paint.Align.LEFT);
		// Columns are laid out in sixteenths of the width. For a 480-wide canvas, names start at
		// 15 and dividers sit at 120, 240 and 360. The fs, capacity and free headers are at 180,
		// 276 and 420, and the values go at 160, 280 and 390, the reassigned col_end_ positions.
		int col_width_16_part = paramCanvas.getWidth() / 16;
		int col_width_32_part = paramCanvas.getWidth() / 32;
		int col_start_partition = col_width_16_part - col_width_32_part;
		paramCanvas.drawText("partition",col_start_partition,locy, paramPaint);
		
		int col_start_fs = col_width_16_part * 4;
		paramCanvas.drawText("|",col_start_fs, locy,paramPaint);
		int col_end_fs = col_width_16_part * 6;
		paramCanvas.drawText("fs",col_end_fs, locy,paramPaint);
		col_end_fs = col_start_fs + (col_width_16_part * 8 - col_width_16_part * 4) / 3;
		
		int col_start_capacity = col_width_16_part * 8;
		paramCanvas.drawText("|",col_start_capacity, locy,paramPaint);
		int col_end_capacity = col_width_16_part * 10;
		String capacityLabel = "capacity";
		int c_len = capacityLabel.length();
		// Shifts the header left by 3 pixels per character, 24 for "capacity".
		col_end_capacity -= c_len * 3;
		paramCanvas.drawText(capacityLabel,col_end_capacity, locy,paramPaint);
		col_end_capacity = col_start_capacity + (col_width_16_part * 12 - col_width_16_part * 8) / 3;
		
		int col_start_free = col_width_16_part * 12;
		paramCanvas.drawText("|",col_start_free, locy,paramPaint);
		int col_end_free = col_width_16_part * 14;
			
		paramCanvas.drawText("free", col_end_free, locy, paramPaint);
		col_end_free = col_start_free + (col_width_16_part * 16 - col_width_16_part * 12) / 4;
		// The first partition row sits two row heights below the header.
		int locyIni = locy + (textSize + 4) * 2;
		// These placeholders stay in every cell while SysInterface reports a scan in progress, and
		// in the sd-ext and sd-ext2 cells when those are not mounted.
		String systemTotal = "    --";
		String dataTotal = "    --";
		String cacheTotal = "    --";
		String sdExttTotal = "    --";
		String sdExtt2Total = "    --";
		
		String systemFree = "    --";
		String dataFree = "    --";
		String cacheFree = "    --";
		String sdCardFree = "    --";
		String sdExtFree = "    --";
		String sdExt2Free = "    --";
		String sdCardTotal = "    --";
		String sdExttFsType = "undetected";
		String sdExtt2FsType = "undetected";
		String systemFsType = "undetected";
		String dataFsType = "undetected";
		String cacheFsType = "undetected";

		
		// All figures are read fresh on every draw and get an " MB" suffix; a null filesystem type
		// keeps "undetected".
		if (SysInterface.isScanning() == false) {
			systemFree = Integer.toString(SysInterface.getSystemFree())
					.concat(" MB");
			dataFree = Integer.toString(SysInterface.getDataFree()).concat(
					" MB");
			cacheFree = Integer.toString(SysInterface.getCacheFree())
					.concat(" MB");

			dataTotal = Integer.toString(SysInterface.getDataTotal()).concat(
					" MB");

			systemTotal = Integer.toString(SysInterface.getSystemTotal())
					.concat(" MB");

			if (SysInterface.getSystemFsType() != null)
				systemFsType = SysInterface.getSystemFsType();
			if (SysInterface.getDataFsType() != null)
				dataFsType = SysInterface.getDataFsType();

			if (SysInterface.getCacheFsType() != null)
				cacheFsType = SysInterface.getCacheFsType();

			if (SysInterface.isSdExtMounted()) {
				sdExtFree = Integer.toString(SysInterface.getSdExtFree())
						.concat(" MB");
				sdExttTotal = Integer
						.toString(SysInterface.getSdExtTotal()).concat(" MB");
				if (SysInterface.getSdExtFsType() != null)
					sdExttFsType = SysInterface.getSdExtFsType();

			}

			if (SysInterface.isSdExt2Mounted()) {
				sdExt2Free = Integer.toString(SysInterface.getSdExt2Free())
						.concat(" MB");
				sdExtt2Total = Integer.toString(
						SysInterface.getSdExt2Total()).concat(" MB");
				if (SysInterface.getSdExt2FsType() != null)
					sdExtt2FsType = SysInterface.getSdExt2FsType();

			}

			cacheTotal = Integer.toString(SysInterface.getCacheTotal())
					.concat(" MB");

			sdCardFree = Integer.toString(SysInterface.getSdCardFree())
					.concat(" MB");

			sdCardTotal = Integer.toString(SysInterface.getSdCardTotal())
					.concat(" MB");
		}

		locyo = locyIni;
		paramCanvas.drawText("system", col_start_partition, locyo, paramPaint);
		paramCanvas.drawText(systemFree, col_end_free, locyo, paramPaint);
		paramCanvas.drawText(systemTotal, col_end_capacity, locyo, paramPaint);
		paramCanvas.drawText(systemFsType, col_end_fs, locyo, paramPaint);

		locyo = locyIni + textSize + 4;
		paramCanvas.drawText("data", col_start_partition, locyo, paramPaint);
		paramCanvas.drawText(dataFree, col_end_free, locyo, paramPaint);
		paramCanvas.drawText(dataTotal, col_end_capacity, locyo, paramPaint);
		paramCanvas.drawText(dataFsType, col_end_fs, locyo, paramPaint);

		locyo = locyo + textSize + 4;
		paramCanvas.drawText("cache", col_start_partition, locyo, paramPaint);
		paramCanvas.drawText(cacheFree, col_end_free, locyo, paramPaint);
		paramCanvas.drawText(cacheTotal, col_end_capacity, locyo, paramPaint);
		paramCanvas.drawText(cacheFsType, col_end_fs, locyo, paramPaint);

		locyo = locyo + textSize + 4;
		// Entered when either extra partition is mounted, and each row inside is drawn only if its
		// filesystem type was found, so rows are skipped while scanning. The block always ends by
		// advancing one row, so sdcard moves down even when no sd-ext row is drawn.
		if (SysInterface.isSdExtMounted() || SysInterface.isSdExt2Mounted()) {
			if (sdExttFsType.contains("undetected") == false) {
				paramCanvas.drawText("sd-ext", col_start_partition, locyo,
						paramPaint);
				paramCanvas.drawText(sdExtFree, col_end_free, locyo,
						paramPaint);
				paramCanvas.drawText(sdExttTotal, col_end_capacity,
						locyo, paramPaint);
				paramCanvas.drawText(sdExttFsType, col_end_fs, locyo,
						paramPaint);

			}
			if (sdExtt2FsType.contains("undetected") == false) {
				locyo = locyo + textSize + 4;
				paramCanvas.drawText("sd-ext2", col_start_partition, locyo,
						paramPaint);
				paramCanvas.drawText(sdExt2Free, col_end_free, locyo,
						paramPaint);
				paramCanvas.drawText(sdExtt2Total, col_end_capacity,
						locyo, paramPaint);
				paramCanvas.drawText(sdExtt2FsType, col_end_fs, locyo,
						paramPaint);

			}
			locyo = locyo + textSize + 4;
		}
		// The sdcard row is always drawn, and its filesystem column always reads fat32.
		paramCanvas.drawText("sdcard", col_start_partition, locyo, paramPaint);
		paramCanvas.drawText(sdCardFree, col_end_free, locyo, paramPaint);
		paramCanvas.drawText(sdCardTotal, col_end_capacity, locyo,
				paramPaint);
		paramCanvas.drawText("fat32", col_end_fs, locyo, paramPaint);
		// The ROM line sits three row heights below the last partition row; names longer than 27
		// characters are cut to their first 27.
		int rom_string_loc = locyo + (textSize + 4) * 3;
		
		String texti = DeviceInfo.getRomName();		
				
		paramPaint.setTextAlign(Paint.Align.CENTER);
		
		if (texti != null) {
			if (texti.length() > 27) {
				texti = texti.substring(0, 27);
			}
			paramCanvas.drawText("Current Rom:    " + texti,
					paramCanvas.getWidth() / 2, rom_string_loc, paramPaint);
		} else {
			paramCanvas.drawText("Current Rom: undetected :(",
					paramCanvas.getWidth() / 2, rom_string_loc, paramPaint);
		}
	}

	/**
	 * Splits the colour into channels like setTitleColor does, for the bar behind the first menu
	 * line.
	 */
	public static void setBarColor(int barColor) {
		Panel.barColor = barColor;

		barAlpha = Color.alpha(Panel.barColor);
		barRed = Color.red(Panel.barColor);
		barGreen = Color.green(Panel.barColor);
		barBlue = Color.blue(Panel.barColor);
	}

	public static int getTitleColor() {
		return titleColor;
	}

	public static void setImagePath(String imagePath) {
		Panel.imagePath = imagePath;

	}

	/**
	 * Must run before the first draw: drawContent reads all four values without null checks, and
	 * textSize drives every vertical spacing.
	 */
	public static void setContent(ArrayList menuLines, ArrayList infoLines, String title, int textSize) {
		Panel.textSize = textSize;
		
		Panel.menuLines = menuLines;
		Panel.infoLines = infoLines;
		Panel.title = title;
	}

	public static int getMenuColor() {
		return menuColor;
	}

	public static void setMenuColor(int menuColor) {
		Panel.menuColor = menuColor;

		menuAlpha = Color.alpha(Panel.menuColor);
		menuRed = Color.red(Panel.menuColor);
		menuGreen = Color.green(Panel.menuColor);
		menuBlue = Color.blue(Panel.menuColor);
	}

	public static int getTextColor() {
		return textColor;
	}

	public static void setTextColor(int textColor) {
		Panel.textColor = textColor;

		textAlpha = Color.alpha(Panel.textColor);
		textRed = Color.red(Panel.textColor);
		textGreen = Color.green(Panel.textColor);
		textBlue = Color.blue(Panel.textColor);
	}

	public static int getBarColor() {
		return barColor;
	}

	/**
	 * Rebuilds titleColor from the stored channels with the new alpha, so setTitleColor must run
	 * first; otherwise red, green and blue are 0 and the title turns black. E.g. alpha 64 after
	 * colour 0xFFFFFFFF gives 0x40FFFFFF.
	 */
	public static void setTitleAlpha(int titleAlpha) {
		Panel.titleAlpha = titleAlpha;

		titleColor = Color.argb(titleAlpha, titleRed, titleGreen, titleBlue);
	}

	/**
	 * Relies on channels stored by setMenuColor, as setTitleAlpha does for the title.
	 */
	public static void setMenuAlpha(int menuAlpha) {
		Panel.menuAlpha = menuAlpha;

		menuColor = Color
				.argb(menuAlpha, menuRed, menuGreen, menuBlue);
	}

	/**
	 * Relies on channels stored by setTextColor; without them the text colour becomes black with
	 * this alpha.
	 */
	public static void setTextAlpha(int textAlpha) {
		Panel.textAlpha = textAlpha;

		textColor = Color
				.argb(textAlpha, textRed, textGreen, textBlue);
	}

	/**
	 * Relies on channels stored by setBarColor; without them the bar becomes black with this
	 * alpha.
	 */
	public static void setBarAlpha(int barAlpha) {
		Panel.barAlpha = barAlpha;

		barColor = Color.argb(barAlpha, barRed, barGreen, barBlue);
	}

	/**
	 * Clears to black, then draws the custom image bottom-aligned and centred horizontally. A
	 * custom image that is missing or cannot be decoded is left out.
	 */
	@Override
	public void onDraw(Canvas paramCanvas) {
		Paint paint = new Paint();
		paramCanvas.drawColor(Color.BLACK);
		
		int sHeight = 0;
		// decodeFile returns null for a missing or undecodable file, which is how such an image is
		// left out.
		Bitmap myLogo = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
		if (myLogo != null) {
			// E.g. a 300-high image on an 800-high canvas is drawn from y 500; an image as tall as
			// the canvas or taller starts at 0.
			if (myLogo.getScaledHeight(paramCanvas) < paramCanvas.getHeight()) {
				sHeight = paramCanvas.getHeight() - myLogo.getScaledHeight(paramCanvas);
			}
			int sWidth = myLogo.getScaledWidth(paramCanvas) < paramCanvas.getWidth() ?
					(paramCanvas.getWidth() - myLogo.getScaledWidth(paramCanvas)) / 2: 0;
			paramCanvas.drawBitmap(myLogo, sWidth, sHeight, null);
		}
		// Drawn last, so the content overlays the image.
		drawContent(paramCanvas, paint);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int format, int width,
			int height) {
		// A running thread only gets the new holder; a created but not running thread also gets
		// its running flag, but it is not started here.
		if (!(renderThread == null) && renderThread.isAlive()) {
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			renderThread.setTarget(arg0, this);
		} else if (renderThread != null) {
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);

			renderThread.setTarget(arg0, this);
			renderThread.setRunning(true);
			return;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

		// The same retargeting as on a size change; a thread that is not running yet is started,
		// and one that ended with an earlier surface is replaced, as it cannot start again.
		if (!(renderThread == null) && renderThread.isAlive()) {
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			renderThread.setTarget(arg0, this);
		} else if (renderThread != null) {
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			if (renderThread.getState() == Thread.State.TERMINATED)
				renderThread = new RenderThread(this, arg0, this);

			renderThread.setTarget(arg0, this);
			renderThread.setRunning(true);
			renderThread.start();

		} else {
			renderThread.setRunning(true);
			renderThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The running flag is cleared first, then join is retried after each interrupt until the
		// thread has ended, so this does not return while the thread is still alive.
		boolean retry = true;

		renderThread.setRunning(false);

		while (retry) {
			try {
				renderThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
}
