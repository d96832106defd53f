/*
 * Built by AppHelper.getContacts, which creates each contact with its name and thumbnail and then
 * appends to its lists. The lists start empty, so appending never needs a null check.
 */
package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A contact read from the phone's address book, with all its phone numbers and e-mails. Only the
 * numbers and e-mails travel to the server when contacts are synced.
 */
public class Contact {

    public String name;

    public String thumbnailPhotoUri;

    @SerializedName("phones")
    @Expose
    public List<String> phones = new ArrayList<>();

    @SerializedName("emails")
    @Expose
    public List<String> emails = new ArrayList<>();

    public Contact(String name, String thumbnailPhotoUri) {
        this.name = name;
        this.thumbnailPhotoUri = thumbnailPhotoUri;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailPhotoUri() {
        return thumbnailPhotoUri;
    }

    public List<String> getPhones() {
        return phones;
    }

    public List<String> getEmails() {
        return emails;
    }

    public static class NameComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact first, Contact second) {
            // A null name compares as "", so nameless contacts sort before named ones.
            // compareToIgnoreCase puts "alice" before "Bob", although plain compareTo would put
            // 'B' before 'a'.
            String firstName = first.getName() == null ? "" : first.getName();
            String secondName = second.getName() == null ? "" : second.getName();
            return firstName.compareToIgnoreCase(secondName);
        }
    }
}
