/*
 * Holds a user's photo, dates, names, contact and address details, licence, company, counters,
 * balance, rank, bio, score and active flag.
 */
package ro.rallatro.android.taxiexpert;

import android.graphics.Bitmap;

import java.util.Date;

public class UserProfile {

    final LocalDatabase owner;
    Bitmap photo;
    Date birthDate;
    Date hireDate;
    String firstName;
    String lastName;
    String phone;
    String email;
    String address;
    String city;
    String country;
    String licence;
    String company;
    Integer ratingCount;
    Integer tripCount;
    Float balance;
    Short rank;
    String bio;
    Integer score;
    Boolean active;

    /**
     * The counters, score and balance start at zero and active at false, so they can be read
     * without null checks. The photo and both dates start null.
     */
    UserProfile( LocalDatabase d )
    {
        owner = d;
        birthDate = null;
        hireDate = null;
        ratingCount = 0;
        tripCount = 0;
        score = 0;
        balance = 0f;
        photo = null;
        active = false;
    }

}
