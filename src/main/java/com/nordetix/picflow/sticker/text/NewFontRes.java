/*
 * Holds a font-list response: a status code, a message and a list of NewFont entries. Each entry
 * has an id, a download address and a preview address, an MD5, a language, a size and a version.
 * Fields are public and are also exposed through getters and setters. NewFont is an inner,
 * non-static class, so each instance needs an enclosing NewFontRes to be created.
 */
package com.nordetix.picflow.sticker.text;

import java.util.List;

public class NewFontRes {

	public int status;

	public int getStatus() {
		return status;
	}

	public List<NewFont> getFonts() {
		return fonts;
	}

	public void setFonts(List<NewFont> fonts) {
		this.fonts = fonts;
	}

	public List<NewFont> fonts;

	public String message;

	public class NewFont {
		public int fontId;
		public String downloadUrl;
		public String name;
		public String previewUrl;
		public String md5;
		public String lang;
		public int size;
		public int version;

		public int getFontId() {
			return fontId;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public String getName() {
			return name;
		}

		public String getPreviewUrl() {
			return previewUrl;
		}

		public String getMd5() {
			return md5;
		}

		public String getLang() {
			return lang;
		}

		public int getSize() {
			return size;
		}

		public int getVersion() {
			return version;
		}

		public void setFontId(int fontId) {
			this.fontId = fontId;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPreviewUrl(String previewUrl) {
			this.previewUrl = previewUrl;
		}

		public void setMd5(String md5) {
			this.md5 = md5;
		}

		public void setLang(String lang) {
			this.lang = lang;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public void setVersion(int version) {
			this.version = version;
		}
	}
}
