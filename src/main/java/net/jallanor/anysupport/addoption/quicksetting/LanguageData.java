/*
 * Holds one language entry: a numeric id, a display title and a code string. The no-argument
 * constructor leaves the id at 0 and both strings null until the setters fill them.
 */
package net.jallanor.anysupport.addoption.quicksetting;

public class LanguageData {
    private long languageId;
    private String languageTitle;
    private String languageCode;

    public LanguageData() {
    }

    /**
     * Stores the arguments as given, with no null or range checks.
     */
    public LanguageData(long id, String title, String code) {
        this.languageId = id;
        this.languageTitle = title;
        this.languageCode = code;
    }

    public long getId() {
        return languageId;
    }

    public void setId(long id) {
        this.languageId = id;
    }

    public String getTitle() {
        return languageTitle;
    }

    public void setTitle(String title) {
        this.languageTitle = title;
    }

    public String getCode() {
        return languageCode;
    }

    public void setCode(String code) {
        this.languageCode = code;
    }
}
