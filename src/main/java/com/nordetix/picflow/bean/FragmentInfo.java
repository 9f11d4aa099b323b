/*
 * Public id and title pair, set directly or through the two-argument constructor.
 */
package com.nordetix.picflow.bean;

public class FragmentInfo {
	public int id;
	public String title;
	public FragmentInfo(){}
	public FragmentInfo(int id,String title){
		this.id = id;
		this.title = title;
	}
}
