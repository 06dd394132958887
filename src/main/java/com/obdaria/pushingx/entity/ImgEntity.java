/*
 * Serializable holder for one image reference with ref, src and pixel strings; NewsDetailBen keeps
 * a list of them.
 */
package com.obdaria.pushingx.entity;

import java.io.Serializable;

public class ImgEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ref;
	public String src;
	public String pixel;

	@Override
	public String toString() {
		return "ImgEntity [ref=" + ref + ", src=" + src + ", pixel=" + pixel
				+ "]";
	}
}
