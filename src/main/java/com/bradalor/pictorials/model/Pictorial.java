/*
 * Holds one pictorial as Gson parses it, with setters for everything except its articles. It
 * travels across a Parcel with its articles written as a typed list. Identity rests on id alone:
 * equals and hashCode both use it, so lists and hashed sets treat two copies with the same id as
 * one. The parcel reads fields back in the order they are written, and the articles list always
 * comes back non-null.
 */
package com.bradalor.pictorials.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One day's pictorial: its wallpaper and its articles. publishDate is kept as the raw yyyy-MM-dd
 * string; callers parse it with GsonHelper.sDateFormat.
 */
public class Pictorial implements Parcelable {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("title")
	private String title;
	@Expose
	@SerializedName("publish_date")
	private String publishDate;
	@Expose
	@SerializedName("destination")
	private String destination;
	@Expose
	@SerializedName("wallpaper_url")
	private String wallpaperUrl;
	@Expose
	@SerializedName("articles")
	private List<Article> articles;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getWallpaperUrl() {
		return wallpaperUrl;
	}
	public void setWallpaperUrl(String wallpaperUrl) {
		this.wallpaperUrl = wallpaperUrl;
	}
	public List<Article> getArticles() {
		return articles;
	}

	/**
	 * Two pictorials are equal when their ids match, like Article, so a copy made for a page finds
	 * its original with indexOf.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Pictorial) {
			// Titles, dates and articles are ignored, so two pictorials with id 5 are equal even
			// if every other field differs.
			return this.getId() == ((Pictorial) obj).getId();
		}
		// For any object that is not a Pictorial, this falls back to identity, which gives false
		// for a different object.
		return super.equals(obj);
	}
	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits the way Long.hashCode does. For example, id 0x100000001
		// gives 1 ^ 1 = 0.
		return (int) (id ^ (id >>> 32));
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The order here must match createFromParcel field for field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(publishDate);
		dest.writeString(destination);
		dest.writeString(wallpaperUrl);
		// Each article is written through Article's own writeToParcel, and Article.CREATOR below
		// must read the same layout.
		dest.writeTypedList(articles);
	}
	public static final Parcelable.Creator<Pictorial> CREATOR = new Parcelable.Creator<Pictorial>() {
		@Override
		public Pictorial[] newArray(int size) {
			return new Pictorial[size];
		}
		@Override
		public Pictorial createFromParcel(Parcel source) {
			Pictorial pictorial = new Pictorial();
			pictorial.id = source.readLong();
			pictorial.title = source.readString();
			pictorial.publishDate = source.readString();
			pictorial.destination = source.readString();
			pictorial.wallpaperUrl = source.readString();
			// A null articles list written above reads back as an empty list.
			List<Article> articles = new ArrayList<Article>();
			source.readTypedList(articles, Article.CREATOR);
			pictorial.articles = articles;
			return pictorial;
		}
	};
}
