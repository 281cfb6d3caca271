/*
 * Serializable options for a contact search, passed between fragments in a Bundle. They hold which
 * kinds to search (contact, department, group), whether rows are selectable, an optional file or
 * review scope and a hint text. The setters return this so calls can be chained. The plain
 * constructor searches contacts only, and either buildByType replaces that kind list entirely.
 */
package com.cybezo.search.contact;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactSearchParams implements Serializable {
    /**
     * The contain methods test only membership, so a kind listed twice counts once.
     */
    private ArrayList<ContactType> types = new ArrayList<>();
    private boolean selectable;
    private long fileId;
    private long reviewId;
    private String searchHintText;

    public ContactSearchParams setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public ContactSearchParams setFileId(long fileId) {
        this.fileId = fileId;
        return this;
    }

    public ContactSearchParams setReviewId(long reviewId) {
        this.reviewId = reviewId;
        return this;
    }

    public ContactSearchParams setSearchHintText(String searchHintText) {
        this.searchHintText = searchHintText;
        return this;
    }

    public ContactSearchParams() {
        types.add(ContactType.contact);
    }

    public boolean containContact() {
        return types.contains(ContactType.contact);
    }

    public boolean containDepartment() {
        return types.contains(ContactType.department);
    }

    public boolean contaGroup() {
        return types.contains(ContactType.group);
    }

    public static ContactSearchParams buildByType(ContactType... types) {
        ContactSearchParams params = new ContactSearchParams();
        ArrayList<ContactType> arrayList = new ArrayList<>();
        for (ContactType type : types) {
            arrayList.add(type);
        }
        // The default contact entry is discarded, so contacts are searched only if passed. A call
        // with no arguments leaves every contain method false.
        params.types = arrayList;
        return params;
    }

    public static ContactSearchParams buildByType(String types) {
        ContactSearchParams params = new ContactSearchParams();
        // Pieces are not trimmed, and each goes through value2ContactType, which maps unknown or
        // empty text to contact. For example "group,,x" gives [group, contact, contact], and "
        // department" with a leading space becomes contact.
        String[] arr = types.split(",");
        ArrayList<ContactType> arrayList = new ArrayList<>();
        for (String key : arr) {
            arrayList.add(ContactType.value2ContactType(key));
        }
        params.types = arrayList;
        return params;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public long getReviewId() {
        return reviewId;
    }

    public long getFileId() {
        return fileId;
    }

    public String getSearchHintText() {
        return searchHintText;
    }
}
