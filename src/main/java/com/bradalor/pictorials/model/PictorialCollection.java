/*
 * Groups one destination with its list of articles, filled from JSON by Gson and passed between
 * Android components as a Parcelable. The parcel holds the destination first and the articles
 * second, and the CREATOR reads them back in that order, handing each Article to Article.CREATOR.
 * The nested DestinationInfo is a separate type from Article.DestinationInfo: it carries the
 * name_en and name_zh_cn strings instead of an id and name.
 */
package com.bradalor.pictorials.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PictorialCollection implements Parcelable{
	@Expose
	@SerializedName("destination")
	DestinationInfo destination;
	
	@Expose
	@SerializedName("articles")
	List<Article> articles;

	public DestinationInfo getDestination() {
		return destination;
	}

	public void setDestination(DestinationInfo destination) {
		this.destination = destination;
	}

	public List<Article> getArticles() {
		return articles;
	}

	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(destination, flags);
		dest.writeTypedList(articles);
	}

	public static final Parcelable.Creator<PictorialCollection> CREATOR = new Parcelable.Creator<PictorialCollection>() {
		@Override
		public PictorialCollection[] newArray(int size) {
			return new PictorialCollection[size];
		}
		@Override
		public PictorialCollection createFromParcel(Parcel source) {
			PictorialCollection pictorialCollection = new PictorialCollection();
			// The field uses this class's own nested DestinationInfo. readParcelable locates its
			// CREATOR from the class name that writeParcelable recorded.
			pictorialCollection.destination = source.readParcelable(DestinationInfo.class.getClassLoader());
			// A fresh list is filled by readTypedList, so after unparceling, articles is that
			// list.
			List<Article> articles = new ArrayList<Article>();
			source.readTypedList(articles, Article.CREATOR);
			pictorialCollection.articles = articles;
			return pictorialCollection;
		}
	};
	public static class DestinationInfo implements Parcelable {
		@Expose
		@SerializedName("name_en")
		private String nameEn;

		@Expose
		@SerializedName("name_zh_cn")
		private String nameZhCn;

		public String getNameEn() {
			return nameEn;
		}

		public void setNameEn(String nameEn) {
			this.nameEn = nameEn;
		}

		public String getNameZhCn() {
			return nameZhCn;
		}

		public void setNameZhCn(String nameZhCn) {
			this.nameZhCn = nameZhCn;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// nameEn is written before nameZhCn, and the CREATOR below reads the two strings in
			// that same order.
			dest.writeString(nameEn);
			dest.writeString(nameZhCn);
		}
		public static final Parcelable.Creator<DestinationInfo> CREATOR = new Parcelable.Creator<DestinationInfo>() {
			@Override
			public DestinationInfo[] newArray(int size) {
				return new DestinationInfo[size];
			}
			@Override
			public DestinationInfo createFromParcel(Parcel source) {
				DestinationInfo destinationInfo = new DestinationInfo();
				destinationInfo.nameEn = source.readString();
				destinationInfo.nameZhCn = source.readString();
				return destinationInfo;
			}
		};
	}

}
