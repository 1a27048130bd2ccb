package jp.co.zenlabex.app.android.am825006free.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.zenlabex.app.android.am825006free.CommonSetting;
import jp.co.zenlabex.app.android.am825006free.entity.Content;

/**
 * The Class FileUtils.
 */
public class FileUtils {

	 /**
 	 * Get title content by position.
 	 *
 	 * @param context the context
 	 * @param position the position
 	 * @return the Title
 	 */
 	public static String getTitle(Context context, int position) throws IOException {
			String title = null;
			CommonSetting commonSetting = new CommonSetting(context);
			int imageCount = commonSetting.getImageCount();
			position++;  // line numbers start at 1
			if (position >= 0 && position <= imageCount) {	
			    AssetManager asm = context.getResources().getAssets();
			    InputStream file = null;
			    BufferedReader in = null;
			    try {
			    	// 1. open file
			    	if (Locale.JAPAN.equals(context.getResources().getConfiguration().locale)) {
			    		file = asm.open("title/title_j.txt");
			    	} else {
			    		file = asm.open("title/title_e.txt");
			    	}
			        in = new BufferedReader(new InputStreamReader(file, "UTF-8"));
			        
			        // 2. get title
			        int findPage = 1;
			        String line;
			        while ((line = in.readLine()) != null) {
						if (findPage == position) {
							title = line;
							break;
						}
						findPage ++;
			        }
			    } catch (IOException e) {
			    	// return the title found so far
			    } finally {
					if (file != null) {
						file.close();
					}
					if (in != null) {
						in.close();
					}
				}
			} 
			return title;
	 }
	

    /**
     * Gets the caption content url by position.
     *
     * @param context the context
     * @param position the position
     * @return the caption url
     */
    public static String getCaptionUrl(Context context, int position) {
        String captionUrl = "file:///android_asset/caption/image_";

        CommonSetting commonSetting = new CommonSetting(context);
        int imageCount = commonSetting.getImageCount();
        
        position++;  // image numbers start at 1
        if (position >= 0 && position <= imageCount) {
        	// 1. get caption url and append the imageid to the url 
        	if (position < 10) {
        		captionUrl += "00" + position;
    		} else if (position >= 10 && position < 100) {
    			captionUrl += "0" + position;
    		} else {
    			captionUrl += position;
    		}

        	// for selecting caption base on applied language
			if (Locale.JAPAN.equals(context.getResources().getConfiguration().locale)) {
				captionUrl += "_j.html";
			} else {
				captionUrl += "_e.html";
			}

       		// 2. check the caption file is exist or not
			boolean found = true;
			AssetManager asm = context.getResources().getAssets();
			try {
				asm.open(captionUrl.split("file:///android_asset/")[1]).close();
			} catch (IOException e) {
				found = false;
			}

			// if found, return urls
			if (!found) {
				captionUrl = null;	// caption file can't be opened
			}
        }
        return captionUrl;
    }
    
	/**
	 * Get list content in table of content.
	 *
	 * @param context the context
	 * @return the list content
	 */
	public static ArrayList<Content> getContentList(Context context)
			throws IOException {
		ArrayList<Content> lists = new ArrayList<Content>();
	    AssetManager asm = context.getResources().getAssets();
	    InputStream file = null;
	    BufferedReader in = null;
	    try {
	    	// 1. open file
	    	if (Locale.JAPAN.equals(context.getResources().getConfiguration().locale)) {
	    		file = asm.open("table_of_contents/index_j.txt");
	    	} else {
	    		file = asm.open("table_of_contents/index_e.txt");
	    	}
	        in = new BufferedReader(new InputStreamReader(file, "UTF-8"));
	        
	        // 2. get list page data
	        String line;
	        int i = 1;
	        while ((line = in.readLine()) != null) {
				if (!line.equals("") && !line.equals("\n")) {
					Content content = new Content();
					content.setTitle(line);
					content.setNumber(i);
					lists.add(content);
				}
				i++;
	        }
	    } finally {
			if (file != null) {
				file.close();
			}
			if (in != null) {
				in.close();
			}
		}
		return lists;
	}
}
