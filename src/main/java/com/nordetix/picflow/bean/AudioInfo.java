/*
 * Plain holder for one audio item's duration, name and artist name, filled through its setters
 * with no logic of its own.
 */
package com.nordetix.picflow.bean;

public class AudioInfo {

	/**
	 * Duration is kept as a plain int; nothing here fixes its unit.
	 */
	private int audioDuring;
	private String audioName;
	private String audioArtistName;
	public AudioInfo() {
		
	}
	public int getAudioDuring() {
		return audioDuring;
	}
	public void setAudioDuring(int audioDuring) {
		this.audioDuring = audioDuring;
	}
	public String getAudioName() {
		return audioName;
	}
	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}
	public String getAudioArtistName() {
		return audioArtistName;
	}
	public void setAudioArtistName(String audioArtistName) {
		this.audioArtistName = audioArtistName;
	}
}
