/*
 * A user profile that greenDAO stores and Gson reads and writes through the same fields. In JSON
 * the user type goes through UserJsonAdapter; in the database it goes through
 * UserTypePropertyConverter and is kept in an Integer column. The copy constructor duplicates
 * every field, so calling setters on the copy leaves the original unchanged.
 */
package com.jaldelia.app.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class User {
    @Id
    @Expose @SerializedName("id")
    private Long id;
    @Expose @SerializedName("title")
    private String title;
    @Expose @SerializedName("first_name")
    private String firstName;
    @Expose @SerializedName("last_name")
    private String lastName;
    @Expose @SerializedName("email")
    private String email;
    @Expose @SerializedName("phone_number")
    private String phone;
    @Expose @SerializedName("forum_username")
    private String username;
    @Expose @SerializedName("company_name")
    private String companyName;
    @Expose @SerializedName("profile_picture")
    private String profilePicture;
    @Expose @SerializedName("country")
    private String country;
    /**
     * JSON key marketing_opt_in; getOptIn and isOptIn both return this same flag.
     */
    @Expose @SerializedName("marketing_opt_in")
    private boolean optIn;
    @Convert(converter = UserTypePropertyConverter.class, columnType = Integer.class)
    @Expose @SerializedName("user_type") @JsonAdapter(UserJsonAdapter.class)
    private UserType userType;

    public User() {
    }

    /**
     * Copies all twelve fields one by one. The values are Strings, a Long, a boolean and an enum,
     * so nothing mutable is shared. A field added to the class must be added here too, or copies
     * will lose it.
     */
    public User(User other) {
        id = other.id;
        title = other.title;
        firstName = other.firstName;
        lastName = other.lastName;
        email = other.email;
        phone = other.phone;
        username = other.username;
        companyName = other.companyName;
        profilePicture = other.profilePicture;
        country = other.country;
        optIn = other.optIn;
        userType = other.userType;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    /**
     * Returns an empty string instead of null, so a user whose JSON had no company_name reads as
     * empty here; the other String getters can still return null.
     */
    public String getCompanyName() { return companyName == null ? "" : companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    /**
     * Same null-to-empty rule as getCompanyName, so an absent profile_picture reads as an empty
     * string.
     */
    public String getProfilePicture() { return profilePicture == null ? "" : profilePicture; }
    public void setProfilePicture(String profilePicture) { this.profilePicture = profilePicture; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public boolean getOptIn() { return optIn; }
    public boolean isOptIn() { return optIn; }
    public void setOptIn(boolean optIn) { this.optIn = optIn; }
    public UserType getUserType() { return userType; }
    public void setUserType(UserType userType) { this.userType = userType; }
}
