/*
 * Holds the shared UI images and small helpers for a MIDP app. The helpers draw a progress bar,
 * backgrounds and boxes, stretch an image, format the clock, sleep, read and write string arrays
 * in record stores, and send SMS. loadImages must run before the draw methods, which read the
 * static images it fills. readRecords and writeRecords store each string as one UTF-8 record, with
 * record n holding array element n-1.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 常用的ui控件
 *
 */
public final class UiResources {

	/**
	 * bot_bg.png
	 */
	private static Image bottomBg = null;
	/**
	 * end_bg.png
	 */
	public static Image endBg = null;
	/**
	 * ProgressOutStart.png
	 */
	private static Image progressOutStart = null;
	/**
	 * ProgressOutMiddle.png
	 */
	private static Image progressOutMiddle = null;
	/**
	 * ProgressOutEnd.png
	 */
	private static Image progressOutEnd = null;
	/**
	 * ProgressStart.png
	 */
	private static Image progressStart = null;
	/**
	 * ProgressEnd.png
	 */
	private static Image progressEnd = null;
	/**
	 * ProgressMiddle.png
	 */
	public static Image progressMiddle = null;
	/**
	 * top_logo.png
	 */
	public static Image topLogo;
	/**
	 * vip.png
	 */
	public static Image vipBadge;
	/**
	 * navbg.png
	 */
	private static Image navBg;
	/**
	 * nav_selbg.png
	 */
	public static Image navSelBg;
	/**
	 * btnBg.png
	 */
	public static Image btnBg;
	/**
	 * btnSelBg.png
	 */
	public static Image btnSelBg;
	/**
	 * r0.png
	 */
	public static Image radioOff;
	/**
	 * r1.png
	 */
	public static Image radioOn;
	/**
	 * tab_00.png .. tab_04.png
	 */
	public static Image[] tabIcons = new Image[5];

	/**
	 * load static images.
	 */
	public static void loadImages(int screenWidth) {
		// An IOException on any of the first images stops the rest from loading; the six progress
		// images go through loadImage, which gives null for an image instead of throwing.
		try {
			topLogo = Image.createImage("/new/top_logo.png");
			vipBadge = Image.createImage("/new/vip.png");
			Widget.barImage = Image.createImage("/new/top_bg.png");
			navBg = Image.createImage("/new/navbg.png");
			navSelBg = Image.createImage("/new/nav_selbg.png");
			for (int i = 0; i < tabIcons.length; i++) {
				tabIcons[i] = Image.createImage(new StringBuffer("/new/tab_0")
						.append(i).append(".png").toString());
			}
			// The two stretched backgrounds are built only once, so a later call with another
			// screen width keeps the first width.
			if (UiResources.bottomBg == null) {
				Image tmp = Image.createImage("/new/bot_bg.png");
				UiResources.bottomBg = UiResources.stretchImage(tmp, screenWidth);
			}
			if (UiResources.endBg == null) {
				Image tmp = Image.createImage("/new/end_bg.png");
				UiResources.endBg = UiResources.stretchImage(tmp, screenWidth);
			}
			btnBg = Image.createImage("/new/btnBg.png");
			btnSelBg = Image.createImage("/new/btnSelBg.png");
			radioOff = Image.createImage("/new/r0.png");
			radioOn = Image.createImage("/new/r1.png");
			progressOutStart = loadImage("ProgressOutStart");
			progressOutMiddle = loadImage("ProgressOutMiddle");
			progressOutEnd = loadImage("ProgressOutEnd");
			progressStart = loadImage("ProgressStart");
			progressEnd = loadImage("ProgressEnd");
			progressMiddle = loadImage("ProgressMiddle");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads /new/&lt;fileName&gt;.png, or returns null if it cannot be read.
	 */
	private static Image loadImage(String fileName){
		Image img = null;
		try{
			img = Image.createImage(new StringBuffer("/new/").append(fileName).append(".png").toString());
		}catch (IOException ex){
			System.out.println(new StringBuffer(String.valueOf(fileName)).append(".png--").toString());
		}
		return img;
	}

	/**
	 * Draws the progress bar frame, then its fill clipped to the given percent.
	 */
	public static void drawProgressBar(final Graphics g, final int x, final int y, final int width, final int percent) {
		// The middle frame piece is tiled from the end of the start piece up to endx, then the end
		// piece is drawn flush right over any overhang.
		final int h = progressOutMiddle.getHeight();
		final int endx = x + width - progressOutEnd.getWidth();
		final int wm = progressOutMiddle.getWidth();
		g.drawImage(progressOutStart, x, y, Graphics.TOP | Graphics.LEFT);
		for (int i = x + progressOutStart.getWidth(); i < endx; i += wm) {
			g.drawImage(progressOutMiddle, i, y, Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(progressOutEnd, endx, y, Graphics.TOP | Graphics.LEFT);
		// The caller's clip is saved so the fill can be cut to the percent width and the clip
		// restored afterwards.
		final int cx1 = g.getClipX(), cy1 = g.getClipY(), cw = g.getClipWidth(),
				ch = g.getClipHeight();
		// Example: width 200 and percent 30 give aw 60, so only the left 60 pixels of the fill
		// show.
		final int aw = width * percent / 100;
		g.setClip(x, y, aw, h);
		final int endx1 = x + width - progressEnd.getWidth();
		g.drawImage(progressStart, x, y, Graphics.TOP | Graphics.LEFT);
		// The fill tiles step by wm, the width of the frame's middle piece.
		for (int i = x + progressStart.getWidth(); i < endx1; i += wm) {
			g.drawImage(progressMiddle, i, y, Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(progressEnd, endx1, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx1, cy1, cw, ch);
	}

	public static void drawBottomBarBackground(final Graphics g, final int x, final int y) {
		// Drawn from column 0 at row y, whatever x is.
		g.drawImage(bottomBg, 0, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawTitleBackground(final Graphics g,final int x,final int y) {
		g.drawImage(endBg, 0, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawBox(final Graphics g, final int x, final int y, final int w, final int h,
			final int bgColor, final int lineColor) {
		// A color of -1 skips that part, so a box can be filled only, outlined only, or both.
		if (bgColor != -1) {
			g.setColor(bgColor);
			g.fillRect(x, y, w, h);
		}
		if (lineColor != -1) {
			g.setColor(lineColor);
			g.drawRect(x, y, w, h);
		}
	}

	/**
	 * Tiles the nav background from the left edge across width w.
	 */
	public static void drawNavBackground(final Graphics g, final int x,final int y, final int w) {
		final int wi = navBg.getWidth();
		// Whole tiles are drawn, so the last one can extend past w.
		for (int i = 0; i < w; i += wi) {
			g.drawImage(navBg, i, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Stretches the image horizontally to scaledWidth, one column at a time.
	 */
	public final static Image stretchImage(Image image, int scaledWidth) {
		// Each target column i shows source column (i*w)/scaledWidth: the source is drawn shifted
		// so that column lands at i, with the clip cut to column i alone.
		int w = image.getWidth();
		int h = image.getHeight();

		Image resImage = Image.createImage(scaledWidth,	h);
		Graphics g = resImage.getGraphics();

		for (int i = 0; i < scaledWidth; i++) {
			g.setClip(i, 0, 1, h);
			// Example: w 120, scaledWidth 240, i 5 gives source column 2, drawn at x 3, so its
			// column 2 falls at 5.
			g.drawImage(image, i - (i * w) / scaledWidth, 0, Graphics.LEFT
					| Graphics.TOP);
		}
		return resImage;
	}

	/**
	 * Current time as HH:mm.
	 */
	public static String currentTime() {
		final Calendar cal = Calendar.getInstance();
		String time = new StringBuffer().append(cal.get(Calendar.HOUR_OF_DAY))
				.append(":").toString();

		// Example at 9:05: "9:" becomes "09:", then "09:0", then "09:05".
		if(cal.get(Calendar.HOUR_OF_DAY)<10){
			time=new StringBuffer().append("0").append(time).toString();
		}
				
		if(cal.get(Calendar.MINUTE)<10){
			time = new StringBuffer().append(time).append("0").toString();
		}
		time = new StringBuffer().append(time).append(cal.get(Calendar.MINUTE)).toString();
		
        
		return time;
	}

	public static void sleep(long millis){
		try {
			// An interrupt just ends the sleep early and is not passed on.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns the records as UTF-8 strings in id order, or null when the store is empty or any
	 * read fails. The store is created if missing and closed in finally.
	 */
	public static String[] readRecords(String storeName){
		String[] readVals = null;
		RecordStore store = null;
		byte[] data;
		try {
			store = RecordStore.openRecordStore(storeName, true);

			int n = store.getNumRecords();
			if(n == 0){
				// This return still runs the finally block, so the store is closed.
				return null;
			}
			readVals = new String[n];
			for (int i = 0; i < n; i++) {
				// Record ids are taken as 1 to n.
				data = store.getRecord(i + 1);
				// A null record leaves a null element in the array.
				if (data != null){
					readVals[i] = new String(data, "UTF-8");
				}
			}
			for (int i=0;i < readVals.length;i++){
				System.out.println(readVals[i]);
			}
			return readVals;
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try {
				if (store != null){
					store.closeRecordStore();
				}
			} catch (Exception ignore) {
			}
		}

		return null;
	}

	/**
	 * Appends values beyond the existing record count, then overwrites the existing records;
	 * a store with more records than values is emptied first.
	 */
	public static void writeRecords(String storeName, String[] values){
		RecordStore store = null;
		try{
			store = RecordStore.openRecordStore(storeName, true);
			// Example: a store with 3 records and 1 value is deleted and recreated empty, so that
			// value is added as a new record.
			if (values.length < store.getNumRecords()) {
				store.closeRecordStore();
				deleteStore(storeName);
				store = RecordStore.openRecordStore(storeName, true);
			}
			byte [] data;
			int recSize = store.getNumRecords();
			// Example: with 1 record and 3 values, values[1] and values[2] are added as new
			// records, then record 1 is overwritten with values[0].
			for(int i = recSize;i < values.length;i++){
				data = values[i].getBytes("UTF-8");
				store.addRecord(data, 0, data.length);
			}
			for(int i = 0;i < recSize;i++){
				data = values[i].getBytes("UTF-8");
				store.setRecord(i+1, data, 0, data.length);
			}	
		} catch (Exception ex){
			// A null value or any store error is printed and stops the write; records written
			// before it stay.
			ex.printStackTrace();
		}
		finally{	
			try {
				if (null != store){
					store.closeRecordStore();
				}
			} catch (Exception ig){
				ig.printStackTrace();
			}
		}
	}

	public static void deleteStore(String storeName){
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 发短信
	 */
	public static synchronized boolean sendSms(String content,String dstnumber){
		// Synchronized so only one send runs at a time. Any exception while opening, building or
		// sending gives false, and the connection is closed in every case.
		boolean sent = true;
		MessageConnection conn = null;
		try {
			conn = (MessageConnection)Connector.open("sms://"+dstnumber);
			TextMessage txtMsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			txtMsg.setPayloadText(content);
			conn.send(txtMsg);
		} catch (Exception ex) {
			sent = false;
		}finally{
			try{
				if(conn != null){
					conn.close();
				}
			}catch(Exception e){}
		}
		return sent;
	}
}
