/*
 * Holds the chart colors for nine operation categories and stores them through Repository
 * properties. One eager singleton sets default fields and fills a name-to-color map and a
 * color-to-name map from them. It then calls doLoad to overwrite the fields and maps with any
 * saved values. Callers change colorMapping in place, and doSave copies it back into the fields
 * with updateVars before writing each color as its RGB integer string. getProperties serializes
 * the fields without that copy, so it reflects the last load or save.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.mileren.admin.ui.grid.Repository;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 *
 *
 * Represents color mapping for ClientGraphElements <code>Graph</code> 
 * and <code>LiveHistoryGraph</code>
 *
 */
public class ColorMap {
 		
	/**
	 * Defaults set by the constructor. doLoad also falls back to them one key at a time when a
	 * property is absent.
	 */
	public static final Color COLOR_READ_DEFAULT = Color.RED;	
	public static final Color COLOR_WRITE_DEFAULT = Color.GREEN;
	public static final Color COLOR_UPDATE_DEFAULT = Color.BLUE;
	public static final Color COLOR_TAKE_DEFAULT = new Color(243, 165, 252);
	public static final Color COLOR_NOTIFY_REGISTRATION_DEFAULT = Color.ORANGE;
	public static final Color COLOR_NOTIFY_SENT_DEFAULT = new Color(90,37,80);
	public static final Color COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT = new Color(46,82,46);
	public static final Color COLOR_EXECUTE_DEFAULT = new Color(57,106,166);
	public static final Color COLOR_CHANGE_DEFAULT = new Color(157,126,100);	
	
	/**
	 * These labels serve as the property keys in Repository and as the keys of colorMapping, so
	 * renaming one leaves earlier saved colors unread.
	 */
	public static final String COLOR_READ_STR = "Read";	
	public static final String COLOR_WRITE_STR = "Write";
	public static final String COLOR_UPDATE_STR = "Update";
	public static final String COLOR_TAKE_STR = "Take";
	public static final String COLOR_NOTIFY_REGISTRATION_STR = "Notify reg.";
	public static final String COLOR_NOTIFY_SENT_STR = "Notify sent";
	public static final String COLOR_NOTIFY_ACKNOWLEDGED_STR = "Notify ack.";
	public static final String COLOR_EXECUTE_STR = "Execute";
	public static final String COLOR_CHANGE_STR = "Change";
	
	/**
	 * Created when the class loads, which runs doLoad and reads Repository properties at that
	 * moment.
	 */
	private static ColorMap instance = new ColorMap();		

	public static ColorMap instance(){
		return instance;
	}
	
	/**
	 * The fields are what gets serialized. During doSave, updateVars is the only step that
	 * refreshes them from colorMapping.
	 */
	private Color colorRead = null;	
	private Color colorWrite = null;
	private Color colorUpdate = null;
	private Color colorNotifyRegistration = null;
	private Color colorNotifySent = null;
	private Color colorNotifyAcknowledged = null;	
	private Color colorTake = null;
	private Color colorExecute = null;
	private Color colorChange = null;
	
	/**
	 * Keyed by Color, which compares by RGB value. If two categories share one color, a single
	 * entry remains, holding the name put last.
	 */
	private Map<Color,String> nameMapping = null;
	private Map<String,Color> colorMapping = null;
	
	private ColorMap(){
		colorRead = COLOR_READ_DEFAULT;
		colorWrite = COLOR_WRITE_DEFAULT;
		colorUpdate = COLOR_UPDATE_DEFAULT;
		colorNotifyRegistration = COLOR_NOTIFY_REGISTRATION_DEFAULT;
		colorNotifySent = COLOR_NOTIFY_SENT_DEFAULT;
		colorNotifyAcknowledged = COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT;
		colorTake = COLOR_TAKE_DEFAULT;
		colorExecute = COLOR_EXECUTE_DEFAULT;
		colorChange = COLOR_CHANGE_DEFAULT;		
		colorMapping = new HashMap<String,Color>();
		nameMapping = new HashMap<Color,String>();		
		// Both maps are filled from the defaults before doLoad, so they are complete even if
		// loading fails part way.
		updateColorMapping();
		updateNameMapping();
		doLoad();
	}
	
	/**
	 * Returns the live map, not a copy, so every holder of the singleton sees the same entries.
	 */
	public Map<Color,String> getNameMapping(){
		return nameMapping;		
	}
	
	/**
	 * Returns the live map. Edits made through it reach the fields and Repository only when doSave
	 * runs.
	 */
	public Map<String,Color> getColorMapping(){
		return colorMapping;		
	}	
	
	private void updateNameMapping(){
		// Cleared first because the keys are colors. Without the clear, a changed color would
		// leave its old key behind.
		nameMapping.clear();
		nameMapping.put(colorRead, COLOR_READ_STR);		
		nameMapping.put(colorWrite, COLOR_WRITE_STR);
		nameMapping.put(colorUpdate, COLOR_UPDATE_STR);
		nameMapping.put(colorTake, COLOR_TAKE_STR);
		nameMapping.put(colorNotifyRegistration, COLOR_NOTIFY_REGISTRATION_STR);
		nameMapping.put(colorNotifySent, COLOR_NOTIFY_SENT_STR);
		nameMapping.put(colorNotifyAcknowledged, COLOR_NOTIFY_ACKNOWLEDGED_STR);
		nameMapping.put(colorExecute, COLOR_EXECUTE_STR);
		nameMapping.put(colorChange, COLOR_CHANGE_STR);
	}	
	
	private void updateColorMapping(){
		
		// No clear is needed here because the same nine string keys are overwritten every time.
		colorMapping.put(COLOR_READ_STR, colorRead);
		colorMapping.put(COLOR_WRITE_STR, colorWrite);
		colorMapping.put(COLOR_UPDATE_STR, colorUpdate);
		colorMapping.put(COLOR_TAKE_STR, colorTake);
		colorMapping.put(COLOR_NOTIFY_REGISTRATION_STR, colorNotifyRegistration);
		colorMapping.put(COLOR_NOTIFY_SENT_STR, colorNotifySent);
		colorMapping.put(COLOR_NOTIFY_ACKNOWLEDGED_STR, colorNotifyAcknowledged);
		colorMapping.put(COLOR_EXECUTE_STR, colorExecute);
		colorMapping.put(COLOR_CHANGE_STR, colorChange);
	}
	
	public void doSave(){
		// Pulls edited colors from colorMapping first. Without this step, doSave would write the
		// colors from the last load. nameMapping is not rebuilt by doSave.
		updateVars();
		Properties serializing = new Properties();
		// getRGB puts alpha in the high byte, so opaque red is stored as -65536, which is
		// 0xFFFF0000 as a signed int.
		serializing.put(COLOR_READ_STR, ""+colorRead.getRGB());		
		serializing.put(COLOR_WRITE_STR, ""+colorWrite.getRGB());
		serializing.put(COLOR_UPDATE_STR, ""+colorUpdate.getRGB());
		serializing.put(COLOR_NOTIFY_REGISTRATION_STR, ""+colorNotifyRegistration.getRGB());
		serializing.put(COLOR_NOTIFY_SENT_STR, ""+colorNotifySent.getRGB());
		serializing.put(COLOR_NOTIFY_ACKNOWLEDGED_STR, ""+colorNotifyAcknowledged.getRGB());
		serializing.put(COLOR_TAKE_STR, ""+colorTake.getRGB());
		serializing.put(COLOR_EXECUTE_STR, ""+colorExecute.getRGB());
		serializing.put(COLOR_CHANGE_STR, ""+colorChange.getRGB());
					
		Repository.getInstance().setProperties(serializing);
	}	
	
	public Properties getProperties(){
		// Builds the same nine entries as doSave, but from the fields, with no updateVars step.
		Properties serializing = new Properties();
		serializing.put(COLOR_READ_STR, ""+colorRead.getRGB());		
		serializing.put(COLOR_WRITE_STR, ""+colorWrite.getRGB());
		serializing.put(COLOR_UPDATE_STR, ""+colorUpdate.getRGB());
		serializing.put(COLOR_NOTIFY_REGISTRATION_STR, ""+colorNotifyRegistration.getRGB());
		serializing.put(COLOR_NOTIFY_SENT_STR, ""+colorNotifySent.getRGB());
		serializing.put(COLOR_NOTIFY_ACKNOWLEDGED_STR, ""+colorNotifyAcknowledged.getRGB());
		serializing.put(COLOR_TAKE_STR, ""+colorTake.getRGB());
		serializing.put(COLOR_EXECUTE_STR, ""+colorExecute.getRGB());
		serializing.put(COLOR_CHANGE_STR, ""+colorChange.getRGB());
		
		return serializing;
	}
	
	private void updateVars(){
		colorRead = colorMapping.get(COLOR_READ_STR);		
		colorWrite = colorMapping.get(COLOR_WRITE_STR);
		colorUpdate = colorMapping.get(COLOR_UPDATE_STR);
		colorNotifyRegistration = colorMapping.get(COLOR_NOTIFY_REGISTRATION_STR);
		colorNotifySent = colorMapping.get(COLOR_NOTIFY_SENT_STR);
		colorNotifyAcknowledged = colorMapping.get(COLOR_NOTIFY_ACKNOWLEDGED_STR);
		colorTake = colorMapping.get(COLOR_TAKE_STR);
		colorExecute = colorMapping.get(COLOR_EXECUTE_STR);
		colorChange = colorMapping.get(COLOR_CHANGE_STR);
	}
	
	/**
	 * Loads the colors from the repository properties
	 */
	public void doLoad(){			
		Properties serializing = Repository.getInstance().getProperties();
		// A missing key falls back to that category's default. A value that fails to parse, or is
		// not a String, throws to the catch. The categories already read keep their new values,
		// the rest keep their previous ones, and neither map is rebuilt.
		try{
			String readColorStr = (String)serializing.get(COLOR_READ_STR);
			if (readColorStr != null){
				// new Color(int) uses only the low 24 bits and makes the color opaque, so "-65536"
				// loads back as opaque red and a saved alpha is not restored.
				colorRead = new Color(Integer.parseInt(readColorStr));				
			} else {
				colorRead = COLOR_READ_DEFAULT;
			}
			String writeColorStr = (String)serializing.get(COLOR_WRITE_STR);
			if (writeColorStr != null){
				colorWrite = new Color(Integer.parseInt(writeColorStr));				
			} else {
				colorWrite = COLOR_WRITE_DEFAULT;
			}
			String updateColorStr = (String)serializing.get(COLOR_UPDATE_STR);
			if (updateColorStr != null){				
				colorUpdate = new Color(Integer.parseInt(updateColorStr));
			} else {
				colorUpdate = COLOR_UPDATE_DEFAULT;
			}
			String notifyRegColorStr = (String)serializing.get(COLOR_NOTIFY_REGISTRATION_STR);
			if (notifyRegColorStr != null){
				colorNotifyRegistration = new Color(Integer.parseInt(notifyRegColorStr));
			} else {
				colorNotifyRegistration = COLOR_NOTIFY_REGISTRATION_DEFAULT;
			}
			String notifySentColorStr = (String)serializing.get(COLOR_NOTIFY_SENT_STR);
			if (notifySentColorStr != null){
				colorNotifySent = new Color(Integer.parseInt(notifySentColorStr));
			} else {
				colorNotifySent = COLOR_NOTIFY_SENT_DEFAULT;
			}
			String notifyAcknowldgedColorStr = (String)serializing.get(COLOR_NOTIFY_ACKNOWLEDGED_STR);
			if (notifyAcknowldgedColorStr != null){
				colorNotifyAcknowledged = new Color(Integer.parseInt(notifyAcknowldgedColorStr));
			} else {
				colorNotifyAcknowledged = COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT;
			}
			String takeColorStr = (String)serializing.get(COLOR_TAKE_STR);
			if (takeColorStr != null){
				colorTake = new Color(Integer.parseInt(takeColorStr));
			} else {
				colorTake = COLOR_TAKE_DEFAULT;
			}
			String executeColorStr = (String)serializing.get(COLOR_EXECUTE_STR);
			if (executeColorStr != null){
				colorExecute = new Color(Integer.parseInt(executeColorStr));
			} else {
				colorExecute = COLOR_EXECUTE_DEFAULT;
			}
			String changeColorStr = (String)serializing.get(COLOR_CHANGE_STR);
			if (changeColorStr != null){
				colorChange = new Color(Integer.parseInt(changeColorStr));
			} else {
				colorChange = COLOR_CHANGE_DEFAULT;
			}
			// The maps are rebuilt only after all nine keys load, so they hold either the full new
			// set or the earlier entries.
			updateColorMapping();
			updateNameMapping();
		} catch (Exception e){
			// The failure is only printed. The object keeps working with whatever mix of loaded
			// and earlier colors the fields hold.
			e.printStackTrace();
		}			
	}	
}
