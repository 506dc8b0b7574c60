/*
 * Describes one server entry that Gson fills from JSON and Android passes between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same eighteen fields in the same
 * order. Booleans travel as single bytes, the two integer lists go through writeList and
 * readArrayList, and the Profile is nested as its own Parcelable.
 */
package app.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.shadowsocks.database.Profile;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerEntry implements Parcelable {

    /**
     * Android uses this creator to rebuild entries, and arrays of entries, from a Parcel.
     */
    public static final Creator<ServerEntry> CREATOR = new Creator<ServerEntry>() {
        @Override
        public ServerEntry createFromParcel(Parcel in) {
            return new ServerEntry(in);
        }

        @Override
        public ServerEntry[] newArray(int size) {
            return new ServerEntry[size];
        }
    };

    @SerializedName("country")
    private String country;
    @SerializedName("serverName")
    private String serverName;
    @SerializedName("serverMsg")
    private String serverMsg;
    @SerializedName("profileMsg")
    private String profileMsg;
    @SerializedName("profile")
    private Profile profile;
    @SerializedName("intelligent")
    private boolean intelligent;
    @SerializedName("isComment")
    private boolean isComment;
    @SerializedName("isRetry")
    private boolean isRetry;
    @SerializedName("mode")
    private String mode;
    @SerializedName("isVisible")
    private boolean isVisible = true;
    @SerializedName("randomOffset")
    private int randomOffset = 3;

    @SerializedName("mobile")
    private List<Integer> mobile;

    @SerializedName("bandwidth")
    private List<Integer> bandwidth;

    @SerializedName("iconLight")
    private String iconLight = "";

    @SerializedName("iconDark")
    private String iconDark = "";

    @SerializedName("jump2List")
    private boolean jump2List = false;

    @SerializedName("jump2Detail")
    private boolean jump2Detail = false;

    @SerializedName("detailId")
    private String detailId = "";

    /**
     * Reads must follow the exact order of writeToParcel. Moving or dropping one read shifts every
     * later field onto the wrong bytes.
     */
    protected ServerEntry(Parcel in) {
        country = in.readString();
        serverName = in.readString();
        serverMsg = in.readString();
        profileMsg = in.readString();
        // Profile's own class loader lets the nested Parcelable be found when it is unmarshalled.
        profile = in.readParcelable(Profile.class.getClassLoader());
        // Each boolean is stored as a byte, and any nonzero byte reads back as true.
        intelligent = in.readByte() != 0;
        isVisible = in.readByte() != 0;
        isComment = in.readByte() != 0;
        isRetry = in.readByte() != 0;
        mode = in.readString();
        randomOffset = in.readInt();
        jump2List = in.readByte() != 0;
        jump2Detail = in.readByte() != 0;
        detailId = in.readString();
        iconLight = in.readString();
        iconDark = in.readString();
        // A list written as null reads back as null, so getMobile and getBandwidth can return null
        // after a round trip.
        mobile = in.readArrayList(Integer.class.getClassLoader());
        bandwidth = in.readArrayList(Integer.class.getClassLoader());
    }

    /**
     * Gson uses this constructor, so the field initializers above apply to parsed entries.
     */
    public ServerEntry() {
    }

    public List<Integer> getBandwidth() {
        return bandwidth;
    }

    public String getIconDark() {
        return iconDark;
    }

    public String getIconLight() {
        return iconLight;
    }

    public List<Integer> getMobile() {
        return mobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMode() {
        return mode;
    }

    public Profile getProfile() {
        return profile;
    }

    public int getRandomOffset() {
        return randomOffset;
    }

    public String getServerMsg() {
        return serverMsg;
    }

    public boolean isComment() {
        return isComment;
    }

    public boolean isIntelligent() {
        return intelligent;
    }

    public boolean isJump2List() {
        return jump2List;
    }

    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(serverName);
        dest.writeString(serverMsg);
        dest.writeString(profileMsg);
        // The flags passed in are forwarded so the nested Profile is written under the same
        // conditions.
        dest.writeParcelable(profile,flags);
        dest.writeByte((byte) (intelligent ? 1 : 0));
        dest.writeByte((byte) (isVisible ? 1 : 0));
        dest.writeByte((byte) (isComment ? 1 : 0));
        dest.writeByte((byte) (isRetry ? 1 : 0));
        dest.writeString(mode);
        dest.writeInt(randomOffset);
        dest.writeByte((byte) (jump2List ? 1 : 0));
        dest.writeByte((byte) (jump2Detail ? 1 : 0));
        dest.writeString(detailId);
        dest.writeString(iconLight);
        dest.writeString(iconDark);
        // The two lists are written last, matching the two readArrayList calls that end the
        // constructor.
        dest.writeList(mobile);
        dest.writeList(bandwidth);
    }
}
