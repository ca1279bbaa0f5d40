/*
 * Holds one photo as Gson parses it from image_url, image_width and image_height, readable only
 * through getters, and carries it across a Parcel. createFromParcel reads the three fields in the
 * order writeToParcel writes them. A size missing from the JSON stays 0, which
 * PictorialDetailAdapter treats as 1 when it works out a row height.
 */
package com.bradalor.pictorials.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One photo of an article with its pixel size. The parcel order is imageUrl, imageWidth,
 * imageHeight.
 */
public class Photo implements Parcelable {
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	@Expose
	@SerializedName("image_width")
	private int imageWidth;
	@Expose
	@SerializedName("image_height")
	private int imageHeight;

	public String getImageUrl() {
		return imageUrl;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeInt(imageWidth);
		dest.writeInt(imageHeight);
	}
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}
		@Override
		public Photo createFromParcel(Parcel source) {
			// Built empty and filled directly, because the class has no setters.
			Photo photo = new Photo();
			photo.imageUrl = source.readString();
			photo.imageWidth = source.readInt();
			photo.imageHeight = source.readInt();
			return photo;
		}
	};
}
