/*
 * Uses its JSON form as the parcel format. writeToParcel writes one Gson string and CREATOR reads
 * it back, so the fields and the nested NotificationContent round-trip under the same serialized
 * names the web service uses.
 */
package com.altario.beacon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A proximity notification read from JSON through Gson: its id, the message to show and what a
 * tap opens. It travels to the app's notification receiver as a parcel, written as that same JSON.
 */
public class Notification implements Parcelable {

	@SerializedName("notificationId")
	@Expose
	private String notificationId;

	@SerializedName("message")
	@Expose
	private String message;

	@SerializedName("notificationContent")
	@Expose
	private NotificationContent notificationContent;

	public String getNotificationId() {
		return notificationId;
	}
	public String getMessage() {
		return message;
	}
	public NotificationContent getNotificationContent() {
		return notificationContent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A field travels in the parcel whenever Gson serialises it, so there is no per-field
		// write order to keep in step with createFromParcel.
		dest.writeString(new Gson().toJson(this));
	}

	public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
		@Override
		public Notification createFromParcel(Parcel source) {
			return new Gson().fromJson(source.readString(), Notification.class);
		}

		@Override
		public Notification[] newArray(int size) {
			return new Notification[size];
		}
	};
}
