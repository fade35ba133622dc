/*
 * Holds one phlebotomist as the rosters list it: an id, names, gender, image address, mobile
 * number and sample count, all kept as strings. It only stores values. Being Serializable, it can
 * travel as an Intent extra, which is how the to-do tab hands a row to SubmitActivity.
 */
package com.valrozo.logisticshandler.model_objects;

import java.io.Serializable;

/**
 * One phlebotomist of a roster. Serializable because ToDoAdapter hands it to SubmitActivity in an
 * Intent.
 */
public class ToDoInfoModel implements Serializable {

    /**
     * totalSample is text, not a number. The to-do tab shows it as written, such as 2 for a
     * phlebotomist with two samples still waiting.
     */
    private String id, firstName, lastName, gender, imageUrl, mobNo, totalSample;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMobNo() {
        return mobNo;
    }

    public void setMobNo(String mobNo) {
        this.mobNo = mobNo;
    }

    public String getTotalSample() {
        return totalSample;
    }

    public void setTotalSample(String totalSample) {
        this.totalSample = totalSample;
    }
}
