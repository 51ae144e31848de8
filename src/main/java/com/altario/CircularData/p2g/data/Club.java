/*
 * Holds a club with its groups and the member's enrollment, where the status text is also mapped
 * to a number.
 */
package com.altario.CircularData.p2g.data;

import java.util.List;

public class Club {
    public int clubId;
    public int clubNumber;
    public String name;
    public String address;
    public String phone;
    public List<ClubGroup> groups;
    public int enrollmentState;
    public String clubInfo;
    public int sortOrder;
    public String dateEnrolled;
    private String enrollmentStatus;

    public final void setEnrollmentStatus(String enrollmentStatus)
    {
        // Matches are exact and case-sensitive: NotEnrolled gives 0, Enrolled gives 1, and any
        // other text gives 2. The argument must not be null, because equals is called on it.
        if (enrollmentStatus.equals("NotEnrolled")) {
            this.enrollmentState = 0;
        } else if (enrollmentStatus.equals("Enrolled")) {
            this.enrollmentState = 1;
        } else {
            this.enrollmentState = 2;
        }
        this.enrollmentStatus = enrollmentStatus;
    }
}
