/*
 * Holds one patient booking that SubmitActivity lists under a phlebotomist: first, middle and last
 * name, mobile number and booking id. It only stores values, with no checks.
 */
package com.valrozo.logisticshandler.submit;

/**
 * One patient booking of a phlebotomist's collection, as SubmitActivity lists it.
 */
public class CollectionModel {

    /**
     * The submit list prints the middle name between first and last. The picked-up tab shows the
     * same patient with first and last name only, as the submit test expects.
     */
    private String firstName, middleName, lastName, mobileNo, bookingId;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }
}
