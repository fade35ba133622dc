package com.valrozo.logisticshandler.model_objects;

/**
 * A row of the picked-up or delivered roster: a phlebotomist header (patient fields empty) or one
 * of its patients.
 */
public class PickedUpInfoModel extends ToDoInfoModel {

    /**
     * Because the parent type is Serializable, rows of this type are Serializable too, and plain
     * String fields keep that working.
     */
    private String patientFirstName, patientMiddleName, patientLastName, patientMobNo, patientBookingId;

    public String getPatientFirstName() {
        return patientFirstName;
    }

    public void setPatientFirstName(String patientFirstName) {
        this.patientFirstName = patientFirstName;
    }

    public void setPatientMiddleName(String patientMiddleName) {
        this.patientMiddleName = patientMiddleName;
    }

    public String getPatientLastName() {
        return patientLastName;
    }

    public void setPatientLastName(String patientLastName) {
        this.patientLastName = patientLastName;
    }

    public String getPatientMobNo() {
        return patientMobNo;
    }

    public void setPatientMobNo(String patientMobNo) {
        this.patientMobNo = patientMobNo;
    }

    public String getPatientBookingId() {
        return patientBookingId;
    }

    public void setPatientBookingId(String patientBookingId) {
        this.patientBookingId = patientBookingId;
    }
}
