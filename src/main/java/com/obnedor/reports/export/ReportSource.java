package com.obnedor.reports.export;

/**
 * Represents a source for an Eclipse component.
 */
public class ReportSource {

    /**
     * Report Source within the table
     */
    protected String reportSourceID = "";

    /**
     * Dictionary within the table
     */
    protected String dictionaryID = "";
    
    /**
     * Descriptive information about this report source
     */
    protected String description = "";
    
    /**
     * Description starts empty; mouse listeners show a note only when it is non-empty.
     */
    public ReportSource(String sourceID, String dictionaryID){
        this.reportSourceID = sourceID;
        this.dictionaryID = dictionaryID;
    }

    public String getDictionaryID() {
        return dictionaryID;
    }

    public void setDictionaryID(String dictionaryID) {
        this.dictionaryID = dictionaryID;
    }

    public String getReportSourceID() {
        return reportSourceID;
    }

    public void setReportSourceID(String reportSouceId) {
        this.reportSourceID = reportSouceId;
    }
    
    /**
     * Same "source,dictionary" form that ReportSourceTransferrable uses for its string data.
     */
    public String toString(){
        return reportSourceID + "," + dictionaryID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
