/*
 * Carries the data for one song clip: a song id, a soundcloud id, start and end times, a message,
 * a sent-at string, and ids and names on the sending and receiving side. The two constructors fill
 * different sets of fields. One sets fromName and fromFBId; the other sets numeric ids and the
 * sender/receiver fields. Instances pass between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor, reached through CREATOR, must keep exactly the same slot
 * order.
 */
package zalnebex.com.actor;

import android.os.Parcel;
import android.os.Parcelable;

public class Clip implements Parcelable {

	int fromId;
	int toId;
	String senderFbId;
	String receiverFbId;
	int songId;
	String fromName;
	String fromFBId;
	String trackMessageFromUser;
	String sentAt;
	String soundcloudId;

	int startTime;
	int endTime;
	String fromNameReceiver;
	String fromNameSender;

	public String getSenderFbId() {
		return senderFbId;
	}

	public void setSenderFbId(String senderFbId) {
		this.senderFbId = senderFbId;
	}

	public String getReceiverFbId() {
		return receiverFbId;
	}

	public void setReceiverFbId(String receiverFbId) {
		this.receiverFbId = receiverFbId;
	}

	public Clip() {
		
	}
	
	
	
	/**
	 * Sets the fields that the Parcel round trip carries, apart from sentAt. fromId, toId and the
	 * sender/receiver ids and names stay at 0 or null.
	 */
	public Clip(int songId, String soundcloudId, String fromName, String fromFBId, String trackMessageFromUser, int start, int end, String sentAt) {
		this.songId = songId;
		this.soundcloudId = soundcloudId;
		this.fromFBId = fromFBId;
		this.trackMessageFromUser = trackMessageFromUser;
		this.fromName = fromName;
		this.startTime = start;
		this.endTime = end;
		this.sentAt = sentAt;
	}
	

	/**
	 * Sets the ids and both name fields but not fromName or fromFBId, so those two stay null.
	 */
	public Clip(int songId, int fromId, int toId, String soundcloudId, String fromNameReceiver, String fromNameSender, String receiverFbId, String senderFbId, String trackMessageFromUser, int start,
			int end, String sentAt) {
		
		this.fromId = fromId;
		this.toId = toId;
		this.senderFbId = senderFbId;
		this.receiverFbId = receiverFbId;
		this.songId = songId;
		this.soundcloudId = soundcloudId;
		this.trackMessageFromUser = trackMessageFromUser;
		this.fromNameReceiver = fromNameReceiver;
		this.fromNameSender = fromNameSender;
		this.startTime = start;
		this.endTime = end;
		this.sentAt = sentAt;
	}
	
	

	public String getFromNameReceiver() {
		return fromNameReceiver;
	}

	public void setFromNameReceiver(String fromNameReceiver) {
		this.fromNameReceiver = fromNameReceiver;
	}

	public String getFromNameSender() {
		return fromNameSender;
	}

	public void setFromNameSender(String fromNameSender) {
		this.fromNameSender = fromNameSender;
	}

	public int getFromId() {
		return fromId;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public int getToId() {
		return toId;
	}

	public void setToId(int toId) {
		this.toId = toId;
	}

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	/**
	 * Returns the same CREATOR instance the Android framework finds by field name.
	 */
	public static Parcelable.Creator<Clip> getCreator() {
		return CREATOR;
	}

	public String getSentAt() {
		return sentAt;
	}

	public void setSentAt(String sentAt) {
		this.sentAt = sentAt;
	}

	// Parcelling part
	private Clip(Parcel in) {
		// Reads in the order writeToParcel writes: int, string, int, int, string, then three
		// strings. soundcloudId is read twice because it is written twice, and the second read
		// overwrites the first with the same value. Removing or reordering one read without the
		// matching write shifts every later field.
		this.songId = in.readInt();
		this.soundcloudId = in.readString();
		this.startTime = in.readInt();
		this.endTime = in.readInt();
		this.soundcloudId = in.readString();
		this.fromFBId = in.readString();
		this.trackMessageFromUser = in.readString();
		this.fromName = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes eight slots. fromId, toId, sentAt and the sender/receiver ids and names are not
		// written, so an unparcelled copy has 0 or null for them.
		dest.writeInt(this.songId);
		dest.writeString(this.soundcloudId);
		dest.writeInt(this.startTime);
		dest.writeInt(this.endTime);
		dest.writeString(this.soundcloudId);
		dest.writeString(this.fromFBId);
		dest.writeString(this.trackMessageFromUser);
		dest.writeString(this.fromName);
	}

	/**
	 * Android rebuilds Clips and typed Clip arrays from a Parcel through this object. It has to
	 * stay a public static field named CREATOR.
	 */
	public static final Parcelable.Creator<Clip> CREATOR = new Parcelable.Creator<Clip>() {
		public Clip createFromParcel(Parcel in) {
			return new Clip(in);
		}

		public Clip[] newArray(int size) {
			return new Clip[size];
		}
	};

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getTrackMessageFromUser() {
		return trackMessageFromUser;
	}

	public void setTrackMessageFromUser(String trackMessageFromUser) {
		this.trackMessageFromUser = trackMessageFromUser;
	}

	/**
	 * Reads and writes the same field as getSongId and setSongId.
	 */
	public int getsongId() {
		return songId;
	}

	public void setsongId(int songId) {
		this.songId = songId;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public String getSoundcloudId() {
		return soundcloudId;
	}

	public void setSoundcloudId(String soundcloudId) {
		this.soundcloudId = soundcloudId;
	}

	public String getFromFBId() {
		return fromFBId;
	}

	public void setFromFBId(String fromFBId) {
		this.fromFBId = fromFBId;
	}

}
