/*
 * Holds one row of a social list in a single serializable type, whether that row is a person, a
 * group or a ladder entry. Each constructor fills only the fields its kind of entry needs and
 * leaves the rest at Java defaults: null, zero or false. Identity comes from tokenId through
 * equals and hashCode, so hash-based sets and maps also treat two instances with the same token as
 * one entry. Setters change fields later without any checks.
 */
package com.milario.prilelix.social.model;

import com.milario.prilelix.common.PrileLixProperties;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class FriendsModel implements Serializable{
    String displayName;
    String tokenId;
    String profilePic;
    String gender;
    String country;
    /**
     * status and isInvitedByMe are plain ints; no constructor or setter here checks their range.
     */
    int status;
    int isInvitedByMe;
    String email;
    String category;
    double consumedLast7Days;
    boolean selectedForGp;

    /**
     * archived, createdDate, updatedDate and drinkFreeDays are set by no constructor, so they stay
     * 0 or null until their setters are called.
     */
    int archived;
    Date createdDate;
    Date updatedDate;
    int drinkFreeDays;


    /** For Groups**/
    String image;
    /**
     * Group fields are filled only by the twelve-argument constructor or their setters; the person
     * constructors leave them at 0, null or false.
     */
    int groupGoal;
    String groupUuid;
    long createdOn;
    long updatedOn;
    int totalUsers;
    boolean createdByMe;
    String createdByRelUUID;
    double avgConsumedLast7Days;
    /**
     * Set by no constructor; stays 0 unless setType is called.
     */
    int type;

    /**for Ladder**/
    private int dryDaysCount;
    /**
     * Unlike the other fields, the ladder fields are private, so even classes in this package
     * reach them only through getters and setters; only the fourteen-argument constructor fills
     * them.
     */
    private int position;
    private String uuid;
    private int didDrink;
    private Date forDate;
    private String firstName;

    /**
     * Leaves every field at its default, so tokenId is null and equality falls back to identity
     * until setTokenId is called.
     */
    public FriendsModel(){}

    /**
     * Ladder constructor: forDate arrives as text and is parsed with the shared onlyDateFormat.
     * category, consumedLast7Days and all group fields stay at their defaults.
     */
    public FriendsModel(String displayName, String firstName , String tokenId, String profilePic, String gender, String country, int status, int isInvitedByMe, String email, String forDate, int didDrink, int dryDaysCount, int position, String uuid) {
        this.displayName = displayName;
        this.firstName = firstName;
        this.tokenId = tokenId;
        this.profilePic = profilePic;
        this.gender = gender;
        this.country = country;
        this.status = status;
        this.isInvitedByMe = isInvitedByMe;
        this.email = email;
        // A null or empty string gives a null forDate without parsing. Text the format rejects
        // throws ParseException, which is printed and swallowed, so forDate stays null and the
        // remaining fields are still assigned.
        try {
            this.forDate = (forDate!= null && !forDate.equals("")) ? PrileLixProperties.onlyDateFormat.parse(forDate) : null;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.didDrink = didDrink;
        this.dryDaysCount = dryDaysCount;
        this.position = position;
        this.uuid = uuid;
    }

    /**
     * Basic person entry: category stays null, consumedLast7Days stays 0.0 and selectedForGp stays
     * false.
     */
    public FriendsModel(String displayName, String tokenId, String profilePic, String gender, String country, int status, int isInvitedByMe, String email) {
        this.displayName = displayName;
        this.tokenId = tokenId;
        this.profilePic = profilePic;
        this.gender = gender;
        this.country = country;
        this.status = status;
        this.isInvitedByMe = isInvitedByMe;
        this.email = email;
    }

    /**
     * Same as the eight-argument form, plus category.
     */
    public FriendsModel(String displayName, String tokenId, String profilePic, String gender, String country, int status, int isInvitedByMe, String email,String category) {
        this.displayName = displayName;
        this.tokenId = tokenId;
        this.profilePic = profilePic;
        this.gender = gender;
        this.country = country;
        this.status = status;
        this.isInvitedByMe = isInvitedByMe;
        this.email = email;
        this.category = category;
    }

    /**
     * Adds consumedLast7Days. Whether a call lands here or in the next constructor depends only on
     * the last argument: a call ending in 3 widens the int to double and lands here, while one
     * ending in true goes to the boolean form.
     */
    public FriendsModel(String displayName, String tokenId, String profilePic, String gender, String country, int status, int isInvitedByMe, String email,String category,double consumedLast7Days) {
        this.displayName = displayName;
        this.tokenId = tokenId;
        this.profilePic = profilePic;
        this.gender = gender;
        this.country = country;
        this.status = status;
        this.isInvitedByMe = isInvitedByMe;
        this.email = email;
        this.category = category;
        this.consumedLast7Days = consumedLast7Days;
    }

    /**
     * Adds the selectedForGp flag instead of the consumption figure, so consumedLast7Days stays
     * 0.0.
     */
    public FriendsModel(String displayName, String tokenId, String profilePic, String gender, String country, int status, int isInvitedByMe, String email,String category,boolean selectedForGp) {
        this.displayName = displayName;
        this.tokenId = tokenId;
        this.profilePic = profilePic;
        this.gender = gender;
        this.country = country;
        this.status = status;
        this.isInvitedByMe = isInvitedByMe;
        this.email = email;
        this.category = category;
        this.selectedForGp = selectedForGp;
    }

    /**
     * Group entry: tokenId is never set, so two instances built here with the same groupUuid are
     * still unequal and hash by identity.
     */
    public FriendsModel(String displayName, int status, String category, String image, int groupGoal, String groupUuid, long createdOn, long updatedOn, int totalUsers, boolean createdByMe, String createdByRelUUID, double avgConsumedLast7Days) {
        this.displayName = displayName;
        this.status = status;
        this.category = category;
        this.image = image;
        this.groupGoal = groupGoal;
        this.groupUuid = groupUuid;
        this.createdOn = createdOn;
        this.updatedOn = updatedOn;
        this.totalUsers = totalUsers;
        this.createdByMe = createdByMe;
        this.createdByRelUUID = createdByRelUUID;
        this.avgConsumedLast7Days = avgConsumedLast7Days;
    }

    /**
     * Equality rests on tokenId alone, so list searches such as contains, indexOf or remove match
     * an entry by its token and ignore status, category and every other field; an entry without
     * a token matches only itself.
     */
    @Override
    public boolean equals(Object obj) {
        // The other side's token is read through its getter, and String.equals returns false for
        // null, so an entry with a token never equals an entry without one.
        return tokenId != null ? tokenId.equals(((FriendsModel)obj).getTokenId()) : this == obj;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: equal tokens give equal hashes, and without a token the
        // identity hash matches identity equality. Changing tokenId with setTokenId while the
        // object sits in a HashSet or is a HashMap key leaves it under its old hash, where lookups
        // no longer find it.
        return tokenId != null ? tokenId.hashCode() : super.hashCode();
    }

    public int getArchived() {
        return archived;
    }

    public double getAvgConsumedLast7Days() {
        return avgConsumedLast7Days;
    }

    public String getCategory() {
        return category;
    }

    public double getConsumedLast7Days() {
        return consumedLast7Days;
    }

    public String getCountry() {
        return country;
    }

    public String getCreatedByRelUUID() {
        return createdByRelUUID;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public int getDidDrink() {
        return didDrink;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDrinkFreeDays() {
        return drinkFreeDays;
    }

    public int getDryDaysCount() {
        return dryDaysCount;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Null when built by any constructor but the ladder one, or when its date text was null, empty
     * or unparsable.
     */
    public Date getForDate() {
        return forDate;
    }

    public String getGender() {
        return gender;
    }

    public int getGroupGoal() {
        return groupGoal;
    }

    public String getGroupUuid() {
        return groupUuid;
    }

    public String getImage() {
        return image;
    }

    public int getIsInvitedByMe() {
        return isInvitedByMe;
    }

    public int getPosition() {
        return position;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Null for entries from the group or no-argument constructors, which makes them compare by
     * identity.
     */
    public String getTokenId() {
        return tokenId;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public int getType() {
        return type;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isCreatedByMe() {
        return createdByMe;
    }

    public boolean isSelectedForGp() {
        return selectedForGp;
    }

    public void setArchived(int archived) {
        this.archived = archived;
    }

    public void setAvgConsumedLast7Days(double avgConsumedLast7Days) {
        this.avgConsumedLast7Days = avgConsumedLast7Days;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setConsumedLast7Days(double consumedLast7Days) {
        this.consumedLast7Days = consumedLast7Days;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedByMe(boolean createdByMe) {
        this.createdByMe = createdByMe;
    }

    public void setCreatedByRelUUID(String createdByRelUUID) {
        this.createdByRelUUID = createdByRelUUID;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setDidDrink(int didDrink) {
        this.didDrink = didDrink;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDrinkFreeDays(int drinkFreeDays) {
        this.drinkFreeDays = drinkFreeDays;
    }

    public void setDryDaysCount(int dryDaysCount) {
        this.dryDaysCount = dryDaysCount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setForDate(Date forDate) {
        this.forDate = forDate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGroupGoal(int groupGoal) {
        this.groupGoal = groupGoal;
    }

    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsInvitedByMe(int isInvitedByMe) {
        this.isInvitedByMe = isInvitedByMe;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setSelectedForGp(boolean selectedForGp) {
        this.selectedForGp = selectedForGp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Changes what this entry is equal to and its hash; see hashCode before calling this on an
     * object already stored in a hash-based collection.
     */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * uuid is separate from tokenId and groupUuid and plays no part in equality.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
