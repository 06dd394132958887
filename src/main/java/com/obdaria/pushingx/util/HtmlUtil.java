/*
 * Turns an article body into display HTML by replacing image placeholders with absolutely
 * positioned img tags, each wrapped in a bordered div. formatPicTagToHtml walks the image
 * entities, sizes each one with calculateImgWidth and calculateImgHeight, and builds its markup
 * with formatPicDivHtml, which nests formatPicHtml. It then prepends empty title, source and time
 * divs for other code to fill in.
 */
package com.obdaria.pushingx.util;

import android.content.Context;

import com.obdaria.pushingx.entity.ImgEntity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {

	
	
	private static String formatPicHtml(String url, String index,
			String wide, String high) {
		// Width and height each appear twice, once for the clip rectangle and once for the element
		// size.
		String tmpFormat="<img id='imgContent_%1$s' src='%2$s' style='position: absolute; top: 0px; left: -0px; clip:rect(auto %3$spx %4$spx auto); width: %5$spx; height: %6$spx; ' />";
		return String.format(tmpFormat, index, url, wide, high,wide, high);
	}
	
	public static String formatPicDivHtml(String url, String index,
			String wide, String high){
		String formatPicHtml=formatPicHtml(url, index, wide, high);
		String tmpFormat="<div style='position:relative; text-align:center; overflow: hidden; -webkit-border-image: url(detailpage_image_border_bg.jpg) 4 4 4 4 stretch stretch; "
			+" width:%1$spx; height:%2$spx;'id='largepic%3$s' class='bigimgmarginstyle'; ' >%4$s</div>";
		return String.format(tmpFormat, wide, high, index, formatPicHtml);
	}
	
	public static String formatPicTagToHtml(String body,
			List<ImgEntity> imgEntityList, Context ctx) {
			// Matches tags like <!--IMG#3-->. A match only allows a replacement to happen; the
			// text actually replaced is the entity's ref.
			String pattenStr = "(<!--IMG#)\\d+(-->)";
			Pattern pattern = Pattern.compile(pattenStr);
			Matcher matcher = pattern.matcher(body);
			// Entities are used in list order, and once find() fails the remaining entities are
			// skipped. The loop index i, not the number inside the tag, becomes the img and div id
			// suffix.
			for (int i = 0; i < imgEntityList.size(); i++) {
				if (matcher.find()) {
					ImgEntity item = imgEntityList.get(i);
					String wide = calculateImgWidth(item.pixel, ctx);
					String high = calculateImgHeight(item.pixel, ctx);
					String picHtml = formatPicDivHtml(item.src, i + "", wide, high);
					// replaceFirst reads item.ref as a regex. quoteReplacement keeps any $ or
					// backslash in the HTML literal.
					body=body.replaceFirst(item.ref, Matcher.quoteReplacement(picHtml));
				}
			}
			return 
			"<div id='title' class='marTop10 atitle contentpaddingstyle' align='left'></div>"
			+"<div align='left' class='contentpaddingstyle'> <div id='source' style='display:inline;' class='marRight10 atime marg0auto '></div>&nbsp;<div id='ptime' style='display:inline;' class='marLeft10 atime marg0auto '></div></div>"
			+body;
		}
	
	
	public static String calculateImgWidth(String pixel, Context ctx) {
		int maxWidth=DeviceUtil.getScreenWidth(ctx);
		float density = DeviceUtil.getDensity(ctx);
		// Example: a 1080 px screen at density 3.0 gives (int)(1080 * 0.9 / 3) = 324. The pixel
		// argument is not used.
		int width = (int)(maxWidth * .9f / density);
		
		return width + "";
	}
	
	public static String calculateImgHeight(String pixel, Context ctx) {
		int maxWidth=DeviceUtil.getScreenWidth(ctx);
		float density = DeviceUtil.getDensity(ctx);
		int width = (int)(maxWidth * .9f / density);
		
		// pixel has the form "<width>x<height>"
		pixel=pixel.trim();
		// Expects "WxH", and a missing x or a non-numeric part throws. Example: "640x480" with a
		// width of 324 gives 324 * 480 / 640 = 243, which keeps the aspect ratio.
		int height = Integer.valueOf(pixel.substring(pixel.indexOf('x')+1, pixel.length()));
		int pixelWidth = Integer.valueOf(pixel.substring(0, pixel.indexOf('x')));
		height = (int)(width * height * 1.0 / pixelWidth);
		return height + "";
	}
	
	
	
}
