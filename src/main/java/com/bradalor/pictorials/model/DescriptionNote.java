/*
 * Holds one note as Gson parses it from the image_url, image_width, image_height and description
 * keys, and passes it between components as a Parcel. The creator reads fields back in exactly the
 * order writeToParcel writes them, so adding a field means changing both together. Missing keys
 * leave the url and text null and the sizes 0.
 */
package com.bradalor.pictorials.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One note of an article: a text, an image, or both. The parcel order is imageUrl, imageWidth,
 * imageHeight, description.
 */
public class DescriptionNote implements Parcelable {
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	@Expose
	@SerializedName("image_width")
	private int imageWidth;
	@Expose
	@SerializedName("image_height")
	private int imageHeight;
	@Expose
	@SerializedName("description")
	private String description;

	public String getImageUrl() {
		return imageUrl;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	public String getDescription() {
		return description;
	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeInt(imageWidth);
		dest.writeInt(imageHeight);
		dest.writeString(description);
	}
	public static final Parcelable.Creator<DescriptionNote> CREATOR = new Parcelable.Creator<DescriptionNote>() {
		@Override
		public DescriptionNote[] newArray(int size) {
			return new DescriptionNote[size];
		}
		@Override
		public DescriptionNote createFromParcel(Parcel source) {
			// Built empty and filled directly, because the class has no setters.
			DescriptionNote note = new DescriptionNote();
			note.imageUrl = source.readString();
			note.imageWidth = source.readInt();
			note.imageHeight = source.readInt();
			note.description = source.readString();
			return note;
		}
	};
}
