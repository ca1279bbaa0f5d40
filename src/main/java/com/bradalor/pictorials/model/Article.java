/*
 * Holds one pictorial article as Gson maps it from JSON through the @Expose and @SerializedName
 * keys, and lets it travel between Android components as a Parcelable. writeToParcel and the
 * CREATOR's createFromParcel must handle the fields in exactly the same order, because a Parcel is
 * read back by position. Nested lists and the three AdditionalInfo subtypes parcel themselves, so
 * Article hands them to their own writers and CREATORs. Equality, both here and in the nested info
 * types, rests on the id alone.
 */
package com.bradalor.pictorials.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.pictorials.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Article implements Parcelable{

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	@Expose
	@SerializedName("summary")
	private String summary;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("title")
	private String title;
	/**
	 * Parceled with writeTypedList and read back with DescriptionNote.CREATOR, so every element
	 * must be a DescriptionNote that writes itself in the order that CREATOR reads.
	 */
	@Expose
	@SerializedName("description_notes")
	private List<DescriptionNote> descriptionNotes;
	@Expose
	@SerializedName("photo_author")
	private String photoAuthor;
	@Expose
	@SerializedName("text_author")
	private String textAuthor;
	@Expose
	@SerializedName("destination_intro_title")
	private String destinationIntroTitle;
	@Expose
	@SerializedName("destination_intro")
	private String destinationIntro;
	@Expose
	@SerializedName("photos")
	private List<Photo>photos;
	@Expose
	@SerializedName("attraction")
	private AttractionInfo attraction;
	@Expose
	@SerializedName("trip")
	private TripInfo trip;
	@Expose
	@SerializedName("destination")
	private DestinationInfo destination;
	@Expose
	@SerializedName("favorites_count")
	private int favoritesCount;

	/**
	 * The initializer gives false whenever the object is built through the no-arg constructor and
	 * the JSON omits the key.
	 */
	@Expose
	@SerializedName("current_user_favorite")
	private boolean currentUserFavorite = false;
	private boolean needUpdateFavoriteInfo = true;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPhotoAuthor() {
		return photoAuthor;
	}
	public void setPhotoAuthor(String photoAuthor) {
		this.photoAuthor = photoAuthor;
	}
	public String getTextAuthor() {
		return textAuthor;
	}
	public void setTextAuthor(String textAuthor) {
		this.textAuthor = textAuthor;
	}
	public String getDestinationIntroTitle() {
		return destinationIntroTitle;
	}
	public void setDestinationIntroTitle(String destinationIntroTitle) {
		this.destinationIntroTitle = destinationIntroTitle;
	}
	public String getDestinationIntro() {
		return destinationIntro;
	}
	public void setDestinationIntro(String destinationIntro) {
		this.destinationIntro = destinationIntro;
	}
	public List<Photo> getPhotos() {
		return photos;
	}
	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
	public AttractionInfo getAttraction() {
		return attraction;
	}
	public void setAttraction(AttractionInfo attraction) {
		this.attraction = attraction;
	}
	public TripInfo getTrip() {
		return trip;
	}
	public void setTrip(TripInfo trip) {
		this.trip = trip;
	}
	public DestinationInfo getDestination() {
		return destination;
	}
	public void setDestination(DestinationInfo destination) {
		this.destination = destination;
	}
	public int getFavoritesCount() {
		return this.favoritesCount;
	}

	public void setFavoritesCount(int favoritesCount){
		this.favoritesCount = favoritesCount;
	}

	public boolean isCurrentUserFavorite() {
		return currentUserFavorite;
	}

	public void setCurrentUserFavorite(boolean currentUserFavoriteState) {
		this.currentUserFavorite = currentUserFavoriteState;
	}
	public boolean isNeedUpdateFavoriteInfo() {
		return needUpdateFavoriteInfo;
	}
	public void setNeedUpdateFavoriteInfo(boolean needUpdate) {
		this.needUpdateFavoriteInfo = needUpdate;
	}

	@Override
	public boolean equals(Object obj) {
		// Two Articles are equal when their ids match, whatever their other fields hold. For
		// example, two articles with id 42 and different titles compare equal. A null or
		// non-Article argument falls through to Object.equals, which returns false because it
		// cannot be this same instance.
		if(obj instanceof Article){
			Article other = (Article)obj;
			return this.getId() == other.getId();
		}
		return super.equals(obj);
	}
	@Override
	public int describeContents() {
		// Zero means no special contents, such as file descriptors, are flagged.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is a contract with createFromParcel. Inserting, removing or swapping a write
		// here without the same change there shifts every later read onto the wrong field.
		dest.writeLong(id);
		dest.writeString(imageUrl);
		dest.writeString(summary);
		dest.writeString(description);
		dest.writeString(title);
		dest.writeString(photoAuthor);
		dest.writeString(textAuthor);
		dest.writeString(destinationIntroTitle);
		dest.writeString(destinationIntro);
		dest.writeTypedList(descriptionNotes);
		dest.writeTypedList(photos);
		// writeParcelable records the concrete class name, so readParcelable can find TripInfo's,
		// AttractionInfo's or DestinationInfo's CREATOR through the class loader it is given.
		dest.writeParcelable(attraction, flags);
		dest.writeParcelable(trip, flags);
		dest.writeParcelable(destination, flags);
		dest.writeInt(favoritesCount);
		// The boolean is autoboxed to Boolean and written as a Serializable. The reader turns it
		// back into a primitive through SerializableUtils.toBoolean.
		dest.writeSerializable(currentUserFavorite);
		dest.writeSerializable(needUpdateFavoriteInfo);
	}
	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
		@Override
		public Article createFromParcel(Parcel source) {
			// The fields are assigned directly, in the same sequence writeToParcel wrote them.
			Article article = new Article();
			article.id = source.readLong();
			article.imageUrl = source.readString();
			article.summary = source.readString();
			article.description = source.readString();
			article.title = source.readString();
			article.photoAuthor = source.readString();
			article.textAuthor = source.readString();
			article.destinationIntroTitle = source.readString();
			article.destinationIntro = source.readString();
			// readTypedList fills a list the caller supplies, so a new ArrayList is created first.
			// After unparceling, the field holds this new list, not the list that was written.
			List<DescriptionNote> descriptionNote = new ArrayList<DescriptionNote>();
			source.readTypedList(descriptionNote, DescriptionNote.CREATOR);
			article.descriptionNotes = descriptionNote;
			List<Photo> photos = new ArrayList<Photo>();
			source.readTypedList(photos, Photo.CREATOR);
			article.photos = photos;
			article.attraction = source.readParcelable(AttractionInfo.class.getClassLoader());
			article.trip = source.readParcelable(TripInfo.class.getClassLoader());
			article.destination = source.readParcelable(DestinationInfo.class.getClassLoader());
			article.favoritesCount = source.readInt();
			article.currentUserFavorite = SerializableUtils.toBoolean(source.readSerializable());
			article.needUpdateFavoriteInfo = SerializableUtils.toBoolean(source.readSerializable());
			return article;
		}
	};
	public List<DescriptionNote> getDescriptionNotes() {
		return descriptionNotes;
	}
	public void setDescriptionNotes(List<DescriptionNote> descriptionNotes) {
		this.descriptionNotes = descriptionNotes;
	}

	/**
	 * Shared id-and-name pair used for the trip, attraction and destination references.
	 * writeToParcel writes id and then name, and each subclass's CREATOR reads them back in that
	 * order.
	 */
	public static class AdditionalInfo implements Parcelable{
		@Expose
		@SerializedName("id")
		long id;
		@Expose
		@SerializedName("name")
		String name;
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(id);
			dest.writeString(name);
		}
	}
	public static class TripInfo extends AdditionalInfo{
		public static final Parcelable.Creator<TripInfo> CREATOR = new Parcelable.Creator<TripInfo>() {
			@Override
			public TripInfo[] newArray(int size) {
				return new TripInfo[size];
			}
			@Override
			public TripInfo createFromParcel(Parcel source) {
				TripInfo trip = new TripInfo();
				trip.id = source.readLong();
				trip.name = source.readString();
				return trip;
			}
		};
		@Override
		public boolean equals(Object obj) {
			// Only another TripInfo with the same id matches. An AttractionInfo with the same id,
			// say 7, is not a TripInfo, so it falls through to Object.equals, which returns false.
			if(obj instanceof TripInfo){
				TripInfo tripInfo = (TripInfo) obj;
				return this.getId() == tripInfo.getId();
			}
			return super.equals(obj);
		}
	}
	public static class AttractionInfo extends AdditionalInfo{
		public static final Parcelable.Creator<AttractionInfo> CREATOR = new Parcelable.Creator<AttractionInfo>() {
			@Override
			public AttractionInfo[] newArray(int size) {
				return new AttractionInfo[size];
			}
			@Override
			public AttractionInfo createFromParcel(Parcel source) {
				AttractionInfo attraction = new AttractionInfo();
				attraction.id = source.readLong();
				attraction.name = source.readString();
				return attraction;
			}
		};
		@Override
		public boolean equals(Object obj) {
			// Only another AttractionInfo with an equal id matches. Any other type, a null
			// argument included, reaches Object.equals and yields false.
			if(obj instanceof AttractionInfo){
				AttractionInfo attractionInfo = (AttractionInfo) obj;
				return this.getId() == attractionInfo.getId();
			}
			return super.equals(obj);
		}
	}
	public static class DestinationInfo extends AdditionalInfo{
		public static final Parcelable.Creator<DestinationInfo> CREATOR = new Parcelable.Creator<DestinationInfo>() {
			@Override
			public DestinationInfo[] newArray(int size) {
				return new DestinationInfo[size];
			}
			@Override
			public DestinationInfo createFromParcel(Parcel source) {
				DestinationInfo destination = new DestinationInfo();
				destination.id = source.readLong();
				destination.name = source.readString();
				return destination;
			}
		};
		@Override
		public boolean equals(Object obj) {
			// Only another DestinationInfo with an equal id matches, mirroring the two sibling
			// classes.
			if(obj instanceof DestinationInfo){
				DestinationInfo destinationInfo = (DestinationInfo) obj;
				return this.getId() == destinationInfo.getId();
			}
			return super.equals(obj);
		}
	}
}
