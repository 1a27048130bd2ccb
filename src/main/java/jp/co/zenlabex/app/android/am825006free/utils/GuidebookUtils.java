/*
 * Keeps the set of guidebook pages as a comma-separated list of positions in a single setting
 * under SETTING_KEY_GUIDEBOOK. Entries are appended, removed, cleared or read back through
 * CommonSetting, and each call creates a fresh CommonSetting. Lookups and removals use
 * CommonSetting.getGuidebook, which returns that string as a list of Integers. Adding, removing
 * and registration checks accept only positions from 0 to the image count inclusive and ignore any
 * others.
 */
package jp.co.zenlabex.app.android.am825006free.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.ListIterator;

import jp.co.zenlabex.app.android.am825006free.CommonConst;
import jp.co.zenlabex.app.android.am825006free.CommonSetting;

/**
 * The Class GuidebookUtils.
 */
public class GuidebookUtils {

	/**
	 * Guidebook registered.
	 *
	 * @param context the context
	 * @param position the position
	 * @return true, if successful
	 */
	public static boolean guidebookRegistered(Context context, int position) {
		boolean flag = false;
		CommonSetting commonSetting = new CommonSetting(context);
		int imageCount = commonSetting.getImageCount();
		// An out-of-range position returns false without reading the stored list.
		if (position >= 0 && position <= imageCount) {
			ArrayList<Integer> guidebookList = commonSetting.getGuidebook();
			ListIterator<Integer> ite = guidebookList.listIterator(0);
			while (ite.hasNext()) {
				Integer j = ite.next();
				if (position == j) {
					flag = true;
					break;
				}
			}
		}
		return flag;
    }
	
    /**
     * Sets the image is guidebook.
     *
     * @param context the context
     * @param position the position
     */
    public static void setGuidebook(Context context, int position) {
    	CommonSetting commonSetting = new CommonSetting(context);
        int imageCount = commonSetting.getImageCount();
        if (position >= 0 && position <= imageCount) {
        	String guidebook = commonSetting.getSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK);
        	// The position is appended without a duplicate check, so a stored "3" plus position 7
        	// becomes "3,7".
        	guidebook += "," + String.valueOf(position);	
        	commonSetting.setSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK, guidebook);
        }
    }

	/**
	 * Removes the guidebook.
	 *
	 * @param context the context
	 * @param position the position
	 */
	public static void removeGuidebook(Context context, int position)	{
		CommonSetting commonSetting = new CommonSetting(context);
		int imageCount = commonSetting.getImageCount();
		if (position >= 0 && position <= imageCount) {
			ArrayList<Integer> guidebookList = commonSetting.getGuidebook();
			// Positions that are not registered leave the stored setting untouched.
			if (GuidebookUtils.guidebookRegistered(context, position)) {
				// Removal is by value through the boxed Integer rather than by index, and only the
				// first matching entry is removed.
				guidebookList.remove(Integer.valueOf(position));
				String guidebook = null;
				if (guidebookList.size() > 0) {
					// The remaining entries are rejoined with commas, so [3, 7, 9] with 7 removed
					// is written back as "3,9".
					for ( int j = 0 ; j < guidebookList.size(); j++ ) {
						if (j == 0) {
							guidebook = String.valueOf(guidebookList.get(j));
						} else {
							guidebook += "," + String.valueOf(guidebookList.get(j));
						}
					}
				} else {
					// An emptied list is stored as GUIDEBOOK_EMPTY rather than as null or a blank
					// string.
					guidebook = CommonConst.GUIDEBOOK_EMPTY;
				}
				commonSetting.setSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK, guidebook);
			}
		}
	}
	
	/**
	 * Removes all guidebook.
	 *
	 * @param context the context
	 */
	public static void removeAllGuidebook(Context context) {
		CommonSetting commonSetting = new CommonSetting(context);
		commonSetting.setSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK, CommonConst.GUIDEBOOK_EMPTY);
	}
	
	/**
	 * Gets the last guidebook.
	 *
	 * @param context the context
	 * @return the last guidebook
	 */
	public static int getLastGuidebook(Context context) {
		CommonSetting commonSetting = new CommonSetting(context);
		int lastguidebook = 0;
		String guidebook = commonSetting.getSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK);
		if (guidebook != null && !guidebook.equals("")) {
			String[] guidebookList = guidebook.split(",");
			// The result is 0 when nothing is stored and -1 when the last entry is not a number.
			// Otherwise it is that entry, so "3,9" gives 9, and "3," also gives 3 because split
			// drops trailing empty strings.
			lastguidebook = -1;
			try {
				lastguidebook = Integer.parseInt(guidebookList[guidebookList.length-1]);
			} catch (NumberFormatException ex) {
			}
		}
		return lastguidebook;
	}

}
