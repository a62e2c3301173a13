/*
 * Holds one list entry's session, chapter, registration count and image values, which are stored
 * and read back through plain setters and getters with no checks or side effects.
 */
package com.quanemex.nullapp;

public class ListModel1 {

    /**
     * Numeric fields start at 0, so a getter called before its setter returns 0 rather than
     * failing.
     */
    private int SessionId = 0, ChapterId = 0, RegistrationCount = 0;
    /**
     * String fields start empty, so an unset getter returns an empty string instead of null, while
     * a setter given null stores null as it is.
     */
    private String SessionName ="", ChapterName="", SessionDescription = "", SessionEndDate = "", SessionStartDate ="", Image="";


    public void setSessionId(int SessionId) {
        this.SessionId = SessionId;
    }

    public void setSessionName(String SessionName) {
        this.SessionName = SessionName;
    }

    public void setSessionDescription(String SessionDescription) {
        this.SessionDescription = SessionDescription;
    }

    public void setChapterId(int ChapterId) {
        this.ChapterId = ChapterId;
    }

    public void setChapterName(String ChapterName) {
        this.ChapterName = ChapterName;
    }

    public void setSessionStartDate(String SessionStartDate) {
        this.SessionStartDate = SessionStartDate;
    }

    public void setSessionEndDate(String SessionEndDate) {
        this.SessionEndDate = SessionEndDate;
    }

    /**
     * Any int is stored unchanged, negatives included, since no range is enforced here.
     */
    public void setRegistrationCount(int RegistrationCount) {
        this.RegistrationCount = RegistrationCount;
    }

    /**
     * The image value is kept as an arbitrary string, and nothing here checks its format.
     */
    public void setImage(String Image) {
        this.Image = Image;
    }


    public int getSessionId() {
        return SessionId;
    }

    public String getSessionName() {
        return SessionName;
    }

    public String getSessionDescription() {
        return SessionDescription;
    }

    public int getChapterId() {
        return ChapterId;
    }

    public String getChapterName() {
        return ChapterName;
    }

    public String getSessionStartDate() {
        return SessionStartDate;
    }

    public String getSessionEndDate() {
        return SessionEndDate;
    }

    public int getRegistrationCount() {
        return RegistrationCount;
    }

    public String getImage() {
        return Image;
    }

}
